/*
 * Opens the start page through StartPageUtil, passing false, and returns null to the command
 * framework.
 */
package com.prirovio.ui.command;

import com.prirovio.ui.startpage.StartPageUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowStartPageCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		StartPageUtil.showStartPage(false);
		return null;
	}

}
