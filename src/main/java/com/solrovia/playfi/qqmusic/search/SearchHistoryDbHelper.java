/*
 * Creates and versions the SQLite file that holds the search history: one table plus a trigger
 * that caps its size.
 */
package com.solrovia.playfi.qqmusic.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class to store the QQ Music search history in an SQLite DB.
 */
public class SearchHistoryDbHelper  extends SQLiteOpenHelper{

    /**
     * Schema for the SQLite database
     */
    static final String TABLE_SEARCH_HISTORY = "search_history";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_TERM = "search_term";
    static final String COLUMN_USER_ID = "user_id";
    private static final String TRIGGER_NAME = "search_history_trigger";


    /**
     * Database file name and schema version.
     */
    private static final String DATABASE_NAME = "qqmusic.db";
    /**
     * Raising this runs onUpgrade on existing installs, which discards all stored history.
     */
    private static final int DATABASE_VERSION = 2;

    public SearchHistoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH_HISTORY + "( " +
                COLUMN_ID + " integer primary key autoincrement, " +
                COLUMN_TERM + " integer, " +
                COLUMN_USER_ID + " text" +
                " );");

        // Create a trigger to drop items from this DB if we are growing too large.
        final int MAX_ROWS = 10;
        // After each insert, if more than 10 rows exist, the row at offset 10 in newest-first id
        // order is deleted. Example: with ids 1 to 11, offset 10 selects id 1, the oldest, leaving
        // ten rows. Each insert removes at most one row.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS " + TRIGGER_NAME +
                " after insert on " + TABLE_SEARCH_HISTORY +
                " begin" +
                " delete from " + TABLE_SEARCH_HISTORY +
                " where " +
                " ( select count(*) from " + TABLE_SEARCH_HISTORY + " ) > " + MAX_ROWS +
                " and " +
                COLUMN_ID + " in ( select " + COLUMN_ID + " from " + TABLE_SEARCH_HISTORY + " order by " + COLUMN_ID + " desc limit " + MAX_ROWS + ", 1);" +
                "  end;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and trigger and recreates them empty; no rows are
        // carried over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY);
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER_NAME);
        onCreate(db);
    }
}
