/*
 * Read-only holder for one album's id, title, photo count and cover URL. With no setters or
 * constructor, every field stays null or 0 unless parsing fills it.
 */
package com.ralvivel.server.bean;

/**
 * One class album (albumlist reply).
 */
public class ClassPicInfo {
	private String albumid;
	private String title;
	/**
	 * Number of photos in the album.
	 */
	private int pcount;
	/**
	 * Cover image URL.
	 */
	private String picurl;

	public String getAlbumid() {
		return albumid;
	}

	public String getTitle() {
		return title;
	}

	public int getPcount() {
		return pcount;
	}

	public String getPicurl() {
		return picurl;
	}
}
