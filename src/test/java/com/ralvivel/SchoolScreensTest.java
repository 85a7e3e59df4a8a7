/*
 * Drives the school sections of the app from login to their follow-on screens under Robolectric.
 * Each test logs in with startApp, opens a left-menu row, and waits with idleUntil for a grid,
 * list or pager to fill from the store behind standIn. It then clicks into the next screen by
 * taking the intent the current screen started and building that activity with it. Static state is
 * reset before each test, and any test that stops standIn starts it again in finally, so later
 * tests find it running. Several tests hold the store's monitor so a request stays unanswered
 * while the user leaves a section. They then queue another request and wait for its callback,
 * which can only arrive after the held one.
 */
package com.ralvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvivel.adapter.ParentReaderAdapter;
import com.ralvivel.fragment.FmxtFragment;
import com.ralvivel.fragment.WatchVideoFragment;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.bean.HeaderBgInfo;
import com.ralvivel.server.bean.KindergartenHome;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Albums, growth cards, kindergarten pages, parent reading and videos, each through its own screens. */
public class SchoolScreensTest extends StandInTest {

	@Before
	public void resetStatics() {
		// isShow is static and one video test asserts it turns false, so without this reset the
		// value would carry into whichever test runs next.
		FmxtFragment.isShow = true;
	}

	/** Logs in and taps the left menu's row (a non-VIP account: no Health row). */
	private MainActivity section(int row) {
		// Menu rows are counted for this account, which has no Health row; for a health VIP
		// account every row from 6 on moves down by one.
		MainActivity m = startApp("wangxm", "123456");
		openMenu(m, row);
		return m;
	}

	private static <T extends Activity> T open(Activity from, Class<T> expected) {
		// This consumes the newest started intent, so a second call sees the one before it; it
		// throws a NullPointerException if the screen started nothing.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), in.getComponent().getClassName());
		// Building with the exact intent carries the source screen's extras into the new screen,
		// and setup runs it through create, start and resume.
		return Robolectric.buildActivity(expected, in).setup().get();
	}

	/** The user pulls the list up: the library reports it to the screen's refresh listener. */
	private static void pullUp(PullToRefreshBase<?> ptr) throws Exception {
		// The listener is read from the library's private field and called directly, which skips
		// touch handling; if the field is renamed this lookup throws NoSuchFieldException.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullUpToRefresh(ptr);
	}

	private static Adapter data(AbsListView v) {
		ListAdapter a = (ListAdapter) v.getAdapter();
		// A list with header rows wraps its adapter, so unwrapping gives counts and indexes
		// without the headers; grid adapters are returned as they are.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String get(String url) throws Exception {
		// Robolectric's WebView renders nothing, so a page's content is checked by fetching its
		// URL and decoding the body as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void albumsThenPagedPhotosThenViewerWithDescriptions() throws Exception {
		// Row 4 is the class albums grid, seeded with two albums.
		MainActivity a = section(4);
		PullToRefreshGridView grid = (PullToRefreshGridView) a.findViewById(R.id.pic_grid);
		idleUntil(() -> data(grid.getRefreshableView()).getCount() == 2);
		View row = data(grid.getRefreshableView()).getView(0, null, grid.getRefreshableView());
		// The album title carries its photo count in parentheses, so 12 photos show as "(12)".
		assertEquals("秋游(12)", text(row, R.id.item_title));
		grid.getRefreshableView().performItemClick(row, 0, 0);

		ClassPicActivity album = open(a, ClassPicActivity.class);
		assertEquals("秋游", text(album.getWindow().getDecorView(), R.id.header_title));
		PullToRefreshGridView photos = (PullToRefreshGridView) album.findViewById(R.id.pic_grid);
		// The first page holds 10 photos; one pull-up loads the remaining 2, making 12.
		idleUntil(() -> photos.getRefreshableView().getCount() == 10);
		pullUp(photos);
		idleUntil(() -> photos.getRefreshableView().getCount() == 12);
		// Position 11 is the twelfth photo. A null view is passed because the click is expected to
		// be handled from the position alone.
		photos.getRefreshableView().performItemClick(null, 11, 0);

		ClassPicDetailActivity viewer = open(album, ClassPicDetailActivity.class);
		// The viewer receives the URLs of every photo, so index 11 is the twelfth photo's
		// middle-size image.
		assertTrue(viewer.getIntent().getStringArrayListExtra("pic_url_list").get(11).endsWith("/album/1/12_middle.png"));
		assertEquals("秋游", text(viewer.getWindow().getDecorView(), R.id.header_title));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// The pager opens on the clicked photo, and changing the page changes the description
		// shown beneath it.
		assertEquals(11, pager.getCurrentItem());
		assertEquals("回家啦", text(viewer.getWindow().getDecorView(), R.id.pic_desc));
		pager.setCurrentItem(10);
		assertEquals("休息一下", text(viewer.getWindow().getDecorView(), R.id.pic_desc));
	}

