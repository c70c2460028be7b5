/*
 * Connects a SearchView to a SearchListFragment. Typed text is stored in the fragment's
 * searchQuery and reported only when it differs. A submitted query is trimmed, stored and then
 * reported. When search is disabled, both callbacks return false, leaving the SearchView to handle
 * the event itself.
 */
package com.solrovia.playfi.widget;

import androidx.appcompat.widget.SearchView;

@SuppressWarnings("RedundantSuppression")
class SearchQueryListener implements SearchView.OnQueryTextListener {

    final SearchListFragment fragment;

    SearchQueryListener(SearchListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        boolean queryTextChanged = false;
        if (fragment.isSearchEnabled()) {
            // A null stored query never matches, so the first change is always reported. For
            // example, if "ab" is stored and "ab" arrives, nothing is reported, yet the method
            // still returns true.
            boolean isContained = fragment.searchQuery != null
                    && newText.contentEquals(fragment.searchQuery);
            if (!isContained) {
                fragment.searchQuery = newText;
                fragment.onSearchChange(newText);
            }
            queryTextChanged = true;
        }
        return queryTextChanged;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        boolean queryTextSubmitted = false;
        if (fragment.isSearchEnabled()) {
            // Trimming is applied before storing, so " jazz " is saved and sent to onMessage as
            // "jazz". onSearchCleared runs after that.
            fragment.searchQuery = query.trim();
            fragment.onMessage(fragment.searchQuery);
            fragment.onSearchCleared();
            queryTextSubmitted = true;
        }
        return queryTextSubmitted;
    }
}
