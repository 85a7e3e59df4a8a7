/*
 * Wraps one shared Gson instance to parse JSON into a given class and to serialize a list to JSON.
 */
package com.ralvivel.utils;

import com.google.gson.Gson;

import java.util.List;

public class GsonUtil {
	private static final Gson gson = new Gson();

	public static Object jsonToBean(String json, Class<?> cls) {
		return gson.fromJson(json, cls);
	}

	public static String listToJson(List<?> list) {
		return gson.toJson(list);
	}
}
