package com.prirovio.core;

/**
 * Shared values of the core part of the IDE.
 */
public class CoreActivator {

	/** Image file extensions (lower case) the IDE previews and accepts as pictures. */
	public static String[] imageExtensions = { "png", "jpg", "jpeg", "gif", "bmp", "ico" };
}
