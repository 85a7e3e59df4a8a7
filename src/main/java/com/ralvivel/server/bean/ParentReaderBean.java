/*
 * Read-only parent-reading article entry with title, summary, time text, link and category; only
 * readcount can change. Setting readcount changes only this object, so a read mark made by a click
 * lasts as long as the object does.
 */
package com.ralvivel.server.bean;

/**
 * One parent-reading article (prlist of the ParentRead reply).
 */
public class ParentReaderBean {
	private String title;
	private String describe;
	private String timestr;
	/**
	 * Article page opened in the web view.
	 */
	private String url;
	/**
	 * Above 0 marks the article as read; the list sets it to 1 on a click.
	 */
	private int readcount;
	private String categorytitle;

	public String getTitle() {
		return title;
	}

	public String getDescribe() {
		return describe;
	}

	public String getTimestr() {
		return timestr;
	}

	public String getUrl() {
		return url;
	}

	public int getReadcount() {
		return readcount;
	}

	public void setReadcount(int readcount) {
		this.readcount = readcount;
	}

	public String getCategorytitle() {
		return categorytitle;
	}
}
