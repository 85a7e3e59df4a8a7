/*
 * Drives the friend list, the chat screen and the push receiver through Robolectric, against the
 * server whose store standIn exposes, so tests can seed the store and read it back. The helpers
 * walk the UI as a user would. friends() opens the list from the menu, and tap() finds a row by
 * its first word and starts that chat. rows() and texts() flatten each row into its visible text,
 * so assertions compare plain strings. Sent messages are checked in the store through sent(), and
 * the device's message history through a content-provider query in localHistory().
 */
package com.ralvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvivel.server.AppServer;
import com.ralvivel.server.bean.HomeInfo;
import com.ralvivel.utils.AppUtils;
import com.ralvivel.utils.AudioHelper;
import com.ralvivel.utils.WrapPullPage;
import com.ralvivel.widget.PicDetailDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.Png;

/** Friend list, chat (text with faces, photo, voice, local history, push 402) and the push receiver. */
public class FriendsChatTest extends StandInTest {
	/**
	 * The Robolectric application. Its content resolver and its broadcasts reach the app under
	 * test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void dropPushListener() {
		// MessageReceiver keeps its listener in a static field, so without this a chat left open
		// by one test would still receive the next test's pushes.
		MessageReceiver.setOnReceiveMessageListener(null);
	}

	/**
	 * Takes the next activity that from started, checks that its class is c, and builds it through
	 * setup with that same intent, so its extras reach onCreate. getNextStartedActivity consumes
	 * the intent, so each started screen can be opened only once; if nothing was started, in is
	 * null and this throws.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> c) {
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(c, in).setup().get();
	}

	/** The friends' circle, its title bar's right button: the list, loaded. */
	private static FriendsListActivity friends(MainActivity m) {
		openMenu(m, 3);
		m.findViewById(R.id.right_btn).performClick();
		FriendsListActivity a = open(m, FriendsListActivity.class);
		// Rows load asynchronously, so waiting for at least one row keeps the index-based
		// assertions that follow from running against an empty list.
		idleUntil(() -> !rows(list(a, R.id.list)).isEmpty());
		return a;
	}

	/** Taps the friend's row: the chat it starts. */
	private static SendMessageActivity tap(FriendsListActivity a, String name) {
		ListView lv = list(a, R.id.list).getRefreshableView();
		int pos = lv.getHeaderViewsCount();
		// A row reads as a name, optionally followed by an unread count (e.g. "陈老师 2"), so only
		// the first word is compared. pos starts past the headers because adapter positions
		// include them. If no row matches, pos runs past the last row.
		for (String r : rows(list(a, R.id.list))) if (!r.split(" ")[0].equals(name)) pos++; else break;
		// The view built by getView is passed in, so the click carries a real row, as a touch
		// would.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
		return open(a, SendMessageActivity.class);
	}

	private static PullToRefreshListView list(Activity a, int id) {
		return (PullToRefreshListView) a.findViewById(id);
	}

