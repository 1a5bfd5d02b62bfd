/*
 * Login dialog with an email field and a password field. Login first validates the input with
 * checkParam. It then reads both texts and runs UserAuthService.login in a background Job, posting
 * the result back to the display thread: code "1001" closes the dialog through the base OK
 * handling and refreshes HomeControlContribution, "999" shows a network message, and any other
 * code shows the response description. Both buttons stay disabled while a request is pending. The
 * dialog is centred on its parent and clamped vertically to the monitor unless a stored location
 * exists.
 */
package com.prirovio.ui;

import com.aptana.core.util.StringUtil;
import com.prirovio.core.auth.UserAuth;
import com.prirovio.core.auth.UserAuthService;
import com.prirovio.core.httpclient.ResponseObj;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * 登录对话框
 */
public class UserLoginDialog extends Dialog {

	private Text usernameText;
	private Text passwordText;
	private Label messageLabel;

	private Button button_ok;
	private Button button_cancel;
	
	/**
	 * Mapped to the JFace ids so the base buttonPressed closes the dialog with return code OK or
	 * CANCEL.
	 */
	private static final int BUTTON_OK = IDialogConstants.OK_ID;
	private static final int BUTTON_CANCEL = IDialogConstants.CANCEL_ID;
	private static final int BUTTON_REG = 2;

	private Composite container;

	 @Override
	public int open() {
		// With isShow set, the login check is skipped and the dialog always opens. Otherwise an
		// existing session refreshes the status and returns CANCEL without opening.
		if (isShow) {
			return super.open();
		}
		// The login state is refreshed first so that isLoginSucess reads the current session.
		UserAuthService.checkHasLogined();
		if (UserAuth.isLoginSucess()) {
			HomeControlContribution.updateStatus();
			return CANCEL;
		}
		return super.open();
	}

