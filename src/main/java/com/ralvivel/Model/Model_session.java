/*
 * The contact list treats the last element of arrayMessage as the newest; the list starts empty,
 * never null.
 */
package com.ralvivel.Model;

import java.util.ArrayList;

/**
 * 与一位老师的会话：对方信息和双方的消息。
 */
public class Model_session {
	public String userId, name, avatarUrl, dateTime, content;
	public ArrayList<Model_message> arrayMessage = new ArrayList<Model_message>();
}
