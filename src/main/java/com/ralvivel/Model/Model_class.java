/*
 * Id and name pair, listed in Model_teacher_detail.array_model_class; fields start null.
 */
package com.ralvivel.Model;

/**
 * 班级。
 */
public class Model_class {
	public String id, name;
}
