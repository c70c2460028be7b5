/*
 * Shows the signed-in Tidal user's saved search terms as a tappable list and passes the chosen
 * term on to run a new search. The base list fragment calls createLoader. LoadSearchHistoryTask
 * reads the terms off the main thread and broadcasts them. onLoadSuccess stores them in
 * searchHistory, and getListItems turns them into a header plus one row per term. searchHistory is
 * the shared state: setTitle adds to it, and saveState and restoreState carry it across
 * recreation. Tapping a row forwards its term to the parent fragment, and the menu can wipe the
 * stored searches.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.content.Intent;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.search.history.SearchHistoryEntry;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.widget.AbstractBackgroundTask;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.MessageListener;
import com.solrovia.playfi.widget.TitleCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A fragment to display the list of recent searches for Tidal.
 *
 */
public class SearchHistoryFragment extends AbstractListFragment implements TitleCallback {
    // Inner classes
    private static class SearchHistory implements Serializable {
        /**
         * Newest term is first. addRecentSearch caps the list at 10, but loadSearchHistory
         * replaces it wholesale, so loaded lists are neither capped nor de-duplicated.
         */
        ArrayList<String> recentSearches = new ArrayList<String>();
        
        SearchHistory() {
        }
        
        /**
         * Moves a term to the front without duplicating it. With [a, b, c], adding b removes b and
         * reinserts it at index 0, giving [b, a, c]. When an eleventh entry arrives, the last
         * (oldest) one is dropped, so at most 10 remain.
         */
        void addRecentSearch(String search) {
            recentSearches.remove(search);
            recentSearches.add(0, search);
            if (recentSearches.size() > 10) {
                recentSearches.remove(recentSearches.size() - 1);
            }
        }
    }
    
    /**
     * Runs loadSearchHistory off the main thread and reports the outcome as a local broadcast. It
     * uses this fragment's success or failure action.
     */
    private class LoadSearchHistoryTask extends AbstractBackgroundTask<Void, Void, TidalResultCode> {
        /**
         * Set in doInBackground and read in onPostExecute. It stays null when the load threw.
         */
        private SearchHistory result;
        
        @Override
        protected TidalResultCode doInBackground(Void... params) {
            TidalResultCode resultCode = TidalResultCode.SUCCESS;
            
            try {
                // Only a SQLException becomes the database-failure code; any other exception is
                // not caught here.
                result = loadSearchHistory();
            } catch (SQLException se) {
                resultCode = TidalResultCode.PLAYFI_TIDAL_DATABASE_OPEARATION_FAILED;
            }
            
            return resultCode;
        }
        
        @Override
        protected void onPostExecute(TidalResultCode resultCode) {
            if (resultCode == TidalResultCode.SUCCESS) {
                Intent successIntent = new Intent();
                successIntent.setAction(getSuccessAction());
                // SearchHistory is Serializable, so it can ride as an intent extra. NoMoreData is
                // true because the whole history arrives in one load.
                successIntent.putExtra("ResultSet", result);
                successIntent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(successIntent);
            } else {
                Intent failIntent = new Intent();
                failIntent.setAction(getFailAction());
                failIntent.putExtra("com.solrovia.playfi.tidal.error_code", resultCode);
                getBroadcastManager().sendBroadcast(failIntent);
            }
        }
    }
    
    // Variables
    private SearchHistory searchHistory;
    
    /**
     * Loads the search history from SQL
     * @return The loaded search history
     */
    private SearchHistory loadSearchHistory() {
        ArrayList<String> list = new ArrayList<String>();
        // Reads the stored entries for the current Tidal user name. A null list yields an empty
        // history rather than a failure, and entry order is kept as returned.
        List<SearchHistoryEntry> historyList = com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getImageLoader(getActivity()
                .getApplicationContext()).getHistory(TidalManager.getInstance().getUserName());
        SearchHistory history = new SearchHistory();
        if (historyList != null) {
            for (SearchHistoryEntry i : historyList) {
                list.add(i.getTerm());
            }
        }
        // Replacing the default list bypasses addRecentSearch, so the 10-entry cap and
        // de-duplication are not applied to loaded data.
        history.recentSearches = list;
        return history;
    }
    
