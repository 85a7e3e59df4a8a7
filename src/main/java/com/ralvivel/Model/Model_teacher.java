/*
 * Plain holder of five strings, all null until the parser sets them.
 */
package com.ralvivel.Model;

/**
 * 班级信息里的一位老师（Protocol_getClassInfo 填写）。isHeadmaster 为 "1" 表示班主任。
 */
public class Model_teacher {
	public String id, isHeadmaster, avatar_url, name, title;
}
