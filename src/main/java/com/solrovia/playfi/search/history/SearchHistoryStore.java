/*
 * Stores search terms per user in the SQLite table search_history, with columns _id, search_term
 * and user_id, through SearchHistoryDbHelper. getHistory and addSearchTerm open the writable
 * database on first use. Adding a term first deletes any case-insensitive match for that user, so
 * each term appears once per user. getHistory returns the rows in reverse cursor order.
 */
package com.solrovia.playfi.search.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrovia.playfi.searchhistory.SearchHistoryDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryStore {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Owns the connection; closeDatabase closes it through the helper.
     */
    private final SearchHistoryDbHelper dbHelper;

    /**
     * The order of this array matters: readEntry and addSearchTerm read position 0 as the id and
     * position 1 as the term.
     */
    private final String[] columns = {"_id",
            "search_term", "user_id"};

    public SearchHistoryStore(Context context){
        dbHelper = new SearchHistoryDbHelper(context);
    }

    public void closeDatabase(){
        dbHelper.close();
    }

    public List<SearchHistoryEntry> getHistory(String userId){
        if(userId == null){
            // A null user gets null back, not an empty list.
            return null;
        }

        List<SearchHistoryEntry> history = new ArrayList<>();

        if(database == null){
            openDatabase();
        }

        String where = "user_id = ? ";
        String[] whereArgs = {userId};

        Cursor cursor = database.query("search_history", columns, where, whereArgs,
                null, null, null);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            SearchHistoryEntry entry = readEntry(cursor);
            history.add(entry);

            cursor.moveToNext();
        }

        // The list is reversed after the full scan, so the last row the cursor returned comes
        // first.
        Collections.reverse(history);

        cursor.close();

        return history;
    }

    public void addSearchTerm(String term, String userId){
        if(term == null || userId == null){
            return;
        }

        ContentValues values = new ContentValues();
        values.put("search_term", term);
        values.put("user_id", userId);

        if(database == null){
            openDatabase();
        }

        // Check if same search term already exists
        String where = "user_id = ? ";
        String[] whereArgs = {userId};
        Cursor cursor = database.query("search_history", columns, where, whereArgs,
                null, null, null);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            // The comparison ignores case, so adding "Jazz" removes an earlier "jazz" for the same
            // user before the insert. The row is deleted while the cursor is still open.
            if(cursor.getString(1).equalsIgnoreCase(term)){
                deleteEntry(cursor.getLong(0));
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Inserted after the duplicate pass, so the re-added term becomes the newest row for the
        // user.
        database.insert("search_history", null, values);
    }

    public void openDatabase(){
        database = dbHelper.getWritableDatabase();
    }

    private void deleteEntry(long id){
        database.delete("search_history", "_id" +
                " = " + id, null);
    }

    public void clearHistory(String userId){
        if(userId == null){
            return;
        }

        // Unlike the other public methods, this does not call openDatabase, so the database must
        // already be open.
        database.delete("search_history",
                "user_id = ? ", new String[]{userId});
    }

    private SearchHistoryEntry readEntry(Cursor cursor){
        SearchHistoryEntry entry = new SearchHistoryEntry();
        // Only the term column is copied; the id and user are not kept in the entry.
        entry.setTerm(cursor.getString(1));

        return entry;
    }
}
