// Stand-in for Aptana Studio 3's WebKitBrowser: hands on to SWT's Browser (WebKitGTK here).
package com.aptana.swt.webkitbrowser;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;

public class WebKitBrowser extends Browser {

	public WebKitBrowser(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void checkSubclass() {
		// a subclass of Browser outside SWT, allowed on purpose
	}
}
