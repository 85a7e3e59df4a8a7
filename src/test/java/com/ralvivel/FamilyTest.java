/*
 * Tests the contact book as the parent account 1001: a @Before login opens it from the left menu,
 * tapTile checks the Intent a tile starts and open builds that screen from it. Tiles are found by
 * drawable ids used as view ids, and TILES and SCREENS are parallel, so index i of one belongs to
 * index i of the other. Saved stars and words are checked in two places: on screen through stars
 * and GcpjRows, and in the store through kept, which reads termdata under the store's lock. Star
 * lists are comma-joined counts in row order, the same format the app saves as parpoint.
 */
package com.ralvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.PicDetailDialog;
import com.ralvivel.widget.StarRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Contact book: terms and tiles, and every tile's screen, as a logged-in parent (wangxm, 1001). */
public class FamilyTest extends StandInTest {
	/** The eight performance rows in the order the app saves them. */
	static final int[] YEBX = { R.id.jincan_ratingbar, R.id.huodong_ratingbar, R.id.qingxu_ratingbar, R.id.duanlian_ratingbar,
			R.id.shuimian_ratingbar, R.id.limao_ratingbar, R.id.tingshuo_ratingbar, R.id.weisheng_ratingbar };

	/** The tiles (ids jiayuanlianxi_but1..8) and their screens. */
	static final int[] TILES = { R.drawable.jiayuanlianxi_but1, R.drawable.jiayuanlianxi_but2, R.drawable.jiayuanlianxi_but3,
			R.drawable.jiayuanlianxi_but4, R.drawable.jiayuanlianxi_but5, R.drawable.jiayuanlianxi_but6,
			R.drawable.jiayuanlianxi_but7, R.drawable.jiayuanlianxi_but8 };
	/**
	 * indexOf on this array picks the tile, so a class missing here gives -1 and an out-of-range
	 * index in tapTile.
	 */
	static final Class<?>[] SCREENS = { XqjyActivity.class, BjxyActivity.class, YebxActivity.class, MyjbActivity.class,
			GcpjActivity.class, SchoolPicActivity.class, FzpgActivity.class, QmzpActivity.class };
	MainActivity main;

	/** wangxm logs in as a user does and opens the contact book from the left menu. */
	@Before
	public void openContactBook() {
		main = startApp("wangxm", "123456");
		openMenu(main, 2);
		// The tiles are created after the term loads; the first tile existing marks the book as
		// ready.
		idleUntil(() -> main.findViewById(R.drawable.jiayuanlianxi_but1) != null);
	}

	/** Taps the tile of screen c in the term on screen: the screen the app starts, for that term. */
	Intent tapTile(Class<?> c, String gbid) {
		// The tile is looked up by its drawable id, which the app uses as the tile's view id.
		click(main, TILES[java.util.Arrays.asList(SCREENS).indexOf(c)]);
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(c.getName(), in.getComponent().getClassName());
		assertEquals(gbid, in.getStringExtra("gbid"));
		return in;
	}

	/** The tile's screen built with the very Intent the app sent. */
	<T extends Activity> T open(Class<T> c, String gbid) {
		return Robolectric.buildActivity(c, tapTile(c, gbid)).setup().get();
	}

	/** The left arrow: the older term 3011, whose tiles lack performance. */
	void olderTerm() {
		click(main, R.id.bar_left_arrow);
		// The older term has no performance tile, so tile 3 vanishing shows that the term switch
		// has finished.
		idleUntil(() -> main.findViewById(R.drawable.jiayuanlianxi_but3) == null);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// The condition is already true, so this waits no longer than the first check of
		// idleUntil.
		idleUntil(() -> true);
	}

	/** Star counts of the rows, joined like the app's points. */
	static String stars(View root, int... ids) {
		StringBuilder sb = new StringBuilder();
		// The first count goes in without a comma, giving for example 3,4,4,3,2,4,5,5 for eight
		// bars.
		for (int id : ids) sb.append(sb.length() == 0 ? "" : ",").append(((StarRatingBar) root.findViewById(id)).getStars());
		return sb.toString();
	}

