/*
 * Keeps the listeners that are told of each relogin and sends the password change through
 * UserAuthService.call.
 */
package com.prirovio.core.utils;

import com.prirovio.core.auth.LoginListener;
import com.prirovio.core.auth.UserAuthService;

import java.util.concurrent.CopyOnWriteArrayList;

public class LoginUtils {
	/**
	 * A copy-on-write list keeps fireLogin's loop intact when a listener is added during it.
	 */
	private static final CopyOnWriteArrayList<LoginListener> listeners = new CopyOnWriteArrayList<LoginListener>();

	public static void addReLoginListener(LoginListener listener) {
		// Adding the same listener twice keeps one entry, so it is told only once.
		listeners.addIfAbsent(listener);
	}

	public static void fireLogin(boolean result) {
		for (LoginListener listener : listeners) {
			listener.login(result);
		}
	}

	/** Changes the user's password on the account server; returns the server's code ("1001" when done). */
	public static String changePWD(String username, String oldPwd, String newPwd, String token) {
		return UserAuthService.call("UserAction!changePWD", "username", username, "oldpwd", oldPwd, "newpwd", newPwd,
				"token", token).getRspcode();
	}
}
