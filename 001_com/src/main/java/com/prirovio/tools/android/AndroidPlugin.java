/*
 * Plug-in activator that, on start, resolves the bundled adb tool and the Android and iPhone
 * template packages to absolute file system paths and publishes them in public static fields, then
 * lets the preference store override the template version numbers. Those path fields stay null
 * until start runs, and the version fields keep their defaults when a preference is blank.
 */
package com.prirovio.tools.android;

import com.aptana.core.CorePlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;

import java.io.File;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class AndroidPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.prirovio.tools.android"; //$NON-NLS-1$

	// The shared instance
	private static AndroidPlugin plugin;
	
	// adb工具路径，以便在安装后获取adb.exe完整路径
	public static String ADB_PATH = null;
	
	// Android apk模板完整路径
	public static String ANDROID_BASE = null;
	
	// iPhone ipa模板完整路径
	public static String IPHONE_BASE = null;
	
	// Android模板版本号
	public static String ANDROID_BASE_VERSION = "0.3.0";
	
	// iPhone模板版本号
	public static String IPHONE_BASE_VERSION = "0.3.0";
	
	/**
	 * The constructor
	 */
	public AndroidPlugin() {
		
	}

	private static BundleContext context;

	/**
	 * Package-private access to the context saved in start; null before start and after stop.
	 */
	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		
		plugin = this;
		
		// adb工具路径，以便在安装后获取adb.exe完整路径
		Bundle bundle = bundleContext.getBundle();
		// FileLocator.toFileURL yields a local file URL, extracting the entry when the bundle is
		// packed, so the result is a plain path usable by external tools.
		ADB_PATH = new File(FileLocator.toFileURL(bundle.getResource("tools/adb.exe")).getFile()).getAbsolutePath();
		
		// Android apk模板完整路径
		ANDROID_BASE = new File(FileLocator.toFileURL(bundle.getResource("base/android_base.apk")).getFile()).getAbsolutePath();
		
		// iPhone ipa模板完整路径
		IPHONE_BASE = new File(FileLocator.toFileURL(bundle.getResource("base/iPhone_base.ipa")).getFile()).getAbsolutePath();
		
		// The paths are logged under the core plug-in's log, not this plug-in's.
		IdeLog.logInfo(CorePlugin.getDefault(), "ADB_PATH:" + ADB_PATH);
		IdeLog.logInfo(CorePlugin.getDefault(), "ANDROID_BASE:" + ANDROID_BASE);
		IdeLog.logInfo(CorePlugin.getDefault(), "IPHONE_BASE:" + IPHONE_BASE);
		
		// 从首选项读取模板版本号
		AndroidPlugin.context = bundleContext;
		// Blank or absent preference values leave the "0.3.0" defaults in place.
		if(getPreferenceStore() != null){
			String androidVer = getPreferenceStore().getString("android_version");
			if(StringUtil.isNotBlank(androidVer))
				ANDROID_BASE_VERSION = androidVer;
			String iPhoneVer = getPreferenceStore().getString("iphone_version");
			if(StringUtil.isNotBlank(iPhoneVer))
				IPHONE_BASE_VERSION = iPhoneVer;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		// Clears the shared state before the superclass stops the plug-in, the reverse of the
		// order used in start.
		AndroidPlugin.context = null;
		plugin = null;
		super.stop(bundleContext);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static AndroidPlugin getDefault() {
		return plugin;
	}

}
