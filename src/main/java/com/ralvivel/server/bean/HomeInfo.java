/*
 * Home-feed entry holding a click target (tag and tagvalue), display fields, like and review
 * counts, and a short review list. Every field has a setter, and no setter checks ranges or keeps
 * fields consistent with each other. The tag decides how tagvalue is read, so the two must be set
 * together.
 */
package com.ralvivel.server.bean;

import java.util.List;

/**
 * One home-feed entry. Gson fills it from the index reply; the offline cache fills it through the
 * setters.
 */
public class HomeInfo {
	/**
	 * Chooses the screen a click opens: 1, 8, 9 web page of tagvalue, 2 yebx, 3 myjb, 4 gcpj, 5
	 * school pictures, 6 album tagvalue, 7 diary tagvalue, 10 feedback.
	 */
	private int tag;
	/**
	 * Read according to tag: with tag 1 it is a page to open, and with tag 7 it names the diary to
	 * show.
	 */
	private String tagvalue;
	/**
	 * Icon index 0 to 3.
	 */
	private int type;
	/**
	 * Background code, stored as given with no range check.
	 */
	private int bg;
	private int isnew;
	/**
	 * zancnt and reviewcnt are stored apart from zanlist and review; a caller changing one side
	 * must change the other.
	 */
	private int zancnt;
	private int reviewcnt;
	private String con;
	private String date;
	private String img;
	private String snd;
	/**
	 * Comma-separated names of those who liked the entry.
	 */
	private String zanlist;
	/**
	 * The list itself, not a copy; null when the entry has no reviews.
	 */
	private List<HomeInfoReview> review;

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getTagvalue() {
		return tagvalue;
	}

	public void setTagvalue(String tagvalue) {
		this.tagvalue = tagvalue;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getBg() {
		return bg;
	}

	public void setBg(int bg) {
		this.bg = bg;
	}

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public int getZancnt() {
		return zancnt;
	}

	public void setZancnt(int zancnt) {
		this.zancnt = zancnt;
	}

	public int getReviewcnt() {
		return reviewcnt;
	}

	public void setReviewcnt(int reviewcnt) {
		this.reviewcnt = reviewcnt;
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

	public List<HomeInfoReview> getReview() {
		return review;
	}

	public void setReview(List<HomeInfoReview> review) {
		this.review = review;
	}

	/**
	 * Static, so the offline cache can build one without an outer instance. Filled from the
	 * {"author","con"} objects of the review array.
	 */
	public static class HomeInfoReview {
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
