/*
 * Runs the Deezer search screen as four named states, each shown by its own child fragment:
 * initializing, search history, auto-complete suggestions and final tabbed results.
 * SearchListFragment calls the search-bar hooks here. Typing shows the auto-complete child or
 * feeds it the new query. Submitting, or picking a suggestion, calls search, which saves the query
 * with DeezerManager and shows the final results. getStateTransitions maps each state to the state
 * it leads back to. On activity creation, the initializing state is replaced by the history state.
 */
package com.solrovia.playfi.deezer.ui.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.widget.SearchListFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeezerSearchFragment extends SearchListFragment {
    /**
     * The labels are the strings that getCurrentState is compared against, so each label must stay
     * unique.
     */
    private enum SearchState {
        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_HISTORY("SearchHistoryFragment"),
        STATE_AUTOCOMPLETE_SEARCH("AutoCompleteSearchResultFragment"),
        STATE_FINAL_RESULTS("FullSearchResultsFragment");

        private final String label;

        SearchState(String tag) {
            this.label = tag;
        }

        public String getLabel() {
            return label;
        }
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.Deezer_Search_Message);
    }

    @Override
    protected String getFragmentName() {
        return "DeezerSearchFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(TAG, "onCreate this [" + this + "]");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the search results of a prior query are already shown, clear the search bar focus.
        if (getCurrentState().equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
            clearFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the initializing state is replaced here; in any other state the current child
        // fragment is kept.
        if (getCurrentState().equals(SearchState.STATE_INITIALIZING.getLabel())) {
            showState(SearchState.STATE_HISTORY.getLabel(), getSearchHistoryFragment());
        }
    }

    @Override
    protected String getInitialStateLabel() {
        return SearchState.STATE_INITIALIZING.getLabel();
    }

    @Override
    protected List<String> getStateLabels() {
        List<String> labels = new ArrayList<>();
        // EnumSet.allOf iterates in declaration order, so the labels come out as initializing,
        // history, auto-complete, then final results.
        EnumSet<SearchState> states = EnumSet.allOf(SearchState.class);
        for (SearchState state : states) {
            if (state != null) {
                labels.add(state.getLabel());
            }
        }
        return labels;
    }

    @Override
    protected Map<String, String> getStateTransitions() {
        // Final results and auto-complete both lead back to history, and history leads back to
        // initializing; initializing has no entry.
        Map<String, String> transitions = new HashMap<>();
        transitions.put(SearchState.STATE_FINAL_RESULTS.getLabel(), SearchState.STATE_HISTORY.getLabel());
        transitions.put(SearchState.STATE_AUTOCOMPLETE_SEARCH.getLabel(), SearchState.STATE_HISTORY.getLabel());
        transitions.put(SearchState.STATE_HISTORY.getLabel(), SearchState.STATE_INITIALIZING.getLabel());
        return transitions;
    }

    @Override
    protected void onSearchCleared() {
        // Clearing the search only drops the search bar focus; the state being shown is left as it
        // is.
        clearSearchFocus();
    }

    @Override
    protected void onSearchSubmit(String query) {
        // A typed submit passes a null type, while a picked suggestion passes
        // String.valueOf(SearchType.TRACKS).
        search(query, null);
    }

    @Override
    protected void onSearchChange(String query) {

        // If the text in the search field consists only of whitespace, clear it and show the search history.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(query) && query.trim().length() == 0) {
            setQueryText("", false);
            showState(SearchState.STATE_HISTORY.getLabel(), getSearchHistoryFragment());
            return;
        }

        String currentStateTag = getCurrentState();

        if (currentStateTag.equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
            // Leave the older search results state now that a new search has been started.
            popState();
            // The state is read again because popState has changed it, and the checks below must
            // see the state that is now showing.
            currentStateTag = getCurrentState();
        }

        if (!currentStateTag.equals(SearchState.STATE_AUTOCOMPLETE_SEARCH.getLabel())) {
            // When auto-complete is not showing, a new child is built with the query already in
            // its arguments rather than updated.
            showState(SearchState.STATE_AUTOCOMPLETE_SEARCH.getLabel(), getAutoCompleteSearchResultsFragment(query));
        } else {
            Fragment fragment = findStateFragment(SearchState.STATE_AUTOCOMPLETE_SEARCH.getLabel());
            // If no fragment is registered for the auto-complete state, the change is ignored.
            if (fragment != null) {
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(query)) {
                    ((AutoCompleteSearchResultsFragment) fragment).updateQuery(query);
                } else {
                    // An empty query while suggestions are showing leaves the auto-complete state.
                    popState();
                }
            }
        }
    }

    /**
     * <p>
     * Performs a search using the Deezer SDK
     * </p>
     *
     * @param searchText the raw search text
     * @param type       the type of the searched items, or null
     */
    public void search(String searchText, String type) {
        // The search bar shows the chosen text, such as a suggestion's track title, before the
        // results appear.
        setQueryText(searchText, false);
        DeezerManager.getInstance().saveSearch(searchText, type);
        // If final results are already showing, the query is still saved, but no new results
        // fragment is shown here.
        if (!getCurrentState().equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
            showState(SearchState.STATE_FINAL_RESULTS.getLabel(), getFinalSearchResultsFragment(searchText));
        }
    }

    private FullSearchResultsFragment getFinalSearchResultsFragment(String searchQuery) {
        AppLog.log(TAG, "getFinalSearchResultsFragment this [" + this + "]");
        // Building the results fragment also drops the search bar focus, so the keyboard does not
        // stay over the results.
        clearSearchFocus();
        FullSearchResultsFragment fragment = new FullSearchResultsFragment();
        Bundle args = new Bundle();
        // The same key is read by FullSearchResultsFragment and passed on to each of its tabs.
        args.putString("com.solrovia.playfi.deezer.extra.search_query", searchQuery);
        fragment.setArguments(args);
        return fragment;
    }

    private AutoCompleteSearchResultsFragment getAutoCompleteSearchResultsFragment(String searchQuery) {
        AppLog.log(TAG, "getAutoCompleteSearchResultsFragment this [" + this + "]");
        AutoCompleteSearchResultsFragment fragment = new AutoCompleteSearchResultsFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.deezer.extra.search_query", searchQuery);
        fragment.setArguments(args);
        return fragment;
    }

    private SearchHistoryFragment getSearchHistoryFragment() {
        AppLog.log(TAG, "getSearchHistoryFragment this [" + this + "]");
        // The history child takes no arguments because its own load task reads the history from
        // DeezerManager.
        return new SearchHistoryFragment();
    }
}
