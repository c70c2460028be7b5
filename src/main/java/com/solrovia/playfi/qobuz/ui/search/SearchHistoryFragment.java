/*
 * Lists the current Qobuz user's previous searches and forwards a tapped entry to the parent
 * search fragment. createTask returns a SearchHistoryTask, whose doInBackground calls loadHistory
 * to read the session's stored history for the user id and wrap it in a SearchHistoryDataSet.
 * onPostExecute then broadcasts that set under the success action, or an error code under the
 * failure action. readResults keeps the broadcast set in historyResults, which getResultData,
 * saveState and setTitle share, and getItems2 turns it into a header row followed by one text row
 * per entry. The options menu's clear action empties the stored history and reloads the list.
 */
package com.solrovia.playfi.qobuz.ui.search;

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
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;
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

/**
 * Fragment which handles searching as well as displaying the user's current Qobuz session history.
 */
public class SearchHistoryFragment extends AbstractListFragment implements TitleCallback {

    /**
     * Latest loaded history; null until the first successful load or a state restore.
     */
    private SearchHistoryDataSet historyResults;

    @Override
    protected String getLogTag() {
        return "SearchHistoryFragment";
    }

    @Override
    protected int getPageSize() {
        return 10;
    }

    @Override
    protected int getLimit() {
        return -1;
    }

    @Override
    protected boolean showsSearchHeader() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qobuz.search_history_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.search_history_success";
    }

    @Override
    protected Object getResultData() {
        return historyResults;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the search menu, with its clear-history
        // action, appears.
        setHasOptionsMenu(true);
    }

    @Override
    protected CharSequence getSubtitle() {
        return getString(R.string.Empty_String);
    }

    @Override
    public void setTitle(String title) {
        // A title set before any history has loaded is dropped.
        if (historyResults != null) {
            historyResults.setTitle(title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.qobuz_search_menu, menu);
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createTask(int limit, int offset) {
        return new SearchHistoryTask();
    }

    @Override
    protected List<ListItem> getItems2(final Object resultData) {
        final List<ListItem> items = new ArrayList<>();
        // Anything other than a SearchHistoryDataSet, including null, yields an empty list.
        if (resultData instanceof SearchHistoryDataSet) {
            final SearchHistoryDataSet historyResults = (SearchHistoryDataSet) resultData;
            // The disabled header row is added only when there is at least one entry, so an empty
            // history produces no rows at all.
            if (historyResults.getItems().size() > 0) {
                final ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                listItem.setEnabled(false);
                listItem.setText((CharSequence) getResources().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
                items.add(listItem);
            }

            for (final AutoComplete search : historyResults.getItems()) {
                // Entry rows carry only the label as text and no data object, so onItemClick reads
                // the query back from the text.
                final ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_WITH_DIVIDER);
                listItem.setText((CharSequence) search.getLabel());
                items.add(listItem);
            }
        }
        return items;
    }

    @Override
    protected void onLoadError(Intent intent) {
        Toast.makeText(getHostContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onItemClick(AdapterView<?> l, View v, int position, long id, ListItem listItem) {
        // The row's text is the search label set in getItems2, and it is passed to the parent as
        // the query.
        final String query = (String) listItem.getText();
        openSearch(query);
    }

    @Override
    protected void saveState(Bundle outState, String savedDataKey) {
        outState.putSerializable(savedDataKey, historyResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The search item is consumed here without further action.
            case R.id.action_search:
                return true;

            case R.id.action_clear_history:
                // Clearing uses the same user id as loadHistory. The reload afterwards runs a new
                // task, so the list reflects the now-empty store.
                QobuzSession qobuzSession = QobuzSession.getInstance();
                String accountId = qobuzSession.getUserId();
                qobuzSession.clearSearchHistory(accountId);
                reload();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Sets the same Empty_String resource that getSubtitle returns.
        final View inflated = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) inflated).setText(R.string.Empty_String);
        return inflated;
    }

    @Override
    protected void restoreState(Bundle savedData, String savedDataKey) {
        // Reads back the set stored by saveState under the same key.
        historyResults = (SearchHistoryDataSet) savedData.getSerializable(savedDataKey);
    }

    @Override
    protected int readResults(Intent intent) {
        historyResults = (SearchHistoryDataSet) intent.getSerializableExtra("ResultSet");
        // Returns the entry count, which excludes the header row that getItems2 adds.
        return historyResults.getItems().size();
    }

    /**
     * Opens a full result search fragment for the given text.
     *
     * @param searchText Search text selected by the user.
     */
    private void openSearch(final String searchText) {
        final Fragment fragment = getParentFragment();
        // The parent receives the text through MessageListener; any other parent makes a click
        // throw IllegalStateException.
        if (fragment instanceof MessageListener) {
            ((MessageListener) fragment).onMessage(searchText);
        } else {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of"
                    + "a Fragment implementing ISearchProvider");
        }
    }

    /**
     * Loads the search history stored for the current Qobuz user.
     *
     * @return SearchHistoryDataSet containing the recently searched items.
     */
    private SearchHistoryDataSet loadHistory() {
        QobuzSession qobuzSession = QobuzSession.getInstance();
        String accountId = qobuzSession.getUserId();
        // The history is copied into a fresh list, so the data set never holds the session's own
        // list, and a null history becomes an empty list.
        final List<AutoComplete> searchHistory = qobuzSession.getSearchHistory(accountId);
        final List<AutoComplete> items = new ArrayList<>();

        final SearchHistoryDataSet dataSet = new SearchHistoryDataSet(10);

        if (searchHistory != null) {
            items.addAll(searchHistory);
        }
        dataSet.setItems(items);

        return dataSet;
    }

    private class SearchHistoryTask extends BackgroundTask<Void, Void, QobuzErrorCode> {

        private SearchHistoryDataSet history;

        @Override
        protected QobuzErrorCode doInBackground(final Void... params) {
            QobuzErrorCode error = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                history = loadHistory();
            } catch (SQLException ex) {
                error = QobuzErrorCode.PLAYFI_QOBUZ_DATABASE_OPEARATION_FAILED;
            }
            return error;
        }

        @Override
        protected void onPostExecute(final QobuzErrorCode error) {
            // Success also requires a non-null history, so only a loaded set is ever broadcast as
            // a result.
            if (error == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS && history != null) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", history);
                // NoMoreData is set true because the whole history is loaded in one task,
                // regardless of page size.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // The failure broadcast carries the error code under the extra key shared with
                // AutoCompleteSearchResultsFragment.
                intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", error);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
