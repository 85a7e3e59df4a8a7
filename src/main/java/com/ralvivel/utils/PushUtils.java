/*
 * Reads the push-binding ids saved through SharedPreferencesHelper, and string values from the
 * application's manifest meta-data.
 */
package com.ralvivel.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** 推送相关：读取 manifest 中的 meta-data，判断是否已绑定推送。 */
public class PushUtils {

	/** 推送服务的绑定结果由 MessageReceiver 存入 push_user_id / push_channel_id。 */
	public static boolean hasBind(Context context) {
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
		String uid = prefs.getString("push_user_id", "");
		String channelId = prefs.getString("push_channel_id", "");
		// Both ids must be non-empty; a missing key reads as the default and counts as not bound.
		return uid.length() > 0 && channelId.length() > 0;
	}

	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// Returns null when the manifest has no meta-data, when the key is absent, or when the
			// package lookup fails.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