	/**
	 * Only consulted by open, so it must be set with setShow before open is called.
	 */
	private boolean isShow = false;

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public UserLoginDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.UserLoginDialog_UserLogin);
	}

	@SuppressWarnings("restriction")
	@Override
	protected Point getInitialLocation(Point initialSize) {

		// Computes the centred default. When location persistence is on and stored values exist,
		// the stored origin replaces it. A missing or malformed value makes getInt throw before
		// result is reassigned, so the centred point is kept.
		Point result = getPoint(initialSize);

		// Now that we've found the 'result' point, check to see whether there's
		// an existing last location that was stored in our dialog settings. If
		// there is one, use it instead.

		if ((getDialogBoundsStrategy() & DIALOG_PERSISTLOCATION) != 0) {
			IDialogSettings settings = getDialogBoundsSettings();

			if (settings != null) {
				try {
					int x = settings.getInt("DIALOG_X_ORIGIN"); //$NON-NLS-1$
					int y = settings.getInt("DIALOG_Y_ORIGIN"); //$NON-NLS-1$

					result = new Point(x, y);

					// the stored origin is relative to the parent shell
					Shell shell = getParentShell();
					if (shell != null) {
						Point parentLocation = shell.getLocation();
						result.x += parentLocation.x;
						result.y += parentLocation.y;

					}
				} catch (NumberFormatException e) {
				}
			}
		}

		return result;
	}

	/**
	 * Centres on the parent, or on the monitor when there is none, and clamps only y. Example:
	 * client area (0,0,1920,1040), parent (100,100,800,600), size 420x280 gives centre (500,400),
	 * x=290, y=max(0,min(260,760))=260; a centre y of 1000 would give min(860,760)=760, keeping
	 * the bottom edge on screen.
	 */
	private Point getPoint(Point initialSize) {
		Shell shell = getShell();
		Composite parent = shell.getParent();
		// The primary monitor is the fallback when the shell has no parent.
		Monitor monitor = shell.getDisplay().getPrimaryMonitor();

		// 获得Parent所在的monitor，放置到那里
		if (parent != null) {
			monitor = parent.getMonitor();
		}

		/*
		 * 居中的算法：会尽量居中，但还是限制在范围内，尽快底部全部显示 默认的 model 根据当前的monitor取最小尺寸（左上角坐标，长宽），
		 * 根据parent取中心点位置
		 * 
		 * 
		 * 结果给出去：也是最小的左上角坐标。限制在左上角+子框体不超过（宽/高）度 |左上角-------------- ||----------- | |-----------
		 * | ---------------------右下角
		 */

		Rectangle monitorBounds = monitor.getClientArea();
		Point centerPoint;
		if (parent != null) {
			centerPoint = Geometry.centerPoint(parent.getBounds());
		} else {
			centerPoint = Geometry.centerPoint(monitorBounds);
		}

		return new Point(centerPoint.x - (initialSize.x / 2), Math.max(
				monitorBounds.y,
				Math.min(centerPoint.y - (initialSize.y / 2), monitorBounds.y
						+ monitorBounds.height - initialSize.y)));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Builds a three-column grid: a blank spacer row, then username and password rows of
		// label, text and red asterisk, an empty cell, and the message label.
		container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 3;

		Label messageLabel01 = new Label(container, SWT.NONE);
		GridData gd_messageLabel01 = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 3, 1);
		gd_messageLabel01.widthHint = 250;
		gd_messageLabel01.heightHint = 16;
		messageLabel01.setLayoutData(gd_messageLabel01);
		messageLabel01.setText(""); //$NON-NLS-1$

		Label label_Username = new Label(container, SWT.NONE);
		GridData gd_label_username = new GridData(SWT.CENTER, SWT.CENTER,
				true, false, 1, 1);
		gd_label_username.widthHint = 60;
		label_Username.setLayoutData(gd_label_username);
		label_Username.setText(Messages.UserLoginDialog_UserName); 

		usernameText = new Text(container, SWT.BORDER);
		GridData gd_text_username = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1);
		gd_text_username.widthHint = 130;
		usernameText.setLayoutData(gd_text_username);

		Label label_commnet1 = new Label(container, SWT.NONE);
		label_commnet1.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		GridData gd_label_user = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_label_user.widthHint = 50;
		label_commnet1.setLayoutData(gd_label_user);
		label_commnet1.setText("*");

		Label label_password = new Label(container, SWT.NONE);
		GridData gd_label_password = new GridData(SWT.CENTER, SWT.CENTER,
				true, false, 1, 1);
		gd_label_password.widthHint = 60;
		label_password.setLayoutData(gd_label_password);
		label_password.setText(Messages.UserLoginDialog_Password);  

		passwordText = new Text(container, SWT.BORDER | SWT.PASSWORD);
		GridData gd_text_3 = new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1);
		gd_text_3.widthHint = 130;
		passwordText.setLayoutData(gd_text_3);

		Label label_commnet2 = new Label(container, SWT.NONE);
		label_commnet2.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		GridData gd_label_pass = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_label_pass.widthHint = 50;
		label_commnet2.setLayoutData(gd_label_pass);
		label_commnet2.setText("*");

		new Label(container, SWT.NONE);

		messageLabel = new Label(container, SWT.WRAP);
		GridData gd_messageLabel = new GridData(SWT.CENTER, SWT.CENTER, false,
				false, 2, 1);
		// Overrides the span of 2 given in the constructor, so the message label spans all three
		// columns.
		gd_messageLabel.horizontalSpan = 3;
		messageLabel.setLayoutData(gd_messageLabel);
		messageLabel.setText(""); //$NON-NLS-1$

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Both buttons ask to be the default. JFace makes each one the shell default in turn, so
		// Login, created last, wins.
		button_cancel = createButton(parent, BUTTON_CANCEL, Messages.UserLoginDialog_Cancel, true);
		button_ok = createButton(parent, BUTTON_OK, Messages.UserLoginDialog_Login, true);
	}

	@Override
	protected Point getInitialSize() {
		// A fixed size, which getPoint uses to place the dialog.
		return new Point(420, 280);
	}

	@Override
	protected void buttonPressed(int buttonId) {

		// Buttons are disabled before validation so clicks are ignored while a request runs.
		// Invalid input re-enables them at once; valid input leaves them disabled until the posted
		// result handler calls enableButton.
		switch (buttonId) {
		case BUTTON_OK:
			disableButton();
			String message = checkParam();
			// checkParam returns "1" for valid input and the error text otherwise.
			if (!"1".equals(message)) {
				messageLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
				messageLabel.setText(message);
				// Re-lays out the container so the label resizes to fit the new error text.
				container.layout();
				enableButton();
				break;
			}
			userLogin(buttonId);
			break;
		case BUTTON_CANCEL:
			super.buttonPressed(buttonId);
			break;
		case BUTTON_REG:
			disableButton();
			message = checkParam();
			
			if (!"1".equals(message)) {
				messageLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
				// The validation text is placed between the two registration message strings.
				messageLabel.setText(Messages.UserLoginDialog_RegFail + message
						+ Messages.UserLoginDialog_LoginFail1);
				 enableButton();
				break;
			}
			userRegist(buttonId);
			break;

		default:
			break;
		}

	}

	/**
	 * Same flow as userLogin but calls UserAuthService.regist, and it does not re-lay out the
	 * container after setting the label.
	 */
	private void userRegist(final int buttonId) {
		messageLabel.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_BLUE));
		messageLabel.setText(Messages.UserLoginDialog_Process);

		// Both texts are read here on the UI thread, because the job thread may not touch SWT
		// widgets.
		final String username = usernameText.getText();
		final String password = passwordText.getText();
		new Job(username + " is regist") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The request runs in this job's thread. The result handling is posted to the
				// display thread because it updates the label and buttons, and SWT widgets may only
				// be touched from the UI thread.
				final ResponseObj responseObj = UserAuthService
						.regist(username, password);
				PlatformUI.getWorkbench().getDisplay()
						.asyncExec(new Runnable() {

							@Override
							public void run() {

								boolean isSuc = false;
								String message = "";
								if ("1001".equals(responseObj.getRspcode())) {
									isSuc = true;
								} else if ("999".equals(responseObj.getRspcode())) {
									message = Messages.UserLoginDialog_Reg_Network_Anomaly;
								} else {
									message = responseObj.getRspdesc();
								}

								if (!isSuc) {
									messageLabel
											.setForeground(SWTResourceManager
													.getColor(SWT.COLOR_RED));
									messageLabel.setText(message);
								} else {
									superButtonPressed(buttonId);
									HomeControlContribution.updateStatus();
								}
								enableButton();
							}
						});
				// The job always reports OK_STATUS; the outcome is shown only through the message
				// label.
				return Status.OK_STATUS;
			}
		}.schedule();

	}

	/**
	 * On success the base handler receives OK_ID, so the dialog closes with OK and only then is
	 * the status refreshed.
	 */
	private void userLogin(final int buttonId) {
		messageLabel.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_BLUE));
		messageLabel.setText(Messages.UserLoginDialog_Process1);
		container.layout();
		final String username = usernameText.getText();
		final String password = passwordText.getText();
		new Job(username + " is login") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final ResponseObj responseObj = UserAuthService
						.login(username, password);
				PlatformUI.getWorkbench().getDisplay()
						.asyncExec(new Runnable() {

							@Override
							public void run() {

								boolean isSuc = false;
								String message = ""; //$NON-NLS-1$
								if ("1001".equals(responseObj.getRspcode())) {
									isSuc = true;
								} else if ("999".equals(responseObj.getRspcode())) {
									message = Messages.UserLoginDialog_Login_Network_Anomaly;
								} else {
									message = responseObj.getRspdesc();
								}
								if (!isSuc) {
									messageLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
									messageLabel.setText(message);
									container.layout();
								} else {
									superButtonPressed(buttonId);
									HomeControlContribution.updateStatus();
								}
								enableButton();
							}
						});
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * After a successful login the dialog is already closed when this runs, so the disposal checks
	 * keep it from touching disposed buttons.
	 */
	private void enableButton() {
		if (!button_ok.isDisposed()) {
			button_ok.setEnabled(true);
		}
		if (!button_cancel.isDisposed()) {
			button_cancel.setEnabled(true);
		}
	}

	private void disableButton() {
		if (!button_ok.isDisposed()) {
			button_ok.setEnabled(false);
		}
		if (!button_cancel.isDisposed()) {
			button_cancel.setEnabled(false);
		}
	}

	/**
	 * Calls the base behaviour directly; calling the overridden buttonPressed instead would
	 * validate again and start another job.
	 */
	private void superButtonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}
	
	
	
	/**
	 * 校验填入的参数是否符合要求
	 * @return 错误信息，没有错误时返回"1"
	 */
	public  String checkParam() {
		// Returns "1" when both fields pass. The blank check runs first, so an empty field reports
		// the empty-field message rather than the format error.
		String isSucces="1";
		
		String  username=usernameText.getText();
		String  password=passwordText.getText();
		
		if(StringUtil.isBlank(username)||StringUtil.isBlank(password)){
			isSucces=Messages.UserLoginDialog_UorPEmpty;
			return isSucces;
		}
		
		final String EMAIL_REGEX = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"; 
		
		if(!username.matches(EMAIL_REGEX)){
			isSucces=Messages.UserLoginDialog_EmailStyleError;
			return isSucces;
		}
		
		return isSucces;
	}
}
