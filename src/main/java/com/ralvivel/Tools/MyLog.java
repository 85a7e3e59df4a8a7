/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null msg into the text "null".
 */
package com.ralvivel.Tools;

import android.util.Log;

/**
 * 日志。msg 可以为 null（android.util.Log 不接受 null）。
 */
public class MyLog {
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
