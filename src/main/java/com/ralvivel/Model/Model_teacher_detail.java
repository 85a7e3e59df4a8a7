/*
 * Teacher details plus a list of Model_class entries; that list starts empty rather than null.
 */
package com.ralvivel.Model;

import java.util.ArrayList;

/**
 * 老师详情（Protocol_getTeacherInfo 填写）。
 */
public class Model_teacher_detail {
	public String id, school_id, school_name, name, desc, phoneNumber;
	public ArrayList<Model_class> array_model_class = new ArrayList<Model_class>();
}
