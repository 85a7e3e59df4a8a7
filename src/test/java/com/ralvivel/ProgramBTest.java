/*
 * Drives program B's screens end to end under Robolectric, from Activity_Main onward, against a
 * server whose data the tests read and change through standIn.store(). Each test starts from
 * statics reset by freshProgramB, launches the main activity with start, waits out the loading
 * screen, logs in, then taps views, follows each started intent into the next activity with next,
 * and polls the main looper with waitFor until the expected text or toast shows. Assertions check
 * both what is visible and the records the server holds under "programB". The helpers share ctl
 * and main, so start must run before any helper that reads main.
 */
package com.ralvivel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivel.Model.Model_push;
import com.ralvivel.Tools.AccessBaiduPushKeeper;
import com.ralvivel.Tools.AccessUserInfoKeeper;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Png;
import standin.Store;

/** Program B from its launcher entry (Activity_Main) against the stand-in, one test per job. */
public class ProgramBTest extends StandInTest {
	/**
	 * Credentials of the first parent record; every login in these tests uses them, and the
	 * wrong-password test differs only in the password.
	 */
	static final String PHONE = "13800001001", PWD = "123456";
	/**
	 * Controller of the current main activity; start replaces it, and after ctl.recreate() the
	 * field main must be read again from ctl.get().
	 */
	ActivityController<Activity_Main> ctl;
	Activity_Main main;

	@Before
	public void freshProgramB() throws Exception {
		// These statics outlive a test in the same JVM, so without resetting them a previous
		// test's login, loading or bind state would carry over.
		AppConstants.login_main = true;
		AppConstants.loading_main = false;
		AppConstants.login_show_type = false;
		AppConstants.isBind = false;
		// Clears the private static gUserInfo by reflection, so no test sees a token or password
		// held in memory by an earlier test; the saved copy read by AccessUserInfoKeeper is left
		// alone.
		java.lang.reflect.Field f = UserInfo.class.getDeclaredField("gUserInfo");
		f.setAccessible(true);
		f.set(null, null);
	}

	// ---- a user's hands ----

	/** Runs the main looper (its clock too) until done holds, at most 15 s. */
	static void waitFor(BooleanSupplier done) {
		// The deadline is wall-clock time, while each round advances the looper's own clock by 20
		// ms and then sleeps 10 ms of real time, so work running on other threads can post its
		// results back before the next check.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Advances the main looper's clock by ms and runs everything that falls due; idle(0) runs only
	 * tasks that are already due.
	 */
	static void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Every text shown under v, "|"-separated. */
	static String texts(View v) {
		// Walks the tree depth first, so texts come in layout order, for example "A|B|" for two
		// TextViews A and B; a hidden TextView adds nothing, but the children of a hidden
		// ViewGroup are still visited.
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The screen from starts next, started as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so a second next for the same
		// start fails with "nothing started".
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The new activity is built from the very intent that was started, so its extras reach it
		// just as the system would deliver them.
		return (T) Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The rows of a list or grid once they are laid out. */
	static List<View> rows(Activity a, int id, int n) {
		// Waits for exactly n laid-out children; a list that lays out more or fewer rows than n
		// never matches and ends in "timed out".
		AbsListView lv = a.findViewById(id);
		waitFor(() -> lv.getChildCount() == n);
		List<View> l = new ArrayList<>();
		for (int i = 0; i < n; i++) l.add(lv.getChildAt(i));
		return l;
	}

	/** Launches program B and waits out its 1.5 s loading screen. */
	void start() {
		// setup takes the activity through create, start and resume; the loading view must still
		// be visible before the 1500 ms are idled away.
		ctl = Robolectric.buildActivity(Activity_Main.class).setup();
		main = ctl.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.item_loading).getVisibility());
		idle(1500);
	}

	void login(String phone, String pwd) {
		type(main, R.id.et_user, phone);
		type(main, R.id.et_password, pwd);
		click(main, R.id.btn_login);
	}

	View tab() {
		return main.findViewById(R.id.realtabcontent);
	}

