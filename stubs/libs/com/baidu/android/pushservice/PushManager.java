// Stand-in for Baidu push's PushManager (not served by any registry): the push service is
// remote, so startWork only answers the app's own receiver with a successful bind (see
// PushConstants) carrying ids made once per install; nothing else is sent.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class PushManager {
	private static final String PREFS = "push_standin";

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!sp.contains("user_id")) {
			sp.edit().putString("appid", digits(7)).putString("user_id", digits(18))
					.putString("channel_id", digits(19)).commit();
		}
		String content;
		try {
			content = new JSONObject().put("appid", sp.getString("appid", ""))
					.put("user_id", sp.getString("user_id", ""))
					.put("channel_id", sp.getString("channel_id", "")).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_CONTENT, content);
		context.sendBroadcast(intent);
	}

	/** Location-based pushes: nothing to do in the stand-in. */
	public static void enableLbs(Context context) {
	}

	/** The stand-in shows no notifications, so the builder is not used. */
	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
	}

	private static String digits(int n) {
		SecureRandom r = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		sb.append((char) ('1' + r.nextInt(9)));
		while (sb.length() < n) {
			sb.append((char) ('0' + r.nextInt(10)));
		}
		return sb.toString();
	}
}
