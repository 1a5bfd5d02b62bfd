/*
 * Shows a WebKit HTML wizard page in the editor area when no editor is open. It swaps this page in
 * for the area's own content and puts that content back later. As a part listener, partClosed
 * calls createContents once the last editor closes, and partOpened calls updateContents to dispose
 * the browser and restore the saved emptyContent. Once loading completes, the page calls back into
 * Java through registered functions and follows the current theme's background. As a workspace
 * resource listener, it visits each delta and, for each added project, restores the Project
 * Explorer view on the UI thread.
 */
package com.prirovio.ui.startpage;

import com.aptana.core.util.StringUtil;
import com.aptana.editor.common.contentassist.Helper;
import com.aptana.theme.IThemeChangeListener;
import com.aptana.theme.IThemeManager;
import com.aptana.theme.Theme;
import com.aptana.theme.ThemePlugin;
import com.prirovio.core.stats.Stats;
import com.prirovio.ui.action.ImportFolderAction;
import com.prirovio.ui.action.OpenAppAction;
import com.prirovio.ui.widget.WebKitBrowserComposite;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorAreaHelper;
import org.eclipse.ui.internal.EditorStack;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.actions.NewWizardShortcutAction;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.eclipse.ui.wizards.IWizardRegistry;

public class WelcomeWizardContent implements IPartListener, IResourceChangeListener, IResourceDeltaVisitor {

	private static final String BASE_LOCAL_URL = "/content/wizard.html"; //$NON-NLS-1$

