/*
 * Installs itself as the process-wide default uncaught-exception handler, logs each crash with the
 * thread name, then passes it to the handler that was installed before, so the usual crash
 * handling still follows.
 */
package com.ralvivel.utils;

import android.content.Context;
import android.util.Log;

/** 未捕获异常处理：记录日志后交给系统默认的处理器。 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler mInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init(Context context) {
		// Without this check, a repeated init would save this handler as its own predecessor and
		// then call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
