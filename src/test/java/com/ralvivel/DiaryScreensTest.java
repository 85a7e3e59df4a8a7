/*
 * Drives the diary screens the way a user does: startApp and openMenu reach the main screen, a tap
 * on a list row or template yields an Intent, and build turns that very Intent into the activity
 * it names. Each test then checks both the screens and what StandIn's store holds. Results travel
 * back by hand: next keeps the started-for-result Intent in request so that a later receiveResult
 * answers the same request. Helpers stand in for the device: record writes an AMR where
 * AudioHelper records, takePhoto answers the camera or gallery intent with a generated PNG, and
 * offlineRows counts saved drafts through the app's content provider.
 */
package com.ralvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.AudioHelper;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.PhotoDialog;
import com.ralvivel.widget.PicDetailDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import standin.Png;
import standin.StandIn;
import standin.Store;

/** Diary screens (issue 3): view, write, edit, delete, full text, comments, offline diaries. */
public class DiaryScreensTest extends StandInTest {
	/**
	 * Registered in setUp with a 3000 ms duration, so the shadow player finishes it once the
	 * looper has been idled past 3 s, and the detail screen shows its length as 3 seconds.
	 */
	private static final String SOUND = "http://img.school.example/diary/1.amr";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Without this registration ShadowMediaPlayer has no media info for the URL, so preparing
		// or playing the diary's sound would not behave like a real 3 s clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND), new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** idleUntil, and the condition came true. */
	private static void waitFor(java.util.function.BooleanSupplier done) {
		// idleUntil may return with the condition still false; the assertion makes that a test
		// failure at the wait instead of a confusing one later.
		idleUntil(done);
		assertTrue(done.getAsBoolean());
	}

	private void toast(int text) {
		assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
	}

