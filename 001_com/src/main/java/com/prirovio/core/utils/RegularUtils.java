package com.prirovio.core.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularUtils {
	/** The given group of the first match of regex in text, or null. */
	public static String match(String regex, String text, int group) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(group) : null;
	}
}
