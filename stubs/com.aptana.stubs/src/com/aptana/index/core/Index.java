// Stand-in for Aptana Studio 3's Index: the index of one project.
package com.aptana.index.core;

import org.eclipse.core.resources.IProject;

public class Index {
	private final IProject project;

	public Index(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}
}
