package com.prirovio.ui.action;

import com.aptana.ui.util.UIUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * Asks for the folder of an existing app and opens it as a project.
 */
public class OpenAppAction extends Action {

	public OpenAppAction(String text) {
		super(text);
	}

	public void run() {
		DirectoryDialog dialog = new DirectoryDialog(UIUtils.getActiveShell());
		dialog.setText(getText());
		String folder = dialog.open();
		if (folder != null) {
			new ImportFolderAction(new File(folder)).run();
		}
	}
}
