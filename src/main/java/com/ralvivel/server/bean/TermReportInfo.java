/*
 * Health term report: term name, report text, an overall index, module evaluation lines, and
 * monthly height and weight rows with their reference ranges. All values are read-only text, and
 * the getters hand back the lists themselves, so a caller that sorts or trims them changes the
 * report. Each height or weight row pairs a month with a value and its min and max, one row per
 * chart point.
 */
package com.ralvivel.server.bean;

import java.util.ArrayList;

/**
 * The health term report (hc_rep_term_GetList reply). The lists are ArrayLists because the report
 * screen and charts keep them in ArrayList fields.
 */
public class TermReportInfo {
	private String term;
	private String report;
	/**
	 * Numeric text; parsed as a float for the progress circle.
	 */
	private String sumindex;
	private ArrayList<Healthinfolist> myhealthinfolist;
	private ArrayList<Myheightlist> heightlist;
	private ArrayList<Myweightlist> weightlist;

	public String getTerm() {
		return term;
	}

	public String getReport() {
		return report;
	}

	/**
	 * For example "78.5" becomes 78.5f; Float.parseFloat throws on null or blank text, so the
	 * reply must hold a number here.
	 */
	public String getSumindex() {
		return sumindex;
	}

	public ArrayList<Healthinfolist> getMyhealthinfolist() {
		return myhealthinfolist;
	}

	public ArrayList<Myheightlist> getHeightlist() {
		return heightlist;
	}

	public ArrayList<Myweightlist> getWeightlist() {
		return weightlist;
	}

	/**
	 * One evaluated module line.
	 */
	public static class Healthinfolist {
		private String modulename;
		private String title;
		/**
		 * choice, content and result are free text shown for one module line, with no fixed
		 * format.
		 */
		private String choice;
		private String content;
		private String result;

		public String getModulename() {
			return modulename;
		}

		public String getTitle() {
			return title;
		}

		public String getChoice() {
			return choice;
		}

		public String getContent() {
			return content;
		}

		public String getResult() {
			return result;
		}
	}

	/**
	 * One month of the height chart; numbers as text.
	 */
	public static class Myheightlist {
		/**
		 * "yyyy/M".
		 */
		private String month;
		private String height;
		/**
		 * The ends of the reference band for that month; they become comparable with height only
		 * after both are parsed.
		 */
		private String minheight;
		private String maxheight;

		public String getMonth() {
			return month;
		}

		public String getHeight() {
			return height;
		}

		public String getMinheight() {
			return minheight;
		}

		public String getMaxheight() {
			return maxheight;
		}
	}

	/**
	 * One month of the weight chart; numbers as text.
	 */
	public static class Myweightlist {
		/**
		 * "yyyy/M".
		 */
		private String month;
		private String weight;
		private String minweight;
		private String maxweight;

		public String getMonth() {
			return month;
		}

		public String getWeight() {
			return weight;
		}

		public String getMinweight() {
			return minweight;
		}

		public String getMaxweight() {
			return maxweight;
		}
	}
}
