/*
 * Mutable model of one shared diary in the friends' circle, holding poster details, content, media
 * URLs, like and review counts, and a short review list. Plain getters and setters let both parsed
 * replies and hand-built cache entries use it; nothing is copied, checked or kept in step. Reviews
 * are author and text pairs in FriendsGroupReview.
 */
package com.ralvivel.server.bean;

import java.util.List;

/**
 * One shared diary in the friends' circle (friendindex reply, or the offline cache).
 */
public class FriendsGroupInfo {
	private String diaryid;
	/**
	 * The poster, who owns the diary.
	 */
	private String userid;
	private String uname;
	/**
	 * Avatar URL of the poster, stored as given.
	 */
	private String headpic;
	private String con;
	private String date;
	private String img;
	private String snd;
	/**
	 * Comma-separated names; a like appends the user's name here.
	 */
	private String zanlist;
	private int zancnt;
	private int reviewcnt;
	/**
	 * The list itself, not a copy; null when there are no reviews.
	 */
	private List<FriendsGroupReview> review;

	public String getDiaryid() {
		return diaryid;
	}

	public void setDiaryid(String diaryid) {
		this.diaryid = diaryid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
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

	/**
	 * Replaces the whole string; appending a name and raising zancnt are separate calls that the
	 * caller must make together.
	 */
	public void setZanlist(String zanlist) {
		this.zanlist = zanlist;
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

	/**
	 * reviewcnt is independent of review; replacing one does not update the other.
	 */
	public void setReviewcnt(int reviewcnt) {
		this.reviewcnt = reviewcnt;
	}

	public List<FriendsGroupReview> getReview() {
		return review;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show here; pass null for no
	 * reviews.
	 */
	public void setReview(List<FriendsGroupReview> review) {
		this.review = review;
	}

	/**
	 * Static, so the offline cache can build one without an outer instance. Filled from the
	 * {"author","con"} objects of the review array.
	 */
	public static class FriendsGroupReview {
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
