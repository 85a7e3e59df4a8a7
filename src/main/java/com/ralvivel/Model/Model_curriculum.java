/*
 * Same shape as Model_foods; Model_LastState and Model_day_curriculum hold lists of these.
 */
package com.ralvivel.Model;

import java.util.ArrayList;

/**
 * 一节课：时段和课程。
 */
public class Model_curriculum {
	public String title;
	public ArrayList<String> array_contents = new ArrayList<String>();
}
