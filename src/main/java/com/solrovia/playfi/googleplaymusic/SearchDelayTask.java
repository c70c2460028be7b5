package com.solrovia.playfi.googleplaymusic;

import java.util.TimerTask;

/**
 * Fires when the user stopped typing for the delay: starts the search on the main thread.
 */
class SearchDelayTask extends TimerTask {
    final SearchQueryTextListener listener;

    SearchDelayTask(SearchQueryTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.runOnUiThread(new SearchTaskRunnable(this));
    }
}
