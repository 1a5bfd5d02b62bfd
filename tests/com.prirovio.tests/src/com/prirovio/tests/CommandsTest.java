/*
 * Exercises workbench commands and menus through the handler service and SWT events: copying a
 * file's path, the encoding menu, opening the upgrade notes, and the revert command with its
 * confirmation and restart. Each test reads its result from the clipboard, the active editor,
 * files on disk or Regor.KEYS. Editors are closed after every test, so the active editor seen by
 * the next test is its own. The revert test registers its workbench listener before running the
 * command, because the restart request is only observed, and vetoed, through preShutdown.
 */
package com.prirovio.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

import com.prirovio.core.auth.UserAuth;
import com.prirovio.core.auth.UserAuthService;
import com.prirovio.ui.action.EncodeMenu;
import com.prirovio.ui.command.RevertWorkspace;

import at.jta.Regor;

public class CommandsTest {

	@After
	public void closeEditors() {
		UI.window().getActivePage().closeAllEditors(false);
	}

	/**
	 * Runs a command by id with no triggering event, so the handler works from whatever selection
	 * and active part the test set up.
	 */
	private static void run(String command) throws Exception {
		UI.window().getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
	}

	/**
	 * The Clipboard holds native resources, so it is disposed even when the read fails;
	 * getContents gives null when no text is present.
	 */
	private static String clipboard() {
		Clipboard clip = new Clipboard(UI.display());
		try {
			return (String) clip.getContents(TextTransfer.getInstance());
		} finally {
			clip.dispose();
		}
	}

	@Test
	public void copyFilePathFromTheExplorerAndFromTheEditor() throws Exception {
		IFile js = Projects.file(Projects.project("web"), "src/js/a.js", "var a;");
		IWorkbenchPage page = UI.window().getActivePage();
		CommonNavigator explorer = (CommonNavigator) page.showView("org.eclipse.ui.navigator.ProjectExplorer");
		explorer.selectReveal(new StructuredSelection(js));
		run("com.prirovio.ui.copyFilePath");
		// The copied path is project-relative and leaves out the project name.
		assertEquals("src/js/a.js", clipboard());

		// Clearing first means the editor case cannot pass on the path left by the explorer case.
		new Clipboard(UI.display()).clearContents();
		ITextEditor editor = (ITextEditor) IDE.openEditor(page, Projects.file(Projects.project("web"), "src/b.js", "var b;"));
		// The second case copies from an editor holding a text selection instead of an explorer
		// selection of resources.
		editor.getSelectionProvider().setSelection(new TextSelection(0, 3));
		run("com.prirovio.ui.copyFilePath");
		assertEquals("src/b.js", clipboard());
	}

