/*
 * Held in Model_LastState.array_activity; every string field starts null.
 */
package com.ralvivel.Model;

/**
 * 幼儿园活动。can_participate 为 "1" 时可上传照片。
 */
public class Model_activity_item {
	public String id, date_time, title, can_participate;
}
