/*
 * Gives the tips page a JavaScript closeWindow function. Calling it re-enables the parent of the
 * tips shell and then closes that shell.
 */
package com.prirovio.ui.functions;

import com.aptana.swt.webkitbrowser.BrowserFunction;

/**
 * 开发秘籍页面的关闭窗口插件
 *
 */
public class TipsCloseFunction extends BrowserFunction{

	    private static final String FUNCTION_NAME = "closeWindow";

	    public TipsCloseFunction(final TipsEditerUI tipsEditerUI)
	    {
	        super(tipsEditerUI.getBrowser(), FUNCTION_NAME);
	        // The callback lives in this anonymous subclass, which is created on the same browser
	        // under the same name.
	        new BrowserFunction(tipsEditerUI.getBrowser(), FUNCTION_NAME) {
	          public Object function(Object[] arguments)
	          {
	        	  
	        	  tipsEditerUI.shell.getParent().setEnabled(true);
	        	  tipsEditerUI.shell.close();
	        	  return null;
	          }
	        };
	    }

}
