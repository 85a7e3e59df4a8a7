/*
 * Parcelable_Message mirrors this field set one for one, and Model_session.arrayMessage holds
 * these in order.
 */
package com.ralvivel.Model;

/**
 * 一条家园联系消息（Protocol_getMessageList 填写）。
 */
public class Model_message {
	public String id, date_time, type, title, content;
	public String from_id, from_name, from_avatar_url;
	public String to_id, to_name, to_avatar_url;
}
