// Part of the stand-in for the app's servers (which can't be had): diary screens.
// Store: diaries {diaryid, userid (owner), gbid, adate "yyyy-MM-dd HH:mm", share 1|0, bg 1..6, txt, img, snd,
// src (1 phone, 0 PC)}, reviews {reviewid, diaryid, userid, author, con, date}, zans {diaryid, userid}.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DiaryApi {
	private DiaryApi() {
	}

	public static void register(StandIn s) {
		s.register("diaryinfo", DiaryApi::diaryinfo);
		s.register("editdiary", DiaryApi::editdiary);
		s.register("deletediary", DiaryApi::deletediary);
		s.register("reviewlist", DiaryApi::reviewlist);
		s.register("pinlun", DiaryApi::pinlun);
	}

	/** The diary of this owner, or Fail. */
	static JsonObject ownDiary(Store st, String userid, String diaryid) {
		JsonObject d = st.first("diaries", "diaryid", diaryid);
		if (d == null || !Store.str(d, "userid").equals(userid)) throw new Req.Fail("日记不存在");
		return d;
	}

	/** Usernames of those who liked the diary, comma-separated, in the order they liked it. */
	static String zanlist(Store st, String diaryid) {
		List<String> names = new ArrayList<>();
		for (JsonObject z : st.where("zans", "diaryid", diaryid)) names.add(Store.str(st.user(Store.str(z, "userid")), "username"));
		return String.join(",", names);
	}

	/** app=diaryinfo&userid=<owner>&diaryid=D&key=md5("diaryinfo"+U+D): DiaryDetailInfo, kv = txt 1, img 2, snd 3. */
	static void diaryinfo(Req r) {
		if (!r.checkKey("diaryinfo", "userid", "diaryid")) return;
		Store st = r.store();
		JsonObject d = ownDiary(st, r.param("userid", ""), r.param("diaryid", ""));
		String id = Store.str(d, "diaryid");
		JsonObject o = new JsonObject();
		o.addProperty("date", Store.str(d, "adate"));
		o.addProperty("bg", Store.num(d, "bg", 1));
		o.addProperty("src", Store.num(d, "src", 1));
		o.addProperty("share", Store.num(d, "share", 1));
		o.addProperty("zancnt", st.where("zans", "diaryid", id).size());
		o.addProperty("reviewcnt", st.where("reviews", "diaryid", id).size());
		o.addProperty("zanlist", zanlist(st, id));
		JsonArray kv = new JsonArray();
		String[] fields = { "txt", "img", "snd" };
		for (int i = 0; i < fields.length; i++) {
			if (Store.str(d, fields[i]).isEmpty()) continue;
			JsonObject item = new JsonObject();
			item.addProperty("type", i + 1);
			item.addProperty("value", Store.str(d, fields[i]));
			kv.add(item);
		}
		o.add("kv", kv);
		r.ok(o);
	}

	/** app=editdiary&userid&gbid&adate&share&diaryid&bg&txt&img&snd, key md5("editdiary"+U+G+adate+S+D): diaryid 0 creates. Result: the id. */
	static void editdiary(Req r) {
		if (!r.checkKey("editdiary", "userid", "gbid", "adate", "share", "diaryid")) return;
		Store st = r.store();
		String userid = Store.str(r.user("userid"), "userid");
		String txt = r.param("txt", ""), img = r.param("img", ""), snd = r.param("snd", "");
		if (txt.isEmpty() && img.isEmpty() && snd.isEmpty()) throw new Req.Fail("日记内容不能为空");
		int bg = r.intParam("bg", 0);
		if (bg < 1 || bg > 6 || !r.need("adate").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) throw new Req.Fail("参数错误");
		String diaryid = r.need("diaryid");
		JsonObject d;
		if (diaryid.equals("0")) {
			d = new JsonObject();
			d.addProperty("diaryid", st.nextId("diaries", "diaryid"));
			d.addProperty("userid", userid);
			d.addProperty("src", 1);
			st.add("diaries", d);
		} else d = ownDiary(st, userid, diaryid);
		d.addProperty("gbid", r.need("gbid"));
		d.addProperty("adate", r.param("adate"));
		d.addProperty("share", r.intParam("share", 1) == 1 ? 1 : 0);
		d.addProperty("bg", bg);
		d.addProperty("txt", txt);
		d.addProperty("img", img);
		d.addProperty("snd", snd);
		r.ok(Store.str(d, "diaryid"), "保存成功");
	}

	/** app=deletediary&userid&gbid&diaryid, key md5("deletediary"+U+D): the owner's diary with its comments and likes. */
	static void deletediary(Req r) {
		if (!r.checkKey("deletediary", "userid", "diaryid")) return;
		Store st = r.store();
		JsonObject d = ownDiary(st, r.param("userid", ""), r.param("diaryid", ""));
		st.remove("diaries", d);
		st.removeWhere("reviews", "diaryid", Store.str(d, "diaryid"));
		st.removeWhere("zans", "diaryid", Store.str(d, "diaryid"));
		r.ok("", "删除成功");
	}

	/** app=reviewlist&userid=<owner>&diaryid&currpage, key md5("reviewlist"+U+D): newest first, each with cnt = total. */
	static void reviewlist(Req r) {
		if (!r.checkKey("reviewlist", "userid", "diaryid")) return;
		Store st = r.store();
		JsonObject d = ownDiary(st, r.param("userid", ""), r.param("diaryid", ""));
		List<JsonObject> all = st.where("reviews", "diaryid", Store.str(d, "diaryid"));
		Collections.reverse(all);
		JsonArray res = new JsonArray();
		for (JsonObject c : Store.page(all, r.page())) {
			JsonObject o = Store.pick(c, "author", "con", "date");
			o.addProperty("cnt", all.size());
			res.add(o);
		}
		r.ok(res);
	}

	/** app=pinlun&userid=<me>&diaryid&con, key md5("pinlun"+U+D): a comment by my username, now. */
	static void pinlun(Req r) {
		if (!r.checkKey("pinlun", "userid", "diaryid")) return;
		Store st = r.store();
		JsonObject u = r.user("userid");
		JsonObject d = Req.need(st.first("diaries", "diaryid", r.param("diaryid", "")), "日记不存在");
		JsonObject c = new JsonObject();
		c.addProperty("reviewid", st.nextId("reviews", "reviewid"));
		c.addProperty("diaryid", Store.str(d, "diaryid"));
		c.addProperty("userid", Store.str(u, "userid"));
		c.addProperty("author", Store.str(u, "username"));
		c.addProperty("con", r.need("con"));
		c.addProperty("date", Store.now("yyyy-MM-dd HH:mm"));
		st.add("reviews", c);
		r.ok("", "评论成功");
	}
}
