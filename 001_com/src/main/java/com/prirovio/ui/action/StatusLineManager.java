/*
 * Adds a login/logout item to the status line of the active editor. When a user is logged in, the
 * item shows a link with the user name that opens the start page URL in the desktop browser,
 * followed by a Logout link. Otherwise it shows a Login link. Logging out asks for confirmation,
 * clears the authentication and rebuilds the item. The status line manager is held in a static
 * field shared by all instances.
 */
package com.prirovio.ui.action;

import com.aptana.core.util.StringUtil;
import com.aptana.portal.ui.internal.startpage.StartPageUtil;
import com.prirovio.core.auth.UserAuth;
import com.prirovio.ui.UiActivator;
import com.prirovio.ui.UserLoginDialog;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.team.internal.ui.synchronize.actions.StatusLineCLabelContribution;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class StatusLineManager {
	
	/**
	 * Marks the contributed item so a later call can find and remove the previous copy, leaving
	 * only one.
	 */
	private static final String USERCONTRIBUTIONITEM_ID = "user_login";
	
	/**
	 * Static, so every instance works against the same status line manager.
	 */
	private static IStatusLineManager statusLineManager;
	
	/**
	 * The link captions double as action types: the caption string is passed to the listener and
	 * compared with equals in doLinkActivated.
	 */
	private static String LOGIN = Messages.StatusLineManager_Login;
	
	private static String LOGON_OUT = Messages.StatusLineManager_Logout;
	
	/**
	 * 获取状态栏对象
	 */
	public static IStatusLineManager getStatusLineManager(){
		// A null at any step of the chain, such as no active page or no open editor, is caught and
		// reported as null.
		try{
			return UiActivator.getDefault().getWorkbench().getActiveWorkbenchWindow().
					getActivePage().getActiveEditor().getEditorSite().getActionBars().getStatusLineManager();
		}catch(NullPointerException e){
			return null;
		}
	}
	
	/**
	 * 获取工具栏对象
	 */
	public static ToolBar getToolBar(){
		return UiActivator.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell().getToolBar();
	}
	
	/**
	 * 向状态栏添加用户登录/注销项
	 */
	public void contributeToStatusLine() {
		// The manager of the active editor is kept in a static field; without an active editor the
		// last one is used again.
		if(statusLineManager == null || getStatusLineManager() != null){
			setStatusLineManager(getStatusLineManager());
		}
		// No editor has been active yet, so there is no status line to add to.
		if(statusLineManager == null){
			return;
		}
		
		// The loop walks from the end, removes every item with our id and keeps the first other
		// item it meets as the anchor. For [A, user_login, B], the old item is removed, B becomes
		// the anchor, and the result is [A, B, new item].
		IContributionItem[] items = statusLineManager.getItems();
		IContributionItem lastIContributionItem = null;
		if (items.length > 0) {
			for(int i=items.length -1;i>=0 ;i--) {
				IContributionItem iContributionItem = items[i];
				if (iContributionItem == null) {
					continue;
				}
				if(USERCONTRIBUTIONITEM_ID.equals(iContributionItem.getId())){
					statusLineManager.remove(iContributionItem);
					iContributionItem.dispose();
				}else{
					if(lastIContributionItem == null){
						lastIContributionItem = iContributionItem;
					}
				}
			}
		}
		// Reserves room for 14 average-width characters.
		UserMenuContributionItem userLoginOutStatsContributionItem = new UserMenuContributionItem(USERCONTRIBUTIONITEM_ID, 14 );
		userLoginOutStatsContributionItem.setText(" ");
		userLoginOutStatsContributionItem.setVisible(true);
        if(lastIContributionItem!=null) {
        	statusLineManager.insertAfter(lastIContributionItem.getId(), userLoginOutStatsContributionItem);
        }else{
        	statusLineManager.add(userLoginOutStatsContributionItem);
        }
        // update(true) forces the status line to lay out again so the new item appears at once.
        statusLineManager.update(true);
	}

	private class UserMenuContributionItem extends StatusLineCLabelContribution {
		/**
		 * A negative value means the font has not been measured yet. The first fill sets it to the
		 * average character width times charWidth, for example 7 px × 14 = 98.
		 */
		private int widthHint = -1;
		private int charWidth;
		private int heightHint;
		private final static String USER_HOME = "user_home";

		public void fill(Composite parent) {
			// Each contributeToStatusLine creates a new item, so the measurement runs once per
			// item instance.
			if (this.widthHint < 0) {
				GC gc = new GC(parent);
				gc.setFont(parent.getFont());
				FontMetrics fm = gc.getFontMetrics();
				this.widthHint = fm.getAverageCharWidth() * this.charWidth;
				this.heightHint = fm.getHeight();
				gc.dispose();
			}
			// The same layout data object is given to both links, so they share one height hint.
			StatusLineLayoutData statusLineLayoutData = new StatusLineLayoutData();
			statusLineLayoutData.heightHint = this.heightHint;
			// Stays USER_HOME only when nobody is logged in, and in that case no name link is
			// created.
			String username = USER_HOME;
			String pre = LOGON_OUT;
			// The CLabels holding two spaces act as spacers before, between and after the links.
			CLabel lable = new CLabel(parent, SWT.SHADOW_NONE);
			lable.setText("  ");
			// When logged in, the row is the name link followed by Logout; otherwise it is the
			// Login link alone.
			if (UserAuth.isLoginSucess()) {
				username = UserAuth.getUsername();
				Link link = new Link(parent, SWT.SHADOW_NONE);
				link.setText("<a>" + username + "</a>");
				link.setToolTipText(username);
				link.addSelectionListener(addLinkListener(USER_HOME));
				link.setLayoutData(statusLineLayoutData);
			} else {
				pre = LOGIN;
			}
			lable = new CLabel(parent, SWT.SHADOW_NONE);
			lable.setText("  ");
			Link link1 = new Link(parent, SWT.SHADOW_NONE);
			link1.setText("<a>" + pre + "</a>");
			link1.setToolTipText(pre);
			link1.addSelectionListener(addLinkListener(pre));
			link1.setLayoutData(statusLineLayoutData);
			lable = new CLabel(parent, SWT.SHADOW_NONE);
			lable.setText("  ");
		}

		/**
		 * A click and a default selection, for example Enter, lead to the same handler.
		 */
		private SelectionListener addLinkListener(final String type) {
			return new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					doLinkActivated((Link) e.widget, type);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					doLinkActivated((Link) e.widget, type);
				}
			};
		}

		private void doLinkActivated(Link widget, String type) {
			if(USER_HOME.equals(type)) {
				// desktop is null when unsupported, but the same check guards the && below, so it
				// is never dereferenced while null.
				Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
				if (Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.BROWSE)) {
					try {
						String url = StartPageUtil.getStartPageURL();
						// A blank start page URL opens nothing. URI and IO errors are printed and
						// otherwise ignored.
						if (StringUtil.isNotBlank(url)) {
							URI uri = new URI(url);
							desktop.browse(uri);
						}

					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (LOGIN.equals(type)) {
				// 用户登录
				UserLoginDialog window = new UserLoginDialog(getShell());
				window.open();
			}
			if (LOGON_OUT.equals(type)) {
				//注销
				boolean confirmed = MessageDialog.openConfirm(StatusLineManager.this.getShell(), Messages.StatusLineManager_Logout1, Messages.StatusLineManager_ComfirmLogout);
				if (confirmed) {
					UserAuth.destroyUserAuth();
					// Rebuilding removes and disposes this very item, and a new one showing Login
					// takes its place.
					contributeToStatusLine();
				}
			}
		}

		public UserMenuContributionItem(String id, int charWidth) {
			super(id, charWidth);
			this.charWidth = charWidth;
		}

		@Override
		public void setText(String text) {
			super.setText(text);
		}
	}
	
	
	private Shell getShell(){
		// Prefers the active shell, which may be a dialog, and falls back to the workbench
		// window's shell. The result can still be null.
		Shell parentShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		if (parentShell == null) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				parentShell = window.getShell();
			}
		}
		return parentShell;
	}

	/**
	 * Replaces the shared manager that contributeToStatusLine writes to.
	 */
	public static void setStatusLineManager(IStatusLineManager statusLineManager) {
		StatusLineManager.statusLineManager = statusLineManager;
	}
	
	
}
