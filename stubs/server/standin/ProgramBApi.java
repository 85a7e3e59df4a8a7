// Part of the stand-in for the app's servers (which can't be had): program B on port 9003.
// Requests are raw JSON bodies carrying the token (the two uploads: multipart, token in the query). The client
// URL-decodes every JSON answer as a whole before parsing it, so the whole answer is URL-encoded here; upload
// answers are plain JSON. Data: the seed's "programB" section.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProgramBApi {
	private ProgramBApi() {
	}

	static final String FILES = "http://" + StandIn.S + "/files/b/";

	public static void register(StandIn s) {
		json(s, StandIn.NC, "/login", ProgramBApi::login);
		json(s, StandIn.N, "/bind", ProgramBApi::bind);
		json(s, StandIn.S, "/unbind", ProgramBApi::unbind);
		json(s, StandIn.N, "/changePwd", ProgramBApi::changePwd);
		json(s, StandIn.NC, "/getMyProfile", ProgramBApi::profile);
		json(s, StandIn.S, "/getLastState", ProgramBApi::lastState);
		json(s, StandIn.N, "/getActivityList", ProgramBApi::activityList);
		json(s, StandIn.N, "/getActivityDetail", ProgramBApi::activityDetail);
		json(s, StandIn.NC, "/getNotificationList", ProgramBApi::notifications);
		json(s, StandIn.NC, "/getMessageList", ProgramBApi::messages);
		json(s, StandIn.NC, "/sendMessage", ProgramBApi::sendMessage);
		json(s, StandIn.S, "/getClassInfo", ProgramBApi::classInfo);
		json(s, StandIn.NC, "/getTeacherInfo", ProgramBApi::teacherInfo);
		json(s, StandIn.S, "/getCurriculum", (r, b) -> week(r, b, "curriculum"));
		json(s, StandIn.S, "/getFoods", (r, b) -> week(r, b, "foods"));
		json(s, StandIn.S, "/getAttendanceRecord", ProgramBApi::attendance);
		json(s, StandIn.S, "/getGrowingFile", ProgramBApi::growingFile);
		s.route(StandIn.S, "/uploadAvatar", ProgramBApi::uploadAvatar);
		s.route(StandIn.S, "/uploadPhoto", ProgramBApi::uploadPhoto);
	}

	interface Json {
		JsonObject answer(Req r, JsonObject body) throws Exception;
	}

	/** A JSON endpoint: its answer (or {"code":"1","error":...} on Req.Fail) sent URL-encoded as a whole. */
	static void json(StandIn s, String host, String path, Json h) {
		s.route(host, path, r -> {
			JsonObject o;
			try {
				o = h.answer(r, r.jsonBody());
			} catch (Req.Fail f) {
				o = new JsonObject();
				o.addProperty("code", "1");
				o.addProperty("error", f.getMessage());
			}
			r.send(200, "text/plain; charset=utf-8",
					URLEncoder.encode(Req.GSON.toJson(o), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
		});
	}

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("code", "0");
		return o;
	}

	// ---- the programB section ----

	static JsonArray arr(Req r, String name) {
		JsonObject b = r.store().map("programB");
		if (!b.has(name)) b.add(name, new JsonArray());
		return b.getAsJsonArray(name);
	}

	static List<JsonObject> all(Req r, String name) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : arr(r, name)) l.add(e.getAsJsonObject());
		return l;
	}

	static JsonObject find(Req r, String name, String field, String value) {
		for (JsonObject o : all(r, name)) if (Store.str(o, field).equals(value)) return o;
		return null;
	}

	static String nextId(Req r, String name) {
		long max = 0;
		for (JsonObject o : all(r, name)) max = Math.max(max, Store.num(o, "id", 0L));
		return String.valueOf(max + 1);
	}

	/** The parent holding this token, or Fail. */
	static JsonObject parent(Req r, String token) {
		JsonObject p = token == null || token.isEmpty() ? null : find(r, "parents", "token", token);
		if (p == null) throw new Req.Fail("登录已失效，请重新登录");
		return p;
	}

	static JsonObject parent(Req r, JsonObject body) {
		return parent(r, Store.str(body, "token"));
	}

	static JsonObject baby(JsonObject parent) {
		return parent.getAsJsonObject("baby");
	}

	/** {id, name, avatar_url} of a teacher or a parent (a parent is named by the child, as at login). */
	static JsonObject person(Req r, String id) {
		JsonObject o = new JsonObject();
		JsonObject t = find(r, "teachers", "id", id), p = find(r, "parents", "id", id);
		o.addProperty("id", id);
		o.addProperty("name", t != null ? Store.str(t, "name") : p != null ? Store.str(baby(p), "name") : "");
		o.addProperty("avatar_url", t != null ? Store.str(t, "avatar_url") : p != null ? Store.str(p, "avatar_url") : "");
		return o;
	}

	static JsonObject clazz(Req r, String id) {
		return Req.need(find(r, "classes", "id", id), "班级不存在");
	}

	/** Items for the parent's class or the whole school (class_id ""), newest first by the given field. */
	static List<JsonObject> forClass(Req r, String name, JsonObject parent, String dateField) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : all(r, name)) {
			String c = Store.str(o, "class_id");
			if (c.isEmpty() || c.equals(Store.str(parent, "class_id"))) l.add(o);
		}
		l.sort(newestFirst(dateField));
		return l;
	}

	static Comparator<JsonObject> newestFirst(String dateField) {
		return Comparator.comparing((JsonObject o) -> Store.str(o, dateField)).thenComparingLong(o -> Store.num(o, "id", 0L)).reversed();
	}

	// ---- endpoints ----

	/** {"phone","password"}: a fresh token and the parent's child, school and class. */
	static JsonObject login(Req r, JsonObject body) {
		JsonObject p = find(r, "parents", "phone", Store.str(body, "phone"));
		if (p == null || !Store.str(p, "password").equals(Store.str(body, "password"))) throw new Req.Fail("手机号或密码错误");
		String token = r.store().issueToken(p);
		JsonObject o = ok();
		o.addProperty("token", token);
		o.addProperty("uid", Store.str(p, "id"));
		o.addProperty("name", Store.str(baby(p), "name"));
		o.addProperty("avatar_url", Store.str(p, "avatar_url"));
		JsonObject b = new JsonObject();
		b.addProperty("id", Store.str(baby(p), "id"));
		o.add("baby", b);
		o.add("school", r.store().map("programB").get("school").deepCopy());
		o.add("class", clazz(r, Store.str(p, "class_id")).deepCopy());
		return o;
	}

	/** The parent's push device (one per parent, replaced on a new bind). */
	static JsonObject bind(Req r, JsonObject body) {
		JsonObject p = parent(r, body);
		for (String f : new String[] { "appid", "bd_id", "channel_id" }) if (Store.str(body, f).isEmpty()) throw new Req.Fail("缺少参数" + f);
		unbindAll(r, p);
		JsonObject b = Store.pick(body, "appid", "bd_id", "channel_id", "device");
		b.addProperty("parent_id", Store.str(p, "id"));
		arr(r, "binds").add(b);
		return ok();
	}

	static JsonObject unbind(Req r, JsonObject body) {
		unbindAll(r, parent(r, body));
		return ok();
	}

	static void unbindAll(Req r, JsonObject p) {
		JsonArray a = arr(r, "binds");
		for (int i = a.size() - 1; i >= 0; i--)
			if (Store.str(a.get(i).getAsJsonObject(), "parent_id").equals(Store.str(p, "id"))) a.remove(i);
	}

	static JsonObject changePwd(Req r, JsonObject body) {
		JsonObject p = parent(r, body);
		if (!Store.str(p, "password").equals(Store.str(body, "old_pwd"))) throw new Req.Fail("原密码错误");
		if (Store.str(body, "new_pwd").isEmpty()) throw new Req.Fail("新密码不能为空");
		p.addProperty("password", Store.str(body, "new_pwd"));
		return ok();
	}

	static JsonObject profile(Req r, JsonObject body) {
		JsonObject p = parent(r, body), b = baby(p), o = ok(), pr = new JsonObject();
		pr.addProperty("school_name", Store.str(r.store().map("programB").getAsJsonObject("school"), "name"));
		pr.addProperty("class_name", Store.str(clazz(r, Store.str(p, "class_id")), "name"));
		pr.addProperty("name", Store.str(b, "name"));
		pr.addProperty("birthday", Store.str(b, "birthday"));
		pr.addProperty("gender", Store.str(b, "gender"));
		o.add("profile", pr);
		return o;
	}

	static JsonObject activityItem(JsonObject a) {
		return Store.pick(a, "id", "date_time", "title", "can_participate");
	}

	/** The child's latest roll call, the latest activities and teachers' messages, today's foods and curriculum. */
	static JsonObject lastState(Req r, JsonObject body) {
		JsonObject p = parent(r, body), o = ok(), check = new JsonObject();
		List<JsonObject> calls = checkIns(r, p, "");
		check.addProperty("state", calls.isEmpty() ? "" : Store.str(calls.get(0), "type"));
		check.addProperty("date_time", calls.isEmpty() ? "" : Store.str(calls.get(0), "date_time"));
		if (!calls.isEmpty()) check.add("teacher", person(r, Store.str(calls.get(0), "teacher_id")));
		o.add("check_in", check);
		JsonArray acts = new JsonArray();
		for (JsonObject a : first3(forClass(r, "activities", p, "date_time"))) acts.add(activityItem(a));
		o.add("activity", acts);
		JsonArray comm = new JsonArray();
		for (JsonObject m : messagesOf(r, p, null)) {
			if (find(r, "teachers", "id", Store.str(m, "from_id")) == null || comm.size() == 3) continue;
			JsonObject c = Store.pick(m, "id", "date_time", "type", "content");
			c.addProperty("title", Store.str(m, "content"));
			c.addProperty("teacher_id", Store.str(m, "from_id"));
			c.addProperty("teacher_name", Store.str(person(r, Store.str(m, "from_id")), "name"));
			comm.add(c);
		}
		o.add("Communicate", comm);
		String today = Store.now("EEEE");
		o.add("foods", today(r, "foods", p, today));
		o.add("curriculum", today(r, "curriculum", p, today));
		return o;
	}

	static <T> List<T> first3(List<T> l) {
		return l.subList(0, Math.min(3, l.size()));
	}

	/** Today's entries of the weekly foods or curriculum as [{title, contents}]. */
	static JsonArray today(Req r, String name, JsonObject p, String weekday) {
		JsonArray res = new JsonArray();
		for (JsonObject d : weekOf(r, name, p))
			if (Store.str(d, "title").equals(weekday))
				for (JsonElement e : d.getAsJsonArray("day")) {
					JsonObject it = new JsonObject();
					it.addProperty("title", Store.str(e.getAsJsonObject(), "title"));
					it.add("contents", e.getAsJsonObject().get("course").deepCopy());
					res.add(it);
				}
		return res;
	}

	/** The weekly foods (the whole school) or curriculum (the parent's class). */
	static List<JsonObject> weekOf(Req r, String name, JsonObject p) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject d : all(r, name))
			if (!d.has("class_id") || Store.str(d, "class_id").equals(Store.str(p, "class_id"))) l.add(d);
		return l;
	}

	static JsonObject week(Req r, JsonObject body, String name) {
		JsonObject p = parent(r, body), o = ok();
		JsonArray a = new JsonArray();
		for (JsonObject d : weekOf(r, name, p)) a.add(Store.pick(d, "title", "day"));
		o.add(name, a);
		return o;
	}

	static JsonObject activityList(Req r, JsonObject body) {
		JsonObject o = ok();
		JsonArray a = new JsonArray();
		for (JsonObject act : forClass(r, "activities", parent(r, body), "date_time")) a.add(activityItem(act));
		o.add("activity", a);
		return o;
	}

	/** An activity of the parent's class or school, or Fail. */
	static JsonObject activity(Req r, JsonObject p, String id) {
		for (JsonObject a : forClass(r, "activities", p, "date_time")) if (Store.str(a, "id").equals(id)) return a;
		throw new Req.Fail("活动不存在");
	}

	static JsonObject activityDetail(Req r, JsonObject body) {
		JsonObject a = activity(r, parent(r, body), Store.str(body, "activity_id")), o = ok();
		JsonArray photos = new JsonArray();
		for (JsonObject ph : all(r, "photos")) {
			if (!Store.str(ph, "activity_id").equals(Store.str(a, "id"))) continue;
			JsonObject x = Store.pick(ph, "id", "take_time", "photo_url");
			x.add("owner", person(r, Store.str(ph, "owner_id")));
			photos.add(x);
		}
		o.add("photos", photos);
		return o;
	}

	static JsonObject notifications(Req r, JsonObject body) {
		JsonObject o = ok();
		JsonArray a = new JsonArray();
		for (JsonObject n : forClass(r, "notifications", parent(r, body), "date_time")) {
			JsonObject x = Store.pick(n, "id", "date_time", "type", "title", "content");
			x.add("from", person(r, Store.str(n, "from_id")));
			a.add(x);
		}
		o.add("message", a);
		return o;
	}

	/** The parent's messages (with one peer when peer is not null), newest first. */
	static List<JsonObject> messagesOf(Req r, JsonObject p, String peer) {
		String me = Store.str(p, "id");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject m : all(r, "messages")) {
			String from = Store.str(m, "from_id"), to = Store.str(m, "to_id");
			if ((from.equals(me) || to.equals(me)) && (peer == null || from.equals(peer) || to.equals(peer))) l.add(m);
		}
		l.sort(newestFirst("date_time"));
		return l;
	}

	/** {"token"} or {"token","id"}: the parent's messages, or only those with peer id. */
	static JsonObject messages(Req r, JsonObject body) {
		JsonObject o = ok();
		JsonArray a = new JsonArray();
		for (JsonObject m : messagesOf(r, parent(r, body), body.has("id") ? Store.str(body, "id") : null)) {
			JsonObject x = Store.pick(m, "id", "date_time", "type", "content");
			x.add("from", person(r, Store.str(m, "from_id")));
			x.add("to", person(r, Store.str(m, "to_id")));
			a.add(x);
		}
		o.add("message", a);
		return o;
	}

	/** {"token","to_id","to_type":"1" (a teacher),"content": URL-encoded}: stored as a new message. */
	static JsonObject sendMessage(Req r, JsonObject body) {
		JsonObject p = parent(r, body);
		if (!"1".equals(Store.str(body, "to_type")) || find(r, "teachers", "id", Store.str(body, "to_id")) == null)
			throw new Req.Fail("收信人不存在");
		String content = URLDecoder.decode(Store.str(body, "content"), StandardCharsets.UTF_8);
		if (content.trim().isEmpty()) throw new Req.Fail("不能发送空信息");
		JsonObject m = new JsonObject();
		m.addProperty("id", nextId(r, "messages"));
		m.addProperty("date_time", Store.now("yyyy-MM-dd HH:mm"));
		m.addProperty("type", "1");
		m.addProperty("from_id", Store.str(p, "id"));
		m.addProperty("to_id", Store.str(body, "to_id"));
		m.addProperty("content", content);
		arr(r, "messages").add(m);
		return ok();
	}

	static JsonObject classInfo(Req r, JsonObject body) {
		parent(r, body);
		String cid = Store.str(clazz(r, Store.str(body, "class_id")), "id");
		JsonObject o = ok();
		JsonArray a = new JsonArray();
		for (JsonObject t : all(r, "teachers"))
			if (t.getAsJsonArray("classes").contains(Store.text(cid))) a.add(Store.pick(t, "id", "isHeadmaster", "avatar_url", "name", "title"));
		o.add("teachers", a);
		return o;
	}

	static JsonObject teacherInfo(Req r, JsonObject body) {
		parent(r, body);
		JsonObject t = Req.need(find(r, "teachers", "id", Store.str(body, "teacher_id")), "老师不存在"), o = ok();
		JsonObject x = Store.pick(t, "id", "name", "desc", "phoneNumber");
		x.add("school", r.store().map("programB").get("school").deepCopy());
		o.add("teacher", x);
		JsonArray classes = new JsonArray();
		for (JsonElement c : t.getAsJsonArray("classes")) classes.add(clazz(r, c.getAsString()).deepCopy());
		o.add("class", classes);
		return o;
	}

	/** The child's roll calls whose date_time starts with date, newest first. */
	static List<JsonObject> checkIns(Req r, JsonObject p, String date) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : all(r, "check_in"))
			if (Store.str(c, "baby_id").equals(Store.str(baby(p), "id")) && Store.str(c, "date_time").startsWith(date)) l.add(c);
		l.sort(newestFirst("date_time"));
		return l;
	}

	/** {"token","date"}: the roll calls of that day (any prefix of yyyy-MM-dd HH:mm). */
	static JsonObject attendance(Req r, JsonObject body) {
		JsonObject p = parent(r, body), o = ok();
		if (Store.str(body, "date").isEmpty()) throw new Req.Fail("缺少参数date");
		JsonArray a = new JsonArray();
		for (JsonObject c : checkIns(r, p, Store.str(body, "date"))) {
			JsonObject x = Store.pick(c, "id", "type", "date_time");
			x.add("teacher", person(r, Store.str(c, "teacher_id")));
			a.add(x);
		}
		o.add("check_in", a);
		return o;
	}

	static JsonObject growingFile(Req r, JsonObject body) {
		String baby = Store.str(baby(parent(r, body)), "id");
		JsonObject o = ok();
		JsonArray a = new JsonArray();
		for (JsonObject g : all(r, "growing_file")) if (Store.str(g, "baby_id").equals(baby)) a.add(Store.str(g, "url"));
		o.add("images", a);
		return o;
	}

	// ---- uploads: multipart, token in the query, plain JSON answers ----

	/** The parts of a multipart body by name: the bytes between the blank line after the headers and the next delimiter. */
	static List<Object[]> parts(Req r) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(r.header("Content-Type")));
		if (!m.find()) throw new Req.Fail("上传格式错误");
		String body = new String(r.body(), StandardCharsets.ISO_8859_1), delim = "--" + m.group(1).trim();
		List<Object[]> res = new ArrayList<>();
		for (String part : body.split(Pattern.quote("\r\n" + delim) + "|^" + Pattern.quote(delim))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !n.find() || n.start() > head) continue;
			res.add(new Object[] { n.group(1), part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1) });
		}
		return res;
	}

	static byte[] part(List<Object[]> parts, String name) {
		for (Object[] p : parts) if (p[0].equals(name)) return (byte[]) p[1];
		return null;
	}

	/** Stores the picture of part "pic" under /files/b/NAME and returns its URL. */
	static String keep(Req r, List<Object[]> parts, String name) {
		byte[] pic = part(parts, "pic");
		if (pic == null || pic.length == 0) throw new Req.Fail("上传失败，图片为空");
		r.store().putUpload("/files/b/" + name, pic);
		return FILES + name;
	}

	/** Part "pic": the parent's new avatar; answers its URL. */
	static void uploadAvatar(Req r) {
		JsonObject p = parent(r, r.param("token"));
		long n = Store.num(p, "avatar_n", 0L) + 1;
		String url = keep(r, parts(r), "avatar_" + Store.str(p, "id") + "_" + n + ".jpg");
		p.addProperty("avatar_n", n);
		p.addProperty("avatar_url", url);
		JsonObject o = ok();
		o.addProperty("pic_url", url);
		r.json(o);
	}

	/** Parts "activity_id" (its value exactly) and "pic": a new photo of an activity the parent may take part in. */
	static void uploadPhoto(Req r) {
		JsonObject p = parent(r, r.param("token"));
		List<Object[]> parts = parts(r);
		byte[] id = part(parts, "activity_id");
		JsonObject a = activity(r, p, id == null ? "" : new String(id, StandardCharsets.UTF_8));
		if (!"1".equals(Store.str(a, "can_participate"))) throw new Req.Fail("该活动不能上传照片");
		String pid = nextId(r, "photos");
		JsonObject ph = new JsonObject();
		ph.addProperty("id", pid);
		ph.addProperty("activity_id", Store.str(a, "id"));
		ph.addProperty("take_time", Store.now("yyyy-MM-dd HH:mm"));
		ph.addProperty("photo_url", keep(r, parts, "ph" + pid + ".jpg"));
		ph.addProperty("owner_id", Store.str(p, "id"));
		arr(r, "photos").add(ph);
		r.json(ok());
	}
}
