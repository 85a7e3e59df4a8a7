package com.ralvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.ralvivel.server.AppServer;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.AudioHelper;
import com.ralvivel.widget.PhotoDialog;
import com.ralvivel.widget.PicDetailDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import standin.Png;
import standin.Store;

/** Diary screens (issue 3): view, write, edit, delete, full text, comments, offline diaries. */
public class DiaryScreensTest extends StandInTest {
	private static final String SOUND = "http://img.school.example/diary/1.amr";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND), new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** idleUntil, and the condition must have come true. */
	private static void waitFor(java.util.function.BooleanSupplier done) {
		idleUntil(done);
		assertTrue(done.getAsBoolean());
	}

	private void login(String account, String pwd) {
		final boolean[] done = { false };
		AppServer.getInstance().login(app, account, pwd, (c, m, o) -> done[0] = true);
		waitFor(() -> done[0]);
	}

	private JsonObject diary(String id) {
		return standIn.store().first("diaries", "diaryid", id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private DiaryDetailActivity openDetail(String diaryid, String uid, boolean editNone) {
		Intent in = new Intent(app, DiaryDetailActivity.class).putExtra("diaryid", diaryid).putExtra("uid", uid);
		if (editNone) in.putExtra("edit_none", true);
		ShadowToast.reset();
		DiaryDetailActivity a = Robolectric.buildActivity(DiaryDetailActivity.class, in).setup().get();
		waitFor(() -> text(a, R.id.time_tv).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	private Intent request;

	/** The next activity the screen started for a result, built from the intent it sent (kept in request). */
	private <T extends Activity> T next(Activity from, Class<T> cls, int requestCode) {
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		request = r.intent;
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		return Robolectric.buildActivity(cls, r.intent).setup().get();
	}

	private static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	/** Holds the record button while the test plays the microphone (writes the AMR the recorder would), then lets go. */
	private static void record(DiaryEditActivity a) throws Exception {
		View speek = a.findViewById(R.id.speek_btn);
		touch(speek, MotionEvent.ACTION_DOWN, 100);
		java.lang.reflect.Field f = AudioHelper.class.getDeclaredField("mRecordPath");
		f.setAccessible(true);
		Files.write(Path.of((String) f.get(AudioHelper.getInstance(a))), Files.readAllBytes(Path.of("stubs/server/files/img.school.example/diary/1.amr")));
		touch(speek, MotionEvent.ACTION_UP, 100);
	}

	/** Taps the picture, picks camera or gallery in the PhotoDialog and answers its intent with a picture. */
	private static void takePhoto(DiaryEditActivity a, boolean camera) throws Exception {
		new File(AppUtils.getCacheDir() + "diary.jpg").delete();
		a.findViewById(R.id.diary_image).performClick();
		PhotoDialog dlg = (PhotoDialog) ShadowDialog.getLatestDialog();
		dlg.findViewById(camera ? R.id.camera : R.id.local_pic).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		byte[] png = Png.solid(40, 30, 0x3366aa);
		Intent data = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
			Files.write(Path.of(AppUtils.getCacheDir() + "capture.jpg"), png);
		} else {
			assertEquals(Intent.ACTION_PICK, r.intent.getAction());
			Uri uri = Uri.parse("content://media/external/images/media/7");
			shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
			data = new Intent().setData(uri);
		}
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
		assertTrue(new File(AppUtils.getCacheDir() + "diary.jpg").length() > 0);
	}

	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void viewADiaryWithPictureSoundLikesAndComments() {
		login("wangxm", "123456");
		DiaryDetailActivity a = openDetail("1", "1001", false);
		assertTrue(text(a, R.id.diary_text).startsWith("今天小明"));
		assertEquals("2025-03-10 18:30", text(a, R.id.diary_time));
		assertEquals("2", text(a, R.id.zan_tv));
		assertEquals("2", text(a, R.id.comment_tv));
		waitFor(() -> text(a, R.id.diary_audio).equals("3\""));
		waitFor(() -> a.findViewById(R.id.loading_progress).getVisibility() == View.GONE);

		a.findViewById(R.id.zan_item).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.zan_layout).getVisibility());
		assertEquals("赞(2)", text(a, R.id.zan_tv1));
		assertEquals("李朵朵,张乐乐", text(a, R.id.zan_info));

		a.findViewById(R.id.diary_image).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PicDetailDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		View audio = a.findViewById(R.id.diary_audio);
		audio.performClick();
		assertEquals(1, audio.getTag());
		idleFor(4000);
		assertEquals(0, audio.getTag());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pcDiaryAndFriendsDiaryCannotBeEdited() {
		login("wangxm", "123456");
		DiaryDetailActivity pc = openDetail("2", "1001", false);
		assertEquals(View.VISIBLE, pc.findViewById(R.id.scroll).getVisibility());
		assertEquals("周末去公园放风筝。", ((TextView) ((android.view.ViewGroup) pc.findViewById(R.id.content)).getChildAt(0)).getText().toString());
		pc.findViewById(R.id.right_btn).performClick();
		assertEquals(app.getString(R.string.cannt_edit_diary), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pc).getNextStartedActivity());

		DiaryDetailActivity friend = openDetail("3", "1002", true);
		assertEquals(View.GONE, friend.findViewById(R.id.right_btn).getVisibility());
		assertEquals("朵朵第一次自己画了全家福。", text(friend, R.id.diary_text));

		openDetail("3", "1001", false); // not this user's diary
		assertEquals("日记不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingTheTextOpensTheFullText() {
		login("wangxm", "123456");
		DiaryDetailActivity a = openDetail("1", "1001", false);
		a.findViewById(R.id.diary_text).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		DiaryTextActivity t = Robolectric.buildActivity(DiaryTextActivity.class, in).setup().get();
		assertEquals(text(a, R.id.diary_text), text(t, R.id.diary_text));
		t.findViewById(R.id.left_btn).performClick();
		assertTrue(t.isFinishing());
	}

	@Test
	public void writeADiaryWithGalleryPhotoVoiceEarlierDatePrivateAndBackground() throws Exception {
		login("wangxm", "123456");
		Intent in = new Intent(app, DiaryEditActivity.class).putExtra("bg_index", 3).putExtra("activity_flag", 1);
		DiaryEditActivity a = Robolectric.buildActivity(DiaryEditActivity.class, in).setup().get();
		String today = text(a, R.id.header_title);
		((TextView) a.findViewById(R.id.diary_edit)).setText("第一次自己吃饭");
		takePhoto(a, false);
		record(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.voice_play).getVisibility());
		a.findViewById(R.id.left_arrow).performClick();
		a.findViewById(R.id.left_arrow).performClick();
		a.findViewById(R.id.right_arrow).performClick();
		String yesterday = text(a, R.id.header_title);
		assertEquals(java.time.LocalDate.parse(today).minusDays(1).toString(), yesterday);
		a.findViewById(R.id.private_rb).performClick();

		a.findViewById(R.id.right_btn).performClick();
		waitFor(a::isFinishing);
		assertEquals(DiaryEditActivity.RESULT_NEWSAVE, shadowOf(a).getResultCode());
		JsonObject d = diary(shadowOf(a).getResultIntent().getStringExtra("diaryid"));
		assertEquals("1001", Store.str(d, "userid"));
		assertEquals("第一次自己吃饭", Store.str(d, "txt"));
		assertTrue(Store.str(d, "adate").startsWith(yesterday + " "));
		assertEquals("0", Store.str(d, "share"));
		assertEquals("4", Store.str(d, "bg"));
		assertTrue(Store.str(d, "img").matches("http://upload.school.example/files/diaryimg/\\d+_small.jpg"));
		assertTrue(Store.str(d, "snd").matches("http://upload.school.example/files/diarysnd/\\d+.amr"));
		assertEquals("audio/amr", standIn.store().file("upload.school.example", java.net.URI.create(Store.str(d, "snd")).getPath()).type);
	}

	@Test
	public void emptyDiaryIsNotSaved() {
		login("wangxm", "123456");
		DiaryEditActivity a = Robolectric.buildActivity(DiaryEditActivity.class,
				new Intent(app, DiaryEditActivity.class).putExtra("bg_index", 0).putExtra("activity_flag", 1)).setup().get();
		a.findViewById(R.id.right_btn).performClick();
		assertEquals(app.getString(R.string.diary_no_edit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void editADiaryKeepsItsDateAndSoundAndSavesBackToIt() throws Exception {
		login("wangxm", "123456");
		DiaryDetailActivity detail = openDetail("1", "1001", false);
		detail.findViewById(R.id.right_btn).performClick();
		DiaryEditActivity e = next(detail, DiaryEditActivity.class, 1);
		assertTrue(text(e, R.id.diary_edit).startsWith("今天小明"));
		assertEquals("2025-03-10", text(e, R.id.header_title));
		assertTrue(((android.widget.RadioButton) e.findViewById(R.id.public_rb)).isChecked());
		assertEquals(R.drawable.diary_bg2, shadowOf(e.findViewById(R.id.scroll).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, e.findViewById(R.id.voice_play).getVisibility());

		((TextView) e.findViewById(R.id.diary_edit)).setText("改过的日记");
		takePhoto(e, true);
		View speek = e.findViewById(R.id.speek_btn); // start a new recording, then slide up to cancel it
		touch(speek, MotionEvent.ACTION_DOWN, 100);
		touch(speek, MotionEvent.ACTION_MOVE, 40);
		touch(speek, MotionEvent.ACTION_UP, 40);
		e.findViewById(R.id.right_btn).performClick();
		waitFor(e::isFinishing);

		JsonObject d = diary("1");
		assertEquals("改过的日记", Store.str(d, "txt"));
		assertEquals("2025-03-10 18:30", Store.str(d, "adate"));
		assertEquals(SOUND, Store.str(d, "snd"));
		assertEquals("2", Store.str(d, "bg"));
		assertTrue(Store.str(d, "img").startsWith("http://upload.school.example/files/diaryimg/"));
		assertEquals(4, standIn.store().list("diaries").size());

		Intent editIntent = shadowOf(e).getResultIntent();
		assertEquals(DiaryEditActivity.RESULT_SAVE, shadowOf(e).getResultCode());
		shadowOf(detail).receiveResult(request, DiaryEditActivity.RESULT_SAVE, editIntent);
		waitFor(() -> text(detail, R.id.diary_text).equals("改过的日记"));
	}

	@Test
	public void deleteADiaryFromTheEditor() {
		login("wangxm", "123456");
		DiaryDetailActivity detail = openDetail("1", "1001", false);
		detail.findViewById(R.id.right_btn).performClick();
		DiaryEditActivity e = next(detail, DiaryEditActivity.class, 1);
		e.findViewById(R.id.left_btn).performClick();
		assertTrue(e.isFinishing());
		assertEquals(DiaryEditActivity.RESULT_DELETE, shadowOf(e).getResultCode());
		waitFor(() -> diary("1") == null);
		assertTrue(standIn.store().where("reviews", "diaryid", "1").isEmpty());
		assertTrue(standIn.store().where("zans", "diaryid", "1").isEmpty());
		shadowOf(detail).receiveResult(request, DiaryEditActivity.RESULT_DELETE, null);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void readCommentsPageByPageAndPostOne() throws Exception {
		for (int i = 0; i < 11; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("diaryid", "1");
			c.addProperty("userid", "1003");
			c.addProperty("author", "张乐乐");
			c.addProperty("con", "加油" + i);
			c.addProperty("date", "2025-03-11 08:0" + (i % 10));
			standIn.store().add("reviews", c);
		}
		login("liduoduo", "654321"); // a friend reads wangxm's diary
		DiaryDetailActivity detail = openDetail("1", "1001", true);
		detail.findViewById(R.id.comment_item).performClick();
		CommentActivity c = next(detail, CommentActivity.class, 2);
		PullToRefreshListView ptr = c.findViewById(R.id.pl_list);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> text(c, R.id.pl_tv).length() > 0);
		assertEquals("13条", text(c, R.id.pl_tv));
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true); // the user pulls up: the library calls its listener as on a release
		((PullToRefreshBase.OnRefreshListener2<?>) f.get(ptr)).onPullUpToRefresh(null);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 13);

		c.findViewById(R.id.pl_btn).performClick();
		assertEquals(app.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
		((TextView) c.findViewById(R.id.pl_edit)).setText("写得真好");
		c.findViewById(R.id.pl_btn).performClick();
		waitFor(() -> text(c, R.id.pl_tv).equals("14条"));
		List<JsonObject> all = standIn.store().where("reviews", "diaryid", "1");
		JsonObject last = all.get(all.size() - 1);
		assertEquals("李朵朵", Store.str(last, "author"));
		assertEquals("写得真好", Store.str(last, "con"));
		assertEquals("", text(c, R.id.pl_edit));
	}

	private int offlineRows(String uid) {
		try (Cursor cur = app.getContentResolver().query(Uri.parse("content://com.kinderarten.provider/kindergarten_offline_edit_diary"),
				null, "_uid=?", new String[] { uid }, null)) {
			return cur.getCount();
		}
	}

	@Test
	public void withoutNetworkTheDiaryIsKeptAndSentAtTheOwnersNextLogin() throws Exception {
		login("wangxm", "123456");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		DiaryEditActivity a = Robolectric.buildActivity(DiaryEditActivity.class,
				new Intent(app, DiaryEditActivity.class).putExtra("bg_index", 2).putExtra("activity_flag", 1)).setup().get();
		((TextView) a.findViewById(R.id.diary_edit)).setText("离线写的日记");
		takePhoto(a, true);
		a.findViewById(R.id.right_btn).performClick();
		assertEquals(app.getString(R.string.offline_diary), ShadowToast.getTextOfLatestToast());
		waitFor(() -> offlineRows("1001") == 1);
		shadowOf(cm).setActiveNetworkInfo(online);

		login("liduoduo", "654321"); // another account's login leaves it alone
		Thread.sleep(500);
		assertEquals(1, offlineRows("1001"));

		login("wangxm", "123456");
		waitFor(() -> standIn.store().first("diaries", "txt", "离线写的日记") != null);
		JsonObject d = standIn.store().first("diaries", "txt", "离线写的日记");
		assertEquals("1001", Store.str(d, "userid"));
		assertEquals("3", Store.str(d, "bg"));
		assertTrue(Store.str(d, "img").startsWith("http://upload.school.example/files/diaryimg/"));
		assertEquals(0, offlineRows("1001"));
	}
}
