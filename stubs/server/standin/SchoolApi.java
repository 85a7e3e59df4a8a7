// Part of the stand-in for the app's servers (which can't be had): albums, cards, kindergarten pages, reading, videos.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class SchoolApi {
	private SchoolApi() {
	}

	public static void register(StandIn s) {
		s.register("albumlist", SchoolApi::albumlist);
		s.register("photolist", SchoolApi::photolist);
		s.register("cardlist", SchoolApi::cardlist);
		s.register("gettoppic", SchoolApi::gettoppic);
		s.register("ysdt", r -> pages(r, "ysdt", "notices", "notice"));
		s.register("mzsp", r -> pages(r, "mzsp", "recipes", "recipe"));
		s.register("ysjs", r -> yey(r, "ysjs"));
		s.register("yjym", r -> yey(r, "yjym"));
		s.route(StandIn.API, "/h5/", SchoolApi::h5);
		s.route(StandIn.PARENT, "/ParentRead/GetList", SchoolApi::readList);
		s.route(StandIn.PARENT, "/ParentRead/Detail/", SchoolApi::readPage);
		s.route(StandIn.PARENT, "/FacadeByGrade/getExpertVideos", SchoolApi::videos);
	}

	/** albumlist&userid&cid&currpage: the class's albums, with pcount and cover (first photo) from the photos. */
	static void albumlist(Req r) {
		if (!r.checkKey("albumlist", "userid", "cid")) return;
		JsonObject u = r.user("userid");
		if (!Store.str(u, "cid").equals(r.param("cid"))) throw new Req.Fail("不是本班的相册");
		List<JsonObject> res = new ArrayList<>();
		for (JsonObject a : r.store().where("albums", "cid", r.param("cid"))) {
			List<JsonObject> photos = r.store().where("photos", "albumid", Store.str(a, "albumid"));
			JsonObject o = Store.pick(a, "albumid", "title");
			o.addProperty("pcount", photos.size());
			o.addProperty("picurl", photos.isEmpty() ? "" : Store.str(photos.get(0), "picurl"));
			res.add(o);
		}
		r.ok(Store.array(Store.page(res, r.page())));
	}

	/** photolist&userid&albumid&currpage: an album of the user's class, {picurl, desc} a page. */
	static void photolist(Req r) {
		if (!r.checkKey("photolist", "userid", "albumid")) return;
		JsonObject u = r.user("userid");
		JsonObject a = Req.need(r.store().first("albums", "albumid", r.param("albumid")), "相册不存在");
		if (!Store.str(u, "cid").equals(Store.str(a, "cid"))) throw new Req.Fail("不是本班的相册");
		List<JsonObject> res = new ArrayList<>();
		for (JsonObject p : r.store().where("photos", "albumid", Store.str(a, "albumid"))) res.add(Store.pick(p, "picurl", "desc"));
		r.ok(Store.array(Store.page(res, r.page())));
	}

	/** cardlist&userid&date: the child's growth cards (those of the month when date is given), not paged. */
	static void cardlist(Req r) {
		if (!r.checkKey("cardlist", "userid", "date")) return;
		r.user("userid");
		JsonArray res = new JsonArray();
		for (JsonObject c : r.store().where("cards", "userid", r.param("userid")))
			if (Store.str(c, "date").startsWith(r.param("date", ""))) res.add(Store.pick(c, "picurl", "desc"));
		r.ok(res);
	}

	/** gettoppic&w: w is the account (as TongzhiActivity sends it); the header pictures of its kindergarten. */
	static void gettoppic(Req r) {
		if (!r.checkKey("gettoppic", "w")) return;
		JsonObject u = Req.need(r.store().userByAccount(r.param("w")), "用户不存在");
		JsonObject t = r.store().map("toppics").getAsJsonObject(Store.str(u, "kid"));
		r.ok(Req.need(t, "没有头图"));
	}

	/** The user of userid in kindergarten kid. */
	private static JsonObject member(Req r) {
		JsonObject u = r.user("userid");
		if (!Store.str(u, "kid").equals(r.param("kid"))) throw new Req.Fail("不是本园的用户");
		return u;
	}

	/** ysdt / mzsp &userid&kid&currpage: notices / recipes of the kindergarten, newest first, {con, date, h5url}. */
	static void pages(Req r, String app, String section, String kind) {
		if (!r.checkKey(app, "userid", "kid")) return;
		member(r);
		List<JsonObject> all = r.store().where(section, "kid", r.param("kid"));
		all.sort((a, b) -> Store.str(b, "date").compareTo(Store.str(a, "date")));
		List<JsonObject> res = new ArrayList<>();
		for (JsonObject n : all) {
			JsonObject o = Store.pick(n, "con", "date");
			o.addProperty("h5url", "http://" + StandIn.API + "/h5/" + kind + "/" + Store.str(n, "id") + ".html");
			res.add(o);
		}
		r.ok(Store.array(Store.page(res, r.page())));
	}

	/** /h5/notice/ID.html, /h5/recipe/ID.html: the page of a notice or a recipe. */
	static void h5(Req r) {
		String[] p = r.path().split("/");
		String section = p.length == 4 && p[2].equals("notice") ? "notices" : p.length == 4 && p[2].equals("recipe") ? "recipes" : null;
		JsonObject n = section == null ? null : r.store().first(section, "id", p[3].replace(".html", ""));
		html(r, Req.need(n, "页面不存在"));
	}

	/** ysjs (introduction) / yjym (campus views) &userid&kid: an HTML fragment made from the kindergarten's pages. */
	static void yey(Req r, String app) {
		if (!r.checkKey(app, "userid", "kid")) return;
		member(r);
		JsonObject k = Req.need(r.store().kindergarten(r.param("kid")), "幼儿园不存在");
		JsonObject pg = Req.need(r.store().first("kgpages", "kid", r.param("kid")), "园所还没有介绍");
		StringBuilder sb = new StringBuilder();
		if (app.equals("ysjs")) {
			sb.append("<h3>").append(Store.str(k, "kname")).append("</h3><img src=\"").append(Store.str(pg, "introimg"))
					.append("\" width=\"100%\"/>").append(Store.str(pg, "intro"))
					.append("<p>地址：").append(Store.str(k, "address")).append("<br/>电话：").append(Store.str(k, "tel")).append("</p>");
		} else {
			pg.getAsJsonArray("views").forEach(v -> sb.append("<img src=\"").append(Store.str(v.getAsJsonObject(), "picurl"))
					.append("\" width=\"100%\"/><p>").append(Store.str(v.getAsJsonObject(), "desc")).append("</p>"));
		}
		r.ok(sb.toString());
	}

	// ---- parent.school.example: success is code 0, so a failure is code -1 ----

	private static void pFail(Req r, String info) {
		r.envelope(-1, info, "").addProperty("pcount", 0);
	}

	/** ParentRead/GetList?uid&key=md5(uid+page+size)&page&size: {prlist:[...]} and pcount (pages). */
	static void readList(Req r) {
		int page = r.intParam("page", 1), size = Math.max(1, r.intParam("size", 7));
		if (!Req.md5(r.param("uid", "") + r.param("page", "") + r.param("size", "")).equalsIgnoreCase(r.param("key", ""))) {
			pFail(r, "参数校验失败");
			return;
		}
		if (r.store().user(r.param("uid")) == null) {
			pFail(r, "用户不存在");
			return;
		}
		JsonArray all = r.store().list("articles"), prlist = new JsonArray();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) {
			JsonObject a = all.get(i).getAsJsonObject();
			JsonObject o = Store.pick(a, "title", "describe", "timestr", "readcount", "categorytitle");
			o.addProperty("url", "http://" + StandIn.PARENT + "/ParentRead/Detail/" + Store.str(a, "id"));
			prlist.add(o);
		}
		JsonObject res = new JsonObject();
		res.add("prlist", prlist);
		r.envelope(0, "", res).addProperty("pcount", (all.size() + size - 1) / size);
	}

	/** ParentRead/Detail/ID: the article's page; each reading counts. */
	static void readPage(Req r) {
		JsonObject a = Req.need(r.store().first("articles", "id", r.path().substring(r.path().lastIndexOf('/') + 1)), "文章不存在");
		a.addProperty("readcount", Store.num(a, "readcount", 0) + 1);
		html(r, a);
	}

	/** FacadeByGrade/getExpertVideos?uid&key=md5(uid+curpage)&curpage&size: [VideoBean] a page. */
	static void videos(Req r) {
		int page = Math.max(1, r.intParam("curpage", 1)), size = Math.max(1, r.intParam("size", 12));
		if (!Req.md5(r.param("uid", "") + r.param("curpage", "")).equalsIgnoreCase(r.param("key", ""))) {
			pFail(r, "参数校验失败");
			return;
		}
		if (r.store().user(r.param("uid")) == null) {
			pFail(r, "用户不存在");
			return;
		}
		JsonArray all = r.store().list("videos"), res = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
			res.add(Store.pick(all.get(i).getAsJsonObject(), "title", "author", "mobilepicurl", "mp4url", "vtype", "describe", "direction"));
		r.envelope(0, "", res);
	}

	/** A page with the item's title, date and body (HTML from the seed). */
	private static void html(Req r, JsonObject n) {
		String title = Store.str(n, "title");
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + Store.str(n, "date", Store.str(n, "timestr")) + "</p>" + Store.str(n, "body") + "</body></html>";
		r.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
