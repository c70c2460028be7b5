/*
 * Shows artist search results for a query that changes as the user types, on top of
 * ArtistListFragment's paged list. The initial query is read from the fragment arguments in d, and
 * onQueryChanged replaces it, clears the current results and reloads. SearchArtistsTask fetches
 * each page through rhapsodySession.searchArtists using the query, offset and limit current when
 * it runs. It then broadcasts a success intent with the result set and a NoMoreData flag, or a
 * fail intent with the error code.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.rhapsody.ui.userlibrary.ArtistListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

/**
 * <p>
 * Predictive Artists Search Fragment.</p>
 */
public class PredictiveArtistsSearchFragment extends ArtistListFragment implements SearchQueryListener {

    /**
     * Read by SearchArtistsTask in its background step, so a change made before that step runs is
     * what gets searched.
     */
    private String searchQuery;

    @Override
    public void onQueryChanged(String query) {
        // An empty query leaves the current results in place; a null query throws on length().
        if (query.length() > 0) {
            // Clearing load state and the result set before reloadData keeps artists and paging
            // from the previous query out of the new one.
            resetLoadState();
            searchQuery = query;
            setResultSet((RhapsodyArtistResultSet)null);
            reloadData();
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(R.string.No_Search_Results_Found);
        return view;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new SearchArtistsTask(offset, limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        // Without arguments searchQuery stays null until the first non-empty onQueryChanged.
        Bundle arguments = getArguments();
        if (arguments != null) {
            searchQuery = arguments.getString("com.solrovia.playfi.rhapsody.extra.search_query");
        }
    }

    @Override
    protected String getItemAction() {
        // Same artist-contents action as TopArtistsFragment, so tapping an artist opens the same
        // screen from either list.
        return "com.solrovia.playfi.rhapsody.artist_contents_fragment";
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.rhapsody.predictive_artists_search_result_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.predictive_artists_search_result_success";
    }

    @Override
    protected int getMaxCount() {
        return -1;
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyPredictiveArtistsSearchResultsFragment";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.rhapsody_list_search_progress;
    }

    private class SearchArtistsTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {
        /**
         * Stays null if searchArtists throws or returns null.
         */
        private RhapsodyArtistResultSet resultSet;
        private final int offset;
        private final int limit;

        SearchArtistsTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;

            try {
                // the call declares no RhapsodyException, so the catch below needs this
                if (false) {
                    throw (RhapsodyException) null;
                }
                resultSet = rhapsodyService.searchArtists(searchQuery, offset, limit);
            } catch (RhapsodyException e) {
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                // A success with a null result set sends no broadcast.
                if (resultSet != null) {
                    Intent success = new Intent();
                    success.setAction(getSuccessAction());
                    success.putExtra("ResultSet", resultSet);
                    boolean noMoreData = false;
                    // A null artist array leaves NoMoreData false. Otherwise offset plus artist
                    // count is compared with the artist count: offset 0 with 15 artists gives 15
                    // == 15, true; offset 20 with 15 gives 35 == 15, false.
                    if (resultSet.getArtists() != null) {
                        noMoreData = (resultSet.getOffset() + (resultSet.getArtists()!=null?resultSet.getArtists().length:0) == resultSet.getArtists().length);
                    }
                    success.putExtra("NoMoreData", noMoreData);
                    getBroadcastManager().sendBroadcast(success);
                }
            } else {
                Intent fail = new Intent();
                fail.setAction(getFailAction());
                // The fail intent carries the error code under the shared Rhapsody extra key.
                fail.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", errorCode);
                getBroadcastManager().sendBroadcast(fail);
            }
        }
    }
}
