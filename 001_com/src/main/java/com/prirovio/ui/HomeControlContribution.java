/*
 * Adds a workbench-window toolbar contribution showing a shield button and a link with the current
 * username, and opens a borderless UserInfoUI popup near the window's bottom-right corner. The
 * widgets are held in static fields so the static updateStatus can refresh them from login
 * callbacks and other classes. updateStatus reads UserAuth to set the link text, the shield image
 * and the link width. The account link opens or refreshes the popup, while the shield first checks
 * the login state and, when relogin also fails, offers a workbench restart.
 */
package com.prirovio.ui;

import com.aptana.ui.util.UIUtils;
import com.prirovio.core.auth.LoginListener;
import com.prirovio.core.auth.UserAuth;
import com.prirovio.core.auth.UserAuthService;
import com.prirovio.core.utils.LoginUtils;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class HomeControlContribution extends WorkbenchWindowControlContribution implements LoginListener{
	/**
	 * Static, so each createControl call replaces the widgets that updateStatus refreshes.
	 */
	private static Link accountLink;
	private static ToolItem homeItem;
	private static ToolBar toolbar;
	private Shell shell;
	
	
	protected Control createControl(Composite parent) {
		Composite main=new Composite(parent,SWT.LEFT);
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		main.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());
		main.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).create());
		
		toolbar=new ToolBar(main,SWT.NONE);
		toolbar.setLayoutData(GridDataFactory.swtDefaults().create());
		homeItem=new ToolItem(toolbar, SWT.PUSH);
		homeItem.setImage(UiActivator.getImage("icons/shield_on.png"));
		homeItem.setDisabledImage(UiActivator.getImage("icons/shield_off.png"));
		
		
		
		accountLink=new Link(main,SWT.NONE);
		
		accountLink.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());

		accountLink.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The popup's top-left sits 380 px left of the window's right edge and 350 px
				// above its bottom; a window at (0, 0, 1280, 800) puts it at (900, 450).
				int x=(accountLink.getShell().getBounds().x+accountLink.getShell().getBounds().width)-380;
				int y=(accountLink.getShell().getBounds().y+accountLink.getShell().getBounds().height)-350;
				final Shell parent=accountLink.getShell();
				// UserInfoUI is created only while UserInfoUiHelper.isshow is false; while the popup
				// is shown, a click only refreshes the status.
				if(UserInfoUiHelper.isshow){
					updateStatus();
					return;
				}
				 shell=new Shell(parent,SWT.NO_TRIM|SWT.RESIZE);
				shell.setBounds(x, y, 329, 307);
				new UserInfoUI(shell);
				updateStatus();
				// Keeps the popup attached when the workbench window moves or resizes, until the
				// popup closes. The shell field is already set when this listener can fire.
				final ControlListener follow=new ControlListener() {
					
					@Override
					public void controlResized(ControlEvent e) {
						resizeLoginShell(e);						
					}
					
					@Override
					public void controlMoved(ControlEvent e) {
						resizeLoginShell(e);
					}
				};
				parent.addControlListener(follow);
				shell.addListener(SWT.Dispose, event -> parent.removeControlListener(follow));
			}
			
		});
		homeItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// When logged in, opens the popup only if none is shown; otherwise a successful
				// relogin just refreshes the status, and a failed one asks whether to restart the
				// workbench.
				if(UserAuth.isLoginSucess()){
					int x=(accountLink.getShell().getBounds().x+accountLink.getShell().getBounds().width)-380;
					int y=(accountLink.getShell().getBounds().y+accountLink.getShell().getBounds().height)-350;
					Shell parent=accountLink.getShell();
					if(!UserInfoUiHelper.isshow){
						 shell=new Shell(parent,SWT.NO_TRIM|SWT.RESIZE);
						shell.setBounds(x, y, 329, 307);
						 new UserInfoUI(shell);
					 }
				}else if(UserAuthService.relogin()){
					updateStatus();
				}else{
					MessageDialogWithToggle dlg =MessageDialogWithToggle.openOkCancelConfirm(UIUtils.getActiveShell(),
				             IDEWorkbenchMessages.PromptOnExitDialog_shellTitle,
				             "连接云端失败,是否重启HBuilder",//$NON-NLS-1$
				             IDEWorkbenchMessages.PromptOnExitDialog_choice,
				             true, null,null);
				int returnValue = dlg.getReturnCode();
				if (returnValue == IDialogConstants.OK_ID) {
					Workbench.getInstance().restart();
				}
				}
			}
		});
		updateStatus();
		// Registers for relogin callbacks, which arrive through login and refresh the status.
		LoginUtils.addReLoginListener(this);
		return main;
	}
 
	/**
	 * Recomputes the popup position from the moved or resized window with the same 380/350
	 * offsets; it ignores events whose source is not a Shell, and returns when either shell is
	 * disposed.
	 */
	private void resizeLoginShell(ControlEvent e) {
		Object obj=e.getSource();
		 if(obj instanceof Shell){
			 if(shell.isDisposed()){
				 return;
			 }
			 Shell o=(Shell) obj;
			 if(o.isDisposed()){
				 return;
			 }
	    	int x=(o.getBounds().x+o.getBounds().width)-380;
			int y=(o.getBounds().y+o.getBounds().height)-350;
			shell.setBounds(x, y, 329, 303);				 
		 }
	}

	public static void updateStatus() {
		if(accountLink.isDisposed()){
			return;
		}
		String accountStr="<a>{0} </a>";
		 accountLink.setText(MessageFormat.format(accountStr,UserAuth.getUsername()));
		 if(UserAuth.isLoginSucess()){
			 homeItem.setImage(UiActivator.getImage("icons/shield_on.png"));
		}else{
			homeItem.setImage(UiActivator.getImage("icons/shield_off.png"));
		}
		 // Width hint is about 7 px per character of the link text, with a floor of 150; a
		 // 30-character text gives 210, a 10-character one gives 150.
		 int size = accountLink.getText().length()*7;
		 size=Math.max(size, 150);
		 GridData gridData = (GridData) accountLink.getLayoutData();
		 gridData.widthHint = size;
		 accountLink.setLayoutData(gridData);
		accountLink.update();
		accountLink.redraw();
		toolbar.update();
		toolbar.redraw();
	}

	/**
	 * The result flag is ignored; the status is re-read from UserAuth.
	 */
	public void login(boolean result) {
		updateStatus();		
	}
	
}
