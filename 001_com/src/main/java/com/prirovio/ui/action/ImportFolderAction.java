/*
 * Opens the import wizard registered as the PromoteToProjectWizard, hosted inside the workbench
 * import dialog, and fills in its directory field with a given folder. With confirmation, the
 * dialog is shown to the user. Without it, the wizard finishes directly and the dialog is closed.
 * The directory is set by calling a public setDirectoryPath(String) method found at runtime on the
 * wizard's starting page.
 */
package com.prirovio.ui.action;

import com.aptana.ui.util.UIUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.dialogs.ImportExportWizard;
import org.eclipse.ui.wizards.IWizardDescriptor;

public class ImportFolderAction extends Action {
	
	/**
	 * When null, the start page keeps its own default path.
	 */
	private File folder = null;
	
	/**
	 * The constructors without a folder set this to true. The folder-only constructor sets it to
	 * false, so a given folder is imported without showing the dialog.
	 */
	private boolean needConfirm = false;
	
	public ImportFolderAction(String text){
		super(text);
		needConfirm = true;
	}
	
	public ImportFolderAction() {
		needConfirm = true;
	}
	
	public ImportFolderAction(File folder) {
		this(folder, false);
	}
	
	public ImportFolderAction(File folder, boolean needConfirm) {
		this.folder = folder;
		this.needConfirm = needConfirm;
	}
	
	public void run() {
		// If no wizard is registered under this id, run does nothing.
		IWizardDescriptor wizardDesc = PlatformUI.getWorkbench().getImportWizardRegistry().findWizard("com.aptana.projects.internal.wizards.PromoteToProjectWizard");
		if (wizardDesc != null) {
			ImportExportWizard wizard = new ImportExportWizard("import");
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			// Shares the workbench's "ImportExportAction" settings section, creating it the first
			// time it is missing.
			IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
			IDialogSettings wizardSettings = workbenchSettings.getSection("ImportExportAction");
			if (wizardSettings == null) {
				wizardSettings = workbenchSettings.addNewSection("ImportExportAction");
			}
			wizard.setDialogSettings(wizardSettings);
			wizard.setForcePreviousAndNextButtons(true);
			WizardDialog dialog = new WizardDialog(UIUtils.getActiveShell(), wizard);
			try {
				dialog.create();
				// createWizard may throw CoreException, which is caught below. In that case no
				// page is shown and the dialog is not opened.
				IWorkbenchWizard iwizard = wizardDesc.createWizard();
				iwizard.addPages();
				dialog.showPage(iwizard.getStartingPage());
				
				//修改path
				this.settingMainPageByReflect(iwizard.getStartingPage());
				if(needConfirm) {
					dialog.open();
				}else {
					// Finishes with the values already on the page. The boolean result of
					// performFinish is not checked.
					iwizard.performFinish();
					// The dialog was only created to hold the page; its shell is released.
					dialog.close();
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * If the page has no public setDirectoryPath(String), the lookup throws, the trace is printed
	 * and the path stays unchanged.
	 */
	private void settingMainPageByReflect(IWizardPage startingPage) {
		if(folder != null && startingPage != null) {
			try {
				Method method = startingPage.getClass().getMethod("setDirectoryPath", new Class[]{String.class});
				method.invoke(startingPage, folder.getAbsolutePath());
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
