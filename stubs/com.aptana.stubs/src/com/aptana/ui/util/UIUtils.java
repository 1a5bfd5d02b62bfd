// Stand-in for Aptana Studio 3's UIUtils.
package com.aptana.ui.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class UIUtils {
	public static Display getDisplay() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/** The active shell, else the active (or first) workbench window's shell. */
	public static Shell getActiveShell() {
		Shell shell = getDisplay().getActiveShell();
		if (shell == null) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
				window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			}
			shell = window != null ? window.getShell() : null;
		}
		return shell;
	}
}
