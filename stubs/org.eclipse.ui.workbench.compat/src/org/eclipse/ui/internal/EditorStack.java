// Stand-in for the Eclipse 3.x workbench's EditorStack (gone in Eclipse 4): the editor workbook, here a
// composite laid over the Eclipse 4 editor area that holds a ViewForm. It covers the area while the
// ViewForm holds content and the area is shown, and is hidden once that content is gone (disposed
// content counts as none).
package org.eclipse.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

public class EditorStack {
	private final Control area;
	private final Composite holder;
	private final ViewForm form;

	EditorStack(Control area) {
		this.area = area;
		holder = new Composite(area.getShell(), SWT.NONE);
		holder.setLayout(new FillLayout());
		holder.setVisible(false);
		form = new ViewForm(holder, SWT.NONE) {
			@Override
			public void setContent(Control content) {
				super.setContent(content);
				if (content != null) {
					content.addDisposeListener(e -> {
						if (!holder.isDisposed()) {
							holder.setVisible(false);
						}
					});
				}
				cover();
			}

			@Override
			public Control getContent() {
				Control content = super.getContent();
				return content != null && content.isDisposed() ? null : content;
			}
		};
		Listener follow = e -> cover();
		for (int event : new int[] { SWT.Resize, SWT.Move, SWT.Show, SWT.Hide }) {
			area.addListener(event, follow);
		}
		area.getShell().addListener(SWT.Resize, follow);
		area.addDisposeListener(e -> holder.dispose());
	}

	private void cover() {
		if (holder.isDisposed() || area.isDisposed()) {
			return;
		}
		holder.setBounds(area.getDisplay().map(area.getParent(), holder.getParent(), area.getBounds()));
		holder.moveAbove(null);
		holder.setVisible(form.getContent() != null && area.isVisible());
		holder.layout(true, true);
	}

	public Control getControl() {
		return holder;
	}
}
