/*
 * Opens local disk files in editors, preferring the workspace copy. When a file is not in the
 * workspace but sits under a folder holding a .project file, it asks, or uses the remembered
 * answer, whether to import that project first, open the file alone, or do nothing.
 */
package com.prirovio.ui.utils;

import com.prirovio.ui.UiActivator;
import com.prirovio.ui.action.ImportFolderAction;
import com.prirovio.ui.widget.OpenExternalFileMessageDialog;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.ide.IDE;

public class IDEUtils {

	/**
	 * Opens a file of the local disk: as its project's file when it lies in a workspace project; else,
	 * when a folder above it holds a project, as the user chooses (import that project first, open the
	 * file alone, or nothing); else alone.
	 */
	public static void openLocalFile(File file, IWorkbenchWindow window) {
		IWorkbenchPage page = window.getActivePage();
		try {
			// When a workspace file at this location exists, it is opened and nothing else
			// happens.
			if (openWorkspaceFile(file, page)) {
				return;
			}
			File projectFolder = file.getParentFile();
			// Climbs parent folders until one holds a .project file: for /a/b/x.js with
			// /a/.project it stops at /a. If none is found, projectFolder is null, choice stays
			// OK, and the file opens alone.
			while (projectFolder != null && !new File(projectFolder, ".project").isFile()) {
				projectFolder = projectFolder.getParentFile();
			}
			int choice = IDialogConstants.OK_ID;
			if (projectFolder != null) {
				IPreferenceStore store = UiActivator.getDefault().getPreferenceStore();
				// Once the user has ticked the dialog's box, the saved choice is reused and no
				// dialog appears.
				if (store.getBoolean(OpenExternalFileMessageDialog.TIPS_ID)) {
					choice = store.getInt(OpenExternalFileMessageDialog.SELECTOR);
				} else {
					OpenExternalFileMessageDialog dialog = new OpenExternalFileMessageDialog(window.getShell(), true);
					choice = dialog.open();
					// A cancel is never remembered, so the dialog appears again the next time.
					if (dialog.isChecked() && choice != IDialogConstants.CANCEL_ID) {
						store.setValue(OpenExternalFileMessageDialog.TIPS_ID, true);
						store.setValue(OpenExternalFileMessageDialog.SELECTOR, choice);
					}
				}
			}
			if (choice == OpenExternalFileMessageDialog.IMPORT_ID) {
				new ImportFolderAction(projectFolder).run();
				// After the import the file opens as a workspace file; if no workspace file exists
				// at that location, nothing opens.
				openWorkspaceFile(file, page);
			} else if (choice == IDialogConstants.OK_ID) {
				// Opens the file through its file-system store, outside any project; any other
				// choice, cancel included, opens nothing.
				IDE.openEditorOnFileStore(page, EFS.getStore(file.toURI()));
			}
		} catch (Exception e) {
			// Failures are written to the plug-in log and are not shown to the user.
			UiActivator.getDefault().getLog().error("Cannot open " + file, e);
		}
	}

	private static boolean openWorkspaceFile(File file, IWorkbenchPage page) throws Exception {
		// One location can map to several workspace files, for example through nested projects or
		// linked folders.
		for (IFile ifile : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(file.toURI())) {
			if (ifile.exists()) {
				IDE.openEditor(page, ifile);
				return true;
			}
		}
		return false;
	}
}
