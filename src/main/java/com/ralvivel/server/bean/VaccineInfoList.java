/*
 * Holds two VaccineInfo arrays, on and off; the fields are package-private, and the accessors
 * store and return the array references as given.
 */
package com.ralvivel.server.bean;

public class VaccineInfoList {
	
	VaccineInfo [] on;
	VaccineInfo [] off;
	
	public VaccineInfo [] getOn() {
		return on;
	}
	public void setOn(VaccineInfo [] on) {
		this.on = on;
	}
	public VaccineInfo [] getOff() {
		return off;
	}
	public void setOff(VaccineInfo [] off) {
		this.off = off;
	}

}