	@Test
	public void anAlbumMovedToAnotherClassIsRefused() {
		MainActivity m = section(4);
		PullToRefreshGridView grid = (PullToRefreshGridView) m.findViewById(R.id.pic_grid);
		idleUntil(() -> data(grid.getRefreshableView()).getCount() == 2);
		// The store changes after the grid has loaded, so the album screen's own request is the
		// one that finds the album in another class and is refused.
		standIn.store().first("albums", "albumid", "1").addProperty("cid", "202");
		grid.getRefreshableView().performItemClick(null, 0, 0);
		ClassPicActivity album = open(m, ClassPicActivity.class);
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("不是本班的相册", ShadowToast.getTextOfLatestToast());
		// When the album is refused, no photos are added to its grid.
		assertEquals(0, ((PullToRefreshGridView) album.findViewById(R.id.pic_grid)).getRefreshableView().getCount());
	}

	@Test
	public void growthCardsInAPagerWithItsIndicator() {
		// Row 5 shows growth cards in a ViewPager, seeded with three cards.
		MainActivity a = section(5);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		idleUntil(() -> pager.getAdapter().getCount() == 3);
		assertTrue(a.findViewById(R.id.indicator).isShown());
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(0);
		// A condition that is already true still idles the loopers once, so the pager's pending
		// page removals run before the count is checked.
		idleUntil(() -> true);
		// With ViewPager's default offscreen limit of 1, returning to page 0 keeps pages 0 and 1
		// and destroys page 2.
		assertEquals(2, pager.getChildCount()); // the first two cards; the third's page left the pager
	}

	@Test
	public void growthCardsLeftWhileTheNetworkFails() {
		MainActivity m = startApp("wangxm", "123456");
		try {
			// While this block holds the monitor, the cards' request goes unanswered. The block
			// dismisses the loading dialog, goes home and stops standIn, so the request fails only
			// after its fragment has left.
			synchronized (standIn.store()) { // the cards' request hangs until the network goes
				openMenu(m, 5);
				ShadowDialog.getLatestDialog().onBackPressed();
				openMenu(m, 0);
				standIn.stop();
			}
			boolean[] later = { false };
			// The callback sets the flag whatever the outcome, so success or failure both count.
			// Waiting for it ensures the cards' failure has been delivered first, and the test
			// passes if nothing throws.
			AppServer.getInstance().getHeaderBg("wangxm", (c, msg, o) -> later[0] = true); // answered after the cards
			idleUntil(() -> later[0]);
		} finally {
			// Restarting in finally keeps standIn running for later tests even when this one
			// fails.
			standIn = standin.StandIn.start();
		}
	}

	@Test
	public void noticesWithHeaderAndPagesInWebActivity() throws Exception {
		// Row 8 is the kindergarten page, and its tongzhi button opens the notices list.
		MainActivity a = section(8);
		a.findViewById(R.id.tongzhi).performClick();
		TongzhiActivity notices = open(a, TongzhiActivity.class);
		assertEquals("阳光幼儿园", text(notices.getWindow().getDecorView(), R.id.head_title));
		idleUntil(() -> notices.mAdapter.getCount() == 4);
		assertEquals("11月9日举行亲子运动会，欢迎家长参加。", ((KindergartenHome) notices.mAdapter.getItem(0)).getCon());
		// the header picture came with it, and gettoppic answers every field the home header needs
		HeaderBgInfo[] bg = { null };
		// bg[0] is read without idling, so the assertion relies on the callback having run before
		// getHeaderBg returns.
		AppServer.getInstance().getHeaderBg("wangxm", (c, m, o) -> bg[0] = (HeaderBgInfo) o);
		assertTrue(bg[0].getYeytoppic().endsWith("/toppic/yey.png"));
		assertTrue(bg[0].getIndextoppic().length() > 0 && bg[0].getFriendtoppic().length() > 0 && bg[0].getCzrjtoppic().length() > 0);

		PullToRefreshListView list = (PullToRefreshListView) notices.findViewById(R.id.home_list);
		// Positions passed to performItemClick count the list's header rows as well as its items.
		list.getRefreshableView().performItemClick(null, 2, 0);
		WebActivity web = open(notices, WebActivity.class);
		assertEquals("园所通知", text(web.getWindow().getDecorView(), R.id.header_title));
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// Notices open in WebActivity by their own page URL, and the page is then fetched to check
		// its body.
		assertEquals("http://api.school.example/h5/notice/4.html", url);
		assertTrue(get(url).contains("在幼儿园操场举行亲子运动会"));
	}

