/*
 * Drives the sign-in features through their real UI and against the account server named by the
 * prirovio.server.url property: the login dialog, a saved login after a server restart, a password
 * change on the user info page and a logout from the status line. The static login state in
 * UserAuth is shared by all tests, so tearDown resets it and closes any dialog or editors a test
 * left open. The tests expect the server to already hold USER with the password secret1.
 */
package com.prirovio.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

import com.prirovio.core.auth.UserAuth;
import com.prirovio.core.auth.UserAuthService;
import com.prirovio.ui.HomeControlContribution;
import com.prirovio.ui.Messages;
import com.prirovio.ui.UiActivator;
import com.prirovio.ui.UserInfoUI;
import com.prirovio.ui.UserInfoUiHelper;
import com.prirovio.ui.UserLoginDialog;
import com.prirovio.ui.action.StatusLineManager;
import com.prirovio.ui.command.RevertWorkspace;

public class AccountTest {
	static final String USER = "tester@example.com";
	/**
	 * The last login dialog opened by login(), kept so tearDown can close it when a test ends with
	 * it still open.
	 */
	private UserLoginDialog dialog;

	@After
	public void tearDown() {
		// getShell() is null once the dialog has closed, so a dialog that closed after a
		// successful login is not closed twice.
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
		UserAuth.destroyUserAuth();
		UI.window().getActivePage().closeAllEditors(false);
	}

	/** Types into the login dialog, presses Login and returns the message shown, or null once it closed. */
	private String login(String user, String password) {
		dialog = new UserLoginDialog(UI.window().getShell());
		// Without this, open() would block until the dialog closes and the test could not type
		// into it.
		dialog.setBlockOnOpen(false);
		dialog.open();
		((Text) UI.field(dialog, "usernameText")).setText(user);
		((Text) UI.field(dialog, "passwordText")).setText(password);
		Label message = UI.field(dialog, "messageLabel");
		UI.press(UI.field(dialog, "button_ok"));
		// The dialog either closes on success or turns its message red on a refusal; whichever
		// comes first ends the wait.
		UI.waitUntil("login answer", 10000, () -> dialog.getShell() == null
				|| message.getForeground().equals(message.getDisplay().getSystemColor(SWT.COLOR_RED)));
		if (dialog.getShell() == null) {
			return null;
		}
		// The message must be non-empty in size and lie wholly inside its parent, so a refusal
		// text that is cut off fails the test.
		Rectangle shown = message.getBounds(), area = message.getParent().getClientArea();
		assertTrue("message " + shown + " inside " + area, !shown.isEmpty() && area.intersection(shown).equals(shown));
		return message.getText();
	}

	@Test
	public void loginThroughTheDialogSetsTheUserAndTheToolbarEntry() {
		assertEquals(null, login(USER, "secret1"));
		assertTrue(UserAuth.isLoginSucess());
		assertEquals(USER, UserAuth.getUsername());
		assertTrue(new File(RevertWorkspace.getSaveConfigPath()).isFile());
		Link account = UI.field(new HomeControlContribution(), "accountLink");
		assertTrue(account.getText(), account.getText().contains(USER));
		ToolItem home = UI.field(new HomeControlContribution(), "homeItem");
		assertEquals(UiActivator.getImage("icons/shield_on.png"), home.getImage());
	}

	@Test
	public void loginRefusalsShowTheirMessageAndKeepTheDialogOpen() throws Exception {
		assertEquals("密码错误", login(USER, "wrong"));
		assertEquals(Messages.UserLoginDialog_EmailStyleError, login("not-an-email", "secret1"));
		assertFalse(UserAuth.isLoginSucess());
		assertEquals(Messages.UserLoginDialog_Login_Network_Anomaly, UI.dropRequestWhileTheUIRuns(() -> login(USER, "secret1")));
	}

