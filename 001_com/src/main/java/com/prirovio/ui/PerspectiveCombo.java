/*
 * Contributes a read-only combo to a workbench window's toolbar that lists perspectives and
 * switches the active perspective when an entry is picked. The combo, its set of perspective ids
 * and the perspective listener are static, so every instance shares them. The first constructor
 * call registers one listener, and createControl fills the combo from the remembered ids or, on
 * the first build, from three fixed perspectives. Each entry's display text is the key under which
 * the combo stores that perspective's id, so getText must yield the same text wherever an entry is
 * added or looked up. The listener stores each activated id in the preference store, which
 * createControl reads to preselect an entry; openPerspective also prepares the browser view for
 * the real-time perspective.
 */
package com.prirovio.ui;

import com.aptana.browser.WebBrowserViewer;
import com.aptana.browser.parts.WebBrowserView;
import com.aptana.core.IURIMapper;
import com.aptana.core.io.efs.EFSUtils;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.URLEncoder;
import com.aptana.swt.webkitbrowser.WebKitBrowser;
import com.aptana.webserver.core.WebServerCorePlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class PerspectiveCombo extends WorkbenchWindowControlContribution
{

	/**
	 * Preference key of the currently selected perspective.
	 */
	private static final String NOW_PERSPECTIVE_ID = "NOW_PERSPECTIVE_ID";

	/**
	 * The perspective switching combo.
	 */
	public static CCombo combo;

	/**
	 * The global perspective change listener.
	 */
	private static ChangeListener changeListener;

	/**
	 * Ids behind the combo entries; a set keeps a perspective from being recorded twice, but
	 * HashSet order means a rebuilt combo may list entries in a different order than the first
	 * build.
	 */
	private static Set<String> perspectives = new HashSet<String>();

	/**
	 * Create the perspective combo contribution.
	 */
	public PerspectiveCombo()
	{
		super();
		// The first instance requires an active workbench window, since the listener is attached
		// to the window active at that moment.
		if (null == changeListener)
		{
			changeListener = new ChangeListener();
			PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.addPerspectiveListener(changeListener);
		}
	}

	public CCombo getCombo()
	{
		return combo;
	}

	protected Control createControl(Composite parent)
	{
		Composite main = new Composite(parent, SWT.NONE);
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginWidth = 3;
		fillLayout.marginHeight = 2;
		main.setLayout(fillLayout);

		String defaultFontName = "\u5fae\u8f6f\u96c5\u9ed1";
		int fontSize = 10;
		int defaultStyle = SWT.NONE;

		// Read-only, so the text can only change by choosing an entry, whose text is then a data
		// key.
		combo = new CCombo(main, SWT.READ_ONLY | SWT.BORDER);
		// A font is an operating-system resource that the garbage collector does not free, so it
		// is disposed together with the combo.
		final Font font = new Font(combo.getDisplay(), defaultFontName, fontSize,
				defaultStyle);
		combo.setFont(font);
		combo.addListener(SWT.Dispose, e -> font.dispose());
		combo
				.setToolTipText("\u8fb9\u770b\u8fb9\u6539\u89c6\u56fe Ctrl+P,\u5f00\u53d1\u89c6\u56fe Ctrl+Shift+P"
						
						);

		// A non-empty set means an earlier build happened or the listener recorded activations, so
		// those ids are reused instead of filtering the registry again.
		if (perspectives.size() > 0)
		{
			for (String perspectiveId : perspectives)
			{
				IPerspectiveDescriptor p = PlatformUI.getWorkbench()
						.getPerspectiveRegistry().findPerspectiveWithId(
								perspectiveId);
				combo.add(getText(p.getId(), p.getLabel()));
				// The display text is the data key; two perspectives with the same text would
				// share one key and the later id would win.
				combo.setData(getText(p.getId(), p.getLabel()), p.getId());
			}
		}
		else
		{
			// First build: only the three fixed ids are kept, in registry order.
			IPerspectiveDescriptor[] ps = PlatformUI.getWorkbench()
					.getPerspectiveRegistry().getPerspectives();

			for (IPerspectiveDescriptor p : ps)
			{
				if (p.getId().equals("com.aptana.ui.WebPerspective"))
				{
					perspectives.add(p.getId());
					combo.add(getText(p.getId(), p.getLabel()));
					combo.setData(getText(p.getId(), p.getLabel()), p.getId());
				}
				else if (p.getId().equals(
						"org.eclipse.team.ui.TeamSynchronizingPerspective"))
				{
					perspectives.add(p.getId());
					combo.add(getText(p.getId(), p.getLabel()));
					combo.setData(getText(p.getId(), p.getLabel()), p.getId());
				}
				else if (p.getId().equals(
						"com.aptana.ui.RealTimePerspective"))
				{
					perspectives.add(p.getId());
					combo.add(getText(p.getId(), p.getLabel()));
					combo.setData(getText(p.getId(), p.getLabel()), p.getId());
				}
			}
		}

		// Read the last selected perspective.
		String id = UiActivator.getDefault().getPreferenceStore().getString(
				NOW_PERSPECTIVE_ID);
		// A preference that was never set reads as blank, so the registry's default perspective is
		// used.
		if (StringUtil.isBlank(id))
		{
			id = PlatformUI.getWorkbench().getPerspectiveRegistry()
					.getDefaultPerspective();
		}
		IPerspectiveDescriptor defaultPerspective = PlatformUI.getWorkbench()
				.getPerspectiveRegistry().findPerspectiveWithId(id);
		// A stored id that is no longer registered falls back to the default perspective too.
		if (defaultPerspective == null)
		{
			defaultPerspective = PlatformUI.getWorkbench().getPerspectiveRegistry()
					.findPerspectiveWithId(PlatformUI.getWorkbench().getPerspectiveRegistry()
							.getDefaultPerspective());
		}

		combo.setText(getText(defaultPerspective.getId(), defaultPerspective
				.getLabel()));

		combo.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Maps the chosen text back to its id; a text that is not a data key yields null
				// and nothing happens.
				String perspectiveId = (String) combo.getData(combo.getText());

				if (perspectiveId != null)
				{
					try
					{
						openPerspective(perspectiveId,
								PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow());
					}
					catch (ExecutionException ex)
					{
						IdeLog.logError(UiActivator.getDefault(), ex);
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		return main;
	}

	/**
	 * The three fixed ids get their own localized names; any other perspective shows its label
	 * followed by a suffix, so a perspective labeled "Debug" appears as "Debug" plus that suffix.
	 */
	private static String getText(String id, String name)
	{
		if (id.equals("com.aptana.ui.WebPerspective"))
		{
			return Messages.PerspectiveCombo_DevelopmentView;
		}
		else if (id.equals("org.eclipse.team.ui.TeamSynchronizingPerspective"))
		{
			return Messages.PerspectiveCombo_TeamView;
		}
		else if (id.equals("com.aptana.ui.RealTimePerspective"))
		{
			return Messages.PerspectiveCombo_RealTimeView;
		}
		return name + Messages.PerspectiveCombo_Suffix;
	}

	/**
	 * The perspective change listener updates the combo if the user or
	 * programmically changes the perspective.
	 */
	class ChangeListener extends PerspectiveAdapter
	{

		/*
		 * @see
		 * org.eclipse.ui.PerspectiveAdapter#perspectiveActivated(org.eclipse
		 * .ui.IWorkbenchPage, org.eclipse.ui.IPerspectiveDescriptor)
		 */
		public void perspectiveActivated(IWorkbenchPage page,
				IPerspectiveDescriptor p)
		{
			// Add the perspective if it is not in the combo yet, then select it.
			String text = getText(p.getId(), p.getLabel());
			// Perspectives opened by other means become entries too, and their id is kept for
			// later rebuilds.
			if (combo.indexOf(text) < 0)
			{
				perspectives.add(p.getId());
				combo.add(text);
				combo.setData(text, p.getId());
			}
			combo.setText(text);
			// Saved on every activation, so the next createControl preselects the latest
			// perspective.
			UiActivator.getDefault().getPreferenceStore().setValue(
					NOW_PERSPECTIVE_ID, p.getId());
		}
	}

	/**
	 * Throws ExecutionException when the id is not registered or the page cannot be opened; the
	 * WorkbenchException is wrapped with its cause.
	 */
	public final void openPerspective(String perspectiveId,
			IWorkbenchWindow activeWorkbenchWindow) throws ExecutionException
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();

		IPerspectiveDescriptor desc = activeWorkbenchWindow.getWorkbench()
				.getPerspectiveRegistry().findPerspectiveWithId(perspectiveId);

		if (desc == null)
		{
			throw new ExecutionException("Perspective " + perspectiveId
					+ " cannot be found.");
		}

		try
		{
			// With an active page the perspective replaces the current one; without one a new page
			// is opened using the workbench's default page input.
			if (activePage != null)
			{
				activePage.setPerspective(desc);
			}
			else
			{
				IAdaptable input = ((Workbench) workbench).getDefaultPageInput();
				activeWorkbenchWindow.openPage(perspectiveId, input);
			}

			// Only the real-time perspective gets the browser preparation below.
			if (perspectiveId.equals("com.aptana.ui.RealTimePerspective"))
			{
				if (!isWebViewShowed())
				{
					if (activePage != null)
					{
						activePage.showView("com.aptana.browser.views.webbrowser");
					}
				}

				// Point the browser view at the active HTML editor's file.
				if (activePage != null && activePage.getActiveEditor() != null
						&& activePage.getActiveEditor().getEditorSite()
								.getId().equals("com.aptana.editor.html"))
				{

					try
					{
						String launchURL = null;

						// A workspace file is resolved through the built-in web server to a URL,
						// and its path, query and fragment are then encoded; a file opened from
						// outside the workspace uses its URI as is.
						if (activePage.getActiveEditor().getEditorInput() instanceof IFileEditorInput)
						{
							IFileEditorInput input = (IFileEditorInput) activePage
									.getActiveEditor().getEditorInput();
							IURIMapper urlMapper = WebServerCorePlugin
									.getDefault().getBuiltinWebServer();

							URL launch = urlMapper.resolve(
									EFSUtils.getFileStore(input.getFile()))
									.toURL();
							// The encoded path is resolved against the original URL, which keeps
							// its protocol, host and port.
							launch = new URL(launch, URLEncoder
									.encode(launch.getPath(), launch.getQuery(),
											launch.getRef()));
							launchURL = launch.toString();
						}
						else if (activePage.getActiveEditor().getEditorInput() instanceof FileStoreEditorInput)
						{
							FileStoreEditorInput input = (FileStoreEditorInput) activePage
									.getActiveEditor().getEditorInput();
							launchURL = input.getURI().toString();
						}

						// When the browser already shows the same URL it is refreshed so edits
						// appear; otherwise it navigates to the file. Nothing happens if either
						// URL is null.
						if (getCEFViewer() != null)
						{
							String cefurl = getCEFViewer().getUrl();
							if (cefurl != null && launchURL != null)
							{
								if (!launchURL.equals(cefurl))
								{
									getCEFViewer().setUrl(launchURL);
								}
								else
								{
									getCEFViewer().refresh();
								}

							}

						}
					}
					catch (MalformedURLException e)
					{
						// The perspective has already switched at this point; only the browser
						// update is skipped.
						e.printStackTrace();
					}

				}
			}
		}
		catch (WorkbenchException e)
		{
			throw new ExecutionException("Perspective could not be opened.", e);
		}
	}

	/**
	 * Returns null unless the active page holds the browser view as a WebBrowserView; the view's
	 * browser is then cast to WebKitBrowser.
	 */
	private WebKitBrowser getCEFViewer()
	{
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage() != null
				&& PlatformUI
						.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.findView("com.aptana.browser.views.webbrowser") instanceof WebBrowserView)
		{

			WebBrowserView view = (WebBrowserView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().findView(
							"com.aptana.browser.views.webbrowser");
			if (view != null)
			{
				WebBrowserViewer viewer = view.getWebBrowserViewer();
				return (WebKitBrowser) viewer.getBrowser();

			}
		}
		return null;
	}

	/**
	 * True when any view reference on the active page carries the browser view id.
	 */
	private boolean isWebViewShowed()
	{
		IViewReference[] references = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.getViewReferences();
		for (int i = 0; i < references.length; i++)
		{
			if (references[i].getId().equals(
					"com.aptana.browser.views.webbrowser"))
			{
				return true;
			}

		}

		return false;
	}
}
