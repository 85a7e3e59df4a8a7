/*
 * Names for the index table, collected in one place: its URI path and content URI, its matcher
 * code in OfflineProvider, the table name, and the column names from which DatabaseHelper builds
 * the schema.
 */
package com.ralvivel.provider;

import android.provider.BaseColumns;

/**
 * 数据表（table）的描述类，提供数据表的全局常量，主要是供DatabaseHelper使用。
 */

public class IndexTable {
	public static final String PATH = "kindergarten_index";

	public static final String URI = "content://" + OfflineProvider.AUTHORITY + "/" + PATH;
	
	/**
	 * Must stay distinct from the other tables' codes, because OfflineProvider's switch maps each
	 * code to one table.
	 */
	public static final int AUTHORITY_CODE = 250;

	public static final String TABLE_NAME = "index_table";

    public static final String INDEX_ID = BaseColumns._ID;
    
    public static final String INDEX_DATA_ID = "_data_id";  // 系统数据id
    
    public static final String INDEX_CON = "_con";

    public static final String INDEX_IMG = "_img";

    public static final String INDEX_DATE = "_date";

    public static final String INDEX_REVIEWCNT = "_reviewcnt";

    public static final String INDEX_SND = "_snd";

    public static final String INDEX_ZANLIST = "_zanlist";

    public static final String INDEX_TAGVALUE = "_tagvalue";

    public static final String INDEX_TAG = "_tag";

    /**
     * Created with a default of 1, while _newflag, _type, _zancnt and _reviewcnt default to 0.
     */
    public static final String INDEX_BG = "_bg";  // 背景颜色
    
    public static final String INDEX_NEWFLAG = "_newflag";  // 新留言标志
    
    public static final String INDEX_TYPE = "_type";  // 推送数据类别
    
    public static final String INDEX_ZANCNT = "_zancnt";  // 赞次数
    
}
