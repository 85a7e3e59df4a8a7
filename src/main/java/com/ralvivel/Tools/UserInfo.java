/*
 * Holds the current user's login and profile fields in one shared instance, which getInstance
 * creates on its first call.
 */
package com.ralvivel.Tools;

public class UserInfo {
	static UserInfo gUserInfo = null;
	
	public String phone = "";
	public String password = "";
	public String token = "";
	public String uid = "";
	public String name = "";
	public String avatar_url = "";
	public String school_id = "";
	public String school_name = "";
	/**
	 * These three fields start as null, unlike the string fields above that start as "".
	 */
	public String class_id;
	public String class_name;
	public String baby_id;
	public boolean save_login = true;
	public String save_phone = "";
	public String save_password = "";

	public String getUid() {
		return token;
	}

	public void setUid(String token) {
		this.token = token;
	}

	void saveToFile() {

	}

	public static UserInfo getInstance() {
		if (gUserInfo == null) {
			gUserInfo = new UserInfo();
		}
		
		return gUserInfo;
	}

}
