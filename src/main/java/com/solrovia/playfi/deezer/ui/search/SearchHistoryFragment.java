/*
 * Lists the user's earlier Deezer search queries under a header and hands a tapped query to the
 * parent fragment. Loading runs through AbstractListFragment. createLoadTask returns a
 * SearchHistoryTask, whose doInBackground reads the history from DeezerManager and whose
 * onPostExecute broadcasts a success or a failure Intent. mergeResults takes the SearchHistory
 * from the success Intent, getItems2 turns it into rows, and onSaveState and onRestoreState keep
 * it when the fragment is recreated. The clear-history menu action empties the stored history and
 * reloads the list.
 */
package com.solrovia.playfi.deezer.ui.search;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.PairingResult;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.MessageListener;
import com.solrovia.playfi.widget.TitleCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchHistoryFragment extends AbstractListFragment implements TitleCallback {
    /**
     * Set only by mergeResults and onRestoreState; it is null until one of them has run.
     */
    private SearchHistory searchHistory;

    @Override
    protected Object getData() {
        return searchHistory;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void setTitle(String title) {
        // The field is read once into a local so that the null check and the call use the same
        // object.
        SearchHistory searchHistory = this.searchHistory;
        if (searchHistory != null) {
            searchHistory.setTitle(title);
        }
    }

    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem listItem) {
        // Text rows carry the query from historyItem.getValue() as their title, so the title is
        // the query to search again; the header row is marked not clickable.
        String query = (String) listItem.getTitle();
        openSearchResult(query);
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        // The offset and limit are ignored; each load reads the whole history in one pass.
        return new SearchHistoryTask();
    }

    @Override
    protected List<ListItem> getItems2(Object data) {

        List<ListItem> itemsList = new ArrayList<>();

        if (data instanceof SearchHistory) {
            SearchHistory searchHistory = (SearchHistory) data;
            // The header is added only when there is at least one entry, so an empty history
            // produces no rows at all.
            if (searchHistory.getItems().size() > 0) {
                ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                header.setClickable(false);
                header.setTitle(getResources().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
                itemsList.add(header);
            }
            for (PairingResult historyItem : searchHistory.getItems()) {
                if (historyItem != null) {
                    ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    listItem.setTitle(historyItem.getValue());
                    itemsList.add(listItem);
                }
            }
        }

        return itemsList;
    }

    @Override
    protected void onLoadFailure(Intent resultIntent) {
        Toast.makeText(getHostContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Empty_String);
        return emptyView;
    }

    @Override
    protected void onSaveState(Bundle outState, String key) {
        // The history is saved under the key the base class provides, and onRestoreState reads it
        // back with the same key.
        outState.putSerializable(key, searchHistory);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String key) {
        searchHistory = (SearchHistory) savedInstanceState.getSerializable(key);
    }

    @Override
    protected int mergeResults(Intent resultIntent) {

        // A missing extra, or one of any other type, returns 0 and keeps the previously loaded
        // history.
        if (resultIntent.getSerializableExtra("ResultSet") instanceof SearchHistory) {

            searchHistory = (SearchHistory) (resultIntent.getSerializableExtra("ResultSet"));

            // The number of stored entries is returned to the base class as the count of merged
            // results.
            return (searchHistory.getItems().size());
        }

        return 0;
    }

    @Override
    protected int getPageSize() {
        // Ten matches the capacity passed to SearchHistory in loadSearchHistory.
        return 10;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.search.search_history_load_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.search.search_history_load_success";
    }

    @Override
    protected String getFragmentName() {
        return "DeezerSearchHistoryFragment";
    }

    @Override
    protected int getDefaultPosition() {
        // No row is selected by default.
        return AdapterView.INVALID_POSITION;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_clear_history) {
            // The stored history is cleared first so that the following reload reads the now empty
            // history.
            DeezerManager.getInstance().clearSearchHistory();
            reload();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.log(TAG, "onCreateOptionsMenu [" + this + "]");
        // The clear-history item is added before the base class adds its own menu items.
        inflater.inflate(R.menu.generic_search_clear_history_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean isHistoryEnabled() {
        return true;
    }

    private void openSearchResult(String query) {
        // The parent fragment must handle the selected previous search.
        Fragment parent = getParentFragment();
        // The query is sent as a message to the parent. Hosted under any parent that is not a
        // MessageListener, a tap throws IllegalStateException.
        if (parent instanceof MessageListener) {
            ((MessageListener) parent).onMessage(query);
        } else {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of"
                    + "a Fragment implementing ISearchProvider");
        }
    }

    private SearchHistory loadSearchHistory() {
        // The results are copied into a new list, and a null result from DeezerManager leaves the
        // history empty.
        List<PairingResult> searchWords = new ArrayList<>();

        List<PairingResult> results = DeezerManager.getInstance().getSearchHistory();
        // The capacity of ten matches getPageSize.
        SearchHistory searchHistory = new SearchHistory(10);
        if (results != null) {
            searchWords.addAll(results);
        }
        searchHistory.setItems(searchWords);
        return searchHistory;
    }

    /**
     * <p>
     * A background task that loads the previous search terms and broadcasts the outcome to the fragment.
     * </p>
     */
    private class SearchHistoryTask extends BackgroundTask<Void, Void, DeezerErrorCode> {

        private SearchHistory searchHistory;

        @Override
        protected DeezerErrorCode doInBackground(Void... params) {

            DeezerErrorCode responseCode = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;

            try {
                // Load the stored search history.
                searchHistory = loadSearchHistory();
            } catch (SQLException e) {
                // Only SQLException is turned into an error code; any other exception is not
                // caught here.
                responseCode = DeezerErrorCode.PLAYFI_DEEZER_QUERY_INVALID_ERROR;
            }

            return responseCode;
        }

        @Override
        protected void onPostExecute(DeezerErrorCode responseCode) {
            super.onPostExecute(responseCode);

            // Success needs both a success code and a loaded history; otherwise the failure
            // broadcast is sent.
            if ((responseCode == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) && (searchHistory != null)) {
                Intent successIntent = new Intent();
                successIntent.setAction(getSuccessAction());
                successIntent.putExtra("ResultSet", searchHistory);
                // The whole history arrives in one load, so the base class is told that no more
                // data follows.
                successIntent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(successIntent);
            } else {
                // Broadcast a failure Intent that carries the error code.
                Intent errorIntent = new Intent();
                errorIntent.setAction(getFailAction());
                // The failure Intent carries the error code under the same extra key that
                // AutoCompleteSearchTask uses.
                errorIntent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", responseCode);
                getBroadcastManager().sendBroadcast(errorIntent);
            }
        }
    }
}
