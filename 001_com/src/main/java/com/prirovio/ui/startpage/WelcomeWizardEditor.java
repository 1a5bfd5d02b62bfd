/*
 * Shows the start page in a WebKit browser editor. init only records the site and input, and names
 * the tab after the input. createPartControl loads wizard.html from the user-interface bundle as a
 * file URL. Each time a page finishes loading, a WelcomeWizardContent registers the page's
 * functions and applies the current theme's background. The editor is never dirty and has nothing
 * to save.
 */
package com.prirovio.ui.startpage;

import com.aptana.theme.ThemePlugin;
import com.prirovio.core.wizard.CreateAppStorage;
import com.prirovio.ui.UiActivator;
import com.prirovio.ui.widget.WebKitBrowserComposite;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * The start page editor (com.prirovio.editor.ui.createapp): content/wizard.html with the wizard page's
 * functions.
 */
public class WelcomeWizardEditor extends EditorPart {
	private WebKitBrowserComposite browserComposite;
	/**
	 * Each editor has its own content; dispose removes it as a workspace resource listener.
	 */
	private final WelcomeWizardContent content = new WelcomeWizardContent();

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	@Override
	public void createPartControl(Composite parent) {
		String url;
		try {
			// FileLocator.toFileURL gives a file: URL and extracts the entry when the bundle is
			// packed, so the browser can load the page and the files beside it.
			url = FileLocator.toFileURL(UiActivator.getDefault().getBundle().getEntry(CreateAppStorage.PAGE)).toString();
		} catch (Exception e) {
			// Any failure to locate the page leaves the editor blank instead of failing to open.
			url = "about:blank";
		}
		browserComposite = new WebKitBrowserComposite(url, parent, SWT.NONE);
		browserComposite.getBrowser().addProgressListener(new ProgressAdapter() {
			// Runs after every completed load, so the functions and theme are applied again after
			// a reload or a navigation.
			public void completed(ProgressEvent event) {
				content.registerWizardFunction(browserComposite);
				content.setTheme(browserComposite, ThemePlugin.getDefault().getThemeManager().getCurrentTheme().getBackground());
			}
		});
	}

	public WebKitBrowserComposite getBrowserComposite() {
		return browserComposite;
	}

	@Override
	public void dispose() {
		// Removing a listener that was never added has no effect, so this is harmless whether or
		// not the content registered itself.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(content);
		super.dispose();
	}

	@Override
	public void setFocus() {
		browserComposite.setFocus();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
