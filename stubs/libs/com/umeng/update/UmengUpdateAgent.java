// Stand-in for Umeng's update SDK UmengUpdateAgent (not served by any registry): the update
// check is a remote service, so update(Context) always answers "no update" (status 1, null
// response) to the listener, posted on the main looper; no dialog is ever shown.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	/**
	 * Stored but never read here, as is the dialog listener; the SDK checks for updates only over
	 * Wi-Fi while this is true.
	 */
	private static boolean sUpdateOnlyWifi = true;
	private static UmengUpdateListener sUpdateListener;
	private static UmengDialogButtonListener sDialogListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		sDialogListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = sUpdateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	/** No update is ever reported, so there is nothing to show. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
