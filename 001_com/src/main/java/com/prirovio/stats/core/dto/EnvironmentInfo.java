/*
 * Reads the client's environment from system properties and from the OSGi bundle that holds this
 * class, all through one shared instance.
 */
package com.prirovio.stats.core.dto;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The client's environment as reported with feedback.
 */
public class EnvironmentInfo {
	private static final EnvironmentInfo DEFAULT = new EnvironmentInfo();

	public static EnvironmentInfo getDefault() {
		return DEFAULT;
	}

	public String getOsName() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version");
	}

	public String getOsbit() {
		// Any architecture name containing "64", such as amd64 or aarch64, counts as 64-bit; any
		// other, such as x86, counts as 32.
		return System.getProperty("os.arch").contains("64") ? "64" : "32";
	}

	/** The version of the IDE's user-interface plug-in. */
	public String getIdeVersion() {
		Bundle bundle = FrameworkUtil.getBundle(EnvironmentInfo.class);
		// Outside an OSGi framework there is no bundle, and the version is empty.
		return bundle != null ? bundle.getVersion().toString() : "";
	}

	public String getJvmVersion() {
		return System.getProperty("java.version");
	}
}
