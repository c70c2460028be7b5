/*
 * Debounces predictive search while the user types. updateQuery shows progress, cancels any
 * waiting task, stores the query in searchQuery and posts a new PredictiveSearchRunnable 500 ms
 * later on the main looper. As a result, only the last of several quick keystrokes reaches the
 * task. The handler is created in onCreate and must exist before updateQuery or onPause runs, and
 * onPause removes any waiting task.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.tidal.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.widget.TitleCallback;

/**
 * Class which represents the predictive search that is shown while a user is typing a query.
 */

public class PredictiveSearchResultFragment extends SearchResultFragment implements TitleCallback {

    /**
     * Set when a task is posted and cleared only by cancelPendingSearch. Until that method runs,
     * scheduleSearch posts nothing new.
     */
    private Runnable pendingSearch;
    private Handler handler;

    private void cancelPendingSearch() {
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
    }

    private void scheduleSearch() {
       if (pendingSearch == null) {
           pendingSearch = new PredictiveSearchRunnable(this);
           // Example: keystrokes at 0 ms and 300 ms. The second call removes the first task, so
           // the task runs only once, at 800 ms.
           handler.postDelayed(pendingSearch, 500L);
       }
    }

    @Override
    public void onPause() {
        // Cancelling before the superclass pauses keeps a queued task from running after the
        // fragment is paused.
        cancelPendingSearch();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main looper, so the posted task always runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected AbsMultiSectionFragment.ViewMode getViewMode() {
        return AbsMultiSectionFragment.ViewMode.TYPE_PREDICTIVE;
    }

    @Override
    public void setTitle(String s) {
        // The title string is ignored; a title update only turns on the progress indicator.
        showProgress();
    }

    public void updateQuery(String query) {
        // An empty query is ignored here and any waiting task stays posted. SearchFragment handles
        // empty text itself by popping the predictive state.
        if (query.length() > 0) {
            showProgress();
            cancelPendingSearch();
            searchQuery = query;
            scheduleSearch();
        }
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.predictive_search_result_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.predictive_search_result_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalPredictiveSearchResultFragment";
    }
}
