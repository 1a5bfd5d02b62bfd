/*
 * Coordinates a thread that must wait for authentication with a thread that reports it, using the
 * static fAuthenticated flag and wait/notifyAll on the userLoginUI instance. Both methods lock
 * userLoginUI, so it must point to the same non-null object before either is called.
 */
package com.prirovio.ui;

import com.aptana.swt.webkitbrowser.WebKitBrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class UserLoginUI_MAC {

	Shell shell;
	private Composite composite;
	private WebKitBrowser browser;

	public Composite getComposite() {
		return composite;
	}

	public void setBrowser(WebKitBrowser browser) {
		this.browser = browser;
	}

	public WebKitBrowser getBrowser() {
		return this.browser;
	}

	/* 是否已经鉴权 */
	public static boolean fAuthenticated = false;

	public static boolean showp = true;

	public UserLoginUI_MAC userLoginUI;

	public String loginUrl = "";
	public String loadUrl = "";

	public UserLoginUI_MAC(Shell shell) {

	}

	public void notifyUserLoginUI() {
		// Sets the flag while holding the lock, so a waiter cannot miss it between its check and
		// its wait.
		synchronized (userLoginUI) {
			/* 通知已经登陆过以及鉴权过。 */
			UserLoginUI_MAC.fAuthenticated = true;
			userLoginUI.notifyAll();
		}
	}

	public void waiteUserLoginUI() {
		synchronized (userLoginUI) {
			/* 如果没有鉴权，则一直锁住UI */
			// A wake-up without the flag waits again.
			while (!UserLoginUI_MAC.fAuthenticated) {
				try {
					// An interrupt returns without the flag being set.
					userLoginUI.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	private void createUIComposite() {
		composite = new Composite(shell, SWT.NONE);
		FillLayout fd_composite = new FillLayout();
		fd_composite.marginWidth = 0;
		composite.setLayout(fd_composite);
		composite.setBounds(0, 0, shell.getSize().x, shell.getSize().y);
	}

}
