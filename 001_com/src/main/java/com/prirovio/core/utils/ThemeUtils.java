package com.prirovio.core.utils;

/**
 * The display's brightness, 0 to 256. The display is a device: this stand-in only keeps the level.
 */
public class ThemeUtils {
	private static int bright = 256;

	public static int getDeviceBright() {
		return bright;
	}

	public static void setDeviceBright(int level) {
		bright = level;
	}
}
