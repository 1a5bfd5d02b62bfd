package com.prirovio.ui;

import com.prirovio.ui.action.StatusLineManager;
import com.prirovio.ui.startpage.WelcomeWizardContent;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * Starts the parts of the plug-in that run with the workbench window: the key bindings' context, the
 * welcome page in the empty editor area, the status-line user links and the first-start theme set-up.
 */
public class UiStartup implements IStartup {

	public void earlyStartup() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				PlatformUI.getWorkbench().getService(IContextService.class).activateContext("com.prirovio.ui.context"); //$NON-NLS-1$
				IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
				IWorkbenchPage page = window.getActivePage();
				WelcomeWizardContent welcome = new WelcomeWizardContent();
				page.addPartListener(welcome);
				if (page.getEditorReferences().length == 0) {
					welcome.createContents((WorkbenchPage) page, false);
				}
				page.addPartListener(new IPartListener2() {
					public void partActivated(IWorkbenchPartReference partRef) {
						if (partRef.getPart(false) instanceof IEditorPart) {
							new StatusLineManager().contributeToStatusLine();
						}
					}
				});
				new DefaultThemeUI(window.getShell(), false);
			}
		});
	}
}
