/*
 * Package-private callback that delivers a new search query; the predictive search fragments rerun
 * their search when the query is not empty.
 */
package com.solrovia.playfi.rhapsody.ui.search;

/**
 * <p>
 * Interface for being notified of search query changes</p>
 */
interface SearchQueryListener {
    void onQueryChanged(String query);
}
