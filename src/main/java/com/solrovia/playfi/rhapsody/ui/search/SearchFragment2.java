/*
 * Runs the Rhapsody search screen as a small state machine on top of SearchListFragment. States
 * are identified by the label strings of SearchState, and showState puts in the fragment for a
 * given label. After activity creation the screen moves from initializing to history. The first
 * typing or submit moves it to predictive results, and later typing is passed to that same results
 * fragment instead of replacing it. The back map leads from results to history and from history to
 * initializing. Page selections from either tabbed child come back here and are sent on to every
 * child listener. The active tab also travels through RhapsodySingleton and the fragment
 * arguments.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.widget.SearchListFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment to show search results for Rhapsody.
 */
public class SearchFragment2 extends SearchListFragment implements PageSelectionListener {

    /**
     * Enum containing the search states for searching in Rhapsody.
     */
    private enum SearchState {
        /**
         * The superclass works with these label strings, not with the enum constants, so each
         * state check below compares labels.
         */
        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_HISTORY("SearchHistoryFragment"),
        STATE_PREDICTIVE_SEARCH("PredictiveSearchResultFragment");

        private final String label;

        SearchState(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSearchLogTag() {
        return "RhapsodySearchFragment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getInitialState() {
        return SearchState.STATE_INITIALIZING.getLabel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<String> getStates() {
        List<String> stateNames = new ArrayList<>();
        // EnumSet.allOf iterates in declaration order, so the list reads initializing, history,
        // predictive.
        for (SearchState state : EnumSet.allOf(SearchState.class)) {
            stateNames.add(state.getLabel());
        }
        return stateNames;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Map<String, String> getBackStateMap() {
        Map<String, String> backStackMap = new HashMap<>();
        // Back from results leads to history, and back from history leads to initializing;
        // initializing has no entry in the map.
        backStackMap.put(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), SearchState.STATE_HISTORY.getLabel());
        backStackMap.put(SearchState.STATE_HISTORY.getLabel(), SearchState.STATE_INITIALIZING.getLabel());
        return backStackMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getSearchThemeResId() {
        return R.style.Rhapsody;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.log(logTag, "onCreateOptionsMenu [" + this + "]");

        // The clear-history and search items are inflated before super.onCreateOptionsMenu runs.
        inflater.inflate(R.menu.generic_search_clear_history_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreate this [" + this + "]");
        super.onCreate(savedInstanceState);
        // Without this, the menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // History is shown only from the initializing state; in any other current state, nothing
        // is shown here.
        if (getCurrentState().equals(SearchState.STATE_INITIALIZING.getLabel())) {
            showState(SearchState.STATE_HISTORY.getLabel(), createSearchHistoryFragment());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // The literal equals STATE_PREDICTIVE_SEARCH's label, so the two must change together.
        if (getCurrentState().equals("PredictiveSearchResultFragment")) {
            clearFocus();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSearchCleared() {
        clearSearchFocus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSearchSubmit(String query) {
        // A submit from history builds the results screen for the query. When results are already
        // showing, only the query text and the stored history are updated.
        if (!getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel())) {
            showState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), createPredictiveSearchFragment(query));
        }

        setQueryText(query, false);
        // The query is stored together with the tab index that SearchPageChangeListener keeps in
        // RhapsodySingleton and with the current user.
        RhapsodySingleton.getInstance().addSearchHistory(query, RhapsodySingleton.getInstance().getSearchTabIndex(), RhapsodyApi.getInstance().getCurrentUser());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSearchChange(String query) {
        // The first change leaves history for a new results fragment built with the query. Later
        // changes go to updateQuery, and an empty query clears the results instead.
        if (!getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel())) {
            showState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), createPredictiveSearchFragment(query));
        } else {
            Fragment predictiveSearchFragment = findStateFragment(SearchState.STATE_PREDICTIVE_SEARCH.getLabel());

            // When no fragment is found for the label, the change is dropped.
            if (null != predictiveSearchFragment) {
                // The cast relies on the predictive state's fragment being the
                // PredictiveSearchResultFragment that createPredictiveSearchFragment builds.
                if(!TextUtils.isEmpty(query)) {
                    ((PredictiveSearchResultFragment) predictiveSearchFragment).updateQuery(query);
                } else {
                    clearResults();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if (itemId == R.id.action_search) {
            // Eat the event as we shouldn't do anything to search.
            return true;
        } else if (itemId == R.id.action_clear_history) {
            // The active tab is stored in the singleton first, and then clearSearchHistory is
            // called for the current user on the object that setSearchTabIndex returns.
            RhapsodySingleton.getInstance().
                    setSearchTabIndex(getActiveTabIndex()).
                    clearSearchHistory(RhapsodyApi.getInstance().getCurrentUser());

            // Afterwards the history pages are reloaded, and on the results screen the query text
            // is emptied.
            clearHistory();

            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageSelected(int position) {
        // Every fragment in getChildFragmentManager().e() that implements PageSelectionListener gets the position,
        // including SearchHistoryFragment, which records it as currentTab.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof PageSelectionListener) {
                ((PageSelectionListener) fragment).onPageSelected(position);
            }
        }
    }

    /**
     * @return the tab of the search history that shows, else the results tab last selected
     */
    private int getActiveTabIndex() {
        Fragment searchHistoryFragment = findStateFragment(SearchState.STATE_HISTORY.getLabel());
        // For example, a history screen showing albums yields 1. When the history fragment is not
        // found or has another type, the last tab stored in the singleton is used.
        if (searchHistoryFragment instanceof SearchHistoryFragment) {
            return ((SearchHistoryFragment) searchHistoryFragment).getSelectedTabIndex();
        }
        return RhapsodySingleton.getInstance().getSearchTabIndex();
    }

    /**
     * Create an instance of {@link SearchHistoryFragment}.
     *
     * @return {@link SearchHistoryFragment}
     */
    private SearchHistoryFragment createSearchHistoryFragment() {
        AppLog.log(logTag, "getSearchHistoryFragment this [" + this + "]");
        // The instance is created without arguments; its currentTab starts at 0, so history opens
        // on artists.
        SearchHistoryFragment searchHistoryFragment = new SearchHistoryFragment();

        return searchHistoryFragment;
    }

    /**
     * Create an instance of {@link PredictiveSearchResultFragment}.
     *
     * @param query The user inputted query.
     * @return {@link PredictiveSearchResultFragment}
     */
    private PredictiveSearchResultFragment createPredictiveSearchFragment(String query) {
        AppLog.log(logTag, "getPredictiveSearchResultsFragment this [" + this + "]");

        PredictiveSearchResultFragment predictiveSearchResultFragment = new PredictiveSearchResultFragment();
        Bundle args = new Bundle();
        // PredictiveTracksSearchResultsFragment.onCreate reads this query key, and
        // PredictiveSearchResultFragment.onCreate reads the tab index key below.
        args.putString("com.solrovia.playfi.rhapsody.extra.search_query", query);

        Fragment searchHistoryFragment = findStateFragment(SearchState.STATE_HISTORY.getLabel());

        // When no history fragment exists, the tab index is left out and the results screen falls
        // back to 0. The cast assumes that the history state's fragment is a
        // SearchHistoryFragment.
        if (null != searchHistoryFragment) {
            args.putInt("com.solrovia.playfi.rhapsody.extra.search_tab_index", ((SearchHistoryFragment) searchHistoryFragment).getSelectedTabIndex());
        }

        predictiveSearchResultFragment.setArguments(args);

        return predictiveSearchResultFragment;
    }

    /**
     * Clears the search history.
     */
    private void clearHistory() {
        // The query text is emptied only when results are showing.
        if (getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel())) {
            super.setQueryText("", false);
        }

        Fragment searchHistoryFragment = findStateFragment(SearchState.STATE_HISTORY.getLabel());

        // When history was never shown, only the stored history that the singleton handled is
        // cleared.
        if (null != searchHistoryFragment) {
            ((SearchHistoryFragment) searchHistoryFragment).clearHistory();
        }
    }
}
