/*
 * Creates projects and files in the workspace for the tests, and removes folders from disk.
 * project and file can be called repeatedly: each call creates only what is missing and otherwise
 * reuses or overwrites it.
 */
package com.prirovio.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/** Workspace projects and files for the tests. */
public final class Projects {
	private Projects() {}

	/**
	 * Creates the project only when it is absent but always opens it, since an existing project
	 * may be closed.
	 */
	public static IProject project(String name) throws CoreException {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!p.exists()) {
			p.create(null);
		}
		p.open(null);
		return p;
	}

	/** Creates or overwrites the file, with its folders. */
	public static IFile file(IProject project, String path, String content) throws CoreException {
		IFile f = project.getFile(path);
		// Creates each missing parent folder from the top down. src/js/a.js has 3 segments, so i=1
		// makes src and i=2 makes src/js.
		for (int i = 1; i < f.getProjectRelativePath().segmentCount(); i++) {
			IFolder folder = project.getFolder(f.getProjectRelativePath().uptoSegment(i));
			if (!folder.exists()) {
				folder.create(true, true, null);
			}
		}
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (f.exists()) {
			// An existing file is overwritten with force set and without keeping local history.
			f.setContents(in, true, false, null);
		} else {
			f.create(in, true, null);
		}
		return f;
	}

	/** Deletes the folder with all it holds, if it exists. */
	public static void delete(java.io.File dir) throws java.io.IOException {
		if (dir.exists()) {
			try (var files = java.nio.file.Files.walk(dir.toPath())) {
				// Reverse order puts every child path before its parent, so each folder is already
				// empty when its turn comes.
				files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}
}
