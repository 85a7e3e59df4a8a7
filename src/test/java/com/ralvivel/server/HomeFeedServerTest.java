package com.ralvivel.server;

import static org.junit.Assert.assertEquals;

import com.ralvivel.StandInTest;
import com.ralvivel.server.bean.FriendsGroupInfo;
import com.ralvivel.server.bean.HomeInfo;

import org.junit.Test;

import java.util.List;
import java.util.function.Consumer;

/** The home feed and the friends' circle as the app's AppServer reads them. */
public class HomeFeedServerTest extends StandInTest {
	private Object[] answer;

	/** Runs one AppServer call and waits for its answer {code, message, result}. */
	private Object[] call(Consumer<OnAppRequestListener> c) {
		answer = null;
		c.accept((code, message, obj) -> answer = new Object[] { code, message, obj });
		idleUntil(() -> answer != null);
		return answer;
	}

	@SuppressWarnings("unchecked")
	private List<HomeInfo> home(int page) {
		Object[] a = call(l -> AppServer.getInstance().getHomeInfo("1001", "11", "201", page, l));
		assertEquals(AppServer.REQUEST_SUCCESS, a[0]);
		return (List<HomeInfo>) a[2];
	}

	@Test
	public void homeFeedIsNewestFirstAndPaged() {
		List<HomeInfo> p1 = home(1), p2 = home(2);
		assertEquals(10, p1.size());
		assertEquals(8, p1.get(0).getTag()); // the class notice of 2025-03-12
		HomeInfo d = p1.get(1); // own diary 1 with its likes and comments
		assertEquals(7, d.getTag());
		assertEquals("1", d.getTagvalue());
		assertEquals("李朵朵,张乐乐", d.getZanlist());
		assertEquals(2, d.getReviewcnt());
		assertEquals("小明真棒！", d.getReview().get(0).getCon());
		assertEquals("2001,t_chen,陈老师", p1.get(4).getTagvalue());
		assertEquals("http://api.school.example/h5/notice/4.html", p1.get(5).getTagvalue());
		assertEquals("http://img.school.example/album/1/1_small.png", p1.get(6).getImg()); // the album's first photo
		// the rest: the oldest notice, then the undated contact-book items of the account's term
		assertEquals(8, p2.size());
		StringBuilder tags = new StringBuilder();
		for (HomeInfo h : p2) tags.append(h.getTag());
		assertEquals("12233445", tags.toString());
		assertEquals("3012", p2.get(7).getTagvalue());
		assertEquals("每月寄语：3月 这个月学会了自己穿鞋子，真棒！", p2.get(3).getCon());
		assertEquals(0, home(3).size());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void friendsCircleHasOnlyClassmatesSharedDiaries() {
		Object[] a = call(l -> AppServer.getInstance().getFriendsGroupHome("1002", 1, l));
		List<FriendsGroupInfo> circle = (List<FriendsGroupInfo>) a[2];
		assertEquals(2, circle.size()); // not the own diary 3, not 1001's private diary 2
		assertEquals("1", circle.get(0).getDiaryid());
		assertEquals("王小明", circle.get(0).getUname());
		assertEquals("4", circle.get(1).getDiaryid());
	}
}
