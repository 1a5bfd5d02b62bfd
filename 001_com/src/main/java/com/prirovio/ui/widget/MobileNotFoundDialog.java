/*
 * Shows a fixed-layout dialog that explains why no phone was detected, lists Android and iOS
 * causes, and offers three buttons. buttonPressed routes each custom button ID: the two download
 * buttons open a vendor page in the system browser through openUrl and then close the dialog,
 * while cancel goes through the standard cancel path.
 */
package com.prirovio.ui.widget;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;

public class MobileNotFoundDialog extends Dialog
{
    /**
     * These custom IDs are handled by the switch in buttonPressed; an ID not listed there does
     * nothing when pressed.
     */
    public final static int CANCEL_ID = 1001;
    public final static int ANDROID_ID = 1002;
    public final static int ITUNES_ID = 1003;

    public MobileNotFoundDialog(Shell parentShell)
    {
        super(parentShell);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, ANDROID_ID, "下载Android手机助手 ", false);
        createButton(parent, ITUNES_ID, "下载iTunes", false);
        // Cancel is the default button and takes focus, so pressing Enter cancels rather than
        // starting a download.
        Button btn = createButton(parent, CANCEL_ID, "取消", true);
        btn.setFocus();
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        parent.getShell().setText("运行提示");

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // With a null layout every child is placed by its own setBounds call, and nothing moves
        // when the dialog is resized.
        composite.setLayout(null);

        CLabel lblNewLabel = new CLabel(composite, SWT.NONE);
        lblNewLabel.setImage(ResourceManager
                .getPluginImage("com.prirovio.ui", "icons/warning_st_obj.gif"));
        lblNewLabel.setBounds(10, 10, 317, 23);
        lblNewLabel.setText("没有检测到手机连接，可能的原因如下：");

        CLabel lblNewLabel_1 = new CLabel(composite, SWT.NONE);
        lblNewLabel_1.setBounds(142, 48, 274, 17);
        lblNewLabel_1.setText("1.电脑上没有安装手机USB驱动。");

        CLabel lblIositunes = new CLabel(composite, SWT.NONE);
        lblIositunes.setText("1.电脑上没有安装iTunes软件。");
        lblIositunes.setBounds(142, 113, 213, 17);

        Link link = new Link(composite, SWT.NONE);
        link.setBounds(382, 16, 59, 17);
        link.setText("<a>更多帮助</a>");
        link.setVisible(false);

        Label lblAndroid = new Label(composite, SWT.NONE);
        lblAndroid.setBounds(41, 48, 95, 17);
        lblAndroid.setText("Android手机：");

        CLabel lblusb = new CLabel(composite, SWT.NONE);
        lblusb.setText("2.手机未开启USB调试模式。");
        lblusb.setBounds(142, 77, 274, 17);

        Label lblIos = new Label(composite, SWT.NONE);
        lblIos.setText("iOS手机：");
        lblIos.setBounds(69, 113, 64, 17);

        return composite;
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        switch (buttonId)
        {
            case ANDROID_ID:
                androidPressed();
                break;
            case ITUNES_ID:
                itunesPressed();
                break;
            case CANCEL_ID:
                // cancelPressed sets the cancel return code before closing, unlike the download
                // paths, which only call close.
                cancelPressed();
                break;
            default:
                break;
        }
    }

    private void itunesPressed()
    {
        openUrl("http://www.apple.com.cn/itunes/download/");
        close();
    }

    /**
     * Any failure to parse the URL or launch the browser is only printed, so the callers close the
     * dialog either way.
     */
    private void openUrl(String url)
    {
        try
        {
            URI uri = new URI(url);
            // Desktop.browse hands the URI to the platform's default browser and throws
            // UnsupportedOperationException where that action is unsupported.
            Desktop.getDesktop().browse(uri);
        }
        catch (IOException | UnsupportedOperationException e)
        {
            e.printStackTrace();
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
    }

    private void androidPressed()
    {
        openUrl("http://www.360.cn/shoujizhushou/");
        close();
    }
}
