/*
 * Drives the Tidal search screen as a state machine of child fragments, keyed by label strings.
 * Once the activity is created, the initializing state is replaced by search history. Typing moves
 * to predictive results and reuses an existing predictive fragment for later keystrokes.
 * Submitting moves to the final results. getStateTransitions maps final and predictive results to
 * history and history to initializing, and getStateNames lists every label.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.tidal.ui.TidalManager;
import com.solrovia.playfi.widget.SearchListFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchFragment extends SearchListFragment {

    /**
     * Each label names a state for the base class. onResume and onSearchChange also compare
     * against two of these labels as string literals, so renaming a label means changing those
     * literals too.
     */
    private enum SearchState {
        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_HISTORY("SearchHistoryFragment"),
        STATE_PREDICTIVE_SEARCH("PredictiveSearchResultFragment"),
        STATE_FINAL_RESULTS("SearchResultFragment");

        private final String m_label;

        SearchState(String s) { m_label = s; }
        public String getLabel() { return m_label; }
    }

    /*
     * Creates the fragment that shows the final search results for the query.
     */
    private SearchResultFragment createFinalResultsFragment(String query) {
        AppLog.log(logTag, "getFinalSearchResultsFragment this [" + this + "]");

        // Building the final results fragment always takes focus off the search field first.
        clearSearchFocus();
        final SearchResultFragment fragment = new SearchResultFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.tidal.extra.search_query", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    private SearchResultFragment createPredictiveFragment(String query) {
        AppLog.log(logTag, "getPredictiveSearchResultsFragment this [" + this + "]");

        final PredictiveSearchResultFragment fragment = new PredictiveSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.tidal.extra.search_query", query);
        fragment.setArguments(bundle);
        return fragment;
    }

    private SearchHistoryFragment createHistoryFragment() {
        AppLog.log(logTag, "getSearchHistoryFragment this [" + this + "]");
        return new SearchHistoryFragment();
    }

    @Override
    public void onSearchSubmit(String query) {

        setQueryText(query, false);

        // The background request starts on every submit, even when final results are already
        // showing.
        TidalManager.getInstance().startBackgroundRequest(query, com.solrovia.playfi.sdk.tidal.TidalManager.getInstance().getUserName());

        // When final results already show, no new fragment is created; only the query text and the
        // background request change.
        if (!getCurrentState().equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
            SearchResultFragment fragment = createFinalResultsFragment(query);
            showFragment(SearchState.STATE_FINAL_RESULTS.getLabel(), fragment);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Back on the final results: clear the focus of the search text field.
        if (getCurrentState().equals("SearchResultFragment")) {
            clearFocus();
        }
    }

    @Override
    protected void onSearchChange(String text) {
        String state = getCurrentState();

        // Example: final results are showing and the user edits the text. popState leaves that
        // state and state is read again, and the check below then builds a predictive fragment
        // unless the new state is already predictive.
        if (state.equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {

            // Leave the final results before showing predictive results.
            navigateBack();
            state = getCurrentState();
        }

        if (!state.equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel())) {
            SearchResultFragment fragment = createPredictiveFragment(text);
            showFragment(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), fragment);
        } else {
            // Reached only in the predictive state. The existing child fragment is reused and
            // given the new text instead of being replaced, and if no child has that tag the
            // keystroke is dropped.
            final Fragment f = findFragmentByTag("PredictiveSearchResultFragment");
            if (f != null) {
                if (!TextUtils.isEmpty(text)) {
                    ((PredictiveSearchResultFragment) f).updateQuery(text);
                } else {
                    // Empty text in the predictive state leaves that state rather than sending an
                    // empty query.
                    navigateBack();
                }
            }
        }
        
    }

    @Override
    protected Map<String, String> getStateTransitions() {
        // A new map is built on every call. Each key is a state and its value is the state it maps
        // to, and initializing has no entry.
        Map<String, String> map = new HashMap<>();

        map.put(SearchState.STATE_FINAL_RESULTS.getLabel(), SearchState.STATE_HISTORY.getLabel());
        map.put(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), SearchState.STATE_HISTORY.getLabel());
        map.put(SearchState.STATE_HISTORY.getLabel(), SearchState.STATE_INITIALIZING.getLabel());

        return map;
    }

    @Override
    protected String getInitialState() {
        return SearchState.STATE_INITIALIZING.getLabel();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the initializing state is replaced with history; any other current state is left as
        // it is.
        if (getCurrentState().equals(SearchState.STATE_INITIALIZING.getLabel())) {
            SearchHistoryFragment fragment = createHistoryFragment();
            showFragment(SearchState.STATE_HISTORY.getLabel(), fragment);
        }
        
    }

    @Override
    protected List<String> getStateNames() {
        List<String> states = new ArrayList<>();

        // EnumSet iterates in declaration order, so the list is initializing, history, predictive
        // and then final.
        Set<SearchState> stateSet = EnumSet.allOf(SearchState.class);
        for (SearchState searchState : stateSet)
            states.add(searchState.getLabel());

        return states;
    }

    @Override
    protected void onSearchCleared() {
        // This override only removes focus; it does not change the state or its fragment itself.
        clearSearchFocus();
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected String getLogTag() {
        return "TidalSearchFragment";
    }
}
