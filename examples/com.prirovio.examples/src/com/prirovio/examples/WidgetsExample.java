package com.prirovio.examples;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wb.swt.ResourceManager;

import com.prirovio.ui.UserLoginUI_MAC;
import com.prirovio.ui.widget.DefaultBrowserComposite;
import com.prirovio.ui.widget.MobileNotFoundDialog;
import com.prirovio.ui.widget.PrettyButton;
import com.prirovio.ui.widget.PrettyToggleButton;

/**
 * Shows each piece made for other code as a caller would use it: the two pretty buttons, a browser
 * composite whose page calls a registered function (its button "greet"), the "mobile not found" dialog, and the login wait
 * and notify of UserLoginUI_MAC across two threads. What happens is also printed to the console.
 */
public class WidgetsExample implements IStartup {

	public void earlyStartup() {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// once the workbench window is up and drawn, so that the example's windows open above it
		display.asyncExec(() -> display.timerExec(1500, () -> {
			Shell shell = new Shell(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), SWT.SHELL_TRIM);
			shell.setText("Widgets example");
			shell.setLayout(new GridLayout(2, false));
			PrettyButton button = new PrettyButton(shell, SWT.NONE, "Pretty button",
					ResourceManager.getPluginImage("com.prirovio.ui", "icons/theme/theme_1.png"));
			button.setLayoutData(new GridData(120, 200));
			PrettyToggleButton toggle = new PrettyToggleButton(shell, SWT.NONE,
					ResourceManager.getPluginImage("com.prirovio.ui", "icons/shield_off.png"),
					ResourceManager.getPluginImage("com.prirovio.ui", "icons/shield_on.png"));
			toggle.setLayoutData(new GridData(60, 30));
			final Label status = new Label(shell, SWT.WRAP);
			status.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
			toggle.addSelectListener((t, userClick) -> say(status, "toggle " + t.isSelect() + ", user click " + userClick));

			DefaultBrowserComposite browser = new DefaultBrowserComposite("data:text/html,<html><body>"
					+ "<button id='b' onclick='document.title=greet(\"IDE\")'>greet</button></body></html>", shell, SWT.NONE);
			browser.setLayout(new org.eclipse.swt.layout.FillLayout());
			browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			browser.registerFunction("greet", arguments -> "Hello " + arguments[0]);
			browser.getBrowser().addTitleListener(e -> say(status, "page title: " + e.title));
			shell.setSize(500, 450);
			shell.open();

			final UserLoginUI_MAC login = new UserLoginUI_MAC(shell);
			login.userLoginUI = login;
			new Thread(() -> {
				login.waiteUserLoginUI();
				display.asyncExec(() -> say(status, "login wait ended, authenticated " + UserLoginUI_MAC.fAuthenticated));
			}, "waits for login").start();
			new Thread(() -> {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				login.notifyUserLoginUI();
			}, "logs in").start();

			MobileNotFoundDialog dialog = new MobileNotFoundDialog(shell);
			dialog.setBlockOnOpen(false);
			dialog.open();
		}));
	}

	private static void say(Label status, String text) {
		System.out.println("[example] " + text);
		if (!status.isDisposed()) {
			status.setText(text);
			status.getParent().layout();
		}
	}
}
