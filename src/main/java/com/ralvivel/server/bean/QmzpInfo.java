/*
 * End-of-term summary with health figures, doctor and teacher remarks, and the child's and
 * parent's words. Only myword and parentword have setters, so edits are stored in the same object
 * while the rest stays as received. Because the numbers are text, callers show and compare them as
 * strings unless they parse them first.
 */
package com.ralvivel.server.bean;

/**
 * The end-of-term summary (qmzp reply). Every value, numbers included, is kept as text.
 */
public class QmzpInfo {
	/**
	 * "1" hides the health block; must not be null.
	 */
	private String type;
	private String height;
	private String weight;
	private String eye;
	private String blood;
	private String tooth;
	private String doctorword;
	private String teapoint;
	private String teacherword;
	/**
	 * The child's words; the parent may edit them.
	 */
	private String myword;
	/**
	 * The parent's words; the parent may edit them.
	 */
	private String parentword;

	public String getType() {
		return type;
	}

	public String getHeight() {
		return height;
	}

	public String getWeight() {
		return weight;
	}

	public String getEye() {
		return eye;
	}

	public String getBlood() {
		return blood;
	}

	public String getTooth() {
		return tooth;
	}

	public String getDoctorword() {
		return doctorword;
	}

	public String getTeapoint() {
		return teapoint;
	}

	public String getTeacherword() {
		return teacherword;
	}

	public String getMyword() {
		return myword;
	}

	public void setMyword(String myword) {
		this.myword = myword;
	}

	public String getParentword() {
		return parentword;
	}

	public void setParentword(String parentword) {
		this.parentword = parentword;
	}
}
