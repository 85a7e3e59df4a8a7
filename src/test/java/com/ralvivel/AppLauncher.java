package com.ralvivel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts a program on this machine: the stand-in backend, then the activity named by -Dactivity
 * (LoginActivity, program A's launcher, by default; Activity_Main for program B). Prints the texts
 * on screen and writes target/<activity>.png.
 *   mvn -B test -Dtest=AppLauncher [-Dactivity=Activity_Main]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends StandInTest {

	@Test
	public void launch() throws Exception {
		String name = System.getProperty("activity", "LoginActivity");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName("com.ralvivel." + name);
		Activity a = Robolectric.buildActivity(cls).setup().get();
		long until = System.currentTimeMillis() + 3000;
		idleUntil(() -> System.currentTimeMillis() > until); // the stand-in's first answers arrive
		View root = a.getWindow().getDecorView();
		System.out.println("== " + name);
		print(root);
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/" + name + ".png");
	}

	private static void print(View v) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
