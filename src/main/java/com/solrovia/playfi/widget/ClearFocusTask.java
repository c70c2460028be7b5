package com.solrovia.playfi.widget;

/**
 * Removes focus from the {@link androidx.appcompat.widget.SearchView} in the enclosing fragment.
 */
class ClearFocusTask implements Runnable {
    final SearchListFragment owner;

    ClearFocusTask(SearchListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted with a 100 ms delay by clearSearchFocus rather than run directly.
        owner.searchView.clearFocus();
    }
}
