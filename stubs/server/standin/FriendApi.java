// Part of the stand-in for the app's servers (which can't be had): friends and chat.
// A user's friends are the other teachers and parents of the same class. Messages are kept in the
// "messages" section as {msgid, userid (sender), touserid, msgtype (1 text, 2 image URL, 3 audio URL),
// con (plain text or URL), adate ("yyyy/MM/dd HH:mm:ss"), delivered}.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class FriendApi {
	private FriendApi() {
	}

	public static void register(StandIn s) {
		s.register("friendlist", FriendApi::friendlist);
		s.register("infoview", FriendApi::infoview);
		s.register("sendmsg", FriendApi::sendmsg);
	}

	/** app=friendlist&userid=U&currpage=N&key=md5("friendlist"+U): [FriendInfo], teachers then parents; msgcnt = unread from that friend to U. */
	static void friendlist(Req r) {
		if (!r.checkKey("friendlist", "userid")) return;
		Store st = r.store();
		JsonObject me = r.user("userid");
		List<JsonObject> friends = new ArrayList<>();
		for (String utype : new String[] { "老师", "家长" })
			for (JsonObject u : st.where("users", "cid", Store.str(me, "cid")))
				if (u != me && utype.equals(Store.str(u, "utype"))) friends.add(u);
		JsonArray groups = new JsonArray();
		JsonObject group = null;
		for (JsonObject u : Store.page(friends, r.page())) {
			if (group == null || !Store.str(group, "utype").equals(Store.str(u, "utype"))) {
				group = new JsonObject();
				group.addProperty("utype", Store.str(u, "utype"));
				group.add("frienduserlist", new JsonArray());
				groups.add(group);
			}
			JsonObject f = Store.pick(u, "userid", "headpic");
			f.addProperty("uname", Store.str(u, "username"));
			f.addProperty("msgcnt", undelivered(st, Store.str(u, "userid"), Store.str(me, "userid")).size());
			group.getAsJsonArray("frienduserlist").add(f);
		}
		r.ok(groups);
	}

	/** app=infoview&userid=FROM&touserid=TO&key=md5("infoview"+FROM+TO): FROM's undelivered messages to TO, oldest first; now delivered. */
	static void infoview(Req r) {
		if (!r.checkKey("infoview", "userid", "touserid")) return;
		JsonObject from = r.user("userid");
		r.user("touserid");
		JsonArray res = new JsonArray();
		for (JsonObject m : undelivered(r.store(), r.param("userid"), r.param("touserid"))) {
			m.addProperty("delivered", true);
			JsonObject o = Store.pick(m, "userid", "msgtype", "adate");
			o.addProperty("username", Store.str(from, "username"));
			o.addProperty("headpic", Store.str(from, "headpic"));
			String con = Store.str(m, "con");
			// the app URL-decodes text messages
			o.addProperty("con", Store.num(m, "msgtype", 1) == 1 ? URLEncoder.encode(con, StandardCharsets.UTF_8) : con);
			res.add(o);
		}
		r.ok(res);
	}

	/** app=sendmsg&userid=FROM&touserid=TO&con=C&msgtype=T&key=md5("sendmsg"+FROM+TO): stored unread for TO. */
	static void sendmsg(Req r) {
		if (!r.checkKey("sendmsg", "userid", "touserid")) return;
		r.user("userid");
		r.user("touserid");
		String con = r.need("con");
		int type = r.intParam("msgtype", 0);
		if (type < 1 || type > 3) throw new Req.Fail("消息类型错误");
		Store st = r.store();
		JsonObject m = new JsonObject();
		m.addProperty("msgid", st.nextId("messages", "msgid"));
		m.addProperty("userid", r.param("userid"));
		m.addProperty("touserid", r.param("touserid"));
		m.addProperty("msgtype", type);
		m.addProperty("con", con);
		m.addProperty("adate", Store.now("yyyy/MM/dd HH:mm:ss"));
		m.addProperty("delivered", false);
		st.add("messages", m);
		r.ok("", "发送成功");
	}

	private static List<JsonObject> undelivered(Store st, String from, String to) {
		List<JsonObject> res = new ArrayList<>();
		for (JsonObject m : st.where("messages", "userid", from))
			if (to.equals(Store.str(m, "touserid")) && !"true".equals(Store.str(m, "delivered"))) res.add(m);
		return res;
	}
}
