/*
 * Offline SQLite store behind a content provider, covering six tables: index, diary, friends
 * group, review, message and offline-edited diary. The static UriMatcher maps a client's URI to
 * one table's code, and getTableName turns that code into a table name. Query, insert, delete and
 * update then run on that single table and notify observers of the same URI when rows change.
 * DatabaseHelper owns the schema, which it builds from the six table classes' column constants,
 * and the database opens lazily on the first operation.
 */
package com.ralvivel.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * 内容提供者
 */

public class OfflineProvider extends ContentProvider {
	
	public static final String AUTHORITY = "com.kinderarten.provider";
	
	private static final String DATABASE_NAME = "offline.db";
	
	/**
	 * Raising this makes onUpgrade drop and recreate every table, so all stored rows are lost.
	 */
	private static final int DATABASE_VERSION = 3;
	
	private static final UriMatcher sUriMatcher;
	
	private DatabaseHelper mOpenHelper;
	
	/**
	 * Maps a matcher code to its table name. NO_MATCH and any unlisted code give null, which every
	 * caller turns into IllegalArgumentException. The codes in the table classes must stay
	 * distinct, since duplicate case values do not compile.
	 */
	private String getTableName(int tableCode) {
		String result = null;
		switch(tableCode) {
			case IndexTable.AUTHORITY_CODE:
				result = IndexTable.TABLE_NAME;
				break;
			case DiaryTable.AUTHORITY_CODE:
				result = DiaryTable.TABLE_NAME;
				break;
			case FriendsGroupTable.AUTHORITY_CODE:
				result = FriendsGroupTable.TABLE_NAME;
				break;
			case ReviewTable.AUTHORITY_CODE:
				result = ReviewTable.TABLE_NAME;
				break;
			case MessageTable.AUTHORITY_CODE:
				result = MessageTable.TABLE_NAME;
				break;
			case OfflineEditDiaryTable.AUTHORITY_CODE:
				result = OfflineEditDiaryTable.TABLE_NAME;
				break;
		}
		return result;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
	    private DatabaseHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
	    	createTables(db);
	    }
	    
