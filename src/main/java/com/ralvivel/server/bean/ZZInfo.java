/*
 * Bean of two public strings, zzurl and monthly, also reachable through plain getters and setters.
 */
package com.ralvivel.server.bean;

public class ZZInfo {
	
	public String zzurl;
	public String monthly;

	public String getMonthly() {
		return monthly;
	}
	public void setMonthly(String monthly) {
		this.monthly = monthly;
	}
	public String getZzurl() {
		return zzurl;
	}
	public void setZzurl(String zzurl) {
		this.zzurl = zzurl;
	}

}
