/*
 * Exercises the VIP health section: HealthFragment's portal WebView and every screen its links
 * start, which are growth records and curves, vaccinations, data bank, magazine, evaluations with
 * the term report, and morning checks. openHealth() marks the account as a health VIP in the
 * store, logs in and opens the section. link() and follow() fetch the portal page, pick a link by
 * name and pass it to the WebView client, so the activity it starts can be built. Results are
 * checked on screen (texts, rows, the text and rectangles charts draw) and in the store's health
 * map through health() and stateOf().
 */
package com.ralvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvivel.adapter.HealthevaluationInterfaceAdapter;
import com.ralvivel.fragment.HealthFragment;
import com.ralvivel.fragment.ParentReadFragment;
import com.ralvivel.utils.LocalData;
import com.ralvivel.widget.LoadingDialog;
import com.ralvivel.widget.grouplistview.CalendarAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The health section (VIP): the portal in HealthFragment and the screens its links open. */
public class HealthTest extends StandInTest {
	/**
	 * Both are set by openHealth and stay null in tests that never call it.
	 */
	private MainActivity main;
	private HealthFragment health;

	@Before
	public void dropHealthStatics() throws Exception {
		// LocalData.db is a private static, so it is reached by reflection and set to null before
		// each test.
		java.lang.reflect.Field db = LocalData.class.getDeclaredField("db");
		db.setAccessible(true);
		db.set(null, null);
		// These statics outlive activities. Clearing them keeps one test's selections and weights
		// out of the next.
		HealthevaluationInterfaceAdapter.isSelected.clear();
		Healthevaluation_interface.weightResult.clear();
	}

