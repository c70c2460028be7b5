/*
 * Lists previous search queries under a header and forwards a tapped query to the parent fragment
 * as a message. The list is read from the search history database by a LoadHistoryTask, which
 * broadcasts it under this fragment's success or failure action; handleResult takes the
 * SearchHistory from the success intent and getItems2 turns it into rows. The history reloads on
 * every resume, can be wiped from the clear-history menu, and is serialized into the saved-state
 * bundle.
 */
package com.solrovia.playfi.qqmusic.ui.search;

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
import com.solrovia.playfi.qqmusic.ui.QQMusicUiHelper;
import com.solrovia.playfi.sdk.qqmusic.QQMusicResult;
import com.solrovia.playfi.qqmusic.search.SearchHistoryItem;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.MessageListener;
import com.solrovia.playfi.widget.TitleCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchHistoryFragment extends AbstractListFragment implements TitleCallback {
    /**
     * Serializable so that saveState and restoreState can put it in a Bundle and LoadHistoryTask
     * can carry it as an Intent extra.
     */
    private static class SearchHistory implements Serializable {
        /**
         * List of items stored in the search history.
         */
        ArrayList<String> items = new ArrayList<>();

        /**
         * Count of items in the list.
         */
        int count = 0;

        /** Constructors **/
        SearchHistory() { }

        /**
         * Insert item into the history list and make sure the list does not hold more than 10 items.
         *
         * @param item {@link String} to be inserted.
         */
        void addToHistory(String item) {
            // Keeps the newest first with at most 10 entries: an equal entry is moved, not
            // duplicated, and the oldest drops off. Example: [b, a] plus a gives [a, b]; ten
            // entries plus a new query grow to 11 and lose the last. count is not changed here.
            items.remove(item);
            items.add(0, item);
            if (items.size() > 10) {
                items.remove(items.size()-1);
            }
        }
    }

    /**
     * Null until a load result arrives or saved state is restored; setTitle adds nothing while it
     * is null.
     */
    private SearchHistory history;

    /** {@inheritDoc} */
    @Override
    protected void onItemClick(AdapterView<?> l, View v, int position, long id, ListItem listItem) {
        // Query rows carry their query string as data, set in getItems2.
        String query = (String) listItem.getData();
        forwardSearch(query);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isPagingDisabled() {
        // The whole history arrives in one load, so paging is turned off.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean shouldReloadOnResume() {
        // Reads the database again on each resume instead of keeping the rows from the last load.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tell the system that this fragment provides menu items.
        setHasOptionsMenu(true);
    }

    /** {@inheritDoc}
     *
     *  Listen for search. Add new search query to history...
     * */
    @Override
    public void setTitle(String query) {
        // Adds only to the in-memory list, moving the query to the top; the database is not
        // written here.
        if (history != null) {
            history.addToHistory(query);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected Object getResultSet() {
        return history;
    }

    /** {@inheritDoc} */
    @Override
    protected CharSequence getHeaderTitle() {
        return "";
    }

    /** {@inheritDoc} */
    @Override
    protected BackgroundTask2<Void, Void, ?> createTask(int startPosition, int offset) {
        // Start position and offset are ignored; each load reads the full history.
        return new LoadHistoryTask();
    }

    /** {@inheritDoc} */
    @Override
    protected List<ListItem> getItems2(Object resultSet) {
        List<ListItem> items = new ArrayList<>();
        if (resultSet != null) {
            SearchHistory searchHistory = (SearchHistory) resultSet;
            // The Previous Searches header appears only when at least one query exists, so an
            // empty history produces no rows at all.
            if (searchHistory.items.size() > 0) {
                ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                header.setEnabled(false);
                header.setText((CharSequence) getResources().getString(R.string.Previous_Searches)
                        .toUpperCase(Locale.getDefault()));
                items.add(header);
            }
            for (String query : searchHistory.items) {
                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                item.setText((CharSequence) query);
                // The query doubles as the row's data, which onItemClick casts back to String.
                item.setData((Object) query);
                items.add(item);
            }
        }
        return items;
    }

    /** {@inheritDoc} */
    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        history = (SearchHistory) savedInstanceState.getSerializable(key);
    }

    /** {@inheritDoc} */
    @Override
    protected void saveState(Bundle outState, String key) {
        outState.putSerializable(key, history);
    }

    /** {@inheritDoc} */
    @Override
    protected int handleResult(Intent intent) {
        // Expects the success intent from LoadHistoryTask, whose ResultSet extra is a
        // SearchHistory; returns its item count, for example 3 for three stored queries.
        history = (SearchHistory) intent.getSerializableExtra("ResultSet");
        return history.items.size();
    }

    /** {@inheritDoc} */
    @Override
    protected int getMenuResourceId() {
        // Returns -1 here; this fragment's menu is inflated directly in onCreateOptionsMenu.
        return -1;
    }

    /** {@inheritDoc} */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        // The layout's root view must be a TextView for this cast to succeed.
        TextView text = (TextView) view;
        text.setText(R.string.Empty_String);

        return view;
    }

    /** {@inheritDoc} */
    @Override
    protected int getItemLimit() {
        // Matches the ten-entry cap kept by addToHistory.
        return 10;
    }

    /**
     * Forwards search terms to next step in search flow.
     *
     * @param query {@link String}
     */
    private void forwardSearch(String query) {
        Fragment parentFragment = getParentFragment();
        // The parent must implement MessageListener; otherwise tapping a query throws
        // IllegalStateException.
        if (!(parentFragment instanceof MessageListener)) {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of"
                    + "a Fragment implementing ISearchProvider");
        }

        ((MessageListener) parentFragment).onMessage(query);
    }

    /**
     * Loads search history from the search history database.
     *
     * @return {@link SearchHistory}
     */
    private SearchHistory loadHistory() {

        List<SearchHistoryItem> providerList;
        //Load history
        ArrayList<String> historyList = new ArrayList<>();
        // Runs on the LoadHistoryTask background thread and opens the database with the
        // application context; an SQLException here is caught by the task.
        providerList = QQMusicUiHelper.getInstance().getSearchHistoryDatabase(getHostContext().getApplicationContext()).getSearchHistory();
        SearchHistory searchHistory = new SearchHistory();
        // Terms keep the database's order; a null list leaves an empty history with count 0.
        if (providerList != null) {
            for (SearchHistoryItem provider:providerList){
                historyList.add(provider.getTerm());
            }

            searchHistory.count = providerList.size();
        }

        searchHistory.items = historyList;
        return searchHistory;
    }

    /** {@inheritDoc} */
    @Override
    protected void showLoadError(Intent errorIntent) {
        Toast.makeText(getHostContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.log(TAG, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.generic_search_clear_history_menu, menu);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int i = item.getItemId();
        // Clearing wipes the database, then reload reads it again, so the list empties.
        if (i == R.id.action_clear_history) {
            QQMusicUiHelper.getInstance().getSearchHistoryDatabase(getHostContext().getApplicationContext()).clearHistory();
            reload();
            return true;
        } else if (i == R.id.action_search) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    /** {@inheritDoc} */
    @Override
    protected String getScreenName() {
        return "QQMusicSearchHistoryFragment";
    }

    /** {@inheritDoc} */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.QQMusic.search_history_success";
    }

    /** {@inheritDoc} */
    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.QQMusic.search_history_fail";
    }

    /**
     * Background task that loads the local search history.
     */
    private class LoadHistoryTask extends BackgroundTask<Void, Void, QQMusicResult> {
        /**
         * Filled by doInBackground on the background thread and read in onPostExecute for the
         * success broadcast.
         */
        private SearchHistory searchHistory;

        /** {@inheritDoc} */
        @Override
        protected QQMusicResult doInBackground(Void... params) {
            QQMusicResult tuneInError = QQMusicResult.SUCCESS;

            try {
                searchHistory = loadHistory();
            } catch (SQLException e) {
                // Only SQLException is mapped to the database-failure result; other exceptions
                // propagate.
                tuneInError = QQMusicResult.QQMUSIC_DATABASE_OPEARATION_FAILED;
            }

            return tuneInError;
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(QQMusicResult error) {
            if (error == QQMusicResult.SUCCESS) {
                Intent successIntent = new Intent();
                successIntent.setAction(getSuccessAction());
                successIntent.putExtra("ResultSet", searchHistory);
                // NoMoreData is always true because the whole history is delivered in one result.
                successIntent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(successIntent);

            } else {
                Intent errorIntent = new Intent();
                errorIntent.setAction(getFailureAction());
                // The failure broadcast carries the QQMusicResult as its error-code extra;
                // showLoadError just shows a short toast.
                errorIntent.putExtra("com.solrovia.playfi.qqmusic.extra.error_code", error);
                getBroadcastManager().sendBroadcast(errorIntent);
            }
        }
    }
}
