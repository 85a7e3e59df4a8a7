/*
 * Bean pairing an int id, marked with the xUtils @Id annotation for its database layer, with a
 * version string.
 */
package com.ralvivel.server.bean;

import com.lidroid.xutils.db.annotation.Id;

public class TextVersion {
	@Id
	private int testid;
	private String version;
	
	public int getTestid() {
		return testid;
	}
	public void setTestid(int testid) {
		this.testid = testid;
	}
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
