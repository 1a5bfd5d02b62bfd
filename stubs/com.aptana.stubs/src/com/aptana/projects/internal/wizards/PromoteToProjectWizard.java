// Stand-in for Aptana Studio 3's PromoteToProjectWizard: makes a workspace project of an existing folder.
package com.aptana.projects.internal.wizards;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class PromoteToProjectWizard extends Wizard implements IImportWizard {
	private final MainPage page = new MainPage();

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Import folder as a project");
	}

	@Override
	public void addPages() {
		if (getPageCount() == 0) {
			addPage(page);
		}
	}

	@Override
	public boolean performFinish() {
		File folder = new File(page.getDirectoryPath());
		if (!folder.isDirectory()) {
			return false;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(folder.getName());
		try {
			if (!project.exists()) {
				IProjectDescription description = workspace.newProjectDescription(project.getName());
				IPath location = IPath.fromOSString(folder.getAbsolutePath());
				if (!workspace.getRoot().getLocation().equals(location.removeLastSegments(1))) {
					description.setLocation(location);
				}
				project.create(description, null);
			}
			project.open(null);
			return true;
		} catch (CoreException e) {
			page.setErrorMessage(e.getMessage());
			return false;
		}
	}

	public static class MainPage extends WizardPage {
		private String directoryPath = "";
		private Text text;

		MainPage() {
			super("promoteToProject", "Import folder as a project", null);
		}

		public void setDirectoryPath(String path) {
			directoryPath = path;
			if (text != null && !text.isDisposed()) {
				text.setText(path);
			}
		}

		public String getDirectoryPath() {
			return text != null && !text.isDisposed() ? text.getText() : directoryPath;
		}

		public void createControl(Composite parent) {
			Composite c = new Composite(parent, SWT.NONE);
			c.setLayout(new GridLayout(2, false));
			new Label(c, SWT.NONE).setText("Folder:");
			text = new Text(c, SWT.BORDER);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			text.setText(directoryPath);
			setControl(c);
		}
	}
}
