/*
 * Plain bean with a getter and setter for each field, except token and zzage, which have only
 * getters. Only Gson, which writes fields directly, fills those two. Other screens read userid and
 * kid to build server requests.
 */
package com.ralvivel.server.bean;

/**
 * The logged-in account, filled by Gson from the login reply (JSON key = field name) or rebuilt
 * from preferences by MainApplication. All fields stay null or 0 until set.
 */
public class AccountInfo {
	/**
	 * Sent with requests and appended to the health page URL.
	 */
	private String userid;
	private String account;
	/**
	 * The child's name: shown on screen and appended to a diary's zanlist after a like.
	 */
	private String username;
	private String nickname;
	/**
	 * "男" or "女".
	 */
	private String gender;
	/**
	 * "yyyy-MM-dd".
	 */
	private String birthday;
	private String headpic;
	/**
	 * Sent together with userid in the yeyJianjie and yeyYuanmao requests.
	 */
	private String kid;
	private String kname;
	private String cid;
	/**
	 * The class name; also sent as the term of the health term report.
	 */
	private String cname;
	/**
	 * The current term.
	 */
	private String gbid;
	/**
	 * Sent with every health request. Only the login reply carries it; the copy rebuilt from
	 * preferences has none.
	 */
	private String token;
	/**
	 * Age group for the health magazine list.
	 */
	private String zzage;
	/**
	 * Above 0 shows the health menu.
	 */
	private int healthvip;
	/**
	 * 1 shows the upgrade prompt on the home feed.
	 */
	private int isupdate;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getKid() {
		return kid;
	}

	public void setKid(String kid) {
		this.kid = kid;
	}

	public String getKname() {
		return kname;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getGbid() {
		return gbid;
	}

	public void setGbid(String gbid) {
		this.gbid = gbid;
	}

	public String getToken() {
		return token;
	}

	public String getZzage() {
		return zzage;
	}

	/**
	 * An int, so a reply without the key leaves it at 0 and the health menu hidden.
	 */
	public int getHealthvip() {
		return healthvip;
	}

	public void setHealthvip(int healthvip) {
		this.healthvip = healthvip;
	}

	/**
	 * Likewise 0 when the key is absent, so the upgrade prompt stays off.
	 */
	public int getIsupdate() {
		return isupdate;
	}

	public void setIsupdate(int isupdate) {
		this.isupdate = isupdate;
	}
}