	/** A tap on bottom tab i (Robolectric's TabHost keeps no TabWidget children to tap). */
	void tabTo(int i) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(i);
	}

	/** Logged in by hand; the baby home tab has loaded. */
	void loggedIn() {
		start();
		login(PHONE, PWD);
		// The greeting appears on the home tab only after the login answer has been drawn.
		waitFor(() -> texts(tab()).contains("家长您好"));
	}

	/** Opens the right menu (unless open) and taps entry i. */
	void menu(int i) {
		// Taps the profile icon only when the right menu is hidden, then idles 1000 ms so it has
		// finished opening before its entries are tapped.
		if (main.findViewById(R.id.layout_right).getVisibility() != View.VISIBLE) {
			click(main, R.id.iv_profile);
			idle(1000);
		}
		// i indexes the children of the menu's layout_main: in these tests 0 opens
		// Activity_checkin, 4 Activity_contact and 6 Activity_setting.
		ViewGroup items = main.findViewById(R.id.layout_right).findViewById(R.id.layout_main);
		items.getChildAt(i).performClick();
	}

	JsonObject pb() {
		// The live JSON the server answers from; changing it here changes later answers, as the
		// tests that replace a token or add a bind do.
		return standIn.store().map("programB");
	}

	JsonObject parent() {
		// The first parent is the account the PHONE credentials log into, so its token is the one
		// the client must end up holding.
		return pb().getAsJsonArray("parents").get(0).getAsJsonObject();
	}

	List<JsonObject> all(String name) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : pb().getAsJsonArray(name)) l.add(e.getAsJsonObject());
		return l;
	}

	// ---- jobs ----

	@Test
	public void firstStartShowsTheLoginFormAndLogsInByHand() {
		start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.item_login).getVisibility());
		login(PHONE, PWD);
		waitFor(() -> texts(tab()).contains("家长您好"));
		assertEquals(View.GONE, main.findViewById(R.id.activity_login).getVisibility());
		assertEquals("阳光幼儿园", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		// The keeper's copy must hold the typed password, the remembered phone and the token the
		// server issued.
		UserInfo saved = AccessUserInfoKeeper.readUserInfo(main);
		assertEquals(PWD, saved.password);
		assertEquals(PHONE, saved.save_phone);
		assertEquals(Store.str(parent(), "token"), saved.token);
	}

	@Test
	public void savedPhoneAndPasswordLogInAutomatically() {
		// With phone and password already saved, the main activity logs in by itself; the form
		// ends INVISIBLE rather than GONE.
		UserInfo u = new UserInfo();
		u.phone = PHONE;
		u.password = PWD;
		AccessUserInfoKeeper.writeUserInfo(RuntimeEnvironment.getApplication(), u);
		start();
		waitFor(() -> texts(tab()).contains("家长您好"));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.item_login).getVisibility());
	}

	@Test
	public void theRememberBoxDecidesWhetherTheFormIsPrefilled() {
		start();
		click(main, R.id.ibtn_check); // unchecked: forget the phone and password
		login(PHONE, PWD);
		waitFor(() -> texts(tab()).contains("家长您好"));
		// With the box unchecked the saved phone is an empty string, not null.
		assertEquals("", AccessUserInfoKeeper.readUserInfo(main).save_phone);

		UserInfo u = new UserInfo();
		u.save_phone = PHONE;
		u.save_password = PWD;
		AccessUserInfoKeeper.writeUserInfo(main, u); // remembered, not logged in
		// Resets only the in-memory statics; the UserInfo just written stays saved, so the next
		// start has only save_phone and save_password to prefill the form with.
		freshStatics();
		start();
		assertEquals(PHONE, ((EditText) main.findViewById(R.id.et_user)).getText().toString());
		assertEquals(PWD, ((EditText) main.findViewById(R.id.et_password)).getText().toString());
	}

	/**
	 * Wraps the checked exception of freshProgramB so it can be called from test bodies and loops
	 * that declare none.
	 */
	void freshStatics() {
		try {
			freshProgramB();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		start();
		login(PHONE, "000000");
		// The toast must equal the server's error message exactly, and the form stays up.
		waitFor(() -> "手机号或密码错误".equals(toast()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.item_login).getVisibility());
	}

	@Test
	public void loginBindsThePushDevice() {
		loggedIn(); // the push stand-in answers startWork; MessageReceiver keeps its bind ids
		// isBind is set later, when the push service answers, so it is polled instead of checked
		// at once.
		waitFor(() -> AppConstants.isBind);
		Model_push push = AccessBaiduPushKeeper.readUserInfo(RuntimeEnvironment.getApplication());
		JsonObject bind = all("binds").get(0);
		assertEquals("1001", Store.str(bind, "parent_id"));
		assertEquals(push.bd_uid, Store.str(bind, "bd_id"));
		assertEquals(push.bd_chanel, Store.str(bind, "channel_id"));
		// An empty bd_uid would also match an empty stored bd_id, so the id must be non-empty as
		// well.
		assertTrue(push.bd_uid.length() > 0);
	}

	@Test
	public void babyHomeShowsTheLatestState() {
		loggedIn();
		String t = texts(tab());
		assertTrue(t, t.contains("家长您好，王小明已在2024-03-06 08:05到达阳光幼儿园大一班"));
		assertTrue(t, t.contains("点名老师: 陈静"));
		// Comparing indexOf values checks the order of the two activities in the drawn text, not
		// just that both are there.
		assertTrue(t, t.indexOf("春季亲子郊游") < t.indexOf("大一班手工课"));
		assertFalse(t, t.contains("大二班故事会"));
		assertTrue(t, t.contains("小明今天画了一幅春天的画。")); // a teacher's latest message
	}

	@Test
	public void trendsTabListsTheKindergartensActivities() {
		loggedIn();
		tabTo(1);
		waitFor(() -> texts(tab()).contains("春季亲子郊游"));
		String t = texts(tab());
		assertTrue(t, t.contains("大一班手工课"));
		assertFalse(t, t.contains("大二班故事会"));
	}

	void openNotifications() {
		loggedIn();
		tabTo(2);
		waitFor(() -> texts(tab()).contains("明天带水彩笔"));
	}

	@Test
	public void notificationsTabListsTheClassesNotifications() {
		openNotifications();
		String t = texts(tab());
		assertTrue(t, t.indexOf("明天带水彩笔") < t.indexOf("清明节放假通知"));
		assertFalse(t, t.contains("大二班家长会"));
	}

	@Test
	public void aMessageCanBeAnsweredToItsSender() {
		openNotifications();
		ViewGroup list = tab().findViewById(R.id.layout_main);
		// Taps the first notification row; it opens Activity_15 with the message and its sender's
		// signature.
		list.getChildAt(0).performClick();
		Activity_15 msg = next(main, Activity_15.class);
		assertTrue(texts(msg.getWindow().getDecorView()).contains("请家长为孩子准备一盒水彩笔。  .周敏老师"));
		click(msg, R.id.iv_chat);
		Activity_chat chat = next(msg, Activity_chat.class);
		assertEquals("周敏 老师|", texts(chat.findViewById(R.id.tv_title)));
		// One message from this teacher exists before sending, so the chat list must go from 1 row
		// to 2.
		rows(chat, R.id.lv_chat, 1); // the earlier message of 周敏
		type(chat, R.id.et_chat, "好的，谢谢周老师");
		click(chat, R.id.tv_send);
		rows(chat, R.id.lv_chat, 2);
		// Index 4 is the fifth message the server holds: the new one is appended after the four
		// already there.
		JsonObject sent = all("messages").get(4);
		assertEquals("1001", Store.str(sent, "from_id"));
		assertEquals("2002", Store.str(sent, "to_id"));
		assertEquals("好的，谢谢周老师", Store.str(sent, "content"));
	}

	@Test
	public void anActivitysPhotosAndAnUploadedPhoto() {
		loggedIn();
		ViewGroup acts = tab().findViewById(R.id.list_main);
		acts.getChildAt(0).performClick(); // 春季亲子郊游, open to parents' photos
		Activity_activity_detail detail = next(main, Activity_activity_detail.class);
		List<View> photos = rows(detail, R.id.gv_photo, 2);
		photos.get(0).performClick();
		// The url extra is read from the started intent without building the activity it starts.
		assertEquals("http://app.service.example/files/b/ph401.png",
				shadowOf(detail).getNextStartedActivity().getStringExtra("url"));

		click(detail, R.id.tv_upload_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_find_image).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Registers PNG bytes for the picked uri, so reading it through the content resolver
		// yields a 64 by 48 image.
		shadowOf(detail.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(Png.solid(64, 48, 0x88cc88)));
		// receiveResult matches the result to the request by its intent, as the gallery returning
		// would.
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		rows(detail, R.id.gv_photo, 3);
		JsonObject ph = all("photos").get(3);
		assertEquals("301", Store.str(ph, "activity_id"));
		assertEquals("1001", Store.str(ph, "owner_id"));
		// The stored photo_url is absolute; stripping the host leaves the path under which the
		// uploaded file must exist.
		assertNotNull(standIn.store().file(standin.StandIn.S, Store.str(ph, "photo_url").replace("http://app.service.example", "")));
	}

	@Test
	public void aPhotoPickedWhileTheDetailIsRecreatedIsUploaded() {
		loggedIn();
		((ViewGroup) tab().findViewById(R.id.list_main)).getChildAt(0).performClick();
		// Built through a controller, not next, because the test must recreate this activity
		// later.
		ActivityController<Activity_activity_detail> c = Robolectric.buildActivity(Activity_activity_detail.class, shadowOf(main).getNextStartedActivity()).setup();
		rows(c.get(), R.id.gv_photo, 2);
		click(c.get(), R.id.tv_upload_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_find_image).performClick();
		// The request code is kept because the recreated instance has no record of the intent
		// started before; callOnActivityResult delivers the result to it by code alone.
		int request = shadowOf(c.get()).getNextStartedActivityForResult().requestCode;
		c.recreate(); // rotated while the gallery is open
		Uri picked = Uri.parse("content://media/external/images/media/8");
		shadowOf(c.get().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(Png.solid(64, 48, 0x8888cc)));
		shadowOf(c.get()).callOnActivityResult(request, Activity.RESULT_OK, new Intent().setData(picked));
		// The grid growing from 2 to 3 photos shows the recreated instance still uploaded the
		// picked image.
		rows(c.get(), R.id.gv_photo, 3);
	}

	@Test
	public void contactListAndChat() {
		loggedIn();
		menu(4);
		Activity_contact contact = next(main, Activity_contact.class);
		List<View> sessions = rows(contact, R.id.lv_classInfo, 2);
		// A session row starts with the teacher's name followed by the last message exchanged.
		assertTrue(texts(sessions.get(0)).startsWith("陈静 老师|谢谢陈老师！|"));
		assertTrue(texts(sessions.get(1)).startsWith("周敏 老师|"));
		sessions.get(0).performClick();
		Activity_chat chat = next(contact, Activity_chat.class);
		List<View> lines = rows(chat, R.id.lv_chat, 2);
		assertTrue(texts(lines.get(0)).contains("小明今天午饭吃得很好。"));
		// The plus sign and percent sign check that the text survives encoding on the way to the
		// server and back unchanged.
		type(chat, R.id.et_chat, "明天见 + 100%");
		click(chat, R.id.tv_send);
		rows(chat, R.id.lv_chat, 3);
		// The input is cleared once the message is sent.
		assertEquals("", ((EditText) chat.findViewById(R.id.et_chat)).getText().toString());
		JsonObject sent = all("messages").get(4);
		assertEquals("2001", Store.str(sent, "to_id"));
		assertEquals("明天见 + 100%", Store.str(sent, "content"));
		menu(4); // the list again: the answer is decoded as sent
		assertTrue(texts(rows(next(main, Activity_contact.class), R.id.lv_classInfo, 2).get(0)).contains("|明天见 + 100%|"));
	}

	@Test
	public void classTeachersAndATeachersInfo() {
		loggedIn();
		menu(1);
		Activity_classinfo info = next(main, Activity_classinfo.class);
		List<View> teachers = rows(info, R.id.lv_classInfo, 2);
		assertEquals("陈静|班主任|班主任|", texts(teachers.get(0)));
		teachers.get(0).performClick();
		Activity_teacher_info teacher = next(info, Activity_teacher_info.class);
		// The teacher's details arrive asynchronously, so the phone number is waited for before
		// the other fields are checked.
		waitFor(() -> texts(teacher.getWindow().getDecorView()).contains("0571-88002001"));
		assertTrue(texts(teacher.getWindow().getDecorView()).contains("陈静|阳光幼儿园|大一班|从事幼教工作十年"));
	}

	@Test
	public void curriculumOfTheWeek() {
		loggedIn();
		menu(2);
		Activity_curriculum cur = next(main, Activity_curriculum.class);
		ViewGroup days = cur.findViewById(R.id.layout_main);
		// One row per weekday, five in all.
		waitFor(() -> days.getChildCount() == 5);
		assertEquals("星期一|上午: |音乐,美术|下午: |户外活动|", texts(days.getChildAt(0)));
	}

	@Test
	public void foodsOfTheWeek() {
		loggedIn();
		menu(3);
		Activity_foods foods = next(main, Activity_foods.class);
		ViewGroup days = foods.findViewById(R.id.layout_main);
		waitFor(() -> days.getChildCount() == 5);
		assertEquals("星期三|早餐: |小米粥,花卷|午餐: |米饭,清蒸鱼,冬瓜汤|", texts(days.getChildAt(2)));
	}

	@Test
	public void attendanceRecordOfAChosenDay() {
		loggedIn();
		menu(0);
		Activity_checkin checkin = next(main, Activity_checkin.class);
		// The screen first asks for today, which has no record and answers with a toast.
		waitFor(() -> "当天没有出勤记录".equals(toast())); // today
		click(checkin, R.id.tv_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 2 selects the third month.
		picker.updateDate(2024, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ViewGroup list = checkin.findViewById(R.id.layout_main);
		// The chosen day holds two records, drawn newest first: the departure above the arrival.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("2024-03-05|", texts(checkin.findViewById(R.id.tv_date)));
		assertEquals("离开|2024-03-05 16:30|点名老师: 周敏|", texts(list.getChildAt(0)));
		assertEquals("到达|2024-03-05 08:10|点名老师: 陈静|", texts(list.getChildAt(1)));
	}

	@Test
	public void growingFilePhotosOpenLarge() {
		loggedIn();
		menu(5);
		Activity_growing_file file = next(main, Activity_growing_file.class);
		// Taps the second photo; the url extra of the opened Activity_baby_photo must be that
		// photo's address.
		rows(file, R.id.gv_photo, 2).get(1).performClick();
		Activity_baby_photo photo = next(file, Activity_baby_photo.class);
		assertEquals("http://app.service.example/files/b/g1001_2.png", photo.getIntent().getStringExtra("url"));
	}

	@Test
	public void settingsChangeThePassword() {
		loggedIn();
		menu(6);
		Activity_setting setting = next(main, Activity_setting.class);
		// A wrong old password first: the server refuses it and keeps the password unchanged.
		type(setting, R.id.et_old_pwd, "111111");
		type(setting, R.id.et_new_pwd, "888888");
		click(setting, R.id.btn_change_pwd);
		waitFor(() -> "原密码错误".equals(toast()));
		type(setting, R.id.et_old_pwd, PWD);
		click(setting, R.id.btn_change_pwd);
		waitFor(() -> "修改密码成功".equals(toast()));
		assertEquals("888888", Store.str(parent(), "password"));
		// After the change both the server record and the saved UserInfo hold the new password.
		assertEquals("888888", AccessUserInfoKeeper.readUserInfo(setting).password);
	}

	@Test
	public void logOutShowsTheLoginFormAndLoggingInAgainShowsTheHome() {
		loggedIn();
		// Marks the device bound and adds a bind record, so logging out has a binding to remove;
		// the binds list is empty afterwards.
		AppConstants.isBind = true;
		pb().getAsJsonArray("binds").add(bindOf("1001"));
		menu(6);
		Activity_setting setting = next(main, Activity_setting.class);
		click(setting, R.id.btn_logout);
		waitFor(setting::isFinishing);
		assertEquals(0, pb().getAsJsonArray("binds").size());
		assertEquals("", AccessUserInfoKeeper.readUserInfo(setting).password);
		assertFalse(AppConstants.isBind);

		// Returning to the main screen is what makes it show the login form again.
		ctl.pause().resume(); // back on the main screen
		assertEquals(View.VISIBLE, main.findViewById(R.id.item_login).getVisibility());
		assertEquals(PHONE, ((EditText) main.findViewById(R.id.et_user)).getText().toString());
		// Login is tapped without typing, using whatever the form already holds.
		click(main, R.id.btn_login);
		// Waits for both the right menu to be closed and the home greeting, since a fresh login
		// must show the home tab with the menu hidden.
		waitFor(() -> main.findViewById(R.id.layout_right).getVisibility() == View.INVISIBLE && texts(tab()).contains("家长您好"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.slide_container).getVisibility());
		assertEquals(Store.str(parent(), "token"), UserInfo.getInstance().token);
	}

	static JsonObject bindOf(String parent) {
		JsonObject b = new JsonObject();
		b.addProperty("parent_id", parent);
		return b;
	}

	@Test
	public void theRightMenuOpensWithTheProfile() {
		loggedIn();
		click(main, R.id.iv_profile);
		// The birthday is filled in when the profile answer arrives, so it marks the menu as
		// loaded.
		waitFor(() -> main.model_profile.birthday != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_right).getVisibility());
		// While the right menu is open, the centre layout is shifted left of the screen edge.
		assertTrue(main.findViewById(R.id.layout_center).getLeft() < 0);
		assertEquals("王小明|大一班|", texts(main.findViewById(R.id.tv_baby_name)) + texts(main.findViewById(R.id.tv_class_name)));
		assertEquals("2020-03-15", main.model_profile.birthday);
	}

	@Test
	public void anAvatarPickedWhileTheScreenIsRecreatedIsUploaded() {
		loggedIn();
		click(main, R.id.iv_profile);
		idle(1000);
		click(main, R.id.iv_user_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_find_image).performClick();
		int request = shadowOf(main).getNextStartedActivityForResult().requestCode;
		// Recreation gives a new activity instance, hence main is reassigned before the result is
		// delivered.
		ctl.recreate(); // rotated while the gallery is open
		main = ctl.get();
		// The picked image comes back as a 150 by 150 Bitmap in the "data" extra.
		shadowOf(main).callOnActivityResult(request, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		waitFor(() -> "上传头像成功".equals(toast()));
		assertEquals("http://app.service.example/files/b/avatar_1001_1.jpg", Store.str(parent(), "avatar_url"));
	}

	@Test
	public void anAvatarIsUploadedFromTheRightMenu() {
		loggedIn();
		click(main, R.id.iv_profile);
		idle(1000);
		click(main, R.id.iv_user_photo);
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.btn_find_image).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// The image is picked with ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Bitmap picked = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		waitFor(() -> "上传头像成功".equals(toast()));
		String url = Store.str(parent(), "avatar_url");
		assertEquals("http://app.service.example/files/b/avatar_1001_1.jpg", url);
		assertEquals(url, UserInfo.getInstance().avatar_url);
		assertNotNull(standIn.store().file(standin.StandIn.S, "/files/b/avatar_1001_1.jpg"));
	}

	@Test
	public void backTwiceLeaves() {
		loggedIn();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		// The first back press only shows a toast and does not finish the activity.
		assertEquals("再按一次退出", toast());
		assertFalse(main.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// Replaces the SecurityManager so System.exit throws instead of ending the JVM;
		// checkPermission allows everything else, and the old manager is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(back);
			fail("did not leave");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// Besides calling System.exit with status 0, the second press also kills its own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// ---- rules and error paths ----

	/** The user leaves program B while a tab loads: its dialog goes with the screen, the late answer draws nothing. */
	@Test
	public void anAnswerArrivingAfterTheScreenIsGoneIsDropped() {
		loggedIn();
		// Each pair is a tab index and whether the late answer succeeds (1) or fails because the
		// token was replaced (0).
		int[][] cases = { { 1, 1 }, { 1, 0 }, { 2, 1 }, { 0, 1 } }; // tab, 1 answered / 0 failed (token replaced)
		for (int[] c : cases) {
			// Tab 0 is already current after login, so switching to it would not load; going to
			// tab 1 first makes the return to tab 0 load again.
			if (c[0] == 0) { // the home tab loads again when the user comes back to it
				tabTo(1);
				waitFor(() -> texts(tab()).contains("春季亲子郊游"));
			}
			Dialog loading;
			// Per the comment on this line, the server answers only after this block, so the
			// activity is destroyed before any answer comes.
			synchronized (standIn.store()) { // the stand-in answers once the user has left
				tabTo(c[0]);
				// idle(0) runs the tab switch, which shows the loading dialog.
				idle(0);
				loading = ShadowDialog.getLatestDialog();
				assertTrue(loading.isShowing());
				if (c[1] == 0) parent().addProperty("token", "elsewhere");
				ctl.pause().stop().destroy();
			}
			// Destroying the activity must also dismiss its loading dialog.
			assertFalse(loading.isShowing());
			// Keeps the looper running for 1.5 s of real time, so the late answer arrives and is
			// handled after the screen is gone.
			long answered = System.currentTimeMillis() + 1500;
			waitFor(() -> System.currentTimeMillis() > answered);
			freshStatics();
			// Each round relaunches with the saved password, so the next case starts on a
			// logged-in home tab.
			start(); // logs in again with the saved password
			waitFor(() -> texts(tab()).contains("家长您好"));
		}
	}

	@Test
	public void aReplacedTokenShowsTheServersMessage() {
		loggedIn();
		// Changing the token on the server makes the client's token stale; the next request fails
		// and shows the server's message.
		parent().addProperty("token", "elsewhere"); // logged in on another phone
		menu(3);
		next(main, Activity_foods.class);
		waitFor(() -> "登录已失效，请重新登录".equals(toast()));
	}
}
