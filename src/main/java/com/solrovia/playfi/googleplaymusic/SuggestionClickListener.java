/*
 * Handles taps on search suggestions by reading the first text column from the suggestions
 * adapter's cursor and submitting that text as the query of the activity's search view.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.SearchManager;
import android.database.Cursor;

import androidx.appcompat.widget.SearchView;

/**
 * Suggestion on click listener.
 */
class SuggestionClickListener implements SearchView.OnSuggestionListener {
    final GooglePlayMusicSearchFragmentActivity activity;

    SuggestionClickListener(GooglePlayMusicSearchFragmentActivity the_activity) {
        activity = the_activity;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returns false, so the search view handles the selection of a suggestion itself.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        Cursor cursor = activity.searchView.getSuggestionsAdapter().getCursor();
        String term = cursor.getString(
                cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
        activity.searchView.setQuery(term, true);
        // Returning true tells the search view the click was handled here, so it does not launch
        // the suggestion itself.
        return true;

    }
}
