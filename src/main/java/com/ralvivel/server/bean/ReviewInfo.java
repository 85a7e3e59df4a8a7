/*
 * Plain holder of a review id, its text and its author, all public fields.
 */
package com.ralvivel.server.bean;

public class ReviewInfo {
	public int reviewId;
	public String con;
	public String author;

}
