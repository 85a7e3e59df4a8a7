/*
 * Read-only holder of one picture URL and its caption, shared by school pictures and growth cards.
 */
package com.ralvivel.server.bean;

/**
 * A school picture or growth card (zyjy and cardlist replies).
 */
public class SchoolPicInfo {
	/**
	 * The "_small" image URL; the viewer swaps in "_big".
	 */
	private String picurl;
	private String desc;

	public String getPicurl() {
		return picurl;
	}

	public String getDesc() {
		return desc;
	}
}
