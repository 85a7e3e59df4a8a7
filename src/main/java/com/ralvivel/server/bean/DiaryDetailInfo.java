/*
 * Read-only model of one diary: its date, background, origin, sharing flag, like and comment
 * counts, and an ordered list of typed content pieces. Each DiaryDetailItem pairs a type code with
 * one value, so text and media URLs share a single String field and the type decides how that
 * value is read.
 */
package com.ralvivel.server.bean;

import java.util.List;

/**
 * A single diary as returned by diaryinfo; read-only for the app.
 */
public class DiaryDetailInfo {
	/**
	 * "yyyy-MM-dd HH:mm".
	 */
	private String date;
	/**
	 * Background template, 1 to 6.
	 */
	private int bg;
	/**
	 * Non-zero for a diary written on the phone, 0 for one written on the PC.
	 */
	private int src;
	/**
	 * 1 public, 0 private.
	 */
	private int share;
	private int zancnt;
	private int reviewcnt;
	private String zanlist;
	/**
	 * The diary content in order.
	 */
	private List<DiaryDetailItem> kv;

	public String getDate() {
		return date;
	}

	public int getBg() {
		return bg;
	}

	public int getSrc() {
		return src;
	}

	public int getShare() {
		return share;
	}

	public int getZancnt() {
		return zancnt;
	}

	public int getReviewcnt() {
		return reviewcnt;
	}

	public String getZanlist() {
		return zanlist;
	}

	/**
	 * Returns the list itself, so a caller that changes it changes this diary; null unless parsing
	 * filled kv.
	 */
	public List<DiaryDetailItem> getKv() {
		return kv;
	}

	/**
	 * One piece of diary content.
	 */
	public static class DiaryDetailItem {
		/**
		 * 1 text, 2 image URL, 3 audio URL.
		 */
		private int type;
		private String value;

		public int getType() {
			return type;
		}

		public String getValue() {
			return value;
		}
	}
}