	@Test
	public void encodingMenuSetsTheCharsetAndMarksTheCurrentOne() throws Exception {
		// With no editor open, every encoding action must be disabled.
		EncodeMenu none = new EncodeMenu();
		for (IContributionItem item : none.getItems()) {
			assertFalse(((ActionContributionItem) item).getAction().isEnabled());
		}
		IFile file = Projects.file(Projects.project("web"), "enc.txt", "text");
		ITextEditor editor = (ITextEditor) IDE.openEditor(UI.window().getActivePage(), file);
		// The context menu's items are read after SWT.Show, and the menu is hidden again
		// afterwards.
		Menu context = editor.getAdapter(Control.class).getMenu();
		context.notifyListeners(SWT.Show, new Event());
		List<String> labels = Arrays.stream(context.getItems()).map(MenuItem::getText).collect(Collectors.toList());
		assertTrue(labels.toString(), labels.contains("其他编码方式打开") && labels.contains("复制文件路径"));
		context.notifyListeners(SWT.Hide, new Event());
		String charset = file.getCharset();
		ActionContributionItem utf16 = null;
		// A fresh EncodeMenu is built after the editor opened, so it reflects the file's current
		// charset. The loop also remembers the UTF-16 action for the step below.
		for (IContributionItem item : new EncodeMenu().getItems()) {
			ActionContributionItem action = (ActionContributionItem) item;
			// Two booleans are compared: whether the action text equals the charset, and whether
			// the action has an image. With charset UTF-8, for example, the UTF-8 action must
			// carry an image and the UTF-16 one must not.
			assertEquals(action.getAction().getText(), charset.equals(action.getAction().getText()),
					action.getAction().getImageDescriptor() != null);
			utf16 = "UTF-16".equals(action.getAction().getText()) ? action : utf16;
		}
		utf16.getAction().run();
		// getCharset throws the checked CoreException, so the condition wraps any exception in an
		// IllegalStateException.
		UI.waitUntil("charset set", 10000, () -> {
			try {
				return "UTF-16".equals(file.getCharset());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void upgradeNotesOpenInTheTextEditor() throws Exception {
		run("com.prirovio.ui.viewLog");
		IEditorPart editor = UI.window().getActivePage().getActiveEditor();
		assertEquals("com.aptana.editor.text", editor.getSite().getId());
		assertEquals("UPGRADE.TXT", editor.getEditorInput().getName());
	}

	@Test
	public void revertAsksThenResetsTheSettingsAndRestarts() throws Exception {
		String key = "HKEY_CURRENT_USER\\Software\\" + new File(RevertWorkspace.getProfileDir()).getName() + "\\" + AccountTest.USER;
		File saved = new File(RevertWorkspace.getSaveConfigPath());
		File revert = new File(saved.getParentFile(), "revert.properties");
		boolean[] restartAsked = new boolean[1];
		// Returning false from preShutdown vetoes every shutdown. The restart the command asks for
		// then only sets the flag, and the workbench keeps running for the remaining checks.
		IWorkbenchListener veto = new IWorkbenchListener() {
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				restartAsked[0] = true;
				return false;
			}

			public void postShutdown(IWorkbench workbench) {
			}
		};
		UI.window().getWorkbench().addWorkbenchListener(veto);
		try {
			// Removing the saved configuration's folder sets up the first case: a revert before
			// any user has logged in.
			Projects.delete(saved.getParentFile());
			// The confirmation opens modally inside run, so the button press has to be scheduled
			// before the command starts.
			pressWhenOpen(IDialogConstants.OK_ID);
			run("com.prirovio.ui.revert");
			assertTrue("revert before any login", revert.isFile() && restartAsked[0]);
			restartAsked[0] = false;

			// The later cases need a logged-in user, so the login must answer "1001".
			assertEquals("1001", UserAuthService.login(AccountTest.USER, "secret1").getRspcode());
			Regor.KEYS.add(key);
			// Cancelling must leave the saved configuration, the registry key and the workbench
			// untouched.
			pressWhenOpen(IDialogConstants.CANCEL_ID);
			run("com.prirovio.ui.revert");
			assertTrue(saved.isFile());
			assertTrue(Regor.KEYS.contains(key));
			assertFalse(restartAsked[0]);

			pressWhenOpen(IDialogConstants.OK_ID);
			run("com.prirovio.ui.revert");
			assertFalse(saved.exists());
			assertFalse(Regor.KEYS.contains(key));
			assertEquals((RevertWorkspace.getProfileDir() + "/userprofiles/" + AccountTest.USER).replace("/", "\\\\"),
					new String(Files.readAllBytes(revert.toPath()), StandardCharsets.UTF_8));
			assertTrue(restartAsked[0]);
		} finally {
			UI.window().getWorkbench().removeWorkbenchListener(veto);
			UserAuth.destroyUserAuth();
		}
	}

	/** The confirmation opens modally inside the command: press its button. */
	private static void pressWhenOpen(int buttonId) {
		// Looks for an open MessageDialogWithToggle shell 200 ms later on the display thread, and
		// schedules itself again while none is open. The timer fires from the event loop, so it
		// runs while the modal dialog is spinning that loop inside the command.
		UI.display().timerExec(200, () -> {
			for (Shell s : UI.display().getShells()) {
				if (!s.isDisposed() && s.getData() instanceof MessageDialogWithToggle) {
					UI.press(UI.findButton(s, buttonId));
					return;
				}
			}
			pressWhenOpen(buttonId);
		});
	}
}
