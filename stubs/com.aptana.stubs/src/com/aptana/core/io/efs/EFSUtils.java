// Stand-in for Aptana Studio 3's EFSUtils.
package com.aptana.core.io.efs;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class EFSUtils {
	public static IFileStore getFileStore(IResource resource) {
		try {
			return EFS.getStore(resource.getLocationURI());
		} catch (CoreException e) {
			return null;
		}
	}
}
