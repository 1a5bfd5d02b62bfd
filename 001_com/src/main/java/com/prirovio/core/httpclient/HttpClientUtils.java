/*
 * Builds one multipart/form-data POST to the system property prirovio.server.url with the action
 * appended, and turns the JSON answer into a ResponseObj. Callers get a fresh instance from
 * getInstance, add fields and files, then call excute. Fields and files keep their insertion
 * order, and text fields are always sent before files. Every failure, whether connecting, writing,
 * reading or parsing, ends as code "999" with the exception text as the description.
 */
package com.prirovio.core.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.wink.json4j.JSONObject;

/**
 * One multipart POST to the server: its base address (setting prirovio.server.url) plus the action.
 */
public class HttpClientUtils {
	private final String action;
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	private HttpClientUtils(String action) {
		this.action = action;
	}

	public static HttpClientUtils getInstance(String action) {
		return new HttpClientUtils(action);
	}

	public void addRequestBody(HashMap<String, String> body) {
		fields.putAll(body);
	}

	public void addFileBody(String name, File file) {
		files.put(name, file);
	}

	/** Sends the request; the code is "999" when the server cannot be reached or answers no JSON. */
	public ResponseObj excute() {
		// A random boundary makes it unlikely that any field or file content contains the
		// separator.
		String boundary = "----" + UUID.randomUUID();
		try {
			// With the property unset, the URL is the bare action, which has no protocol, so URL
			// throws and the answer is "999".
			HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("prirovio.server.url", "") + action)
					.openConnection();
			// Waits at most 5 seconds to connect and 15 seconds on each read; a timeout also ends
			// as "999".
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream out = connection.getOutputStream()) {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					part(out, boundary, "name=\"" + field.getKey() + "\"", "text/plain; charset=UTF-8");
					// String.valueOf writes a null value as the text "null".
					out.write(String.valueOf(field.getValue()).getBytes(StandardCharsets.UTF_8));
				}
				for (Map.Entry<String, File> file : files.entrySet()) {
					part(out, boundary, "name=\"" + file.getKey() + "\"; filename=\"" + file.getValue().getName() + "\"",
							"application/octet-stream");
					// Each file is read whole into memory before it is written.
					out.write(Files.readAllBytes(file.getValue().toPath()));
				}
				// Each part opens with CRLF and the boundary, so this closing boundary with a
				// trailing "--" ends the last part's data and the body.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				in.transferTo(answer);
			}
			// A body that is not a JSON object makes this throw, so the result is "999".
			JSONObject json = new JSONObject(answer.toString(StandardCharsets.UTF_8));
			ResponseObj response = new ResponseObj(json.optString("rspcode"), json.optString("rspdesc"));
			// Copies every top-level key as a string, rspcode and rspdesc included; a missing key
			// reads as an empty string through optString.
			for (Iterator<?> keys = json.keys(); keys.hasNext();) {
				String key = String.valueOf(keys.next());
				response.put(key, json.optString(key));
			}
			return response;
		} catch (Exception e) {
			return new ResponseObj("999", e.toString());
		}
	}

	/**
	 * Writes a part header: CRLF, the boundary, the disposition and the content type, then the
	 * blank line that comes before the data.
	 */
	private static void part(OutputStream out, String boundary, String disposition, String type) throws IOException {
		out.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\nContent-Type: " + type
				+ "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
	}
}
