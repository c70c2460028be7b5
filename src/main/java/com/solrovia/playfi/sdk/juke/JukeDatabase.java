/*
 * Keeps per-user search history, a URL-keyed cache of JSON-serialized objects with their ETags,
 * and queued playback reports in one SQLite database. Most entry points open the shared handle
 * lazily through openDatabase. deleteReport, insertPlaybackReport, clearSearchHistory and
 * resetDatabase use the field as it is, so an opening method must run first, and
 * getPlaybackReports returns null until then. Cache reads, cache writes and the table reset
 * serialize on one lock. The cache methods return "", 0 or null unless the singleton reports saved
 * credentials.
 */
package com.solrovia.playfi.sdk.juke;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("Convert2Diamond")
class JukeDatabase {

    /**
     * Null until openDatabase runs, then shared by every method.
     */
    private SQLiteDatabase database;
    private final JukeDatabaseHelper helper;

    /**
     * Position matters: readSearchTerm reads the term at index 1, and addSearchTerm reads the row
     * id at index 0 and the term at index 1.
     */
    private final String[] searchHistoryColumns = {
            JukeDatabaseHelper.COLUMN_SEARCH_ID,
            JukeDatabaseHelper.COLUMN_SEARCH_TERM,
            JukeDatabaseHelper.COLUMN_USERID
    };

    /**
     * Positions 0 to 2 (id, URL, ETag) are read by index in getETag and the log line of
     * getLocallyStoredData; the blob is looked up by name.
     */
    private final String[] localDataColumns = {
            JukeDatabaseHelper.COLUMN_ID,
            JukeDatabaseHelper.COLUMN_URL,
            JukeDatabaseHelper.COLUMN_ETAG,
            JukeDatabaseHelper.COLUMN_DATA
    };

    public JukeDatabase(Context context) {
        helper = new JukeDatabaseHelper(context);
    }

    public void close() {
        helper.close();
    }

    /**
     * Returns null for a null user, otherwise every stored term of that user, possibly an empty
     * list.
     */
    public List<JukeSearchTerm> getSearchTerms(String userId) {
        if (userId != null) {
            List<JukeSearchTerm> terms = new ArrayList<>();
            if (database == null) {
                openDatabase();
            }
            Cursor cursor = database.query(JukeDatabaseHelper.SEARCH_HISTORY_TABLE, searchHistoryColumns, JukeDatabaseHelper.COLUMN_USERID + " = ? ", new String[] { userId }, null, null, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                JukeSearchTerm term = readSearchTerm(cursor);
                terms.add(term);
                cursor.moveToNext();
            }

            // The query has no ORDER BY, so this only inverts the cursor's order. When SQLite
            // yields rows by ascending _id, the newest term comes first.
            Collections.reverse(terms);
            cursor.close();
            return terms;
        } else {

            return null;
        }
    }

    /**
     * Returns the ETag of the first row whose URL matches exactly. Returns an empty string when
     * credentials are absent or no row matches. Holding lock keeps it from running during
     * storeDataLocally or a table reset.
     */
    String getETag(String urlString) {
        synchronized (lock) {
            if (!JukeSingleton2.getInstance().hasSavedCredentials()) {
                return "";
            }

            if (database == null) {
                openDatabase();
            }
            Cursor cursor = database.query(JukeDatabaseHelper.JUKE_LOCAL_DATA_TABLE, localDataColumns, JukeDatabaseHelper.COLUMN_URL + " = ? ", new String[]{
                    urlString
            }, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                JukeLog.log("JUKE", " getETag: ID = " + cursor.getString(0) + "  URL = " + cursor.getString(1) + " ETAG = " + cursor.getString(2));
                String eTag = cursor.getString(2);
                cursor.close();
                return eTag;
            }
            cursor.close();
        }
        return "";
    }

    /**
     * SQLiteOpenHelper creates or upgrades the schema on the first call and hands back the already
     * open handle on later calls.
     */
    public void openDatabase() {
        database = helper.getWritableDatabase();
    }

