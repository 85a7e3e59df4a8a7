// Part of the stand-in for the app's servers (which can't be had): home feed, account settings, password recovery, push registration.
// Also the diary book list, the friends' circle and likes (diarylist, friendindex, zan).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public final class HomeApi {
	private HomeApi() {
	}

	public static void register(StandIn s) {
		s.register("userinfoedit", HomeApi::userinfoedit);
		s.register("headpicupdate", HomeApi::headpicupdate);
		s.register("modifypwd", HomeApi::modifypwd);
		s.register("findpwd", HomeApi::findpwd);
		s.register("valfindpwd", HomeApi::valfindpwd);
		s.register("modpwd", HomeApi::modpwd);
		s.register("devregister", HomeApi::devregister);
		s.register("index", HomeApi::index);
		s.register("diarylist", HomeApi::diarylist);
		s.register("friendindex", HomeApi::friendindex);
		s.register("zan", HomeApi::zan);
		s.route(StandIn.IMG, "/pages/classnews/", HomeApi::classnewsPage);
	}

	// ---- account, settings ----

	/** app=userinfoedit&userid&gender&birthday&nickname&username, key md5("userinfoedit"+U+G+B). */
	static void userinfoedit(Req r) {
		if (!r.checkKey("userinfoedit", "userid", "gender", "birthday")) return;
		JsonObject u = r.user("userid");
		u.addProperty("gender", r.need("gender"));
		u.addProperty("birthday", r.need("birthday"));
		u.addProperty("nickname", r.need("nickname"));
		if (!r.param("username", "").isEmpty()) u.addProperty("username", r.param("username"));
		r.ok("", "修改成功");
	}

	/** app=headpicupdate&userid&headpic, key md5("headpicupdate"+U+URL). */
	static void headpicupdate(Req r) {
		if (!r.checkKey("headpicupdate", "userid", "headpic")) return;
		r.user("userid").addProperty("headpic", r.need("headpic"));
		r.ok("", "头像已更新");
	}

	/** app=modifypwd&userid&oldpwd&newpwd, key md5("modifypwd"+U+O+N): the old password must match. */
	static void modifypwd(Req r) {
		if (!r.checkKey("modifypwd", "userid", "oldpwd", "newpwd")) return;
		JsonObject u = r.user("userid");
		if (!Store.str(u, "pwd").equals(r.param("oldpwd", ""))) throw new Req.Fail("原密码错误");
		u.addProperty("pwd", r.need("newpwd"));
		r.ok("", "密码修改成功");
	}

	// ---- password recovery: findpwd -> valfindpwd -> modpwd; codes in section findpwd_codes ----

	/** app=findpwd&account&mobile, key md5("findpwd"+A+M): a 6-digit code for the account's own mobile. */
	static void findpwd(Req r) {
		if (!r.checkKey("findpwd", "account", "mobile")) return;
		JsonObject u = Req.need(r.store().userByAccount(r.param("account", "")), "账号不存在");
		if (!Store.str(u, "mobile").equals(r.param("mobile", ""))) throw new Req.Fail("手机号码与账号不符");
		r.store().removeWhere("findpwd_codes", "account", Store.str(u, "account"));
		JsonObject c = new JsonObject();
		c.addProperty("account", Store.str(u, "account"));
		c.addProperty("userid", Store.str(u, "userid"));
		c.addProperty("mobile", Store.str(u, "mobile"));
		c.addProperty("code", String.valueOf(100000 + new SecureRandom().nextInt(900000)));
		c.addProperty("verified", 0);
		c.addProperty("adate", Store.now("yyyy-MM-dd HH:mm:ss"));
		r.store().add("findpwd_codes", c);
		r.ok("", "验证码已发送");
	}

	/** app=valfindpwd&account&code&mobile, key md5("valfindpwd"+A+C+M): result the account's userid. */
	static void valfindpwd(Req r) {
		if (!r.checkKey("valfindpwd", "account", "code", "mobile")) return;
		JsonObject c = r.store().first("findpwd_codes", "account", r.param("account", ""));
		if (c == null || !Store.str(c, "mobile").equals(r.param("mobile", "")) || !Store.str(c, "code").equals(r.param("code", "")))
			throw new Req.Fail("验证码错误");
		c.addProperty("verified", 1);
		r.ok(Store.str(c, "userid"), "验证成功");
	}

	/** app=modpwd&userid&pwd, key md5("modpwd"+U+P): only after the user's code was verified. */
	static void modpwd(Req r) {
		if (!r.checkKey("modpwd", "userid", "pwd")) return;
		JsonObject u = r.user("userid");
		JsonObject c = r.store().first("findpwd_codes", "userid", Store.str(u, "userid"));
		if (c == null || Store.num(c, "verified", 0) != 1) throw new Req.Fail("请先验证手机号码");
		u.addProperty("pwd", r.need("pwd"));
		r.store().remove("findpwd_codes", c);
		r.ok("", "密码已重置，请用新密码登录");
	}

	/** app=devregister&userid&channel_id&device_user_id&kid, key md5("devregister"+U+C+D+K): one registration per user. */
	static void devregister(Req r) {
		if (!r.checkKey("devregister", "userid", "channel_id", "device_user_id", "kid")) return;
		JsonObject u = r.user("userid");
		r.store().removeWhere("push_registrations", "userid", Store.str(u, "userid"));
		JsonObject p = new JsonObject();
		p.addProperty("userid", Store.str(u, "userid"));
		p.addProperty("channel_id", r.need("channel_id"));
		p.addProperty("device_user_id", r.need("device_user_id"));
		p.addProperty("kid", r.param("kid", ""));
		p.addProperty("adate", Store.now("yyyy-MM-dd HH:mm:ss"));
		r.store().add("push_registrations", p);
		r.ok("", "注册成功");
	}

	// ---- home feed ----

	/**
	 * app=index&userid&kid&cid&currpage, key md5("index"+U+K+C): HomeInfo items newest first, built from
	 * the kindergarten's notices (tag 1, their h5 page), the contact book of the account's term (2 yebx,
	 * 3 myjb, 4 gcpj: one item each; 5 zyjy: one item for the pictures), class albums (6), the user's own
	 * diaries (7) and the class news (8 class notice, 9 teaching plan: pages served below; 10 feedback).
	 */
	static void index(Req r) {
		if (!r.checkKey("index", "userid", "kid", "cid")) return;
		Store st = r.store();
		JsonObject u = r.user("userid");
		String uid = Store.str(u, "userid"), kid = r.param("kid", ""), cid = r.param("cid", "");
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject n : st.where("notices", "kid", kid))
			items.add(home(1, "http://" + StandIn.API + "/h5/notice/" + Store.str(n, "id") + ".html", 1, Store.str(n, "con"), n));
		// the contact book of the term the app opens these screens with (the account's gbid)
		String gbid = Store.str(u, "gbid");
		JsonElement term = st.map("termdata").get(gbid);
		String[] kinds = { "yebx", "myjb", "gcpj", "zyjy" }, names = { "幼儿表现", "每月寄语", "过程评价", "园所图片" };
		for (int k = 0; term != null && k < kinds.length; k++) {
			JsonElement l = term.getAsJsonObject().get(kinds[k]);
			if (l == null || !l.isJsonArray() || l.getAsJsonArray().size() == 0) continue;
			if (k == 3) {
				items.add(home(5, gbid, 2, names[k] + "：" + l.getAsJsonArray().size() + "张", l.getAsJsonArray().get(0).getAsJsonObject()));
				continue;
			}
			for (JsonElement e : l.getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				items.add(home(2 + k, gbid, 2, (names[k] + "：" + Store.str(o, "title") + " " + Store.str(o, "teaword")).trim(), o));
			}
		}
		for (JsonObject a : st.where("albums", "cid", cid)) {
			JsonObject h = home(6, Store.str(a, "albumid"), 2, "班级相册：" + Store.str(a, "title"), a);
			List<JsonObject> photos = st.where("photos", "albumid", Store.str(a, "albumid"));
			if (!photos.isEmpty()) h.addProperty("img", Store.str(photos.get(0), "picurl"));
			items.add(h);
		}
		for (JsonObject n : st.where("classnews", "cid", cid))
			items.add(home(Store.num(n, "tag", 8), Store.str(n, "tagvalue"), 2, Store.str(n, "con"), n));
		for (JsonObject d : st.where("diaries", "userid", uid)) {
			JsonObject h = home(7, Store.str(d, "diaryid"), 3, Store.str(d, "txt"), d);
			h.addProperty("bg", Store.num(d, "bg", 1));
			likesAndReviews(st, h, Store.str(d, "diaryid"));
			items.add(h);
		}
		r.ok(Store.array(Store.page(newestFirst(items), r.page())));
	}

	/** http://img.school.example/pages/classnews/N.html: the page of the class news item whose tagvalue it is. */
	static void classnewsPage(Req r) {
		JsonObject n = Req.need(r.store().first("classnews", "tagvalue", "http://" + StandIn.IMG + r.path()), "页面不存在");
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/></head><body><h3>" + Store.str(n, "con") + "</h3><p>"
				+ Store.str(n, "date") + "</p>" + Store.str(n, "body") + "</body></html>";
		r.send(200, "text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** A HomeInfo: tag, tagvalue, type (icon), con, and date / img / snd from the source item. */
	private static JsonObject home(int tag, String tagvalue, int type, String con, JsonObject src) {
		JsonObject h = new JsonObject();
		String date = text(src, "date", "adate");
		h.addProperty("tag", tag);
		h.addProperty("tagvalue", tagvalue);
		h.addProperty("type", type);
		h.addProperty("con", con);
		h.addProperty("date", date);
		h.addProperty("img", text(src, "img", "picurl", "childpic"));
		h.addProperty("snd", Store.str(src, "snd"));
		h.addProperty("isnew", date.startsWith(Store.now("yyyy-MM-dd")) ? 1 : 0);
		return h;
	}

	/** The first present, non-empty field of the names given ("" when none). */
	private static String text(JsonObject o, String... names) {
		for (String n : names) if (!Store.str(o, n).isEmpty()) return Store.str(o, n);
		return "";
	}

	/** True when the item has no such field (meant for everyone) or it equals value. */
	private static boolean matches(JsonObject o, String field, String value) {
		return Store.str(o, field).isEmpty() || Store.str(o, field).equals(value);
	}

	private static List<JsonObject> newestFirst(List<JsonObject> l) {
		l.sort((a, b) -> Store.str(b, "date").compareTo(Store.str(a, "date")));
		return l;
	}

	/** zancnt, zanlist (likers' usernames), reviewcnt and review [{author, con}] of a diary. */
	private static void likesAndReviews(Store st, JsonObject o, String diaryid) {
		List<String> names = new ArrayList<>();
		for (JsonObject z : st.where("zans", "diaryid", diaryid)) names.add(Store.str(st.user(Store.str(z, "userid")), "username"));
		JsonArray review = new JsonArray();
		for (JsonObject v : st.where("reviews", "diaryid", diaryid)) {
			JsonObject rv = new JsonObject();
			String author = Store.str(v, "author");
			rv.addProperty("author", author.isEmpty() ? Store.str(st.user(Store.str(v, "userid")), "username") : author);
			rv.addProperty("con", Store.str(v, "con"));
			review.add(rv);
		}
		o.addProperty("zancnt", names.size());
		o.addProperty("zanlist", String.join(",", names));
		o.addProperty("reviewcnt", review.size());
		o.add("review", review);
	}

	// ---- diary book, friends' circle, likes ----

	/** app=diarylist&userid&gbid&currpage, key md5("diarylist"+U+G): the user's diaries of that term, newest first. */
	static void diarylist(Req r) {
		if (!r.checkKey("diarylist", "userid", "gbid")) return;
		Store st = r.store();
		JsonObject u = r.user("userid");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject d : st.where("diaries", "userid", Store.str(u, "userid"))) {
			if (!matches(d, "gbid", r.param("gbid", ""))) continue;
			JsonObject o = Store.pick(d, "diaryid", "img", "snd");
			o.addProperty("con", Store.str(d, "txt"));
			o.addProperty("date", Store.str(d, "adate"));
			o.addProperty("bg", Store.num(d, "bg", 1));
			likesAndReviews(st, o, Store.str(d, "diaryid"));
			l.add(o);
		}
		r.ok(Store.array(Store.page(newestFirst(l), r.page())));
	}

	/** app=friendindex&userid&currpage, key md5("friendindex"+U): shared diaries of the user's classmates, newest first. */
	static void friendindex(Req r) {
		if (!r.checkKey("friendindex", "userid")) return;
		Store st = r.store();
		JsonObject u = r.user("userid");
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : st.list("diaries")) {
			JsonObject d = e.getAsJsonObject(), owner = st.user(Store.str(d, "userid"));
			if (owner == null || owner == u || !Store.str(owner, "cid").equals(Store.str(u, "cid")) || Store.num(d, "share", 0) != 1) continue;
			JsonObject o = Store.pick(d, "diaryid", "userid", "img", "snd");
			o.addProperty("uname", Store.str(owner, "username"));
			o.addProperty("headpic", Store.str(owner, "headpic"));
			o.addProperty("con", Store.str(d, "txt"));
			o.addProperty("date", Store.str(d, "adate"));
			likesAndReviews(st, o, Store.str(d, "diaryid"));
			l.add(o);
		}
		r.ok(Store.array(Store.page(newestFirst(l), r.page())));
	}

	/** app=zan&userid&diaryid, key md5("zan"+U+D): result the new like count, or "-1" when already liked. */
	static void zan(Req r) {
		if (!r.checkKey("zan", "userid", "diaryid")) return;
		Store st = r.store();
		String uid = Store.str(r.user("userid"), "userid"), diaryid = r.need("diaryid");
		Req.need(st.first("diaries", "diaryid", diaryid), "日记不存在");
		for (JsonObject z : st.where("zans", "diaryid", diaryid))
			if (Store.str(z, "userid").equals(uid)) {
				r.ok("-1", "已经赞过了");
				return;
			}
		JsonObject z = new JsonObject();
		z.addProperty("diaryid", diaryid);
		z.addProperty("userid", uid);
		z.addProperty("adate", Store.now("yyyy-MM-dd HH:mm:ss"));
		st.add("zans", z);
		r.ok(String.valueOf(st.where("zans", "diaryid", diaryid).size()), "赞成功");
	}
}
