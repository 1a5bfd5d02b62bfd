package com.prirovio.core.auth;

/**
 * Told of the result of each relogin.
 */
public interface LoginListener {
	void login(boolean result);
}
