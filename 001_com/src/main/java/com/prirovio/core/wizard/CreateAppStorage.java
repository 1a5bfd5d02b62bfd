/*
 * Serves content/wizard.html from the com.prirovio.ui bundle as read-only storage named "开始", with
 * no workspace path and no adapters.
 */
package com.prirovio.core.wizard;

import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * The start page: content/wizard.html of the user-interface plug-in.
 */
public class CreateAppStorage implements IStorage {
	public static final String PAGE = "content/wizard.html";

	public InputStream getContents() throws CoreException {
		try {
			// A missing bundle or entry raises an exception here; that exception, like an I/O
			// error, is rethrown as a CoreException with ERROR status.
			return Platform.getBundle("com.prirovio.ui").getEntry(PAGE).openStream();
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.prirovio.ui", e.getMessage(), e));
		}
	}

	public IPath getFullPath() {
		return null;
	}

	public String getName() {
		return "开始";
	}

	public boolean isReadOnly() {
		return true;
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
