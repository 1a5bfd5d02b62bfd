// Stand-in for Aptana Studio 3's HTMLIndexQueryHelper: which project HTML files include which scripts.
package com.aptana.editor.html.contentassist;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

import com.aptana.index.core.Index;

public class HTMLIndexQueryHelper {
	private static final Pattern SCRIPT_SRC = Pattern.compile("<script[^>]*\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']",
			Pattern.CASE_INSENSITIVE);

	/** Script file URI to the project-relative paths of the HTML files that include it. */
	public Map<String, Set<String>> getJSReferences(Index index) {
		final Map<String, Set<String>> result = new HashMap<>();
		if (index == null || index.getProject() == null) {
			return result;
		}
		try {
			// Aptana reads script references from its project index; this stub instead walks the
			// project and matches script src attributes in each HTML file.
			index.getProject().accept(resource -> {
				if (resource.getType() == IResource.FILE && isHTML(resource.getName())) {
					IFile html = (IFile) resource;
					Matcher m = SCRIPT_SRC.matcher(read(html));
					while (m.find()) {
						String src = m.group(1);
						IPath path = src.startsWith("/") ? org.eclipse.core.runtime.IPath.fromOSString(src.substring(1))
								: html.getProjectRelativePath().removeLastSegments(1).append(src);
						IFile script = html.getProject().getFile(path);
						if (script.getLocationURI() != null) {
							result.computeIfAbsent(script.getLocationURI().toString(), k -> new HashSet<>())
									.add(html.getProjectRelativePath().toString());
						}
					}
				}
				return true;
			});
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static boolean isHTML(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".html") || n.endsWith(".htm");
	}

	private static String read(IFile file) throws CoreException {
		try (InputStream in = file.getContents()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
