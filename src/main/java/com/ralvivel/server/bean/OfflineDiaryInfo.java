package com.ralvivel.server.bean;

/**
 * Public fields only, with no accessors; mBg and mShare are ints that default to 0.
 */
public class OfflineDiaryInfo {
	public String mUid;
	public String mGbid;
	public String mDate;
	public int    mBg;    //背景
	public int    mShare; //是否分享
	public String mDiaryText; //内容
	public String mDiaryImage; //图片
	public String mDiaryAudio; //音频
	public String mDiaryId; //日记id，新日记为"0"
	public String mDiaryImageUrl; //日记原有的图片
	public String mDiaryAudioUrl; //日记原有的音频
}
