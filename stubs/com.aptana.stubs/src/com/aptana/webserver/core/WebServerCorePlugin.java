// Stand-in for Aptana Studio 3's web server plug-in: a small built-in HTTP server on the loopback
// address that serves the workspace's files at /<project>/<path>.
package com.aptana.webserver.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

import com.aptana.core.IURIMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebServerCorePlugin {
	private static final WebServerCorePlugin DEFAULT = new WebServerCorePlugin();
	private BuiltinWebServer server;

	public static WebServerCorePlugin getDefault() {
		return DEFAULT;
	}

	public synchronized IURIMapper getBuiltinWebServer() {
		if (server == null) {
			try {
				server = new BuiltinWebServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	static class BuiltinWebServer implements IURIMapper {
		private final HttpServer http;

		BuiltinWebServer() throws IOException {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", this::serve);
			http.setExecutor(null);
			http.start();
		}

		public URI resolve(IFileStore fileStore) {
			IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(fileStore.toURI());
			if (files.length == 0) {
				return null;
			}
			InetSocketAddress a = http.getAddress();
			return URI.create("http://" + a.getAddress().getHostAddress() + ":" + a.getPort()
					+ files[0].getFullPath().toString());
		}

		private void serve(HttpExchange exchange) throws IOException {
			IPath path = IPath.fromPortableString(exchange.getRequestURI().getPath());
			IFile file = path.segmentCount() > 1 ? ResourcesPlugin.getWorkspace().getRoot().getFile(path) : null;
			Path local = file != null && file.getLocation() != null ? Paths.get(file.getLocation().toOSString()) : null;
			if (local == null || !Files.isRegularFile(local)) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(local);
			String type = URLConnection.guessContentTypeFromName(local.getFileName().toString());
			exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
