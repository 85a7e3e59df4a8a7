/*
 * Runs the app as a user would, from the login screen through the left menu, the home feed, the
 * diary book, the friends' circle, settings and push messages. Helpers find the current section's
 * fragment and count or inflate the home list's rows without its header rows. Helpers also read
 * what a screen shows, either its texts or the body fetched from its WebView's URL, and build the
 * screen that the last click started. waitFor turns every idleUntil into an assertion, and pullUp
 * triggers paging by calling the list's refresh listener. MessageReceiver keeps a static listener
 * that the chat screen sets, so it is cleared after each test.
 */
package com.ralvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.android.pushservice.PushConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvivel.fragment.*;
import com.ralvivel.server.JsonServer;
import com.ralvivel.server.bean.HomeInfo;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.PushUtils;
import com.ralvivel.utils.SharedPreferencesHelper;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.MyDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIn;
import standin.Store;

/** Program A from its launcher: login, the left menu, home, diary book, friends' circle, settings, push. */
public class ShellTest extends StandInTest {

	@After
	public void dropPushListener() {
		// The listener is static, so one left by a chat screen would otherwise receive the pushes
		// sent in later tests.
		MessageReceiver.setOnReceiveMessageListener(null);
	}

	private static ListView list(Activity m) {
		return ((PullToRefreshListView) m.findViewById(R.id.home_list)).getRefreshableView();
	}

	/** Rows of the adapter (the list's two header rows not counted). */
	private static int rows(Activity m) {
		// It returns 0 while the current section has no home_list, so conditions can be polled
		// before the list exists. With 2 header rows and an adapter count of 12, it gives 10.
		return m.findViewById(R.id.home_list) == null ? 0 : list(m).getAdapter().getCount() - list(m).getHeaderViewsCount() - list(m).getFooterViewsCount();
	}

