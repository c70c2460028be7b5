package com.solrovia.playfi.mediabrowser.ui.search;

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
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.MessageListener;
import com.solrovia.playfi.widget.TitleCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists previous searches from MediaController; tapping an entry sends it to the parent fragment
 * as a message.
 */
public class SearchHistoryFragment extends AbsDummyListFragment implements TitleCallback {

    private MediaController historyStore;

    @Override
    protected String getLogTag() {
        return "MediaSearchHistoryFragment";
    }

    /**
     * The hosting fragment must implement MessageListener, or an IllegalStateException is thrown.
     */
    private void performSearch(String query) {

        Fragment parent = getParentFragment();

        if(!(parent instanceof MessageListener)) {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" +
                    "a Fragment implementing ISearchProvider");
        }

        ((MessageListener) parent).onMessage(query);
    }

    /**
     * Build the ListItem used to display the search history
     *
     * @return List of search string items.
     */
    @Override
    protected List<ListItem> getDummyItems() {

        ArrayList<ListItem> results = new ArrayList<>();

        List<String> history;

        // historyStore is assigned in onCreate, so this must not run before onCreate.
        history = historyStore.getSearchHistory();

        // If the history isn't empty, create a list item header to label all the entries
        if(history.size() > 0) {
            ListItem titleItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);

            titleItem.setText((CharSequence) getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
            // The header is not selectable.
            titleItem.setSelectable(false);
            results.add(titleItem);
        }

        for(String searchString: history) {

            ListItem stringItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);

            stringItem.setText((CharSequence) searchString);

            results.add(stringItem);
        }

        return results;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        AppLog.debug(LOG_TAG, "onCreateOptionsMenu [" + this + "]");

        inflater.inflate(R.menu.generic_search_clear_history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_clear_history:
                historyStore.clearSearchHistory();
                // The list is rebuilt from the store right after clearing, so only entries the
                // store still returns are shown.
                setItems(getDummyItems());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Ensure we get the singleton instance of the history store.
        historyStore = MediaController.getInstance();
    }

    /**
     * Implementation of {@link TitleCallback}.  Store the given string as a search entry in the
     * history store.
     *
     * @param title Search string to store in history.
     */
    @Override
    public void setTitle(String title) {
        // The title is added to the search history instead of being shown as a title.
        historyStore.addSearchHistory(title);
    }

    /**
     * On clicking an item in our list we search for the clicked history entry.
     */
    @Override
    protected void onItemClick(AdapterView<?> list, View v, int position, long id, ListItem item) {
        performSearch(item.getText().toString());
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Instead of the text view from the base class, *replace* with one that has the correct message.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(R.string.Empty_String);
        return view;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }
}
