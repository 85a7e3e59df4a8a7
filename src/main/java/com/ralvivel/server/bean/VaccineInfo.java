/*
 * Read-only vaccine entry: id, title, description, dose text and a given flag. There is no setter
 * for state, so the state shown here changes only when a new reply is parsed.
 */
package com.ralvivel.server.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One vaccine of the on or off list in VaccineInfoList.
 */
public class VaccineInfo {
	/**
	 * Item id, sent back when the state is toggled. Text, so a JSON number or string both fit.
	 */
	private String hid;
	private String title;
	private String descript;
	/**
	 * The dose text. The JSON key is read as "IV" or "iv".
	 */
	@SerializedName(value = "IV", alternate = { "iv" })
	private String IV;
	/**
	 * 1 given, 0 not given.
	 */
	private int state;

	public String getHid() {
		return hid;
	}

	public String getTitle() {
		return title;
	}

	public String getDescript() {
		return descript;
	}

	public String getIV() {
		return IV;
	}

	public int getState() {
		return state;
	}
}
