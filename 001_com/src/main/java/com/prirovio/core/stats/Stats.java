package com.prirovio.core.stats;

import com.aptana.core.logging.IdeLog;
import com.prirovio.ui.UiActivator;

public class Stats {
	/** Records the exception in the plug-in's log. */
	public static void addExceptionInfo(Exception e) {
		IdeLog.logError(UiActivator.getDefault(), e);
	}
}