	public WelcomeWizardContent() {

		// Resource change events reach this instance from construction onward, independent of any
		// part listener registration.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * The editor area's own content, saved by createContents before the browser replaces it and
	 * put back by updateContents; it is null until createContents first gets past its early
	 * returns.
	 */
	private Composite emptyContent = null;

	/**
	 * Returns the Project Explorer view to the restored state, undoing a minimize such as
	 * setEditorAreaMax applies; if the page has no such view, nothing changes.
	 */
	protected void restoreEditorArea(WorkbenchPage workPage) {
		IViewReference view = workPage.findViewReference("org.eclipse.ui.navigator.ProjectExplorer");
		if (view != null) {
			workPage.setPartState(view, IWorkbenchPage.STATE_RESTORED);
		}
	}

	/**
	 * 更新激活编辑区视图
	 * 
	 * @param workbenchPage
	 * @param part
	 */
	public void updateContents(WorkbenchPage workbenchPage, IEditorPart part) {
		try {
			ViewForm parent = getViewForm(workbenchPage);
			if (parent == null) {
				return;
			}

			// Only acts while the wizard browser is showing: the browser is disposed first, then
			// the saved content is reinstated when Helper.okToUse accepts it.
			if (parent.getContent() instanceof WebKitBrowserComposite) {
				if (!parent.getContent().isDisposed()) {
					parent.getContent().dispose();
					if (Helper.okToUse(emptyContent)) {
						parent.setContent(emptyContent);
					}
				}
			}
			// Recomputes the form's layout so whichever content remains fills the editor area.
			parent.layout(true);
		} catch (Exception e) {
			Stats.addExceptionInfo(e);
			e.printStackTrace();
		}
	}

	/**
	 * Finds the editor workbook by DEFAULT_EDITOR_WORKBOOK through the internal EditorAreaHelper
	 * and returns the first ViewForm child of its control. Returns null when the workbook or a
	 * ViewForm child is absent; both callers catch any exception thrown by the casts.
	 */
	protected ViewForm getViewForm(WorkbenchPage workbenchPage) {
		ViewForm parent = null;
		EditorAreaHelper editorAreaHelper = new EditorAreaHelper(workbenchPage);
		if (editorAreaHelper == null) {
			return null;
		}
		EditorStack workbook = editorAreaHelper.getWorkbookFromID(DEFAULT_EDITOR_WORKBOOK);
		if (workbook == null) {
			return null;
		}

		Control[] list = ((Composite) workbook.getControl()).getChildren();
		for (int i = 0; i < list.length; i++) {
			if (list[i] instanceof ViewForm) {
				parent = (ViewForm) list[i];
				break;
			}
		}
		return parent;
	}

	private static final String DEFAULT_EDITOR_WORKBOOK = "DefaultEditorWorkbook"; //$NON-NLS-1$

	/**
	 * 创建向导欢迎页内容
	 * 
	 * @param workbenchPage
	 * @param max
	 */
	public void createContents(WorkbenchPage workbenchPage, boolean max) {
		try {
			ViewForm parent = getViewForm(workbenchPage);
			if (parent == null) {
				return;
			}

			// Returning while the browser is already shown keeps repeated calls from stacking
			// browsers or overwriting emptyContent with the browser itself.
			if (parent.getContent() != null) {
				if (parent.getContent() instanceof WebKitBrowserComposite) {
					return;
				}
			}
			// Saves the current content, possibly null, so that updateContents can restore it
			// after an editor opens.
			emptyContent = (Composite) parent.getContent();

			// Resolves the bundled wizard.html to a file URL; if this throws, the catch below
			// records it and the form is left untouched, since nothing has been changed yet.
			String url = FileLocator.toFileURL(getClass().getResource(BASE_LOCAL_URL)).toString();

			parent.setLayout(new FillLayout());

			final WebKitBrowserComposite browserComposite = new WebKitBrowserComposite(url, parent, SWT.NONE);

			parent.setContent(browserComposite);

			// The theme listener is built here but only subscribed once the page finishes loading,
			// so setTheme is not sent to the page before its script has loaded.
			final IThemeChangeListener themeChangeListener = new IThemeChangeListener() {

				public void themeChanged(Theme theme) {
					RGB rgb = theme.getBackground();
					// Skips the update if the browser is no longer usable when a theme change
					// arrives.
					if (Helper.okToUse(browserComposite.getBrowser())) {
						setTheme(browserComposite, rgb);
					}

				}

				public void fontChanged(Font font) {
				}
			};
			browserComposite.getBrowser().addProgressListener(new ProgressListener() {

				// Runs on each completed load: it registers the Java callbacks, applies the
				// current theme background, then subscribes to later theme changes.
				public void completed(ProgressEvent event) {

					registerWizardFunction(browserComposite);

					IThemeManager themeManager = ThemePlugin.getDefault().getThemeManager();
					RGB rgb = themeManager.getCurrentTheme().getBackground();

					setTheme(browserComposite, rgb);

					themeManager.addThemeChangeListener(themeChangeListener);
				}

				public void changed(ProgressEvent event) {
				}
			});
			browserComposite.forceFocus();

			parent.layout(true);
			// Unsubscribing on dispose stops the theme manager from calling into a browser that
			// updateContents has disposed.
			browserComposite.addDisposeListener(new DisposeListener() {

				public void widgetDisposed(DisposeEvent e) {
					ThemePlugin.getDefault().getThemeManager().removeThemeChangeListener(themeChangeListener);

				}
			});

			/**
			 * 处于最大化状态，重新设置编辑区大小
			 */
			if (max) {
				// When the start page is maximized, every view is minimized so the editor area
				// takes up the window.
				setEditorAreaMax();
			}

		} catch (Exception e) {
			// Failures are only recorded through Stats and are not printed.
			Stats.addExceptionInfo(e);
		}
	}

	protected String getHexColor(RGB rgb) {
		// Formats each channel as two lowercase hex digits; for example, RGB(255, 128, 0) gives
		// "ff8000", which is printed and then returned as "FF8000".
		String bg = String.format("%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
		System.out.println(bg);
		return bg.toUpperCase();
	}

	protected void setEditorAreaMax() {
		// Minimizes each view of the active page; with no views, nothing changes.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewReference[] viewReferences = page.getViewReferences();
		if (viewReferences == null || viewReferences.length <= 0) {
			// 不存在视图，无需改变
			return;
		}

		for (IViewReference viewRef : viewReferences) {

			page.setPartState(viewRef, IWorkbenchPage.STATE_MINIMIZED);

		}

	}

	/**
	 * 打开新建向导对话框
	 * 
	 * @param wizardId
	 */
	protected void openWizardDialog(String wizardId) {
		// Does nothing for an empty id or for an id the new-wizard registry does not know;
		// otherwise it runs NewWizardShortcutAction for the found descriptor in the active window.
		if (StringUtil.isEmpty(wizardId)) {
			return;
		}
		IWizardRegistry newWizardRegistry = WorkbenchPlugin.getDefault().getNewWizardRegistry();

		IWizardDescriptor wizardDesc = newWizardRegistry.findWizard(wizardId);
		if (wizardDesc != null) {
			NewWizardShortcutAction shortcutAction = new NewWizardShortcutAction(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow(), wizardDesc);
			shortcutAction.run();
		}
	}

	/**
	 * 注册可在JavaScript中回调的java function
	 * 
	 * @param browserComposite
	 */
	protected void registerWizardFunction(final WebKitBrowserComposite browserComposite) {
		// Exposes Java callbacks to the page's script by name. The project functions ignore their
		// arguments and return null, while the URL functions read the first argument.
		browserComposite.registerFunction("createWebProject", new WebKitBrowserComposite.IScriptHandler() {

			public Object handle(Object[] arguments) {

				openWizardDialog("com.aptana.ui.wizards.NewWebProject"); //$NON-NLS-1$
				return null;
			}
		});
		browserComposite.registerFunction("openurl", new WebKitBrowserComposite.IScriptHandler() {
			public Object handle(Object[] arguments) {
				return OpenURL(arguments);
			}
		});
		browserComposite.registerFunction("createMobileApp", new WebKitBrowserComposite.IScriptHandler() {

			public Object handle(Object[] arguments) {
				openWizardDialog("com.prirovio.projects.ui.wizards.NewMKeyProjectWizard"); //$NON-NLS-1$
				return null;
			}
		});
		browserComposite.registerFunction("openProject", new WebKitBrowserComposite.IScriptHandler() { //$NON-NLS-1$
					public Object handle(Object[] arguments) {
						OpenAppAction openAppAction = new OpenAppAction("打开应用...");
						openAppAction.run();
						return null;
					}
				});

		// 导入项目
		browserComposite.registerFunction("importFolder", new WebKitBrowserComposite.IScriptHandler() {

			public Object handle(Object[] arguments) {
				ImportFolderAction openAppAction = new ImportFolderAction();
				openAppAction.run();
				return null;
			}
		});
		// 打开URL
		browserComposite.registerFunction("redirectTo", new WebKitBrowserComposite.IScriptHandler() {

			// Replaces the default URL with the string form of the first argument when one is
			// given, and returns false to the script whether or not browsing succeeded.
			public Object handle(Object[] arguments) {

				String url = "http://www.vendor.example/";
				if (arguments != null && arguments.length > 0) {
					url = arguments[0].toString();
				}
				Desktop desktop = Desktop.getDesktop();

				try {
					desktop.browse(URI.create(url));
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
		});

	}

	/**
	 * 在系统浏览器中打开URL
	 * 
	 * @param arguments
	 */
	protected Object OpenURL(Object[] arguments) {
		// desktop is null only when desktop support is missing, and the check below short-circuits
		// on that before desktop is used.
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		if (Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.BROWSE)) {

			try {
				String url = StringUtil.EMPTY;
				// A missing array, an empty array or a null first element all leave url empty,
				// which the blank check turns into a null result.
				if (arguments != null && arguments.length > 0) {
					if (arguments[0] != null) {
						url = arguments[0].toString();
					}
				}
				if (!StringUtil.isNotBlank(url)) {
					return null;
				}
				// A malformed string throws URISyntaxException here, which is printed and gives
				// null.
				URI uri = new URI(url);
				desktop.browse(uri);
				// "1001" is returned only after the URI has been handed to the system browser;
				// every other path returns null.
				return "1001";
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart
	 * )
	 */
	public void partActivated(IWorkbenchPart part) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart
	 * )
	 */
	public void partBroughtToTop(IWorkbenchPart part) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partClosed(IWorkbenchPart part) {
		// Only an editor closing can leave the editor area empty, so other parts are ignored.
		if (!(part instanceof IEditorPart)) {
			return;
		}
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page == null || !(page instanceof WorkbenchPage)) {
			return;
		}
		IEditorReference[] editorReferences = page.getEditorReferences();
		// No editor references remain after this close, so the wizard page is shown without
		// maximizing.
		if (editorReferences == null || editorReferences.length == 0) {
			/**
			 * 当前工作区窗口不存在打开的编辑区，显示向导欢迎页
			 */
			WorkbenchPage workbenchPage = (WorkbenchPage) page;
			createContents(workbenchPage, false);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart
	 * )
	 */
	public void partDeactivated(IWorkbenchPart part) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partOpened(IWorkbenchPart part) {
		// Opening any editor while references exist swaps the wizard browser out through
		// updateContents; with no references, nothing happens.
		if (!(part instanceof IEditorPart)) {

			return;
		}
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page == null || !(page instanceof WorkbenchPage)) {

			return;
		}
		IEditorReference[] editorReferences = page.getEditorReferences();
		if (editorReferences == null || editorReferences.length <= 0) {
			return;
		}

		WorkbenchPage workbenchPage = (WorkbenchPage) page;
		updateContents(workbenchPage, (IEditorPart) part);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core
	 * .resources.IResourceDelta)
	 */
	public boolean visit(IResourceDelta delta) throws CoreException {

		// Only ADDED deltas are handled; REMOVED and every other kind are ignored.
		switch (delta.getKind()) {
		case IResourceDelta.ADDED:
			handleResourceAdded(delta.getResource());
			break;
		case IResourceDelta.REMOVED:
			break;
		}
		// Returning true makes the visitor descend into every child delta, which is how added
		// projects below the workspace root are reached.
		return true;
	}

	private void handleResourceAdded(IResource res) {
		if (res == null) {
			return;
		}
		// Only added projects trigger the view restore; files and folders are ignored.
		if (!(res instanceof IProject)) {
			return;
		}
		try {
			// Resource events can arrive outside the UI thread, so the workbench access is queued
			// on the display thread.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {

					// No window is active when, for example, the IDE does not have the focus.
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					IWorkbenchPage workPage = window == null ? null : window.getActivePage();
					if (workPage == null || !(workPage instanceof WorkbenchPage)) {

						return;
					}
					restoreEditorArea((WorkbenchPage) workPage);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org
	 * .eclipse.core.resources.IResourceChangeEvent)
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			// Some resource events carry no delta, and these are skipped.
			if (event.getDelta() != null) {
				event.getDelta().accept(this);
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置主题
	 *
	 * @param browserComposite
	 * @param rgb
	 */
	protected void setTheme(final WebKitBrowserComposite browserComposite, RGB rgb) {

		// The page script must define a global setTheme function; for example, a background of
		// RGB(255, 128, 0) runs setTheme('FF8000').
		browserComposite.getBrowser().execute("setTheme('" + getHexColor(rgb) + "');");
		

	}
}
