/*
 * Keeps a short list of past search terms in a SQLite table, returned newest first. The store
 * holds one database handle: getSearchHistory opens it on first use, while addSearchTerm and
 * clearHistory use it as it is, so openDatabase or getSearchHistory must run before them. Adding a
 * term first deletes every stored row with the same text, ignoring case, then inserts it again,
 * which gives it the highest id and so moves it to the front of the list.
 */
package com.solrovia.playfi.qqmusic.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages the storage and retrieval of search terms in the SQLite database.
 */
public class SearchHistoryStore {

    private SearchHistoryDbHelper dbHelper;
    /**
     * Null until openDatabase runs; shared by every query, insert and delete in this class.
     */
    private SQLiteDatabase database;
    /**
     * This order fixes the cursor indexes used below: 0 is the id, 1 is the term.
     */
    private String[] columns = {SearchHistoryDbHelper.COLUMN_ID, SearchHistoryDbHelper.COLUMN_TERM};


    public SearchHistoryStore(Context c) {
        dbHelper = new SearchHistoryDbHelper(c);
    }

    /**
     * Adds the given term to the SQLite database.  If the term already exists, then it is updated to be the most
     * recent in the list
     * @param term The new term to be added to the database
     */
    public void addSearchTerm(String term) {
        if (term != null) {
            ContentValues values = new ContentValues();
            values.put(SearchHistoryDbHelper.COLUMN_TERM, term);

            // Check to see if a row with this term already exists
            Cursor c = database.query(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY, columns, null, null, null, null, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String storedTerm = c.getString(1);
                // Matching ignores case, so adding "Jazz" removes a stored "jazz" and keeps the
                // new spelling.
                if (storedTerm.equalsIgnoreCase(term)) {
                    // Delete this one so the next insert updates the id
                    deleteById(c.getLong(0));
                }
                c.moveToNext();
            }

            c.close();

            // The new row gets a higher autoincrement id than any deleted one; the table's trigger
            // then trims the oldest row beyond its limit.
            database.insert(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY, null, values);
        }
    }

    /**
     * Closes the connection to the database.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Retrieves all the search history stored in the SQLite database
     * @return The full list of search history terms
     */
    public List<SearchHistoryItem> getSearchHistory() {
        List<SearchHistoryItem> searchHistoryItems = new ArrayList<>();

        if (database == null) {
            openDatabase();
        }

        // No ordering is requested, so the reversal below depends on rows coming back in insertion
        // order.
        Cursor c = database.query(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY, columns, null, null, null, null, null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            SearchHistoryItem item = cursorToItem(c);
            searchHistoryItems.add(item);
            c.moveToNext();
        }

        // We want to the items to be in reverse order of insertion, but SQLite doesn't allow automatically
        // flipping the order of inserts, so we just reverse them here.
        Collections.reverse(searchHistoryItems);

        c.close();

        return searchHistoryItems;
    }

    /**
     * Establish a connection to the database.
     */
    public void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Helper method to delete a search history item from the SQLite database.
     * @param id The search history database ID to be removed
     */
    private void deleteById(long id) {
        database.delete(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY, "_id = " + id, null);
    }

    /**
     * Reset the database by removing all records.
     */
    public void clearHistory() {
        database.delete(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY, null, null);
    }

    /**
     * Helper method to create a SearchHistoryItem from the given SQLite cursor
     * @return The SearchHistoryItem to be used in the UI representing the selected database entry
     */
    private SearchHistoryItem cursorToItem(Cursor c) {
        SearchHistoryItem item = new SearchHistoryItem();
        item.setId(c.getLong(0));
        item.setTerm(c.getString(1));
        return item;
    }
}
