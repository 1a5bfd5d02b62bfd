// Stand-in for Aptana Studio 3's StringUtil: the string checks the project calls.
package com.aptana.core.util;

public class StringUtil {
	public static final String EMPTY = "";

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static boolean contains(String[] array, String s) {
		if (array != null) {
			for (String a : array) {
				if (a == null ? s == null : a.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}
}