    /**
     * Performs the search based on the input query
     * @param query The search query to be used
     */
    private void performSearch(String query) {
        Fragment parent = getParentFragment();
        // Only the parent fragment is checked, not the activity. A fragment hosted any other way
        // throws IllegalStateException on the first tap.
        if (!(parent instanceof MessageListener)) {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of"
                    + "a Fragment implementing ISearchProvider");
        }
        MessageListener searchCallback = (MessageListener) parent;
        searchCallback.onMessage(query);
    }
    
    @Override
    protected Object getResultSet() {
        // Holds the last loaded or restored history. It is null until a load succeeds or state is
        // restored.
        return searchHistory;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the clear-history menu is added.
        setHasOptionsMenu(true);
    }

    @Override
    public void setTitle(String title) {
        // Pushes any title it receives onto the front of the in-memory history. Before the first
        // successful load it is ignored, and nothing is written to storage here.
        if (searchHistory != null) {
            searchHistory.addRecentSearch(title);
        }
    }

    @Override
    protected Drawable getNavigationIcon() {
        // Looks up the theme's ab_main_icon attribute; its resource id is passed as the color
        // argument when theming the back-arrow drawable.
        int color = 0;
        TypedValue mainIcon = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.ab_main_icon, mainIcon, true);
        color = mainIcon.resourceId;
        return ApplicationSingleton.getThemedDrawable(getContext(),
                ApplicationSingleton.getThemeResourceId(getActivity(), R.attr.ic_arrow_back_small), color);
    }
    
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.Empty_String);
        return view;
    }
    
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }
    
    @Override
    protected CharSequence getSubtitle() {
        return "";
    }
    
    @Override
    protected int getHeaderLayoutId() {
        return -1;
    }
    
    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.search_history_fail";
    }
    
    @Override
    protected AbstractBackgroundTask<Void, Void, ?> createLoadTask(int limit, int offset) {
        // Limit and offset are ignored.
        return new LoadSearchHistoryTask();
    }
    
    @Override
    protected int handleLoadResult(Intent resultIntent) {
        // Casts without a null check, since the success broadcast always carries ResultSet. It
        // returns the term count: four stored terms give 4.
        SearchHistory result = (SearchHistory) resultIntent.getSerializableExtra("ResultSet");
        searchHistory = result;
        return searchHistory.recentSearches.size();
    }
    
    @Override
    protected int getPageSize() {
        return 10;
    }
    
    @Override
    protected boolean isRefreshable() {
        return true;
    }
    
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
    
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.search_history_success";
    }
    
    @Override
    protected List<ListItem> getItems2(Object resultSet) {
        ArrayList<ListItem> list = new ArrayList<ListItem>();
        if (resultSet != null) {
            SearchHistory history = (SearchHistory) resultSet;
            // The header is added only when at least one term exists, so an empty history produces
            // an empty item list.
            if (history.recentSearches.size() > 0) {
                ListItem header = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                header.setEnabled(false);
                // The header text is upper-cased using the device's default locale.
                header.setTitle(getContext().getString(R.string.Tidal_Recent_Searches).
                        toUpperCase(Locale.getDefault()));
                list.add(header);
            }
            for (String i : history.recentSearches) {
                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                item.setTitle(i);
                // The tag keeps the raw term, which onListItemClick reads back and casts to
                // String.
                item.setTag(i);
                list.add(item);
            }
        }
        return list;
    }
    
    @Override
    protected void onLoadFailure(Intent resultIntent) {
        Toast.makeText(getActivity(), "Load failure...", Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected String getLogTag() {
        return "TidalSearchHistoryFragment";
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        AppLog.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        menuInflater.inflate(R.menu.generic_search_history_menu, menu);
    }
    
    @Override
    protected void saveState(Bundle state, String bundleKey) {
        // Stored under the key the base class supplies; restoreState casts it back from the same
        // key.
        state.putSerializable(bundleKey, searchHistory);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear_history:
                // Deletes the stored searches for the current user, then loads the (now empty)
                // history again.
                com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getImageLoader(getActivity().getApplicationContext())
                        .clearHistory(TidalManager.getInstance().getUserName());
                reloadData();
                return true;
            case R.id.action_search:
                // The search action is consumed here without further handling.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onListItemClick(AdapterView<?> l, View view, int type, long id, ListItem item) {
        performSearch((String) item.getTag());
    }
    
    @Override
    protected void restoreState(Bundle state, String bundleKey) {
        searchHistory = (SearchHistory) state.getSerializable(bundleKey);
    }
}
