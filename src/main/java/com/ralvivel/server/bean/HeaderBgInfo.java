/*
 * Bean of four picture strings, each with a plain getter and setter; the fields are also public,
 * so callers can bypass the accessors, and all stay null until assigned.
 */
package com.ralvivel.server.bean;

public class HeaderBgInfo {
	public String indextoppic;
	public String friendtoppic;
	public String czrjtoppic;
	public String yeytoppic;
	
	public String getIndextoppic() {
		return indextoppic;
	}
	
	public void setIndextoppic(String indextoppic) {
		this.indextoppic = indextoppic;
	}
	
	public String getFriendtoppic() {
		return friendtoppic;
	}
	
	public void setFriendtoppic(String friendtoppic) {
		this.friendtoppic = friendtoppic;
	}
	
	public String getCzrjtoppic() {
		return czrjtoppic;
	}
	
	public void setCzrjtoppic(String czrjtoppic) {
		this.czrjtoppic = czrjtoppic;
	}

	public String getYeytoppic() {
		return yeytoppic;
	}

	public void setYeytoppic(String yeytoppic) {
		this.yeytoppic = yeytoppic;
	}
}
