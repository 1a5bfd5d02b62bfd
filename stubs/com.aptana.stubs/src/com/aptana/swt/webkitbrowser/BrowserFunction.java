// Stand-in for Aptana Studio 3's BrowserFunction: registers a JavaScript function on a WebKitBrowser
// through SWT's BrowserFunction; a later function of the same name replaces the earlier one. A page
// function may close the browser's window: the close then happens once the call has returned, since
// WebKitGTK cannot dispose a browser while the page waits for the function's answer.
package com.aptana.swt.webkitbrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class BrowserFunction {

	public BrowserFunction(final WebKitBrowser browser, String name) {
		new org.eclipse.swt.browser.BrowserFunction(browser, name) {
			@Override
			public Object function(Object[] arguments) {
				final Shell shell = browser.getShell();
				Listener later = e -> {
					e.doit = false;
					shell.getDisplay().asyncExec(() -> {
						if (!shell.isDisposed()) {
							shell.close();
						}
					});
				};
				shell.addListener(SWT.Close, later);
				try {
					return BrowserFunction.this.function(arguments);
				} finally {
					if (!shell.isDisposed()) {
						shell.removeListener(SWT.Close, later);
					}
				}
			}
		};
	}

	public Object function(Object[] arguments) {
		return null;
	}
}
