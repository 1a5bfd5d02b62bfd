// Stand-in for Aptana Studio 3's theme plug-in: holds the theme manager.
package com.aptana.theme;

public class ThemePlugin {
	private static final ThemePlugin DEFAULT = new ThemePlugin();
	private final ThemeManager manager = new ThemeManager();

	public static ThemePlugin getDefault() {
		return DEFAULT;
	}

	public IThemeManager getThemeManager() {
		return manager;
	}
}