	@Test
	public void savedLoginReloginsAgainstARestartedServer() throws Exception {
		assertEquals("1001", UserAuthService.login(USER, "secret1").getRspcode());
		String url = System.getProperty("prirovio.server.url");
		int port;
		// Binding port 0 picks a free port; the socket is closed again so the child server can
		// bind that port.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java",
				String.valueOf(port), System.getProperty("prirovio.tests.server")).redirectErrorStream(true).start();
		try {
			// The server prints one line only after it has started listening, so reading it waits
			// until requests can be answered.
			new java.io.BufferedReader(new java.io.InputStreamReader(server.getInputStream())).readLine();
			System.setProperty("prirovio.server.url", "http://127.0.0.1:" + port + "/");
			// The new server loads tokens.properties when it starts, so relogin only succeeds if
			// its data folder is the one where the earlier login saved the token.
			assertTrue(UserAuthService.relogin());
			assertEquals(USER, UserAuth.getUsername());
		} finally {
			// Restored even on failure, so later tests reach the original server again.
			System.setProperty("prirovio.server.url", url);
			server.destroy();
		}
	}

	@Test
	public void changePasswordFromTheUserInfoPage() {
		assertEquals("1001", UserAuthService.login(USER, "secret1").getRspcode());
		Shell shell = new Shell(UI.window().getShell(), SWT.NO_TRIM);
		shell.setSize(329, 307);
		UserInfoUI ui = new UserInfoUI(shell);
		try {
			UI.waitUntil("user info page", 10000, () -> UserInfoUiHelper.isshow);
			assertEquals(USER, ui.getBrowser().evaluate("return document.getElementById('email').textContent"));
			assertEquals("1001", ui.getBrowser().evaluate("return changepassword('secret1', 'secret2')"));
			assertEquals("1001", UserAuthService.login(USER, "secret2").getRspcode());
			assertEquals("1003", UserAuthService.login(USER, "secret1").getRspcode());
			// Sets the password back to secret1, which the other tests log in with.
			assertEquals("1001", ui.getBrowser().evaluate("return changepassword('secret2', 'secret1')"));
			// setTimeout lets execute() return before closeWindow runs, and the test then waits
			// for the popup shell to be disposed.
			ui.getBrowser().execute("setTimeout(closeWindow, 0)");
			UI.waitUntil("popup closed", 5000, shell::isDisposed);
		} finally {
			if (!shell.isDisposed()) {
				shell.dispose();
			}
		}
	}

	@Test
	public void logoutThroughTheStatusLineForgetsTheUser() throws Exception {
		assertEquals("1001", UserAuthService.login(USER, "secret1").getRspcode());
		UI.window().getActivePage().closeAllEditors(false);
		StatusLineManager.setStatusLineManager(null);
		new StatusLineManager().contributeToStatusLine();
		IDE.openEditor(UI.window().getActivePage(), Projects.file(Projects.project("web"), "a.txt", "a"));
		new StatusLineManager().contributeToStatusLine();
		Link logout = find(UI.window().getShell(), "<a>" + com.prirovio.ui.action.Messages.StatusLineManager_Logout + "</a>");
		assertNotNull(logout);
		// Set up before the link is selected, as the test expects the selection to bring up this
		// confirmation and answers it with OK.
		UI.whenOpen(com.prirovio.ui.action.Messages.StatusLineManager_Logout1,
				confirm -> UI.press(UI.findButton(confirm, IDialogConstants.OK_ID)));
		logout.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertFalse(UserAuth.isLoginSucess());
		assertFalse(new File(RevertWorkspace.getSaveConfigPath()).exists());
		assertNotNull(find(UI.window().getShell(), "<a>" + com.prirovio.ui.action.Messages.StatusLineManager_Login + "</a>"));
	}

	/**
	 * Depth-first search for an undisposed Link whose text, including its <a> markup, equals text
	 * exactly; null when none matches.
	 */
	private static Link find(Composite root, String text) {
		for (Control c : root.getChildren()) {
			if (c instanceof Link l && !l.isDisposed() && text.equals(l.getText())) {
				return l;
			}
			if (c instanceof Composite comp) {
				Link l = find(comp, text);
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
