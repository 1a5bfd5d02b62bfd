package com.prirovio.ui;

import com.prirovio.ui.action.CompareTips;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the user-interface plug-in.
 */
public class UiActivator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.prirovio.ui"; //$NON-NLS-1$
	/** Preference keys of the visual theme set-up. */
	public static final String SETTHEMEKEY = "isSetTheme"; //$NON-NLS-1$
	public static final String SYSTEM_DEFAULT_THEME_KEY = "system_default_theme"; //$NON-NLS-1$
	public static final String SYSTEM_DEFAULT_BRIGHT_KEY = "system_default_bright"; //$NON-NLS-1$

	private static UiActivator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// merges the bundled tips into the workspace's Tips.txt, off the UI thread
		new Thread(() -> {
			try {
				CompareTips.compareTips();
			} catch (Exception e) {
				getLog().error("Tips merge failed", e);
			}
		}, "compare tips").start();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static UiActivator getDefault() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/** The image at the bundle path, kept in the plug-in's image registry. */
	public static Image getImage(String path) {
		Image image = plugin.getImageRegistry().get(path);
		if (image == null) {
			plugin.getImageRegistry().put(path, getImageDescriptor(path));
			image = plugin.getImageRegistry().get(path);
		}
		return image;
	}
}
