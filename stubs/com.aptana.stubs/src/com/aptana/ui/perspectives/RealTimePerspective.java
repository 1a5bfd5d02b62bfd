// Stand-in for Aptana Studio 3's real-time perspective (com.aptana.ui.RealTimePerspective): the web
// perspective plus the browser view.
package com.aptana.ui.perspectives;

import org.eclipse.ui.IPageLayout;

public class RealTimePerspective extends WebPerspective {
	@Override
	public void createInitialLayout(IPageLayout layout) {
		super.createInitialLayout(layout);
		layout.addView("com.aptana.browser.views.webbrowser", IPageLayout.RIGHT, 0.5f, layout.getEditorArea());
	}
}
