package org.eclipse.wb.swt;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Colours for the project's widgets.
 */
public class SWTResourceManager {
	/** The system colour of the id (SWT.COLOR_*). */
	public static Color getColor(int systemColorID) {
		return Display.getDefault().getSystemColor(systemColorID);
	}
}