	/** A row that showed a notice's text, reused for a notice without text, shows none. */
	@Test
	public void noticeWithoutTextInAReusedRowShowsNoText() {
		JsonObject n = new JsonObject();
		n.addProperty("id", "5");
		n.addProperty("kid", "11");
		n.addProperty("title", "园所照片");
		n.addProperty("con", "");
		n.addProperty("date", "2024-08-20");
		n.addProperty("body", "<p>照片</p>");
		// A fifth notice with empty text is added before login, so the notices request returns
		// five items.
		standIn.store().add("notices", n);
		MainActivity a = section(8);
		a.findViewById(R.id.tongzhi).performClick();
		TongzhiActivity notices = open(a, TongzhiActivity.class);
		idleUntil(() -> notices.mAdapter.getCount() == 5);
		AbsListView list = ((PullToRefreshListView) notices.findViewById(R.id.home_list)).getRefreshableView();
		// A fresh row for a notice with text shows the text view.
		View row = notices.mAdapter.getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_text).getVisibility());
		// Passing that same row back as convertView checks that the adapter hides the text view
		// for an empty notice rather than leaving the previous notice's text.
		row = notices.mAdapter.getView(4, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.item_text).getVisibility());
		assertEquals("2024-08-20", text(row, R.id.item_time));
	}

	@Test
	public void introductionCampusViewsAndRecipes() throws Exception {
		MainActivity a = section(8);
		a.findViewById(R.id.jianjie).performClick();
		YeyjianjieActivity intro = open(a, YeyjianjieActivity.class);
		// The introduction is loaded as HTML through loadDataWithBaseURL, so the test waits until
		// Robolectric has recorded that call.
		idleUntil(() -> shadowOf(intro.mWebView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(intro.mWebView).getLastLoadDataWithBaseURL().data.contains("阳光幼儿园创办于2005年"));

		a.findViewById(R.id.yuanmao).performClick();
		YeyYuanmaoActivity views = open(a, YeyYuanmaoActivity.class);
		assertEquals("园所风貌", text(views.getWindow().getDecorView(), R.id.header_title));
		idleUntil(() -> shadowOf(views.mWebView).getLastLoadDataWithBaseURL() != null);
		// The campus views are assembled into one HTML page, with each picture at full width
		// followed by its caption.
		assertTrue(shadowOf(views.mWebView).getLastLoadDataWithBaseURL().data.contains("/yey/view3.png\" width=\"100%\"/><p>图书角"));

		a.findViewById(R.id.shipu).performClick();
		YeyShipuActivity recipes = open(a, YeyShipuActivity.class);
		assertEquals("每周食谱", text(recipes.getWindow().getDecorView(), R.id.header_title));
		idleUntil(() -> recipes.mAdapter.getCount() == 2);
		((PullToRefreshListView) recipes.findViewById(R.id.home_list)).getRefreshableView().performItemClick(null, 2, 0);
		WebActivity web = open(recipes, WebActivity.class);
		assertEquals("每周食谱", text(web.getWindow().getDecorView(), R.id.header_title));
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(get(url).contains("清蒸鱼"));
	}

	@Test
	public void parentReadingPagedOpenedAndMarkedRead() throws Exception {
		// Row 6 is parent reading: 7 articles on the first page, and one pull-up brings the count
		// to 9.
		MainActivity m = section(6);
		PullToRefreshListView list = (PullToRefreshListView) m.findViewById(R.id.parent_reader_lv);
		ParentReaderAdapter adapter = (ParentReaderAdapter) data(list.getRefreshableView());
		idleUntil(() -> adapter.getCount() == 7);
		View row = adapter.getView(0, null, list.getRefreshableView());
		assertEquals("家长必读：写给新入园的家长", text(row, R.id.inflater_parent_reader_title_iv));
		assertEquals("2024-09-04", text(row, R.id.inflater_parent_reader_time_tv));
		assertEquals(R.drawable.parent_reader_leader,
				shadowOf(((ImageView) row.findViewById(R.id.inflater_parent_reader_iv_show)).getDrawable()).getCreatedFromResId());
		// A visible type marker means the article is still unread.
		assertEquals(View.VISIBLE, row.findViewById(R.id.id_show_parentreader_type).getVisibility());
		pullUp(list);
		idleUntil(() -> adapter.getCount() == 9);

		// The list has two header rows, so position 2 is the first article; opening it marks it
		// read.
		list.getRefreshableView().performItemClick(null, 2, 0);
		WebActivity web = open(m, WebActivity.class);
		assertEquals("家长解读", text(web.getWindow().getDecorView(), R.id.header_title));
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(get(url).contains("写给新入园的家长"));
		// Pausing and resuming the main screen plays out the return from the article, which
		// refreshes the rows' read state.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(m); // back from the article
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
		idleUntil(() -> true);
		row = ((ParentReaderAdapter) data(list.getRefreshableView())).getView(0, null, list.getRefreshableView());
		assertEquals(View.GONE, row.findViewById(R.id.id_show_parentreader_type).getVisibility());
		row = ((ParentReaderAdapter) data(list.getRefreshableView())).getView(1, row, list.getRefreshableView());
		// Reusing row 0's view for row 1 shows that the adapter sets the marker back to visible
		// and does not keep the recycled view's state.
		assertEquals(View.VISIBLE, row.findViewById(R.id.id_show_parentreader_type).getVisibility()); // recycled for an unread one
	}

	@Test
	public void parentReadingOpenedAgainThenALaterPageOpensItsArticle() throws Exception {
		MainActivity m = section(6);
		PullToRefreshListView list = (PullToRefreshListView) m.findViewById(R.id.parent_reader_lv);
		idleUntil(() -> data(list.getRefreshableView()).getCount() == 7);
		list.getRefreshableView().performItemClick(null, 2, 0);
		open(m, WebActivity.class);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(m); // back from the article
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
		// Going home and back creates a new list, so the waits below use the new adapter.
		openMenu(m, 0);
		openMenu(m, 6);
		PullToRefreshListView again = (PullToRefreshListView) m.findViewById(R.id.parent_reader_lv);
		Adapter rows = data(again.getRefreshableView());
		// The test waits for the loading dialog to close so that the first page is in before the
		// pull-up asks for the second.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		pullUp(again);
		idleUntil(() -> rows.getCount() == 9);

		// Position 10 minus the two header rows gives index 8, the ninth article.
		again.getRefreshableView().performItemClick(null, 10, 0); // the ninth article
		WebActivity web = open(m, WebActivity.class);
		assertTrue(get(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl()).contains("多和孩子聊聊幼儿园的事"));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(m);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
		idleUntil(() -> true);
		// Coming back from an article must neither drop the second page nor load it twice, so the
		// count stays at 9.
		assertEquals(9, data(again.getRefreshableView()).getCount());
	}

	@Test
	public void parentReadingLeftWhileItsLastPageLoads() throws Exception {
		MainActivity m = section(6);
		PullToRefreshListView list = (PullToRefreshListView) m.findViewById(R.id.parent_reader_lv);
		idleUntil(() -> data(list.getRefreshableView()).getCount() == 7);
		pullUp(list);
		idleUntil(() -> data(list.getRefreshableView()).getCount() == 9);
		// Page 3 is requested while the monitor is held, and the dialog is dismissed and the
		// section left before the empty answer can arrive.
		synchronized (standIn.store()) { // the stand-in answers page 3 (empty) once the user has left
			pullUp(list);
			ShadowDialog.getLatestDialog().onBackPressed();
			openMenu(m, 0);
		}
		boolean[] later = { false };
		// Because answers come in order, this callback runs only after page 3's empty answer has
		// reached the section that was left.
		AppServer.getInstance().getHeaderBg("wangxm", (c, msg, o) -> later[0] = true); // answered after page 3
		idleUntil(() -> later[0]);
	}

	@Test
	public void parentReadingWithoutServerShowsTheNetworkMessage() {
		MainActivity m = startApp("wangxm", "123456");
		// standIn is stopped before the section opens, so its first request fails and shows the
		// network toast.
		standIn.stop();
		try {
			openMenu(m, 6);
			idleUntil(() -> "当前网络不可用，请检查你的网络设置。".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			standIn = standin.StandIn.start();
		}
		// The check is repeated after the restart so that a timed-out idleUntil still fails the
		// test.
		assertEquals("当前网络不可用，请检查你的网络设置。", ShadowToast.getTextOfLatestToast());
	}

	private static WatchVideoFragment openFirstVideo(MainActivity a) {
		PullToRefreshGridView grid = (PullToRefreshGridView) a.findViewById(R.id.home_list);
		// Row 7's video grid is seeded with three videos; WatchVideoFragment is launched as an
		// activity.
		idleUntil(() -> grid.getRefreshableView().getCount() == 3);
		View row = data(grid.getRefreshableView()).getView(0, null, grid.getRefreshableView());
		// The teacher's name is shown with a lecturer prefix.
		assertEquals("讲师: 林老师", text(row, R.id.show_teacher_tv));
		grid.getRefreshableView().performItemClick(row, 0, 0);
		return open(a, WatchVideoFragment.class);
	}

	@Test
	public void videoPageAsksOnMobileDataThenPlays() {
		MainActivity m = section(7);
		WatchVideoFragment w = openFirstVideo(m);
		View root = w.getWindow().getDecorView();
		assertEquals("专家视频", text(root, R.id.header_title));
		assertEquals("如何培养孩子的阅读习惯", text(root, R.id.id_show_title_tv));
		// This radio button switches the content pager to its second page.
		root.findViewById(R.id.radioButton3).performClick();
		assertEquals(1, ((ViewPager) w.findViewById(R.id.id_show_content_fl)).getCurrentItem());

		w.findViewById(R.id.id_click_play_btn).performClick(); // Robolectric's network is mobile data
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(w.getString(R.string.video_not_wifi_tip), shadowOf(ask).getMessage().toString());
		// Agreeing to play on mobile data starts an ACTION_VIEW intent for the video's URL and
		// sets FmxtFragment.isShow to false.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> true);
		Intent play = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://img.school.example/video/1.mp4", play.getDataString());
		assertFalse(FmxtFragment.isShow);
	}

	@Test
	public void videoPageStartedWithoutAVideoShowsTheLastOne() {
		openFirstVideo(section(7));
		// The second screen is given only a "from" extra and no video, so the title it shows has
		// to be the one opened earlier in this test.
		WatchVideoFragment w = Robolectric.buildActivity(WatchVideoFragment.class, new Intent().putExtra("from", "notice")).setup().get();
		assertEquals("如何培养孩子的阅读习惯", text(w.getWindow().getDecorView(), R.id.id_show_title_tv));
	}

	@Test
	public void videoTabRestoredKeepsOneGrid() {
		startApp("wangxm", "123456");
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The tab runs in a plain FragmentActivity under a tag, so after recreate the restored
		// fragment can be found by that tag.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FmxtFragment(), "videos").commit();
		idleUntil(() -> host.get().findViewById(R.id.home_list) != null);
		host.recreate();
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		Fragment tab = host.get().getSupportFragmentManager().findFragmentByTag("videos");
		// One child in the content container means recreating the tab did not add a second grid
		// next to the restored one.
		assertEquals(1, ((ViewGroup) tab.getView().findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void videoOnWifiPlaysAtOnceAndCancelOnMobileCloses() {
		MainActivity m = section(7);
		WatchVideoFragment w = openFirstVideo(m);
		w.findViewById(R.id.id_click_play_btn).performClick();
		// Declining on mobile data closes the video page and starts nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> true);
		assertTrue(w.isFinishing());
		assertNull(shadowOf(w).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) w.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// Reporting a connected Wi-Fi network makes the play button skip the question.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WatchVideoFragment again = openFirstVideo(m);
		// The reset clears earlier dialogs, so a null latest dialog proves the play button showed
		// none.
		ShadowAlertDialog.reset();
		again.findViewById(R.id.id_click_play_btn).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("http://img.school.example/video/1.mp4", shadowOf(again).getNextStartedActivity().getDataString());
	}

	@Test
	public void videoPlayerPlaysAndPauses() {
		String url = "http://img.school.example/video/2.mp4";
		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// it; here that is 60000 ms of duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		// The loading dialog closes once the player is prepared, and only then does the play
		// button take effect.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // prepared
		TextView btn = (TextView) p.findViewById(R.id.play_btn);
		btn.performClick();
		// Each click toggles between playing and paused, and the label changes with it.
		assertEquals("暂停", btn.getText().toString());
		btn.performClick();
		assertEquals("播放", btn.getText().toString());
	}

}
