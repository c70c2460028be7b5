/*
 * Lists previous search queries under a header and sends a tapped query to the parent fragment,
 * which must be a MessageListener. HistoryLoadTask reads the entries from VtunerNavigator on a
 * background thread and broadcasts either a SearchHistory under "ResultSet" or an error code.
 * restoreFromIntent then stores that SearchHistory in historyResults, which getDataSet returns and
 * getItems2 turns into rows. setTitle filters the loaded entries by the given text, the
 * clear-history menu action empties the store and reloads, and historyResults is saved and
 * restored as a Serializable across state changes.
 */
package com.solrovia.playfi.vtuner.ui.search;

import android.content.Context;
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

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.vtuner.VtunerResultCode;
import com.solrovia.playfi.vtuner.history.HistoryEntry;
import com.solrovia.playfi.vtuner.ui.VtunerNavigator;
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
     * Filled by restoreFromIntent or restoreState; it stays null until a load finishes or a state
     * is restored.
     */
    private SearchHistory historyResults;
    
    /**
     * Assigned in onAttach, so it must not be used before the fragment is attached.
     */
    private VtunerNavigator historyManager;

    /**
     * Returned by getMaxItems as the limit reported to the base list.
     */
    private final int maxItems = 10;
    
    
    private class HistoryLoadTask extends BackgroundTask<Void, Void, VtunerResultCode> {

        private SearchHistory results;
        
        public HistoryLoadTask () {
        }
        
        @Override
        protected VtunerResultCode doInBackground(Void... params) {
            // Only SQLException is turned into UNKNOWN_ERROR; any other exception from loadHistory
            // is not caught here.
            VtunerResultCode result = VtunerResultCode.SUCCESS;
            try {
                results = loadHistory();
            } catch (SQLException e) {
                result = VtunerResultCode.UNKNOWN_ERROR;
            } 
            return result;
        }

        @Override
        protected void onPostExecute(VtunerResultCode result) {
            super.onPostExecute(result);
            if (result == VtunerResultCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getLoadSuccessAction());
                // The "ResultSet" key matches the one restoreFromIntent reads, and NoMoreData
                // marks the history as a single complete page.
                intent.putExtra("ResultSet", results);
                intent.putExtra("NoMoreData", true);
                getLocalBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getLoadFailAction());
                // The failure broadcast carries the VtunerResultCode value under the error code key.
                intent.putExtra("com.solrovia.playfi.vtuner.extras.error_code", result);
                getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    }
    
    private SearchHistory loadHistory () {
        List<String> stringList = new ArrayList<>();
        
        // The navigator is initialized with the application context on every load, before the
        // history is read.
        historyManager.initialize(getHostActivity().getApplicationContext());
        
        List<HistoryEntry> historyEntries = historyManager.getHistory();
        
        
        
        // The capacity of 10 is a separate literal and is not tied to maxItems.
        SearchHistory entries = new SearchHistory(10);
        
        // A null history list leaves the entries unset, so an empty SearchHistory object is still
        // returned instead of null.
        if (historyEntries != null) {
             for (HistoryEntry entry:historyEntries) {
                 stringList.add(entry.getQuery());
             }
            entries.setEntries(stringList);
        }
        return entries;
    }
    
    private void performSearch (String query) {
        Fragment parent = getParentFragment();
        // Tapping a row needs a MessageListener parent; any other parent, or none, throws
        // IllegalStateException.
        if (parent instanceof MessageListener) {
            MessageListener listener = (MessageListener) parent;
            listener.onMessage(query);
        } else {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" + "a Fragment implementing ISearchProvider");
        }
    }
    
    @Override
    protected Object getDataSet() {
        return historyResults;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked
        // for this fragment.
        setHasOptionsMenu(true);
        
    }

    @Override
    public void setTitle(String title) {
        if (historyResults != null) {
            // The title text is used as a filter on the loaded entries. Before the first load, the
            // call does nothing.
            historyResults.filter(title);
        }
    }
    

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.generic_search_history_menu, menu);
        
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                // The search action is consumed here without any further work.
                return true;
            case R.id.action_clear_history:
                historyManager.clearHistory();
                // Reloading after clearing runs HistoryLoadTask again, so the list shows the
                // emptied history.
                reloadData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        
        historyManager = VtunerNavigator.getInstance();
        
    }

    @Override
    protected void onItemClick(AdapterView<?> l, View v, int position, long id, ListItem item) {
        // Row data is the query string set in getItems2.
        performSearch((String) item.getData());
    }

    
    @Override
    protected List<ListItem> getItems2(Object results) {
        List<ListItem> items = new ArrayList<>();
 
        if (results instanceof SearchHistory) {
            SearchHistory history = (SearchHistory) results;
            // The header is added only when entries exist. For example, 3 entries produce 4 rows:
            // the header, then one row per query.
            if (history.getEntries().size() > 0) {              
                ListItem historyHeader = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                // The header is made non-clickable so that only query rows react to taps.
                historyHeader.setClickable(false);
                historyHeader.setText(getContext().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
                items.add(historyHeader);           
            }
            for (String str:((SearchHistory)results).getEntries()) {
                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);    
                item.setText(str);
                item.setData(str);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        // The cast assumes that the root of the inflated layout is a TextView.
        TextView text = (TextView) v;
        text.setText(R.string.Empty_String);
        return v;
    }
    
    @Override
    protected Drawable getDividerDrawable() {
        return null;
    }

    @Override
    protected CharSequence getTitle() {
        return "";
    }

    @Override
    protected int getHeaderLayoutResId() {
        return -1;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int numberPendingUpdates, int numberOfColumns) {
        // The pending-update and column counts are not used; each load gets a new task.
        return new HistoryLoadTask();
    }
    

    @Override
    protected void broadcastLoadFailure(Intent intent) {
        // The caller's intent is reused with its action replaced, so any extras it already carries
        // are broadcast unchanged.
        intent.setAction("com.solrovia.playfi.vtuner.load_failure_intent_action");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void restoreState(Bundle saved, String loadState) {
        historyResults = (SearchHistory) saved.getSerializable(loadState);
    }

    @Override
    protected void saveState(Bundle outState, String loadState) {
        outState.putSerializable(loadState, historyResults);
    }

    @Override
    protected int restoreFromIntent(Intent intent) {
        // A missing or differently typed extra returns 0 and leaves historyResults unchanged.
        if (intent.getSerializableExtra("ResultSet") instanceof SearchHistory) {
            historyResults = (SearchHistory) intent.getSerializableExtra("ResultSet");
            // The number of loaded entries is returned as the item count.
            return historyResults.getEntries().size();
        } else {
            return 0;
        }
    }

    @Override
    protected int getMaxItems() {
        return maxItems;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Vtuner;
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.vtuner.search_history_load_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.vtuner.search_history_load_success";
    }

    @Override
    protected String getTagName() {
        return "SearchHistoryFragment";
    }

}
