// Stand-in for Aptana Studio 3's IThemeChangeListener.
package com.aptana.theme;

import org.eclipse.swt.graphics.Font;

public interface IThemeChangeListener {
	void themeChanged(Theme theme);

	void fontChanged(Font font);
}
