/*
 * Parcelable bean carrying the gbid and term strings so they can be passed inside a Parcel.
 */
package com.ralvivel.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TermInfo implements Parcelable {
	private String gbid;
	private String term;

	public String getGbid() {
		return gbid;
	}

	public void setGbid(String gbid) {
		this.gbid = gbid;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TermInfo> CREATOR = new Creator<TermInfo>() {

		@Override
		public TermInfo createFromParcel(Parcel source) {
			// Reads gbid, then term, the order writeToParcel writes them; changing one order
			// without the other swaps the two fields.
			TermInfo tw = new TermInfo();
			tw.setGbid(source.readString());
			tw.setTerm(source.readString());
			return tw;
		}

		@Override
		public TermInfo[] newArray(int size) {
			return new TermInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gbid);
		dest.writeString(term);
	}
}
