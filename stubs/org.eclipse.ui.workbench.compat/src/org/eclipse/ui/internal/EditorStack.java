// Stand-in for the Eclipse 3.x workbench's EditorStack (gone in Eclipse 4): the editor workbook, here a
// composite laid over the Eclipse 4 editor area that holds a ViewForm. It covers the area while the
// ViewForm holds content and is hidden once that content is gone (disposed content counts as none).
package org.eclipse.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

public class EditorStack extends LayoutPart {
	private final Control area;
	private final Composite holder;

	EditorStack(Control area) {
		this.area = area;
		holder = new Composite(area.getShell(), SWT.NONE);
		holder.setLayout(new FillLayout());
		holder.setVisible(false);
		new ViewForm(holder, SWT.NONE) {
			@Override
			public void setContent(Control content) {
				super.setContent(content);
				if (content != null) {
					content.addDisposeListener(e -> {
						if (getContent() == e.widget && !holder.isDisposed()) {
							holder.setVisible(false);
						}
					});
				}
				show(content != null && !content.isDisposed());
			}

			@Override
			public Control getContent() {
				Control content = super.getContent();
				return content != null && content.isDisposed() ? null : content;
			}
		};
		Listener follow = e -> show(!holder.isDisposed() && holder.isVisible());
		area.addListener(SWT.Resize, follow);
		area.addListener(SWT.Move, follow);
		area.getShell().addListener(SWT.Resize, follow);
		area.addDisposeListener(e -> holder.dispose());
	}

	private void show(boolean visible) {
		if (holder.isDisposed() || area.isDisposed()) {
			return;
		}
		Rectangle r = area.getDisplay().map(area.getParent(), holder.getParent(), area.getBounds());
		holder.setBounds(r);
		holder.moveAbove(null);
		holder.setVisible(visible);
		holder.layout(true, true);
	}

	@Override
	public Control getControl() {
		return holder;
	}
}
