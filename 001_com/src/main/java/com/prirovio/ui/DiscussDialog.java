/*
 * Shows a feedback dialog in which the user types a message, can attach an automatic screenshot of
 * the parent window and/or a chosen image file, and posts them to the "FeedbackAction!send"
 * endpoint. The constructor starts a ScreenShot whose handler stores the resulting path in
 * screenShotPath_ and wakes waiteScreenShot. createButtonsForButtonBar calls waiteScreenShot, so
 * the buttons appear only once a path exists. Pressing OK disables the button, validates the text
 * and hands off to sendText, whose Job builds and runs the request off the UI thread. Failures are
 * shown in red through setErrorMessageLabel, which also re-enables OK; success deletes the
 * automatic screenshot and closes the dialog.
 */
package com.prirovio.ui;

import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.prirovio.core.CoreActivator;
import com.prirovio.core.auth.UserAuth;
import com.prirovio.core.httpclient.HttpClientUtils;
import com.prirovio.core.httpclient.ResponseObj;
import com.prirovio.stats.core.dto.EnvironmentInfo;

import java.awt.Desktop;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wb.swt.SWTResourceManager;

public class DiscussDialog extends Dialog {
    private  Text text;
    private  Button button_ok;
    private static final  int BUTTON_OK         = IDialogConstants.OK_ID;
    private static final  int BUTTON_CANCEL     = IDialogConstants.CANCEL_ID;
    private  Label  messageLabel;
    private Composite container;
    private Button sendScreenShotButton;
    private Button sendManuallyScreenShotButton;
    /**
     * Path delivered by the ScreenShot handler. It stays empty until then, and waiteScreenShot
     * blocks while it is blank.
     */
    private String screenShotPath_="";
    private Text fileManuallyText;
    /**
     * Monitor that pairs notifyScreenShot with waiteScreenShot; the blank check and the wait both
     * happen while holding it.
     */
    private Object screenShotLock=new Object();

    @Override
    protected Control createDialogArea(Composite parent) {
        container = (Composite) super.createDialogArea(parent);

        Label label = new Label(container, SWT.WRAP);
        final GridData label_gd = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        label_gd.widthHint = 450;
        label.setLayoutData(label_gd);
        label.setText(Messages.DiscussDialog_3);

        text = new Text(container, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP |SWT.BORDER);
        final GridData gd_text = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_text.widthHint = 450;
        gd_text.heightHint = 150;
        text.setLayoutData(gd_text);

        // Adds the screenshot group and the questionnaire group between the text box and the
        // status label, so they appear in that order.
        createScreenShotComposite();
        messageLabel = new Label(container, SWT.WRAP);
        final GridData gd_messageLabel = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gd_messageLabel.widthHint = 450;
        messageLabel.setLayoutData(gd_messageLabel);
        messageLabel.setText(Messages.DiscussDialog_0);
        return container;
    }

