/*
 * Filled in place by the parser. Strings default to "" and lists to empty, so screens can read any
 * field without null checks.
 */
package com.ralvivel.Model;

import java.util.ArrayList;

/**
 * 宝贝主页的最新动态（Protocol_getLastState 填写）：最近的签到和活动、留言、食谱、课程。
 * state 为 "0" 表示离开；date_time 为空表示还没有点名。
 */
public class Model_LastState {
	public String state = "", date_time = "", teacher_id = "", teacher_avatar_url = "", teacher_name = "";
	public ArrayList<Model_activity_item> array_activity = new ArrayList<Model_activity_item>();
	public ArrayList<Model_Communicate_item> array_Communicate = new ArrayList<Model_Communicate_item>();
	public ArrayList<Model_foods> array_foods = new ArrayList<Model_foods>();
	public ArrayList<Model_curriculum> array_curriculum = new ArrayList<Model_curriculum>();

	/**
	 * Returns the object to its freshly built state. The lists are cleared in place, so any
	 * adapter holding them sees them empty.
	 */
	public void clear() {
		state = "";
		date_time = "";
		teacher_id = "";
		teacher_avatar_url = "";
		teacher_name = "";
		array_activity.clear();
		array_Communicate.clear();
		array_foods.clear();
		array_curriculum.clear();
	}
}