    /**
     * Does nothing when either argument is null. Rows of this user whose term matches ignoring
     * case are deleted before the insert, so re-adding a term moves it to the newest _id instead
     * of duplicating it. For example, with "Jazz" stored, adding "jazz" deletes that row and
     * inserts "jazz".
     */
    public void addSearchTerm(String searchTerm, String userId) {
        if (searchTerm != null && userId != null) {
            ContentValues values = new ContentValues();
            values.put(JukeDatabaseHelper.COLUMN_SEARCH_TERM, searchTerm);
            values.put(JukeDatabaseHelper.COLUMN_USERID, userId);
            if (database == null) {
                openDatabase();
            }
            Cursor cursor = database.query(JukeDatabaseHelper.SEARCH_HISTORY_TABLE, searchHistoryColumns, JukeDatabaseHelper.COLUMN_USERID + " = ? ", new String[]{
                    userId
            }, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String entry = cursor.getString(1);
                if (entry.equalsIgnoreCase(searchTerm)) {
                    deleteSearchTerm(cursor.getLong(0));
                }
                cursor.moveToNext();
            }
            cursor.close();
            // This insert fires the trigger from JukeDatabaseHelper, which deletes one old row
            // once the table, counted across all users, exceeds ten rows.
            database.insert(JukeDatabaseHelper.SEARCH_HISTORY_TABLE, null, values);
        }
    }

    /**
     * Only the term text is copied.
     */
    private JukeSearchTerm readSearchTerm(Cursor cursor) {
        JukeSearchTerm term = new JukeSearchTerm();
        term.setSearchTerm(cursor.getString(1));
        return term;
    }

    private void deleteSearchTerm(long id) {
        database.delete(JukeDatabaseHelper.SEARCH_HISTORY_TABLE, JukeDatabaseHelper.COLUMN_SEARCH_ID + " = " + id, null);
    }

    /**
     * Deletes every search row of the given user and ignores null. It uses the database field
     * without opening it.
     */
    public void clearSearchHistory(String userId) {
        if (userId != null) {
            database.delete(JukeDatabaseHelper.SEARCH_HISTORY_TABLE, JukeDatabaseHelper.COLUMN_USERID + " = ? ", new String[] { userId });
        }
    }

    /**
     * Declared after its first textual use, but field initializers run before any method can be
     * called.
     */
    private final Object lock = new Object();

