/*
 * Shared by Model_LastState and Model_day_food; array_contents starts empty, and title starts
 * null.
 */
package com.ralvivel.Model;

import java.util.ArrayList;

/**
 * 一餐：名称和菜品。
 */
public class Model_foods {
	public String title;
	public ArrayList<String> array_contents = new ArrayList<String>();
}
