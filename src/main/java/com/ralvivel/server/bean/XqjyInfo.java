/*
 * Read-only holder of the teacher's term message and one picture URL, both null until parsing
 * fills them.
 */
package com.ralvivel.server.bean;

/**
 * The term message from the teacher (xqjy reply).
 */
public class XqjyInfo {
	/**
	 * The teacher's message.
	 */
	private String txt;
	/**
	 * The "_small" picture URL.
	 */
	private String img;

	public String getTxt() {
		return txt;
	}

	public String getImg() {
		return img;
	}
}
