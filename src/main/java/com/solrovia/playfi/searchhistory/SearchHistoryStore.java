/*
 * Stores, lists and clears a user's search terms in SQLite, keeping each term once per tab and
 * user. getHistory opens the database handle when it is missing, and openDatabase opens it
 * directly, but addSearch and clearHistory use the handle as it is, so one of those two must run
 * first. addSearch deletes earlier case-insensitive matches before inserting, and the helper's
 * insert trigger then trims the capped tabs. Every row is read back by column position, so the
 * order of the columns array is shared by all queries and readers.
 */
package com.solrovia.playfi.searchhistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <b>File</b>: com.solrovia.playfi.searchhistory.SearchHistoryStore.java
 * <p>
 * <b>Description</b>: This class handles all database operations for storing, retrieving and deleting
 * search terms entered by a user.
 */
public class SearchHistoryStore {
	private final SearchHistoryDbHelper dbHelper;
	private SQLiteDatabase database;

	public SearchHistoryStore(Context context) {
		dbHelper = new SearchHistoryDbHelper(context);
	}

	/**
	 * The order fixes the cursor indexes used below: 0 is the id, 1 the term, 2 the tab index and
	 * 3 the user id.
	 */
	private final String[] columns = {SearchHistoryDbHelper.COLUMN_ID, SearchHistoryDbHelper.COLUMN_SEARCH_TERM, SearchHistoryDbHelper.COLUMN_TAB_INDEX, SearchHistoryDbHelper.COLUMN_USER_ID};

	/**
	 * Closes database helper database.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Retrieves the search term history for the user, newest first.
	 *
	 * @param userId user id of the logged in user
	 * @return the entries, or null if userId is null
	 */
	public List<SearchHistoryEntry> getHistory(String userId) {
		if (userId != null) {
			List<SearchHistoryEntry> searchEntries = new ArrayList<>();
			if (database == null) {
				openDatabase();
			}
			Cursor cursor = database.query(SearchHistoryDbHelper.TABLE, columns, SearchHistoryDbHelper.COLUMN_USER_ID + " = ? ", new String[]{userId}, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SearchHistoryEntry entry = readEntry(cursor);
				searchEntries.add(entry);
				cursor.moveToNext();
			}
			// The query has no ORDER BY, so the returned list is simply the cursor's row order
			// reversed.
			Collections.reverse(searchEntries);
			cursor.close();
			return searchEntries;
		}
		return null;
	}

	/**
	 * Saves the search term entered by user to the database.
	 *
	 * @param searchTerm search term entered by user
	 * @param tabIndex   tab index for which the search term was entered
	 * @param userId     user id of the logged in user
	 */
	public void addSearch(String searchTerm, int tabIndex, String userId) {
		// A null term, a null user id or a negative tab index makes the call do nothing.
		if (searchTerm != null && tabIndex >= 0 && userId != null) {
			ContentValues values = new ContentValues();

			values.put(SearchHistoryDbHelper.COLUMN_SEARCH_TERM, searchTerm);
			values.put(SearchHistoryDbHelper.COLUMN_TAB_INDEX, tabIndex);
			values.put(SearchHistoryDbHelper.COLUMN_USER_ID, userId);

			// Only rows for this tab and user are examined, so the same term on another tab or for
			// another user is kept.
			Cursor cursor = database.query(SearchHistoryDbHelper.TABLE, columns, SearchHistoryDbHelper.COLUMN_TAB_INDEX + " = ? AND " + SearchHistoryDbHelper.COLUMN_USER_ID + " = ? ", new String[]{String.valueOf(tabIndex), userId}, null, null, null);

			// Remove earlier entries of the same term so it is stored only once.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Matching ignores case: with "Jazz" stored on tab 1, adding "jazz" on tab 1
				// deletes the old row, and the insert below gives the new row a higher id.
				if (cursor.getString(1).equalsIgnoreCase(searchTerm)) {
					deleteEntry(cursor.getLong(0));
				}
				cursor.moveToNext();
			}
			cursor.close();
			// The insert fires the helper's trigger, which may delete the oldest row of tab 0, 1
			// or 2.
			database.insert(SearchHistoryDbHelper.TABLE, null, values);
		}
	}

	/**
	 * Opens connection to the database.
	 */
	public void openDatabase() {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Deletes the search entry in the database based on entry id.
	 *
	 * @param id entry id
	 */
	private void deleteEntry(long id) {
		// The long id is appended straight into the WHERE clause rather than passed as an
		// argument.
		database.delete(SearchHistoryDbHelper.TABLE, SearchHistoryDbHelper.COLUMN_ID + " = " + id, null);
	}

	/**
	 * Deletes all search history entries associated with a user id from the database.
	 *
	 * @param userId user id of logged in user to clear history for
	 */
	public void clearHistory(String userId) {
		if (userId != null) {
			// This removes the user's rows on every tab at once.
			database.delete(SearchHistoryDbHelper.TABLE, SearchHistoryDbHelper.COLUMN_USER_ID + " = ? ", new String[]{userId});
		}
	}

	/**
	 * Instantiates a new {@link SearchHistoryEntry} and sets its properties from the {@link Cursor} retrieved from the database.
	 *
	 * @param cursor cursor from which the read is performed
	 * @return a {@link SearchHistoryEntry}
	 */
	private SearchHistoryEntry readEntry(Cursor cursor) {
		// Only the term and the tab index are copied; the id and user id columns are left out.
		SearchHistoryEntry entry = new SearchHistoryEntry();
		entry.setTerm(cursor.getString(1));
		entry.setTabIndex(cursor.getInt(2));
		return entry;
	}
}
