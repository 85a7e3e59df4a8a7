/*
 * Development assessment model: groups of titled sub-items plus one comma-separated string of star
 * counts. Star counts match sub-items by position across all groups. For two groups of 3 and 2
 * sub-items, the 4th value belongs to the first sub-item of the second group.
 */
package com.ralvivel.server.bean;

import java.util.List;

/**
 * The development assessment (fzpg reply).
 */
public class FzpgInfo {
	/**
	 * Comma-separated star counts, one per sub-item across all groups, in order.
	 */
	private String itemvalue;
	private List<FzpgItem> item;

	public String getItemvalue() {
		return itemvalue;
	}

	public List<FzpgItem> getItem() {
		return item;
	}

	/**
	 * One assessment group with its sub-items.
	 */
	public static class FzpgItem {
		private String title;
		private List<FzpgSubItem> sublist;

		public String getTitle() {
			return title;
		}

		public List<FzpgSubItem> getSublist() {
			return sublist;
		}
	}

	/**
	 * One rated sub-item.
	 */
	public static class FzpgSubItem {
		private String title;

		public String getTitle() {
			return title;
		}
	}
}
