/*
 * Registers a closeWindow JavaScript function on the user-info browser; its handler closes the
 * UserInfoUI shell and returns null.
 */
package com.prirovio.ui.functions;

import com.aptana.swt.webkitbrowser.BrowserFunction;
import com.prirovio.ui.UserInfoUI;

public class UserInfoCloseFunction extends BrowserFunction{

	    private static final String FUNCTION_NAME = "closeWindow";

	    public UserInfoCloseFunction(final UserInfoUI userInfoUI)
	    {
	        super(userInfoUI.getBrowser(), FUNCTION_NAME);
	        new BrowserFunction(userInfoUI.getBrowser(), FUNCTION_NAME) {
	          public Object function(Object[] arguments)
	          {
	        	 userInfoUI.shell.close();
	          return null;
	          }
	        };
	    }

}
