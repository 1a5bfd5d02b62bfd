/*
 * Hosts a WebKit browser in an SWT composite whose fill layout has no margins, so the browser
 * fills it, loads a starting URL, and exposes Java handlers to page scripts.
 */
package com.prirovio.ui.widget;

import com.aptana.swt.webkitbrowser.BrowserFunction;
import com.aptana.swt.webkitbrowser.WebKitBrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class WebKitBrowserComposite extends Composite {
	private WebKitBrowser browser = null;
	
	public interface IScriptHandler {
		Object handle(Object[] args);
	}
	
	public WebKitBrowserComposite(String url, Composite parent, int style) {
		super(parent, style);
		FillLayout layout = new FillLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		// Runs during construction, so a subclass override runs before the subclass's own field
		// initializers.
		initialBrowser(url);
	}
	
	protected void initialBrowser(String url) {
		browser = new WebKitBrowser(this, SWT.NONE);
		browser.setJavascriptEnabled(true);
		browser.setUrl(url);
	}
	
	public void redirectTo(String url) {
		// The browser stays null only if an overriding initialBrowser never assigns it.
		if (browser != null) {
			browser.setUrl(url);
		}
	}
	
	public void registerFunction(String funcName, final IScriptHandler handler) {
		// The instance is not kept; it is bound to the browser under funcName, and the handler's
		// result is returned to the calling script.
		new BrowserFunction(getBrowser() , funcName) {  
		    public Object function(Object[] args) {  
		        return handler.handle(args);
		    }  
		};  
	}

	public WebKitBrowser getBrowser() {
		return browser;
	}
}
