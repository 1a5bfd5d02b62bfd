// Stand-in for Aptana Studio 3's IThemeManager.
package com.aptana.theme;

import org.eclipse.swt.graphics.Font;

public interface IThemeManager {
	Theme getCurrentTheme();

	void setCurrentTheme(Theme theme);

	Theme getTheme(String name);

	void addThemeChangeListener(IThemeChangeListener listener);

	void removeThemeChangeListener(IThemeChangeListener listener);

	void postChangeEvent(Theme theme, Font font);
}
