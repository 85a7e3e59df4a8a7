/*
 * Groups one day's Model_foods entries under a title; the list starts empty, not null.
 */
package com.ralvivel.Model;

import java.util.ArrayList;

/**
 * 一天的食谱。
 */
public class Model_day_food {
	public String title;
	public ArrayList<Model_foods> array_Model_foods = new ArrayList<Model_foods>();
}
