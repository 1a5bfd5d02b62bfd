/*
 * Keeps an answer as a string map in which rspcode and rspdesc are ordinary keys, so get reads
 * them too; put is package-private and used by HttpClientUtils to add the other fields.
 */
package com.prirovio.core.httpclient;

import java.util.HashMap;
import java.util.Map;

/**
 * A server's answer: its code ("1001" success, "999" network failure), description and other fields.
 */
public class ResponseObj {
	private final Map<String, String> fields = new HashMap<String, String>();

	public ResponseObj(String rspcode, String rspdesc) {
		fields.put("rspcode", rspcode);
		fields.put("rspdesc", rspdesc);
	}

	public String getRspcode() {
		return fields.get("rspcode");
	}

	public String getRspdesc() {
		return fields.get("rspdesc");
	}

	public String get(String key) {
		return fields.get(key);
	}

	void put(String key, String value) {
		fields.put(key, value);
	}
}
