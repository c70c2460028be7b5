/*
 * Deferred search step posted by AutoCompleteSearchResultFragment's handler: when run, it clears the
 * owner's pending query and has the owner load its stations for the query again, but only while
 * owner.getView() returns non-null.
 */
package com.solrovia.playfi.pandora.ui.search;

/**
 * Runnable that queries Pandora for search results, based on the "pending"
 * query used in
 * {@link AutoCompleteSearchResultFragment}.
 * 
 */

class QueryRunnable implements Runnable {
    /**
     * The fragment whose search this runnable starts, held for as long as the runnable is queued
     * on the handler.
     */
    final AutoCompleteSearchResultFragment owner;

    QueryRunnable(AutoCompleteSearchResultFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // When owner.getView() is null the runnable does nothing, so the queued search is dropped
        // rather than run.
        if (owner.getView() != null) {

            // clear out this pending query
            owner.pendingQuery = null;

            owner.refreshStations();
        }
    }
}
