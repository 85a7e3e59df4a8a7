/*
 * Chat message model with sender details, a type code, content and a timestamp string. All fields
 * have setters, so parsed, stored and locally built messages share one shape. msgtype decides
 * whether con is encoded text or a URL, so the two must be set together. adate stays text in a
 * fixed pattern, which callers must parse.
 */
package com.ralvivel.server.bean;

/**
 * One chat message, from the infoview reply, the local history or built by the chat screen.
 */
public class MessageInfo {
	/**
	 * The sender.
	 */
	private String userid;
	private String username;
	private String headpic;
	/**
	 * 1 text, 2 image URL, 3 audio URL; the chat screen also uses 4 and 5 for local items.
	 */
	private int msgtype;
	/**
	 * Text (URL-encoded), or the image or audio URL.
	 */
	private String con;
	/**
	 * "yyyy/MM/dd HH:mm:ss".
	 */
	private String adate;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getAdate() {
		return adate;
	}

	public void setAdate(String adate) {
		this.adate = adate;
	}
}