	/** The view of the list's row i (headers not counted). */
	private static View row(ListView l, int i) {
		// A null convertView makes the adapter inflate a fresh row, so the assertions never see
		// state left by a recycled row; the index is shifted past the header rows.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Every text the view shows. */
	private static String texts(View v) {
		// The walk is depth first and adds one line per TextView, buttons included; other leaf
		// views add nothing.
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** What a screen shows: its texts, or the page its WebView loaded. */
	private static String content(Activity a) {
		// Without a WebView the screen's texts are returned. With one, its last loaded URL is
		// fetched, and any failure, such as no URL yet, gives "" so a waitFor on contains keeps
		// polling.
		WebView w = (WebView) a.findViewById(R.id.webview);
		if (w == null) return texts(a.getWindow().getDecorView());
		try (InputStream in = new URL(shadowOf(w).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	/** The screen that from started last, started with its intent. */
	private static Activity next(Activity from, Class<? extends Activity> expected) {
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(expected, in).setup().get();
	}

	/** idleUntil, and the condition must have come true. */
	private static void waitFor(BooleanSupplier done) {
		// idleUntil can return without its condition holding, and the assertion turns that into a
		// failure.
		idleUntil(done);
		assertTrue(done.getAsBoolean());
	}

	/** A loading dialog still on screen. */
	private static boolean spinning() {
		// All shown dialogs are checked, not only the latest, because another dialog may have
		// opened on top of a loading dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LoadingDialog && d.isShowing()) return true;
		return false;
	}

	/** The user pulls the list up: the library tells the screen's refresh listener. */
	private static void pullUp(Activity m) throws Exception {
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(m.findViewById(R.id.home_list))).onPullUpToRefresh(null);
	}

	private static Fragment section(MainActivity m) {
		// Whichever fragment sits in R.id.content is the section on screen.
		return m.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void loginRefusesEmptyOrWrongAndRemembersTheAccount() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idleUntil(() -> true);
		// The update check runs when the login screen starts, and an answer of no update shows no
		// dialog.
		assertNull(ShadowDialog.getLatestDialog()); // the update check reports no update
		a.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.user_et, "wangxm");
		a.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.pwd_et, "bad");
		a.findViewById(R.id.login_btn).performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login must start no screen and must leave no loading dialog showing.
		assertNull(shadowOf(a).peekNextStartedActivity());
		assertFalse(spinning());

		startApp("wangxm", "123456");
		// After a successful login, a new login screen is filled in with the saved account and
		// password.
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("wangxm", text(again.getWindow().getDecorView(), R.id.user_et));
		assertEquals("123456", text(again.getWindow().getDecorView(), R.id.pwd_et));
	}

	@Test
	public void leftMenuOpensEachSectionAndBackReturnsHome() {
		MainActivity m = startApp("wangxm", "123456");
		m.findViewById(R.id.left_btn).performClick();
		View menu = m.findViewById(R.id.lm_list).getRootView();
		assertEquals("小明妈妈", text(menu, R.id.username));
		waitFor(() -> ((ImageView) menu.findViewById(R.id.avatar)).getDrawable() != null);
		// Without the Health row the menu has 10 rows, which match the sections array index for
		// index.
		assertEquals(10, ((ListView) m.findViewById(R.id.lm_list)).getAdapter().getCount()); // no Health row
		m.findViewById(R.id.left_btn).performClick();
		Class<?>[] sections = { IndexFragment.class, DiaryFragment.class, FamilyFragment.class, FriendsGroupFragment.class, ClassPicFragment.class,
				CardListFragment.class, ParentReadFragment.class, FmxtFragment.class, KindergartenFragment.class, SettingFragment.class };
		for (int i = 0; i < sections.length; i++) {
			openMenu(m, i);
			// Each section is checked only after its loading dialog has closed.
			waitFor(() -> !spinning());
			assertEquals(sections[i], section(m).getClass());
		}
		m.onBackPressed();
		waitFor(() -> rows(m) > 0);
		assertTrue(section(m) instanceof IndexFragment);
		m.onBackPressed();
		// Pressing back on home shows an AlertDialog rather than closing straight away.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void healthVipMenuHasTheHealthRow() {
		standIn.store().setHealthVip("1001", 1);
		MainActivity m = startApp("wangxm", "123456");
		Class<?>[] shifted = { HealthFragment.class, ParentReadFragment.class, FmxtFragment.class, KindergartenFragment.class, SettingFragment.class };
		for (int i = 0; i < shifted.length; i++) {
			// For a health VIP, HealthFragment takes row 6 and every later section moves down one,
			// so settings is row 10 of 11.
			openMenu(m, 6 + i);
			assertEquals(shifted[i], section(m).getClass());
		}
		assertEquals(11, ((ListView) m.findViewById(R.id.lm_list)).getAdapter().getCount());
	}

	@Test
	public void homeFeedIsPagedNewestFirstWithVoiceLikesCommentsAndPageOneOffline() throws Exception {
		// Registering 3000 ms for the voice clip is what makes its button read 3 seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://img.school.example/diary/1.amr"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MainActivity m = startApp("wangxm", "123456");
		waitFor(() -> rows(m) == 10);
		ListView l = list(m);
		assertEquals("班级通知：本周五下午举行亲子运动会", text(row(l, 0), R.id.item_text));
		View diary = row(l, 1); // own diary 1: voice, two likes, two comments
		assertEquals("今天小明在幼儿园学会了自己穿鞋，回家还教了奶奶。", text(diary, R.id.item_text));
		assertEquals("李朵朵,张乐乐", text(diary, R.id.username));
		assertEquals("(2)", text(diary, R.id.pl_tv));
		ListView reviews = (ListView) diary.findViewById(R.id.review_list);
		assertTrue(texts(reviews.getAdapter().getView(1, null, reviews)).contains("乐乐也要学穿鞋。"));
		Button voice = (Button) diary.findViewById(R.id.item_audio);
		waitFor(() -> "3\"".equals(voice.getText().toString()));
		voice.performClick();
		// The voice button's tag becomes 1 while it plays.
		assertEquals(1, row(l, 1).findViewById(R.id.item_audio).getTag()); // playing
		pullUp(m);
		// The second page adds 8 rows, making 18; a third pull-up returns nothing, so only the
		// no-more-data toast appears and the count stays at 18.
		waitFor(() -> rows(m) == 18);
		assertEquals("9月2日正式开学，请家长8点前送孩子入园。", text(row(l, 10), R.id.item_text));
		pullUp(m);
		waitFor(() -> m.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(18, rows(m));

		// Deleting diary 1's comments and loading page 1 again means the offline copy written next
		// has to show 0 comments, unlike the first load.
		standIn.store().removeWhere("reviews", "diaryid", "1"); // diary 1's comments deleted, page 1 loaded again
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> rows(again) == 10 && "(0)".equals(text(row(list(again), 1), R.id.pl_tv)));
		long until = System.currentTimeMillis() + 1000;
		// The test idles for a second of wall-clock time so that the offline copy can be written
		// before standIn stops.
		idleUntil(() -> System.currentTimeMillis() > until); // the offline copy is written
		standIn.stop();
		try {
			MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> rows(off) == 10);
			assertEquals("班级通知：本周五下午举行亲子运动会", text(row(list(off), 0), R.id.item_text));
			// The offline screen shows the same rows and no comments, so its data came from the
			// second load's copy.
			assertEquals(0, ((ListView) row(list(off), 1).findViewById(R.id.review_list)).getAdapter().getCount());
		} finally {
			standIn = StandIn.start();
		}
	}

	@Test
	public void homeItemsOpenTheirScreensWithTheirDataAndAPushReloadsAfterAChat() throws Exception {
		MainActivity m = startApp("wangxm", "123456");
		waitFor(() -> rows(m) == 10);
		pullUp(m);
		waitFor(() -> rows(m) == 18);
		ListView l = list(m);
		// Each entry gives a feed item's tag, the screen clicking it must open, and a text that
		// screen must end up showing.
		Object[][] screens = { { 1, WebActivity.class, "亲子运动会" }, { 2, YebxActivity.class, "本周吃饭很认真，午睡也很安静。" },
				{ 3, MyjbActivity.class, "这个月学会了自己穿鞋子，真棒！" }, { 4, GcpjActivity.class, "能按时入园" },
				{ 5, SchoolPicActivity.class, "园所活动1" }, { 6, ClassPicActivity.class, "出发啦" },
				{ 7, DiaryDetailActivity.class, "今天小明在幼儿园学会了自己穿鞋" }, { 8, WebActivity.class, "周五下午3点在操场举行亲子运动会" },
				{ 9, WebActivity.class, "周四画一幅春天的画" }, { 10, SendMessageActivity.class, "王小明今天午睡很好" } };
		Activity a = null;
		for (Object[] s : screens) {
			int p = l.getHeaderViewsCount();
			while (((HomeInfo) l.getItemAtPosition(p)).getTag() != (int) s[0]) p++;
			l.performItemClick(null, p, 0);
			// a keeps the last screen opened, which is the chat, so it can be finished below.
			Activity screen = a = next(m, (Class<? extends Activity>) s[1]);
			waitFor(() -> content(screen).contains((String) s[2]));
		}

		// the chat took the one push listener; back on the home feed a push reloads it again
		a.finish();
		IndexFragment home = (IndexFragment) section(m);
		List<HomeInfo> shown = home.mList;
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(m);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
		// Resuming home replaces mList, so a new list object shows that the feed was reloaded.
		waitFor(() -> home.mList != shown); // the reload on return
		// The new class notice is dated later than every seeded item, so after the reload it
		// becomes row 0.
		standIn.store().add("classnews", JsonParser.parseString("{cid:'201',tag:8,con:'班级通知：明天停水',date:'2099-01-01 08:00'}").getAsJsonObject());
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "{\"uid\":\"2001\",\"code\":\"401\",\"text\":\"班级通知\"}"));
		waitFor(() -> "班级通知：明天停水".equals(text(row(l, 0), R.id.item_text)));
	}

	@Test
	public void upgradePromptWhenTheAccountSaysSo() {
		// With isupdate set on the account, logging in shows the upgrade MyDialog, and cancelling
		// it dismisses it.
		standIn.store().user("1001").addProperty("isupdate", 1);
		startApp("wangxm", "123456");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MyDialog && d.isShowing());
		d.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(d.isShowing());
	}

	/** The diary book's add button, a template from the pager: the editor it opens. */
	private static DiaryEditActivity newDiary(MainActivity m) {
		// The add button shows the template overlay, and the test waits for the pager's template
		// image before clicking it.
		m.findViewById(R.id.right_btn).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.diary_bg).getVisibility());
		idleUntil(() -> m.findViewById(R.id.diary_bg_image) != null);
		m.findViewById(R.id.diary_bg_image).performClick();
		DiaryEditActivity e = (DiaryEditActivity) next(m, DiaryEditActivity.class);
		// activity_flag 1 tells the editor it was opened from a template.
		assertEquals(1, e.getIntent().getIntExtra("activity_flag", 0));
		return e;
	}

	@Test
	public void diaryBookListsOwnDiariesAndTheOneWrittenFromATemplate() {
		MainActivity m = startApp("wangxm", "123456");
		openMenu(m, 1);
		waitFor(() -> rows(m) == 2);
		assertEquals("今天小明在幼儿园学会了自己穿鞋，回家还教了奶奶。", text(row(list(m), 0), R.id.item_text));
		assertEquals("周末去公园放风筝。", text(row(list(m), 1), R.id.item_text)); // private ones too
		DiaryEditActivity e = newDiary(m);
		type(e, R.id.diary_edit, "今天去看了花展。");
		e.findViewById(R.id.right_btn).performClick();
		waitFor(e::isFinishing);
		// Robolectric does not hand the editor's result to the main screen by itself, so the
		// result is delivered by hand.
		shadowOf(m).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		waitFor(() -> rows(m) == 3);
		// The new diary appears first because the diary book lists newest first.
		assertEquals("今天去看了花展。", text(row(list(m), 0), R.id.item_text));
		assertFalse(spinning());
	}

	private static int offlineRows(String uid) {
		// This counts the offline diary rows saved for uid, and try-with-resources closes the
		// cursor.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://com.kinderarten.provider/kindergarten_offline_edit_diary"), null, "_uid=?", new String[] { uid }, null)) {
			return c.getCount();
		}
	}

	@Test
	public void withoutNetworkADiaryIsKeptAndSentWhenTheNetworkReturns() {
		MainActivity m = startApp("wangxm", "123456");
		openMenu(m, 1);
		waitFor(() -> rows(m) == 2);
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Clearing the active network and broadcasting the change makes the app see itself
		// offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> "请检查网络环境".equals(ShadowToast.getTextOfLatestToast()));

		DiaryEditActivity e = newDiary(m);
		type(e, R.id.diary_edit, "没有网络时写的日记");
		e.findViewById(R.id.right_btn).performClick();
		assertEquals(app.getString(R.string.offline_diary), ShadowToast.getTextOfLatestToast());
		// Saving offline keeps the diary in the offline table and does not send it, so the store
		// has no such diary.
		waitFor(() -> offlineRows("1001") == 1);
		assertNull(standIn.store().first("diaries", "txt", "没有网络时写的日记"));

		shadowOf(cm).setActiveNetworkInfo(online);
		// Broadcasting the restored network sends the kept diary under the account's userid and
		// deletes its offline row.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> standIn.store().first("diaries", "txt", "没有网络时写的日记") != null);
		assertEquals("1001", Store.str(standIn.store().first("diaries", "txt", "没有网络时写的日记"), "userid"));
		assertEquals(0, offlineRows("1001"));
		e.findViewById(R.id.left_btn).performClick();
		// Leaving with the left button sends back no data, but the result still makes the diary
		// book reload to 3 rows.
		shadowOf(m).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), null);
		waitFor(() -> rows(m) == 3);
		assertEquals("没有网络时写的日记", text(row(list(m), 0), R.id.item_text));
	}

	@Test
	public void friendsCircleLikesOnceAndOpensADiary() {
		MainActivity m = startApp("wangxm", "123456");
		openMenu(m, 3);
		waitFor(() -> rows(m) == 2); // the classmates' shared diaries, newest first
		ListView l = list(m);
		// Row 0's diary is already liked in the seed, so liking it again is refused.
		row(l, 0).findViewById(R.id.zan_item).performClick(); // liked already in the seed
		waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		View r = row(l, 1);
		r.findViewById(R.id.zan_item).performClick();
		waitFor(() -> "赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("王小明", text(r, R.id.username));
		assertEquals("(1)", text(r, R.id.zan_tv));
		r.findViewById(R.id.zan_item).performClick();
		waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one like is stored for diary 4, so the second tap added none.
		assertEquals(1, standIn.store().where("zans", "diaryid", "4").size());

		l.performItemClick(null, l.getHeaderViewsCount(), 0);
		Activity d = next(m, DiaryDetailActivity.class);
		assertEquals("1002", d.getIntent().getStringExtra("uid"));
		// The detail screen gets the diary owner's uid and edit_none, so another user's diary
		// opens read-only.
		assertTrue(d.getIntent().getBooleanExtra("edit_none", false));
		waitFor(() -> content(d).contains("朵朵第一次自己画了全家福。"));
	}

	/** Diary book, friends' circle, a birthday or gender change: left for home before it fails, home answers. */
	@Test
	public void aSectionLeftBeforeItsRequestFailsShowsNothingOfIt() {
		MainActivity m = startApp("wangxm", "123456");
		Runnable[] asks = { () -> openMenu(m, 1), () -> openMenu(m, 3), () -> {
			openMenu(m, 9);
			m.findViewById(R.id.item_birth).performClick();
			((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		}, () -> {
			openMenu(m, 9);
			m.findViewById(R.id.item_gender).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		} };
		for (Runnable ask : asks) {
			// Toasts are reset each round so that the check below sees only this round's toast.
			ShadowToast.reset();
			try {
				// While the monitor is held, the section's request stays unanswered. Going home
				// and stopping standIn first means the request fails only after the section has
				// left.
				synchronized (standIn.store()) { // the stand-in holds the request while the user goes home
					ask.run();
					openMenu(m, 0);
					standIn.stop();
				}
				boolean[] drained = { false }; // the app's requests are answered in turn: this one after the section's
				JsonServer.getInstance().getJsonFromServer("http://api.school.example/", r -> drained[0] = true);
				waitFor(() -> drained[0]);
				assertEquals("当前网络不可用，请检查你的网络设置。", ShadowToast.getTextOfLatestToast()); // home's, the section shows none
			} finally {
				// Every round restarts standIn, so the next round and later tests find it running.
				standIn = StandIn.start();
			}
		}
	}

	@Test
	public void aHomeRowWithoutWordsShowsNoWordsOfTheRowItReuses() {
		MainActivity m = startApp("zhangll", "112233");
		waitFor(() -> rows(m) > 0);
		ListView l = list(m);
		// pictureOnly is a position in the list, headers included, and it matches the
		// header-wrapped adapter used below.
		int h = l.getHeaderViewsCount(), pictureOnly = h;
		while (!((HomeInfo) l.getItemAtPosition(pictureOnly)).getCon().isEmpty()) pictureOnly++; // diary 4: a picture and a voice
		View reused = row(l, 0);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.item_text).getVisibility());
		// Handing the first row's view to a picture-only item checks that the text view gets
		// hidden rather than keeping the earlier words.
		l.getAdapter().getView(pictureOnly, reused, l);
		assertEquals(View.GONE, reused.findViewById(R.id.item_text).getVisibility());
	}

	@Test
	public void settingsSaveGenderBirthdayAvatarClearChatAndLogOut() {
		MainActivity m = startApp("wangxm", "123456");
		// The feed header's avatar opens the settings section.
		m.findViewById(R.id.home_list).findViewById(R.id.avatar).performClick(); // the header's avatar
		waitFor(() -> m.findViewById(R.id.logout_btn) != null);
		assertEquals("2020年03月15日", ((TextView) m.findViewById(R.id.birth)).getText().toString());
		assertEquals("大一班", ((TextView) m.findViewById(R.id.classes)).getText().toString());
		m.findViewById(R.id.item_gender).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.female_check).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		waitFor(() -> "女".equals(Store.str(standIn.store().user("1001"), "gender")));
		assertEquals("女", ((TextView) m.findViewById(R.id.gender)).getText().toString());

		m.findViewById(R.id.item_birth).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 4 is May. The birthday is stored as "2019-5-6"
		// without padding and shown with two-digit month and day.
		dp.updateDate(2019, 4, 6);
		dp.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2019-5-6".equals(Store.str(standIn.store().user("1001"), "birthday")));
		assertEquals("2019年05月06日", ((TextView) m.findViewById(R.id.birth)).getText().toString());
		m.findViewById(R.id.item_clear).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "聊天记录已清除".equals(ShadowToast.getTextOfLatestToast()));
		m.findViewById(R.id.item_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// avatar: a photo taken, or one from the gallery -> crop -> upload -> saved to the account
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// A picture is saved as capture.jpg before the camera's result comes back, so the app
		// finds a file where it expects the photo.
		AppUtils.saveBitmap(bmp, AppUtils.getCacheDir() + "capture.jpg");
		m.findViewById(R.id.item_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		// The camera request is consumed and answered with RESULT_OK and no data; the next request
		// must then carry diary.jpg in the cache directory.
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(new java.io.File(AppUtils.getCacheDir(), "diary.jpg")), shadowOf(m).getNextStartedActivityForResult().intent.getData());
		m.findViewById(R.id.item_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.local_pic).performClick();
		// A gallery pick returns a content URI, and the app answers it with a crop request.
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// avatar.jpg is written before the crop result is delivered, so the upload that follows
		// has a file to send.
		AppUtils.saveBitmap(bmp, AppUtils.getCacheDir() + "avatar.jpg");
		shadowOf(m).receiveResult(crop, Activity.RESULT_OK, null);
		// The upload is finished once the account's headpic points at an uploaded head image; the
		// test then waits for its loading dialog to close.
		waitFor(() -> Store.str(standIn.store().user("1001"), "headpic").startsWith("http://upload.school.example/files/head/"));
		waitFor(() -> !spinning());

		m.findViewById(R.id.logout_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming logout finishes the main screen and starts the login screen.
		waitFor(m::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewInstallsFirstLoginRegistersTheDeviceWithThePushIds() {
		MainActivity m = startApp("wangxm", "123456"); // the application bound push while the login screen was up
		// hasBind reads the bind result that MessageReceiver kept when the application bound push
		// during login.
		assertTrue(PushUtils.hasBind(m)); // the push stand-in's bind result, kept by MessageReceiver
		waitFor(() -> standIn.store().first("push_registrations", "userid", "1001") != null);
		JsonObject reg = standIn.store().first("push_registrations", "userid", "1001");
		// The registration is stored with the same channel id the app saved under push_channel_id.
		assertEquals(SharedPreferencesHelper.getInstance(m).getString("push_channel_id", null), Store.str(reg, "channel_id"));
	}
}
