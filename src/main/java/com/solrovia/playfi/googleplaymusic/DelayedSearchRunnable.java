/*
 * First stage of a delayed search: holds the activity and the query, and when run posts a
 * SearchStarter that reads both back from this object.
 */
package com.solrovia.playfi.googleplaymusic;

/**
 * Posts a SearchStarter to the search view after a short delay.
 */
class DelayedSearchRunnable implements Runnable {
    final GooglePlayMusicSearchFragmentActivity activity;
    final String query;

    /**
     * Constructor for the DelayedSearchRunnable.
     */
    DelayedSearchRunnable(GooglePlayMusicSearchFragmentActivity the_activity, String the_query) {
        activity = the_activity;
        query = the_query;
    }

    @Override
    public void run() {
        // Adds another 100 ms on top of any delay this runnable was itself posted with.
        activity.searchView.postDelayed(new SearchStarter(this),100);
    }
}
