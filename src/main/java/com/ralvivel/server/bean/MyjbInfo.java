/*
 * Bean of six private strings: title, myword, parword, teaword, childpic and diaryid. Each is read
 * and written through a plain getter and setter, nothing is validated or derived, and every field
 * is null until its setter runs.
 */
package com.ralvivel.server.bean;

public class MyjbInfo {
	private String title;
	private String myword;
	private String parword;
	private String teaword;
	private String childpic;
	private String diaryid;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMyword() {
		return myword;
	}
	public void setMyword(String myword) {
		this.myword = myword;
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
	public String getChildpic() {
		return childpic;
	}
	public void setChildpic(String childpic) {
		this.childpic = childpic;
	}
	public String getDiaryid() {
		return diaryid;
	}
	public void setDiaryid(String diaryid) {
		this.diaryid = diaryid;
	}
}
