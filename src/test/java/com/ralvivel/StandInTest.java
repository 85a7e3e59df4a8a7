/*
 * Shared base for Robolectric tests that run the app against a StandIn backend. Before each test a
 * StandIn is started and its store is reset. After each test the app's singleton fields are nulled
 * by reflection, so no state carries over. Subclasses drive the screens through startApp and
 * openMenu. Both rely on idleUntil, which pumps the main looper while background work finishes.
 * startApp comes first, because it returns the MainActivity that openMenu needs.
 */
package com.ralvivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvivel.server.AppServer;
import com.ralvivel.server.JsonServer;
import com.ralvivel.utils.NetworkMonitor;
import com.ralvivel.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.StandIn;

/** Base of the app's tests: the stand-in backend from its seed, and the main looper run while workers answer. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected StandIn standIn;

	@Before
	public void startStandIn() {
		// Every test starts its own StandIn and resets its store, so data written by an earlier
		// test cannot leak into this one.
		standIn = StandIn.start();
		standIn.store().reset();
	}

	/** The app keeps singletons in static fields; each test starts without them. */
	@After
	public void dropSingletons() throws Exception {
		// Stopped while its mInstance field still refers to it; once the loop below nulls that
		// field, this instance can no longer be reached here.
		JsonServer.getInstance().stop();
		for (Class<?> c : new Class<?>[] { AppServer.class, JsonServer.class, SharedPreferencesHelper.class, NetworkMonitor.class, com.ralvivel.utils.AudioHelper.class, com.ralvivel.utils.OfflineDataHelper.class, com.ralvivel.utils.OfflineDiaryHelper.class }) {
			// Every listed class must declare a static field named exactly mInstance; otherwise
			// getDeclaredField throws NoSuchFieldException and every test fails in teardown.
			java.lang.reflect.Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			// A null receiver works because the field is static, and setAccessible lets the write
			// go through even if the field is private.
			f.set(null, null);
		}
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The start as a user goes: logs in on the launcher's login screen and opens the main screen it starts. */
	protected MainActivity startApp(String account, String pwd) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_et, account);
		type(login, R.id.pwd_et, pwd);
		login.findViewById(R.id.login_btn).performClick();
		// Pumps the looper until the login screen has queued an activity start; peek leaves that
		// intent in place for the next line.
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the queued intent, and building MainActivity from it passes
		// on whatever extras the login screen put in.
		MainActivity m = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		idleUntil(() -> m.findViewById(R.id.home_list) != null);
		return m;
	}

	/** Opens the left menu and taps its row (0 Home ... ; rows after Card shift up when Health is hidden). */
	protected static void openMenu(MainActivity m, int row) {
		m.findViewById(R.id.left_btn).performClick();
		ListView lm = (ListView) m.findViewById(R.id.lm_list);
		// performItemClick hands the list's listener a null view and id 0, so only the row
		// position is real.
		lm.performItemClick(null, row, 0);
		// A condition that is always true makes idleUntil run the main looper once and return, so
		// work posted by the menu tap runs.
		idleUntil(() -> true);
	}

	/** Runs the main looper until done holds (worker threads answer meanwhile); fails after 15 s. */
	protected static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		// Idles before the first check, so work already posted to the main thread runs even when
		// done holds at once.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				// The 10 ms sleep gives background threads time to post their results, which the
				// next idle then delivers.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks done once more after the loop, so a condition that turned true right at the
		// deadline still passes; otherwise the test fails with this message.
		org.junit.Assert.assertTrue("timed out waiting", done.getAsBoolean());
	}
}
