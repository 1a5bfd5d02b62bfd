package com.prirovio.core.utils;

import org.eclipse.core.runtime.IPath;

public class URIUtils {
	/** The project-relative path that href, written in the file at the project-relative path from, points to. */
	public static String resolveURI(String from, String href) {
		return IPath.fromPortableString(from).removeLastSegments(1).append(href).makeRelative().toString();
	}
}
