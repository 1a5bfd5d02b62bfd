/*
 * Registers a changepassword JavaScript function for the user-info page. It passes the first two
 * arguments as the old and new password to LoginUtils.changePWD, together with the current user's
 * name and token. That call's result string goes back to the page unchanged.
 */
package com.prirovio.ui.functions;

import com.aptana.swt.webkitbrowser.BrowserFunction;
import com.prirovio.core.auth.UserAuth;
import com.prirovio.core.utils.LoginUtils;
import com.prirovio.ui.UserInfoUI;

public class UserChangePasswordFunction extends BrowserFunction
{

	private static final String FUNCTION_NAME = "changepassword";

	public UserChangePasswordFunction(final UserInfoUI userInfoUI)
	{
		super(userInfoUI.getBrowser(), FUNCTION_NAME);
		new BrowserFunction(userInfoUI.getBrowser(), FUNCTION_NAME) {
			public Object function(Object[] arguments)
			{
				String oldPwd = "";
				String newPwd = "";
				// With no arguments both passwords stay empty and changePWD is still called.
				if (arguments != null && arguments.length > 0)
				{
					oldPwd = arguments[0].toString();
					newPwd = arguments[1].toString();
				}
				String suc = LoginUtils.changePWD(UserAuth.getUsername(), oldPwd, newPwd, UserAuth.getToken());

				return suc;
			}
		};
	}

}
