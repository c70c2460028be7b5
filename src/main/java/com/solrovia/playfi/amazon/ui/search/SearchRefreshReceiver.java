/*
 * Receives the track-URL-expired broadcast for an AmazonSearchFragment. When that fragment is
 * showing predictive results, it reruns the search for the query carried in the intent so the list
 * is rebuilt. It reads and replaces the fragment's searchTask field directly. That field is the
 * same slot the fragment's own query-change handling uses, so only one search task is tracked at a
 * time.
 */
package com.solrovia.playfi.amazon.ui.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.amazon.tasks.AmazonSearchTask;
import com.solrovia.playfi.widget.AsyncTaskHandle;

/**
 * Listens for broadcasts sent when a track URL has expired and refreshes the predictive search results.
 */
class SearchRefreshReceiver extends BroadcastReceiver
{
    /**
     * Held for the receiver's whole life; the fragment creates a new receiver on each attach and
     * passes itself in here.
     */
    final AmazonSearchFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment The parent AmazonSearchFragment to be refreshed.
     */
    SearchRefreshReceiver(final AmazonSearchFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Only this action is acted on, and it is the only action the fragment adds to the filter
        // it registers this receiver with.
        if (intent.getAction().equals("com.solrovia.playfi.amazon.track_url_expired_refresh_search_list"))
        {
            AppLog.log(fragment.logTag, "refresh list on track url expired..");

            final String currentState = fragment.getCurrentState();

            // reload the list so the user can play the selected track
            final String searchQuery = intent.getStringExtra("com.solrovia.playfi.amazon.extra.search_query");

            // determine the currently active fragment
            if (currentState.equals(AmazonSearchFragment.SearchState.STATE_PREDICTIVE_SEARCH.getLabel()))
            {
                // cancel any pending search request
                if (fragment.searchTask != null && fragment.searchTask.getStatus() != AsyncTaskHandle.TaskStatus.FINISHED)
                {
                    // The unfinished task is cancelled and the slot cleared before it is reused,
                    // so the old and new searches are never both tracked.
                    fragment.searchTask.cancel(true);
                    fragment.searchTask = null;
                }

                // The new task reports through the fragment's broadcastManager, the same one used
                // for queries typed into the search view.
                fragment.searchTask = new AmazonSearchTask(searchQuery, fragment.broadcastManager);
                fragment.searchTask.execute();
            }
        }
    }
}
