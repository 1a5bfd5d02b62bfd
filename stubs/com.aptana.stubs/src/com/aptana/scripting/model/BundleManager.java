// Stand-in for Aptana Studio 3's ruble BundleManager: the folder of the user's bundles.
package com.aptana.scripting.model;

import java.io.File;

public class BundleManager {
	private static final BundleManager INSTANCE = new BundleManager();

	public static BundleManager getInstance() {
		return INSTANCE;
	}

	/** The user's bundles folder, by default ~/Documents/Aptana Rubles (setting: aptana.user.bundles). */
	public String getUserBundlesPath() {
		String path = System.getProperty("aptana.user.bundles",
				System.getProperty("user.home") + File.separator + "Documents" + File.separator + "Aptana Rubles");
		new File(path).mkdirs();
		return path;
	}
}