	private JsonObject diary(String id) {
		// Looks the diary up in the live store each call, so it reflects edits and deletions made
		// since, and returns null once the row is gone.
		return standIn.store().first("diaries", "diaryid", id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list's row holding the diary (on the home feed, tag 7), or -1. */
	private static int rowOf(ListView l, String diaryid) {
		for (int p = 0; p < l.getCount(); p++) {
			// Each adapter item is serialised with Gson and searched as text, so the same check
			// works for diary-book rows and home-feed rows of different classes; the closing quote
			// keeps id 1 from matching 10.
			String row = new Gson().toJson(l.getItemAtPosition(p));
			if (row.contains("\"diaryid\":\"" + diaryid + "\"") || row.contains("\"tag\":7,\"tagvalue\":\"" + diaryid + "\"")) return p;
		}
		return -1;
	}

	/** Builds the screen from the intent that started it. */
	private static <T extends Activity> T build(Class<T> cls, Intent in) {
		// Fails here when the app started a different screen, instead of building the wrong
		// activity.
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(cls, in).setup().get();
	}

	/** Opens the menu row (-1: the list shown), taps the diary's row, opens what it starts. */
	private DiaryDetailActivity openDiary(MainActivity m, int menuRow, String diaryid) {
		if (menuRow >= 0) openMenu(m, menuRow);
		// The pull-to-refresh wrapper holds the real ListView; clicks and counts go to that inner
		// list.
		ListView l = ((PullToRefreshListView) m.findViewById(R.id.home_list)).getRefreshableView();
		waitFor(() -> rowOf(l, diaryid) >= 0);
		// rowOf is evaluated again because the wait above only proved the row exists;
		// performItemClick needs its position.
		l.performItemClick(null, rowOf(l, diaryid), 0);
		Intent in = shadowOf(m).getNextStartedActivity();
		assertEquals(diaryid, in.getStringExtra("diaryid"));
		// Clearing the last toast lets the wait below tell a toast raised by this opening, such as
		// the one for a deleted diary, from an older one.
		ShadowToast.reset();
		DiaryDetailActivity a = build(DiaryDetailActivity.class, in);
		// Returns when either the diary's time has been filled in or a toast has reported a
		// failure, so tests of both outcomes can use this helper.
		waitFor(() -> text(a, R.id.time_tv).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	/** Diary book: the add button shows the templates, the user swipes to one and taps it. */
	private DiaryEditActivity newDiary(MainActivity m, int template) {
		// Menu row 1 is the diary book, whose title-bar right button brings up the template pager.
		openMenu(m, 1);
		m.findViewById(R.id.right_btn).performClick();
		ViewPager pager = m.findViewById(R.id.pager);
		pager.setCurrentItem(template);
		idleFor(100); // laid out, the page shown is the first child
		// The tap goes to the template image inside the page, not the page itself, since that
		// image is the view that starts the editor.
		pager.getChildAt(0).findViewById(R.id.diary_bg_image).performClick();
		Intent in = shadowOf(m).getNextStartedActivity();
		// Checks that the template index reaches the editor unchanged; the saved diary's bg is
		// later this index plus one (template 3 gives bg 4).
		assertEquals(template, in.getIntExtra("bg_index", -1));
		return build(DiaryEditActivity.class, in);
	}

	/**
	 * Written by next and read when a test hands a result back to the screen that asked for it; it
	 * holds only the latest request.
	 */
	private Intent request;

	/** The screen started for a result (its intent kept in request). */
	private <T extends Activity> T next(Activity from, Class<T> cls, int requestCode) {
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		request = r.intent;
		assertEquals(requestCode, r.requestCode);
		return build(cls, r.intent);
	}

	private static void touch(View v, int action, float y) {
		// Down time and event time are both 0 and x is fixed at 10; only y varies, so a move from
		// 100 to 40 is a 60-pixel slide upwards.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/** Holds the record button while the test writes the AMR the recorder would. */
	private static void record(DiaryEditActivity a) throws Exception {
		View speek = a.findViewById(R.id.speek_btn);
		touch(speek, MotionEvent.ACTION_DOWN, 100);
		// mRecordPath is private, so it is read by reflection after the press, at which point it
		// holds the file the press recorded into.
		java.lang.reflect.Field f = AudioHelper.class.getDeclaredField("mRecordPath");
		f.setAccessible(true);
		// The AMR bytes are copied between press and release, so the file exists with real sound
		// data when the release ends the recording.
		Files.write(Path.of((String) f.get(AudioHelper.getInstance(a))), Files.readAllBytes(Path.of("stubs/server/files/img.school.example/diary/1.amr")));
		touch(speek, MotionEvent.ACTION_UP, 100);
	}

	/** Taps the picture, picks camera or gallery and answers its intent with a picture of one colour. */
	private static void takePhoto(DiaryEditActivity a, boolean camera, int rgb) throws Exception {
		// Opens a PhotoDialog; its camera or local-picture button then starts the intent answered
		// below.
		a.findViewById(R.id.diary_image).performClick();
		((PhotoDialog) ShadowDialog.getLatestDialog()).findViewById(camera ? R.id.camera : R.id.local_pic).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// A 40 by 30 image of one colour, so a later pixel check can tell which picture was
		// stored.
		byte[] png = Png.solid(40, 30, rgb);
		Intent data = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
			// For the camera the picture is written to capture.jpg in AppUtils' cache directory,
			// and the result carries no data Intent.
			Files.write(Path.of(AppUtils.getCacheDir() + "capture.jpg"), png);
		} else {
			assertEquals(Intent.ACTION_PICK, r.intent.getAction());
			Uri uri = Uri.parse("content://media/external/images/media/7");
			// For the gallery a content URI is registered with the shadow resolver so the app can
			// open it, and the URI goes back as the result's data.
			shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
			data = new Intent().setData(uri);
		}
		// Delivers RESULT_OK for the very request the activity made, which drives its
		// onActivityResult as the system would.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
	}

	private static void idleFor(int ms) {
		// Advances the main looper's clock by ms, running every task due within that time,
		// including delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void viewADiaryWithPictureSoundLikesAndComments() {
		DiaryDetailActivity a = openDiary(startApp("wangxm", "123456"), 1, "1"); // a row of the diary book
		assertTrue(text(a, R.id.diary_text).startsWith("今天小明"));
		assertEquals("2025-03-10 18:30", text(a, R.id.diary_time));
		assertEquals("2", text(a, R.id.zan_tv));
		assertEquals("2", text(a, R.id.comment_tv));
		// The length label fills in only after the sound has been prepared, so it is waited for
		// rather than read at once.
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
		// The audio view's tag is 1 while playing; after idling 4000 ms, past the registered 3000
		// ms, it is back to 0.
		assertEquals(1, audio.getTag());
		idleFor(4000);
		assertEquals(0, audio.getTag());
		// No toast at all means playback raised no error along the way.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pcDiaryAndFriendsDiaryCannotBeEdited() {
		MainActivity m = startApp("wangxm", "123456");
		DiaryDetailActivity pc = openDiary(m, -1, "2"); // the home feed's own-diary item
		// The home-feed diary is shown in the scroll layout with its text in the first child of
		// content, not in diary_text as book diaries are.
		assertEquals(View.VISIBLE, pc.findViewById(R.id.scroll).getVisibility());
		assertEquals("周末去公园放风筝。", ((TextView) ((android.view.ViewGroup) pc.findViewById(R.id.content)).getChildAt(0)).getText().toString());
		pc.findViewById(R.id.right_btn).performClick();
		toast(R.string.cannt_edit_diary);
		assertNull(shadowOf(pc).getNextStartedActivity());

		DiaryDetailActivity friend = openDiary(m, 3, "3"); // the friends' circle
		assertEquals(View.GONE, friend.findViewById(R.id.right_btn).getVisibility());
		assertEquals("朵朵第一次自己画了全家福。", text(friend, R.id.diary_text));

		// Removing the row from the store while the feed still lists it makes the detail request
		// find nothing.
		standIn.store().remove("diaries", diary("4")); // its owner deletes a diary still listed
		openDiary(m, -1, "4");
		assertEquals("日记不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingTheTextOpensTheFullText() {
		DiaryDetailActivity a = openDiary(startApp("wangxm", "123456"), -1, "1");
		a.findViewById(R.id.diary_text).performClick();
		DiaryTextActivity t = build(DiaryTextActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals(text(a, R.id.diary_text), text(t, R.id.diary_text));
		t.findViewById(R.id.left_btn).performClick();
		assertTrue(t.isFinishing());
	}

	@Test
	public void writeADiaryWithGalleryPhotoVoiceEarlierDatePrivateAndBackground() throws Exception {
		DiaryEditActivity a = newDiary(startApp("wangxm", "123456"), 3);
		String today = text(a, R.id.header_title);
		// Saving before any text is entered gives the diary_no_edit toast and leaves the editor
		// open.
		a.findViewById(R.id.right_btn).performClick(); // an empty diary is not saved
		toast(R.string.diary_no_edit);
		assertFalse(a.isFinishing());
		type(a, R.id.diary_edit, "第一次自己吃饭");
		takePhoto(a, false, 0x3366aa);
		record(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.voice_play).getVisibility());
		// Two steps back and one forward leave the date one day before the default, which the
		// saved adate must then start with.
		a.findViewById(R.id.left_arrow).performClick();
		a.findViewById(R.id.left_arrow).performClick();
		a.findViewById(R.id.right_arrow).performClick();
		String yesterday = text(a, R.id.header_title);
		assertEquals(java.time.LocalDate.parse(today).minusDays(1).toString(), yesterday);
		// Choosing private is what makes the stored share field 0.
		a.findViewById(R.id.private_rb).performClick();

		a.findViewById(R.id.right_btn).performClick();
		waitFor(a::isFinishing);
		// A new diary ends with RESULT_NEWSAVE and passes its new id back in the result Intent,
		// which is how the store row is found below.
		assertEquals(DiaryEditActivity.RESULT_NEWSAVE, shadowOf(a).getResultCode());
		JsonObject d = diary(shadowOf(a).getResultIntent().getStringExtra("diaryid"));
		assertEquals("1001", Store.str(d, "userid"));
		assertEquals("第一次自己吃饭", Store.str(d, "txt"));
		assertTrue(Store.str(d, "adate").startsWith(yesterday + " "));
		assertEquals("0", Store.str(d, "share"));
		assertEquals("4", Store.str(d, "bg"));
		assertTrue(Store.str(d, "img").matches("http://upload.school.example/files/diaryimg/\\d+_small.jpg"));
		assertTrue(Store.str(d, "snd").matches("http://upload.school.example/files/diarysnd/\\d+.amr"));
		// The stored sound upload keeps the AMR content type the app sent.
		assertEquals("audio/amr", standIn.store().file("upload.school.example", java.net.URI.create(Store.str(d, "snd")).getPath()).type);
	}

	@Test
	public void anUploadThatCannotReachTheServerClosesTheSpinnerAndKeepsTheEditor() throws Exception {
		MainActivity m = startApp("wangxm", "123456");
		// Both editors are fully prepared before the server stops, since opening and filling them
		// needs nothing from StandIn.
		DiaryEditActivity pic = newDiary(m, 1);
		type(pic, R.id.diary_edit, "图片传不上去");
		takePhoto(pic, false, 0x3366aa);
		DiaryEditActivity voice = newDiary(m, 1);
		type(voice, R.id.diary_edit, "录音传不上去");
		record(voice);
		// The network stays up as far as the app can tell, so the app tries the uploads instead of
		// keeping offline drafts.
		standIn.stop(); // the upload server gone while the device still has a network
		try {
			pic.findViewById(R.id.right_btn).performClick();
			// LoadingDialog.mDialog going back to null shows that the spinner was closed after the
			// failed upload.
			waitFor(() -> LoadingDialog.mDialog == null);
			assertFalse(pic.isFinishing());
			voice.findViewById(R.id.right_btn).performClick();
			waitFor(() -> LoadingDialog.mDialog == null);
			assertFalse(voice.isFinishing());
		} finally {
			// Restarted in finally so that the field refers to a running instance even when an
			// assertion above fails.
			standIn = StandIn.start();
		}
	}

	@Test
	public void editADiaryKeepsItsDateAndSoundAndSavesBackToIt() throws Exception {
		DiaryDetailActivity detail = openDiary(startApp("wangxm", "123456"), 1, "1");
		detail.findViewById(R.id.right_btn).performClick();
		// Request code 1 is the one the detail screen uses for its editor.
		DiaryEditActivity e = next(detail, DiaryEditActivity.class, 1);
		assertTrue(text(e, R.id.diary_edit).startsWith("今天小明"));
		assertEquals("2025-03-10", text(e, R.id.header_title));
		assertTrue(((android.widget.RadioButton) e.findViewById(R.id.public_rb)).isChecked());
		// The editor's background drawable must come from the diary's bg 2, so the template is
		// read back from the saved diary.
		assertEquals(R.drawable.diary_bg2, shadowOf(e.findViewById(R.id.scroll).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, e.findViewById(R.id.voice_play).getVisibility());
		View play = e.findViewById(R.id.voice_play);
		for (int i = 0; i < 2; i++) { // the sound plays to its end, then a tap plays it again
			touch(play, MotionEvent.ACTION_DOWN, 100);
			touch(play, MotionEvent.ACTION_UP, 100);
			assertEquals(1, play.getTag());
			idleFor(4000);
			assertEquals(0, play.getTag());
		}

		type(e, R.id.diary_edit, "改过的日记");
		takePhoto(e, true, 0x3366aa);
		View speek = e.findViewById(R.id.speek_btn); // start a new recording, then slide up to cancel it
		touch(speek, MotionEvent.ACTION_DOWN, 100);
		// Sliding up by 60 pixels before release cancels the new recording, so the diary keeps its
		// earlier sound.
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
		// Still four diaries: saving an edit writes back into diary 1 instead of adding a new one.
		assertEquals(4, standIn.store().list("diaries").size());

		assertEquals(DiaryEditActivity.RESULT_SAVE, shadowOf(e).getResultCode());
		// The detail screen is answered by hand with the editor's result, and its text then
		// reloads to the edited words.
		shadowOf(detail).receiveResult(request, DiaryEditActivity.RESULT_SAVE, shadowOf(e).getResultIntent());
		waitFor(() -> text(detail, R.id.diary_text).equals("改过的日记"));
	}

	/** Swiping the templates to the last and back: the pager holds only the pages beside the one shown. */
	@Test
	public void templatePagesSwipedAwayLeaveThePager() {
		MainActivity m = startApp("wangxm", "123456");
		openMenu(m, 1);
		m.findViewById(R.id.right_btn).performClick();
		ViewPager pager = m.findViewById(R.id.pager);
		// Going out to page 5 and back makes the pager create and then remove pages, so the final
		// count shows that pages far from the current one were dropped.
		for (int page : new int[] { 1, 2, 3, 4, 5, 4, 3, 2, 1, 0 }) {
			pager.setCurrentItem(page);
			idleFor(100);
		}
		// With the pager back on page 0 only that page and its neighbour are kept, two children in
		// all.
		assertEquals(2, pager.getChildCount()); // templates 1 and 2
	}

	@Test
	public void aReloadedDiaryWhosePictureWasRemovedMeanwhileShowsItsSoundAlone() {
		DiaryDetailActivity detail = openDiary(startApp("wangxm", "123456"), 1, "1");
		// The store row is changed behind the open screen; the screen sees it only when it
		// reloads.
		diary("1").addProperty("txt", ""); // its owner keeps only the sound, on another phone
		diary("1").addProperty("img", "");
		detail.findViewById(R.id.comment_item).performClick();
		// Coming back from the comment screen, even cancelled, makes the detail screen fetch the
		// diary again.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> detail.findViewById(R.id.diary_text).getVisibility() == View.GONE); // reloaded
		assertEquals(View.VISIBLE, detail.findViewById(R.id.diary_single_audio).getVisibility());
		detail.findViewById(R.id.right_btn).performClick();
		// Once the picture is gone, the editor's intent carries no image_url extra.
		assertNull(shadowOf(detail).getNextStartedActivityForResult().intent.getStringExtra("image_url"));
	}

	@Test
	public void aDiaryEditedWithoutNetworkIsSavedBackToItWithItsPictureAndSound() {
		MainActivity m = startApp("wangxm", "123456");
		DiaryDetailActivity detail = openDiary(m, 1, "1");
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app treat the device as offline; the old value is kept
		// to restore it later.
		shadowOf(cm).setActiveNetworkInfo(null);
		detail.findViewById(R.id.right_btn).performClick();
		DiaryEditActivity e = next(detail, DiaryEditActivity.class, 1);
		type(e, R.id.diary_edit, "离线改过的日记");
		e.findViewById(R.id.right_btn).performClick();
		toast(R.string.offline_diary);
		// The draft is written asynchronously, so the count of draft rows is waited for.
		waitFor(() -> offlineRows() == 1);
		shadowOf(cm).setActiveNetworkInfo(online);

		// A second login by the same account, now online, is what sends the kept draft.
		startApp("wangxm", "123456");
		waitFor(() -> "离线改过的日记".equals(Store.str(diary("1"), "txt")));
		// The picture and sound the diary had before are kept when the offline edit is sent, since
		// only the text was changed.
		assertEquals("http://img.school.example/diary/1_small.png", Store.str(diary("1"), "img"));
		assertEquals(SOUND, Store.str(diary("1"), "snd"));
		assertEquals(4, standIn.store().list("diaries").size());
	}

	@Test
	public void deleteADiaryFromTheEditor() {
		DiaryDetailActivity detail = openDiary(startApp("wangxm", "123456"), -1, "1");
		detail.findViewById(R.id.right_btn).performClick();
		DiaryEditActivity e = next(detail, DiaryEditActivity.class, 1);
		// In the editor the left title-bar button deletes the diary and ends with RESULT_DELETE.
		e.findViewById(R.id.left_btn).performClick();
		assertTrue(e.isFinishing());
		assertEquals(DiaryEditActivity.RESULT_DELETE, shadowOf(e).getResultCode());
		waitFor(() -> diary("1") == null);
		// Deleting a diary also removes its comments and likes from the store.
		assertTrue(standIn.store().where("reviews", "diaryid", "1").isEmpty());
		assertTrue(standIn.store().where("zans", "diaryid", "1").isEmpty());
		shadowOf(detail).receiveResult(request, DiaryEditActivity.RESULT_DELETE, null);
		// Given RESULT_DELETE, the detail screen closes itself, since its diary no longer exists.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void readCommentsPageByPageAndPostOne() throws Exception {
		// Eleven comments are added to the two the diary already has, so the count reads 13 and
		// does not fit in the first page of 10.
		for (int i = 0; i < 11; i++)
			standIn.store().add("reviews", JsonParser.parseString("{diaryid:'1',userid:'1003',author:'张乐乐',con:'加油" + i + "',date:'2025-03-11 08:0" + i % 10 + "'}").getAsJsonObject());
		// Menu row 3 is the friends' circle, where another account opens this diary.
		DiaryDetailActivity detail = openDiary(startApp("liduoduo", "654321"), 3, "1"); // a friend reads it
		detail.findViewById(R.id.comment_item).performClick();
		// Request code 2 is the one the detail screen uses for comments.
		CommentActivity c = next(detail, CommentActivity.class, 2);
		PullToRefreshListView ptr = c.findViewById(R.id.pl_list);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> text(c, R.id.pl_tv).length() > 0);
		assertEquals("13条", text(c, R.id.pl_tv));
		assertEquals(10, rows(list));

		// mOnRefreshListener2 is private in PullToRefreshBase, so the test fetches it by
		// reflection and calls it the way the library does when a pull is released.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true); // the user pulls up: the library calls its listener as on a release
		((PullToRefreshBase.OnRefreshListener2<?>) f.get(ptr)).onPullUpToRefresh(null);
		// The second page adds the remaining 3 rows, 10 + 3 = 13.
		waitFor(() -> rows(list) == 13);

		c.findViewById(R.id.pl_btn).performClick();
		toast(R.string.comment_empty);
		type(c, R.id.pl_edit, "写得真好");
		c.findViewById(R.id.pl_btn).performClick();
		waitFor(() -> text(c, R.id.pl_tv).equals("14条"));
		// The new comment is appended last, index 13 of the fourteen, and carries the author name
		// of the account that wrote it.
		JsonObject last = standIn.store().where("reviews", "diaryid", "1").get(13);
		assertEquals("李朵朵", Store.str(last, "author"));
		assertEquals("写得真好", Store.str(last, "con"));
		// The input field is emptied after a successful post.
		assertEquals("", text(c, R.id.pl_edit));
	}

	private static int rows(ListView l) {
		// PullToRefreshListView adds header and footer views to the adapter, so they are taken out
		// to count only data rows.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private int offlineRows() {
		// Draft rows are counted through the app's content provider, filtered to user 1001; the
		// cursor is closed when done.
		try (Cursor cur = app.getContentResolver().query(Uri.parse("content://com.kinderarten.provider/kindergarten_offline_edit_diary"),
				null, "_uid=?", new String[] { "1001" }, null)) {
			return cur.getCount();
		}
	}

	/** The centre pixel of the diary's picture as the stand-in stored it. */
	private int centre(JsonObject d) throws Exception {
		// The stored bytes are decoded with ImageIO on the JVM, independent of the Android image
		// code.
		byte[] jpg = standIn.store().file("upload.school.example", java.net.URI.create(Store.str(d, "img")).getPath()).data;
		java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(jpg));
		// The alpha byte is masked off to leave 24-bit RGB, for example 0xdd2222 for a red picture
		// kept exactly.
		return img.getRGB(img.getWidth() / 2, img.getHeight() / 2) & 0xffffff;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so the two pictures can be told apart
	public void withoutNetworkTheDiariesAreKeptWithTheirOwnPicturesAndSentAtTheOwnersNextLogin() throws Exception {
		MainActivity m = startApp("wangxm", "123456");
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		DiaryEditActivity a = newDiary(m, 2);
		type(a, R.id.diary_edit, "离线写的日记");
		// Each diary gets its own colour, red 0xdd2222 here and blue 0x2222dd below, so a mix-up
		// between the two drafts would show in the pixels.
		takePhoto(a, false, 0xdd2222);
		a.findViewById(R.id.right_btn).performClick();
		toast(R.string.offline_diary);
		waitFor(() -> offlineRows() == 1);
		DiaryEditActivity b = newDiary(m, 2);
		type(b, R.id.diary_edit, "离线写的第二篇");
		takePhoto(b, false, 0x2222dd);
		b.findViewById(R.id.right_btn).performClick();
		waitFor(() -> offlineRows() == 2);
		shadowOf(cm).setActiveNetworkInfo(online);

		startApp("liduoduo", "654321"); // another account's login leaves them alone
		// A fixed pause, since there is no change to wait for: the test expects the drafts to be
		// left alone.
		Thread.sleep(500);
		assertEquals(2, offlineRows());

		startApp("wangxm", "123456");
		waitFor(() -> standIn.store().first("diaries", "txt", "离线写的第二篇") != null
				&& standIn.store().first("diaries", "txt", "离线写的日记") != null);
		JsonObject d = standIn.store().first("diaries", "txt", "离线写的日记");
		assertEquals("1001", Store.str(d, "userid"));
		// Template 2 is stored as bg 3, the index plus one.
		assertEquals("3", Store.str(d, "bg"));
		assertTrue(Store.str(d, "img").startsWith("http://upload.school.example/files/diaryimg/"));
		int red = centre(d), blue = centre(standIn.store().first("diaries", "txt", "离线写的第二篇"));
		// JPEG loses a little colour, so ranges stand in for equality: 0xdd2222 gives red 0xdd
		// above 0xb0 and blue 0x22 under 0x50; blue is checked the other way round.
		assertTrue(Integer.toHexString(red), (red >> 16) > 0xb0 && (red & 0xff) < 0x50);
		assertTrue(Integer.toHexString(blue), (blue & 0xff) > 0xb0 && (blue >> 16) < 0x50);
		// Once sent, the drafts are removed from the provider.
		assertEquals(0, offlineRows());
	}
}
