package com.ralvivel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ralvivel.StandInTest;
import com.ralvivel.server.bean.DiaryHomeInfo;
import com.ralvivel.server.bean.FriendsGroupInfo;
import com.ralvivel.server.bean.HomeInfo;

import org.junit.Test;

import java.util.List;
import java.util.function.Consumer;

import standin.Store;

/** The home feed, the diary book, the friends' circle, likes and device registration as the app's AppServer calls them. */
public class HomeFeedServerTest extends StandInTest {
	private Object[] answer;

	/** Runs one AppServer call and waits for its answer {code, message, result}. */
	private Object[] call(Consumer<OnAppRequestListener> c) {
		answer = null;
		c.accept((code, message, obj) -> answer = new Object[] { code, message, obj });
		idleUntil(() -> answer != null);
		return answer;
	}

	private void diary(String id, String uid, int share, String adate) {
		JsonObject d = new JsonObject();
		d.addProperty("diaryid", id);
		d.addProperty("userid", uid);
		d.addProperty("gbid", "3012");
		d.addProperty("con", "日记" + id);
		d.addProperty("share", share);
		d.addProperty("bg", 2);
		d.addProperty("adate", adate);
		standIn.store().add("diaries", d);
	}

	@SuppressWarnings("unchecked")
	private List<HomeInfo> home(int page) {
		Object[] a = call(l -> AppServer.getInstance().getHomeInfo("1001", "11", "201", page, l));
		assertEquals(AppServer.REQUEST_SUCCESS, a[0]);
		return (List<HomeInfo>) a[2];
	}

	@Test
	public void homeFeedIsNewestFirstAndPaged() {
		for (int i = 10; i <= 20; i++) diary("" + i, "1001", 0, "2026-01-" + i + " 08:00");
		diary("30", "1002", 1, "2026-02-01 08:00");
		JsonObject rv = new JsonObject();
		rv.addProperty("diaryid", "20");
		rv.addProperty("userid", "1002");
		rv.addProperty("con", "真棒");
		standIn.store().add("reviews", rv);

		List<HomeInfo> p1 = home(1), p2 = home(2);
		assertEquals(10, p1.size());
		assertEquals("20", p1.get(0).getTagvalue());
		assertEquals(7, p1.get(0).getTag());
		assertEquals(1, p1.get(0).getReviewcnt());
		assertEquals("李朵朵", p1.get(0).getReview().get(0).getAuthor());
		assertEquals("11", p1.get(9).getTagvalue());
		// the rest: diary 10, then the class news (class notice, teaching plan, feedback)
		assertEquals(4, p2.size());
		assertEquals("10", p2.get(0).getTagvalue());
		assertEquals(8, p2.get(1).getTag());
		assertEquals(10, p2.get(3).getTag());
		assertTrue(p2.get(3).getTagvalue().contains(","));
		assertEquals(0, home(3).size());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void friendsCircleShowsClassmatesSharedDiariesAndLikesOnce() {
		diary("1", "1002", 1, "2026-01-02 08:00");
		diary("2", "1002", 0, "2026-01-03 08:00");
		diary("3", "1001", 1, "2026-01-04 08:00");
		Object[] a = call(l -> AppServer.getInstance().getFriendsGroupHome("1001", 1, l));
		List<FriendsGroupInfo> circle = (List<FriendsGroupInfo>) a[2];
		assertEquals(1, circle.size());
		assertEquals("1002", circle.get(0).getUserid());
		assertEquals("李朵朵", circle.get(0).getUname());

		assertEquals("1", call(l -> AppServer.getInstance().friendsGroupZan("1001", "1", l))[2]);
		assertEquals("-1", call(l -> AppServer.getInstance().friendsGroupZan("1001", "1", l))[2]);
		a = call(l -> AppServer.getInstance().getDiaryHome("1002", "3012", 1, l));
		List<DiaryHomeInfo> book = (List<DiaryHomeInfo>) a[2];
		assertEquals(2, book.size());
		assertEquals("2", book.get(0).getDiaryid());
		assertEquals(1, book.get(1).getZancnt());
		assertEquals("王小明", book.get(1).getZanlist());
	}

	@Test
	public void deviceRegistrationIsStored() {
		Object[] a = call(l -> AppServer.getInstance().registerPush("1001", "3600001", "700001", "11", l));
		assertEquals(AppServer.REQUEST_SUCCESS, a[0]);
		JsonObject reg = standIn.store().first("push_registrations", "userid", "1001");
		assertEquals("3600001", Store.str(reg, "channel_id"));
		assertEquals("700001", Store.str(reg, "device_user_id"));
	}
}
