/*
 * Asks how to open a file from outside the workspace and records the user's choice. The
 * constructor's findProject flag picks both the message text and whether an import button is
 * offered, and buttonPressed maps that button to the IMPORT_ID return code while OK and Cancel
 * keep the standard handling. After the dialog closes, callers read the return code and isChecked
 * for the "don't show again" box.
 */
package com.prirovio.ui.widget;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class OpenExternalFileMessageDialog extends Dialog
{
    public final static String TIPS_ID = "com.prirovio.ui.open_external_file_message";
    public final static String SELECTOR = "com.prirovio.ui.open_external_file_selector";
    /**
     * Returned from getReturnCode when the import button is chosen; it differs from the standard
     * OK and Cancel IDs, 0 and 1.
     */
    public final static int IMPORT_ID = 5;

    private boolean checked = false;
    private boolean findProject = false;

    public OpenExternalFileMessageDialog(Shell parentShell, boolean findProject)
    {
        super(parentShell);
        this.findProject = findProject;
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        if (IMPORT_ID == buttonId)
        {
            // The return code must be set before close, because callers read it after open
            // returns.
            setReturnCode(IMPORT_ID);
            close();
        }
        else
        {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // There is exactly one default button: import when a project was found, otherwise the
        // ignore-and-open OK button.
        if (findProject)
        {
            createButton(parent, IMPORT_ID, "导入项目并打开此文件", true);
        }
        createButton(parent, IDialogConstants.OK_ID, "忽略并单独打开此文件", !findProject);
        createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        parent.getShell().setText("打开文件提示");

        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        container.setLayout(null);

        Label lblNewLabel = new Label(container, SWT.WRAP);
        lblNewLabel.setBounds(10, 22, 400, 61);
        lblNewLabel
                .setText("我们推荐你在HBuilder里为这个文件新建一个项目。"
                                + " 因为单独打开文件而不建立整体工程，将导致跨文件的引用提示、转到定义、重构等依赖工程的功能无法使用。");
        // The generic recommendation above is replaced when the file lies inside an existing
        // project.
        if (findProject)
        {
            lblNewLabel
                    .setText("检测到你要打开的文件在一个已存在的项目下，建议你在打开文件时导入该项目，"
                            + " 因为单独打开文件而不建立整体工程，将导致跨文件的引用提示、转到定义、重构等依赖工程的功能无法使用。");
        }

        final Button button = new Button(container, SWT.CHECK);
        button.setBounds(10, 89, 98, 17);
        button.setText("不再提示");

        // checked follows each change of the box, by mouse or keyboard, and is read by callers
        // through isChecked after the dialog closes.
        button.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                checked = button.getSelection();
            }
        });
        return container;
    }

    public boolean isChecked()
    {
        return checked;
    }
}
