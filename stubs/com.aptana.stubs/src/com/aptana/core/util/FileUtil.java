// Stand-in for Aptana Studio 3's FileUtil: file checks and copies.
package com.aptana.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;

public class FileUtil {

	/** True when the file exists and its extension is the given one (any case). */
	public static boolean checkFileExistsAndExtension(IFile file, String extension) {
		return file != null && file.exists() && extension != null && extension.equalsIgnoreCase(file.getFileExtension());
	}

	/** Copies the folder from, with everything in it, to the folder to. */
	public static void copyDirectiory(String from, String to) throws IOException {
		Path source = new File(from).toPath();
		Path target = new File(to).toPath();
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path dest = target.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(dest);
				} else {
					Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	public static void copyFile(File from, File to) throws IOException {
		to.getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
