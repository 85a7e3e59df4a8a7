/*
 * Held in Model_LastState.array_Communicate; every field starts null until set.
 */
package com.ralvivel.Model;

/**
 * 最新动态里老师的留言。
 */
public class Model_Communicate_item {
	public String id, date_time, type, title, content, teacher_id, teacher_name;
}
