// Stand-in for Aptana Studio 3's BrowserFunction: registers a JavaScript function on a WebKitBrowser
// through SWT's BrowserFunction; a later function of the same name replaces the earlier one.
package com.aptana.swt.webkitbrowser;

public class BrowserFunction {

	private final org.eclipse.swt.browser.BrowserFunction function;

	public BrowserFunction(WebKitBrowser browser, String name) {
		function = new org.eclipse.swt.browser.BrowserFunction(browser, name) {
			@Override
			public Object function(Object[] arguments) {
				return BrowserFunction.this.function(arguments);
			}
		};
	}

	public Object function(Object[] arguments) {
		return null;
	}

	public void dispose() {
		function.dispose();
	}
}
