/*
 * Predictive station list that debounces typing. Each non-empty query change cancels any queued
 * QueryRunnable and posts a new one on a main-looper Handler 100 ms later, so only the last text
 * typed within that window is searched. fetchStations sends the stored searchQuery, the
 * add-variety flag and the search source to UserSettings. The query comes from the fragment
 * arguments on first creation and from saved state after recreation. In add-variety mode, tapping
 * a station starts AddVarietyTask instead of the usual item action.
 */
package com.solrovia.playfi.pandora.ui.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.pandora.ui.stations.StationListFragment;
import com.solrovia.playfi.pandora.ui.tasks.AddVarietyTask;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.StationResultSet;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.widget.ListItem;

/**
 * List of results shown when typing into a search box.
 * 
 */
public class AutoCompleteSearchResultFragment extends StationListFragment {

    /**
     * Handler used to schedule the execution of {@link #pendingQuery}.
     */
    private Handler handler;

    /**
     * The current string in the search box.
     */
    private String searchQuery;

    /**
     * The Runnable representing a search that will be scheduled after the user
     * finishes typing, cancelled if the user continues typing.
     */
    Runnable pendingQuery;

    /**
     * The search source for these results.
     */
    private String searchSource;

    /**
     * True if this fragment will be selecting a station for add variety,
     * otherwise false.
     */
    private boolean addVariety;

    /**
     * The station that Pandora is attempting to add variety to (if
     * addVariety is true).
     */
    private String stationToken;

    /**
     * If there is a pending query, cancel it.
     */
    private void cancelPendingQuery() {
        // Removing the callback before dropping the reference stops a superseded search from
        // firing later.
        if (pendingQuery != null) {
            handler.removeCallbacks(pendingQuery);
            pendingQuery = null;
        }
    }

    /**
     * Schedule a query to be run after typing has ceased.
     */
    private void schedulePendingQuery() {
        // Posts only when no query is queued, and onQueryChanged cancels first, so every text
        // change restarts the 100 ms wait. Example: typing "a" and then "b" 60 ms later cancels
        // the search for "a", and one search for "ab" runs 100 ms after the second key.
        if (pendingQuery == null) {
            pendingQuery = new QueryRunnable(this);
            handler.postDelayed(pendingQuery, 100);
        }
    }

    @Override
    public void onPause() {
        // Drops any queued search so none is started while the fragment is paused.
        cancelPendingQuery();
        super.onPause();
    }

    @Override
    protected String getFragmentName() {
        return "AutoCompleteSearchResultFragment";
    }

    protected CharSequence getEmptyMessage() {
        return "";
    }

    @Override
    protected StationResultSet fetchStations() throws PandoraException {
        // Always searches with the latest stored text, and searchSource is the R.string.By string
        // loaded in onCreate.
        return UserSettings.getInstance().searchStations(searchQuery, addVariety, searchSource);
    }

    @Override
    protected boolean hasSectionHeaders() {
        return true;
    }

    @Override
    protected boolean isQuickPlay() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getListView().setFooterDividersEnabled(false);
        this.getListView().setHeaderDividersEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            // On recreation the query is left for onRestoreState, so the saved text wins over the
            // original argument.
            if (savedInstanceState == null) {
                searchQuery = args.getString("com.solrovia.playfi.pandora.extra.search_query");
            }
            addVariety = args.getBoolean("com.solrovia.playfi.pandora.extra.add_variety");
            stationToken = args.getString("com.solrovia.playfi.pandora.extra.station_token");
        }
        // Bound to the main looper, so QueryRunnable always runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        searchSource = getString(R.string.By);
    }

    /**
     * Called from the parent fragment when the app detects that the query has
     * changed.
     * 
     * @param newText The new text in the text box
     */
    public void onQueryChanged(String newText) {
        // Only re-query when there's at least 1 character of a query
        if (newText.length() > 0) {
            String tag = "============PANDORA==========";
            AppLog.info(tag, "=============PANDORA============" + "Inside re query()" + "=====newText = " + newText);
            // newText must be non-null because length() is called on it. An empty string skips
            // this block and leaves the previous query and any queued search in place.
            goBack();
            cancelPendingQuery();
            searchQuery = newText;
            schedulePendingQuery();
        }
    }

    @Override
    protected void onRestoreState(Bundle inState, String fragmentName) {
        super.onRestoreState(inState, fragmentName);
        // Reads the same key that onSaveState writes, so the typed query survives recreation.
        searchQuery = inState.getString("com.solrovia.playfi.pandora.extra.search_query");
    }

    @Override
    protected void onSaveState(Bundle outState, String fragmentName) {
        outState.putString("com.solrovia.playfi.pandora.extra.search_query", searchQuery);
        super.onSaveState(outState, fragmentName);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (addVariety) {
            if (item.getData() instanceof PandoraStation) {
                // AddVarietyTask gets the activity, the broadcaster, stationToken and the tapped
                // station's token. In this mode, taps on items whose data is not a
                // PandoraStation do nothing.
                new AddVarietyTask(getActivity(), getBroadcastManager(), stationToken, ((PandoraStation) item.getData()).getToken()).execute();
            }
        } else {
            super.onItemClick(parent, view, position, id, item);
        }
    }

    @Override
    protected String getFailureKey() {
        // These key strings differ from SearchResultFragment's, which keeps predictive and final
        // search outcomes apart.
        return "com.solrovia.playfi.pandora.autocomplete_search_result_fail";
    }

    @Override
    protected String getSuccessKey() {
        return "com.solrovia.playfi.pandora.autocomplete_search_result_success";
    }
}
