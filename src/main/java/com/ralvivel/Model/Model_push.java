/*
 * Filled by MessageReceiver on bind and stored field by field by AccessBaiduPushKeeper.
 */
package com.ralvivel.Model;

/**
 * 百度推送绑定的结果。没有绑定时 bd_uid 为空串。
 */
public class Model_push {
	public String bd_uid = "", bd_chanel = "", appid = "";
}
