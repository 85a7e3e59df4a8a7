/*
 * Names for the message table, collected in one place: its URI path and content URI, its matcher
 * code in OfflineProvider, the table name, and the column names DatabaseHelper uses to create it.
 */
package com.ralvivel.provider;

import android.provider.BaseColumns;

/**
 * 数据表（table）的描述类，提供数据表的全局常量，主要是供DatabaseHelper使用。
 */

public class MessageTable {
	public static final String PATH = "kindergarten_message";

	public static final String URI = "content://" + OfflineProvider.AUTHORITY + "/" + PATH;

	/**
	 * Must differ from every other table's code, because OfflineProvider switches on it.
	 */
	public static final int AUTHORITY_CODE = 254;

	public static final String TABLE_NAME = "message_table";

	public static final String MESSAGE_ID = BaseColumns._ID;

	public static final String MESSAGE_LOGIN_UID = "_login_uid";
	
    public static final String MESSAGE_FRIEND_UID = "_friend_uid";
    
    public static final String MESSAGE_UID = "_uid";
    
    public static final String MESSAGE_AVATAR = "_avatar";
    
    public static final String MESSAGE_USERNAME = "_username";
    
    public static final String MESSAGE_TYPE = "_type";
    
    public static final String MESSAGE_DATE = "_date";
    
    /**
     * Stored as INTEGER, while _date is stored as TEXT.
     */
    public static final String MESSAGE_LOCAL_DATE = "_local_date";    // 消息记录到本地的时间
    
    public static final String MESSAGE_CON = "_con";
    
    }
