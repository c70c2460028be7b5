/*
 * Drives the search screen as a small state machine of three child fragments, keyed by the names
 * in SearchState: initializing, search history, and predictive results. After the activity is
 * created, the initial state is replaced by a history fragment. Typing non-empty text moves to the
 * predictive state, and later edits are passed to that existing SearchResultFragment or clear it.
 * Submitting a query shows results, records the query through VtunerNavigator and sets the query
 * text. getStateTransitions maps each state to another state name, and getStateNames lists all
 * three for the base class.
 */
package com.solrovia.playfi.vtuner.ui.search;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.vtuner.ui.VtunerNavigator;
import com.solrovia.playfi.widget.SearchListFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment2 extends SearchListFragment {

    /**
     * Each constant's string name is used as the state key in every call to the base class.
     */
    private enum SearchState {
        STATE_INITIALIZING("VtunerSearchInitializingFragment"), STATE_HISTORY("SearchHistoryFragment"), STATE_PREDICTIVE_SEARCH("VtunerPredictiveSearchResultFragment");

        private final String stateName;

        SearchState(String name) {
            stateName = name;
        }

        /**
         * The state key is returned instead of the constant name, so code comparing strings uses
         * these keys.
         */
        @Override
        public String toString() {
            return stateName;
        }
    }
    
    @Override
    public void onSearchSubmit(String query) {
        // A submitted query takes the same path as a query chosen from elsewhere through
        // showFinalSearchResults.
        showFinalSearchResults(query);
    }
    
    @Override
    protected void onSearchChange(String newText) {
        String currentState = getCurrentState();
        // Moves to the predictive state only when not already there and org.apache.commons.lang3.StringUtils.d holds for
        // the text. Otherwise the existing predictive fragment is reused. If it is absent, the
        // change is ignored.
        if (!SearchState.STATE_PREDICTIVE_SEARCH.toString().equals(currentState) && org.apache.commons.lang3.StringUtils.isNotEmpty(newText)){
            showState(SearchState.STATE_PREDICTIVE_SEARCH.toString(), createSearchResultsFragment(newText));
        } else {
            Fragment searchResultsFragment = getStateFragment(SearchState.STATE_PREDICTIVE_SEARCH.toString());
            if (searchResultsFragment != null) {
                // Emptied text clears the predictive results instead of searching for an empty
                // string.
                if (TextUtils.isEmpty(newText)) {
                    clearResults();
                } else {
                    ((SearchResultFragment) searchResultsFragment).performSearch(newText);
                }
            }
        }

    }
    
    /**
     * @param query - the query to search for.
     * @return the SearchResultFragment instance
     */
    public SearchResultFragment createSearchResultsFragment(String query) {
        AppLog.debug(logTag, "getSearchResultsFragment this [" + this + "]");
        SearchResultFragment fragment = new SearchResultFragment();

        Bundle args = new Bundle();
        // Uses the same argument key that SearchResultFragment.onCreate reads.
        args.putString("com.solrovia.playfi.vtuner.extras.search_query", query);
        fragment.setArguments(args);
        
        return fragment;
    }

    public void showFinalSearchResults(String query) {
        AppLog.debug(logTag, "showFinalSearchResults this [" + this + "]");
        clearSearchFocus();
        
        String currentState = getCurrentState();

        // A new results fragment is created only when the predictive state is not already shown;
        // otherwise the existing fragment stays in place.
        if (!SearchState.STATE_PREDICTIVE_SEARCH.toString().equals(currentState)) {
            showState(SearchState.STATE_PREDICTIVE_SEARCH.toString(), createSearchResultsFragment(query));
        } 
        // The query is recorded on every final search, so a repeated search is passed to
        // addToHistory again.
        VtunerNavigator.getInstance().addToHistory(query);
        setQueryText(query, false);
    }



    @Override
    protected Map<String, String> getStateTransitions() {
        // Predictive maps to history, and history maps to initializing; initializing has no entry.
        Map<String, String> transitions = new HashMap<>();
        transitions.put(SearchState.STATE_PREDICTIVE_SEARCH.toString(), SearchState.STATE_HISTORY.toString());
        transitions.put(SearchState.STATE_HISTORY.toString(), SearchState.STATE_INITIALIZING.toString());
        return transitions;
    }

    @Override
    protected String getInitialState() {
        return SearchState.STATE_INITIALIZING.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        String currentState = getCurrentState();

        // Only a fragment that is still in the initializing state moves to history. A state
        // already restored by the base class is left as it is.
        if (SearchState.STATE_INITIALIZING.toString().equals(currentState)) {
            showState(SearchState.STATE_HISTORY.toString(), createSearchHistoryFragment());
        } 
    }

    @Override
    protected List<String> getStateNames() {
        List<String> stateNames = new ArrayList<>();
        // EnumSet iterates in declaration order, so the names come out as initializing, history,
        // predictive.
        EnumSet<SearchState> states = EnumSet.allOf(SearchState.class);
        for (SearchState state : states) {
            stateNames.add(state.toString());
        }
        return stateNames;
    }

    @Override
    protected void onSearchCleared() {
        clearSearchFocus();
    }

    /**
     * @return - the SearchHistoryFragment instance
     */
    public SearchHistoryFragment createSearchHistoryFragment() {
        AppLog.debug(logTag, "getSearchHistory this [" + this + "]");
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        return fragment;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Vtuner;
    }
    
    @Override
    protected String getTagName() {
        return "SearchFragment";
    }
}
