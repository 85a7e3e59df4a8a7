// Part of the stand-in for the app's servers (which can't be had): one request as a handler sees it
// (decoded parameters, the md5 key check) and its answer (program A's envelope, raw JSON or bytes).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Req {

	/** Thrown anywhere in a handler: answers the failure envelope with this message. */
	public static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public Fail(String info) {
			super(info);
		}
	}

	/** Parameters the app sends through URLEncoder (form-decoded: '+' is a space); all others are raw (%XX only). */
	public static final Set<String> E_PARAMS = Set.of("txt", "adate", "parword", "myword", "parentword", "con", "nickname", "username",
			"pwd", "oldpwd", "newpwd");
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpExchange ex;
	private final Store store;
	private final String method, host, path;
	private final int port;
	private final byte[] body;
	private final Map<String, String> params = new LinkedHashMap<>();

	private int status;
	private String type;
	private byte[] out;
	private JsonElement json; // serialised in finish()

	Req(HttpExchange ex, Store store) throws IOException {
		this.ex = ex;
		this.store = store;
		method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
		String h = ex.getRequestHeaders().getFirst("Host");
		h = h == null ? "" : h.trim().toLowerCase(Locale.ROOT);
		int colon = h.lastIndexOf(':');
		host = colon >= 0 && h.indexOf(']') < colon ? h.substring(0, colon) : h;
		path = ex.getRequestURI().getPath() == null ? "/" : ex.getRequestURI().getPath();
		port = ex.getLocalAddress().getPort();
		body = ex.getRequestBody().readAllBytes();
		split(ex.getRequestURI().getRawQuery());
		String ct = header("Content-Type");
		if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
			split(new String(body, StandardCharsets.UTF_8));
	}

	/** Split on '&', then on the first '='; the first occurrence of a name wins. */
	private void split(String q) {
		if (q == null || q.isEmpty()) return;
		for (String p : q.split("&")) {
			if (p.isEmpty()) continue;
			int eq = p.indexOf('=');
			params.putIfAbsent(eq < 0 ? p : p.substring(0, eq), eq < 0 ? "" : p.substring(eq + 1));
		}
	}

	// ---- request ----
	public String method() { return method; }
	public String host() { return host; }
	public String path() { return path; }
	public int port() { return port; }
	public byte[] body() { return body; }
	public String bodyText() { return new String(body, StandardCharsets.UTF_8); }
	public String header(String name) { return ex.getRequestHeaders().getFirst(name); }
	public Store store() { return store; }
	public Map<String, String> rawParams() { return params; }

	/** Parameter as the app meant it (E_PARAMS form-decoded, others %XX-decoded only); null when absent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? null : decode(v, E_PARAMS.contains(name));
	}

	public String param(String name, String def) {
		String v = param(name);
		return v == null ? def : v;
	}

	/** Parameter that must be present and non-empty, else Fail("缺少参数"). */
	public String need(String name) {
		String v = param(name);
		if (v == null || v.isEmpty()) throw new Fail("缺少参数" + name);
		return v;
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Program A's page number: currpage, from 1. */
	public int page() {
		return Math.max(1, intParam("currpage", 1));
	}

	/** Body as JSON (program B sends raw JSON). Fail when it is not a JSON object. */
	public JsonObject jsonBody() {
		try {
			return JsonParser.parseString(bodyText()).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail("请求格式错误");
		}
	}

	/** The user named by parameter `name` (e.g. "userid"), or Fail("用户不存在"). */
	public JsonObject user(String name) {
		return need(store.user(param(name, "")), "用户不存在");
	}

	/** v, or Fail(info) when v is null. */
	public static <T> T need(T v, String info) {
		if (v == null) throw new Fail(info);
		return v;
	}

	/**
	 * md5(prefix + values of the named parameters, decoded) against `key` (case ignored). On a mismatch
	 * answers the failure envelope and returns false: {@code if (!r.checkKey("diaryinfo", "userid", "diaryid")) return;}
	 */
	public boolean checkKey(String prefix, String... names) {
		StringBuilder sb = new StringBuilder(prefix);
		for (String n : names) sb.append(param(n, ""));
		return checkKeyOf(sb.toString());
	}

	/** Same check for a key computed over an arbitrary text (quirks such as yebxsave's literal ",0,0"). */
	public boolean checkKeyOf(String text) {
		String key = param("key");
		if (key != null && key.equalsIgnoreCase(md5(text))) return true;
		fail("参数校验失败");
		return false;
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** %XX decoding as UTF-8 bytes; '+' becomes a space only when form; a '%' without two hex digits stays. */
	public static String decode(String s, boolean form) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				bo.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c == '+' && form) {
				bo.write(' ');
			} else {
				int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
				bo.writeBytes(s.substring(i, end).getBytes(StandardCharsets.UTF_8));
				i = end - 1;
			}
		}
		return bo.toString(StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	// ---- answer (HTTP 200 for every API answer) ----

	/** Success envelope, code 1; result null becomes "". */
	public void ok(Object result) {
		envelope(1, "操作成功", result);
	}

	public void ok(Object result, String info) {
		envelope(1, info, result);
	}

	/** Failure: program A's envelope {"code":0,"info":info,"result":""}; on port 9003 program B's {"code":"1","error":info}. */
	public void fail(String info) {
		if (port == Integer.getInteger("standin.portB", 9003)) {
			JsonObject o = new JsonObject();
			o.addProperty("code", "1");
			o.addProperty("error", info);
			json(o);
		} else envelope(0, info, "");
	}

	/** {"code":code,"info":info,"result":result}; the object is returned so that extra top-level keys can be added. */
	public JsonObject envelope(int code, String info, Object result) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("info", info);
		o.add("result", toJson(result));
		json(o);
		return o;
	}

	/** Any JSON answer as it is. */
	public void json(JsonElement e) {
		status = 200;
		type = "application/json; charset=utf-8";
		json = e;
		out = null;
	}

	public void send(int status, String type, byte[] data) {
		this.status = status;
		this.type = type;
		out = data;
		json = null;
	}

	public void notFound() {
		send(404, "text/plain; charset=utf-8", "404 not found".getBytes(StandardCharsets.UTF_8));
	}

	public static JsonElement toJson(Object v) {
		if (v == null) return new JsonPrimitive("");
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof String) return new JsonPrimitive((String) v);
		return GSON.toJsonTree(v);
	}

	boolean answered() { return status != 0; }
	int status() { return status; }

	void finish() {
		if (json != null) {
			out = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
			json = null;
		}
	}

	void write() throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		boolean head = method.equals("HEAD") || out.length == 0;
		ex.sendResponseHeaders(status, head ? -1 : out.length);
		if (!head) try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
