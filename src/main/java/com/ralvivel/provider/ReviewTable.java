/*
 * Names for the review table, collected in one place: its URI path and content URI, its matcher
 * code in OfflineProvider, the table name, and its four columns.
 */
package com.ralvivel.provider;

import android.provider.BaseColumns;

/**
 * 数据表（table）的描述类，提供数据表的全局常量，主要是供DatabaseHelper使用。
 */

public class ReviewTable {
	public static final String PATH = "kindergarten_review";

	public static final String URI = "content://" + OfflineProvider.AUTHORITY + "/" + PATH;

	public static final int AUTHORITY_CODE = 253;

	public static final String TABLE_NAME = "review_table";

	public static final String REVIEW_ID = BaseColumns._ID;	
	
	/**
	 * These column names carry a _review prefix, unlike names such as _con that the other tables
	 * share.
	 */
	public static final String REVIEW_DATA_ID = "_review_data_id";
	
	public static final String REVIEW_AUTHOR = "_review_author";
	
	public static final String REVIEW_CON = "_review_con";
    
}
