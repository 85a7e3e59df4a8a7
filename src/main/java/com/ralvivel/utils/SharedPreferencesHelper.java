/*
 * Keeps one private SharedPreferences file for the app behind a singleton, with typed getters that
 * fall back to the caller's default and setters that each write one key.
 */
package com.ralvivel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 应用的配置保存（登录信息、推送绑定结果等）。 */
public class SharedPreferencesHelper {
	private static final String PREFS_NAME = "ralvivel_prefs";
	private static SharedPreferencesHelper mInstance;
	private final SharedPreferences mPrefs;

	private SharedPreferencesHelper(Context context) {
		// The application context keeps the singleton from holding on to an activity.
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SharedPreferencesHelper(context);
		}
		return mInstance;
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit writes synchronously and blocks until the value is stored, so every setter costs
		// a disk write on the calling thread.
		mPrefs.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}
}
