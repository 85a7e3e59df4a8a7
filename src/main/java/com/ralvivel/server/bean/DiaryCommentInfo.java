/*
 * Read-only holder for one diary comment: author, text and date, plus the diary's total comment
 * count, which is repeated on each item.
 */
package com.ralvivel.server.bean;

/**
 * One comment of a diary (reviewlist reply).
 */
public class DiaryCommentInfo {
	private String author;
	private String con;
	private String date;
	/**
	 * Total number of comments on the diary; the app reads it from the first item.
	 */
	private int cnt;

	public String getAuthor() {
		return author;
	}

	public String getCon() {
		return con;
	}

	public String getDate() {
		return date;
	}

	public int getCnt() {
		return cnt;
	}
}
