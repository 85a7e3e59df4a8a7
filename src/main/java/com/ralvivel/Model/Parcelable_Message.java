/*
 * Carries the same eleven strings as Model_message across an Intent, packed as a single string
 * array.
 */
package com.ralvivel.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model_message 的可打包形式，家园联系把一个会话的消息经 Intent 交给聊天页。
 */
public class Parcelable_Message implements Parcelable {
	public String id, date_time, type, title, content;
	public String from_id, from_name, from_avatar_url;
	public String to_id, to_name, to_avatar_url;

	public Parcelable_Message() {
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The array order is the wire format. createFromParcel reads by index, so a new field must
		// be appended here and read at the next index there.
		dest.writeStringArray(new String[] { id, date_time, type, title, content, from_id, from_name, from_avatar_url,
				to_id, to_name, to_avatar_url });
	}

	public static final Creator<Parcelable_Message> CREATOR = new Creator<Parcelable_Message>() {
		@Override
		public Parcelable_Message createFromParcel(Parcel source) {
			// Indexes 0 to 10 match the write order above; for example, s[5] is from_id.
			String[] s = source.createStringArray();
			Parcelable_Message m = new Parcelable_Message();
			m.id = s[0];
			m.date_time = s[1];
			m.type = s[2];
			m.title = s[3];
			m.content = s[4];
			m.from_id = s[5];
			m.from_name = s[6];
			m.from_avatar_url = s[7];
			m.to_id = s[8];
			m.to_name = s[9];
			m.to_avatar_url = s[10];
			return m;
		}

		@Override
		public Parcelable_Message[] newArray(int size) {
			return new Parcelable_Message[size];
		}
	};
}
