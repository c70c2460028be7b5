/*
 * Lists the user's previous search terms and hands a chosen term to the parent fragment. The list
 * base class calls createTask to start a SearchHistoryTask, which loads the terms and broadcasts
 * either the success action with the RecentSearches or the failure action with an error code. On
 * success, loadResults takes the set from the intent into historyResults, and getListItems turns
 * it into one header row plus one row per term. The clear-history menu item wipes the stored terms
 * and reloads. historyResults is also saved and restored with the instance state, and setTitle can
 * add terms to it.
 */
package com.solrovia.playfi.juke.ui.search;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.juke.ui.browse.JukeListFragment;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeSearchTerm;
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
 * SearchHistoryFragment is embedded in JukeSearchFragment and shown by default when search is
 * initiated.
 * <p>
 * The fragment displays a list of previous search queries. When an item is selected, this
 * fragment calls a shared interface method in its parent to communicate the query.
 */
public class SearchHistoryFragment extends JukeListFragment implements TitleCallback
{
    /**
     * Keeps the loaded history in results between doInBackground and onPostExecute, which reports
     * the outcome by broadcast.
     */
    private class SearchHistoryTask extends BackgroundTask<Void, Void, JukeErrorCode>
    {
        private RecentSearches results;

        @Override
        protected JukeErrorCode doInBackground(Void... arg0)
        {
            JukeErrorCode errorCode = JukeErrorCode.SUCCESS;

            try
            {
                results = loadSearchHistory();
            }
            catch (SQLException e)
            {
                // Only SQLException is turned into an error code. In that case results stays null,
                // so onPostExecute takes the failure path.
                errorCode = JukeErrorCode.PLAYFI_JUKE_DATABASE_OPEARATION_FAILED;
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(JukeErrorCode errorCode)
        {
            // A null results counts as a failure even when the code says SUCCESS, so loadResults
            // never receives an intent without a ResultSet.
            if (errorCode != JukeErrorCode.SUCCESS || results == null)
            {
                Intent intent = new Intent();

                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code_enum", errorCode);

                getBroadcastManager().sendBroadcast(intent);
            }
            else
            {
                Intent intent = new Intent();

                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", results);
                // The whole history comes from a single call, so the result is marked as having no
                // further data.
                intent.putExtra("NoMoreData", true);

                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not run and the clear-history menu would
        // not appear.
        setHasOptionsMenu(true);
    }

    /**
     * A method to retrieve recent searches from the Juke service, and
     * include the recent searches in a RecentSearches object,
     * which will be returned
     *
     * @return RecentSearches containing the recent searches
     */
    private RecentSearches loadSearchHistory()
    {
        ArrayList<JukeSearchTerm> searchHistory = new ArrayList<>();

        List<JukeSearchTerm> jukeSearchList = jukeManager.getSearchTerms(jukeManager.getUserId());
        RecentSearches searches = new RecentSearches();

        // When the manager returns null, the result is an empty RecentSearches rather than null,
        // so the success path still runs with zero terms.
        if (jukeSearchList != null)
        {
            searchHistory.addAll(jukeSearchList);
        }
        searches.setTerms(searchHistory);
        return searches;
    }

    @Override
    public void setTitle(String title)
    {
        // The title is kept only once the history has been loaded or restored. Before that, the
        // call does nothing.
        if (historyResults != null)
        {
            historyResults.addSearchTerm(title);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        AppLog.log(TAG, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.generic_search_history_menu, menu);
    }

    @Override
    protected CharSequence getEmptyMessage()
    {
        return "";
    }

    @Override
    protected boolean isEmptyViewEnabled()
    {
        return true;
    }

    @Override
    protected int getEmptyText()
    {
        return R.string.Empty_String;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createTask(int startIndex, int requestSize)
    {
        // startIndex and requestSize are ignored, because each run loads the full history.
        return new SearchHistoryTask();
    }

    @Override
    protected List<ListItem> getListItems(Object value)
    {
        List<ListItem> list = new ArrayList<ListItem>();

        if (value != null)
        {
            RecentSearches recentSearches = (RecentSearches)value;

            // The header appears only when there is at least one term. For example, three terms
            // give four rows: the header and then the three terms.
            if (recentSearches.getTerms().size() > 0)
            {
                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                item.setSelectable(false);
                item.setText(getContext().getString(R.string.Previous_Searches).toUpperCase(Locale.getDefault()));
                list.add(item);
            }

            for (JukeSearchTerm tag : recentSearches.getTerms())
            {
                // Term rows use the same layout as the header, but only the header row is marked
                // unselectable.
                ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                listItem.setText(tag.getSearchTerm());
                list.add(listItem);
            }
        }

        return list;
    }

    @Override
    protected void saveState(Bundle outState, String key)
    {
        // historyResults may still be null here if nothing has loaded yet.
        outState.putSerializable(key, historyResults);
    }

    @Override
    protected void onItemSelected(AdapterView<?> l, View v, int position, long id, ListItem selection)
    {
        forwardQueryToProvider((String) selection.getValue());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_clear_history:
            {
                // Clears the stored terms for the current user, then calls reloadData so the list
                // is rebuilt from the emptied history.
                jukeManager.clearSearchTerms(jukeManager.getUserId());
                reloadData();
                return true;
            }
            // The search action is consumed here so that it does not fall through to the
            // superclass handler.
            case R.id.action_search:
            {
                // Consumed without further action
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key)
    {
        historyResults = (RecentSearches)savedInstanceState.getSerializable(key);
    }

    @Override
    protected int loadResults(Intent intent)
    {
        historyResults = (RecentSearches)intent.getSerializableExtra("ResultSet");

        // Returns the number of terms loaded, which can be zero.
        return historyResults.getTerms().size();
    }

    @Override
    protected Object getDataSet()
    {
        return historyResults;
    }

    @Override
    protected String getSuccessAction()
    {
        return "com.solrovia.playfi.juke.search_history_success";
    }

    @Override
    protected String getFailureAction()
    {
        return "com.solrovia.playfi.juke.search_history_fail";
    }

    @Override
    protected String getFragmentTag()
    {
        return "JukeSearchHistoryFragment";
    }

    /**
     * Holds the latest history. It is null until loadResults or restoreState sets it.
     */
    private RecentSearches historyResults;

    /**
     * When a user clicks on an item in the history view, the
     * query is passed on to the parent fragment.
     * @param query the query to populate search input with
     */
    private void forwardQueryToProvider(String query)
    {
        Fragment parent = getParentFragment();
        // This check also fails when there is no parent fragment at all, because instanceof is
        // false for null.
        if (!(parent instanceof MessageListener))
        {
            throw new IllegalStateException("SearchHistoryFragment should be hosted as a child of" +
                    "a Fragment implementing ISearchProvider");
        }
        MessageListener parentSearchProvider = (MessageListener)parent;
        parentSearchProvider.onMessage(query);
    }
}
