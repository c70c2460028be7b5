/*
 * Saves a submitted Tidal search term in the user's search history, off the main thread.
 */
package com.solrovia.playfi.tidal.ui;

import com.solrovia.playfi.search.history.SearchHistoryStore;

/**
 * Runnable started by {@link TidalManager#startBackgroundRequest(String, String)}.
 */
class BackgroundRequest implements Runnable {

    private final TidalManager manager;
    private final String term;
    private final String userName;

    BackgroundRequest(TidalManager manager, String term, String userName) {
        this.manager = manager;
        this.term = term;
        this.userName = userName;
    }

    @Override
    public void run() {
        SearchHistoryStore store = manager.imageLoader;
        if (store != null && term != null && !term.trim().isEmpty()) {
            store.addSearchTerm(term, userName);
        }
    }
}
