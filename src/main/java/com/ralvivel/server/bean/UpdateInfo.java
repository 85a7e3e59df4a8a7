/*
 * Holds the expected version-check keys only; with no accessors, the values cannot be read through
 * this class.
 */
package com.ralvivel.server.bean;

/**
 * The version check reply. Nothing reads it yet; the fields are the expected reply keys.
 */
public class UpdateInfo {
	/**
	 * Version code of the newest build.
	 */
	private int ver;
	private String vername;
	private String url;
	private String desc;
	/**
	 * 1 when the update is required.
	 */
	private int force;
}
