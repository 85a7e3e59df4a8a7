/*
 * Names for the offline-edited diary table, collected in one place: its URI path and content URI,
 * its matcher code in OfflineProvider, the table name, and the column names DatabaseHelper uses to
 * create the table.
 */
package com.ralvivel.provider;

import android.provider.BaseColumns;

/**
 * 数据表（table）的描述类，提供数据表的全局常量，主要是供DatabaseHelper使用。
 */

public class OfflineEditDiaryTable {
	public static final String PATH = "kindergarten_offline_edit_diary";

	public static final String URI = "content://" + OfflineProvider.AUTHORITY + "/" + PATH;

	/**
	 * Must differ from the other tables' codes, because OfflineProvider switches on it.
	 */
	public static final int AUTHORITY_CODE = 255;

	public static final String TABLE_NAME = "offline_edit_diary_table";

	/**
	 * INTEGER PRIMARY KEY, so SQLite assigns it on insert when the caller leaves it out; this
	 * table has no _data_id column.
	 */
	public static final String EDIT_DIARY_ID = BaseColumns._ID;  // 本地自增ID
	
    public static final String EDIT_DIARY_CON = "_con";
    
    public static final String EDIT_DIARY_DATE = "_date";
    
    public static final String EDIT_DIARY_IMG = "_img";
    
    public static final String EDIT_DIARY_SND = "_snd";
    
    public static final String EDIT_DIARY_BG = "_bg";
    
    public static final String EDIT_DIARY_UID = "_uid";
    
    public static final String EDIT_DIARY_SHARE = "_share";
    
    public static final String EDIT_DIARY_GBID = "_gbid";
    
    public static final String EDIT_DIARY_DIARYID = "_diaryid";
    
    public static final String EDIT_DIARY_IMG_URL = "_img_url";
    
    public static final String EDIT_DIARY_SND_URL = "_snd_url";
	
   
}
