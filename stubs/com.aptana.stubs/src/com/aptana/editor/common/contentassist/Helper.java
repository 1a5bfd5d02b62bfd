// Stand-in for Aptana Studio 3's content-assist Helper.
package com.aptana.editor.common.contentassist;

import org.eclipse.swt.widgets.Control;

public class Helper {
	/** True when the control exists and is not disposed. */
	public static boolean okToUse(Control control) {
		return control != null && !control.isDisposed();
	}
}
