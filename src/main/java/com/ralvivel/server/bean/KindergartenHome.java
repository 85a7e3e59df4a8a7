/*
 * Read-only notice or recipe entry with text, date and the page to open; fields are null until
 * parsing fills them.
 */
package com.ralvivel.server.bean;

/**
 * A kindergarten notice or weekly recipe (ysdt and mzsp replies).
 */
public class KindergartenHome {
	private String con;
	private String date;
	/**
	 * Page opened in the web view on click.
	 */
	private String h5url;

	public String getCon() {
		return con;
	}

	public String getDate() {
		return date;
	}

	public String getH5url() {
		return h5url;
	}
}
