// Stand-in for Baidu push's PushConstants (not served by any registry). The values are this
// stand-in's own.
package com.baidu.android.pushservice;

/**
 * Constants of the push stand-in.
 * <p>
 * Bind answer: {@link PushManager#startWork} sends the app's own package a broadcast with action
 * {@link #ACTION_RECEIVE} and the extras {@link #EXTRA_METHOD} = {@link #METHOD_BIND} (String),
 * {@link #EXTRA_ERROR_CODE} = 0 (int) and {@link #EXTRA_CONTENT} = the String
 * <code>{"appid":"...","user_id":"...","channel_id":"..."}</code> (ids made once per install and
 * kept, so every bind answers the same ids).
 * <p>
 * Incoming message: action {@link #ACTION_MESSAGE} with the text in
 * {@link #EXTRA_PUSH_MESSAGE_STRING}. The stand-in never sends one (a test may).
 */
public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";

	public static final String METHOD_BIND = "method_bind";
}