    /**
     * Builds the three-column row inside the screenshot group: a checkbox that enables attaching a
     * user-chosen file, the path field, and a browse button that fills both.
     */
    private void createFileDialog(Group group) {
        final Composite fileCom = new Composite(group, SWT.NONE);
        final GridLayout gl_container = new GridLayout(3, false);
        gl_container.horizontalSpacing = 1;
        fileCom.setLayout(gl_container);

        sendManuallyScreenShotButton = new Button(fileCom, SWT.CHECK);
        sendManuallyScreenShotButton.setSelection(false);
        sendManuallyScreenShotButton.setText("选择图片文件(&M)");
        final GridData gd_button = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_button.widthHint = 170;
        sendManuallyScreenShotButton.setLayoutData(gd_button);
        
        final GridData gd_fileText;
        fileManuallyText= new Text(fileCom,SWT.BORDER );
        gd_fileText = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_fileText.widthHint = 210;
        fileManuallyText.setLayoutData(gd_fileText);
        final Button buttonSend = new Button(fileCom, SWT.NONE);
        buttonSend.setText("选择(&F)");

        buttonSend.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                FileDialog fileDialog = new FileDialog(getShell(),SWT.OPEN);
                StringBuffer bf =new StringBuffer();
                // Joins every extension into one filter pattern; with png and jpg the string
                // becomes "*.png;*.jpg;", trailing separator included.
                for(String ex:CoreActivator.imageExtensions ){
                    bf.append("*."+ex);
                    bf.append(";");
                }
                fileDialog.setFilterExtensions(new String[] {bf.toString()});
                String path = fileDialog.open();
                // A cancelled dialog returns null, so nothing changes; a chosen path is copied
                // into the field, ticks the checkbox and clears any earlier red message.
                if(StringUtil.isNotBlank(path)){
                    fileManuallyText.setText(path);
                    sendManuallyScreenShotButton.setSelection(true);
                    messageLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
                    messageLabel.setText("");
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

    }
    /**
     * Builds the screenshot group: a checkbox for the automatic capture with a preview link beside
     * it, then the chosen-file row; it also adds the questionnaire group to container.
     */
    private void createScreenShotComposite() {
        final Group group = new Group(container, SWT.SHADOW_IN);
        group.setLayout(new GridLayout());
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        group.setText("发送截图");

        final Composite checkCom = new Composite(group, SWT.NONE);
        final GridLayout gl_container = new GridLayout(2, false);
        gl_container.horizontalSpacing = 1;
        checkCom.setLayout(gl_container);
        final GridData gd_com = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_com.widthHint = 458;
        gd_com.heightHint = 20;
        checkCom.setLayoutData(gd_com);


        sendScreenShotButton = new Button(checkCom, SWT.CHECK);
        // The automatic screenshot is attached by default; sendText still skips it when no path
        // was captured or the file is gone.
        sendScreenShotButton.setSelection(true);
        sendScreenShotButton.setText("发送屏幕截图(&P)");
        final GridData gd_button = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_button.widthHint = 390;
        sendScreenShotButton.setLayoutData(gd_button);


        final Link link = new Link(checkCom, SWT.RIGHT);
        link.setText("<a>预览截图</a>");
        link.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                try {
                    // Opens the captured image in the desktop's default viewer only when a path
                    // exists, differs from ScreenShot.defaultName and the file is on disk;
                    // otherwise the click does nothing.
                    if(StringUtil.isNotBlank(screenShotPath_)&&!ScreenShot.defaultName.equals(screenShotPath_)){
                        File file=new File(screenShotPath_);
                        if(file.exists()){
                            Desktop.getDesktop().open(new File(screenShotPath_));
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        createFileDialog(group);
        
	   // Created here so the questionnaire group follows the screenshot group inside container.
	   createQuestionnaire();
    }

    private void createQuestionnaire() {
        final Group group = new Group(container, SWT.SHADOW_IN);
        group.setLayout(new GridLayout());
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        group.setText("参与问卷调查");

        final Composite checkCom = new Composite(group, SWT.NONE);
        final GridLayout gl_container = new GridLayout(1, false);
        gl_container.horizontalSpacing = 1;
        checkCom.setLayout(gl_container);
        final GridData gd_com = new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
        gd_com.widthHint = 458;
        gd_com.heightHint = 20;
        checkCom.setLayoutData(gd_com);
        final Link link = new Link(checkCom, SWT.RIGHT);
        link.setText("<a>问卷调查</a>");
        link.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                 // Opens the questionnaire page in the system browser, with the user's token as
                 // the q query value, only when the desktop supports browsing; errors are logged,
                 // not shown.
                 Desktop desktop= Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                 if (Desktop.isDesktopSupported()&&desktop.isSupported(Desktop.Action.BROWSE))
                 {        
                     try{
                         String url="https://survey.example/log/qn1212?q="+UserAuth.getToken();
                         if(StringUtil.isNotBlank(url)){
                             URI u=new URI(url);
                             desktop.browse(u);
                         }
                     }catch(Exception ex){
                         IdeLog.logError(UiActivator.getDefault(),ex);
                     }
                 } 
            }
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
       
    }

  

    /**
     * OK does not close the dialog directly: it runs validation and the asynchronous send, and
     * closing happens later through superButtonPressed. Cancel keeps the default behaviour.
     */
    @Override
    protected void buttonPressed(int buttonId) {
        switch(buttonId){
            case BUTTON_OK:{
                // Disabled first so a second click cannot start another send while one is running;
                // the error and send paths below re-enable it.
                disableButton();
                String message=checkParam();
                // checkParam returns the literal "1" when valid and otherwise the text of the
                // message to show.
                if(!("1".equals(message))){
                    setErrorMessageLabel(message);
                }else{
                    sendText();
                }

                break;
            }case BUTTON_CANCEL:{
                super.buttonPressed(buttonId);
                break;
            }
        }

    }
    private void setErrorMessageLabel(final String message){
        // Also called from the sending job, so the widgets are reached on the display thread.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                messageLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
                messageLabel.setText(message);
                enableButton();
            }
        });
    }

