// Stand-in for Aptana Studio 3's URLEncoder: encodes the path, query and fragment of a URL.
package com.aptana.core.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class URLEncoder {

	/** The path, query and fragment with the characters a URI does not allow escaped. */
	public static String encode(String path, String query, String ref) {
		try {
			return new URI(null, null, path, query, ref).toASCIIString();
		} catch (URISyntaxException e) {
			return path;
		}
	}

	public static URL encode(URL url) {
		try {
			return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
					url.getQuery(), url.getRef()).toURL();
		} catch (Exception e) {
			return url;
		}
	}
}
