/*
 * Starts StandIn, builds the chosen activity under Robolectric with native graphics, lets the main
 * looper run, then prints every visible non-empty text in the view tree and renders the decor view
 * into a PNG under target. The class name comes from a system property and is prefixed with the
 * app's package, so an unknown name fails in Class.forName and a non-activity class fails in
 * asSubclass.
 */
package com.ralvivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandIn;

/**
 * The host's part of a start: the stand-in backend, then the manifest's launcher activity
 * (-Dactivity=LoginActivity, the default, or Activity_Main). Prints the texts on screen and writes
 * target/<activity>.png. Run it as the README says; surefire does not pick it up by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		StandIn.start();
		String name = System.getProperty("activity", "LoginActivity");
		Class<? extends Activity> cls = Class.forName("com.ralvivel." + name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		// Thirty rounds of 100 ms of looper time plus a 50 ms real sleep give posted main-thread
		// work 3 s of clock and work on other threads about 1.5 s to finish before the screen is
		// read.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " ==");
		printTexts(root);
		// Measured and laid out by hand at exactly 480 by 800, the bitmap's size, so draw fills
		// the whole picture whatever size the window was given.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/" + name + ".png");
	}

	private static void printTexts(View v) {
		// A view that is not VISIBLE is skipped with its whole subtree, so text inside an
		// invisible container is never printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}
