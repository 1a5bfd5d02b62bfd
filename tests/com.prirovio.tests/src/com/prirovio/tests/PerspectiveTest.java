/*
 * Checks perspective switching from commands and key bindings, and the browser view that the
 * real-time perspective shows. The real-time command must show the active HTML editor's file in
 * the WebKit browser through a server on 127.0.0.1. PerspectiveCombo.combo must show the label of
 * the current perspective. A second file opened after switching away must replace the first in the
 * browser, and stay there.
 */
package com.prirovio.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.keys.IBindingService;
import org.junit.After;
import org.junit.Test;

import com.aptana.browser.parts.WebBrowserView;
import com.aptana.swt.webkitbrowser.WebKitBrowser;
import com.prirovio.ui.PerspectiveCombo;

public class PerspectiveTest {

	@After
	public void closeEditors() {
		UI.window().getActivePage().closeAllEditors(false);
	}

	@Test
	public void realTimeCommandShowsTheHtmlEditorsFileThroughTheBuiltInServer() throws Exception {
		IFile html = Projects.file(Projects.project("web"), "page.html", "<html><body>real time</body></html>");
		IFile second = Projects.file(Projects.project("web"), "second.html", "<html><body>second page</body></html>");
		IWorkbenchPage page = UI.window().getActivePage();
		IDE.openEditor(page, html);
		WebKitBrowser browser = realTime(page, "/web/page.html", "real time");
		// The page served at the browser's URL must match the workspace file byte for byte.
		try (InputStream in = new URL(browser.getUrl()).openStream()) {
			assertArrayEquals(html.getContents().readAllBytes(), in.readAllBytes());
		}
		assertTrue(browser.getUrl(), browser.getUrl().startsWith("http://127.0.0.1:"));
		assertEquals("边看边改视图", PerspectiveCombo.combo.getText());

		UI.window().getWorkbench().getService(IHandlerService.class).executeCommand("com.prirovio.ui.webPerspective", null);
		assertEquals("com.aptana.ui.WebPerspective", page.getPerspective().getId());
		assertEquals("开发视图", PerspectiveCombo.combo.getText());

		// each run opens its perspective once: a second file is not replaced by a reload of the first
		IDE.openEditor(page, second);
		realTime(page, "/web/second.html", "second page");
		// Waits a fixed 2 s past this point, so that any late reload of the first page would have
		// happened, and then checks that the second page is still shown.
		long until = System.currentTimeMillis() + 2000;
		UI.waitUntil("later reloads", 5000, () -> System.currentTimeMillis() > until);
		assertTrue(browser.getUrl(), browser.getUrl().endsWith("/web/second.html"));
		assertEquals("second page", browser.evaluate("return document.body.textContent"));
	}

	/**
	 * Runs the real-time command, checks the perspective and finds the browser view. It then waits
	 * up to 10 s each for the URL to end with path and for the body text to equal text.
	 * document.body can be null while a page loads, so the script returns an empty string then.
	 */
	private static WebKitBrowser realTime(IWorkbenchPage page, String path, String text) throws Exception {
		UI.window().getWorkbench().getService(IHandlerService.class).executeCommand("com.prirovio.ui.realPerspective", null);
		assertEquals("com.aptana.ui.RealTimePerspective", page.getPerspective().getId());
		WebBrowserView view = (WebBrowserView) page.findView("com.aptana.browser.views.webbrowser");
		assertNotNull(view);
		WebKitBrowser browser = (WebKitBrowser) view.getWebBrowserViewer().getBrowser();
		UI.waitUntil("browser url", 10000, () -> browser.getUrl().endsWith(path));
		UI.waitUntil("page shown", 10000, () -> text.equals(browser.evaluate("return document.body ? document.body.textContent : ''")));
		return browser;
	}

	@Test
	public void keyBindingsReachTheHandlers() throws Exception {
		// M1 is the platform's primary modifier, M2 is Shift and M3 is Alt. Each key sequence must
		// perfectly match a binding whose command has the given id.
		IBindingService bindings = UI.window().getWorkbench().getService(IBindingService.class);
		assertEquals("com.prirovio.ui.realPerspective",
				bindings.getPerfectMatch(KeySequence.getInstance("M1+P")).getParameterizedCommand().getId());
		assertEquals("com.prirovio.ui.webPerspective",
				bindings.getPerfectMatch(KeySequence.getInstance("M1+M2+P")).getParameterizedCommand().getId());
		assertEquals("com.prirovio.ui.discuss",
				bindings.getPerfectMatch(KeySequence.getInstance("M3+F1")).getParameterizedCommand().getId());
	}

	@Test
	public void unknownPerspectiveGivesExecutionException() {
		try {
			// An unknown id must raise an ExecutionException whose message names it; if the call
			// returns normally, fail ends the test.
			new PerspectiveCombo().openPerspective("no.such.perspective", UI.window());
			fail();
		} catch (ExecutionException e) {
			assertTrue(e.getMessage().contains("no.such.perspective"));
		}
	}
}
