// Stand-in for Aptana Studio 3's ImageSelectWidget: a control that draws its image.
package com.aptana.editor.common.contentassist;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class ImageSelectWidget extends Canvas {
	private Image image;

	public ImageSelectWidget(Composite parent, Image image) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.image = image;
		addPaintListener(e -> {
			if (this.image != null && !this.image.isDisposed()) {
				e.gc.drawImage(this.image, 0, 0);
			}
		});
	}

	public void setImage(Image image) {
		this.image = image;
		redraw();
	}

	/** The hand cursor unless style is SWT.NONE. */
	public void setCursorStyle(int style) {
		setCursor(style == SWT.NONE ? null : getDisplay().getSystemCursor(SWT.CURSOR_HAND));
	}
}
