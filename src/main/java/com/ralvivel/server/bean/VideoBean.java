/*
 * Read-only parent-school video entry with title, author, cover and video URLs, type, description
 * and direction. Serializable, so an item can be handed whole to another screen. Any field added
 * must also be Serializable; all current fields are Strings and already are.
 */
package com.ralvivel.server.bean;

import java.io.Serializable;

/**
 * One parent-school video (getExpertVideos reply). Serializable because it is passed as the
 * "videobean" extra.
 */
public class VideoBean implements Serializable {
	private String title;
	private String author;
	/**
	 * Cover image URL.
	 */
	private String mobilepicurl;
	/**
	 * Opened in an external video player.
	 */
	private String mp4url;
	/**
	 * "1" expert video, anything else a micro video; must not be null.
	 */
	private String vtype;
	private String describe;
	private String direction;

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getMobilepicurl() {
		return mobilepicurl;
	}

	public String getMp4url() {
		return mp4url;
	}

	public String getVtype() {
		return vtype;
	}

	public String getDescribe() {
		return describe;
	}

	public String getDirection() {
		return direction;
	}
}
