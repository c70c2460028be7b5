/*
 * The favourite KKBOX stations of each user, kept in a database of this device: station id,
 * category and name.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * SQLite helper at schema version 1 with one table; every access method is synchronized on this
 * instance and opens the database lazily.
 */
class StationDataSource extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    StationDataSource(Context context) {
        super(context, "kkbox_stations.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key stores a station at most once per user, and lets addStation replace an
        // existing row instead of adding a duplicate.
        db.execSQL("CREATE TABLE station (user_id TEXT, station_id TEXT, category TEXT, name TEXT, PRIMARY KEY (user_id, station_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The writable database is opened once and then held; every other method calls this first.
     */
    synchronized void open() {
        if (db == null) {
            db = getWritableDatabase();
        }
    }

    /** @return the user's stations: station id to [category, name], in the order they were added. */
    synchronized HashMap<String, ArrayList<String>> getStations(String userId) {
        // A LinkedHashMap keeps the cursor's rowid order behind the HashMap type; each value list
        // holds exactly two entries, category then name.
        HashMap<String, ArrayList<String>> stations = new java.util.LinkedHashMap<>();
        open();
        try (Cursor c = db.query("station", new String[]{"station_id", "category", "name"}, "user_id = ?", new String[]{userId},
                null, null, "rowid")) {
            while (c.moveToNext()) {
                stations.put(c.getString(0), new ArrayList<>(Arrays.asList(c.getString(1), c.getString(2))));
            }
        }
        return stations;
    }

    synchronized boolean addStation(String stationId, String category, String name, String userId) {
        open();
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("station_id", stationId);
        values.put("category", category);
        values.put("name", name);
        // CONFLICT_REPLACE deletes the old row and inserts a new one with a new rowid, so
        // re-adding a station changes its category and name and lists it after the others; -1
        // means the insert failed.
        return db.insertWithOnConflict("station", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    synchronized boolean removeStation(String stationId, String userId) {
        open();
        // True only when a row was deleted; removing a station that is not stored returns false.
        return db.delete("station", "user_id = ? AND station_id = ?", new String[]{userId, stationId}) > 0;
    }
}
