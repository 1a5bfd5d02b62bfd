// Stand-in for Aptana Studio 3's portal StartPageUtil: the user's start page address (a setting).
package com.aptana.portal.ui.internal.startpage;

public class StartPageUtil {
	public static String getStartPageURL() {
		return System.getProperty("prirovio.startpage.url");
	}
}
