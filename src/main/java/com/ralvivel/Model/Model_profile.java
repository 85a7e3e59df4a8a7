/*
 * Plain holder of five strings, all null until the parser fills them.
 */
package com.ralvivel.Model;

/**
 * 个人信息（Protocol_getMyProfile 填写）。
 */
public class Model_profile {
	public String school_name, class_name, name, birthday, gender;
}