	/** A finger on star n (2..5) of a bar. */
	static void tap(View bar, int n) {
		((StarRatingBar) bar).getChildAt(n - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** What the store keeps of wangxm's words/stars: termdata.3012.section[index].parents.1001.field (index -1: no list). */
	String kept(String section, int index, String field) {
		// Reads under the store's own lock so a write from another thread is not seen half done.
		synchronized (standIn.store()) {
			JsonElement e = standIn.store().map("termdata").getAsJsonObject("3012").get(section);
			JsonObject p = (index < 0 ? e : e.getAsJsonArray().get(index)).getAsJsonObject().getAsJsonObject("parents");
			JsonObject mine = p == null ? null : p.getAsJsonObject("1001");
			// Null when the section has no parents object, no entry for 1001, or no such field,
			// which is how tests show that nothing was saved.
			return mine == null || !mine.has(field) ? null : mine.get(field).getAsString();
		}
	}

	@Test
	public void termArrowsShowEachTermsTilesAndTilesOpenTheirScreens() {
		assertEquals("2024-2025学年第二学期", text(main, R.id.bar_title));
		// Every tile of the newest term opens its screen with gbid 3012.
		for (Class<?> c : SCREENS) tapTile(c, "3012");

		click(main, R.id.bar_right_arrow); // already the newest
		assertEquals(main.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
		olderTerm();
		assertEquals("2024-2025学年第一学期", text(main, R.id.bar_title));
		// Tile 5, process evaluation, is not offered in the older term.
		assertNull(main.findViewById(R.drawable.jiayuanlianxi_but5));
		tapTile(SchoolPicActivity.class, "3011");
		// Reset so that the next assertion sees a new toast and not the one left by the first
		// arrow tap.
		ShadowToast.reset();
		click(main, R.id.bar_left_arrow); // no older term
		assertEquals(main.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
		click(main, R.id.bar_right_arrow);
		idleUntil(() -> main.findViewById(R.drawable.jiayuanlianxi_but3) != null);
		assertEquals("2024-2025学年第二学期", text(main, R.id.bar_title));
	}

	@Test
	public void contactBookOpenedAgainShowsAndOpensTheNewestTerm() {
		olderTerm();
		openMenu(main, 0);
		// Leaving the book and coming back starts from the newest term, not from the one last
		// shown.
		openMenu(main, 2);
		idleUntil(() -> main.findViewById(R.drawable.jiayuanlianxi_but3) != null);
		assertEquals("2024-2025学年第二学期", text(main, R.id.bar_title));
		tapTile(XqjyActivity.class, "3012");
	}

	@Test
	public void aLoadingDialogShownOverAnotherIsStillClosed() {
		LoadingDialog.showDialog(main, R.string.loading);
		LoadingDialog.showDialog(main, R.string.loading);
		// The second dialog is kept before the first is closed, to check later that the later
		// dialog closes too.
		Dialog second = ShadowDialog.getLatestDialog();
		idleUntil(() -> true); // the first one's closing is told
		LoadingDialog.dismissDialog();
		assertFalse(second.isShowing());
	}

	@Test
	public void teachersMessageAndMyClass() {
		XqjyActivity x = open(XqjyActivity.class, "3012");
		idleUntil(() -> text(x, R.id.text).startsWith("新学期"));
		click(x, R.id.header_image);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PicDetailDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		BjxyActivity b = open(BjxyActivity.class, "3012");
		idleUntil(() -> text(b, R.id.class_words).startsWith("本学期"));
		ListView list = (ListView) b.findViewById(R.id.teacher_list);
		// Adapter position 0 is the header, so position 1 is the first teacher.
		assertEquals(3, list.getAdapter().getCount()); // header + the class's two teachers
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("陈老师 班主任 0571-88002001", ((TextView) row.findViewById(R.id.item_title)).getText() + " "
				+ ((TextView) row.findViewById(R.id.job)).getText() + " " + ((TextView) row.findViewById(R.id.phone_number)).getText());
		// In the older term the class words are empty and the screen shows its default text
		// instead.
		olderTerm();
		BjxyActivity old = open(BjxyActivity.class, "3011");
		idleUntil(() -> text(old, R.id.class_words).length() > 0);
		assertEquals("老师还没填写内容....", text(old, R.id.class_words));
	}

	@Test
	public void performanceParentStarsAndWordsSavedAndReadBackInTheirPlaces() {
		YebxActivity a = open(YebxActivity.class, "3012");
		idleUntil(() -> text(a, R.id.bar_title).equals("第1周"));
		// Tab 1 shows the teacher's stars for the week; tab 2, below, shows the parent's.
		assertEquals("4,5,3,4,5,4,3,5", stars(a.getWindow().getDecorView(), YEBX));
		assertEquals("本周吃饭很认真，午睡也很安静。", text(a, R.id.pingyu_text));
		click(a, R.id.tab2);
		assertEquals("3,4,4,3,5,4,4,5", stars(a.getWindow().getDecorView(), YEBX));
		assertEquals("在家也能自己吃饭了。", text(a, R.id.pingyu_text));

		// The first press of right_btn turns on editing with the parent's current stars; a second
		// press saves.
		click(a, R.id.right_btn);
		assertEquals("3,4,4,3,5,4,4,5", stars(a.getWindow().getDecorView(), YEBX));
		// Bar 5 goes from 5 to 2 and bar 7 from 4 to 5, turning 3,4,4,3,5,4,4,5 into the saved
		// 3,4,4,3,2,4,5,5.
		tap(a.findViewById(R.id.shuimian_ratingbar), 2);
		tap(a.findViewById(R.id.tingshuo_ratingbar), 5);
		((TextView) a.findViewById(R.id.edit)).setText("周末去了公园。");
		click(a, R.id.right_btn);
		String saved = "3,4,4,3,2,4,5,5";
		// Index 0 is week 1, the week being edited.
		idleUntil(() -> saved.equals(kept("yebx", 0, "parpoint")));
		assertEquals("周末去了公园。", kept("yebx", 0, "parword"));
		assertEquals(saved, stars(a.getWindow().getDecorView(), YEBX));

		YebxActivity again = open(YebxActivity.class, "3012");
		idleUntil(() -> text(again, R.id.bar_title).equals("第1周"));
		click(again, R.id.tab2);
		assertEquals(saved, stars(again.getWindow().getDecorView(), YEBX));
		assertEquals("周末去了公园。", text(again, R.id.pingyu_text));
		// Week 2 has no parent entry yet, so every bar shows 0.
		click(again, R.id.bar_right_arrow); // week 2: nothing saved yet
		assertEquals("第2周", text(again, R.id.bar_title));
		assertEquals("0,0,0,0,0,0,0,0", stars(again.getWindow().getDecorView(), YEBX));
	}

	@Test
	public void monthlyWordsParentAndChildSaved() {
		MyjbActivity a = open(MyjbActivity.class, "3012");
		idleUntil(() -> text(a, R.id.bar_title).equals("3月"));
		assertEquals("这个月学会了自己穿鞋子，真棒！", text(a, R.id.jinbu_text));
		click(a, R.id.tab2);
		assertEquals("谢谢老师的耐心。", text(a, R.id.jinbu_parents_words));
		assertEquals("我喜欢幼儿园。", text(a, R.id.jinbu_children_words));
		click(a, R.id.right_btn);
		((TextView) a.findViewById(R.id.parents_words_et)).setText("孩子很喜欢上学");
		((TextView) a.findViewById(R.id.children_words_et)).setText("我会穿鞋了");
		click(a, R.id.right_btn);
		// The child's words are stored as myword and the parent's as parword.
		idleUntil(() -> "我会穿鞋了".equals(kept("myjb", 0, "myword")));
		assertEquals("孩子很喜欢上学", kept("myjb", 0, "parword"));

		MyjbActivity again = open(MyjbActivity.class, "3012");
		idleUntil(() -> text(again, R.id.bar_title).equals("3月"));
		click(again, R.id.tab2);
		assertEquals("孩子很喜欢上学", text(again, R.id.jinbu_parents_words));
		assertEquals("我会穿鞋了", text(again, R.id.jinbu_children_words));
	}

	@Test
	public void processEvaluationParentStarsSaved() {
		GcpjActivity a = open(GcpjActivity.class, "3012");
		idleUntil(() -> text(a, R.id.bar_title).equals("第1次评价"));
		GcpjRows rows = new GcpjRows(a);
		assertEquals("能按时入园,能独立整理玩具,能认真听故事", rows.titles());
		assertEquals("4,3,5", rows.stars());
		click(a, R.id.tab2);
		// The parent tab starts at 0 for every item until the parent rates them.
		assertEquals("0,0,0", new GcpjRows(a).stars());
		click(a, R.id.right_btn);
		GcpjRows edit = new GcpjRows(a);
		tap(edit.bar(0), 2);
		tap(edit.bar(1), 5);
		tap(edit.bar(2), 3);
		click(a, R.id.right_btn);
		idleUntil(() -> "2,5,3".equals(kept("gcpj", 0, "parpoint")));
		assertEquals("2,5,3", new GcpjRows(a).stars());

		GcpjActivity again = open(GcpjActivity.class, "3012");
		idleUntil(() -> text(again, R.id.bar_title).equals("第1次评价"));
		click(again, R.id.tab2);
		assertEquals("2,5,3", new GcpjRows(again).stars());
		// Evaluation 2 has a different list of items, so the rows are rebuilt for each evaluation.
		click(again, R.id.bar_right_arrow);
		assertEquals("第2次评价", text(again, R.id.bar_title));
		assertEquals("能主动洗手,能和同伴合作游戏", new GcpjRows(again).titles());
	}

	/** The item rows GcpjActivity shows. */
	static class GcpjRows {
		/**
		 * The container whose children are one row per evaluated item, each with its own text and
		 * rating bar.
		 */
		final android.view.ViewGroup items;

		GcpjRows(Activity a) {
			items = (android.view.ViewGroup) a.findViewById(R.id.items);
		}

		View bar(int i) {
			return items.getChildAt(i).findViewById(R.id.ratingbar);
		}

		String stars() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < items.getChildCount(); i++) sb.append(i == 0 ? "" : ",").append(((StarRatingBar) bar(i)).getStars());
			return sb.toString();
		}

		String titles() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < items.getChildCount(); i++)
				sb.append(i == 0 ? "" : ",").append(((TextView) items.getChildAt(i).findViewById(R.id.item_text)).getText());
			return sb.toString();
		}
	}

