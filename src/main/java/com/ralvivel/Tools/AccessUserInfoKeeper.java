/*
 * Maps the six UserInfo fields to keys of the private "user_info" preferences file, with one read
 * method and one write method using matching keys.
 */
package com.ralvivel.Tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录信息（自动登录用的手机号、密码、token，以及“记住密码”的手机号和密码）。
 */
public class AccessUserInfoKeeper {
	private static final String PREFERENCES_NAME = "user_info";

	public static UserInfo readUserInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		UserInfo userinfo = new UserInfo();
		userinfo.phone = pref.getString("phone", "");
		userinfo.password = pref.getString("password", "");
		userinfo.token = pref.getString("token", "");
		userinfo.save_phone = pref.getString("save_phone", "");
		userinfo.save_password = pref.getString("save_password", "");
		// save_login defaults to true when it was never written, while every string defaults to
		// "".
		userinfo.save_login = pref.getBoolean("save_login", true);
		return userinfo;
	}

	public static void writeUserInfo(Context context, UserInfo userinfo) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Every key is overwritten at once, so a caller changing one field should start from
		// readUserInfo's result. commit writes synchronously.
		pref.edit().putString("phone", userinfo.phone).putString("password", userinfo.password)
				.putString("token", userinfo.token).putString("save_phone", userinfo.save_phone)
				.putString("save_password", userinfo.save_password).putBoolean("save_login", userinfo.save_login)
				.commit();
	}
}
