/*
 * Plain holder; all five string fields start null until the parser sets them.
 */
package com.ralvivel.Model;

/**
 * 活动照片（Protocol_getActivityDetail 填写）。
 */
public class Model_photos {
	public String id, take_time, photo_url, owner_id, owner_name;
}