	/** wangxm made a health VIP by the store, logged in, the Health row of the left menu tapped. */
	private void openHealth() {
		// Health VIP is set for user 1001 in the store before login.
		standIn.store().setHealthVip("1001", 1);
		main = startApp("wangxm", "123456");
		// For a VIP account, menu row 6 is Health. For the same account without VIP, it opens
		// parent reading (see healthCallsAreRefusedToAnAccountWithoutHealthVip).
		openMenu(main, 6);
		health = (HealthFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static String get(String url) throws Exception {
		// Opens the URL with the JDK connection and reads the whole body as UTF-8. It is used for
		// the portal and magazine pages, whose content the WebView shadow does not render.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Taps the portal's link to `name` as HealthFragment's WebView passes it on; the screen it starts, shown. */
	private <T extends Activity> ActivityController<T> link(String name, Class<T> screen) throws Exception {
		// Finds the first href in the portal HTML that ends in /app/ followed by name.
		Matcher m = Pattern.compile("href=\"([^\"]*/app/" + name + ")\"").matcher(get(health.urls));
		assertTrue("portal links to " + name, m.find());
		// The client returning true means it handled the link itself, here by starting an activity
		// from main.
		assertTrue(shadowOf(health.webview).getWebViewClient().shouldOverrideUrlLoading(health.webview, m.group(1)));
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// The controller is returned so that callers can recreate, renew or pause the screen.
		return Robolectric.buildActivity(screen, i).setup();
	}

	private <T extends Activity> T follow(String name, Class<T> screen) throws Exception {
		return link(name, screen).get();
	}

	/** The screen that `from` started, shown. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity consumes the intent, so a second call for the same start finds
		// nothing.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	private static void idle() {
		// Runs the tasks already due on the main looper, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Looks the id up from the decor view, so views outside the content view are found as
		// well.
		return text(a.getWindow().getDecorView(), id);
	}

	private static View row(ListView lv, int position) {
		// Builds a fresh row (no convertView), so its texts show the adapter's data as it is now.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** Taps a list row as the user would (the row's own view, so its holder comes along). */
	private static void tap(ListView lv, int position) {
		// The position is passed as both the position and the id.
		lv.performItemClick(row(lv, position), position, position);
		idle();
	}

	/** What a chart draws. */
	private static ShadowCanvas drawn(View chart) {
		// ShadowCanvas records the text and rectangles drawn rather than pixels. The 800 by 800
		// bitmap only gives the chart a size to draw into.
		Canvas c = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
		chart.draw(c);
		return shadowOf(c);
	}

	/** The month labels a chart draws. */
	private static List<String> months(View chart) {
		ShadowCanvas sc = drawn(chart);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < sc.getTextHistoryCount(); i++)
			if (sc.getDrawnTextEvent(i).text.endsWith("月")) l.add(sc.getDrawnTextEvent(i).text);
		return l;
	}

	private JsonObject health(String list, String field, String value) {
		// Reads under the store's monitor, the same lock every store access in this file takes.
		synchronized (standIn.store()) {
			// Returns the first entry in the named list that belongs to user 1001 and whose field
			// equals value, or null if there is none.
			for (JsonElement e : standIn.store().map("health").getAsJsonArray(list))
				if (e.getAsJsonObject().get("userid").getAsString().equals("1001")
						&& e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
			return null;
		}
	}

	private int stateOf(String hid) {
		JsonObject o = health("states", "hid", hid);
		// A missing entry reads as 0, so an item that was never saved and one saved as 0 look the
		// same here.
		return o == null ? 0 : o.get("state").getAsInt();
	}

	@Test
	public void portalShowsTheChildsPageAndLinksEveryHealthScreen() throws Exception {
		openHealth();
		assertEquals("http://portal.kids-health.example?uid=1001", health.urls);
		assertEquals(health.urls, shadowOf(health.webview).getLastLoadedUrl());
		String page = get(health.urls);
		// The page is fetched separately to check its content, since the WebView shadow records
		// only the URL.
		assertTrue(page.contains("王小明的健康") && page.contains("已接种疫苗：4/6"));
		String[] names = { "growth", "vaccine", "databank", "magazine", "evaluation", "morningcheck" };
		Class<?>[] screens = { GrowthActivity.class, YiMiaoActivity.class, HealthDataBank.class, HealthMagazine.class,
				Healthevaluation.class, MymorningCheck.class };
		// Each of the six links must start its own screen; follow asserts the class.
		for (int k = 0; k < names.length; k++) follow(names[k], screens[k].asSubclass(Activity.class));
		// A magazine page is not an app link, so the client returns false and leaves loading to
		// the WebView.
		assertFalse(shadowOf(health.webview).getWebViewClient().shouldOverrideUrlLoading(health.webview,
				"http://portal.kids-health.example/zz/51.html"));
	}

	@Test
	public void growthListsAddsARecordAndDrawsItsMonthOnBothCurves() throws Exception {
		openHealth();
		GrowthActivity g = follow("growth", GrowthActivity.class);
		// growthInfo is set once the first load has returned.
		idleUntil(() -> g.growthInfo != null);
		// The title names the child and an age of one digit.
		assertTrue(text(g, R.id.growth_heighttitle).matches("王小明的生长曲线（\\d岁男童参考范围）"));
		g.findViewById(R.id.right_btn).performClick();
		idle();
		ListView list = (ListView) g.findViewById(R.id.fgr_listview);
		assertEquals(4, list.getAdapter().getCount()); // the header row and three records
		assertEquals("2026/03/10", text(row(list, 1), R.id.record_formdate));
		((TextView) g.findViewById(R.id.record_dataet)).setText("2026/11/20");
		((TextView) g.findViewById(R.id.record_heightet)).setText("119.2");
		((TextView) g.findViewById(R.id.record_weightet)).setText("22.3");
		g.findViewById(R.id.record_savebt).performClick();
		// Waits until the new record appears as the fourth data row, after the header.
		idleUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("119.2", text(row(list, 4), R.id.record_formheight));
		// The store keeps the weight exactly as it was entered.
		assertEquals("22.3", health("growth", "indate", "2026/11/20").get("weight").getAsString());

		// The months of the three existing records plus the new record's month, in order.
		List<String> expected = Arrays.asList("3月", "6月", "9月", "11月");
		g.findViewById(R.id.left_btn).performClick();
		idle();
		// The curve is the first child of its container, and it must label the new month as well.
		assertEquals(expected, months(((ViewGroup) g.findViewById(R.id.fragment_addheightly)).getChildAt(0)));
		// The second tab shows the weight curve, which must carry the same months.
		g.findViewById(R.id.tab2).performClick();
		idle();
		assertEquals(expected, months(((ViewGroup) g.findViewById(R.id.fragment_addweightly)).getChildAt(0)));
		g.findViewById(R.id.right_btn).performClick(); // the record list again: the saved record is on it
		idle();
		assertEquals(5, ((ListView) g.findViewById(R.id.fgr_listview)).getAdapter().getCount());
	}

	@Test
	public void growthSaveTheServerRefusesIsNotReportedAsSaved() throws Exception {
		openHealth();
		GrowthActivity g = follow("growth", GrowthActivity.class);
		idleUntil(() -> g.growthInfo != null);
		g.findViewById(R.id.right_btn).performClick();
		idle();
		((TextView) g.findViewById(R.id.record_dataet)).setText("2026/11/31"); // no such day
		((TextView) g.findViewById(R.id.record_heightet)).setText("119.2");
		((TextView) g.findViewById(R.id.record_weightet)).setText("22.3");
		g.findViewById(R.id.record_savebt).performClick();
		// Waits for either toast, so a wrong success also ends the wait instead of timing out.
		idleUntil(() -> ShadowToast.showedToast("保存失败") || ShadowToast.showedToast("保存成功"));
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
	}

	/** Opens each screen after the account's session ended elsewhere: its refused first load closes the loading dialog. */
	@Test
	public void healthScreensCloseTheirLoadingDialogWhenTheServerRefuses() throws Exception {
		openHealth();
		// Issuing a new token for 1001 leaves the app holding an older one, so the server refuses
		// its calls.
		standIn.store().issueToken(standIn.store().user("1001"));
		String[] names = { "growth", "vaccine", "databank", "evaluation", "morningcheck" };
		Class<?>[] screens = { GrowthActivity.class, YiMiaoActivity.class, HealthDataBank.class, Healthevaluation.class,
				MymorningCheck.class };
		List<String> stuck = new ArrayList<>();
		// Each screen must first show a LoadingDialog. A screen whose dialog stays up is recorded
		// rather than failed at once, so the final assertion names every stuck screen.
		for (int k = 0; k < names.length; k++) {
			follow(names[k], screens[k].asSubclass(Activity.class));
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(names[k], d instanceof LoadingDialog);
			try {
				idleUntil(() -> !d.isShowing());
			} catch (AssertionError x) {
				stuck.add(names[k]);
			}
		}
		assertEquals(new ArrayList<String>(), stuck);
		// The evaluation screen also reports its failed load with a toast.
		assertTrue(ShadowToast.showedToast("加载题目失败"));
	}

	/** The screen is rebuilt (a rotation) on the same controller; its own content stays one fragment. */
	private static <T extends Activity> T recreate(ActivityController<T> c, int content) {
		// recreate() destroys the activity and rebuilds it on the same controller. The child count
		// check fails if a second fragment is added on top of the restored one.
		c.recreate();
		idle();
		assertEquals(1, ((ViewGroup) c.get().findViewById(content)).getChildCount());
		return c.get();
	}

	@Test
	public void growthAndVaccinationsAreRebuiltAfterARotation() throws Exception {
		openHealth();
		ActivityController<GrowthActivity> gc = link("growth", GrowthActivity.class);
		idleUntil(() -> gc.get().growthInfo != null);
		GrowthActivity g = recreate(gc, R.id.content);
		// The rebuilt screen loads its growth data again.
		idleUntil(() -> g.growthInfo != null);
		YiMiaoActivity y = recreate(link("vaccine", YiMiaoActivity.class), R.id.content);
		idleUntil(() -> ((ListView) y.findViewById(R.id.yimiaolistView)).getAdapter() != null);
		// Two vaccines are not yet given.
		assertEquals(2, ((ListView) y.findViewById(R.id.yimiaolistView)).getAdapter().getCount());
	}

	@Test
	public void aTestsQuestionsAreRebuiltAfterARotation() throws Exception {
		openHealth();
		Healthevaluation e = openEvaluation();
		// Starts the second test. confirm() accepts the dialog that asks before starting.
		row((ListView) e.findViewById(R.id.lv_test), 1).findViewById(R.id.hl_text_btn_name).performClick();
		confirm();
		ActivityController<Healthevaluation_interface> qc = Robolectric.buildActivity(Healthevaluation_interface.class,
				shadowOf(e).getNextStartedActivity()).setup();
		// After one answer, the rebuilt screen starts again at the first question, and answering
		// it still moves on to the second.
		answer(qc.get(), 1);
		Healthevaluation_interface q = recreate(qc, R.id.realtabcontent);
		assertEquals("孩子每天一共睡多长时间？", text(q, R.id.healthevaluation_ineterface_fragment_tvy));
		answer(q, 1);
		assertEquals("孩子入睡困难吗？", text(q, R.id.healthevaluation_ineterface_fragment_tvy));
	}

	/** Slides a vaccine's switch to `on` as a finger would. */
	private static void slide(View toggle, boolean on) {
		// Both events share one down time. Moving the finger from x 2 to x 30 switches the toggle
		// on, and the reverse switches it off.
		long t = SystemClock.uptimeMillis();
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, on ? 2 : 30, 2, 0));
		toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, on ? 30 : 2, 2, 0));
	}

	@Test
	public void vaccinationsShowGivenAndNotGivenAndAToggleIsSaved() throws Exception {
		openHealth();
		YiMiaoActivity y = follow("vaccine", YiMiaoActivity.class);
		ListView notGiven = (ListView) y.findViewById(R.id.yimiaolistView);
		idleUntil(() -> notGiven.getAdapter() != null);
		assertEquals(2, notGiven.getAdapter().getCount());
		View row = row(notGiven, 0);
		assertEquals("乙脑疫苗", text(row, R.id.yimiaotitle));
		assertEquals("第2剂", text(row, R.id.yimiaojici));
		slide(row.findViewById(R.id.yiMiaoToggleButton), true);
		// The given dose leaves the not-given list.
		idleUntil(() -> notGiven.getAdapter().getCount() == 1);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The store now marks hid 105 as given.
		assertEquals(1, stateOf("105"));
		y.findViewById(R.id.tab2).performClick();
		idle();
		ListView given = (ListView) y.findViewById(R.id.yimiaolistView);
		// Five given, one more than the portal's 4/6.
		assertEquals(5, given.getAdapter().getCount());
	}

	@Test
	public void vaccinationToggleGoesBackWhenTheSaveIsRefused() throws Exception {
		openHealth();
		YiMiaoActivity y = follow("vaccine", YiMiaoActivity.class);
		ListView notGiven = (ListView) y.findViewById(R.id.yimiaolistView);
		idleUntil(() -> notGiven.getAdapter() != null);
		standIn.store().issueToken(standIn.store().user("1001")); // logged in elsewhere: this token is stale
		slide(row(notGiven, 0).findViewById(R.id.yiMiaoToggleButton), true);
		// The loading dialog that the refused save showed.
		Dialog loading = ShadowDialog.getLatestDialog();
		idleUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
		// The not-given fragment's switch state for row 0 is back at 0, and the store is
		// unchanged.
		assertEquals(0, y.noVaccFragment.state[0]);
		assertEquals(0, stateOf("105"));
	}

	@Test
	public void dataBankListsCategoriesAndSavesTheChosenItems() throws Exception {
		openHealth();
		HealthDataBank bank = follow("databank", HealthDataBank.class);
		ListView lv = (ListView) bank.findViewById(R.id.healthdatabank_lv);
		idleUntil(() -> lv.getAdapter().getCount() == 3);
		assertEquals("王小明", text(bank, R.id.healthdatabank_name));
		assertEquals("过敏史", text(row(lv, 0), R.id.healthdatabank_sickname));
		// Each chosen item is followed by a space.
		assertEquals("花粉 ", text(row(lv, 0), R.id.healthdatabank_place));
		tap(lv, 0);
		// The request is peeked first, because next() consumes it, and it is handed back together
		// with the result.
		Intent request = shadowOf(bank).peekNextStartedActivityForResult().intent;
		HealthDataBankChoice choice = next(bank, HealthDataBankChoice.class);
		ListView items = (ListView) choice.findViewById(R.id.healthdatabank_choice_lv);
		assertEquals(4, items.getAdapter().getCount());
		tap(items, 0); // 青霉素
		tap(items, 2); // 花粉, chosen before: no longer
		tap(items, 3); // 牛奶
		choice.findViewById(R.id.right_btn).performClick();
		assertTrue(choice.isFinishing());
		// Delivers the choice screen's result to the data bank, as the system would when it
		// finishes.
		shadowOf(bank).receiveResult(request, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		assertEquals("青霉素 牛奶 ", text(row(lv, 0), R.id.healthdatabank_place));
		// The store saves each item by hid: 201 and 204 are now chosen and 203 is cleared.
		idleUntil(() -> stateOf("201") == 1 && stateOf("204") == 1 && stateOf("203") == 0);
		// 202 was never chosen and stays at 0.
		assertEquals(0, stateOf("202"));
		tap(lv, 1); // another category, left by the back button: back on the data bank, nothing changed
		HealthDataBankChoice left = next(bank, HealthDataBankChoice.class);
		left.findViewById(R.id.left_btn).performClick();
		assertTrue(left.isFinishing());
		assertNull(shadowOf(left).getNextStartedActivity());
	}

	@Test
	public void magazineShowsTheIssuesForTheChildsAgeAndAnotherMonth() throws Exception {
		openHealth();
		HealthMagazine m = follow("magazine", HealthMagazine.class);
		WebView wv = (WebView) m.findViewById(R.id.webview_zz);
		idleUntil(() -> shadowOf(wv).getLastLoadedUrl() != null);
		// The magazine opens with the issue matching the child's age.
		assertEquals("http://portal.kids-health.example/zz/51.html", shadowOf(wv).getLastLoadedUrl());
		assertTrue(get(shadowOf(wv).getLastLoadedUrl()).contains("冬季防感冒"));
		m.findViewById(R.id.header_title).performClick();
		// Tapping the title shows a popup listing the issues.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView issues = (ListView) menu.getContentView().findViewById(R.id.homecontact_listview);
		assertEquals(3, issues.getAdapter().getCount());
		assertEquals("2026年11月刊", text(row(issues, 1), android.R.id.text1));
		// Picking the second issue closes the popup and loads that issue's page.
		issues.performItemClick(row(issues, 1), 1, 1);
		assertFalse(menu.isShowing());
		assertEquals("http://portal.kids-health.example/zz/52.html", shadowOf(wv).getLastLoadedUrl());
		assertTrue(get(shadowOf(wv).getLastLoadedUrl()).contains("秋冬换季的饮食"));
	}

	@Test
	public void healthCallsAreRefusedToAnAccountWithoutHealthVip() throws Exception {
		MainActivity m0 = startApp("wangxm", "123456");
		openMenu(m0, 6); // the row under Growth cards is Parent reading: no health section
		assertTrue(m0.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ParentReadFragment);
		// No user path leads on; a health screen started as the portal would start it is refused its data.
		HealthMagazine m = Robolectric.buildActivity(HealthMagazine.class).setup().get();
		idleUntil(() -> "加载杂志失败".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing is loaded after the refusal.
		assertNull(shadowOf((WebView) m.findViewById(R.id.webview_zz)).getLastLoadedUrl());
	}

	/** Answers the question shown: taps the choice rows in order, then goes to the next question. */
	private static void answer(Healthevaluation_interface q, int... rows) {
		ListView lv = (ListView) q.findViewById(R.id.healthevaluation_ineterface_fragment_lv);
		for (int r : rows) tap(lv, r);
		// The last question shows sumbtn instead of next, so the visible button is clicked.
		q.findViewById(q.findViewById(R.id.next).getVisibility() == View.VISIBLE ? R.id.next : R.id.sumbtn).performClick();
	}

	private static void confirm() {
		// Accepts the latest alert through its positive button, then runs the work it queued.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private Healthevaluation openEvaluation() throws Exception {
		Healthevaluation e = follow("evaluation", Healthevaluation.class);
		// Two tests are listed once the load returns.
		idleUntil(() -> ((ListView) e.findViewById(R.id.lv_test)).getAdapter().getCount() == 2);
		return e;
	}

	@Test
	public void evaluationTakesATestAndShowsItsResultWithAdvice() throws Exception {
		openHealth();
		Healthevaluation e = openEvaluation();
		ListView tests = (ListView) e.findViewById(R.id.lv_test);
		// Row 0 is a test already taken, which offers its result. Row 1 has not been taken and
		// offers to start.
		assertEquals("查看结果", text(row(tests, 0), R.id.hl_text_btn_name));
		View sleep = row(tests, 1);
		assertEquals("睡眠情况测评", text(sleep, R.id.hl_text_tv_name));
		assertEquals("开始测评", text(sleep, R.id.hl_text_btn_name));
		sleep.findViewById(R.id.hl_text_btn_name).performClick();
		confirm();
		Healthevaluation_interface q = next(e, Healthevaluation_interface.class);
		assertEquals("孩子每天一共睡多长时间？", text(q, R.id.healthevaluation_ineterface_fragment_tvy));
		answer(q, 1); // 9到10小时: 6 points
		assertEquals("孩子入睡困难吗？", text(q, R.id.healthevaluation_ineterface_fragment_tvy));
		answer(q, 0); // 很快入睡: 10 points, then submit
		idleUntil(() -> shadowOf(q).peekNextStartedActivity() != null);
		HealthevaluationResult r = next(q, HealthevaluationResult.class);
		assertEquals("睡眠情况良好，请继续保持。", text(r, R.id.health_result_summary));
		ListView advice = (ListView) r.findViewById(R.id.lv_health_result);
		assertEquals(1, advice.getAdapter().getCount());
		assertEquals("睡眠时间略少", text(row(advice, 0), R.id.lv_health_result_lv_item_title));
		JsonObject saved = health("answers", "testid", "2");
		// 6 + 10 = 16 is stored as the score.
		assertEquals("16", saved.get("score").getAsString());
		// Answers are stored as question=choice pairs joined by $, in either order.
		assertTrue(saved.get("answers").getAsString().matches("21=2102\\$22=2201|22=2201\\$21=2102"));
	}

	@Test
	public void anUntakenTestsRowOffersTheTestEvenOnARecycledRowView() throws Exception {
		openHealth();
		Healthevaluation e = openEvaluation();
		ListView tests = (ListView) e.findViewById(R.id.lv_test);
		tap(tests, 1);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		confirm();
		assertEquals("孩子每天一共睡多长时间？", text(next(e, Healthevaluation_interface.class),
				R.id.healthevaluation_ineterface_fragment_tvy));
		// Passing row 0's view as convertView makes the adapter reuse it, and the button must
		// still switch to 开始测评.
		View recycled = tests.getAdapter().getView(1, row(tests, 0), tests); // the taken test's row view, reused
		assertEquals("开始测评", text(recycled, R.id.hl_text_btn_name));
		recycled.findViewById(R.id.hl_text_btn_name).performClick();
		confirm();
		next(e, Healthevaluation_interface.class);
	}

	/** The store's tests withdrawn (the server then lists no versions) and put back. */
	private JsonElement withdrawTests() {
		synchronized (standIn.store()) {
			// Removing the tests key makes the server list none. The removed element is returned
			// so the caller can put it back.
			return standIn.store().map("health").remove("tests");
		}
	}

	@Test
	public void evaluationKeepsWorkingWhileTheServerListsNoTests() throws Exception {
		openHealth();
		openEvaluation().finish(); // the tests' versions and questions are kept on the device
		JsonElement tests = withdrawTests();
		ActivityController<Healthevaluation> c = link("evaluation", Healthevaluation.class);
		ListView lv = (ListView) c.get().findViewById(R.id.lv_test);
		idleUntil(() -> lv.getAdapter().getCount() == 2); // from the kept questions
		JsonObject taken = new JsonObject(); // meanwhile the sleep test was taken on another phone
		taken.addProperty("userid", "1001");
		taken.addProperty("testid", 2);
		taken.addProperty("answers", "21=2102$22=2201");
		taken.addProperty("score", "16");
		synchronized (standIn.store()) {
			standIn.store().map("health").add("tests", tests);
			standIn.store().map("health").getAsJsonArray("answers").add(taken);
		}
		// A new intent to the same controller makes the screen reload its questions.
		c.newIntent(new Intent()); // the questions reloaded
		// Now that an answer is stored, the sleep test offers its result.
		idleUntil(() -> text(row(lv, 1), R.id.hl_text_btn_name).equals("查看结果"));
		assertEquals(2, lv.getAdapter().getCount());
		c.pause().stop().destroy();

		// A day later the kept questions are out of date while the tests are withdrawn.
		withdrawTests();
		// The kept questions are read from this file. Setting its time two days back (2 × 86400000
		// ms) makes them out of date.
		File kept = new File(RuntimeEnvironment.getApplication().getFilesDir() + "key_healthText");
		assertTrue(kept.setLastModified(System.currentTimeMillis() - 2 * 86400000L));
		follow("evaluation", Healthevaluation.class);
		// With no fresh copy and no tests on the server, loading fails.
		idleUntil(() -> ShadowToast.showedToast("加载题目失败"));
	}

	@Test
	public void resultBandFollowsTheChosenAnswersAndTheStoredScore() throws Exception {
		openHealth();
		Healthevaluation e = openEvaluation();
		ListView tests = (ListView) e.findViewById(R.id.lv_test);
		// A changed mind on a single-choice question counts only the last choice: 6 + 10.
		row(tests, 1).findViewById(R.id.hl_text_btn_name).performClick();
		confirm();
		Healthevaluation_interface q = next(e, Healthevaluation_interface.class);
		// Choices 0 and then 1 on the first question. Only the last one (6 points) counts.
		answer(q, 0, 1);
		// Choice 0 on the second question (10 points) submits the test, giving 16 in all.
		answer(q, 0);
		idleUntil(() -> shadowOf(q).peekNextStartedActivity() != null);
		assertEquals("睡眠情况良好，请继续保持。", text(next(q, HealthevaluationResult.class), R.id.health_result_summary));
		// Then a taken test: its result comes from the stored score (15) and choices.
		row(tests, 0).findViewById(R.id.hl_text_btn_name).performClick();
		HealthevaluationResult earlier = next(e, HealthevaluationResult.class);
		// The earlier test's band comes from its stored score.
		assertEquals("饮食习惯一般，还有改进的地方。", text(earlier, R.id.health_result_summary));
		assertEquals("蔬菜吃得偏少", text(row((ListView) earlier.findViewById(R.id.lv_health_result), 0),
				R.id.lv_health_result_lv_item_title));
	}

	@Test
	public void termReportShowsTermIndexAdviceAndCharts() throws Exception {
		openHealth();
		Healthevaluation e = openEvaluation();
		// The right button opens the term report.
		e.findViewById(R.id.right_btn).performClick();
		HealthevaluationReport rep = next(e, HealthevaluationReport.class);
		idleUntil(() -> text(rep, R.id.healthevaluation_report_term).length() > 0);
		assertEquals("2024-2025学年第二学期", text(rep, R.id.healthevaluation_report_term));
		assertTrue(text(rep, R.id.healthevaluation_report_tv).startsWith("王小明本学期"));
		ListView lv = (ListView) rep.findViewById(R.id.healthevaluation_report_lv);
		assertEquals(1, lv.getAdapter().getCount());
		View r = row(lv, 0);
		assertEquals("饮食习惯测评", text(r, R.id.lv_health_report_lv_item_moduname));
		assertEquals("偶尔吃", text(r, R.id.lv_health_report_lv_item_choice));
		List<String> months = Arrays.asList("3月", "6月", "9月");
		// The line chart and the bar chart label the same three months.
		assertEquals(months, months(rep.findViewById(R.id.newlinechart)));
		assertEquals(months, months(rep.findViewById(R.id.newbarchart)));
		// each weight bar reaches the height its value is written at
		ShadowCanvas bars = drawn(rep.findViewById(R.id.newbarchart));
		List<Float> valueAt = new ArrayList<>();
		for (int i = 0; i < bars.getTextHistoryCount(); i++)
			if (bars.getDrawnTextEvent(i).text.matches("[\\d.]+")) valueAt.add(bars.getDrawnTextEvent(i).y);
		assertEquals(3, valueAt.size());
		for (int i = 0; i < 3; i++)
			assertEquals(valueAt.get(i), bars.getDrawnRect(bars.getRectPaintHistoryCount() - 3 + i).top, 0.01f);
	}

	@Test
	public void termReportOfAChildWithOneMonthOfGrowthWritesItsWeightScale() throws Exception {
		synchronized (standIn.store()) {
			// Index 2 is removed before index 1 so both indexes still point at the intended
			// entries, which leaves a single growth record.
			standIn.store().map("health").getAsJsonArray("growth").remove(2);
			standIn.store().map("health").getAsJsonArray("growth").remove(1);
		}
		openHealth();
		Healthevaluation e = openEvaluation();
		e.findViewById(R.id.right_btn).performClick();
		HealthevaluationReport rep = next(e, HealthevaluationReport.class);
		idleUntil(() -> text(rep, R.id.healthevaluation_report_term).length() > 0);
		ShadowCanvas bar = drawn(rep.findViewById(R.id.newbarchart));
		List<String> scale = new ArrayList<>();
		for (int i = 0; i < bar.getTextHistoryCount(); i++)
			if (bar.getDrawnTextEvent(i).text.endsWith("kg")) scale.add(bar.getDrawnTextEvent(i).text);
		// Exactly one kg label, written as digits, a point and digits.
		assertEquals(1, scale.size());
		assertTrue(scale.get(0), scale.get(0).matches("\\d+\\.\\d+kg"));
	}

	/** A morning-check record of wangxm, as the kindergarten's check-in enters it. */
	private void check(LocalDate d, String state, String tw, String desc) {
		JsonObject o = new JsonObject();
		o.addProperty("userid", "1001");
		// The day is written as year-month-day without leading zeros, the same form cell()
		// compares against.
		o.addProperty("day", d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth());
		o.addProperty("state", state);
		o.addProperty("tw", tw);
		o.addProperty("statedesc", desc);
		// An empty desc stands for an absence.
		o.addProperty("content", desc.isEmpty() ? "缺勤" : "晨检" + desc);
		// Only a present check (state 1) has an arrival time, written with slashes.
		if (state.equals("1")) o.addProperty("intime", d.toString().replace('-', '/') + " 08:05:00");
		o.addProperty("ks", 1);
		synchronized (standIn.store()) {
			standIn.store().map("health").getAsJsonArray("morningchecks").add(o);
		}
	}

	private static int cell(CalendarAdapter cal, LocalDate d) {
		// Scans the grid for the cell whose day string equals d in the same unpadded form. It
		// throws if the shown month has no such cell.
		for (int p = 0; p < cal.getCount(); p++)
			if (cal.getDay(p).equals(d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth())) return p;
		throw new AssertionError("no cell for " + d);
	}

	@Test
	public void morningCheckShowsTheMonthsDaysAndADaysDetail() throws Exception {
		// other is the 1st, or the 2nd when today is the 1st, so the two days differ but fall in
		// the same month.
		LocalDate today = LocalDate.now(), other = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
		check(today, "1", "36.6", "正常");
		check(other, "0", "", "");
		openHealth();
		MymorningCheck mc = follow("morningcheck", MymorningCheck.class);
		// The detail panel shows today's temperature once loaded.
		idleUntil(() -> text(mc, R.id.mymorningcheck_tvs).equals("36.6"));
		assertEquals(String.valueOf(today.getDayOfMonth()), text(mc, R.id.mymorningcheck_tvf_up));
		assertEquals("正常", text(mc, R.id.mymorningcheck_tvt));
		assertEquals("1", text(mc, R.id.mymorningcheck_tvfo));
		GridView grid = (GridView) mc.findViewById(R.id.gridview);
		CalendarAdapter cal = (CalendarAdapter) grid.getAdapter();
		// A calendar cell shows the day number, a line break, then 出勤 (present) or 缺勤 (absent).
		assertEquals(today.getDayOfMonth() + "\n出勤", ((TextView) cal.getView(cell(cal, today), null, grid)).getText().toString());
		assertEquals(other.getDayOfMonth() + "\n缺勤", ((TextView) cal.getView(cell(cal, other), null, grid)).getText().toString());

		// Tapping today's cell opens its detail screen.
		grid.performItemClick(null, cell(cal, today), 0);
		MymorningCheckDetail d = next(mc, MymorningCheckDetail.class);
		idleUntil(() -> text(d, R.id.mymorningcheck_detail_title).equals("晨检正常"));
		ListView lv = (ListView) d.findViewById(R.id.mymorningcheck_detail_lv);
		// Row 0 shows the arrival time and row 2 the temperature.
		assertEquals(today + " 08:05:00", text(row(lv, 0), R.id.detail_tvs));
		assertEquals("36.6", text(row(lv, 2), R.id.detail_tvs));
	}

	@Test
	public void morningCheckTurnsToTheLastMonth() throws Exception {
		// The 3rd of last month, a day every month has.
		LocalDate last = LocalDate.now().minusMonths(1).withDayOfMonth(3);
		check(last, "1", "36.4", "正常");
		openHealth();
		MymorningCheck mc = follow("morningcheck", MymorningCheck.class);
		idle();
		// The left arrow turns the calendar back one month and reloads its days.
		mc.findViewById(R.id.left_img).performClick();
		GridView grid = (GridView) mc.findViewById(R.id.gridview);
		CalendarAdapter cal = (CalendarAdapter) grid.getAdapter();
		idleUntil(() -> ((TextView) cal.getView(cell(cal, last), null, grid)).getText().toString().equals("3\n出勤"));
		// The month title is the year with 年, the month with 月, followed by a tab.
		assertEquals(last.getYear() + "年" + last.getMonthValue() + "月\t", text(mc, R.id.tv_month));
	}
}
