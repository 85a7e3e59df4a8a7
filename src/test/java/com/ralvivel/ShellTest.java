package com.ralvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.PushUtils;
import com.ralvivel.utils.SharedPreferencesHelper;
import com.ralvivel.widget.MyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.Store;

/** Program A from its launcher: login, the left menu, home, diary book, friends' circle, settings. */
public class ShellTest extends StandInTest {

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

	private static ListView list(Activity m) {
		return ((PullToRefreshListView) m.findViewById(R.id.home_list)).getRefreshableView();
	}

	/** Rows of the adapter (the list's two header rows not counted). */
	private static int rows(Activity m) {
		return m.findViewById(R.id.home_list) == null ? 0 : list(m).getAdapter().getCount() - list(m).getHeaderViewsCount() - list(m).getFooterViewsCount();
	}

	@Test
	public void loginRefusesEmptyOrWrongAndRemembersTheAccount() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idleUntil(() -> true);
		assertTrue(ShadowDialog.getLatestDialog() == null); // the update check reports no update
		a.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.user_et, "wangxm");
		a.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.pwd_et, "bad");
		a.findViewById(R.id.login_btn).performClick();
		idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(a).peekNextStartedActivity() == null);

		startApp("wangxm", "123456");
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("wangxm", ((EditText) again.findViewById(R.id.user_et)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.pwd_et)).getText().toString());
		again.findViewById(R.id.forgot_pwd).performClick();
		assertEquals(GetpwdActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leftMenuOpensEachSectionAndBackReturnsHome() {
		MainActivity m = startApp("wangxm", "123456");
		m.findViewById(R.id.left_btn).performClick();
		assertEquals("小明妈妈", ((TextView) m.findViewById(R.id.lm_list).getRootView().findViewById(R.id.username)).getText().toString());
		assertEquals(10, ((ListView) m.findViewById(R.id.lm_list)).getAdapter().getCount()); // no Health row
		m.findViewById(R.id.left_btn).performClick();
		openMenu(m, 9);
		assertTrue(m.findViewById(R.id.logout_btn) != null);
		m.onBackPressed();
		idleUntil(() -> m.findViewById(R.id.logout_btn) == null);
		assertTrue(rows(m) > 0);
		m.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void healthVipMenuHasTheHealthRow() {
		standIn.store().setHealthVip("1001", 1);
		MainActivity m = startApp("wangxm", "123456");
		openMenu(m, 10);
		assertEquals(11, ((ListView) m.findViewById(R.id.lm_list)).getAdapter().getCount());
		assertTrue(m.findViewById(R.id.logout_btn) != null);
	}

	@Test
	public void homeItemsPlayAndOpenTheirScreensAndPageOneIsKeptOffline() {
		diary("10", "1001", 0, "2026-01-10 08:00");
		String snd = "http://upload.school.example/files/diarysnd/1.amr";
		standIn.store().first("diaries", "diaryid", "10").addProperty("snd", snd);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(snd), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MainActivity m = startApp("wangxm", "123456");
		idleUntil(() -> rows(m) == 4); // the diary and the class news
		ListView l = list(m);
		Button voice = (Button) l.findViewById(R.id.item_audio);
		idleUntil(() -> voice.getText().length() > 0);
		assertEquals("3\"", voice.getText().toString());
		voice.performClick();
		idleUntil(() -> true);
		assertEquals(1, ((Button) l.findViewById(R.id.item_audio)).getTag());
		l.performItemClick(null, 2, 0); // newest: the own diary
		Intent in = shadowOf(m).getNextStartedActivity();
		assertEquals(DiaryDetailActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("10", in.getStringExtra("diaryid"));
		l.performItemClick(null, 5, 0); // the feedback request
		in = shadowOf(m).getNextStartedActivity();
		assertEquals(SendMessageActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("2001", in.getStringExtra("uid"));
		assertEquals("陈老师", in.getStringExtra("uname"));

		long until = System.currentTimeMillis() + 1000;
		idleUntil(() -> System.currentTimeMillis() > until); // the offline copy is written
		standIn.stop();
		try {
			MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
			idleUntil(() -> rows(off) == 4);
			assertEquals(4, rows(off));
		} finally {
			standIn = StandIn.start();
		}
	}

	@Test
	public void upgradePromptWhenTheAccountSaysSo() {
		standIn.store().user("1001").addProperty("isupdate", 1);
		startApp("wangxm", "123456");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MyDialog && d.isShowing());
		d.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void diaryBookListsOwnDiariesAndOpensTheEditorFromATemplate() {
		diary("10", "1001", 0, "2026-01-10 08:00");
		diary("11", "1001", 1, "2026-01-11 08:00");
		diary("12", "1002", 1, "2026-01-12 08:00");
		MainActivity m = startApp("wangxm", "123456");
		openMenu(m, 1);
		idleUntil(() -> m.findViewById(R.id.pager) != null && rows(m) == 2);
		assertEquals(2, rows(m));
		m.findViewById(R.id.right_btn).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.diary_bg).getVisibility());
		idleUntil(() -> m.findViewById(R.id.diary_bg_image) != null);
		m.findViewById(R.id.diary_bg_image).performClick();
		Intent in = shadowOf(m).getNextStartedActivity();
		assertEquals(DiaryEditActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(1, in.getIntExtra("activity_flag", 0));
	}

	@Test
	public void friendsCircleLikesOnce() {
		diary("12", "1002", 1, "2026-01-12 08:00");
		MainActivity m = startApp("wangxm", "123456");
		openMenu(m, 3);
		idleUntil(() -> m.findViewById(R.id.zan_item) != null);
		m.findViewById(R.id.zan_item).performClick();
		idleUntil(() -> "赞成功".equals(ShadowToast.getTextOfLatestToast()));
		m.findViewById(R.id.zan_item).performClick();
		idleUntil(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("王小明", ((TextView) m.findViewById(R.id.home_list).findViewById(R.id.username)).getText().toString());
		assertEquals(1, standIn.store().where("zans", "diaryid", "12").size());
		list(m).performItemClick(null, 2, 0);
		Intent in = shadowOf(m).getNextStartedActivity();
		assertEquals("1002", in.getStringExtra("uid"));
		assertTrue(in.getBooleanExtra("edit_none", false));
	}

	@Test
	public void settingsSaveGenderBirthdayAvatarClearChatAndLogOut() {
		MainActivity m = startApp("wangxm", "123456");
		m.findViewById(R.id.home_list).findViewById(R.id.avatar).performClick(); // the header's avatar
		idleUntil(() -> m.findViewById(R.id.logout_btn) != null);
		assertEquals("2020年03月15日", ((TextView) m.findViewById(R.id.birth)).getText().toString());
		assertEquals("大一班", ((TextView) m.findViewById(R.id.classes)).getText().toString());
		m.findViewById(R.id.item_gender).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.female_check).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		idleUntil(() -> "女".equals(Store.str(standIn.store().user("1001"), "gender")));
		assertEquals("女", ((TextView) m.findViewById(R.id.gender)).getText().toString());

		m.findViewById(R.id.item_birth).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(2019, 4, 6);
		dp.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "2019-5-6".equals(Store.str(standIn.store().user("1001"), "birthday")));
		assertEquals("2019年05月06日", ((TextView) m.findViewById(R.id.birth)).getText().toString());
		m.findViewById(R.id.item_clear).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "聊天记录已清除".equals(ShadowToast.getTextOfLatestToast()));
		m.findViewById(R.id.item_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// avatar: gallery pick -> crop -> upload -> saved to the account
		m.findViewById(R.id.item_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.local_pic).performClick();
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		AppUtils.saveBitmap(bmp, AppUtils.getCacheDir() + "avatar.jpg");
		shadowOf(m).receiveResult(crop, Activity.RESULT_OK, null);
		idleUntil(() -> Store.str(standIn.store().user("1001"), "headpic").startsWith("http://upload.school.example/files/head/"));
		assertTrue(Store.str(standIn.store().user("1001"), "headpic").startsWith("http://upload.school.example/files/head/"));

		m.findViewById(R.id.logout_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> m.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertTrue(m.isFinishing());
	}

	@Test
	public void pushBindIsStoredAndTheDeviceRegistered() {
		MainActivity m = startApp("wangxm", "123456");
		idleUntil(() -> PushUtils.hasBind(m)); // the push stand-in's bind result, kept by MessageReceiver
		assertTrue(PushUtils.hasBind(m));
		Robolectric.buildActivity(MainActivity.class).setup(); // registers the kept ids (at the latest on the next start)
		idleUntil(() -> standIn.store().first("push_registrations", "userid", "1001") != null);
		JsonObject reg = standIn.store().first("push_registrations", "userid", "1001");
		assertEquals(SharedPreferencesHelper.getInstance(m).getString("push_channel_id", null), Store.str(reg, "channel_id"));
	}
}
