/*
 * Builds a submenu listing every IDE encoding for the file in the active editor. The file's
 * current charset is marked with an icon. Choosing an item schedules a job that sets that charset
 * on the file. The submenu is emptied and refilled each time it is about to show, and the item
 * actions read the shared iFile field when they run.
 */
package com.prirovio.ui.action;

import com.prirovio.ui.UiActivator;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDEEncoding;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

public class EncodeMenu extends MenuManager {
	/**
	 * Set only by getActiveFile and never reset to null, so it keeps the last file found even when
	 * no file editor is active anymore.
	 */
	private IFile iFile = null;

	public EncodeMenu() {
		super("\u5176\u4ed6\u7f16\u7801\u65b9\u5f0f\u6253\u5f00", "com.prirovio.ui.command.eneode"); //$NON-NLS-1$ //$NON-NLS-2$
		init();
	}

	public void init() {
		fill();
		// Refilling on every show keeps the marked charset and the enabled state in step with
		// whichever editor is active at that moment.
		addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.removeAll();
				fill();
			}
		});
	}

	private void getActiveFile() {
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (workbenchWindow != null) {
			IWorkbenchPage page = workbenchWindow.getActivePage();
			if (page != null) {
				IEditorPart editor = page.getActiveEditor();
				if (editor != null) {
					IEditorInput editorInput = editor.getEditorInput();
					if (editorInput != null && editorInput instanceof IFileEditorInput) {
						IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
						iFile = fileEditorInput.getFile();
					}
				}
			}
		}
	}

	public void fill() {
		EncodeItme encodeItme = null;
		List<String> encodes = IDEEncoding.getIDEEncodings();
		// Must run before the branch below, because it is the step that sets iFile.
		getActiveFile();
		try {
			if (iFile != null) {
				// If getCharset throws, control jumps to the catch before any item is added, and
				// the menu stays empty.
				String encoding = iFile.getCharset();
				for (String encode : encodes) {
					// Matching is exact string equality, so "UTF-8" does not match "utf-8".
					if (encoding != null && encoding.equals(encode)) {
						add(new EncodeItme(encode, UiActivator.getImageDescriptor("icons/right.png"))); //$NON-NLS-1$
					} else {
						add(new EncodeItme(encode));
					}
				}
			} else {
				for (String encode : encodes) {
					encodeItme = new EncodeItme(encode);
					add(encodeItme);
					// Without a file every encoding is listed but disabled, so the menu still
					// shows the choices.
					encodeItme.setEnabled(false);
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A non-static inner class, so run uses the outer iFile as it is when clicked, not when the
	 * item was built.
	 */
	protected class EncodeItme extends Action {
		private String name;

		public EncodeItme(String text) {
			super(text);
			name = text;
		}

		public EncodeItme(String text, ImageDescriptor image) {
			super(text, image);
			name = text;
		}

		public void run() {
			// The charset change runs in a background job. A CoreException is returned as the
			// job's status after its stack trace is printed.
			Job charsetJob = new Job(IDEWorkbenchMessages.IDEEncoding_EncodingJob) {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						iFile.setCharset(name, monitor);
					} catch (CoreException e) {
						e.printStackTrace();
						return e.getStatus();
					}
					return Status.OK_STATUS;
				}
			};
			charsetJob.schedule();
		}
	}
}
