// Stand-in for Aptana Studio 3's theme preference page (com.aptana.theme.preferencePage): choose the
// current theme.
package com.aptana.theme.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import com.aptana.theme.IThemeManager;
import com.aptana.theme.Theme;
import com.aptana.theme.ThemeManager;
import com.aptana.theme.ThemePlugin;

public class ThemePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	private Combo combo;

	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		new Label(c, SWT.NONE).setText("Theme:");
		combo = new Combo(c, SWT.READ_ONLY);
		IThemeManager manager = ThemePlugin.getDefault().getThemeManager();
		combo.setItems(((ThemeManager) manager).getThemeNames());
		combo.setText(manager.getCurrentTheme().getName());
		return c;
	}

	@Override
	public boolean performOk() {
		IThemeManager manager = ThemePlugin.getDefault().getThemeManager();
		Theme theme = manager.getTheme(combo.getText());
		manager.setCurrentTheme(theme);
		manager.postChangeEvent(theme, null);
		return true;
	}
}
