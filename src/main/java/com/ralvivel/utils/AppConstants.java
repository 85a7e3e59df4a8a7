/*
 * Holds shared string keys, a table of diary background drawables and storage paths as static
 * fields; only PATH is computed, once, when the class is first loaded.
 */
package com.ralvivel.utils;

import android.os.Environment;

import com.ralvivel.R;

public class AppConstants {
	/**
	 * The string values, not the field names, are the keys: renaming a field is harmless, but
	 * editing a value changes the key itself.
	 */
	public static final String LOGIN_UID_PREF   = "login_uid";
	public static final String LOGIN_BIRTHDAY_PREF = "login_birthday_pref";
	public static final String LOGIN_GENDER_PREF = "login_gender_pref";
	public static final String LOGIN_PWD_PREF    = "login_pwd";
	public static final String LOGIN_KNAME_PREF  = "login_kname_pref";
	public static final String LOGIN_NAME_PREF   = "login_name";
	public static final String LOGIN_CID_PREF    = "login_cid_pref";
	public static final String LOGIN_KID_PREF    = "login_kid_pref";
	public static final String LOGIN_CNAME_PREF  = "login_canme_pref";
	public static final String LOGIN_GBID        = "login_gbid";
	public static final String LOGIN_ACCOUNT_PREF = "login_account_info";
	public static final String LOGIN_HVIP_PREF   = "login_health_vip";
	public static final String LOGIN_AVATAR_IMG  = "login_img_pref";
	public static final String LOGIN_NICK_NAME   = "login_nick_name";
    public static final String FIRST_RUN         = "first_run";
	public static final String FIRST_EDIT_DIARY  = "first_edit_diary";
	public static final int AVATAR_SIZE = 152;

	public static final String PUSH_CHANNEL_ID = "push_channel_id";
	public static final String PUSH_USER_ID = "push_user_id";
	public static final String PUSH_APP_ID = "push_app_id";
	public static final String PUSH_REQUEST_ID = "push_request_id";

	/**
	 * Six drawable ids, so valid indexes run from 0 to 5.
	 */
	public static int[] mDiaryBgRes = {R.drawable.diary_bg1, R.drawable.diary_bg2,
			R.drawable.diary_bg3, R.drawable.diary_bg4, R.drawable.diary_bg5,
			R.drawable.diary_bg6};


	/**
	 * Built from the external storage root with "/LoveBaby/photo/" appended, and ends in a slash
	 * so a file name can be added directly.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory() + "/LoveBaby/photo/";

	/**
	 * Both start with a slash, so they can be appended to a root that has no trailing slash.
	 * DOWN_IMAGE_DIR lacks the trailing slash CACHE_DIR has, so a separator is needed before a
	 * file name.
	 */
	public static final String CACHE_DIR = "/Kindergarten/cache/";
	public static final String DOWN_IMAGE_DIR = "/Kindergarten/image_download";
}
