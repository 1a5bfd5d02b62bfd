// Stand-in for the account (sign-in) and feedback servers. A small HTTP server on the loopback address:
//   java StandInServer.java <port> <data folder>
// Accounts are kept in <data folder>/accounts.properties (email=password), login tokens in
// <data folder>/tokens.properties (email=token), so a saved login outlives a restart; what FeedbackAction!send
// receives is kept in <data folder>/feedback/<n>/ (fields.properties and the file parts).
// Every answer is JSON: {"rspcode":"1001"} on success, another code with "rspdesc" otherwise.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class StandInServer {
	private final Path data;
	private final Properties tokens;

	StandInServer(Path data) throws IOException {
		this.data = data;
		this.tokens = load("tokens.properties");
	}

	public static void main(String[] args) throws IOException {
		Path data = Paths.get(args[1]);
		Files.createDirectories(data.resolve("feedback"));
		StandInServer server = new StandInServer(data);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		http.createContext("/", server::handle);
		http.start();
		System.out.println("stand-in server on " + http.getAddress());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String action = ex.getRequestURI().getPath().substring(1);
		Map<String, byte[]> files = new LinkedHashMap<>();
		Map<String, String> fields = parse(ex, files);
		String answer;
		switch (action) {
		case "FeedbackAction!send": answer = feedback(fields, files); break;
		case "UserAction!login": answer = login(fields); break;
		case "UserAction!regist": answer = regist(fields); break;
		case "UserAction!relogin": answer = relogin(fields); break;
		case "UserAction!changePWD": answer = changePassword(fields); break;
		case "UserAction!forgetPWD":
			reply(ex, "text/html; charset=utf-8", "<html><body>请联系管理员重置密码。</body></html>");
			return;
		default: answer = code("404", "unknown action " + action);
		}
		reply(ex, "application/json; charset=utf-8", answer);
	}

	private String feedback(Map<String, String> fields, Map<String, byte[]> files) throws IOException {
		Path dir;
		try (var list = Files.list(data.resolve("feedback"))) {
			dir = Files.createDirectories(data.resolve("feedback").resolve(String.valueOf(list.count() + 1)));
		}
		Properties p = new Properties();
		p.putAll(fields);
		try (Writer w = Files.newBufferedWriter(dir.resolve("fields.properties"), StandardCharsets.UTF_8)) {
			p.store(w, null);
		}
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			Files.write(dir.resolve(f.getKey()), f.getValue());
		}
		return code("1001", "");
	}

	private Properties accounts() throws IOException {
		return load("accounts.properties");
	}

	private Properties load(String name) throws IOException {
		Properties p = new Properties();
		Path file = data.resolve(name);
		if (Files.exists(file)) {
			try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				p.load(r);
			}
		}
		return p;
	}

	private void save(Properties accounts) throws IOException {
		save(accounts, "accounts.properties", "email=password");
	}

	private void save(Properties p, String name, String comment) throws IOException {
		try (Writer w = Files.newBufferedWriter(data.resolve(name), StandardCharsets.UTF_8)) {
			p.store(w, comment);
		}
	}

	private String login(Map<String, String> f) throws IOException {
		String password = accounts().getProperty(f.getOrDefault("username", ""));
		if (password == null) {
			return code("1002", "账号不存在");
		}
		if (!password.equals(f.get("password"))) {
			return code("1003", "密码错误");
		}
		return token(f.get("username"));
	}

	private String token(String user) throws IOException {
		String token = UUID.randomUUID().toString();
		tokens.setProperty(user, token);
		save(tokens, "tokens.properties", "email=token");
		return "{\"rspcode\":\"1001\",\"rspdesc\":\"\",\"token\":\"" + token + "\"}";
	}

	private boolean tokenOk(Map<String, String> f) {
		String token = tokens.getProperty(f.getOrDefault("username", ""));
		return token != null && token.equals(f.get("token"));
	}

	private String relogin(Map<String, String> f) throws IOException {
		return tokenOk(f) ? token(f.get("username")) : code("1004", "登录已过期，请重新登录");
	}

	private String regist(Map<String, String> f) throws IOException {
		Properties accounts = accounts();
		if (accounts.containsKey(f.get("username"))) {
			return code("1005", "账号已存在");
		}
		accounts.setProperty(f.get("username"), f.getOrDefault("password", ""));
		save(accounts);
		return code("1001", "");
	}

	private String changePassword(Map<String, String> f) throws IOException {
		Properties accounts = accounts();
		if (!tokenOk(f)) {
			return code("1004", "登录已过期，请重新登录");
		}
		if (!accounts.getProperty(f.get("username"), "").equals(f.get("oldpwd"))) {
			return code("1003", "原密码错误");
		}
		accounts.setProperty(f.get("username"), f.getOrDefault("newpwd", ""));
		save(accounts);
		return code("1001", "");
	}

	private static String code(String code, String desc) {
		return "{\"rspcode\":\"" + code + "\",\"rspdesc\":\"" + desc.replace("\"", "'") + "\"}";
	}

	private static void reply(HttpExchange ex, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The form fields of a multipart/form-data body; its file parts go into files. */
	private static Map<String, String> parse(HttpExchange ex, Map<String, byte[]> files) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return fields;
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + type.substring(b + 9))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attribute(headers, "name");
			if (attribute(headers, "filename") != null) {
				files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
			} else if (name != null) {
				fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static String attribute(String headers, String name) {
		int i = headers.indexOf(" " + name + "=\"");
		return i < 0 ? null : headers.substring(i + name.length() + 3, headers.indexOf('"', i + name.length() + 3));
	}
}
