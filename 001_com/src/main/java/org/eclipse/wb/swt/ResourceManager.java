package org.eclipse.wb.swt;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Files and images of plug-ins, the images cached until the IDE ends.
 */
public class ResourceManager {
	private static final Map<String, Image> images = new HashMap<String, Image>();

	/** The file at path in the bundle, or null when the bundle or the file is missing. */
	public static File getFile(String bundleId, String path) {
		Bundle bundle = Platform.getBundle(bundleId);
		URL url = bundle != null ? bundle.getEntry(path) : null;
		try {
			return url != null ? new File(FileLocator.toFileURL(url).getPath()) : null;
		} catch (Exception e) {
			System.err.println(NLS.bind(Messages.SWTResourceManager_ErrorMessage, path));
			return null;
		}
	}

	public static Image getPluginImage(String bundleId, String path) {
		String key = bundleId + ':' + path;
		Image image = images.get(key);
		if (image == null) {
			Bundle bundle = Platform.getBundle(bundleId);
			URL url = bundle != null ? bundle.getEntry(path) : null;
			if (url == null) {
				System.err.println(NLS.bind(Messages.SWTResourceManager_ErrorMessage, path));
				return null;
			}
			image = ImageDescriptor.createFromURL(url).createImage();
			images.put(key, image);
		}
		return image;
	}
}
