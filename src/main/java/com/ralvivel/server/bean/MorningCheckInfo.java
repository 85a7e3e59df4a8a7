/*
 * Bean of plain values with nothing computed: public string fields, a run of int counters, a list
 * of Days entries, then a private block of strings with an int index. Each public field also has a
 * getter and setter, and the private block is reached only through its accessors, each of which
 * stores or returns its field as is.
 */
package com.ralvivel.server.bean;

import java.util.List;

public class MorningCheckInfo {
	public String content;
	public String state;
	public String statedesc;
	public String tw;

	/**
	 * These int counters default to 0 when never set, so a stored 0 cannot be told apart from a
	 * value that was never filled in.
	 */
	public int chuqin;
	public int jzdh;
	public int fytx;
	public int ks;
	public int hlfy;
	public int lbt;
	public int pz;
	public int fx;
	public int hyb;
	public int jzj;
	/**
	 * The list reference is kept as given and shared with callers; it stays null until setDays
	 * runs.
	 */
	public List<Days> days;

	/**
	 * Works like the counters above; its accessors sit at the end of the class.
	 */
	public int zdgc;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStatedesc() {
		return statedesc;
	}

	public void setStatedesc(String statedesc) {
		this.statedesc = statedesc;
	}

	public String getTw() {
		return tw;
	}

	public void setTw(String tw) {
		this.tw = tw;
	}

	public int getChuqin() {
		return chuqin;
	}

	public void setChuqin(int chuqin) {
		this.chuqin = chuqin;
	}

	public List<Days> getDays() {
		return days;
	}

	public void setDays(List<Days> days) {
		this.days = days;
	}

	public int getJzdh() {
		return jzdh;
	}

	public void setJzdh(int jzdh) {
		this.jzdh = jzdh;
	}

	public int getFytx() {
		return fytx;
	}

	public void setFytx(int fytx) {
		this.fytx = fytx;
	}

	public int getKs() {
		return ks;
	}

	public void setKs(int ks) {
		this.ks = ks;
	}

	public int getHlfy() {
		return hlfy;
	}

	public void setHlfy(int hlfy) {
		this.hlfy = hlfy;
	}

	public int getLbt() {
		return lbt;
	}

	public void setLbt(int lbt) {
		this.lbt = lbt;
	}

	public int getPz() {
		return pz;
	}

	public void setPz(int pz) {
		this.pz = pz;
	}

	public int getFx() {
		return fx;
	}

	public void setFx(int fx) {
		this.fx = fx;
	}

	public int getHyb() {
		return hyb;
	}

	public void setHyb(int hyb) {
		this.hyb = hyb;
	}

	public int getJzj() {
		return jzj;
	}

	public void setJzj(int jzj) {
		this.jzj = jzj;
	}

	/**
	 * Entry type for the days list, pairing a day string with a daystate string, both public and
	 * unchecked.
	 */
	public static class Days {
		public String day;
		public String daystate;

		public String getDay() {
			return day;
		}

		public void setDay(String day) {
			this.day = day;
		}

		public String getDaystate() {
			return daystate;
		}

		public void setDaystate(String daystate) {
			this.daystate = daystate;
		}
	}

	/**
	 * Unlike the fields above, this block is private, so the accessors below are the only way to
	 * read or change it.
	 */
	private String grownew;
	private String zznew;
	private String vaccinenew;
	/**
	 * Defaults to 0; indexDesc is a separate string that nothing here keeps in step with this
	 * value.
	 */
	private int index;
	private String indexDesc;
	private String testnew;
	private String intime;
	private String outtime;
	public String getZznew() {
		return zznew;
	}

	public void setZznew(String zznew) {
		this.zznew = zznew;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getVaccinenew() {
		return vaccinenew;
	}

	public void setVaccinenew(String vaccinenew) {
		this.vaccinenew = vaccinenew;
	}

	public String getGrownew() {
		return grownew;
	}

	public void setGrownew(String grownew) {
		this.grownew = grownew;
	}

	public String getIndexDesc() {
		return indexDesc;
	}

	public void setIndexDesc(String indexDesc) {
		this.indexDesc = indexDesc;
	}

	public String getTestnew() {
		return testnew;
	}

	public void setTestnew(String testnew) {
		this.testnew = testnew;
	}

	public String getIntime() {
		return intime;
	}

	public void setIntime(String intime) {
		this.intime = intime;
	}

	public String getOuttime() {
		return outtime;
	}

	public void setOuttime(String outtime) {
		this.outtime = outtime;
	}

	public int getZdgc() {
		return zdgc;
	}

	public void setZdgc(int zdgc) {
		this.zdgc = zdgc;
	}

}
