// Part of the stand-in for the app's servers (which can't be had): health section:
// the Health/hc_* form POSTs on health.school.example (token issued at login, pp of this or the last
// minute, health VIP), the health portal page and the magazine pages on portal.kids-health.example.
// References (growth norms, vaccines, diseases, magazines, tests, term reports, morning checks) and
// the users' own records (growth, states, answers) are lists inside the seed's "health" section.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HealthApi {
	private HealthApi() {
	}

	public static final String PORTAL = "portal.kids-health.example";
	/** The app's pp: md5(yyyyMMddHHmm + this salt) (LocalData.getPP). */
	static final String SALT = "YOUR_API_SALT";
	/** The portal's links that the app opens as its own screens (HealthFragment). */
	static final String[][] LINKS = { { "growth", "成长曲线" }, { "vaccine", "疫苗接种" }, { "databank", "健康资料" },
			{ "magazine", "健康杂志" }, { "evaluation", "健康测评" }, { "morningcheck", "晨检记录" } };
	static final String[] FLAGS = { "jzdh", "fytx", "ks", "hlfy", "lbt", "pz", "fx", "hyb", "jzj", "zdgc" };

	interface Call {
		void handle(Req r, JsonObject user) throws Exception;
	}

	public static void register(StandIn s) {
		hc(s, "hc_grow_GetList", (r, u) -> r.ok(growthInfo(r.store(), u)));
		hc(s, "hc_grow_Save", HealthApi::growSave);
		hc(s, "hc_vaccine_GetList", HealthApi::vaccines);
		hc(s, "hc_diseases_GetList", HealthApi::diseases);
		hc(s, "hc_health_Save", HealthApi::stateSave);
		hc(s, "hc_zz_GetList", HealthApi::magazines);
		hc(s, "hc_version_GetList", HealthApi::versions);
		hc(s, "hc_test_GetList", HealthApi::tests);
		hc(s, "hc_test_Add", HealthApi::testAdd);
		hc(s, "hc_rep_term_GetList", HealthApi::termReport);
		hc(s, "hc_month_GetList", HealthApi::month);
		hc(s, "hc_days_GetList", HealthApi::day);
		s.route(PORTAL, "/", HealthApi::portal);
		s.route(PORTAL, "/zz/", HealthApi::magazinePage);
	}

	/** Health/NAME: the token's user, pp of this or the previous minute, health VIP; then the call. */
	static void hc(StandIn s, String name, Call c) {
		s.route(StandIn.HEALTH, "/Health/" + name, r -> {
			JsonObject u = Req.need(r.store().userByToken(r.param("token")), "登录已失效，请重新登录");
			String pp = r.param("pp", "");
			LocalDateTime now = LocalDateTime.now();
			DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
			if (!pp.equalsIgnoreCase(Req.md5(now.format(f) + SALT)) && !pp.equalsIgnoreCase(Req.md5(now.minusMinutes(1).format(f) + SALT)))
				throw new Req.Fail("参数校验失败");
			if (Store.num(u, "healthvip", 0) <= 0) throw new Req.Fail("您还没有开通健康服务");
			c.handle(r, u);
		});
	}

	/** A list inside the "health" section. */
	static JsonArray list(Store st, String name) {
		JsonObject h = st.map("health");
		if (!h.has(name)) h.add(name, new JsonArray());
		return h.getAsJsonArray(name);
	}

	static List<JsonObject> mine(Store st, String name, JsonObject u) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : list(st, name))
			if (Store.str(e.getAsJsonObject(), "userid").equals(Store.str(u, "userid"))) l.add(e.getAsJsonObject());
		return l;
	}

	static JsonObject byField(Store st, String name, String field, String value) {
		for (JsonElement e : list(st, name))
			if (Store.str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
		return null;
	}

	/** A date written with any separators, e.g. 2026/3/10, 2026-03-10; else Fail. */
	static LocalDate date(String s) {
		String[] p = s == null ? new String[0] : s.trim().split("\\D+");
		try {
			if (p.length == 3) return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (NumberFormatException | DateTimeException e) {
			// falls through
		}
		throw new Req.Fail("日期格式不正确");
	}

	// ---- growth ----

	/** The reference range for the child's gender and age now (nearest age in the norms). */
	static JsonObject norm(Store st, JsonObject u) {
		int age = age(u);
		JsonObject best = null;
		for (JsonElement e : list(st, "norms")) {
			JsonObject n = e.getAsJsonObject();
			if (Store.str(n, "gender").equals(Store.str(u, "gender"))
					&& (best == null || Math.abs(Store.num(n, "age", 0) - age) < Math.abs(Store.num(best, "age", 0) - age))) best = n;
		}
		return Req.need(best, "没有参考范围");
	}

	static int age(JsonObject u) {
		try {
			return Period.between(LocalDate.parse(Store.str(u, "birthday")), LocalDate.now()).getYears();
		} catch (DateTimeException e) {
			return 0;
		}
	}

	static List<JsonObject> growth(Store st, JsonObject u) {
		List<JsonObject> l = mine(st, "growth", u);
		l.sort((a, b) -> date(Store.str(a, "indate")).compareTo(date(Store.str(b, "indate"))));
		return l;
	}

	/** GrowthInfo: content (title after the child's name), mylist by date, isolist (one range). */
	static JsonObject growthInfo(Store st, JsonObject u) {
		JsonObject n = norm(st, u);
		JsonObject g = new JsonObject();
		g.addProperty("content", "的生长曲线（" + Store.num(n, "age", 0) + "岁" + Store.str(n, "gender") + "童参考范围）");
		JsonArray my = new JsonArray();
		for (JsonObject o : growth(st, u)) my.add(Store.pick(o, "indate", "height", "weight"));
		g.add("mylist", my);
		JsonArray iso = new JsonArray();
		iso.add(Store.pick(n, "minheight", "maxheight", "minweight", "maxweight"));
		g.add("isolist", iso);
		return g;
	}

	/** indate (kept as yyyy/M/d), height, weight: one record per date, replaced when saved again. */
	static void growSave(Req r, JsonObject u) {
		LocalDate d = date(r.param("indate"));
		String h = r.param("height", "").trim(), w = r.param("weight", "").trim();
		try {
			if (Double.parseDouble(h) <= 0 || Double.parseDouble(w) <= 0) throw new NumberFormatException();
		} catch (NumberFormatException e) {
			throw new Req.Fail("身高、体重格式不正确");
		}
		Store st = r.store();
		for (JsonObject o : mine(st, "growth", u))
			if (date(Store.str(o, "indate")).equals(d)) list(st, "growth").remove(o);
		JsonObject o = new JsonObject();
		o.addProperty("userid", Store.str(u, "userid"));
		o.addProperty("indate", d.getYear() + "/" + d.getMonthValue() + "/" + d.getDayOfMonth());
		o.addProperty("height", h);
		o.addProperty("weight", w);
		list(st, "growth").add(o);
		r.ok(growthInfo(st, u), "保存成功");
	}

	// ---- vaccines and data bank (one state per user and item) ----

	static int state(Store st, JsonObject u, String hid) {
		for (JsonObject o : mine(st, "states", u))
			if (Store.str(o, "hid").equals(hid)) return Store.num(o, "state", 0);
		return 0;
	}

	static void vaccines(Req r, JsonObject u) {
		JsonObject res = new JsonObject();
		JsonArray on = new JsonArray(), off = new JsonArray();
		for (JsonElement e : list(r.store(), "vaccines")) {
			JsonObject v = Store.pick(e.getAsJsonObject(), "hid", "title", "IV", "descript");
			int s = state(r.store(), u, Store.str(v, "hid"));
			v.addProperty("state", s);
			(s == 1 ? on : off).add(v);
		}
		res.add("on", on);
		res.add("off", off);
		r.ok(res);
	}

	/** Categories with their items' states; descipt names the chosen items ("" when none). */
	static void diseases(Req r, JsonObject u) {
		JsonArray res = new JsonArray();
		for (JsonElement e : list(r.store(), "diseases")) {
			JsonObject c = e.getAsJsonObject(), o = new JsonObject();
			o.addProperty("title", Store.str(c, "title"));
			StringBuilder chosen = new StringBuilder();
			JsonArray detail = new JsonArray();
			for (JsonElement de : c.getAsJsonArray("detail")) {
				JsonObject d = Store.pick(de.getAsJsonObject(), "hid", "name");
				int s = state(r.store(), u, Store.str(d, "hid"));
				d.addProperty("state", s);
				if (s == 1) chosen.append(Store.str(d, "name")).append(' ');
				detail.add(d);
			}
			o.addProperty("descipt", chosen.toString());
			o.add("detail", detail);
			res.add(o);
		}
		r.ok(res);
	}

	/** hid (a vaccine or a data-bank item), state 0/1. */
	static void stateSave(Req r, JsonObject u) {
		String hid = r.need("hid"), state = r.param("state", "");
		boolean known = byField(r.store(), "vaccines", "hid", hid) != null;
		for (JsonElement e : list(r.store(), "diseases"))
			for (JsonElement de : e.getAsJsonObject().getAsJsonArray("detail"))
				known |= Store.str(de.getAsJsonObject(), "hid").equals(hid);
		if (!known) throw new Req.Fail("项目不存在");
		if (!state.equals("0") && !state.equals("1")) throw new Req.Fail("状态不正确");
		JsonObject o = null;
		for (JsonObject s : mine(r.store(), "states", u))
			if (Store.str(s, "hid").equals(hid)) o = s;
		if (o == null) {
			o = new JsonObject();
			o.addProperty("userid", Store.str(u, "userid"));
			o.addProperty("hid", hid);
			list(r.store(), "states").add(o);
		}
		o.addProperty("state", Integer.parseInt(state));
		r.ok("", "保存成功");
	}

	// ---- magazines ----

	/** The issues for zzage, newest first (seed order), each a page on the portal. */
	static void magazines(Req r, JsonObject u) {
		String age = r.need("zzage");
		JsonArray res = new JsonArray();
		for (JsonElement e : list(r.store(), "magazines")) {
			JsonObject m = e.getAsJsonObject();
			if (!Store.str(m, "zzage").equals(age)) continue;
			JsonObject z = new JsonObject();
			z.addProperty("monthly", Store.str(m, "monthly"));
			z.addProperty("zzurl", "http://" + PORTAL + "/zz/" + Store.str(m, "id") + ".html");
			res.add(z);
		}
		r.ok(res);
	}

	static void magazinePage(Req r) {
		JsonObject m = byField(r.store(), "magazines", "id", r.path().replaceFirst("(?i)^/zz/", "").replaceFirst("\\.html$", ""));
		if (m == null) {
			r.notFound();
			return;
		}
		StringBuilder b = new StringBuilder("<h2>" + Store.str(m, "monthly") + "</h2><h3>" + Store.str(m, "title") + "</h3>");
		for (JsonElement a : m.getAsJsonArray("articles")) b.append("<p>").append(a.getAsString()).append("</p>");
		html(r, Store.str(m, "title"), b.toString());
	}

	// ---- portal ----

	/** /?uid=U: the child's health summary and the links to the app's health screens. */
	static void portal(Req r) {
		JsonObject u = r.store().user(r.param("uid", ""));
		if (!r.path().equals("/") || u == null || Store.num(u, "healthvip", 0) <= 0) {
			r.notFound();
			return;
		}
		Store st = r.store();
		StringBuilder b = new StringBuilder("<h2>" + Store.str(u, "username") + "的健康</h2>");
		List<JsonObject> g = growth(st, u);
		if (!g.isEmpty()) {
			JsonObject last = g.get(g.size() - 1);
			b.append("<p>最近测量：").append(Store.str(last, "indate")).append(" 身高").append(Store.str(last, "height"))
					.append("cm 体重").append(Store.str(last, "weight")).append("kg</p>");
		}
		int given = 0;
		for (JsonElement e : list(st, "vaccines"))
			if (state(st, u, Store.str(e.getAsJsonObject(), "hid")) == 1) given++;
		b.append("<p>已接种疫苗：").append(given).append("/").append(list(st, "vaccines").size()).append("</p>");
		b.append("<p>已完成测评：").append(mine(st, "answers", u).size()).append("/").append(list(st, "tests").size()).append("</p><ul>");
		for (String[] l : LINKS) b.append("<li><a href=\"http://" + PORTAL + "/app/" + l[0] + "\">" + l[1] + "</a></li>");
		html(r, "健康", b.append("</ul>").toString());
	}

	static void html(Req r, String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
		r.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	// ---- evaluation ----

	static void versions(Req r, JsonObject u) {
		JsonArray res = new JsonArray();
		for (JsonElement e : list(r.store(), "tests")) res.add(Store.pick(e.getAsJsonObject(), "testid", "version"));
		r.ok(res);
	}

	static JsonObject answerOf(Store st, JsonObject u, String testid) {
		for (JsonObject a : mine(st, "answers", u))
			if (Store.str(a, "testid").equals(testid)) return a;
		return null;
	}

	/** The chosen answers of a stored "qid=cid$qid=cid" (only those of the test). */
	static List<JsonObject> chosen(JsonObject test, String answers) {
		List<JsonObject> res = new ArrayList<>();
		for (String p : answers.split("\\$")) {
			String[] qc = p.split("=", 2);
			if (qc.length < 2) continue;
			for (JsonElement qe : test.getAsJsonArray("questions")) {
				if (!Store.str(qe.getAsJsonObject(), "questionid").equals(qc[0])) continue;
				for (JsonElement ae : qe.getAsJsonObject().getAsJsonArray("answers"))
					if (Store.str(ae.getAsJsonObject(), "choiceid").equals(qc[1])) res.add(ae.getAsJsonObject());
			}
		}
		return res;
	}

	/** testids "1,2": TestInfo for each, with the user's score ("0" = not taken) and chosen choices. */
	static void tests(Req r, JsonObject u) {
		Store st = r.store();
		JsonArray res = new JsonArray();
		for (String id : r.need("testids").split(",")) {
			JsonObject t = Req.need(byField(st, "tests", "testid", id.trim()), "测评不存在");
			JsonObject o = Store.pick(t, "testid", "testcontent", "instruction");
			JsonObject a = answerOf(st, u, id.trim());
			o.addProperty("score", a == null ? "0" : Store.str(a, "score"));
			JsonArray qs = new JsonArray();
			for (JsonElement qe : t.getAsJsonArray("questions")) {
				JsonObject q = Store.pick(qe.getAsJsonObject(), "title", "instruction", "choosetype");
				q.add("answer_List", qe.getAsJsonObject().get("answers").deepCopy());
				qs.add(q);
			}
			o.add("questions_List", qs);
			JsonArray picked = new JsonArray();
			if (a != null) for (JsonObject c : chosen(t, Store.str(a, "answers"))) picked.add(Store.pick(c, "choiceid"));
			o.add("result_List", picked);
			o.add("result_module_List", t.get("bands").deepCopy());
			res.add(o);
		}
		r.ok(res);
	}

	/** testid, answers "qid=cid$qid=cid" (choices of that test), score: replaces the user's earlier answers. */
	static void testAdd(Req r, JsonObject u) {
		Store st = r.store();
		String id = r.need("testid"), answers = r.param("answers", ""), score = r.param("score", "");
		JsonObject t = Req.need(byField(st, "tests", "testid", id), "测评不存在");
		if (answers.isEmpty()) throw new Req.Fail("请先作答");
		if (chosen(t, answers).size() != answers.split("\\$").length) throw new Req.Fail("答案不正确");
		if (!score.matches("\\d+")) throw new Req.Fail("分数不正确");
		JsonObject a = answerOf(st, u, id);
		if (a == null) {
			a = new JsonObject();
			a.addProperty("userid", Store.str(u, "userid"));
			a.addProperty("testid", Integer.parseInt(id));
			list(st, "answers").add(a);
		}
		a.addProperty("answers", answers);
		a.addProperty("score", score);
		r.ok("", "提交成功");
	}

	/**
	 * userid (the token's own), term (the class name, as the app sends it): the seed's report text and
	 * index, the advice of the user's chosen answers, and the growth records by month with the norm.
	 */
	static void termReport(Req r, JsonObject u) {
		Store st = r.store();
		if (!r.param("userid", "").equals(Store.str(u, "userid"))) throw new Req.Fail("无权查看");
		JsonObject rep = null;
		for (JsonObject o : mine(st, "termreports", u))
			if (Store.str(o, "cname").equals(r.param("term", ""))) rep = o;
		Req.need(rep, "暂无学期报告");
		JsonObject res = Store.pick(rep, "term", "report", "sumindex");
		JsonArray info = new JsonArray();
		for (JsonObject a : mine(st, "answers", u)) {
			JsonObject t = byField(st, "tests", "testid", Store.str(a, "testid"));
			if (t == null) continue;
			for (JsonObject c : chosen(t, Store.str(a, "answers"))) {
				if (Store.str(c, "title").isEmpty()) continue;
				JsonObject row = Store.pick(c, "title", "choice", "content", "result");
				row.addProperty("modulename", Store.str(t, "testcontent"));
				info.add(row);
			}
		}
		res.add("myhealthinfolist", info);
		Map<String, JsonObject> months = new LinkedHashMap<>(); // the last record of each month
		for (JsonObject g : growth(st, u)) {
			LocalDate d = date(Store.str(g, "indate"));
			months.put(d.getYear() + "/" + d.getMonthValue(), g);
		}
		JsonObject n = norm(st, u);
		JsonArray hl = new JsonArray(), wl = new JsonArray();
		for (Map.Entry<String, JsonObject> m : months.entrySet()) {
			JsonObject h = Store.pick(n, "minheight", "maxheight"), w = Store.pick(n, "minweight", "maxweight");
			h.addProperty("month", m.getKey());
			h.addProperty("height", Store.str(m.getValue(), "height"));
			w.addProperty("month", m.getKey());
			w.addProperty("weight", Store.str(m.getValue(), "weight"));
			hl.add(h);
			wl.add(w);
		}
		res.add("heightlist", hl);
		res.add("weightlist", wl);
		r.ok(res);
	}

	// ---- morning checks ----

	static JsonObject check(Store st, JsonObject u, LocalDate d) {
		for (JsonObject o : mine(st, "morningchecks", u))
			if (date(Store.str(o, "day")).equals(d)) return o;
		return null;
	}

	/** checktime (any day of the month): the month's days and states, that day's temperature, days attended. */
	static void month(Req r, JsonObject u) {
		LocalDate d = date(r.param("checktime"));
		JsonObject res = new JsonObject();
		JsonArray days = new JsonArray();
		int attended = 0;
		for (JsonObject o : mine(r.store(), "morningchecks", u)) {
			LocalDate od = date(Store.str(o, "day"));
			if (od.getYear() != d.getYear() || od.getMonthValue() != d.getMonthValue()) continue;
			JsonObject day = new JsonObject();
			day.addProperty("day", od.getYear() + "-" + od.getMonthValue() + "-" + od.getDayOfMonth());
			day.addProperty("daystate", Store.str(o, "state"));
			days.add(day);
			if (Store.str(o, "state").equals("1")) attended++;
		}
		res.add("days", days);
		JsonObject today = check(r.store(), u, d);
		if (today != null && !Store.str(today, "tw").isEmpty()) {
			res.addProperty("tw", Store.str(today, "tw"));
			res.addProperty("statedesc", Store.str(today, "statedesc"));
		}
		res.addProperty("chuqin", attended);
		r.ok(res);
	}

	/** checktime: that day's record; chuqin 1 when the child came, 0 (no values shown) otherwise. */
	static void day(Req r, JsonObject u) {
		JsonObject o = check(r.store(), u, date(r.param("checktime")));
		JsonObject res = new JsonObject();
		if (o == null) {
			res.addProperty("content", "当天没有晨检记录");
			res.addProperty("chuqin", 0);
		} else {
			res = Store.pick(o, "content", "intime", "outtime", "tw", "statedesc");
			res.addProperty("chuqin", Store.str(o, "state").equals("1") ? 1 : 0);
			for (String f : FLAGS) res.addProperty(f, Store.num(o, f, 0));
		}
		r.ok(res);
	}
}
