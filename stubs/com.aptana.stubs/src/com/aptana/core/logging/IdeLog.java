// Stand-in for Aptana Studio 3's IdeLog: writes to the given plug-in's log.
package com.aptana.core.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class IdeLog {

	public static void logError(Plugin plugin, String message) {
		log(plugin, IStatus.ERROR, message, null);
	}

	public static void logError(Plugin plugin, Throwable t) {
		log(plugin, IStatus.ERROR, String.valueOf(t.getMessage()), t);
	}

	public static void logInfo(Plugin plugin, String message) {
		log(plugin, IStatus.INFO, message, null);
	}

	/**
	 * This stub logs every trace message at OK severity, whereas Aptana's IdeLog logs traces only
	 * when tracing is enabled.
	 */
	public static void logTrace(Plugin plugin, String message) {
		log(plugin, IStatus.OK, message, null);
	}

	private static void log(Plugin plugin, int severity, String message, Throwable t) {
		plugin.getLog().log(new Status(severity, plugin.getBundle().getSymbolicName(), message, t));
	}
}
