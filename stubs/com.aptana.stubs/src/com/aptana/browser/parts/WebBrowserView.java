// Stand-in for Aptana Studio 3's web browser view (id com.aptana.browser.views.webbrowser).
package com.aptana.browser.parts;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import com.aptana.browser.WebBrowserViewer;

public class WebBrowserView extends ViewPart {
	private WebBrowserViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new WebBrowserViewer(parent);
	}

	public WebBrowserViewer getWebBrowserViewer() {
		return viewer;
	}

	@Override
	public void setFocus() {
		viewer.getBrowser().setFocus();
	}
}
