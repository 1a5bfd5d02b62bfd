// Stand-in for Aptana Studio 3's theme manager: the four themes the project names, the current one
// kept in the instance preferences, listeners told of changes; the current theme's background colours the
// text editors.
package com.aptana.theme;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.osgi.service.prefs.BackingStoreException;

public class ThemeManager implements IThemeManager {
	static final String CURRENT_THEME = "current_theme";
	private final Map<String, Theme> themes = new LinkedHashMap<>();
	private final CopyOnWriteArrayList<IThemeChangeListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Only these four themes exist in this stub, unlike Aptana's manager, which also loads its
	 * built-in themes from theme files and keeps themes the user adds.
	 */
	ThemeManager() {
		add(new Theme("绿柔-淡雅", new RGB(0xF4, 0xFB, 0xF4)));
		add(new Theme("绿柔-温暖", new RGB(0xE3, 0xED, 0xCD)));
		add(new Theme("绿柔-饱满", new RGB(0xC7, 0xED, 0xCC)));
		add(new Theme("Monokai", new RGB(0x27, 0x28, 0x22)));
	}

	private void add(Theme theme) {
		themes.put(theme.getName(), theme);
	}

	static IEclipsePreferences node() {
		return InstanceScope.INSTANCE.getNode("com.aptana.theme");
	}

	static void flush(IEclipsePreferences node) {
		try {
			node.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	public Theme getCurrentTheme() {
		Theme theme = themes.get(node().get(CURRENT_THEME, ""));
		return theme != null ? theme : themes.values().iterator().next();
	}

	public void setCurrentTheme(Theme theme) {
		node().put(CURRENT_THEME, theme.getName());
		flush(node());
		// the editors' own colour preferences: open editors follow them at once
		IEclipsePreferences editors = InstanceScope.INSTANCE.getNode(EditorsUI.PLUGIN_ID);
		RGB bg = theme.getBackground();
		boolean dark = bg.red * 299 + bg.green * 587 + bg.blue * 114 < 128000;
		editors.put(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND, StringConverter.asString(bg));
		editors.putBoolean(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT, false);
		RGB fg = dark ? new RGB(0xF8, 0xF8, 0xF2) : new RGB(0, 0, 0);
		editors.put(AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND, StringConverter.asString(fg));
		editors.putBoolean(AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT, false);
		// the current line a little towards the text colour, so its text stays readable too
		editors.put(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_CURRENT_LINE_COLOR, StringConverter.asString(new RGB(
				(bg.red * 9 + fg.red) / 10, (bg.green * 9 + fg.green) / 10, (bg.blue * 9 + fg.blue) / 10)));
		flush(editors);
	}

	public Theme getTheme(String name) {
		return themes.get(name);
	}

	public String[] getThemeNames() {
		return themes.keySet().toArray(new String[0]);
	}

	public void addThemeChangeListener(IThemeChangeListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeThemeChangeListener(IThemeChangeListener listener) {
		listeners.remove(listener);
	}

	public void postChangeEvent(Theme theme, Font font) {
		for (IThemeChangeListener l : listeners) {
			if (theme != null) {
				l.themeChanged(theme);
			}
			if (font != null) {
				l.fontChanged(font);
			}
		}
	}
}
