/*
 * Track list page of the predictive search results. It keeps the current query, taken first from
 * its arguments and later from onQueryChanged, and it writes that query into the TrackListParams
 * each time buildListParams is called. A new non-empty query cancels pending requests, drops the
 * old result set and reloads the list. setMenuVisibility ties listening to the player to whether
 * the page is shown: it registers for the current zone when the page becomes visible and
 * unregisters when it is hidden.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.rhapsody.ui.ContentType;
import com.solrovia.playfi.rhapsody.ui.TrackListParams;
import com.solrovia.playfi.rhapsody.ui.userlibrary.AbstractTrackListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

/**
 * Fragment that displays Rhapsody tracks for the predictive search results UI.
 */
public class PredictiveTracksSearchResultsFragment extends AbstractTrackListFragment implements SearchQueryListener {
    /**
     * Holds the current search text. It is null when there are no arguments or the key is missing,
     * and only non-empty text replaces it.
     */
    private String searchQuery;

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLogTag() {
        return "RhapsodyPredictiveTracksSearchResultsFragment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.predictive_tracks_search_result_fail";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.predictive_tracks_search_result_success";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ContentType getSourceType() {
        return ContentType.SEARCH;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object buildListParams() {
        // The cast requires the superclass to return a TrackListParams. The current search
        // query is attached as its parameter, so the list request uses the latest text.
        TrackListParams searchOrdererer = (TrackListParams) super.buildListParams();
        searchOrdererer.setParameter((Object)searchQuery);
        return searchOrdererer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getListThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The view is inflated without a parent, and the cast below requires the layout's root to
        // be a TextView.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.No_Search_Results_Found);
        return view;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    protected int getProgressLayoutResId() {
        // This page uses a search-specific progress layout instead of the default one.
        return R.layout.rhapsody_list_search_progress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, searchQuery stays null until the first onQueryChanged call.
        if(args!=null) {
            searchQuery = args.getString("com.solrovia.playfi.rhapsody.extra.search_query");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getHeaderLayoutResId() {
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        AppLog.log(logTag, "setMenuVisibility this [" + this + "], visible: " + menuVisible);
        super.setMenuVisibility(menuVisible);
        // The flag is set before the null check, so it follows visibility even when no player or
        // session is available.
        listenToPlayer = menuVisible;

        if (player != null && playerSession != null) {
            // On becoming visible, the items are refreshed first and then the page registers for
            // the current zone; hiding the page unregisters it from the current zone.
            if (listenToPlayer) {
                notifyItemsChanged(false);
                player.registerListener(this, playerSession.getCurrentZone());
            } else {
                player.unregisterListener(this, playerSession.getCurrentZone());
            }
        }
    }

    @Override
    public void onQueryChanged(String query) {
        // Empty text is ignored, which leaves the previous results on screen.
        if (query.length() > 0) {
            // Pending requests are cancelled before the query is replaced and the result set is
            // cleared. reloadListView therefore starts from an empty list, and any params built
            // for it carry the new text.
            cancelPendingRequests();
            searchQuery = query;
            setResultSet((RhapsodyTrackResultSet) null);
            reloadListView();
        }
    }
}
