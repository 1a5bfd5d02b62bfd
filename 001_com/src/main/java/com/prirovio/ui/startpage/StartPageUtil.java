/*
 * Opens or brings forward the create-app start page in the active workbench page. It tries three
 * sources in order: an already open WelcomeWizardEditor, then a CreateAppEditorInput found in the
 * workbench's editor history, and finally a new CreateAppEditorInput built on a fresh
 * CreateAppStorage. The first source that succeeds returns, so a call opens at most one start
 * page.
 */
package com.prirovio.ui.startpage;

import com.prirovio.core.wizard.CreateAppEditorInput;
import com.prirovio.core.wizard.CreateAppStorage;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.EditorHistory;
import org.eclipse.ui.internal.EditorHistoryItem;
import org.eclipse.ui.internal.Workbench;

public class StartPageUtil {

	public static void showStartPage(boolean maximize) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		try {
			// 查找编辑器引用中是否存在欢迎页
			IEditorReference[] refs = page.getEditorReferences();
			if (refs != null && refs.length > 0) {
				for (IEditorReference ref : refs) {
					// Passing false does not restore the editor, so a reference that has not been
					// restored yet yields null and is skipped.
					IEditorPart editor = ref.getEditor(false);
					if (editor instanceof WelcomeWizardEditor) {
						// 已存在欢迎页，则激活
						page.activate(editor);
						return;
					}
				}

			}
			try {
				// The history is only reachable through the internal Workbench class; any other
				// IWorkbench skips this step and falls through to the new editor.
				if (workbench instanceof Workbench) {
					Workbench wb = (Workbench) workbench;
					EditorHistory history = wb.getEditorHistory();
					EditorHistoryItem[] items = history.getItems();
					if (items == null || items.length <= 0) {
						// 历史记录中不存在欢迎页
					} else {
						for (EditorHistoryItem item : items) {
							IEditorInput input = item.getInput();
							if (input == null) {
								continue;
							}
							if (input instanceof CreateAppEditorInput) {
								// 打开欢迎页
								page.openEditor(input, "com.prirovio.editor.ui.createapp");
								return;
							}
						}
					}
				}

			} catch (Exception e) {
				// Any failure while reading the history is only printed, and control still
				// continues to the fallback open.
				e.printStackTrace();
			}

			// 如果无历史无记录和编辑区即，直接打开
			IDE.openEditor(page, new CreateAppEditorInput(new CreateAppStorage()), "com.prirovio.editor.ui.createapp");

		} catch (PartInitException e) {

			e.printStackTrace();
		}
	}
}
