/*
 * All fields are strings and start null until a parser sets them.
 */
package com.ralvivel.Model;

/**
 * 一条签到记录。type 为 "0" 表示离开，其他表示到达。
 */
public class Model_check_in {
	public String id, type, date_time, teacher_id, teacher_avatar_url, teacher_name;
}
