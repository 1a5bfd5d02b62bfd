// Stand-in for Aptana Studio 3's Theme: a named editor theme with its background colour.
package com.aptana.theme;

import org.eclipse.swt.graphics.RGB;

public class Theme {
	private final String name;
	private final RGB background;

	public Theme(String name, RGB background) {
		this.name = name;
		this.background = background;
	}

	public String getName() {
		return name;
	}

	public RGB getBackground() {
		return background;
	}

	public void setGray(String gray) {
		ThemeManager.node().put(name + ".gray", gray);
	}

	/** Keeps the theme in the preferences; flush writes them to disk at once. */
	public void save(boolean flush) {
		ThemeManager.node().put(name + ".background", background.red + "," + background.green + "," + background.blue);
		if (flush) {
			ThemeManager.flush(ThemeManager.node());
		}
	}
}
