/*
 * Names for the diary table, collected in one place: its URI path and content URI, the matcher
 * code OfflineProvider maps to it, the table name, and its column names, from which DatabaseHelper
 * builds the schema.
 */
package com.ralvivel.provider;

import android.provider.BaseColumns;

/**
 * 数据表（table）的描述类，提供数据表的全局常量，主要是供DatabaseHelper使用。
 */

public class DiaryTable {
	public static final String PATH = "kindergarten_diary";

	public static final String URI = "content://" + OfflineProvider.AUTHORITY + "/" + PATH;

	/**
	 * Must differ from every other table's code, because OfflineProvider switches on it to find
	 * this table.
	 */
	public static final int AUTHORITY_CODE = 251;

	public static final String TABLE_NAME = "diary_table";

	public static final String DIARY_DATA_ID = "_data_id";  // 系统数据id

	public static final String DIARY_ID = BaseColumns._ID;

	public static final String DIARY_DIARYID = "_diaryid";

	public static final String DIARY_CON = "_con";

	public static final String DIARY_IMG = "_img";

	public static final String DIARY_SND = "_snd";

	public static final String DIARY_DATE = "_date";

	public static final String DIARY_BG = "_bg";
	
	public static final String DIARY_ZANCNT = "_zancnt";
	
	public static final String DIARY_ZANLIST = "_zanlist";
	
	public static final String DIARY_REVIEWCNT = "_reviewcnt";

}
