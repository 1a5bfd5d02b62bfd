/*
 * Gives the user-info page's script an exit function, which logs out, deletes the saved login,
 * refreshes the home status and closes the user-info window.
 */
package com.prirovio.ui.functions;

import com.aptana.swt.webkitbrowser.BrowserFunction;
import com.prirovio.core.auth.UserAuth;
import com.prirovio.ui.HomeControlContribution;
import com.prirovio.ui.UserInfoUI;

/**
 * 用户信息页面的注销：退出登录并关闭窗口
 */
public class UserInfoExitFunction extends BrowserFunction {

	private static final String FUNCTION_NAME = "exit";

	private final UserInfoUI userInfoUI;

	public UserInfoExitFunction(final UserInfoUI userInfoUI) {
		super(userInfoUI.getBrowser(), FUNCTION_NAME);
		this.userInfoUI = userInfoUI;
	}

	public Object function(Object[] arguments) {
		// The session is cleared before updateStatus runs, so the status shows the logged-out
		// state.
		UserAuth.destroyUserAuth();
		HomeControlContribution.updateStatus();
		userInfoUI.shell.close();
		return null;
	}
}
