/*
 * Shows album search results for a query that changes as the user types, on top of
 * AlbumListFragment's paged list. The first query comes from the fragment arguments when d runs,
 * and later ones arrive through onQueryChanged, which resets the list and reloads. Each page is
 * fetched by SearchAlbumsTask using the current searchQuery, offset and limit. The outcome is
 * broadcast with this fragment's success or fail action, and load failures are rebroadcast under
 * the shared Rhapsody on_load_failure action.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.rhapsody.ui.userlibrary.AlbumListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

/**
 * <p>
 * Predictive Album Search Fragment.</p>
 */
public class PredictiveAlbumsSearchFragment extends AlbumListFragment implements SearchQueryListener {

    /**
     * Read by SearchAlbumsTask when it runs, so the search uses whatever query is set at that
     * moment rather than at task creation.
     */
    private String searchQuery;

    @Override
    public void onQueryChanged(String query) {
        // An empty query is ignored and leaves the current results on screen; a null query throws
        // here.
        if (query.length() > 0) {
            // Load state and the shown result set are cleared before reloadData, so the old albums
            // and paging state do not carry into the new search.
            resetLoadState();
            searchQuery = query;
            setResultSet((RhapsodyAlbumResultSet)null);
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
        return new SearchAlbumsTask(offset, limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        // The arguments are optional; without them searchQuery stays null until onQueryChanged
        // sets it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            searchQuery = arguments.getString("com.solrovia.playfi.rhapsody.extra.search_query");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.rhapsody_list_search_progress;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected int getMaxCount() {
        return -1;
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyPredictiveAlbumsSearchResultsFragment";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.rhapsody.predictive_albums_search_result_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.predictive_albums_search_result_success";
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        // The incoming failure intent is reused with only its action replaced, so any extras it
        // already holds are sent on as well.
        getBroadcastManager().sendBroadcast(intent);
    }

    private class SearchAlbumsTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {
        /**
         * Null if searchAlbums throws or returns null.
         */
        private RhapsodyAlbumResultSet resultSet;
        private final int offset;
        private final int limit;

        SearchAlbumsTask(int offset, int limit) {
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
                resultSet = rhapsodySession.searchAlbums(searchQuery, offset, limit);
            } catch (RhapsodyException e) {
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                // A successful call that returns a null result set broadcasts nothing.
                if (resultSet != null) {
                    Intent success = new Intent();
                    success.setAction(getSuccessAction());
                    success.putExtra("ResultSet", resultSet);

                    boolean noMoreData = false;
                    // NoMoreData stays false when the album array is null. Otherwise it compares
                    // offset plus album count with the album count: offset 0 with 20 albums gives
                    // 20 == 20, true; offset 20 with 20 albums gives 40 == 20, false.
                    if (resultSet.getAlbums() != null) {
                        noMoreData = (resultSet.getOffset() + (resultSet.getAlbums()!=null?resultSet.getAlbums().length:0) == resultSet.getAlbums().length);
                    }

                    success.putExtra("NoMoreData", noMoreData);
                    getBroadcastManager().sendBroadcast(success);
                }
            } else {
                Intent fail = new Intent();
                fail.setAction(getFailAction());
                // The error code goes under the shared Rhapsody error-code extra key.
                fail.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", errorCode);
                getBroadcastManager().sendBroadcast(fail);
            }
        }
    }
}
