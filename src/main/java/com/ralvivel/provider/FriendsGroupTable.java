/*
 * Names for the friends group table, collected in one place: its URI path and content URI, its
 * matcher code in OfflineProvider, the table name, and the column names that DatabaseHelper uses
 * to create it.
 */
package com.ralvivel.provider;

import android.provider.BaseColumns;

/**
 * 数据表（table）的描述类，提供数据表的全局常量，主要是供DatabaseHelper使用。
 */

public class FriendsGroupTable {
	public static final String PATH = "kindergarten_friendsgroup";

	public static final String URI = "content://" + OfflineProvider.AUTHORITY + "/" + PATH;

	public static final int AUTHORITY_CODE = 252;

	public static final String TABLE_NAME = "friendsgroup_table";

	public static final String FG_DATA_ID = "_data_id";   // 系统数据id
	
    /**
     * Declared INTEGER PRIMARY KEY in the schema, so SQLite uses it as the row id.
     */
    public static final String FG_ID = BaseColumns._ID;
    
    public static final String FG_CON = "_con";

    public static final String FG_DATE = "_date";
    
    public static final String FG_IMG = "_img";
    
    public static final String FG_SND = "_snd";
    
    public static final String FG_DIARYID = "_diaryid";
    
    public static final String FG_HEADPIC = "_headpic";
    
    public static final String FG_UID = "_uid";
    
    public static final String FG_UNAME = "_uname";
    
    public static final String FG_ZANLIST = "_zanlist";
    
    public static final String FG_REVIEWCNT = "_reviewcnt";
    
	public static final String FG_ZANCNT = "_zancnt";

}