	@Test
	public void schoolPicturesPagedAndViewedLarge() {
		SchoolPicActivity a = open(SchoolPicActivity.class, "3012");
		// The first page holds 10 pictures; the pull-up below loads the remaining 2.
		idleUntil(() -> a.mAdapter.getCount() == 10);
		PullToRefreshGridView grid = (PullToRefreshGridView) a.findViewById(R.id.pic_grid);
		a.mPullPage.onPullUpToRefresh(grid);
		idleUntil(() -> a.mAdapter.getCount() == 12);
		// Position 11 is the twelfth picture, the last one, which came with the second page.
		grid.getRefreshableView().performItemClick(null, 11, 11);
		Intent in = shadowOf(a).getNextStartedActivity();
		ArrayList<String> urls = in.getStringArrayListExtra("pic_url_list");
		assertEquals(12, urls.size());
		assertEquals("http://img.school.example/term/3012_school12_big.png", urls.get(11));

		Activity d = Robolectric.buildActivity(SchoolPicDetailActivity.class, in).setup().get();
		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		assertEquals(12, pager.getAdapter().getCount());
		// The detail pager opens on the tapped picture, not on the first.
		assertEquals(11, pager.getCurrentItem());
		pager.setCurrentItem(10);
		assertEquals(10, pager.getCurrentItem());
	}

