/*
 * Defines the SQLite schema that JukeDatabase works on: a search history table with a
 * size-limiting trigger, a URL-keyed cache of blobs with ETags, and a playback reporting table.
 * SQLiteOpenHelper calls onCreate on first open and onUpgrade when the stored version is below
 * DB_VERSION. JukeDatabase also calls onCreate on an existing database after dropping tables, and
 * IF NOT EXISTS lets that call skip any table still present.
 */
package com.solrovia.playfi.sdk.juke;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

class JukeDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper run onUpgrade on the next open, which discards all
     * stored rows.
     */
    private static final int DB_VERSION = 4;
    private static final String DB_NAME = "juke.db";

    // Search History Table stuff
    static final String TRIGGER = "search_history_trigger";
    /**
     * Both id constants resolve to BaseColumns._ID, the "_id" name that the trigger SQL spells out
     * literally.
     */
    static final String COLUMN_SEARCH_ID = BaseColumns._ID;
    static final String COLUMN_SEARCH_TERM = "search_term";
    static final String COLUMN_USERID = "user_id";
    static final String SEARCH_HISTORY_TABLE = "search_history";

    // Juke Local Data Table stuff
    static final String COLUMN_DATA = "_data";
    static final String COLUMN_ID = BaseColumns._ID;
    static final String COLUMN_URL = "_url";
    static final String COLUMN_ETAG = "_etag";
    static final String JUKE_LOCAL_DATA_TABLE = "juke_local_data";

    // Playback Reporting Table stuff
    static final String PLAYBACK_REPORTING_USER_ID = "user_id";
    static final String PLAYBACK_REPORTING_TRACK_ID = "track_id";
    static final String PLAYBACK_REPORTING_TRACK_URL = "track_url";
    static final String PLAYBACK_REPORTING_TRACK_TYPE = "playback_track_type";
    static final String PLAYBACK_REPORTING_START = "start";
    static final String PLAYBACK_REPORTING_TRACK_DURATION = "track_duration";
    static final String PLAYBACK_REPORTING_TABLE = "playback_reporting";

    static final String[] PLAYBACK_REPORT_COLUMNS = {
            PLAYBACK_REPORTING_USER_ID,
            PLAYBACK_REPORTING_TRACK_ID,
            PLAYBACK_REPORTING_TRACK_URL,
            PLAYBACK_REPORTING_TRACK_TYPE,
            PLAYBACK_REPORTING_START,
            PLAYBACK_REPORTING_TRACK_DURATION
    };

    private static final String CREATE_SEARCH_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS " +
            "" + SEARCH_HISTORY_TABLE + "(" +
            " " + COLUMN_SEARCH_ID + " integer primary key autoincrement, " +
            "" + COLUMN_SEARCH_TERM + " text, " +
            "" + COLUMN_USERID + " text " +
            ");";

    /**
     * After each insert, when the table holds more than ten rows, deletes the row at offset ten in
     * descending _id order. With ids 1 to 11, that row is id 1, and the newest ten remain. The
     * count covers all users, not each user.
     */
    private static final String SEARCH_HISTORY_TRIGGER = "CREATE TRIGGER IF NOT EXISTS " + TRIGGER + " after insert on " + SEARCH_HISTORY_TABLE + " begin delete from " + SEARCH_HISTORY_TABLE + " where " +
            " ( select count(*) from " + SEARCH_HISTORY_TABLE + " ) > 10 and _id in ( select _id from " + SEARCH_HISTORY_TABLE + " order by _id desc limit 10, 1);  end;";

    private static final String CREATE_JUKE_LOCAL_DATA_TABLE = "CREATE TABLE IF NOT EXISTS " +
            "" + JUKE_LOCAL_DATA_TABLE + "(" +
            " " + COLUMN_ID + " integer primary key autoincrement, " +
            "" + COLUMN_URL + " text, " +
            "" + COLUMN_ETAG + " text, " +
            "" + COLUMN_DATA + " BLOB " +
            ");";

    /**
     * Five columns are NOT NULL, and start is declared integer although PlaybackReport carries it
     * as a String.
     */
    private static final String CREATE_PLAYBACK_REPORTING_TABLE = "CREATE TABLE IF NOT EXISTS " +
            "" + PLAYBACK_REPORTING_TABLE + "( " +
            "" + COLUMN_ID + " integer primary key autoincrement, " +
            "" + PLAYBACK_REPORTING_USER_ID + " text not null, " +
            "" + PLAYBACK_REPORTING_TRACK_ID + " text not null, " +
            "" + PLAYBACK_REPORTING_TRACK_URL + " text not null,  " +
            "" + PLAYBACK_REPORTING_TRACK_TYPE + " integer, " +
            "" + PLAYBACK_REPORTING_START + " integer not null, " +
            "" + PLAYBACK_REPORTING_TRACK_DURATION + " text not null  " +
            ");";

    JukeDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SEARCH_HISTORY_TABLE);
        db.execSQL(SEARCH_HISTORY_TRIGGER);
        db.execSQL(CREATE_JUKE_LOCAL_DATA_TABLE);
        db.execSQL(CREATE_PLAYBACK_REPORTING_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + SEARCH_HISTORY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + JUKE_LOCAL_DATA_TABLE);
        db.execSQL("DROP TRIGGER IF EXISTS " + TRIGGER);
        db.execSQL("DROP TABLE IF EXISTS " + PLAYBACK_REPORTING_TABLE);

        onCreate(db);
    }
}
