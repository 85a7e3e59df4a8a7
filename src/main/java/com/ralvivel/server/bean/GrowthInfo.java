/*
 * Growth chart data: a title suffix, the child's dated height and weight records, and a list of
 * reference ranges. Numbers stay as text, so callers parse them and must handle blank or malformed
 * values. MyGrowth has setters, so records can be built or edited in place, while NormalGrow is
 * read-only.
 */
package com.ralvivel.server.bean;

import java.util.List;

/**
 * Height and weight records with reference ranges (hc_grow_GetList and hc_grow_Save replies).
 */
public class GrowthInfo {
	/**
	 * Suffix of the chart titles.
	 */
	private String content;
	/**
	 * The child's records.
	 */
	private List<MyGrowth> mylist;
	/**
	 * Reference ranges.
	 */
	private List<NormalGrow> isolist;

	public String getContent() {
		return content;
	}

	public List<MyGrowth> getMylist() {
		return mylist;
	}

	public List<NormalGrow> getIsolist() {
		return isolist;
	}

	/**
	 * One height and weight record; numbers as text.
	 */
	public static class MyGrowth {
		/**
		 * The charts read the month as its second number, e.g. "yyyy/M/d".
		 */
		private String indate;
		private String height;
		private String weight;

		public String getIndate() {
			return indate;
		}

		public void setIndate(String indate) {
			this.indate = indate;
		}

		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public String getWeight() {
			return weight;
		}

		public void setWeight(String weight) {
			this.weight = weight;
		}
	}

	/**
	 * One reference range; numbers as text.
	 */
	public static class NormalGrow {
		/**
		 * Each range gives its min and max as separate strings; nothing here checks that min is
		 * below max.
		 */
		private String minheight;
		private String maxheight;
		private String minweight;
		private String maxweight;

		public String getMinheight() {
			return minheight;
		}

		public String getMaxheight() {
			return maxheight;
		}

		public String getMinweight() {
			return minweight;
		}

		public String getMaxweight() {
			return maxweight;
		}
	}
}
