/*
 * Shows the user's earlier Rhapsody searches for one content tab and reruns a search when a row is
 * tapped. LoadHistoryTask reads the stored history off the UI thread, keeps the entries whose tab
 * index equals getContentsTag, and broadcasts them. handleResult then adopts that SearchHistory as
 * the fragment's state, and getItems2 turns it into a header plus one text row per term. saveState
 * and restoreState carry the history across recreation. A tap puts the term at the front of the
 * in-memory history and forwards it to the parent MessageListener.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.searchhistory.SearchHistoryEntry;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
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

/**
 * Fragment displays search history list and on search history item click search is executed with identical term.
 */

public abstract class SearchHistoryFragment2 extends AbstractListFragment implements TitleCallback, Refreshable {

    /**
     * Serializable so it can travel as an intent extra and as a Bundle entry; items is ordered
     * newest first.
     */
    private static class SearchHistory implements Serializable {
        ArrayList<String> items = new ArrayList<>();

        SearchHistory() {
        }

        void addEntry(String item) {
            // Caps the list at DEFAULT_MAX_ITEMS_COUNT: with ten terms stored, adding a new term
            // drops the last one and puts the new term first. The trim runs before the duplicate
            // check, so re-adding a term that is already present in a full list also drops the
            // last entry, leaving nine.
            if (items.size() >= DEFAULT_MAX_ITEMS_COUNT) {
                items.remove(items.size() - 1);
            }

            // remove(Object) deletes the first equal string, so a repeated term moves to the front
            // instead of appearing twice.
            items.remove(item);
            items.add(0, item);
        }
    }

    protected static final int DEFAULT_MAX_ITEMS_COUNT = 10;

    /**
     * Null until a load result or a restored Bundle arrives; setTitle does nothing while it is
     * null.
     */
    private SearchHistory history;

    /**
     * Tab index that stored entries must match to be listed here.
     */
    protected int getContentsTag() {
        return getSearchType();
    }

    /** The results tab whose searches this page lists: 0 artists, 1 albums, 2 tracks. */
    protected abstract int getSearchType();

    @Override
    public void refresh() {
        reloadData();
    }

    @Override
    protected Object getSavedState() {
        return history;
    }

    private SearchHistory loadHistory() {
        ArrayList<String> items = new ArrayList<>();
        SearchHistory history = new SearchHistory();
        // Reads entries for the current Rhapsody user id, keeping the data source's order; a null
        // list yields an empty history. This runs on LoadHistoryTask's background thread, where an
        // SQLException becomes an error code.
        List<SearchHistoryEntry> entries = RhapsodySingleton.getInstance().getSearchHistoryDataSource(getHostContext())
                .getHistory(RhapsodyApi.getInstance().getUserId());
        if (entries != null) {
            for (SearchHistoryEntry entry : entries) {
                if (entry.getTabIndex() == getContentsTag()) {
                    items.add(entry.getTerm());
                }
            }
        }
        history.items = items;
        return history;
    }

    @Override
    public void setTitle(String title) {
        if (history != null) {
            // Changes only the in-memory list, which getSavedState and saveState then hand on.
            history.addEntry(title);
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Rows without a title are ignored.
        if (!TextUtils.isEmpty(item.getTitle())) {

            submitSearch(String.valueOf(item.getTitle()));
        }
    }

    private void submitSearch(String query) {
        // Recording the term before forwarding it puts the term at the front of this list.
        setTitle(query);
        Fragment parent = getParentFragment().getParentFragment();
        // Throws IllegalStateException unless the fragment reached through the two getParentFragment() calls
        // implements MessageListener.
        if (!(parent instanceof MessageListener)) {
            throw new IllegalStateException(
                    "SearchHistoryFragment should be hosted as a child of" +
                            "a Fragment implementing ISearchProvider");
        }
        ((MessageListener) parent).onMessage(query);
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        // Offset and limit are ignored; the whole filtered history comes back from one task, which
        // matches isPaginated returning false.
        return new LoadHistoryTask();
    }

    @Override
    protected List<ListItem> getItems2(Object loadResult) {
        if (loadResult instanceof SearchHistory) {
            List<ListItem> items = new ArrayList<>();
            SearchHistory albumResultSet = (SearchHistory) loadResult;
            // The disabled Previous Searches header is added only when there is at least one term,
            // so an empty history gives an empty item list.
            if ( albumResultSet.items.size() > 0 ) {
                ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                header.setTitle((CharSequence) getResources().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
                header.setEnabled(false);
                items.add(header);
            }
            for (String item : albumResultSet.items) {
                ListItem listItem = new ListItem( ListItemLayout.LIST_ITEM_TEXT);
                listItem.setTitle((CharSequence) item);
                items.add(listItem);
            }
            return items;
        }
        else {
            // Any result other than a SearchHistory is rejected here.
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodySearchHistoryResultSet");
        }
    }

    @Override
    protected void onLoadFailure(Intent error) {
        error.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getBroadcastManager().sendBroadcast(error);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.Empty_String);
        return view;
    }

    @Override
    protected void saveState(Bundle savedInstanceState, String key) {
        savedInstanceState.putSerializable(key, history);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        history = (SearchHistory) savedInstanceState.getSerializable(key);
    }

    @Override
    protected int handleResult(Intent result) {
        // Replaces the current history with the broadcast one; the returned count is the number of
        // terms and does not include the header row.
        history = (SearchHistory) result.getSerializableExtra("ResultSet");
        return history.items.size();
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
    protected int getPageSize() {
        return 10;
    }

    @Override
    protected boolean isPaginated() {
        return false;
    }

    private class LoadHistoryTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {
        private SearchHistory history;

        LoadHistoryTask() {
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                history = loadHistory();
            } catch (SQLException e) {
                // A failed database read becomes the database error code instead of propagating.
                errorCode = RhapsodyErrorCode.PLAYFI_RHAPSODY_DATABASE_OPEARATION_FAILED;
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            if ( errorCode == RhapsodyErrorCode.SUCCESS ) {
                Intent success = new Intent();
                success.setAction(getSuccessAction());
                success.putExtra("ResultSet", history);
                // The history is delivered whole, so a success always reports NoMoreData true.
                success.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(success);
            } else {
                Intent fail = new Intent();
                fail.setAction(getFailAction());
                fail.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", errorCode);
                getBroadcastManager().sendBroadcast(fail);
            }
        }
    }
}
