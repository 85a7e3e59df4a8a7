// Part of the stand-in for the app's servers (which can't be had): the one in-memory store, loaded
// from stubs/server/seed.json (gson trees), plus uploaded files (memory) and seeded files (disk).
// Every method is synchronized on the store; handlers already run holding that lock, and a test
// that walks a live list itself should do so inside synchronized (store) { ... }.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class Store {

	public static final int PAGE = 10;
	/** The AccountInfo fields (login, userinfo); ints: healthvip, isupdate. */
	public static final String[] ACCOUNT_FIELDS = { "userid", "account", "username", "nickname", "gender", "birthday", "headpic",
			"kid", "kname", "cid", "cname", "gbid", "token", "zzage", "healthvip", "isupdate" };

	public static final class FileData {
		public final String type;
		public final byte[] data;

		FileData(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	private final Path dir;
	private JsonObject root;
	private final Map<String, Long> lastIds = new HashMap<>();
	private final Map<String, FileData> uploads = new HashMap<>();

	private Store(Path dir) {
		this.dir = dir;
		reset();
	}

	/** stubs/server (relative to the working directory, Maven's project root) or -Dstandin.dir. */
	static Store load() {
		return new Store(Path.of(System.getProperty("standin.dir", "stubs/server")));
	}

	/** Back to the seed: drops every write, token and upload. */
	public synchronized void reset() {
		try {
			root = JsonParser.parseString(Files.readString(dir.resolve("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException("stand-in seed not found: " + dir.toAbsolutePath().resolve("seed.json"), e);
		}
		checkUrls(root, "");
		lastIds.clear();
		uploads.clear();
	}

	/** Seed media URLs are pasted raw into query strings by the app: no & # + % ? space or non-ASCII. */
	private static void checkUrls(JsonElement e, String where) {
		if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) checkUrls(en.getValue(), where + "." + en.getKey());
		else if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) checkUrls(x, where + "[]");
		else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String s = e.getAsString();
			if (s.startsWith("http") && s.matches("(?i).*\\.(png|jpe?g|gif|amr|mp3|mp4)$") && !s.matches("[\\x21-\\x7e&&[^&#+%?]]+"))
				throw new IllegalStateException("seed.json" + where + ": media URL must not contain & # + % ? spaces or non-ASCII: " + s);
		}
	}

	// ---- sections ----

	public synchronized JsonObject root() {
		return root;
	}

	/** A list section (created empty when missing). */
	public synchronized JsonArray list(String section) {
		if (!root.has(section) || !root.get(section).isJsonArray()) root.add(section, new JsonArray());
		return root.getAsJsonArray(section);
	}

	/** An object section such as health or programB (created empty when missing). */
	public synchronized JsonObject map(String section) {
		if (!root.has(section) || !root.get(section).isJsonObject()) root.add(section, new JsonObject());
		return root.getAsJsonObject(section);
	}

	/** The objects of a list section whose field equals value (compared as text), in store order. */
	public synchronized List<JsonObject> where(String section, String field, String value) {
		List<JsonObject> res = new ArrayList<>();
		for (JsonElement e : list(section))
			if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), field, null))) res.add(e.getAsJsonObject());
		return res;
	}

	public synchronized JsonObject first(String section, String field, String value) {
		List<JsonObject> l = where(section, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	public synchronized JsonObject add(String section, JsonObject o) {
		list(section).add(o);
		return o;
	}

	public synchronized boolean remove(String section, JsonObject o) {
		JsonArray a = list(section);
		for (int i = 0; i < a.size(); i++)
			if (a.get(i) == o) {
				a.remove(i);
				return true;
			}
		return false;
	}

	public synchronized int removeWhere(String section, String field, String value) {
		int n = 0;
		for (JsonObject o : where(section, field, value)) if (remove(section, o)) n++;
		return n;
	}

	/** A fresh numeric id for section's idField: above every id in the section and every id issued before. */
	public synchronized String nextId(String section, String idField) {
		long max = lastIds.getOrDefault(section + "." + idField, 0L);
		for (JsonElement e : list(section)) {
			try {
				max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), idField, "0")));
			} catch (RuntimeException ignored) {
			}
		}
		lastIds.put(section + "." + idField, max + 1);
		return String.valueOf(max + 1);
	}

	// ---- users, school ----

	public synchronized JsonObject user(String userid) {
		return first("users", "userid", userid);
	}

	public synchronized JsonObject userByAccount(String account) {
		return first("users", "account", account);
	}

	/** The user holding this token (null for null, "", "null" or an unknown token). */
	public synchronized JsonObject userByToken(String token) {
		return token == null || token.isEmpty() || token.equals("null") ? null : first("users", "token", token);
	}

	/** Issues a fresh token (replacing the user's previous one) and returns it. */
	public synchronized String issueToken(JsonObject user) {
		String t = UUID.randomUUID().toString().replace("-", "");
		user.addProperty("token", t);
		return t;
	}

	public synchronized JsonObject kindergarten(String kid) {
		return first("kindergartens", "kid", kid);
	}

	public synchronized JsonObject clazz(String cid) {
		return first("classes", "cid", cid);
	}

	/** The class's terms, newest first (by numeric gbid); index 0 is the current term. */
	public synchronized List<JsonObject> terms(String cid) {
		List<JsonObject> l = where("terms", "cid", cid);
		l.sort((a, b) -> Long.compare(num(b, "gbid", 0), num(a, "gbid", 0)));
		return l;
	}

	/** AccountInfo of a user: its fields, with kname / cname / gbid computed from kindergartens, classes, terms. */
	public synchronized JsonObject accountInfo(JsonObject u) {
		JsonObject a = pick(u, ACCOUNT_FIELDS);
		JsonObject k = kindergarten(str(u, "kid")), c = clazz(str(u, "cid"));
		if (k != null) a.addProperty("kname", str(k, "kname"));
		if (c != null) a.addProperty("cname", str(c, "cname"));
		List<JsonObject> t = terms(str(u, "cid"));
		if (!t.isEmpty()) a.addProperty("gbid", str(t.get(0), "gbid"));
		a.addProperty("healthvip", num(u, "healthvip", 0));
		a.addProperty("isupdate", num(u, "isupdate", 0));
		return a;
	}

	/** Health VIP is an entitlement: only a test's own call changes it. */
	public synchronized void setHealthVip(String userid, int vip) {
		if (user(userid) == null) throw new IllegalArgumentException("no user " + userid);
		user(userid).addProperty("healthvip", vip);
	}

	// ---- files ----

	/** Keeps uploaded bytes under a URL path such as /files/head/7_small.jpg (its _big / _middle names share them). */
	public synchronized void putUpload(String path, byte[] data) {
		uploads.put(canonical(path), new FileData(typeOf(path, data), data));
	}

	/** An upload (any host) or a seeded file stubs/server/files/<host>/<path>; _big / _middle fall back to _small. */
	public synchronized FileData file(String host, String path) {
		FileData f = uploads.get(canonical(path));
		if (f != null) return f;
		if (!host.matches("[a-z0-9-]+(\\.[a-z0-9-]+)*")) return null;
		Path base = dir.resolve("files").toAbsolutePath().normalize();
		for (String p : new String[] { path, canonical(path) }) {
			Path fp = base.resolve(host + "/" + p.replaceFirst("^/+", "")).normalize();
			if (fp.startsWith(base.resolve(host)) && Files.isRegularFile(fp)) {
				try {
					byte[] data = Files.readAllBytes(fp);
					return new FileData(typeOf(fp.getFileName().toString(), data), data);
				} catch (IOException e) {
					return null;
				}
			}
		}
		return null;
	}

	static String canonical(String path) {
		return path.replaceFirst("_(big|middle)(\\.[^./]*)?$", "_small$2");
	}

	public static String typeOf(String name, byte[] d) {
		if (d.length > 4 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
		if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
		if (d.length > 4 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' && d[3] == '8') return "image/gif";
		if (d.length > 5 && new String(d, 0, 5, StandardCharsets.ISO_8859_1).equals("#!AMR")) return "audio/amr";
		String n = name.toLowerCase(Locale.ROOT);
		String ext = n.substring(n.lastIndexOf('.') + 1);
		switch (ext) {
			case "png": return "image/png";
			case "jpg": case "jpeg": return "image/jpeg";
			case "gif": return "image/gif";
			case "amr": return "audio/amr";
			case "mp3": return "audio/mpeg";
			case "mp4": return "video/mp4";
			case "html": case "htm": return "text/html; charset=utf-8";
			case "json": return "application/json; charset=utf-8";
			case "txt": return "text/plain; charset=utf-8";
			default: return "application/octet-stream";
		}
	}

	// ---- helpers ----

	/** Page currpage (from 1) of PAGE items; a page past the end is empty. */
	public static <T> List<T> page(List<T> all, int currpage) {
		int from = Math.max(0, (currpage - 1) * PAGE);
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	public static JsonArray page(JsonArray all, int currpage) {
		List<JsonElement> l = new ArrayList<>();
		all.forEach(l::add);
		return array(page(l, currpage));
	}

	public static JsonArray array(Collection<? extends JsonElement> c) {
		JsonArray a = new JsonArray();
		c.forEach(a::add);
		return a;
	}

	/** A copy of the named fields (absent ones left out). */
	public static JsonObject pick(JsonObject src, String... fields) {
		JsonObject o = new JsonObject();
		for (String f : fields) if (src.has(f)) o.add(f, src.get(f).deepCopy());
		return o;
	}

	/** A field as text ("" when absent or null). */
	public static String str(JsonObject o, String field) {
		return str(o, field, "");
	}

	public static String str(JsonObject o, String field, String def) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A field as a number (def when absent or not numeric). */
	public static long num(JsonObject o, String field, long def) {
		try {
			return Long.parseLong(str(o, field, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static int num(JsonObject o, String field, int def) {
		return (int) num(o, field, (long) def);
	}

	public static JsonPrimitive text(Object v) {
		return new JsonPrimitive(String.valueOf(v));
	}

	/** The current time as text, e.g. now("yyyy-MM-dd HH:mm"). */
	public static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
