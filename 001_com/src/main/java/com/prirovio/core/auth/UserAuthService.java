/*
 * Sends account actions to the server through call, and on a "1001" answer to login or relogin
 * makes the session current in UserAuth and saves name and token as a properties file at
 * UserAuth.getSaveConfig(). readSaved reads that file back for checkHasLogined, which restores the
 * session without asking the server, and for relogin, which has the server check the saved token
 * and then tells the LoginUtils listeners the outcome.
 */
package com.prirovio.core.auth;

import com.prirovio.core.httpclient.HttpClientUtils;
import com.prirovio.core.httpclient.ResponseObj;
import com.prirovio.core.utils.LoginUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Login and registration calls to the account server.
 */
public class UserAuthService {

	public static ResponseObj login(String username, String password) {
		ResponseObj response = call("UserAction!login", "username", username, "password", password);
		// Only "1001" counts as success; any other code, including "999" when the server cannot be
		// reached, leaves the session unchanged.
		if ("1001".equals(response.getRspcode())) {
			loggedIn(username, response);
		}
		return response;
	}

	public static ResponseObj regist(String username, String password) {
		return call("UserAction!regist", "username", username, "password", password);
	}

	/** Restores the saved login, if there is one. */
	public static void checkHasLogined() {
		Properties saved = readSaved();
		// A session that is already set wins, so a current login is never overwritten by the saved
		// one.
		if (saved != null && !UserAuth.isLoginSucess()) {
			UserAuth.setUserAuth(saved.getProperty("username"), saved.getProperty("token"));
		}
	}

	/** Logs in again with the saved login and tells the listeners the result. */
	public static boolean relogin() {
		Properties saved = readSaved();
		boolean result = false;
		if (saved != null) {
			String username = saved.getProperty("username");
			ResponseObj response = call("UserAction!relogin", "username", username, "token", saved.getProperty("token"));
			result = "1001".equals(response.getRspcode());
			if (result) {
				loggedIn(username, response);
			}
		}
		// Listeners hear false even when no login was saved.
		LoginUtils.fireLogin(result);
		return result;
	}

	private static void loggedIn(String username, ResponseObj response) {
		UserAuth.setUserAuth(username, response.get("token"));
		Properties saved = new Properties();
		saved.setProperty("username", username);
		saved.setProperty("token", UserAuth.getToken());
		File file = UserAuth.getSaveConfig();
		// Creates the profile folder on the first save; a failed write is only printed, so the
		// session stays logged in but is not saved.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			saved.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static Properties readSaved() {
		File file = UserAuth.getSaveConfig();
		if (!file.isFile()) {
			return null;
		}
		Properties saved = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			saved.load(in);
		} catch (IOException e) {
			return null;
		}
		// A file without a username counts as no saved login.
		return saved.getProperty("username") != null ? saved : null;
	}

	/** One request to the account server with the given name/value fields. */
	public static ResponseObj call(String action, String... fields) {
		HashMap<String, String> body = new HashMap<String, String>();
		// Fields come as name, value pairs: ("username", "a", "password", "b") gives two entries,
		// and an odd last name is dropped.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			body.put(fields[i], fields[i + 1]);
		}
		HttpClientUtils client = HttpClientUtils.getInstance(action);
		client.addRequestBody(body);
		return client.excute();
	}
}
