/*
 * Runs the search screen as a stack of three named states. It starts in the initializing state and
 * pushes a history list after super.c has run. It pushes a predictive results fragment when the
 * user types or submits. The base class uses each state's string as its key, both for
 * getCurrentState comparisons and for the transition map. Each keystroke either refines the pushed
 * results fragment or, when the text is emptied, pops back to history. Submitting also calls
 * KKBoxSingleton.loadAsync and writes the query back into the search box.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.widget.SearchListFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "Driver" fragment for the Search section
 */
public class SearchFragment extends SearchListFragment {

    /**
     * States used by this fragment
     */
    private enum SearchState {
        /**
         * Each constant carries the string the base class uses as the state key, and every
         * comparison in this class matches on these strings rather than on the constants.
         */
        STATE_INITIALIZING("SearchInitializingFragment"), STATE_HISTORY("SearchHistoryFragment"), STATE_PREDICTIVE_SEARCH("PredictiveSearchResultFragment");

        private final String stateName;

        SearchState(String stateName) {
            this.stateName = stateName;
        }

        @Override
        public String toString() {
            return stateName;
        }
    }

    @Override
    protected String getInitialState() {
        return SearchState.STATE_INITIALIZING.toString();
    }

    @Override
    protected List<String> getStateNames() {
        List<String> stateNames = new ArrayList<String>();
        // EnumSet.allOf iterates in declaration order, so the list comes out as initializing,
        // history, predictive.
        EnumSet<SearchState> enumSet = EnumSet.allOf(SearchState.class);
        for (SearchState state : enumSet) {
            stateNames.add(state.toString());
        }
        return stateNames;
    }

    @Override
    protected Map<String, String> getStateTransitions() {
        // Each state maps to the state below it, and initializing has no entry because nothing
        // lies under it.
        Map<String, String> stateTransitions = new HashMap<String, String>();
        // Predictive search -> History -> Init
        stateTransitions.put(SearchState.STATE_PREDICTIVE_SEARCH.toString(), SearchState.STATE_HISTORY.toString());
        stateTransitions.put(SearchState.STATE_HISTORY.toString(), SearchState.STATE_INITIALIZING.toString());
        return stateTransitions;
    }

    @Override
    protected void onSearchCleared() {
        clearSearchFocus();
    }

    @Override
    protected String getSearchHint() {
        return getResources().getString(R.string.KKBox_Enter_Search_Term);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    public void onSearchSubmit(String query) {
        showFinalSearchResults(query);
    }

    @Override
    protected void onSearchChange(String query) {
        // A results fragment is pushed only when predictive is not already current and f_2.d
        // returns true for the query, so typing "a" then "ab" pushes once and then reaches the
        // else branch, which calls search("ab") on the existing fragment.
        if (!getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.toString()) && org.apache.commons.lang3.StringUtils.isNotEmpty(query)) {
            pushState(SearchState.STATE_PREDICTIVE_SEARCH.toString(), createPredictiveSearchFragment(query));
        } else {
            Fragment fragment = findStateFragment(SearchState.STATE_PREDICTIVE_SEARCH.toString());
            // The lookup is null when no predictive fragment is on the stack, for example when
            // f_2.d rejected the text, and the change is then ignored.
            if (fragment != null) {
                if (TextUtils.isEmpty(query)) {
                    // Emptying the text pops the results fragment, which returns to history
                    // through the transition map.
                    popState();
                } else {
                    ((SearchResultsFragment) fragment).search(query);
                }
            }
        }
    }

    @Override
    protected String getFragmentName() {
        return "KKBoxSearchFragment";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // History is pushed only from the initializing state, so if history or predictive is
        // already current, nothing is stacked a second time.
        if (getCurrentState().equals(SearchState.STATE_INITIALIZING.toString())) {
            pushState(SearchState.STATE_HISTORY.toString(), createSearchHistoryFragment());
        }
    }

    private SearchResultsFragment createPredictiveSearchFragment(String query) {
        AppLog.log(TAG, "getPredictiveSearchResultsFragment this [" + this + "]");
        SearchResultsFragment fragment = new SearchResultsFragment();

        Bundle arguments = new Bundle();
        // This is the same key that SearchPlaylistsFragment and SearchTracksFragment read their
        // query from.
        arguments.putString("com.solrovia.playfi.kkbox.extra.search_query", query);
        fragment.setArguments(arguments);

        return fragment;
    }

    private void showFinalSearchResults(String query) {
        AppLog.log(TAG, "showFinalSearchResults this [" + this + "]");
        clearSearchFocus();
        // If a results fragment is already current, it is kept rather than stacked again;
        // loadAsync below runs in either case.
        if (!getCurrentState().equals(SearchState.STATE_PREDICTIVE_SEARCH.toString())) {
            pushState(SearchState.STATE_PREDICTIVE_SEARCH.toString(), createPredictiveSearchFragment(query));
        }
        KKBoxSingleton.getInstance().loadAsync(query);
        setQueryText(query, false);
    }

    private SearchHistoryFragment createSearchHistoryFragment() {
        AppLog.log(TAG, "getSearchHistoryFragment this [" + this + "]");
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        return fragment;
    }

}
