/*
 * Hosts the Amazon search screen as a stack of child states: initializing, history, results
 * loading and predictive results, each keyed by its SearchState label. A typed query starts an
 * AmazonSearchTask, and showResultsLoading, showPredictiveSearchResults and
 * returnFromResultsLoading move the stack between states. SearchRefreshReceiver shares the
 * searchTask field with onSearchChange, so only the newest query's task is tracked. onAttach must
 * run before any search, because it creates broadcastManager, which every AmazonSearchTask here is
 * given, and registers the refresh receiver. States are plain strings compared with equals, so the
 * labels must stay in step with getStateTransitions, getAllStates and the literal checked in Ea.
 */
package com.solrovia.playfi.amazon.ui.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.amazon.tasks.AmazonSearchTask;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.widget.AsyncTaskHandle;
import com.solrovia.playfi.widget.SearchListFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonSearchFragment extends SearchListFragment
{
    /**
     * Created in onAttach from the attaching context and handed to every search task and, through
     * the receiver, to refreshed searches; null before attach.
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    /**
     * Kept so the same receiver instance registered in onAttach can be passed to broadcastManager
     * again in Ca.
     */
    private BroadcastReceiver searchReceiver;

    /**
     * Newest predictive search task; package-visible so SearchRefreshReceiver can cancel and
     * replace it. Null until the first qualifying query.
     */
    AmazonSearchTask searchTask;

    /**
     * Each label is the string key used by the state stack; the STATE_PREDICTIVE_SEARCH label is
     * also compared as a literal in Ea.
     */
    enum SearchState
    {
        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_HISTORY("SearchHistoryFragment"),
        STATE_RESULTS_LOADING("SearchResultsLoadingFragment"),
        STATE_PREDICTIVE_SEARCH("SearchResultTabFragment");

        private final String label;

        private SearchState(final String label)
        {
            this.label = label;
        }

        public String getLabel()
        {
            return label;
        }
    }

    private SearchHistoryFragment createSearchHistoryFragment() {
        AppLog.log(logTag, "getSearchHistoryFragment this [" + this + "]");

        return new SearchHistoryFragment();
    }

    private SearchResultsLoadingFragment createSearchResultsLoadingFragment()
    {
        AppLog.log(logTag, "getSearchResultsLoadingFragment this [" + this + "]");

        return new SearchResultsLoadingFragment();
    }

    /**
     * Creates the search results fragment for the given results.
     *
     * @param searchResult
     * @return SearchResultsFragment with argument.
     */
    private SearchResultsFragment createSearchResultsFragment(Bundle searchResult)
    {
        AppLog.log(logTag, "getPredictiveSearchResultsFragment this [" + this + "]");

        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(searchResult);

        return fragment;
    }

    /**
     * Creates the tabbed search results fragment for the given results.
     *
     * @param searchResult
     * @return SearchResultTabsFragment with argument.
     */
    private SearchResultTabsFragment createSearchResultTabsFragment(Bundle searchResult)
    {
        AppLog.log(logTag, "getPredictiveSearchResultsFragment this [" + this + "]");

        // Built from the same kind of bundle as createSearchResultsFragment, but this fragment
        // splits the result into one list per titled child node.
        SearchResultTabsFragment fragment = new SearchResultTabsFragment();
        fragment.setArguments(searchResult);

        return fragment;
    }

    @Override
    public void onDetach()
    {
        // unregister the broadcast receivers
        broadcastManager.unregisterReceiver(searchReceiver);

        super.onDetach();
    }

    @Override
    protected void onSearchSubmit(String query)
    {
        // show the submitted query
        setQueryText(query, false);

        // store the query in the search history
        AmazonSession.getInstance().addSearchHistory(query, AmazonSession.getInstance().getCurrentUserId());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // drop the search focus while the search results are shown
        if (getCurrentState().equals("SearchResultTabFragment"))
        {
            // Only the predictive results state drops focus; the literal here is the
            // STATE_PREDICTIVE_SEARCH label, so renaming that label means changing this string
            // too.
            clearFocus();
        }
    }

    @Override
    protected void onSearchChange(String newQuery)
    {
        // predictive request
        if (org.apache.commons.lang3.StringUtils.isNotBlank(newQuery) && newQuery.length() > 1)
        {
            // cancel any pending search request
            if (searchTask != null && searchTask.getStatus() != AsyncTaskHandle.TaskStatus.FINISHED)
            {
                // Same cancel-then-replace step as SearchRefreshReceiver, so typing quickly keeps
                // only the latest task; typing "ab" then "abc" cancels the "ab" task if it has not
                // finished.
                searchTask.cancel(true);
                searchTask = null;
            }

            // Reached only for queries longer than one character that pass the f_2.c check; a
            // single character such as "a" goes to the else branch instead.
            searchTask = new AmazonSearchTask(newQuery, broadcastManager);
            searchTask.execute();
        }
        else
        {
            // When neither loading nor predictive results is on top, a non-qualifying query leaves
            // the stack alone.
            final String currentState = getCurrentState();
            if (currentState.equals(SearchState.STATE_RESULTS_LOADING.getLabel()) || currentState.equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel()))
            {
                // popState sits inside the condition, so the first pop happens whenever the
                // earlier checks pass. The second pop runs only if that call returns true and a
                // loading fragment is still found. With history, loading and results stacked, a
                // qualifying query pops twice and ends on history.
                if (findStateFragment(currentState) != null && org.apache.commons.lang3.StringUtils.isBlank(newQuery) && popState() && findStateFragment(SearchState.STATE_RESULTS_LOADING.getLabel()) != null)
                {
                    // on search clears, return only when a result frag is open and a loading frag is pending on top
                    popState();
                }
            }
        }
    }

    @Override
    protected Map<String, String> getStateTransitions()
    {
        // Maps each state to the one below it: predictive results to loading, loading to history,
        // history to initializing. A new state must be added both here and in SearchState to take
        // part.
        Map<String, String> transitions = new HashMap<String, String>();
        transitions.put(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), SearchState.STATE_RESULTS_LOADING.getLabel());
        transitions.put(SearchState.STATE_RESULTS_LOADING.getLabel(), SearchState.STATE_HISTORY.getLabel());
        transitions.put(SearchState.STATE_HISTORY.getLabel(), SearchState.STATE_INITIALIZING.getLabel());
        return transitions;
    }

    @Override
    protected String getInitialState()
    {
        return SearchState.STATE_INITIALIZING.getLabel();
    }

    @Override
    protected List<String> getAllStates()
    {
        // The list follows declaration order, since EnumSet iterates in ordinal order.
        List<String> tagList = new ArrayList<>();
        EnumSet<SearchState> tagsSet = EnumSet.allOf(SearchState.class);
        for (SearchState stateEnum : tagsSet)
        {
            tagList.add(stateEnum.getLabel());
        }

        return tagList;
    }

    @Override
    protected void onSearchCleared()
    {
        // A cleared search only drops focus; stack changes for an emptied query happen in
        // onSearchChange.
        clearSearchFocus();
    }

    /**
     * Leaves the predictive search results and shows the loading state.
     */
    public void showResultsLoading()
    {
        // Results are popped first so the loading state replaces them rather than stacking on top.
        // The second check keeps a repeated call from pushing a second loading state.
        if (getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel()))
        {
            popState();
        }
        if (!getCurrentState().equals(SearchState.STATE_RESULTS_LOADING.getLabel()))
        {
            pushState(SearchState.STATE_RESULTS_LOADING.getLabel(), createSearchResultsLoadingFragment());
        }
    }

    /**
     * Pops the loading state off when it is showing.
     */
    public void returnFromResultsLoading()
    {
        // Both the label and a fragment found for it are required, so a loading label with no
        // fragment behind it is left in place.
        if (getCurrentState().equals(SearchState.STATE_RESULTS_LOADING.getLabel()) && findStateFragment(getCurrentState()) != null)
        {
            popState();
        }
    }

    /**
     * Pushes new search results onto the back stack.
     *
     * @param  results  The Search Results.
     * @param  isTabList  Boolean to determine if tabs need to be shown or not.
     */
    public void showPredictiveSearchResults(final Bundle results, final boolean isTabList)
    {
        // only push results when neither the history nor the results are showing
        if (!getCurrentState().equals(SearchState.STATE_HISTORY.getLabel()) && !getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel()))
        {
            // Results are pushed only from the loading or initializing state. While history is on
            // top or results are already shown, the call does nothing, so new results never stack
            // over old ones.
            if (isTabList)
            {
                pushState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), createSearchResultTabsFragment(results));
            }
            else
            {
                pushState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), createSearchResultsFragment(results));
            }
        }
    }

    @Override
    public void onAttach(final Context activity)
    {
        super.onAttach(activity);

        // register the broadcast receivers
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);

        IntentFilter intentFilter = new IntentFilter();

        // Only the expired-URL action is registered, matching the single action
        // SearchRefreshReceiver checks for.
        intentFilter.addAction("com.solrovia.playfi.amazon.track_url_expired_refresh_search_list");

        // A new receiver is made on every attach and overwrites the field, so the receiver passed
        // in Ca is always the latest one.
        searchReceiver = new SearchRefreshReceiver(this);

        broadcastManager.registerReceiver(searchReceiver, intentFilter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // If the stack comes back in the loading state, the query still shown in the action bar's
        // SearchView is searched again. It must pass the same f_2.c and length checks as
        // onSearchChange.
        if (getCurrentState().equals(SearchState.STATE_RESULTS_LOADING.getLabel()))
        {
            FragmentActivity activity = getActivity();
            if (activity instanceof AppCompatActivity)
            {
                ActionBar actionBar = ( (AppCompatActivity) activity ).getSupportActionBar();
                if (actionBar != null)
                {
                    SearchView searchView = (SearchView) actionBar.getCustomView().findViewById(R.id.generic_search_query);
                    // if search view exists:
                    if (searchView != null)
                    {
                        String searchQuery = String.valueOf(searchView.getQuery());

                        if (org.apache.commons.lang3.StringUtils.isNotBlank(searchQuery) && searchQuery.length() > 1)
                        {
                            AmazonSearchTask searchTask = new AmazonSearchTask(searchQuery, broadcastManager);
                            searchTask.execute();
                        }
                    }
                }
            }
        }

        // if the inital state is to show the history fragment
        if (getCurrentState().equals(SearchState.STATE_INITIALIZING.getLabel()))
        {
            // A stack still at initializing gets history pushed on top, making history the first
            // visible state that later pushes build on.
            pushState(SearchState.STATE_HISTORY.getLabel(), createSearchHistoryFragment());
        }
    }

    @Override
    protected String getTagName()
    {
        return "AmazonSearchFragment";
    }

    @Override
    protected int getThemeResId()
    {
        return R.style.Theme_Amazon;
    }
}
