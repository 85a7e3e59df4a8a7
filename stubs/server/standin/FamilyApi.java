// Part of the stand-in for the app's servers (which can't be had): contact book.
// seed.json "termdata": gbid -> the term's tiles and pages as the teachers entered them; what a
// parent writes is kept per user in each page's "parents" (userid -> fields) and read back from there.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class FamilyApi {
	private FamilyApi() {
	}

	public static void register(StandIn s) {
		s.register("termlist", FamilyApi::termlist);
		s.register("ml", r -> {
			if (!r.checkKey("ml", "userid", "gbid")) return;
			JsonArray a = new JsonArray();
			for (JsonElement id : need(term(r), "tiles").getAsJsonArray()) {
				JsonObject o = new JsonObject();
				o.add("id", id);
				a.add(o);
			}
			r.ok(a);
		});
		s.register("xqjy", r -> {
			if (r.checkKey("xqjy", "userid", "gbid")) r.ok(need(term(r), "xqjy"));
		});
		s.register("wdbj", FamilyApi::wdbj);
		s.register("yebx", r -> list(r, "yebx", "parpoint", null, "parword", ""));
		s.register("myjb", r -> list(r, "myjb", "parword", "", "myword", ""));
		s.register("gcpj", r -> list(r, "gcpj", "parpoint", null));
		s.register("yebxsave", r -> {
			// the app signs the literal ",0,0" that it does not send
			if (!r.checkKeyOf("yebxsave" + r.param("userid", "") + r.param("gbid", "") + r.param("parpoint", "") + ",0,0" + r.param("diaryid", ""))) return;
			if (!r.need("parpoint").matches("[0-5](,[0-5]){7}")) throw new Req.Fail("评分格式错误");
			save(r, page(r, "yebx"), "parpoint", "parword");
		});
		s.register("myjbsave", r -> {
			if (r.checkKey("myjbsave", "userid", "gbid", "parword", "diaryid")) save(r, page(r, "myjb"), "parword", "myword");
		});
		s.register("gcpjsave", r -> {
			if (!r.checkKey("gcpjsave", "userid", "gbid", "parpoint")) return;
			JsonObject p = page(r, "gcpj");
			if (Store.num(p, "index", 0) != r.intParam("index", -1)) throw new Req.Fail("评价不存在");
			if (!r.need("parpoint").matches("[0-5](,[0-5]){" + (p.getAsJsonArray("items").size() - 1) + "}")) throw new Req.Fail("评分格式错误");
			save(r, p, "parpoint");
		});
		s.register("zyjy", r -> {
			if (r.checkKey("zyjy", "userid", "gbid")) r.ok(Store.page(need(term(r), "zyjy").getAsJsonArray(), r.page()));
		});
		s.register("fzpg", r -> {
			if (r.checkKey("fzpg", "userid", "gbid")) r.ok(need(term(r), "fzpg"));
		});
		s.register("qmzp", r -> {
			if (r.checkKey("qmzp", "userid", "gbid")) r.ok(withParent(r, need(term(r), "qmzp").getAsJsonObject(), "myword", "", "parentword", ""));
		});
		s.register("qmzpsave", r -> {
			if (r.checkKey("qmzpsave", "userid", "gbid", "myword", "parentword")) save(r, need(term(r), "qmzp").getAsJsonObject(), "myword", "parentword");
		});
	}

	/** app=termlist: the terms of the user's class, newest first. */
	static void termlist(Req r) {
		if (!r.checkKey("termlist", "userid")) return;
		JsonArray a = new JsonArray();
		for (JsonObject t : r.store().terms(Store.str(r.user("userid"), "cid"))) a.add(Store.pick(t, "gbid", "term"));
		r.ok(a);
	}

	/** app=wdbj: the teachers of the user's class in result; the term's classpic and classnotice beside it. */
	static void wdbj(Req r) {
		if (!r.checkKey("wdbj", "userid", "gbid")) return;
		JsonObject w = need(term(r), "wdbj").getAsJsonObject();
		JsonArray a = new JsonArray();
		for (JsonObject u : r.store().where("users", "cid", Store.str(r.user("userid"), "cid")))
			if ("老师".equals(Store.str(u, "utype"))) {
				JsonObject o = Store.pick(u, "job", "tel");
				o.add("teaname", u.get("username"));
				a.add(o);
			}
		JsonObject o = r.envelope(1, "操作成功", a);
		o.addProperty("classpic", Store.str(w, "classpic"));
		o.addProperty("classnotice", Store.str(w, "classnotice"));
	}

	/** The term gbid of the user's class, with its contact-book data. */
	static JsonObject term(Req r) {
		JsonObject u = r.user("userid");
		JsonObject t = r.store().first("terms", "gbid", r.need("gbid"));
		if (t == null || !Store.str(t, "cid").equals(Store.str(u, "cid"))) throw new Req.Fail("学期不存在");
		JsonElement d = r.store().map("termdata").get(Store.str(t, "gbid"));
		if (d == null) throw new Req.Fail("本学期还没有内容");
		return d.getAsJsonObject();
	}

	static JsonElement need(JsonObject term, String section) {
		return Req.need(term.get(section), "本学期还没有这项内容");
	}

	/** The term's list section, each entry without "parents" but with this user's fields (name, default pairs; null = a 0 star per item). */
	static void list(Req r, String section, String... fieldDefaults) {
		if (!r.checkKey(section, "userid", "gbid")) return;
		JsonArray a = new JsonArray();
		for (JsonElement e : need(term(r), section).getAsJsonArray()) a.add(withParent(r, e.getAsJsonObject(), fieldDefaults));
		r.ok(a);
	}

	static JsonObject withParent(Req r, JsonObject page, String... fieldDefaults) {
		JsonObject o = page.deepCopy();
		o.remove("parents");
		JsonObject mine = parent(r, page);
		for (int i = 0; i < fieldDefaults.length; i += 2)
			o.addProperty(fieldDefaults[i], Store.str(mine, fieldDefaults[i], fieldDefaults[i + 1] == null ? zeros(page) : fieldDefaults[i + 1]));
		return o;
	}

	/** No stars yet: one 0 per rated item (gcpj items, else yebx's eight). */
	static String zeros(JsonObject page) {
		int n = page.has("items") ? page.getAsJsonArray("items").size() : 8;
		return String.join(",", java.util.Collections.nCopies(n, "0"));
	}

	/** The entry diaryid of the term's list section. */
	static JsonObject page(Req r, String section) {
		for (JsonElement e : need(term(r), section).getAsJsonArray())
			if (Store.str(e.getAsJsonObject(), "diaryid").equals(r.param("diaryid"))) return e.getAsJsonObject();
		throw new Req.Fail("记录不存在");
	}

	/** This user's fields of a page (null when none saved). */
	static JsonObject parent(Req r, JsonObject page) {
		JsonElement p = page.has("parents") ? page.getAsJsonObject("parents").get(r.param("userid")) : null;
		return p == null ? null : p.getAsJsonObject();
	}

	/** Keeps the named request parameters as this user's fields of the page. */
	static void save(Req r, JsonObject page, String... fields) {
		if (!page.has("parents")) page.add("parents", new JsonObject());
		JsonObject mine = parent(r, page);
		if (mine == null) page.getAsJsonObject("parents").add(r.param("userid"), mine = new JsonObject());
		for (String f : fields) mine.addProperty(f, r.param(f, ""));
		r.ok("", "保存成功");
	}
}
