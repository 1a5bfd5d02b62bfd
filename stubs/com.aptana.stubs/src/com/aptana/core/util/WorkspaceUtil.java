// Stand-in for Aptana Studio 3's WorkspaceUtil: each user's code directory (the folder new projects
// go to, kept in the instance preferences) and moving projects between code directories.
package com.aptana.core.util;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class WorkspaceUtil {
	private static final String KEY = "codedir.";

	private static IEclipsePreferences node() {
		return InstanceScope.INSTANCE.getNode("com.aptana.core");
	}

	/** The user's code directory; the workspace folder until one is set. */
	public static String getCodeDir(String username) {
		return node().get(KEY + username, ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString());
	}

	/** Sets the user's code directory: 0, or -1 when it is not a writable folder. */
	public static int setNewCodeDir(String username, String dir) {
		File folder = new File(dir);
		if (!folder.isAbsolute() || !folder.isDirectory() || !folder.canWrite()) {
			return -1;
		}
		node().put(KEY + username, folder.getAbsolutePath());
		try {
			node().flush();
		} catch (BackingStoreException e) {
			return -1;
		}
		return 0;
	}

	/** Moves the projects that lie in the old code directory into the new one. */
	public static void moveCodeDirProjects(String oldDir, String newDir, IProgressMonitor monitor) {
		IPath old = IPath.fromOSString(oldDir);
		move(newDir, monitor, p -> p.getLocation() != null && old.isPrefixOf(p.getLocation()));
	}

	/** Moves every project of the workspace into the code directory. */
	public static void moveWorkspaceProjects(String newDir, IProgressMonitor monitor) {
		move(newDir, monitor, p -> true);
	}

	private static void move(String newDir, IProgressMonitor monitor, java.util.function.Predicate<IProject> which) {
		IPath target = IPath.fromOSString(newDir);
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		SubMonitor sub = SubMonitor.convert(monitor, projects.length);
		for (IProject project : projects) {
			try {
				if (project.isOpen() && which.test(project) && !target.isPrefixOf(project.getLocation())) {
					IProjectDescription description = project.getDescription();
					description.setLocation(target.append(project.getName()));
					project.move(description, true, sub.split(1));
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
}
