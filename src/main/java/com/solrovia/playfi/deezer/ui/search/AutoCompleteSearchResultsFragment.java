package com.solrovia.playfi.deezer.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.SearchType;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * A fragment that provides a list of Deezer search results for auto complete search
 * </p>
 */
public class AutoCompleteSearchResultsFragment extends AbstractListFragment {
    /**
     * Latest auto-complete results. getData returns this field, and it is saved and restored with
     * the fragment state. It is null until a load succeeds and again after updateQuery.
     */
    private TrackDataSet resultSet;
    private String       searchQuery;

    @Override
    protected Object getData() {
        return resultSet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(TAG, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        // Get the user's search query from the arguments bundle.
        if (getArguments() != null) {
            // This key must match the one DeezerSearchFragment uses when it builds this fragment's
            // arguments. Without arguments the query stays null.
            searchQuery = getArguments().getString("com.solrovia.playfi.deezer.extra.search_query");
        }
    }

    /**
     * <p>
     * Updates the fragment's search query and triggers a reload.
     * </p>
     *
     * @param query The new search query
     */
    public void updateQuery(String query) {
        // An empty query is ignored, so the list keeps the previous query and its results.
        if (query.length() > 0) {
            // Only a non-empty query replaces the current one and reloads the results.
            resetList();
            searchQuery = query;
            // Dropped so the previous query's results are not saved or returned by getData while
            // the new load runs.
            resultSet = null;
            reload();
        }
    }

    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem item) {
        // Clicks do nothing unless the parent is DeezerSearchFragment and the row carries a Track.
        // The chosen title then becomes a full search of type TRACKS.
        if (getParentFragment() instanceof DeezerSearchFragment && item.getData() instanceof Track) {
            // If this fragment is a child of Deezer's search fragment, then perform a final search for the specified
            // track title.
            Track track = (Track) item.getData();
            ((DeezerSearchFragment) getParentFragment()).search(track.getTitle(), String.valueOf(SearchType.TRACKS));
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        // Offset and limit are unused. Each load fetches the whole auto-complete set for the
        // current query in one request.
        return new AutoCompleteSearchTask();
    }

    @Override
    protected List<ListItem> getItems2(Object data) {
        List<ListItem> items = new ArrayList<>();

        if (data instanceof TrackDataSet) {
            // Convert each of the TrackDataSet's Track results into a text-only ListItem.
            TrackDataSet trackSet = (TrackDataSet) data;
            List<Track> tracks = trackSet.getTracks();
            if (tracks != null) {
                for (Track track : tracks) {
                    // Null tracks are skipped, so there can be fewer rows than tracks in the data
                    // set.
                    if (track != null) {
                        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                        item.setTitle(track.getTitle());
                        item.setData(track);
                        items.add(item);
                    }
                }
            }
        }

        return items;
    }

    @Override
    protected void onLoadFailure(Intent resultIntent) {
        Toast.makeText(getHostContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onSaveState(Bundle outState, String key) {
        outState.putSerializable(key, resultSet);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getString(R.string.No_Matches_Found));
        return emptyView;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String key) {
        resultSet = (TrackDataSet) savedInstanceState.getSerializable(key);
    }

    @Override
    protected int mergeResults(Intent resultIntent) {
        // Replaces the results rather than appending to them, since each query has a single page.
        // Returns 0 when the broadcast carries no result set.
        resultSet = (TrackDataSet) resultIntent.getSerializableExtra("ResultSet");
        return resultSet != null ? resultSet.getTracks().size() : 0;
    }

    @Override
    protected int getPageSize() {
        // Zero because results arrive as one set and the task always reports NoMoreData.
        return 0;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.deezer.autocomplete_search_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.autocomplete_search_success";
    }

    @Override
    protected String getFragmentName() {
        return "DeezerAutoCompleteSearchResultsFragment";
    }

    @Override
    protected int getDefaultPosition() {
        // No row is preselected.
        return AdapterView.INVALID_POSITION;
    }

    /**
     * <p>
     * A background task that fetches auto-complete search results and broadcasts the outcome to the fragment.
     * </p>
     */
    public class AutoCompleteSearchTask extends BackgroundTask<Void, Void, DeezerErrorCode> {
        /**
         * Separate from the fragment's resultSet. It is written in doInBackground and reaches the
         * fragment only through the success broadcast.
         */
        private TrackDataSet resultSet;

        @Override
        protected DeezerErrorCode doInBackground(Void... params) {
            DeezerErrorCode response = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;

            try {
                // Request auto-complete search results from DeezerManager
                resultSet = DeezerManager.getInstance().getAutoCompleteResults(searchQuery);
            } catch (DeezerException e) {
                // Only DeezerException is turned into an error code here; other exceptions are not
                // caught.
                response = e.getErrorEnum();
            }

            return response;
        }

        @Override
        protected void onPostExecute(DeezerErrorCode response) {
            if (response == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) {
                // Broadcast a success Intent that contains the fetched search results.
                Intent successIntent = new Intent();
                successIntent.setAction(getSuccessAction());
                successIntent.putExtra("ResultSet", resultSet);
                // Always true, because auto-complete results have no further pages.
                successIntent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(successIntent);
            } else {
                // Broadcast a failure Intent that carries the error code.
                Intent errorIntent = new Intent();
                errorIntent.setAction(getFailAction());
                errorIntent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", response);
                getBroadcastManager().sendBroadcast(errorIntent);
            }
        }
    }
}
