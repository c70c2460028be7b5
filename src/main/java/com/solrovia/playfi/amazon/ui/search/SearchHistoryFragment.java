/*
 * Shows the current user's past Amazon searches as a list and passes a tapped query to the hosting
 * fragment. LoadHistoryTask reads the whole history from AmazonSession in doInBackground. It
 * reports success or failure as a broadcast on the actions from getSuccessAction and
 * getFailureAction. readResultSet takes a SearchResultSet from an intent's ResultSet extra, and
 * getItems2 turns it into a header plus one text row per query. The result set is also saved to
 * and restored from instance state. amazonManager is set only in onAttach, so loading and clearing
 * depend on attach having run first.
 */
package com.solrovia.playfi.amazon.ui.search;

import android.content.Context;
import android.content.Intent;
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
import com.solrovia.playfi.sdk.amazon.AmazonErrorCode;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonSearchEntry;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.AsyncTaskHandle;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.MessageListener;
import com.solrovia.playfi.widget.TitleCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchHistoryFragment extends AbstractListFragment implements TitleCallback
{
    /**
     * The list's current data, set by readResultSet or restoreResultSet; null until one of them
     * runs.
     */
    private SearchResultSet resultSet;

    /**
     * AmazonSession instance obtained in onAttach; used to read and clear history for the current
     * user id.
     */
    private AmazonSession amazonManager;

    private class LoadHistoryTask extends AsyncTaskHandle<Void, Void, AmazonErrorCode>
    {
        /**
         * Separate from the fragment's resultSet; filled in doInBackground and sent only when
         * loading succeeds.
         */
        private SearchResultSet resultSet;

        @Override
        protected AmazonErrorCode doInBackground(Void... args)
        {
            AmazonErrorCode result = AmazonErrorCode.SUCCESS;
            try
            {
                // load the search results
                resultSet = loadSearchHistory();
            }
            catch (AmazonException ex)
            {
                // Any AmazonException becomes its error enum, so onPostExecute learns the outcome
                // only through this return value.
                result = ex.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(AmazonErrorCode result)
        {
            super.onPostExecute(result);

            if (result == AmazonErrorCode.SUCCESS)
            {
                // broadcast search results
                Intent successResult = new Intent();
                successResult.setAction(getSuccessAction());
                successResult.putExtra("ResultSet", resultSet);
                // NoMoreData is always true because loadSearchHistory returns the whole history at
                // once, whatever the page size.
                successResult.putExtra("NoMoreData", true);

                getBroadcastManager().sendBroadcast(successResult);
            }
            else
            {
                // loading the search history failed
                Intent loadFailure = new Intent();
                loadFailure.setAction(getFailureAction());
                // The failure intent carries the error code in place of a result set.
                loadFailure.putExtra("com.solrovia.playfi.amazon.extra.error_code", result);
                getBroadcastManager().sendBroadcast(loadFailure);
            }
        }
    }

    private SearchResultSet loadSearchHistory() throws AmazonException
    {
        final List<AmazonSearchEntry> entries = new ArrayList<AmazonSearchEntry>();

        // The full history for the current user is fetched; a null list is treated like an empty
        // one and yields a result set with no entries.
        final List<AmazonSearchEntry> searchHistory = amazonManager.getSearchHistory(amazonManager.getCurrentUserId());
        // The page size of 10 from getPageSize is passed in, but every entry is set at once with
        // setEntries.
        SearchResultSet searchResultSet = new SearchResultSet(getPageSize());
        if (searchHistory != null)
        {
            // add each item to the list
            entries.addAll(searchHistory);
        }

        searchResultSet.setEntries(entries);
        return searchResultSet;
    }

    @Override
    protected AsyncTaskHandle<Void, Void, ?> createLoadTask(int pageSize, int nextOffset)
    {
        // pageSize and nextOffset are ignored; every load reads the whole history.
        return new LoadHistoryTask();
    }

    @Override
    public void setTitle(String title)
    {
        // A title set before any result set exists is dropped.
        if (resultSet != null)
        {
            resultSet.setTitle(title);
        }
    }

    @Override
    protected Object getAdapterData()
    {
        return resultSet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /** Loads the history again. */
    private void refreshList()
    {
        reloadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        AppLog.log(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.generic_search_history_menu, menu);
    }

    @Override
    protected void onLoadFailure(Intent intentReceived)
    {

        Context context = getHostContext();
        String errorMessage = "Load failure...";

        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id,
                               final ListItem listItem)
    {
        // The row title is the stored query text, so the tapped query is forwarded exactly as it
        // was saved.
        forwardQueryToHost((String) listItem.getTitle());
    }

    /**
     * send the user selected query to the host fragment to retrieve results
     * and appropriately pass it on an ISearchProvider implementer
     *
     * @param query the user selected existing search
     */
    private void forwardQueryToHost(String query)
    {
        Fragment host = getParentFragment();

        // The fragment returned by getParentFragment() must implement MessageListener; otherwise an
        // IllegalStateException is thrown, so this list works only inside such a host.
        if (!(host instanceof MessageListener))
        {
            throw new IllegalStateException(
                    "SearchHistoryFragment should be hosted as a child of"
                            + "a Fragment implementing ISearchProvider");
        }

        ((MessageListener) host).onMessage(query);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.action_clear_history)
        {
            // The current user's history is cleared and the list reloaded so it reflects the
            // cleared history; the item is reported as handled.
            amazonManager.clearSearchHistory(amazonManager.getCurrentUserId());
            refreshList();
            return true;
        }
        else if (itemId == R.id.action_search)
        {

            // The search action is reported as handled without further work here.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected List<ListItem> getItems2(Object data)
    {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        // Anything that is not a SearchResultSet, including null, gives an empty list.
        if (!(data instanceof SearchResultSet))
        {
            return items;
        }

        final SearchResultSet resultSet = (SearchResultSet) data;
        final List<AmazonSearchEntry> entries = resultSet.getEntries();
        int entryCount = entries.size();

        // The header is added only when there is at least one entry. With three past searches the
        // list has four items: the header, then the queries in history order.
        if (entryCount > 0)
        {
            // generate a search header
            ListItem headerLayoutItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
            headerLayoutItem.setSelectable(false);
            headerLayoutItem.setTitle((CharSequence)
                    getResources().getString(R.string.Tidal_Recent_Searches).
                            toUpperCase(Locale.getDefault())
            );
            items.add(headerLayoutItem);
        }

        for (AmazonSearchEntry search : entries)
        {
            ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);

            listItem.setTitle((CharSequence) search.getQuery());
            // The entry is attached as row data, though onItemClick reads only the title.
            listItem.setData(search);

            items.add(listItem);
        }

        return items;
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater)
    {
        // the empty view shows an empty text
        final View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        final TextView emptyTextView = (TextView) emptyView;
        emptyTextView.setText(R.string.Empty_String);

        return emptyView;
    }

    @Override
    protected void restoreResultSet(final Bundle savedInstanceState, final String resultSetKey)
    {
        resultSet = (SearchResultSet) savedInstanceState.getSerializable(resultSetKey);
    }

    @Override
    protected void saveResultSet(final Bundle outState, final String resultSetKey)
    {
        outState.putSerializable(resultSetKey, resultSet);
    }

    @Override
    protected int readResultSet(Intent intent)
    {
        // A missing or different extra leaves resultSet unchanged and reports zero entries.
        if (intent.getSerializableExtra("ResultSet") instanceof SearchResultSet)
        {
            resultSet = (SearchResultSet) intent.getSerializableExtra("ResultSet");
            // Returns the number of entries in the set just read.
            return resultSet.getEntries().size();
        }

        return 0;
    }

    /**
     * the page size
     */
    @Override
    protected int getPageSize()
    {
        return 10;
    }

    @Override
    protected int getMaxPages()
    {
        // no limit for the search history
        return -1;
    }

    @Override
    protected boolean isLoadMoreEnabled()
    {
        return true;
    }

    @Override
    protected int getThemeResId()
    {
        return R.style.Theme_Amazon;
    }

    @Override
    protected String getFailureAction()
    {
        return "com.solrovia.playfi.amazon.search_history_fail";
    }

    @Override
    protected String getSuccessAction()
    {
        return "com.solrovia.playfi.amazon.search_history_success";
    }

    @Override
    protected String getTagName()
    {
        return "SearchHistoryFragment";
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        // amazonManager is set only here, so the history calls elsewhere need the fragment to be
        // attached first.
        amazonManager = AmazonSession.getInstance();
    }
}