	    /**
	     * Upgrading keeps no data: each of the six tables is dropped if present and the full
	     * schema is rebuilt, whatever the old and new versions are.
	     */
	    @Override
	    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion) {
	    	db.execSQL("DROP TABLE IF EXISTS " + IndexTable.TABLE_NAME);
	    	db.execSQL("DROP TABLE IF EXISTS " + DiaryTable.TABLE_NAME);
	    	db.execSQL("DROP TABLE IF EXISTS " + FriendsGroupTable.TABLE_NAME);
	    	db.execSQL("DROP TABLE IF EXISTS " + ReviewTable.TABLE_NAME);
	    	db.execSQL("DROP TABLE IF EXISTS " + MessageTable.TABLE_NAME);
	    	db.execSQL("DROP TABLE IF EXISTS " + OfflineEditDiaryTable.TABLE_NAME);
	    	
	    	createTables(db);
	    }
	    
	    /**
	     * Each _id column is INTEGER PRIMARY KEY, so SQLite uses it as the row id and fills it
	     * when an insert leaves it out. Only the index table has defaults: _bg defaults to 1, and
	     * _newflag, _type, _zancnt and _reviewcnt default to 0.
	     */
	    private void createTables(SQLiteDatabase db) {
	    	db.execSQL("CREATE TABLE " + IndexTable.TABLE_NAME + " ("
                    + IndexTable.INDEX_ID + " INTEGER PRIMARY KEY, "
                    + IndexTable.INDEX_DATA_ID + " INTEGER , "
                    + IndexTable.INDEX_CON + " TEXT , "
                    + IndexTable.INDEX_IMG + " TEXT , "
                    + IndexTable.INDEX_BG + " INTEGER DEFAULT (1), "
                    + IndexTable.INDEX_DATE + " TEXT , "
                    + IndexTable.INDEX_SND + " TEXT , "
                    + IndexTable.INDEX_ZANLIST + " TEXT , "
                    + IndexTable.INDEX_NEWFLAG + " INTEGER DEFAULT (0), "
                    + IndexTable.INDEX_TYPE + " INTEGER DEFAULT (0), "
                    + IndexTable.INDEX_ZANCNT + " INTEGER  DEFAULT (0), "
                    + IndexTable.INDEX_REVIEWCNT + " INTEGER  DEFAULT (0), "
                    + IndexTable.INDEX_TAGVALUE + " TEXT , "
                    + IndexTable.INDEX_TAG + " INTEGER );");
	    	
	    	db.execSQL("CREATE TABLE " + DiaryTable.TABLE_NAME + " ("
                    + DiaryTable.DIARY_ID + " INTEGER PRIMARY KEY, "
                    + DiaryTable.DIARY_DATA_ID + " INTEGER , "
                    + DiaryTable.DIARY_DIARYID + " TEXT , "
                    + DiaryTable.DIARY_CON + " TEXT , "
                    + DiaryTable.DIARY_IMG + " TEXT , "
                    + DiaryTable.DIARY_SND + " TEXT , "
                    + DiaryTable.DIARY_DATE + " TEXT , "
                    + DiaryTable.DIARY_ZANLIST + " TEXT , "
                    + DiaryTable.DIARY_BG + " INTEGER , "
                    + DiaryTable.DIARY_ZANCNT + " INTEGER , "
                    + DiaryTable.DIARY_REVIEWCNT + " INTEGER );");
	    	
	    	db.execSQL("CREATE TABLE " + FriendsGroupTable.TABLE_NAME + " ("
                    + FriendsGroupTable.FG_ID + " INTEGER PRIMARY KEY, "
                    + FriendsGroupTable.FG_DATA_ID + " INTEGER , "
                    + FriendsGroupTable.FG_CON + " TEXT , "
                    + FriendsGroupTable.FG_DATE + " TEXT , "
                    + FriendsGroupTable.FG_IMG + " TEXT , "
                    + FriendsGroupTable.FG_SND + " TEXT , "
                    + FriendsGroupTable.FG_DIARYID + " TEXT , "
                    + FriendsGroupTable.FG_HEADPIC + " TEXT , "
                    + FriendsGroupTable.FG_UID + " TEXT , "
                    + FriendsGroupTable.FG_UNAME + " TEXT , "
                    + FriendsGroupTable.FG_ZANLIST + " TEXT , "
                    + FriendsGroupTable.FG_REVIEWCNT + " INTEGER , "
                    + FriendsGroupTable.FG_ZANCNT + " INTEGER );");
	    			
	    	db.execSQL("CREATE TABLE " + ReviewTable.TABLE_NAME + " ("
                    + ReviewTable.REVIEW_ID + " INTEGER PRIMARY KEY, "
                    + ReviewTable.REVIEW_DATA_ID + " INTEGER , "
                    + ReviewTable.REVIEW_AUTHOR + " TEXT , "
                    + ReviewTable.REVIEW_CON + " TEXT );");
	    	
	    	db.execSQL("CREATE TABLE " + MessageTable.TABLE_NAME + " ("
                    + MessageTable.MESSAGE_ID + " INTEGER PRIMARY KEY, "
                    + MessageTable.MESSAGE_LOGIN_UID + " TEXT , "
                    + MessageTable.MESSAGE_FRIEND_UID + " TEXT , "
                    + MessageTable.MESSAGE_UID + " TEXT , "
                    + MessageTable.MESSAGE_AVATAR + " TEXT , "
                    + MessageTable.MESSAGE_USERNAME + " TEXT , "
                    + MessageTable.MESSAGE_TYPE + " INTEGER , "
                    + MessageTable.MESSAGE_DATE + " TEXT , "
                    + MessageTable.MESSAGE_LOCAL_DATE + " INTEGER , "
                    + MessageTable.MESSAGE_CON + " TEXT );");
	    	
	    	db.execSQL("CREATE TABLE " + OfflineEditDiaryTable.TABLE_NAME + " ("
                    + OfflineEditDiaryTable.EDIT_DIARY_ID + " INTEGER PRIMARY KEY, "
                    + OfflineEditDiaryTable.EDIT_DIARY_CON + " TEXT , "
                    + OfflineEditDiaryTable.EDIT_DIARY_DATE + " TEXT , "
                    + OfflineEditDiaryTable.EDIT_DIARY_IMG + " TEXT , "
                    + OfflineEditDiaryTable.EDIT_DIARY_SND + " TEXT , "
                    + OfflineEditDiaryTable.EDIT_DIARY_BG + " INTEGER , "
                    + OfflineEditDiaryTable.EDIT_DIARY_UID + " TEXT , "
                    + OfflineEditDiaryTable.EDIT_DIARY_SHARE + " INTEGER , "
                    + OfflineEditDiaryTable.EDIT_DIARY_GBID + " TEXT , "
                    + OfflineEditDiaryTable.EDIT_DIARY_DIARYID + " TEXT , "
                    + OfflineEditDiaryTable.EDIT_DIARY_IMG_URL + " TEXT , "
                    + OfflineEditDiaryTable.EDIT_DIARY_SND_URL + " TEXT );");
	    }
	    
	}
	
	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened or created on the first
		// getWritableDatabase call inside an operation, so an open failure shows up there rather
		// than here.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteDatabase db;
		Cursor c = null;

		// If the database cannot be opened, null is returned instead of a cursor.
		try{
			db = mOpenHelper.getWritableDatabase();
		}catch(Exception e){
			return c;
		}

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Only the bare table path matches. A URI with anything appended, such as a row id, gives
		// NO_MATCH and the exception below.
		int type = sUriMatcher.match(uri);
		String tableName = getTableName(type);
		if(tableName == null){
			throw new IllegalArgumentException("Unknown URI " + uri);
		}else {
			qb.setTables(tableName);
		}
		
	    // No grouping or having clause is applied. The caller's projection, selection and sort
	    // order pass straight through, and a null projection returns all columns.
	    c = qb.query(db,
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, so no MIME type is offered for these tables.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		SQLiteDatabase db;
		// On open failure null comes back with nothing inserted. Success returns the input URI,
		// never one carrying the new row id.
		try{
			db = mOpenHelper.getWritableDatabase();
		}catch(Exception e){
			return null;
		}

		int type = sUriMatcher.match(uri);
		String tableName = getTableName(type);
		if(tableName == null){
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		if (initialValues != null){
			// The caller's values are copied so the insert does not change the object passed in,
			// and null values become an empty set.
			values = new ContentValues(initialValues);
		}else{
			values = new ContentValues();
		}

		// SQLiteDatabase.insert returns -1 on error, which leads to the SQLException below.
		// Observers are told only when a row id above 0 comes back.
		long rowId = db.insert(tableName, null, values);
		if(0 < rowId){
			getContext().getContentResolver().notifyChange(uri, null);
		}else{
			throw new SQLException("Failed to insert row into " + uri);
		}

		return uri;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		SQLiteDatabase db;
		int count = 0;
		// Because count starts at 0, an open failure reports no rows deleted instead of throwing.
		try{
			db = mOpenHelper.getWritableDatabase();
		}catch(Exception e){
			return count;
		}

		int type = sUriMatcher.match(uri);
		String tableName = getTableName(type);
		if(tableName == null){
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// A null where clause deletes every row in the table. Observers are notified only when at
		// least one row was removed.
		count = db.delete(tableName, where, whereArgs);
		if(count > 0){
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {

		SQLiteDatabase db;
		int count = 0;
		try{
			db = mOpenHelper.getWritableDatabase();
		}catch(Exception e){
			return count;
		}

		int type = sUriMatcher.match(uri);
		String tableName = getTableName(type);
		if(tableName == null){
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The same rules as delete apply: a null where clause updates every row, and notification
		// happens only when a row changed.
		count = db.update(tableName, values, where, whereArgs);
		if(count > 0){
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
	
	static {
		// Each table's PATH under AUTHORITY maps to that table's AUTHORITY_CODE; any other URI
		// gives NO_MATCH.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY,IndexTable.PATH,IndexTable.AUTHORITY_CODE);
		sUriMatcher.addURI(AUTHORITY,DiaryTable.PATH,DiaryTable.AUTHORITY_CODE);
		sUriMatcher.addURI(AUTHORITY,FriendsGroupTable.PATH,FriendsGroupTable.AUTHORITY_CODE);
		sUriMatcher.addURI(AUTHORITY,ReviewTable.PATH,ReviewTable.AUTHORITY_CODE);
		sUriMatcher.addURI(AUTHORITY,MessageTable.PATH,MessageTable.AUTHORITY_CODE);
		sUriMatcher.addURI(AUTHORITY,OfflineEditDiaryTable.PATH,OfflineEditDiaryTable.AUTHORITY_CODE);
		
	}
	
}
