/*
 * Lets the user choose a new default code directory, typed or picked with a directory browser, and
 * validates each edit: the path must be absolute and begin with one of the file system roots,
 * otherwise a red warning is shown and OK is disabled. On OK a changed path is created if missing
 * and passed to WorkspaceUtil.setNewCodeDir for the current user, and a negative result keeps the
 * dialog open with an error. Callers then read getNewCodeDir and getMoveProjects.
 */
package com.prirovio.ui.widget;

import com.aptana.core.util.StringUtil;
import com.aptana.core.util.WorkspaceUtil;
import com.aptana.editor.common.contentassist.Helper;
import com.prirovio.core.auth.UserAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class SwitchCodeDirDialog extends Dialog
{
    private Text codeDirText;
    private Label warnLabel;

    private String oldCodeDir = null;
    /**
     * Set only in okPressed; stays null if the dialog is cancelled.
     */
    private String newCodeDir = null;

    // -2 until the check box is toggled, then 1 (checked) or 0 (unchecked)
    private int moveProjects = -2;

    public SwitchCodeDirDialog(Shell parentShell, String oldCodeDir)
    {
        super(parentShell);
        this.oldCodeDir = oldCodeDir;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        parent.getShell().setText("变更默认代码存放目录");

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        container.setLayout(null);

        warnLabel = new Label(container, SWT.NONE);
        warnLabel.setAlignment(SWT.CENTER);
        warnLabel.setBounds(10, 10, 420, 17);
        warnLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));

        codeDirText = new Text(container, SWT.BORDER);
        codeDirText.setBounds(10, 41, 352, 23);
        // Validation runs only when the text is modified, so a prefilled directory leaves OK
        // enabled without being checked.
        if (StringUtil.isNotEmpty(oldCodeDir))
        {
            codeDirText.setText(oldCodeDir);
        }
        // Added after the initial setText, because the button bar does not exist yet during
        // createDialogArea and getButton would return null.
        codeDirText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                String dir = codeDirText.getText();
                String errorMessage = "请输入合法的目录路径。";

                try
                {
                    File dirFile = new File(dir);
                    // A relative path such as "code/app" fails here before any root comparison.
                    if (!dirFile.isAbsolute())
                    {
                        warnLabel.setText(errorMessage);
                        // The OK button stays disabled while the path is invalid.
                        getButton(IDialogConstants.OK_ID).setEnabled(false);
                        return;
                    }

                    List<String> roots = new ArrayList<String>();
                    // On Windows the roots are drive roots such as "C:\"; on Unix-like systems
                    // there is only "/", so every absolute path passes the next check.
                    for (File root : File.listRoots())
                    {
                        roots.add(root.getAbsolutePath());
                    }

                    boolean isRightRoot = false;
                    for (String root : roots)
                    {
                        // Forward slashes are normalised so that on Windows "C:/code" matches the
                        // root "C:\", and drive letters match in either case.
                        if (dir.replace("/", File.separator).toUpperCase().startsWith(root.toUpperCase()))
                        {
                            isRightRoot = true;
                            break;
                        }
                    }

                    if (!isRightRoot)
                    {
                        warnLabel.setText("请输入正确的磁盘名称。");
                        getButton(IDialogConstants.OK_ID).setEnabled(false);
                        return;
                    }

                    warnLabel.setText("");
                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                }
                catch (Exception e1)
                {
                    // Any exception during the checks is reported as an invalid path and disables
                    // OK.
                    warnLabel.setText(errorMessage);
                    getButton(IDialogConstants.OK_ID).setEnabled(false);
                }
            }
        });

        final Button fileButton = new Button(container, SWT.NONE);
        fileButton.setBounds(368, 39, 53, 27);
        fileButton.setText("浏览...");
        fileButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog dialog = new DirectoryDialog(fileButton.getShell());
                dialog.setText("变更默认代码存放目录");
                dialog.setMessage("请选择新的代码目录");
                String result = dialog.open();
                // open returns null when the chooser is cancelled, which leaves the text as it
                // was; setting the text fires the modify listener, so a chosen directory is
                // validated too.
                if (StringUtil.isNotEmpty(result))
                {
                    codeDirText.setText(result);
                }
            }
        });

        warnLabel.setText("");

        final Button button = new Button(container, SWT.CHECK);
        button.setBounds(10, 83, 228, 17);
        button.setText("移动上一次代码存放目录下的项目");

        button.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The state is read from the box itself, so once toggled moveProjects is always 1
                // or 0.
                if (button.getSelection())
                {
                    moveProjects = 1;
                }
                else
                {
                    moveProjects = 0;
                }
            }
        });
        return container;
    }

    @Override
    protected void okPressed()
    {
        newCodeDir = codeDirText.getText();
        // An empty or unchanged path skips the switch and just closes, with the current text kept
        // as the result.
        if (StringUtil.isNotEmpty(newCodeDir) && !newCodeDir.equals(oldCodeDir))
        {
            File newCodeDirFile = new File(newCodeDir);
            if (!newCodeDirFile.exists())
            {
                newCodeDirFile.mkdirs();
            }
            // Missing directories are created before the switch, and a negative result from
            // setNewCodeDir counts as failure.
            int result = WorkspaceUtil.setNewCodeDir(UserAuth.getUsername(), newCodeDir);
            if (result < 0)
            {
                // If the warning label can no longer be used, the failure goes unreported and the
                // dialog still closes.
                if (Helper.okToUse(warnLabel))
                {
                    warnLabel.setText("切换失败，如果你的代码目录是中文目录，请切换成英文目录重试。");
                    return;
                }
            }
        }
        if (Helper.okToUse(warnLabel))
        {
            warnLabel.setText("");
        }
        // super.okPressed sets the OK return code and closes the dialog.
        super.okPressed();
    }

    public String getNewCodeDir()
    {
        return newCodeDir;
    }

    /**
     * Returns -2 if the box was never toggled, which callers can tell apart from an explicit 0.
     */
    public int getMoveProjects()
    {
        return moveProjects;
    }
}
