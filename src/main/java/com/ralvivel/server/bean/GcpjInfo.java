/*
 * Mutable bean holding a title, a diary id, an int index, the teapoint and parpoint strings and a
 * list of nested GcpjItem entries, each of which carries only its own title. Every field is read
 * and written through a plain getter and setter, with no checks and nothing derived.
 */
package com.ralvivel.server.bean;

import java.util.List;

public class GcpjInfo {
	private String title;
	private String diaryid;
	private int index;
	private String teapoint;
	private String parpoint;
	/**
	 * The list reference is stored and returned as given, so callers share one list; it stays null
	 * until setItems runs.
	 */
	private List<GcpjItem> items;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDiaryid() {
		return diaryid;
	}
	public void setDiaryid(String diaryid) {
		this.diaryid = diaryid;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getTeapoint() {
		return teapoint;
	}
	public void setTeapoint(String teapoint) {
		this.teapoint = teapoint;
	}
	public String getParpoint() {
		return parpoint;
	}
	public void setParpoint(String parpoint) {
		this.parpoint = parpoint;
	}
	public List<GcpjItem> getItems() {
		return items;
	}
	public void setItems(List<GcpjItem> items) {
		this.items = items;
	}
	public static class GcpjItem {
		
		private String title;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
