/*
 * Gives the user-info page's script a forgetPassword function that opens the server's forgetPWD
 * action in the system browser. It returns "1001" to the script on success, and null when the
 * desktop cannot browse or opening the page fails.
 */
package com.prirovio.ui.functions;

import com.aptana.swt.webkitbrowser.BrowserFunction;

import java.awt.Desktop;
import java.net.URI;

import com.prirovio.ui.UserInfoUI;

/**
 * 用户信息页面的忘记密码：在系统浏览器中打开找回密码页面
 */
public class UserInfoForgetPasswordFunction extends BrowserFunction {

	private static final String FUNCTION_NAME = "forgetPassword";

	public UserInfoForgetPasswordFunction(final UserInfoUI userInfoUI) {
		super(userInfoUI.getBrowser(), FUNCTION_NAME);
	}

	public Object function(Object[] arguments) {
		// as OpenURLFunction: only where the desktop can open a browser
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			return null;
		}
		try {
			// The address is built the same way as the HttpClientUtils requests: the server
			// property followed by the action.
			Desktop.getDesktop().browse(new URI(System.getProperty("prirovio.server.url", "") + "UserAction!forgetPWD"));
			return "1001";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
