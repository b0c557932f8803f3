/*
 * Stand-in for the app's server, a PHP site that can't be had here. It answers the requests that
 * the app sends, on 127.0.0.1:7000 under /app/ (the res/values server_path), from the seed data in
 * seed.txt beside this file; members, password changes and shipment requests are kept in memory
 * while it runs. Plain JDK. Start it on its own with: java stubs/appserver/AppServer.java
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
	public static final int PORT = 7000;
	public static final Path SEED = Paths.get("stubs", "appserver", "seed.txt");

	/** Records by kind: area, enum, car, goods, line, member; shipment requests as they come. */
	public static final Map<String, List<Map<String, String>>> data = new ConcurrentHashMap<>();
	/** The last code sent to each mobile number: the text message a person would read. */
	public static final Map<String, String> codes = new ConcurrentHashMap<>();
	private static final SecureRandom random = new SecureRandom();
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Paths.get(args[0]) : SEED);
		System.out.println("AppServer: http://127.0.0.1:" + PORT + "/app/");
	}

	/** Loads the seed and starts listening; a second call does nothing. */
	public static synchronized void start(Path seed) throws IOException {
		if (server != null) {
			return;
		}
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\t");
			Map<String, String> record = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				record.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
			list(parts[0]).add(record);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/app/", AppServer::handle);
		server.start();
	}

	static List<Map<String, String>> list(String kind) {
		return data.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	private static void handle(HttpExchange ex) throws IOException {
		String page = ex.getRequestURI().getPath().substring("/app/".length());
		List<Map<String, String>> rows;
		synchronized (AppServer.class) {
			rows = answer(page, query(ex.getRequestURI().getRawQuery()));
		}
		if (rows == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		StringBuilder sb = new StringBuilder("{\"catalogs\":[");
		for (int i = 0; i < rows.size(); i++) {
			sb.append(i > 0 ? "," : "").append("{\"catalog\":").append(quote(json(rows.get(i)))).append('}');
		}
		byte[] body = sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static List<Map<String, String>> answer(String page, Map<String, String> q) {
		String typeid = q.getOrDefault("typeid", "");
		String action = q.getOrDefault("action", "");
		switch (page) {
		case "index_do.php":
			Map<String, String> m = member("userid", q.get("userid"));
			return one("return", m != null && m.get("pwd").equals(q.get("pwd")) ? "LOGIN" : "用户名或密码错误");
		case "sndsms.php":
			String mobile = q.getOrDefault("cellphone", "");
			if (mobile.isEmpty()) {
				return one("return", "手机号码不能为空");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("AppServer sndsms: " + mobile + " code " + code);
			return one("code", code);
		case "reg_new.php":
			return one("return", register(q));
		case "search_inc.php":
			if (action.equals("search") && typeid.equals("93")) {
				return select("area", "egroup", q.getOrDefault("place", ""));
			}
			if (action.equals("search") && typeid.equals("90")) {
				return list("enum");
			}
			if (action.equals("search")) {
				String kind = typeid.equals("7") ? "car" : typeid.equals("6") ? "goods" : typeid.equals("8") ? "line" : "";
				return search(list(kind), q);
			}
			if (action.equals("update") && typeid.equals("91")) {
				return one("return", q.containsKey("cellphone") ? resetPassword(q) : changePassword(q));
			}
			if (action.equals("insert") && typeid.equals("91")) {
				Map<String, String> shipment = new LinkedHashMap<>(q);
				shipment.remove("action");
				shipment.remove("typeid");
				list("shipment").add(shipment);
				System.out.println("AppServer shipment request: " + shipment);
				return one("return", "ok");
			}
			return new ArrayList<>();
		default:
			return null;
		}
	}

	private static String register(Map<String, String> q) {
		for (String key : new String[] {"cellphone", "userid", "userpwd", "userpwdok", "mtype"}) {
			if (q.getOrDefault(key, "").isEmpty()) {
				return "资料不完整";
			}
		}
		if (!q.get("userpwd").equals(q.get("userpwdok"))) {
			return "两次输入的密码不一致";
		}
		if (member("userid", q.get("userid")) != null) {
			return "用户名已存在";
		}
		Map<String, String> m = new LinkedHashMap<>();
		m.put("userid", q.get("userid"));
		m.put("pwd", q.get("userpwd"));
		m.put("cellphone", q.get("cellphone"));
		m.put("mtype", q.get("mtype"));
		list("member").add(m);
		return "注冊成功";
	}

	private static String resetPassword(Map<String, String> q) {
		Map<String, String> m = member("cellphone", q.get("cellphone"));
		if (m == null || q.getOrDefault("pwdok", "").isEmpty()) {
			return "手机号码未注册";
		}
		m.put("pwd", q.get("pwdok"));
		return "ok";
	}

	private static String changePassword(Map<String, String> q) {
		Map<String, String> m = member("userid", q.get("userid"));
		if (m == null || !m.get("pwd").equals(q.get("pwd")) || q.getOrDefault("pwdok", "").isEmpty()) {
			return "原密码错误";
		}
		m.put("pwd", q.get("pwdok"));
		return "ok";
	}

	private static Map<String, String> member(String key, String value) {
		List<Map<String, String>> found = select("member", key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<Map<String, String>> select(String kind, String key, String value) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : list(kind)) {
			if (r.get(key).equals(value)) {
				rows.add(r);
			}
		}
		return rows;
	}

	/** An empty filter lets every row pass; areas match their own evalue and those directly below. */
	static List<Map<String, String>> search(List<Map<String, String>> records, Map<String, String> q) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : records) {
			boolean ok = true;
			for (Map.Entry<String, String> f : q.entrySet()) {
				String value = f.getValue();
				if (value.isEmpty()) {
					continue;
				}
				switch (f.getKey()) {
				case "ztdestination":
				case "nativeplace":
					ok &= areaValues(value).contains(r.get(f.getKey()));
					break;
				case "trucktype":
				case "carlength":
					ok &= value.equals(r.get(f.getKey()));
					break;
				case "carlicense":
					ok &= r.get("truckgrades").contains(value);
					break;
				case "fromcompanyname":
				case "fromaddress":
					ok &= r.get(f.getKey()).contains(value);
					break;
				default:
				}
			}
			if (ok) {
				rows.add(r);
			}
		}
		return rows;
	}

	private static List<String> areaValues(String id) {
		List<String> values = new ArrayList<>();
		for (Map<String, String> a : list("area")) {
			if (a.get("id").equals(id) || a.get("reid").equals(id)) {
				values.add(a.get("evalue"));
			}
		}
		return values;
	}

	private static List<Map<String, String>> one(String key, String value) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put(key, value);
		List<Map<String, String>> rows = new ArrayList<>();
		rows.add(r);
		return rows;
	}

	private static String json(Map<String, String> r) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : r.entrySet()) {
			sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
		}
		return sb.append('}').toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