    /**
     * Inserts a new row with the URL, the ETag and the Gson JSON of data. Returns the row id, -1
     * if SQLite rejects the insert, or 0 when credentials are missing or the database is not open.
     * Rows already stored for the same URL stay in place; the readers take the first match.
     */
    long storeDataLocally(String urlString, String eTag, Object data) {
        synchronized (lock) {
            long retStatus = 0;
            if (!JukeSingleton2.getInstance().hasSavedCredentials()) {
                return retStatus;
            }

            if (database == null) {
                openDatabase();
            }

            if (database.isOpen()) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                ContentValues values = new ContentValues();
                values.put(JukeDatabaseHelper.COLUMN_URL, urlString);
                values.put(JukeDatabaseHelper.COLUMN_ETAG, eTag);
                // Encoded with the platform default charset, the same one new String(blob) uses
                // when getLocallyStoredData decodes it.
                values.put(JukeDatabaseHelper.COLUMN_DATA, gson.toJson(data).getBytes());
                retStatus = database.insert(JukeDatabaseHelper.JUKE_LOCAL_DATA_TABLE, null, values);
                JukeLog.log("JUKE", "storeDataLocally: INSERT " + retStatus);
            }
            return retStatus;
        }
    }

    /**
     * Does not open the database. Returns every reporting row, possibly none, in the order SQLite
     * yields them.
     */
    List<PlaybackReport> getPlaybackReports() {

        List<PlaybackReport> playbackList = new ArrayList<>();

        if (database == null)
            return null;

        Cursor cursor = database.query(JukeDatabaseHelper.PLAYBACK_REPORTING_TABLE, JukeDatabaseHelper.PLAYBACK_REPORT_COLUMNS, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PlaybackReport playbackReport = readPlaybackReport(cursor);
            playbackList.add(playbackReport);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return playbackList;
    }

    /**
     * Builds the six selection arguments in the placeholder order of insertPlaybackReport: user,
     * track id, URL, type, start, duration. The int type becomes its decimal text, so 3 becomes
     * "3".
     */
    private String[] reportWhereArgs(PlaybackReport playbackReport) {

        String[] whereArgs = new String[6];
        whereArgs[0] = playbackReport.getUserId();
        whereArgs[1] = playbackReport.getTrackId();
        whereArgs[2] = playbackReport.getTrackUrl();
        whereArgs[3] = "" + playbackReport.getPlaybackTrackType();
        whereArgs[4] = String.valueOf(playbackReport.getCurrentTime());
        whereArgs[5] = playbackReport.getTrackDuration();
        return whereArgs;
    }

    /**
     * Deletes every row whose six columns all equal the report's values and ignores a null report.
     * It uses the database field without opening it.
     */
    void deleteReport(PlaybackReport playbackReport) {

        if (playbackReport == null)
            return;

        String userId = playbackReport.getUserId();
        String trackId = playbackReport.getTrackId();
        String trackUrl = playbackReport.getTrackUrl();
        int playbackReportingTrackType = playbackReport.getPlaybackTrackType();
        String start = playbackReport.getCurrentTime();
        String duration = playbackReport.getTrackDuration();

        database.delete(JukeDatabaseHelper.PLAYBACK_REPORTING_TABLE,
                JukeDatabaseHelper.PLAYBACK_REPORTING_USER_ID + " = ? AND " +
                        JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_ID + " = ? AND " +
                        JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_URL + " = ? AND " +
                        JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_TYPE + " = ? AND " +
                        JukeDatabaseHelper.PLAYBACK_REPORTING_START + " = ? AND " +
                        JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_DURATION + " = ?",
                new String[]{userId, trackId, trackUrl, String.valueOf(playbackReportingTrackType), String.valueOf(start), duration});
    }

    /**
     * The reset drops only the search history and local data tables. onCreate creates the
     * reporting table only if it is missing, so queued playback reports survive.
     */
    void resetDatabase() {
        dropAndRecreateTables(database);
    }

    /**
     * Returns the first cached row for this URL, parsed into the Gson type chosen by dataSetType.
     * Returns null when credentials are absent, the database is closed, no row matches, the
     * ordinal is unlisted, or parsing throws.
     */
    public Object getLocallyStoredData(String urlString, int dataSetType) {
        synchronized (lock) {
            if (!JukeSingleton2.getInstance().hasSavedCredentials()) {
                return null;
            }

            if (database == null) {
                openDatabase();
            }

            if (database.isOpen()) {
                Object returnSet = null;
                Cursor cursor = database.query(JukeDatabaseHelper.JUKE_LOCAL_DATA_TABLE, localDataColumns, JukeDatabaseHelper.COLUMN_URL + " = ? ", new String[]{
                        urlString
                }, null, null, null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    try {
                        int columnIndex = cursor.getColumnIndex(JukeDatabaseHelper.COLUMN_DATA);
                        byte[] blob = cursor.getBlob(columnIndex);
                        String storedData = new String(blob);
                        JukeLog.log("JUKE", "getLocallyStoredData: ID = " + cursor.getString(0) + "  URL = " + cursor.getString(1) + " ETAG = " + cursor.getString(2) + " ordinal = " + dataSetType);
                        com.google.gson.Gson gson;
                        gson = new com.google.gson.Gson();
                        // dataSetType is compared with DataSetType ordinals, and each branch
                        // passes the matching loader's getType() to Gson. For example,
                        // TRACK.ordinal() parses the JSON with TrackCacheLoader's type.
                        if (dataSetType == JukeConstants.DataSetType.TRACKDATASET.ordinal()) {
                            returnSet = gson.fromJson(storedData, new TrackDataSetCacheLoader(this).getType());
                            return returnSet;
                        } else if (dataSetType == JukeConstants.DataSetType.ARTISTDATASET.ordinal()) {
                            returnSet = gson.fromJson(storedData, new ArtistDataSetCacheLoader(this).getType());
                            return returnSet;
                        } else if (dataSetType == JukeConstants.DataSetType.ALBUMDATASET.ordinal()) {
                            returnSet = gson.fromJson(storedData, new AlbumDataSetCacheLoader(this).getType());
                            return returnSet;
                        } else if (dataSetType == JukeConstants.DataSetType.GENREDATASET.ordinal()) {
                            returnSet = gson.fromJson(storedData, new GenreDataSetCacheLoader(this).getType());
                            return returnSet;
                        } else if (dataSetType == JukeConstants.DataSetType.PLAYLISTDATASET.ordinal()) {
                            returnSet = gson.fromJson(storedData, new PlaylistDataSetCacheLoader(this).getType());
                            return returnSet;
                        } else if (dataSetType == JukeConstants.DataSetType.PLAYLISTENTRYDATASET.ordinal()) {
                            returnSet = gson.fromJson(storedData, new PlaylistEntryDataSetCacheLoader(this).getType());
                            return returnSet;
                        } else if (dataSetType == JukeConstants.DataSetType.ALBUM.ordinal()) {
                            returnSet = gson.fromJson(storedData, new AlbumCacheLoader(this).getType());
                            return returnSet;
                        } else if (dataSetType == JukeConstants.DataSetType.TRACK.ordinal()) {
                            returnSet = gson.fromJson(storedData, new TrackCacheLoader(this).getType());
                            return returnSet;
                        } else if (dataSetType == JukeConstants.DataSetType.PLAYLIST.ordinal()) {
                            returnSet = gson.fromJson(storedData, new PlaylistCacheLoader(this).getType());
                            return returnSet;
                        } else if (dataSetType == JukeConstants.DataSetType.ARTIST.ordinal()) {
                            returnSet = gson.fromJson(storedData, new ArtistCacheLoader(this).getType());
                            return returnSet;
                        } else {
                            return null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Inserts only when no row already holds the same six values, so repeated calls for one
     * playback leave a single row. Returns true only when a new row was added. Returns false for a
     * null report, an existing match, or an insert that returns -1. It uses the database field
     * without opening it.
     */
    boolean insertPlaybackReport(PlaybackReport report) {

        boolean inserted = false;

        if (report == null)
            return inserted;

        ContentValues contentValues = new ContentValues();
        contentValues.put(JukeDatabaseHelper.PLAYBACK_REPORTING_USER_ID, report.getUserId());
        contentValues.put(JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_ID, report.getTrackId());
        contentValues.put(JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_URL, report.getTrackUrl());
        contentValues.put(JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_TYPE, report.getPlaybackTrackType());
        contentValues.put(JukeDatabaseHelper.PLAYBACK_REPORTING_START, report.getCurrentTime());
        contentValues.put(JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_DURATION, report.getTrackDuration());

        Cursor cursor = database.query(JukeDatabaseHelper.PLAYBACK_REPORTING_TABLE, JukeDatabaseHelper.PLAYBACK_REPORT_COLUMNS,
                JukeDatabaseHelper.PLAYBACK_REPORTING_USER_ID + " = ? AND " +
                        JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_ID + " = ? AND " +
                        JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_URL + " = ? AND " +
                        JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_TYPE + " = ? AND " +
                        JukeDatabaseHelper.PLAYBACK_REPORTING_START + " = ? AND " +
                        JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_DURATION + " = ? ",
                reportWhereArgs(report),
                null,
                null,
                null,
                null);

        // A false moveToFirst means no matching row exists, the only case that inserts.
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                long ret = database.insert(JukeDatabaseHelper.PLAYBACK_REPORTING_TABLE, null, contentValues);
                JukeLog.log("JUKE", "JUKE Reporting :  insert = " + ret);
                if (ret != -1) {
                    inserted = true;
                }
            }
            cursor.close();
        }
        return inserted;
    }

    /**
     * Looks up columns by name, so any projection that contains all six reporting columns works,
     * such as PLAYBACK_REPORT_COLUMNS.
     */
    private PlaybackReport readPlaybackReport(Cursor cursor) {

        PlaybackReport playbackReport = new PlaybackReport();
        playbackReport.setUserId(cursor.getString(cursor.getColumnIndex(JukeDatabaseHelper.PLAYBACK_REPORTING_USER_ID)));
        playbackReport.setTrackId(cursor.getString(cursor.getColumnIndex(JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_ID)));
        playbackReport.setTrackUrl(cursor.getString(cursor.getColumnIndex(JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_URL)));
        playbackReport.setPlaybackTrackType(cursor.getInt(cursor.getColumnIndex(JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_TYPE)));
        playbackReport.setCurrentTime(cursor.getString(cursor.getColumnIndex(JukeDatabaseHelper.PLAYBACK_REPORTING_START)));
        playbackReport.setTrackDuration(cursor.getString(cursor.getColumnIndex(JukeDatabaseHelper.PLAYBACK_REPORTING_TRACK_DURATION)));
        return playbackReport;
    }

    /**
     * Uses the same lock as the cache methods, so a reset cannot interleave with a cache read or
     * write. onCreate then rebuilds the dropped tables and the trigger.
     */
    private void dropAndRecreateTables(SQLiteDatabase db) {
        synchronized (lock) {
            db.execSQL("DROP TABLE IF EXISTS " + JukeDatabaseHelper.SEARCH_HISTORY_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + JukeDatabaseHelper.JUKE_LOCAL_DATA_TABLE);
            db.execSQL("DROP TRIGGER IF EXISTS " + JukeDatabaseHelper.TRIGGER);
            helper.onCreate(db);
        }
    }
}
