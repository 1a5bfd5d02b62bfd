/*
 * Opens DefaultThemeUI over the active workbench window's shell, passing true where UiStartup
 * passes false at startup.
 */
package com.prirovio.ui.command;

import com.prirovio.ui.DefaultThemeUI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the visual theme settings page.
 */
public class ThemeSettingsHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// With no active window this throws ExecutionException, and nothing opens.
		new DefaultThemeUI(HandlerUtil.getActiveWorkbenchWindowChecked(event).getShell(), true);
		return null;
	}
}
