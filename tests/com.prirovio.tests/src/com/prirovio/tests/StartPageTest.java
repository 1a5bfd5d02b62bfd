/*
 * Exercises the start page inside the running workbench. One test runs the start-page command
 * twice and expects a single WelcomeWizardEditor whose browser has loaded its script and colours,
 * and whose createWebProject() call opens the new-project wizard. The other expects a browser
 * composite to fill the default editor workbook once the last editor closes, and to leave when an
 * editor opens. closeEditors runs after each test, so every test starts with an empty editor area.
 */
package com.prirovio.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.EditorAreaHelper;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.junit.After;
import org.junit.Test;

import com.prirovio.ui.startpage.WelcomeWizardEditor;
import com.prirovio.ui.widget.WebKitBrowserComposite;

public class StartPageTest {

	@After
	public void closeEditors() {
		// Passing false closes editors without saving, so a dirty editor left by a failed test
		// does not stop the next one.
		UI.window().getActivePage().closeAllEditors(false);
	}

	@Test
	public void commandOpensTheStartPageOnceAndItsButtonsWork() throws Exception {
		IWorkbenchPage page = UI.window().getActivePage();
		IHandlerService handlers = UI.window().getWorkbench().getService(IHandlerService.class);
		handlers.executeCommand("com.prirovio.ui.startPage", null);
		// The second run must reuse the open editor; the count of one below proves no second start
		// page was opened.
		handlers.executeCommand("com.prirovio.ui.startPage", null);
		IEditorReference[] refs = page.getEditorReferences();
		assertEquals(1, refs.length);
		WelcomeWizardEditor editor = (WelcomeWizardEditor) refs[0].getEditor(false);
		assertEquals(editor, page.getActiveEditor());
		WebKitBrowserComposite composite = editor.getBrowserComposite();
		// Pumps the event loop until the browser is usable and the page script has defined
		// createWebProject, failing after 10 s.
		UI.waitUntil("start page", 10000, () -> !composite.getBrowser().getBackground().isDisposed()
				&& Boolean.TRUE.equals(composite.getBrowser().evaluate("return typeof createWebProject == 'function'")));
		assertTrue(((String) composite.getBrowser().evaluate("return document.body.style.background")).startsWith("rgb("));
		Object[] wizard = new Object[1];
		// Must be scheduled before execute(): the wizard dialog runs modally inside that call, so
		// only a timer callback can record its wizard and close it, letting execute() return.
		closeWizardWhenOpen(wizard);
		composite.getBrowser().execute("createWebProject()");
		assertTrue(String.valueOf(wizard[0]), wizard[0] instanceof BasicNewProjectResourceWizard);
	}

	/** The wizard dialog opens modally inside the page's call: note its wizard and cancel it. */
	private static void closeWizardWhenOpen(Object[] wizard) {
		UI.display().timerExec(200, () -> {
			WizardDialog dialog = wizardDialog();
			if (dialog == null) {
				// Not open yet: check again after another 200 ms.
				closeWizardWhenOpen(wizard);
				return;
			}
			wizard[0] = dialog.getCurrentPage().getWizard();
			dialog.close();
		});
	}

	private static WizardDialog wizardDialog() {
		for (Shell s : UI.display().getShells()) {
			if (!s.isDisposed() && s.isVisible() && s.getData() instanceof WizardDialog d) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void welcomePageFillsTheEmptyEditorAreaAndLeavesWhenAnEditorOpens() throws Exception {
		IWorkbenchPage page = UI.window().getActivePage();
		IDE.openEditor(page, Projects.file(Projects.project("web"), "b.txt", "b"));
		page.closeAllEditors(false);
		Composite workbook = (Composite) new EditorAreaHelper((WorkbenchPage) page).getWorkbookFromID("DefaultEditorWorkbook").getControl();
		ViewForm form = (ViewForm) workbook.getChildren()[0];
		assertTrue(form.getContent() instanceof WebKitBrowserComposite);
		assertTrue(workbook.isVisible());
		assertEquals(page.getWorkbenchWindow().getShell(), workbook.getParent());

		IDE.openEditor(page, Projects.file(Projects.project("web"), "b.txt", "b"));
		assertTrue(form.getContent() == null || form.getContent().isDisposed());
		assertFalse(workbook.isVisible());
	}
}
