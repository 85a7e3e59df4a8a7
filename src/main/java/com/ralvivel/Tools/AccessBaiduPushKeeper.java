/*
 * Maps the three Model_push fields to keys of the private "baidu_push" preferences file, using
 * matching keys for read and write.
 */
package com.ralvivel.Tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvivel.Model.Model_push;

/**
 * 保存百度推送的绑定结果（推送 receiver 收到绑定回执时写入），登录后用它向服务器绑定设备。
 */
public class AccessBaiduPushKeeper {
	private static final String PREFERENCES_NAME = "baidu_push";

	public static Model_push readUserInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Model_push model = new Model_push();
		// Missing keys read as "", so before any bind the returned bd_uid is empty.
		model.bd_uid = pref.getString("bd_uid", "");
		model.bd_chanel = pref.getString("bd_chanel", "");
		model.appid = pref.getString("appid", "");
		return model;
	}

	public static void writeUserInfo(Context context, Model_push model) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so a read made right after it sees the new values.
		pref.edit().putString("bd_uid", model.bd_uid).putString("bd_chanel", model.bd_chanel)
				.putString("appid", model.appid).commit();
	}
}
