package com.prirovio.ui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

/**
 * Command handler that opens the DiscussDialog over the display's current active shell, the same
 * dialog the toolbar button opens.
 */
public class DiscussControlContributionHandler extends AbstractHandler {

	public DiscussControlContributionHandler() {

	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		DiscussDialog discussDialog = new DiscussDialog(Display.getDefault()
				.getActiveShell());
		discussDialog.open();
		// The command result is unused, so null is returned.
		return null;
	}

}
