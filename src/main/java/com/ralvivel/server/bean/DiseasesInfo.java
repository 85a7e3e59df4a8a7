/*
 * Serializable model of one data-bank category, holding a title, a description string and a list
 * of items, each with an id, a name and a chosen flag. Only descipt and each item's state can
 * change, which lets a chooser mark items and write the chosen names back into the category before
 * returning it. Any field added must also be Serializable, or passing the object in an extra
 * fails.
 */
package com.ralvivel.server.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One health data-bank category (hc_diseases_GetList reply). Serializable because it is passed to
 * and back from the chooser screen as the "df" extra.
 */
public class DiseasesInfo implements Serializable {
	/**
	 * Commas are shown as tabs.
	 */
	private String title;
	/**
	 * Spelled as the app spells it. Must not be null; the data bank screen replaces it with the
	 * chosen names.
	 */
	private String descipt;
	/**
	 * The chooser casts it to ArrayList, which is what Gson and deserialization produce.
	 */
	private List<Diseadetail> detail;

	public String getTitle() {
		return title;
	}

	public String getDescipt() {
		return descipt;
	}

	public void setDescipt(String descipt) {
		this.descipt = descipt;
	}

	public List<Diseadetail> getDetail() {
		return detail;
	}

	/**
	 * One item of a category; Serializable because it travels inside DiseasesInfo.
	 */
	public static class Diseadetail implements Serializable {
		private String hid;
		private String name;
		/**
		 * 1 chosen, 0 not.
		 */
		private int state;

		public String getHid() {
			return hid;
		}

		public String getName() {
			return name;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}
}
