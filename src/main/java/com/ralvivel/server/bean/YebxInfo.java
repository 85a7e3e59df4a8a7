/*
 * Bean of six private strings: title, diaryid, parword, teaword, parpoint and teapoint. Each is
 * read and written through a plain getter and setter, with nothing checked or derived, so every
 * field stays null until its setter runs.
 */
package com.ralvivel.server.bean;

public class YebxInfo {
	private String title;
	private String diaryid;
	private String parword;
	private String teaword;
	private String parpoint;
	private String teapoint;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParword() {
		return parword;
	}

	public void setParword(String parword) {
		this.parword = parword;
	}

	public String getTeaword() {
		return teaword;
	}

	public void setTeaword(String teaword) {
		this.teaword = teaword;
	}

	public String getParpoint() {
		return parpoint;
	}

	public void setParpoint(String parpoint) {
		this.parpoint = parpoint;
	}

	public String getTeapoint() {
		return teapoint;
	}

	public void setTeapoint(String teapoint) {
		this.teapoint = teapoint;
	}

	public String getDiaryid() {
		return diaryid;
	}

	public void setDiaryid(String diaryid) {
		this.diaryid = diaryid;
	}
}
