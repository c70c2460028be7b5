/*
 * Shows earlier search terms as a list and passes a tapped term to the hosting fragment. Loading
 * goes through the base list fragment. createLoadTask returns a HistoryLoadTask, which builds the
 * terms from the singleton's playlist texts and broadcasts the success or failure action.
 * readResultSet stores the broadcast result in history, and createListItems turns it into a header
 * plus one row per term. c must run before any load because it sets singleton, and the
 * clear-history item empties the singleton's cache and reloads.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.content.Intent;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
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
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.data.KKBoxItem;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.AsyncTaskHandle;
import com.solrovia.playfi.widget.BaseAsyncTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.MessageListener;
import com.solrovia.playfi.widget.TitleCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment to display a list of previous searches user has launched, and make them
 * available for tapping to relaunch those searches.
 *
 */
public class SearchHistoryFragment extends AbstractListFragment implements TitleCallback {

    // Search history data structure
    private static class SearchHistory implements Serializable {

        // Items in search history
        ArrayList<String> items = new ArrayList<String>();

        /**
         * Starts with an empty item list; loadSearchHistory replaces that list outright.
         */
        SearchHistory() {
        }

        /**
         * Make item at top of list of items. If item exists already in list, it will be removed first
         * and then added to the top
         */
        void addItemToTop(String item) {
            // remove(Object) drops the first equal entry before inserting at index 0, so ["b","a"]
            // with "a" becomes ["a","b"] rather than holding "a" twice.
            items.remove(item);
            items.add(0, item);
        }

    }

    /**
     * Null until restoreHistory or readResultSet assigns it; setTitle skips the update while it is
     * null, and getSavedState can return null.
     */
    private SearchHistory history;

    /**
     * Assigned in c; loadSearchHistory and the clear-history action read it, so both depend on c
     * having run first.
     */
    private KKBoxSingleton singleton;

    /**
     * Load search history
     */
    private SearchHistory loadSearchHistory() {
        // Terms keep the order getPlaylists returns, one per playlist text, and no de-duplication
        // happens here.
        ArrayList<String> list = new ArrayList<String>();

        for (KKBoxItem pl : singleton.getPlaylists()) {
            list.add(pl.getText());
        }
        SearchHistory history = new SearchHistory();
        history.items = list;
        return history;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected void saveHistory(Bundle savedInstanceState, String key) {
        // Storing history in the Bundle relies on SearchHistory and its ArrayList of strings being
        // Serializable.
        savedInstanceState.putSerializable(key, history);
    }

    @Override
    protected void restoreHistory(Bundle savedInstanceState, String key) {
        history = (SearchHistory) savedInstanceState.getSerializable(key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void setTitle(String pTitle) {
        if (history != null) {
            // Moves the title to the top of the in-memory list only; the singleton's playlists are
            // left unchanged, so the next load rebuilds the list from them.
            history.addItemToTop(pTitle);
        }
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.log(TAG, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.kkbox_search_history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_search) {
            // The search item is consumed here without any action.
            return true;
        } else if (itemId == R.id.action_clear_history) {
            // The cache is cleared before reload so that the next HistoryLoadTask reads the
            // emptied data.
            singleton.clearCache();
            reload();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int readResultSet(Intent intent) {
        history = (SearchHistory) intent.getSerializableExtra("ResultSet");
        // Returns the term count, and history now holds the broadcast result.
        return history.items.size();
    }

    @Override
    protected CharSequence getSubtitle() {
        // No subtitle for history
        return "";
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_More_Data;
    }

    @Override
    protected Drawable getEmptyIcon() {
        return null;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.search_history_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.kkbox.search_history_fail";
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected int getPageSize() {
        // A page size of 10 is declared, but createLoadTask ignores offsets, so each load returns
        // every term.
        return 10;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Empty_String);
        return emptyView;
    }

    @Override
    protected String getFragmentName() {
        return "KKBoxSearchHistoryFragment";
    }

    /**
     * Both offsets are ignored; every request builds a new task that loads the full history.
     */
    @Override
    protected AsyncTaskHandle<Void, Void, ?> createLoadTask(int startFrom, int startOffset) {
        // Always "refresh" all results
        return new HistoryLoadTask();
    }

    private class HistoryLoadTask extends AsyncTaskHandle<Void, Void, KKBoxErrorCode> {

        /**
         * Written in doInBackground and read in onPostExecute on the same task instance; it stays
         * null when loading failed.
         */
        private SearchHistory result;

        @Override
        protected KKBoxErrorCode doInBackground(Void... params) {
            KKBoxErrorCode errorCode = KKBoxErrorCode.SUCCESS;

            try {
                // Only SQLException is turned into UNKNOWN_ERROR; any other exception escapes
                // doInBackground.
                result = loadSearchHistory();
            } catch (SQLException e) {
                errorCode = KKBoxErrorCode.UNKNOWN_ERROR;
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(KKBoxErrorCode errorCode) {
            if (errorCode == KKBoxErrorCode.SUCCESS) {
                // Broadcast success
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);
                // Always true on success, because a single load delivers the whole history.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                // Broadcast failure
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // The failure broadcast carries only the error code and no result.
                intent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", errorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        singleton = KKBoxSingleton.getInstance();
        // The cache is initialised with the application context each time c runs, before any load
        // can read playlists.
        singleton.initCache(getActivity().getApplicationContext());
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        Toast.makeText(getHostContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected List<ListItem> createListItems(Object htResult) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        if (htResult != null) {
            SearchHistory history = (SearchHistory) htResult;
            // The header appears only when at least one term exists, so an empty history yields an
            // empty item list.
            if (history.items.size() > 0) {
                ListItem shi = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                // The header text is uppercased with the device's default locale.
                shi.setTitle((CharSequence) getResources().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
                shi.setEnabled(false);
                items.add(shi);
            }
            for (String item : history.items) {
                ListItem li = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                li.setTitle((CharSequence) item);
                // The raw term is stored as the tag because onItemClick reads it back to relaunch
                // the search.
                li.setTag((Object) item);
                items.add(li);
            }
        }
        return items;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        forwardSearchToProvider((String) item.getTag());
    }

    private void forwardSearchToProvider(String query) {
        // The host returned by getParentFragment() must implement MessageListener; otherwise the tap throws
        // IllegalStateException instead of sending the term.
        Fragment host = getParentFragment();
        if (!(host instanceof MessageListener)) {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" +
                    "a Fragment implementing ISearchProvider");
        } else {
            ((MessageListener) host).onMessage(query);
        }
    }

    @Override
    protected Object getSavedState() {
        return history;
    }
}
