package com.prirovio.core.auth;

import com.prirovio.ui.command.RevertWorkspace;

import java.io.File;

/**
 * The logged-in user's session: name, token and whether the login succeeded.
 */
public class UserAuth {
	private static String username = "";
	private static String token = "";
	private static boolean loginSucess = false;

	public static String getUsername() {
		return username;
	}

	public static String getToken() {
		return token;
	}

	public static boolean isLoginSucess() {
		return loginSucess;
	}

	static void setUserAuth(String name, String userToken) {
		username = name;
		token = userToken;
		loginSucess = true;
	}

	/** The saved login, in the profile folder that RevertWorkspace resets. */
	static File getSaveConfig() {
		return new File(RevertWorkspace.getSaveConfigPath());
	}

	/** Logs out and forgets the saved login. */
	public static void destroyUserAuth() {
		username = "";
		token = "";
		loginSucess = false;
		getSaveConfig().delete();
	}
}
