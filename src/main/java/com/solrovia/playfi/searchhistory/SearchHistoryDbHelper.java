/*
 * Defines the search history table and an insert trigger that caps its size, and rebuilds both
 * when the version changes. The column name constants are shared with the store, whose queries and
 * positional reads depend on them.
 */
package com.solrovia.playfi.searchhistory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <b>File</b>: com.solrovia.playfi.searchhistory.SearchHistoryDbHelper.java
 * <p>
 * <b>Description</b>: This class contains the properties for the search database schema and methods to create and upgrade the database.
 */
public class SearchHistoryDbHelper extends SQLiteOpenHelper {
	public static final String TABLE = "search_history";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SEARCH_TERM = "search_term";
	public static final String COLUMN_TAB_INDEX = "tab_index";
	public static final String COLUMN_USER_ID = "user_id";

	private static final String DATABASE_NAME = "rhapsody.db";
	private static final int DATABASE_VERSION = 1;

	public SearchHistoryDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Row ids autoincrement, so a higher id always means a later insert, and the trigger's
	 * descending order relies on that.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String table = "CREATE TABLE IF NOT EXISTS " + TABLE + "( " + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_SEARCH_TERM + " text not null, " + COLUMN_TAB_INDEX + " integer, " + COLUMN_USER_ID + " text );";
		db.execSQL(table);
		// Keeps at most 10 entries for each of the tabs 0, 1 and 2.
		String trigger = "CREATE TRIGGER IF NOT EXISTS search_history_trigger after insert on search_history begin delete from search_history where " +
				" ( select count(*) from search_history where " + COLUMN_TAB_INDEX + " =0 " +
				" ) > " + 10 + " and _id in (" +
				" select _id from search_history where " + COLUMN_TAB_INDEX + " =0 order by _id desc limit " + 10 + ", 1); " +
				"delete from search_history where " +
				" ( select count(*) from search_history where " + COLUMN_TAB_INDEX + " =1 " +
				" ) > " + 10 + " and _id in (" +
				" select _id from search_history where " + COLUMN_TAB_INDEX + " =1 order by _id desc limit " + 10 + ", 1); " +
				"delete from search_history where " +
				" ( select count(*) from search_history where " + COLUMN_TAB_INDEX + " =2 " +
				" ) > " + 10 + " and _id in (" +
				" select _id from search_history where " + COLUMN_TAB_INDEX + " =2 order by _id desc limit " + 10 + ", 1); " +
				" end;";

		// After each insert, the trigger checks tabs 0, 1 and 2 in turn. If a tab holds more than
		// 10 rows, it deletes the row at offset 10 in descending id order, which is the eleventh
		// newest. Example: tab 0 holds ids 1 to 10; inserting id 11 makes 11 rows, so id 1 is
		// removed. Counts include every user id, and other tab values are never capped.
		db.execSQL(trigger);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Dropping the table discards all saved history; the trigger name built here matches the
		// one created in onCreate.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE);
		database.execSQL("DROP TRIGGER IF EXISTS " + TABLE + "_trigger");
		onCreate(database);
	}
}