    /**
     * Shows the blue in-progress message before the Job starts, so the user sees feedback while
     * the request runs.
     */
    private void sendText() {
        messageLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
        messageLabel.setText(Messages.DiscussDialog_1);
        final String content =text.getText();
        // Checkbox states and the manual path are copied into finals here so the job thread does
        // not read the widgets.
        final boolean sendScreenShot =sendScreenShotButton.getSelection();
        final boolean sendManuallyScreenShot =sendManuallyScreenShotButton.getSelection();
        final String manuallyPath =fileManuallyText.getText();
        // The widgets are read here, on the UI thread. The request runs in the Job's thread, and
        // the label and button updates go back to the display thread.
        new Job(Messages.DiscussDialog_4) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // The Runnable is invoked directly with run(), so its body executes synchronously
                // in the Job's thread; its early returns just end the job.
                new Runnable() {
                    public void run() {
                        // A fresh client per send: body fields are added first, then the files,
                        // and excute is called once after both.
                        HttpClientUtils client =HttpClientUtils.getInstance("FeedbackAction!send");
                        EnvironmentInfo info=EnvironmentInfo.getDefault();
                        // Form fields sent with every request: the message, the logged-in username
                        // as email, and OS, IDE and JVM details from EnvironmentInfo.
                        HashMap<String, String> userInfoMap =new HashMap<String, String>();
                        userInfoMap.put("content", content);
                        userInfoMap.put("email",UserAuth.getUsername());
                        userInfoMap.put("osname", info.getOsName());
                        userInfoMap.put("osbit", info.getOsbit());
                        userInfoMap.put("ideversion", info.getIdeVersion());
                        userInfoMap.put("jvmversion", info.getJvmVersion());
                        client.addRequestBody(userInfoMap);
                        File ssFile=null;
                        // The automatic screenshot is attached only if its checkbox was ticked, a
                        // path was delivered and the file still exists; a missing file is skipped
                        // silently, unlike the chosen image.
                        if(sendScreenShot&&StringUtil.isNotBlank(screenShotPath_)){

                                ssFile =new File(screenShotPath_);
                                if(ssFile.exists()){
                                    client.addFileBody("ScreenShot", ssFile);
                                }

                        }
                        File mFile=null;
                        // The chosen image is checked in order: non-blank path, existing file,
                        // recognised extension. The first failure shows its message, re-enables OK
                        // and ends the job before any request is sent.
                        if(sendManuallyScreenShot){
                           String path=manuallyPath;
                           if(!StringUtil.isNotBlank(path)){
                               setErrorMessageLabel("请选择图片文件！");
                               return;
                            }
                            mFile=new File(path);
                            if(!mFile.exists()){
                                setErrorMessageLabel("图片文件不存在，请确认！");
                                return;
                             }
                            if(!checkManullyFile(mFile.getName())){
                                setErrorMessageLabel("图片文件格式不正确，请确认！");
                                return;
                             }
                            client.addFileBody("ScreenShot01", mFile);
                        }
                        // Response code "1001" counts as success, "999" shows the DiscussDialog_2
                        // message, and any other code shows the server's rspdesc.
                        ResponseObj responseObj =client.excute();
                        String message="";
                        boolean isSuc=false;
                        if("1001".equals(responseObj.getRspcode())){
                            isSuc=true;
                        }else if("999".equals(responseObj.getRspcode())){
                            message=Messages.DiscussDialog_2;

                        }else{
                            message=responseObj.getRspdesc();
                        }
                        if(!isSuc){
                            setErrorMessageLabel(message);
                        }else{
                            // After success the captured image and then its parent directory are
                            // deleted; the directory delete succeeds only if it is empty by then.
                            if(ssFile!=null&&ssFile.exists()){
                                    ssFile.delete();
                                    ssFile.getParentFile().delete();
                            }
                            // Closes the dialog through Dialog.buttonPressed on the display
                            // thread; the enableButton call that follows finds the widgets
                            // disposed and does nothing.
                            superButtonPressed(BUTTON_OK);
                        }
                        enableButton();
                    }
                    // Accepts a name ending in a dot plus any non-blank listed extension; endsWith
                    // is case-sensitive, so "a.PNG" passes only if the list holds "PNG".
                    private boolean checkManullyFile(String fileName) {
                        if(StringUtil.isBlank(fileName)){
                            return false;
                        }
                        for(String extend:CoreActivator.imageExtensions){
                            if(!StringUtil.isBlank(extend)&&fileName.endsWith("."+extend)){
                                return true;
                            }
                        }


                        return false;
                    }

                }.run();
                // The job always reports OK; outcomes reach the user only through the message
                // label.
                return Status.OK_STATUS;
            }
        }.schedule();


    }
    /**
     * Inside the anonymous Runnable, super would not reach Dialog. This helper calls
     * Dialog.buttonPressed directly, on the display thread, and skips the validating override
     * above.
     */
    private void superButtonPressed(final int buttonId) {
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                DiscussDialog.super.buttonPressed(buttonId);
            }
        });
    }

    /**
     * Returns "1" for a non-blank message and otherwise DiscussDialog_8, which buttonPressed puts
     * in the label.
     */
    public String checkParam() {
        String isSucces="1";
        String content=text.getText();
        if(StringUtil.isBlank(content)){
            isSucces=Messages.DiscussDialog_8;
        }
        return isSucces;
    }

    // overriding this method allows you to create a button in your
    // dialog and add custom functionality to it
    protected void createButtonsForButtonBar(Composite parent) {
        button_ok = createButton(parent, BUTTON_OK,Messages.DiscussDialog_10, true);
        // Runs while the dialog is being built, so the dialog does not finish opening until the
        // screenshot handler has delivered a path.
        waiteScreenShot();

    }
    /**
     * Called from the screenshot handler after it stores the path, waking any thread blocked in
     * waiteScreenShot.
     */
    public void notifyScreenShot(){
        synchronized (screenShotLock) {
            screenShotLock.notifyAll();
        }
    }
    // blocks until the screenshot handler has delivered a path
    public void waiteScreenShot(){
        synchronized (screenShotLock) {
            // Checking under the lock means a path delivered before this call skips the wait
            // entirely; an interrupt ends the wait even if the path is still blank.
            if(StringUtil.isBlank(screenShotPath_)){
                try {
                    screenShotLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Runs on the display thread so the job thread can call it; the disposal checks make it a
     * no-op once the dialog has closed.
     */
    private void enableButton(){
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                if(!container.isDisposed() && !button_ok.isDisposed()){
                    button_ok.setEnabled(true);
                }
            }
        });
    }

    /**
     * Its only caller is buttonPressed on the UI thread, so it touches the button directly.
     */
    private void disableButton(){
        if(!container.isDisposed() && !button_ok.isDisposed()){
            button_ok.setEnabled(false);
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.DiscussDialog_11);
    }

    public DiscussDialog(Shell parentShell) {
        super(parentShell);
        // Copies the parent shell's bounds with a negative x or y clamped to 0; bounds (-8, -8,
        // 1296, 736) become (0, 0, 1296, 736).
        Rectangle rectangle =new Rectangle(parentShell.getBounds().x>0?parentShell.getBounds().x:0,parentShell.getBounds().y>0?parentShell.getBounds().y:0,parentShell.getBounds().width,parentShell.getBounds().height);
        // The handler stores the path it receives and wakes waiteScreenShot, which lets
        // createButtonsForButtonBar finish.
        new ScreenShot("ScreenShot","png",rectangle,new ScreenShotHandler() {

            @Override
            public void getScreenShotPath(String scPath) {
                screenShotPath_=scPath;
                notifyScreenShot();

            }
        });

    }

}
