// Stand-in for Aptana Studio 3's IURIMapper: maps a file store to the URI it is served at.
package com.aptana.core;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;

public interface IURIMapper {
	URI resolve(IFileStore fileStore);
}
