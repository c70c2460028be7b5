/*
 * Runs the QQ Music search screen as a stack of child fragments, one per state: history,
 * predictive suggestions and final results, above an initializing base state. Typing drives
 * onSearchChange, which pushes, updates or pops the suggestions fragment; a submit or a tapped
 * suggestion goes through showFinalResults, which saves the query and pushes the results fragment.
 * Each state is known by its enum label.
 */
package com.solrovia.playfi.qqmusic.ui.search;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.qqmusic.ui.QQMusicUiHelper;
import com.solrovia.playfi.widget.SearchListFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment2 extends SearchListFragment {

    /**
     * Enum denoting current search state.
     */
    private enum SearchState {
        /**
         * Labels serve as the keys for states and their fragments; the predictive label must match
         * the literal passed to findStateFragment in onSearchChange.
         */
        STATE_INITIALIZING("SearchInitializingFragment"), STATE_HISTORY("SearchHistoryFragment"), STATE_PREDICTIVE_SEARCH("PredictiveSearchResultFragment"), STATE_FINAL_RESULTS(
                "SearchResultFragment");

        private final String label;

        SearchState(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    @Override
    protected void onSearchCleared() {
        clearSearchFocus();
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        // Clear focus from search field is we are showing final results ...
        if (getCurrentState().equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
            clearFocus();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected List<String> getStates() {
        List<String> keys = new ArrayList<>();
        // EnumSet.allOf iterates in declaration order, giving initializing, history, predictive,
        // final results.
        for (SearchState searchState : EnumSet.allOf(SearchState.class)) {
            keys.add(searchState.getLabel());
        }
        return keys;
    }

    /** {@inheritDoc} */
    @Override
    protected Map<String, String> getStateTransitions() {
        Map<String, String> transitions = new HashMap<>();
        // Final and predictive results both map to history, history maps to initializing, and
        // initializing has no entry.
        transitions.put(SearchState.STATE_FINAL_RESULTS.getLabel(), SearchState.STATE_HISTORY.getLabel());
        transitions.put(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), SearchState.STATE_HISTORY.getLabel());
        transitions.put(SearchState.STATE_HISTORY.getLabel(), SearchState.STATE_INITIALIZING.getLabel());
        return transitions;
    }

    /** {@inheritDoc} */
    @Override
    protected String getInitialState() {
        return SearchState.STATE_INITIALIZING.getLabel();
    }

    /**
     * Creates {@link PredictiveSearchResultFragment} to use as predictive search fragment.
     *
     * @param query {@link String} partial artist name used to get search results
     *
     * @return {@link PredictiveSearchResultFragment}
     */
    private PredictiveSearchResultFragment createPredictiveSearchFragment(String query) {
        AppLog.log(LOG_TAG, "getPredictiveSearchResultsFragment this [" + this + "]");
        PredictiveSearchResultFragment fragment = new PredictiveSearchResultFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.solrovia.playfi.qqmusic.extra.artist_name", query);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates {@link FinalSearchResultFragment} to use as artist search results fragment.
     *
     * @param query {@link String} artist name used to get search results
     *
     * @return {@link FinalSearchResultFragment}
     */
    private FinalSearchResultFragment createFinalSearchFragment(String query) {
        AppLog.log(LOG_TAG, "getFinalSearchResultsFragment this [" + this + "]");
        // Focus is cleared while the results fragment is built, before it is pushed.
        clearSearchFocus();

        FinalSearchResultFragment fragment = new FinalSearchResultFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.solrovia.playfi.qqmusic.extra.artist_name", query);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates {@link SearchHistoryFragment}
     *
     * @return {@link SearchHistoryFragment}
     */
    private SearchHistoryFragment createSearchHistoryFragment() {
        AppLog.log(LOG_TAG, "getSearchHistoryFragment this [" + this + "]");
        return new SearchHistoryFragment();
    }

    /** {@inheritDoc} */
    @Override
    protected void onSearchChange(String newText) {
        String currentState = getCurrentState();
        if (SearchState.STATE_FINAL_RESULTS.getLabel().equals(currentState)) {
            // Editing the text after a final search first removes the results, so the check below
            // compares against the state beneath them.
            popState();//Clear search results after final search
            currentState = getCurrentState();
        }
        // Trace from history: typing a pushes suggestions for a, typing ab updates that fragment,
        // and deleting all text pops it, leaving history; an empty newText still pushes when
        // suggestions are not showing.
        if (!SearchState.STATE_PREDICTIVE_SEARCH.getLabel().equals(currentState)) {
            pushState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), createPredictiveSearchFragment(newText));
        } else {
            Fragment fragment = findStateFragment("PredictiveSearchResultFragment");
            // If no fragment is registered under the predictive label, the change is ignored.
            if (null != fragment) {
                if (!TextUtils.isEmpty(newText)) {
                    ((PredictiveSearchResultFragment) fragment).updateArtistQuery(newText);
                } else {
                    popState();
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected int getThemeStyle() {
        return R.style.Theme_QQMusic;
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String currentState = getCurrentState();
        // History is pushed only while the current state is initializing; any other current state
        // is kept.
        if (SearchState.STATE_INITIALIZING.getLabel().equals(currentState)) {
            pushState(SearchState.STATE_HISTORY.getLabel(), createSearchHistoryFragment());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onSearchSubmit(String query) {
        showFinalResults(query);
    }

    /** {@inheritDoc} */
    @Override
    protected String getFragmentName() {
        return "QQMusicSearchFragment";
    }

    public void showFinalResults(String query) {
        //Update search view
        setQueryText(query, false);
        QQMusicUiHelper.getInstance().saveSearchQuery(query);

        //Launch final results fragment
        if (!SearchState.STATE_FINAL_RESULTS.getLabel().equals(getCurrentState())) {
            pushState(SearchState.STATE_FINAL_RESULTS.getLabel(), createFinalSearchFragment(query));
        }
    }
}
