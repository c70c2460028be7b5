/*
 * Second stage of a delayed search: copies the pending query onto the search activity and starts a
 * fresh SearchTask with it.
 */
package com.solrovia.playfi.googleplaymusic;

/**
 * SearchStarter starts the search task for the pending query.
 */
class SearchStarter implements Runnable {
    final DelayedSearchRunnable pending;

    /**
     * Constructor for the SearchStarter Runnable
     * @param the_pending   the DelayedSearchRunnable calling this
     */
    SearchStarter(DelayedSearchRunnable the_pending) {
        pending = the_pending;
    }

    @Override
    public void run() {
        pending.activity.searchQuery = pending.query;
        // A new task is built on every run because an AsyncTask instance can only be executed
        // once.
        pending.activity.searchTask = pending.activity.new SearchTask();
        pending.activity.searchTask.execute(pending.query);
    }
}
