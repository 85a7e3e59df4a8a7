/*
 * Groups one day's Model_curriculum entries under a title; the list starts empty, never null.
 */
package com.ralvivel.Model;

import java.util.ArrayList;

/**
 * 一天的课程表。
 */
public class Model_day_curriculum {
	public String title;
	public ArrayList<Model_curriculum> array_Model_curriculum = new ArrayList<Model_curriculum>();
}
