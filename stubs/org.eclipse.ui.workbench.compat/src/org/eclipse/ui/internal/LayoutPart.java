// Stand-in for the Eclipse 3.x workbench's LayoutPart (gone in Eclipse 4): a part of the page layout
// with its control.
package org.eclipse.ui.internal;

import org.eclipse.swt.widgets.Control;

public abstract class LayoutPart {
	public abstract Control getControl();
}
