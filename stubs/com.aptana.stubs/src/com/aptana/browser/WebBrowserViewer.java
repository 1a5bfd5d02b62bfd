// Stand-in for Aptana Studio 3's WebBrowserViewer: holds the view's browser.
package com.aptana.browser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.aptana.swt.webkitbrowser.WebKitBrowser;

public class WebBrowserViewer {
	private final WebKitBrowser browser;

	public WebBrowserViewer(Composite parent) {
		browser = new WebKitBrowser(parent, SWT.NONE);
	}

	public Control getBrowser() {
		return browser;
	}
}
