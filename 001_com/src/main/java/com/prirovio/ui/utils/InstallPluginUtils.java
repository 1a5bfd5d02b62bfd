package com.prirovio.ui.utils;

import com.aptana.ui.util.UIUtils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;

public class InstallPluginUtils {
	/** Tells the user that PHP support is not installed when the PHP editor plug-in is absent. */
	public static void notifyInstallPHP() {
		if (Platform.getBundle("com.aptana.editor.php") == null) {
			MessageDialog.openInformation(UIUtils.getActiveShell(), "提示", "尚未安装PHP插件，PHP文件的语法提示等功能无法使用。");
		}
	}
}
