/*
 * Mutable entry of the diary book that carries text, media URLs, like and comment counts, and a
 * short review list. Every field has a plain getter and setter, so the same class serves both
 * parsed replies and entries rebuilt by hand; nothing is copied or validated. Reviews are kept as
 * DiaryHomeReview author and text pairs.
 */
package com.ralvivel.server.bean;

import java.util.List;

/**
 * One entry of the user's diary book (diarylist reply, or the offline cache).
 */
public class DiaryHomeInfo {
	private String diaryid;
	private String con;
	private String date;
	private String img;
	private String snd;
	/**
	 * Comma-separated names of those who liked the diary.
	 */
	private String zanlist;
	private int bg;
	private int zancnt;
	/**
	 * Stored apart from review, so reviewcnt and review.size() are not kept in step by this class.
	 */
	private int reviewcnt;
	/**
	 * The list itself, not a copy; null when there are no reviews.
	 */
	private List<DiaryHomeReview> review;

	public String getDiaryid() {
		return diaryid;
	}

	public void setDiaryid(String diaryid) {
		this.diaryid = diaryid;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSnd() {
		return snd;
	}

	public void setSnd(String snd) {
		this.snd = snd;
	}

	public String getZanlist() {
		return zanlist;
	}

	public void setZanlist(String zanlist) {
		this.zanlist = zanlist;
	}

	public int getBg() {
		return bg;
	}

	public void setBg(int bg) {
		this.bg = bg;
	}

	public int getZancnt() {
		return zancnt;
	}

	/**
	 * Setting zancnt does not touch zanlist; a caller that adds a like must update both.
	 */
	public void setZancnt(int zancnt) {
		this.zancnt = zancnt;
	}

	public int getReviewcnt() {
		return reviewcnt;
	}

	public void setReviewcnt(int reviewcnt) {
		this.reviewcnt = reviewcnt;
	}

	public List<DiaryHomeReview> getReview() {
		return review;
	}

	public void setReview(List<DiaryHomeReview> review) {
		this.review = review;
	}

	/**
	 * Static, so the offline cache can build one without an outer instance. Filled from the
	 * {"author","con"} objects of the review array.
	 */
	public static class DiaryHomeReview {
		private String author;
		private String con;

		public String getAuthor() {
			return author;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getCon() {
			return con;
		}

		public void setCon(String con) {
			this.con = con;
		}
	}
}
