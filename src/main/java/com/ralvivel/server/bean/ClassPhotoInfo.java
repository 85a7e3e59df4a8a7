/*
 * Holds one album photo's image URL and caption. Both fields are read-only, so only reflective
 * parsing can fill them.
 */
package com.ralvivel.server.bean;

/**
 * One photo of a class album (photolist reply).
 */
public class ClassPhotoInfo {
	/**
	 * The "_small" image URL; the viewer swaps in "_middle".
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
