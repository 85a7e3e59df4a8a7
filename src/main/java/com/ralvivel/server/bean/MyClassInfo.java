/*
 * Class page model that combines a teacher list with the class picture and notice strings. The
 * public fields have no initial values, so mClassPic and mClassNotice stay null until assigned.
 */
package com.ralvivel.server.bean;

import java.util.List;

/**
 * The class page (wdbj reply). AppServer builds it by hand and sets the public fields directly, so
 * it is not a Gson target itself.
 */
public class MyClassInfo {
	/**
	 * The teachers; null unless the reply's code was 1.
	 */
	public List<MyClassItem> mItems;
	/**
	 * Top-level "classpic" of the reply.
	 */
	public String mClassPic;
	/**
	 * Top-level "classnotice" of the reply.
	 */
	public String mClassNotice;

	/**
	 * One teacher, filled by Gson from the result array.
	 */
	public static class MyClassItem {
		/**
		 * Teacher fields are read-only; the phone number is kept as text.
		 */
		private String teaname;
		private String job;
		private String tel;

		public String getTeaname() {
			return teaname;
		}

		public String getJob() {
			return job;
		}

		public String getTel() {
			return tel;
		}
	}
}
