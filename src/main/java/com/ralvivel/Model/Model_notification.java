/*
 * Plain holder of string fields, all null until set; it has sender fields only, with no recipient.
 */
package com.ralvivel.Model;

/**
 * 信息通知。
 */
public class Model_notification {
	public String id, date_time, type, title, content, from_id, from_name, from_avatar_url;
}
