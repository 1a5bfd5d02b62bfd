// Stand-in for Aptana Studio 3's ResourceUtil: a file URL as a local path.
package com.aptana.core.util;

import java.io.File;
import java.net.URL;

public class ResourceUtil {
	public static String resourcePathToString(URL url) {
		if (url == null) {
			return null;
		}
		try {
			return new File(url.toURI()).getAbsolutePath();
		} catch (Exception e) {
			return new File(url.getPath()).getAbsolutePath();
		}
	}
}
