package com.prirovio.core.project;

import java.util.Arrays;
import java.util.List;

public class MKeyProject {
	/** Version-control and other folders whose files the IDE leaves alone. */
	private static final List<String> FILTER_FOLDERS = Arrays.asList(".svn", ".git", ".hg", "CVS", ".settings",
			"node_modules", "unpackage");

	/** True when a folder of the project-relative path is one of the ignored ones. */
	public static boolean isFilterFolder(String path) {
		String[] segments = path.replace('\\', '/').split("/");
		for (int i = 0; i < segments.length - 1; i++) {
			if (FILTER_FOLDERS.contains(segments[i])) {
				return true;
			}
		}
		return false;
	}
}
