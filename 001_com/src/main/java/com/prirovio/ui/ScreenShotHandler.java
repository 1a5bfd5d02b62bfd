package com.prirovio.ui;

/**
 * Receives the path of a screenshot once it is taken.
 */
public interface ScreenShotHandler {
	void getScreenShotPath(String scPath);
}
