/*
 * Trim contribution that places a single flat button, in a small custom font, on a workbench
 * toolbar; clicking it opens the DiscussDialog parented to whichever shell is active.
 */
package com.prirovio.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class DiscussControlContribution extends
		WorkbenchWindowControlContribution {

	public DiscussControlContribution() {

	}

	protected Control createControl(Composite parent) {

		Composite main = new Composite(parent, SWT.NONE);
		FillLayout fillLayout = new FillLayout();
		// Leaves a 3-pixel margin around the button inside the filled composite.
		fillLayout.marginWidth = 3;
		fillLayout.marginHeight = 3;
		main.setLayout(fillLayout);

		String defaultFontName = "宋体";
		int fontSize = 9;
		int defaultStyle = SWT.NORMAL;

		// 交流平台
		Button button = new Button(main, SWT.FLAT);
		button.setText(Messages.DiscussControlContribution_0);
		button.setToolTipText("Alt+F1");
		final Font font = new Font(button.getDisplay(), defaultFontName, fontSize,
				defaultStyle);
		button.setFont(font);
		// An SWT Font holds an operating system resource, so it is disposed together with the
		// button rather than left to garbage collection.
		button.addListener(SWT.Dispose, e -> font.dispose());
		button.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				DiscussDialog discussDialog = new DiscussDialog(getShell());
				discussDialog.open();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		return main;
	}

	/**
	 * Prefers the display's active shell and falls back to the active workbench window's shell;
	 * returns null when neither exists, for example while no workbench window is active.
	 */
	private Shell getShell() {
		Shell parentShell = PlatformUI.getWorkbench().getDisplay()
				.getActiveShell();
		if (parentShell == null) {
			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			if (window != null) {
				parentShell = window.getShell();
			}
		}
		return parentShell;
	}
}
