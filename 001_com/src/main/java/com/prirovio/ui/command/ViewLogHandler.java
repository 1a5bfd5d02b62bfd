/*
 * Shows the content/UPGRADE.TXT resource of the UI plug-in. It resolves the resource to a local
 * file URL and starts the notepad command on that file. If the file is not on disk, or anything
 * throws, it opens the file in the text editor instead. Each failure is logged rather than thrown.
 */
package com.prirovio.ui.command;

import com.aptana.core.CorePlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.URLEncoder;
import com.prirovio.ui.UiActivator;

import java.io.File;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * ViewLogHandler
 */
public class ViewLogHandler extends AbstractHandler implements IHandler
{

	public ViewLogHandler()
	{
		super();
	}

	/**
	 * Opens the bundled upgrade notes in Notepad, or in the text editor if that fails or the file is not local.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		URL url = null;
		try
		{
			// toFileURL gives a file: URL on local disk, copying the bundle entry out first when
			// needed.
			url = FileLocator.toFileURL(UiActivator.getDefault().getBundle().getResource("content/UPGRADE.TXT"));

			File file = new File(url.getFile());
			if (file.exists())
			{
				// exec only starts the process and does not wait for it, so errors inside the
				// external program never reach the catch below.
				Runtime.getRuntime().exec("notepad " + file.getAbsolutePath());
			}
			else
			{
				IDE.openEditor(page, URLEncoder.encode(url).toURI(), "com.aptana.editor.text",
						true);
			}
		}
		catch (Exception e)
		{
			// url is still null when resolving the resource failed; then there is nothing to open
			// and only the error is logged.
			if (url != null)
			{
				try
				{
					IDE.openEditor(page, URLEncoder.encode(url).toURI(), "com.aptana.editor.text", true);
				}
				catch (Exception e1)
				{
					IdeLog.logError(CorePlugin.getDefault(), e1);
				}
			}
			IdeLog.logError(CorePlugin.getDefault(), e);
		}
		return null;
	}

}
