/*
 * Hosts an SWT Browser with JavaScript enabled that loads the given URL on construction, and lets
 * callers expose named JavaScript functions whose calls are answered by an IScriptHandler.
 */
package com.prirovio.ui.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Composite;

public class DefaultBrowserComposite extends Composite
{
    public static interface IScriptHandler
    {
        Object handle(final Object[] arguments);
    }

    private Browser browser = null;

    public DefaultBrowserComposite(String url, Composite parent, int style)
    {
        super(parent, style);
        // An override of initialBrowser runs here, before any subclass field initialisers or
        // constructor body.
        initialBrowser(url);
    }

    protected void initialBrowser(String url)
    {
        browser = new Browser(this, SWT.NONE);
        browser.setJavascriptEnabled(true);
        browser.setUrl(url);
    }

    public void registerFunction(String funcName, final IScriptHandler handler)
    {
        // Exposes a JavaScript function with the given name that calls back into the handler
        new BrowserFunction(getBrowser(), funcName)
        {
            @Override
            public Object function(Object[] arguments)
            {
                // The handler's return value becomes the result of the script call.
                return handler.handle(arguments);
            }
        };
    }

    public Browser getBrowser()
    {
        return browser;
    }
}
