/*
 * Shows the bundle's template/userinfo.html in a WebKit browser inside the given shell. The
 * constructor resolves the template to a file URL, builds a fill-layout composite, puts the
 * browser in it and opens the shell. Once the page finishes loading, the function objects are
 * built against this instance, the username is passed to the page's setemail, and
 * UserInfoUiHelper.isshow becomes true; disposing the shell sets it back to false.
 */
package com.prirovio.ui;

import com.aptana.swt.webkitbrowser.WebKitBrowser;
import com.prirovio.core.auth.UserAuth;
import com.prirovio.ui.functions.UserChangePasswordFunction;
import com.prirovio.ui.functions.UserInfoCloseFunction;
import com.prirovio.ui.functions.UserInfoExitFunction;
import com.prirovio.ui.functions.UserInfoForgetPasswordFunction;

import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class UserInfoUI {

	public Shell shell;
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

	/* 插件包内用户信息页面的本地地址 */
	public String userinfoUrl = "";

	public UserInfoUI(Shell shell) {

		this.shell = shell;
		// Set before createBrowser, because the load-completed listener reads this field to hand
		// the instance to the function objects.
		userInfoUI = this;
		try {
			// If the URL cannot be resolved, the trace is printed and the browser is still created
			// with the field's initial value.
			userinfoUrl = FileLocator.toFileURL(UiActivator.getDefault().getBundle()
					.getResource("template/userinfo.html")).toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The browser is parented on the composite, so the composite must exist before
		// createBrowser runs.
		createUIComposite();
		createBrowser();
		shell.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				UserInfoUiHelper.isshow = false;
			}
		});

	}

	public void createBrowser() {

		browser = new WebKitBrowser(composite, SWT.NONE);
		browser.setUrl(userinfoUrl);
		browser.setJavascriptEnabled(true);
		browser.setEnabled(true);
		browser.setBounds(0, 0, shell.getSize().x, shell.getSize().y);
		shell.open();

		browser.addProgressListener(new ProgressListener() {

			@Override
			public void changed(ProgressEvent event) {
			}

			@Override
			public void completed(ProgressEvent event) {
				// 注册网页回调函数
				userInfoUI.setBrowser(browser);
				new UserInfoCloseFunction(userInfoUI);
				new UserInfoExitFunction(userInfoUI);
				new UserInfoForgetPasswordFunction(userInfoUI);
				new OpenURLFunction(userInfoUI);
				new UserChangePasswordFunction(userInfoUI);
				// JAVA给WEB传值
				browser.execute("setemail('" + UserAuth.getUsername() + "')");
				UserInfoUiHelper.isshow = true;
			}

		});

	}

	private void createUIComposite() {
		composite = new Composite(shell, SWT.NONE);
		FillLayout fd_composite = new FillLayout();
		fd_composite.marginWidth = 0;
		composite.setLayout(fd_composite);
		composite.setBounds(0, 0, shell.getSize().x, shell.getSize().y);
	}

	public UserInfoUI userInfoUI;

}