	/** Row i as the list draws it. */
	private static View row(PullToRefreshListView list, int i) {
		ListView lv = list.getRefreshableView();
		// i counts data rows only, so the header count is added to get the adapter position.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** The visible texts of every row, the chat's time label left out. */
	private static List<String> rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		List<String> res = new ArrayList<>();
		// The bound leaves out the header and footer views, so the loop covers exactly the data
		// rows. Each row's texts are joined by spaces and trimmed.
		for (int i = 0; i < lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); i++)
			res.add(texts(row(list, i)).trim());
		return res;
	}

	private static String texts(View v) {
		// Hidden views and the chat's time label add nothing, so a badge that is not VISIBLE drops
		// out of a row's text.
		if (v.getVisibility() != View.VISIBLE || v.getId() == R.id.time_tv) return "";
		// Each TextView adds its text plus one space. Views that are neither TextView nor
		// ViewGroup, such as images, add nothing.
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private List<JsonObject> sent(String from, String to) {
		// Takes the store's messages from `from`, then keeps those whose touserid equals `to`, in
		// the order the store returns them.
		return standIn.store().where("messages", "userid", from).stream().filter(m -> to.equals(m.get("touserid").getAsString())).collect(Collectors.toList());
	}

	private int localHistory(String login, String friend) {
		// Counts the provider's rows for this login and friend pair. try-with-resources closes the
		// cursor.
		try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.kinderarten.provider/kindergarten_message"),
				null, "_login_uid=? and _friend_uid=?", new String[] { login, friend }, null)) {
			return c.getCount();
		}
	}

	@Test
	public void friendListGroupsUnreadCountsFiltersAndOpensTheChat() {
		MainActivity m = startApp("wangxm", "123456");
		FriendsListActivity a = friends(m);
		PullToRefreshListView list = list(a, R.id.list);
		// Rows are grouped under user-type headers (老师, 家长), and a trailing number is the unread
		// count.
		assertEquals(Arrays.asList("老师", "陈老师 2", "周老师", "家长", "李朵朵 1", "张乐乐"), rows(list));

		shadowOf(a).setCurrentFocus(a.findViewById(R.id.search_et)); // the user's tap into the field
		InputMethodManager imm = app.getSystemService(InputMethodManager.class);
		// The keyboard is shown first so that the later assertion can tell whether filtering hid
		// it.
		imm.showSoftInput(a.findViewById(R.id.search_et), 0);
		type(a, R.id.search_et, "朵");
		// Filtering keeps the matching friend together with its group header.
		assertEquals(Arrays.asList("家长", "李朵朵 1"), rows(list));
		assertTrue(shadowOf(imm).isSoftInputVisible()); // still up for the next letter
		SendMessageActivity chat = tap(a, "李朵朵");
		assertEquals("1002", chat.getIntent().getStringExtra("uid"));
		assertEquals("李朵朵", chat.getIntent().getStringExtra("uname"));
		// While a filter is active, back clears the search instead of leaving. The unread count is
		// gone once the friend's chat has been opened.
		a.onBackPressed();
		assertEquals(Arrays.asList("老师", "陈老师 2", "周老师", "家长", "李朵朵", "张乐乐"), rows(list));

		// the chat read, the next list shows no unread count
		idleUntil(() -> rows(list(chat, R.id.msg_list)).size() == 1);
		// With no filter left, back finishes the list, so friends(m) opens a fresh list loaded
		// from the server.
		a.onBackPressed();
		assertEquals("李朵朵", rows(list(friends(m), R.id.list)).get(4));
	}

	@Test
	public void searchAndBackCoverEveryLoadedPageAndAReloadWhileSearchingStaysFiltered() {
		for (int i = 1; i <= 9; i++) // nine more parents: 13 friends, a page holds 10
			standIn.store().add("users", JsonParser.parseString("{userid:'110" + i + "',utype:'家长',username:'家长" + i + "',cid:'201'}").getAsJsonObject());
		FriendsListActivity a = friends(startApp("wangxm", "123456"));
		PullToRefreshListView list = list(a, R.id.list);
		// mPullPage is the list's paging helper. Calling its pull-up handler loads the next page,
		// as a user's pull would.
		WrapPullPage pull = ReflectionHelpers.getField(a, "mPullPage");
		pull.onPullUpToRefresh(list);
		// Sixteen rows, headers included, once both pages are in.
		idleUntil(() -> rows(list).size() == 16);
		List<String> all = rows(list);
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.search_et));
		type(a, R.id.search_et, "朵"); // a friend of page 1
		assertEquals(Arrays.asList("家长", "李朵朵 1"), rows(list));
		// Back restores every loaded page, not just the first.
		a.onBackPressed();
		assertEquals(all, rows(list));

		type(a, R.id.search_et, "家长");
		assertEquals(11, rows(list).size());
		pull.onPullDownToRefresh(list); // page 1 reloads while searching
		idleUntil(() -> rows(list).size() != 11);
		// After the reload, only page 1's matches remain, and they stay filtered.
		assertEquals(Arrays.asList("家长", "家长1", "家长2", "家长3", "家长4", "家长5", "家长6"), rows(list));
	}

	@Test
	public void parentsChatThroughTheStoreWithFacesLocalHistoryAndPush() {
		SendMessageActivity a = tap(friends(startApp("liduoduo", "654321")), "王小明");
		a.findViewById(R.id.sendmsg_input).performClick();
		// The text mixes a bracketed face code with a percent sign; both must reach the store
		// unchanged.
		type(a, R.id.edit, "你好[呵呵] 100%");
		a.findViewById(R.id.send_btn).performClick();
		// Two messages from 1002 to 1001: the one the store already held and the one just sent, so
		// index 1 is the new one.
		idleUntil(() -> sent("1002", "1001").size() == 2);
		assertEquals("你好[呵呵] 100%", sent("1002", "1001").get(1).get("con").getAsString());
		assertEquals(Arrays.asList("你好[呵呵] 100%"), rows(list(a, R.id.msg_list)));

		FriendsListActivity friends = friends(startApp("wangxm", "123456"));
		SendMessageActivity b = tap(friends, "李朵朵");
		PullToRefreshListView msgs = list(b, R.id.msg_list);
		idleUntil(() -> rows(msgs).size() == 2);
		assertEquals(Arrays.asList("周六一起去公园吗？", "你好[呵呵] 100%"), rows(msgs));
		// On the receiver's side, the bracketed code is drawn as exactly one ImageSpan, while the
		// stored text keeps the code.
		Spanned face = (Spanned) ((TextView) row(msgs, 1).findViewById(R.id.friends_text)).getText();
		assertEquals(1, face.getSpans(0, face.length(), ImageSpan.class).length);

		// the friend sends again; a push with code 402 fetches it into the open chat
		AppServer.getInstance().sendFriendsMessage("1002", "1001", "明天见", 1, null);
		// The third message must be in the store before the push, so that the fetch the push
		// triggers can find it.
		idleUntil(() -> sent("1002", "1001").size() == 3);
		// The broadcast uses the push action, is limited to the app's package, and carries a JSON
		// payload with code 402 from uid 1002.
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "{\"uid\":\"1002\",\"code\":\"402\",\"text\":\"新消息\"}"));
		idleUntil(() -> rows(msgs).size() == 3);
		assertEquals("明天见", rows(msgs).get(2));

		// reopened, the chat shows its local history (nothing undelivered in the store)
		idleUntil(() -> localHistory("1001", "1002") == 3);
		b.finish();
		// The open chat is finished first, so this tap starts a new chat screen from the list.
		PullToRefreshListView history = list(tap(friends, "李朵朵"), R.id.msg_list);
		idleUntil(() -> rows(history).size() == 3);
		assertEquals(Arrays.asList("周六一起去公园吗？", "你好[呵呵] 100%", "明天见"), rows(history));
	}

	@Test
	public void photoFromCameraOrGalleryIsUploadedSentAndEveryPictureOpensLarge() throws Exception {
		MainActivity main = startApp("wangxm", "123456");
		ListView home = list(main, R.id.home_list).getRefreshableView();
		// Waits until more than three home rows are loaded, then steps from the first data row to
		// the first item whose tag is 10.
		idleUntil(() -> home.getCount() > 3);
		int pos = home.getHeaderViewsCount();
		while (((HomeInfo) home.getItemAtPosition(pos)).getTag() != 10) pos++;
		home.performItemClick(null, pos, 0); // the feedback request
		SendMessageActivity a = open(main, SendMessageActivity.class);
		PullToRefreshListView msgs = list(a, R.id.msg_list);
		// The feedback chat holds two messages, and the second one carries a picture.
		idleUntil(() -> rows(msgs).size() == 2);
		row(msgs, 1).findViewById(R.id.friends_image).performClick();
		// The dialog most recently shown is kept, so the check below can tell that the same
		// PicDetailDialog opens again for the sender's own picture.
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big instanceof PicDetailDialog && big.isShowing());
		big.dismiss();

		// The add button opens the extra panel, whose image button offers camera or gallery.
		a.findViewById(R.id.sendmsg_add).performClick();
		a.findViewById(R.id.image_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		// The capture file is written in the cache directory before the result arrives, the way
		// the camera would have left it.
		Files.write(new File(AppUtils.getCacheDir(), "capture.jpg").toPath(), Png.solid(40, 30, 0x3366cc));
		// Answers the camera request that was just started with RESULT_OK and no data, so the app
		// reads the file itself.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		idleUntil(() -> sent("1001", "2001").size() == 1);
		JsonObject m = sent("1001", "2001").get(0);
		// Type 2 is a picture message, and its content is the uploaded file's address under
		// msgimg.
		assertEquals(2, m.get("msgtype").getAsInt());
		assertTrue(m.get("con").getAsString().startsWith("http://upload.school.example/files/msgimg/"));

		// The sent picture becomes the third row, drawn on the sender's side.
		assertEquals(3, rows(msgs).size());
		row(msgs, 2).findViewById(R.id.my_image).performClick();
		assertTrue(big.isShowing());
		big.dismiss();

		File pic = new File(AppUtils.getCacheDir(), "gallery.png");
		Files.write(pic.toPath(), Png.solid(30, 40, 0xcc6633));
		// Gallery returns this path for every query. Registering it under the media authority
		// routes the picked URI below to it.
		Gallery.path = pic.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		a.findViewById(R.id.image_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.local_pic).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		idleUntil(() -> sent("1001", "2001").size() == 2);
		assertEquals(2, sent("1001", "2001").get(1).get("msgtype").getAsInt());
	}

	/** The gallery: one picture, stored rotated by 90 degrees. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the test can set it before Robolectric creates the provider.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			// Nothing to set up; true reports the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the URI, projection and selection, and always answers one row holding the
			// DATA path and an ORIENTATION of 90.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION });
			c.addRow(new Object[] { path, 90 });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The picker path only reads, so these stubs change nothing and report no rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void heldRecordingIsUploadedSentAndPlaysWhenTapped() throws Exception {
		SendMessageActivity a = tap(friends(startApp("wangxm", "123456")), "张乐乐");
		View rec = a.findViewById(R.id.record_btn);
		// ACTION_DOWN on the record button starts recording, and the recorder's target path is
		// then read from AudioHelper's mRecordPath field.
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		File amr = new File((String) ReflectionHelpers.getField(AudioHelper.getInstance(app), "mRecordPath"));
		Files.write(amr.toPath(), "#!AMR\n recorded voice".getBytes("ISO-8859-1")); // what the recorder writes
		// ACTION_UP ends the hold, which uploads the file and sends it as one message.
		rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		idleUntil(() -> sent("1001", "1003").size() == 1);
		JsonObject m = sent("1001", "1003").get(0);
		// Type 3 is a voice message. Its content must be an .amr address under msgsnd, named by
		// digits.
		assertEquals(3, m.get("msgtype").getAsInt());
		assertTrue(m.get("con").getAsString().matches("http://upload.school.example/files/msgsnd/\\d+\\.amr"));

		// Registers a 1000 ms duration for this file's data source, so that ShadowMediaPlayer can
		// prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(amr.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		View voice = row(list(a, R.id.msg_list), 0).findViewById(R.id.my_audio);
		voice.performClick();
		// The condition is already true, so this only gives the main looper a pass to run the
		// click's queued work.
		idleUntil(() -> true);
		// A tag of 1 marks the voice view as playing, and 0 marks it as stopped.
		assertEquals(1, voice.getTag());
		// Advancing two seconds, past the 1000 ms duration, lets playback finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, voice.getTag()); // played to the end
	}

	/** A picture or sound queued while another upload runs goes to its own endpoint, not the running one's. */
	@Test
	public void uploadsQueuedTogetherEachGoToTheirOwnEndpoint() throws Exception {
		File pic = new File(AppUtils.getCacheDir(), "together.png");
		Files.write(pic.toPath(), Png.solid(30, 30, 0x3366cc));
		File amr = new File(AppUtils.getCacheDir(), "together.amr");
		Files.write(amr.toPath(), "#!AMR\n recorded voice".getBytes("ISO-8859-1"));
		// One slot per upload, filled in call order. Each callback stores its URL so that the wait
		// can check that all four arrived.
		String[] urls = new String[4];
		// All four uploads are queued back to back without idling in between, so they overlap.
		// Each resulting URL must carry its own kind's folder.
		AppServer.getInstance().postMsgImage(pic.getPath(), (c, m, o) -> urls[0] = (String) o);
		AppServer.getInstance().postAvatar(pic.getPath(), (c, m, o) -> urls[1] = (String) o);
		AppServer.getInstance().postMsgAudio(amr.getPath(), (c, m, o) -> urls[2] = (String) o);
		AppServer.getInstance().postDiaryAudio(amr.getPath(), (c, m, o) -> urls[3] = (String) o);
		idleUntil(() -> urls[0] != null && urls[1] != null && urls[2] != null && urls[3] != null);
		assertTrue(urls[0] + " " + urls[1], urls[0].contains("/msgimg/") && urls[1].contains("/head/"));
		assertTrue(urls[2] + " " + urls[3], urls[2].contains("/msgsnd/") && urls[3].contains("/diarysnd/"));
	}
}