	@Test
	public void developmentAssessmentStarsPerItem() {
		FzpgActivity a = open(FzpgActivity.class, "3012");
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expand_list);
		idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		View group = list.getExpandableListAdapter().getGroupView(1, false, null, list);
		assertEquals("语言", ((TextView) group.findViewById(R.id.item_title)).getText().toString());
		View row = list.getExpandableListAdapter().getChildView(1, 1, false, null, list);
		assertEquals("阅读准备", ((TextView) row.findViewById(R.id.item_text)).getText().toString());
		// The star count comes from the item's value in the store, in the same group and row
		// order.
		assertEquals(4, ((StarRatingBar) row.findViewById(R.id.ratingbar)).getStars()); // itemvalue 4,5,3,[4],4
	}

	@Test
	public void termSummaryHealthTeacherAndWordsEditedAndSaved() {
		QmzpActivity a = open(QmzpActivity.class, "3012");
		idleUntil(() -> text(a, R.id.shengao_number).equals("112"));
		assertEquals("19.5", text(a, R.id.tizhong_number));
		assertEquals("身体健康，注意少吃甜食。", text(a, R.id.doctor_words));
		assertEquals("本学期进步很大，能主动表达自己的想法。", text(a, R.id.teacher_words));
		// The words tab has to be shown, not just present, for the parent to reach it.
		assertTrue(a.findViewById(R.id.tab2).isShown()); // the words tab can be reached
		click(a, R.id.tab2);
		assertTrue(a.findViewById(R.id.right_btn).isShown());
		click(a, R.id.right_btn);
		((TextView) a.findViewById(R.id.parents_words_et)).setText("这学期长高了");
		((TextView) a.findViewById(R.id.myself_words_et)).setText("我交了新朋友");
		click(a, R.id.right_btn);
		// qmzp holds one object rather than a list, hence index -1; its parent field is
		// parentword, not parword as elsewhere.
		idleUntil(() -> "我交了新朋友".equals(kept("qmzp", -1, "myword")));
		assertEquals("这学期长高了", kept("qmzp", -1, "parentword"));
		assertEquals("我交了新朋友", text(a, R.id.myself_words));

		QmzpActivity again = open(QmzpActivity.class, "3012");
		idleUntil(() -> text(again, R.id.shengao_number).equals("112"));
		click(again, R.id.tab2);
		assertEquals("这学期长高了", text(again, R.id.parents_words));

		olderTerm();
		// Term 3011's summary has no health block, so that layout is GONE.
		QmzpActivity noHealth = open(QmzpActivity.class, "3011"); // type 1: no health block
		idleUntil(() -> text(noHealth, R.id.teacher_words).length() > 0);
		assertEquals(View.GONE, noHealth.findViewById(R.id.healthlayout).getVisibility());
		click(noHealth, R.id.tab2);
		assertEquals("谢谢老师。", text(noHealth, R.id.parents_words));
	}

	@Test
	public void emptyWordsAreRefusedAndNothingIsSaved() {
		YebxActivity y = open(YebxActivity.class, "3012");
		idleUntil(() -> text(y, R.id.bar_title).equals("第1周"));
		// Week 2 has no saved entry, so the edit starts from empty words.
		click(y, R.id.bar_right_arrow);
		click(y, R.id.tab2);
		click(y, R.id.right_btn);
		tap(y.findViewById(R.id.limao_ratingbar), 3);
		// Stars without words are refused with the content_no_edit toast, and the edit field stays
		// open.
		click(y, R.id.right_btn); // stars alone are not saved
		assertEquals(y.getString(R.string.content_no_edit), ShadowToast.getTextOfLatestToast());
		assertTrue(y.findViewById(R.id.edit).isShown());

		ShadowToast.reset();
		MyjbActivity m = open(MyjbActivity.class, "3012");
		idleUntil(() -> text(m, R.id.bar_title).equals("3月"));
		click(m, R.id.tab2);
		click(m, R.id.right_btn);
		((TextView) m.findViewById(R.id.parents_words_et)).setText("");
		((TextView) m.findViewById(R.id.children_words_et)).setText("");
		click(m, R.id.right_btn);
		assertEquals(m.getString(R.string.content_no_edit), ShadowToast.getTextOfLatestToast());
		// Week 2's entry in the store stays null, and the monthly parent words keep their old
		// value, because nothing was saved.
		assertNull(kept("yebx", 1, "parpoint"));
		assertEquals("谢谢老师的耐心。", kept("myjb", 0, "parword"));
	}

	/** Performance weeks that fail to load and monthly words with no month yet: the arrows and edit do nothing. */
	@Test
	public void screensWithNoItemsIgnoreArrowsAndEdit() {
		// Both sections are changed under the store's lock: yebx disappears and myjb becomes an
		// empty list.
		synchronized (standIn.store()) {
			JsonObject t = standIn.store().map("termdata").getAsJsonObject("3012");
			t.remove("yebx");
			t.add("myjb", new JsonArray());
		}
		YebxActivity y = open(YebxActivity.class, "3012");
		// Without a yebx section the screen shows this toast and never builds its weeks.
		idleUntil(() -> "本学期还没有这项内容".equals(ShadowToast.getTextOfLatestToast()));
		click(y, R.id.bar_right_arrow);
		click(y, R.id.bar_left_arrow);
		click(y, R.id.tab2);
		click(y, R.id.right_btn);
		// Tab and edit taps built no edit view, so the edit field was never made.
		assertNull(y.findViewById(R.id.edit));

		MyjbActivity m = open(MyjbActivity.class, "3012");
		// An empty monthly list gives no toast to wait on, so the spinner closing marks the end of
		// loading.
		idleUntil(() -> LoadingDialog.mDialog == null);
		click(m, R.id.bar_right_arrow);
		click(m, R.id.tab2);
		click(m, R.id.right_btn);
		assertNull(m.findViewById(R.id.parents_words_et));
	}

	/** A turn of the phone rebuilds the tabbed screens, which make their tabs again and load their items. */
	@Test
	public void tabScreensRebuiltWhenRecreated() {
		// The controller is kept so recreate can rebuild the activity the way a configuration
		// change does.
		ActivityController<YebxActivity> y = Robolectric.buildActivity(YebxActivity.class, tapTile(YebxActivity.class, "3012")).setup();
		idleUntil(() -> text(y.get(), R.id.bar_title).equals("第1周"));
		// After recreation the screen has to load its items again for the same week title to
		// return.
		y.recreate();
		idleUntil(() -> text(y.get(), R.id.bar_title).equals("第1周"));
		assertEquals("本周吃饭很认真，午睡也很安静。", text(y.get(), R.id.pingyu_text));

		ActivityController<MyjbActivity> m = Robolectric.buildActivity(MyjbActivity.class, tapTile(MyjbActivity.class, "3012")).setup();
		idleUntil(() -> text(m.get(), R.id.bar_title).equals("3月"));
		m.recreate();
		idleUntil(() -> text(m.get(), R.id.bar_title).equals("3月"));
		assertEquals("这个月学会了自己穿鞋子，真棒！", text(m.get(), R.id.jinbu_text));

		ActivityController<QmzpActivity> q = Robolectric.buildActivity(QmzpActivity.class, tapTile(QmzpActivity.class, "3012")).setup();
		idleUntil(() -> text(q.get(), R.id.shengao_number).equals("112"));
		q.recreate();
		idleUntil(() -> text(q.get(), R.id.shengao_number).equals("112"));

		ActivityController<GcpjActivity> g = Robolectric.buildActivity(GcpjActivity.class, tapTile(GcpjActivity.class, "3012")).setup();
		idleUntil(() -> text(g.get(), R.id.bar_title).equals("第1次评价"));
		g.recreate();
		idleUntil(() -> text(g.get(), R.id.bar_title).equals("第1次评价"));
		// The teacher's stars come back in the same row order after the rebuild.
		assertEquals("4,3,5", new GcpjRows(g.get()).stars());
	}
}
