package com.prirovio.ui.command;

import com.prirovio.ui.functions.TipsEditerUI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the development tips window over the workbench window, which stays disabled until the page
 * closes the tips window.
 */
public class TipsEditerHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell parent = HandlerUtil.getActiveWorkbenchWindowChecked(event).getShell();
		Shell shell = new Shell(parent, SWT.TITLE);
		shell.setText("开发秘籍");
		Rectangle p = parent.getBounds();
		shell.setBounds(p.x + (p.width - 640) / 2, p.y + (p.height - 480) / 2, 640, 480);
		parent.setEnabled(false);
		new TipsEditerUI(shell);
		return null;
	}
}
