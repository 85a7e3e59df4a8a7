/*
 * Field-only holder with no accessors; its values can be set and read only through reflection.
 */
package com.ralvivel.server.bean;

/**
 * One video of the microvideolist and zjvideolist replies. Nothing reads it yet, so it only carries
 * the same fields as VideoBean for Gson.
 */
public class VideoInfo {
	private String title;
	private String author;
	private String mobilepicurl;
	private String mp4url;
	private String vtype;
	private String describe;
	private String direction;
}
