/*
 * Handles two broadcast actions inside one try block. A bind reply is accepted only on success,
 * and a message payload reaches the static listener only if one is set. Any other action is
 * ignored, and a JSON parse failure only prints a stack trace.
 */
package com.ralvivel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.ralvivel.Model.Model_push;
import com.ralvivel.Tools.AccessBaiduPushKeeper;
import com.ralvivel.utils.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送的接收者：绑定结果存入 push_user_id / push_channel_id（MainActivity 据此注册设备）
 * 和 AccessBaiduPushKeeper（Activity_Main 登录后据此绑定设备），
 * 透传消息 {"uid":发送者,"code":消息类型,"text":内容} 交给当前的监听者（402 = 新的聊天消息）。
 */
public class MessageReceiver extends BroadcastReceiver {

	public interface OnReceiveMessageListener {
		public void onReceiveMessage(String uid, String msgCode, String msg);
	}

	/**
	 * Static, so one listener serves the whole process. Each call to setOnReceiveMessageListener
	 * replaces the previous listener, and passing null stops delivery.
	 */
	private static OnReceiveMessageListener mListener;

	public static void setOnReceiveMessageListener(OnReceiveMessageListener l) {
		mListener = l;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (PushConstants.ACTION_RECEIVE.equals(intent.getAction())) {
				// A missing error code reads as -1, so only an explicit 0 counts as a successful
				// bind.
				if (PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD))
						&& intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, -1) == 0) {
					JSONObject content = new JSONObject(intent.getStringExtra(PushConstants.EXTRA_CONTENT));
					SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
					// getString throws on a missing key. If appid is absent, the two preference
					// values are already written but AccessBaiduPushKeeper is not.
					prefs.setString("push_user_id", content.getString("user_id"));
					prefs.setString("push_channel_id", content.getString("channel_id"));
					Model_push push = new Model_push();
					push.appid = content.getString("appid");
					push.bd_uid = content.getString("user_id");
					push.bd_chanel = content.getString("channel_id");
					AccessBaiduPushKeeper.writeUserInfo(context, push);
				}
			} else if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
				JSONObject msg = new JSONObject(intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING));
				if (mListener != null) {
					// optString turns missing keys into "", so the listener never receives null
					// strings.
					mListener.onReceiveMessage(msg.optString("uid"), msg.optString("code"), msg.optString("text"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
