/*
 * Runs the media search screen as child fragments switched by state tags: initial, history and
 * search results. onActivityCreated puts in the history fragment while still in the initial state.
 * The first non-empty query typed outside the search state adds a results fragment that carries
 * the query in its arguments. Later edits forward the query to that existing fragment, or clear
 * the results when the query is empty. Submitting a query clears focus, enters the search state if
 * needed, records the query in MediaController's search history and writes it back to the search
 * box.
 */
package com.solrovia.playfi.mediabrowser.ui.search;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.widget.SearchListFragment;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaSearchFragment extends SearchListFragment {

    /**
     * toString returns the tag, so every state key used with addState and getCurrentState is one
     * of these tag strings, not the enum name.
     */
    public enum FragmentState {
        INITIAL_STATE("media_browser_initial_fragment_tag"),
        HISTORY_STATE("media_browser_history_fragment_tag"),
        SEARCH_STATE("media_browser_search_fragment_tag");

        private final String tag;

        FragmentState(String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return tag;
        }
    }

    @Override
    protected String getLogTag() {
        return "MediaSearchFragment";
    }

    private SearchResultFragment createResultsFragment(String query) {

        SearchResultFragment frag = new SearchResultFragment();

        Bundle args = new Bundle();
        // SearchResultFragment reads the initial query from its arguments under this key.
        args.putString("com.solrovia.playfi.mediabrowser_extra_search_query", query);
        frag.setArguments(args);

        return frag;
    }

    private SearchHistoryFragment createHistoryFragment() {
        return new SearchHistoryFragment();
    }

    @Override
    protected void onSearchSubmit(String query) {
        showFinalSearchResults(query);
    }

    @Override
    protected void onSearchChange(String query) {

        //If the search state hasn't started and we need to start a new session
        if(!getCurrentState().equals(FragmentState.SEARCH_STATE.toString()) && StringUtils.isNotEmpty(query))
        {
            // The else branch covers both the search state already being active and an empty query
            // outside it. In the second case there is usually no search fragment yet, so nothing
            // happens.
            addState(FragmentState.SEARCH_STATE.toString(), createResultsFragment(query));
        }
        else
        {
            Fragment searchFragment = getStateFragment(FragmentState.SEARCH_STATE.toString());

            if(searchFragment != null) {
                if (StringUtils.isEmpty(query)) {
                    // An empty query while results are showing clears them rather than searching
                    // for an empty string.
                    clearSearchResults();
                } else {
                    ((SearchResultFragment) searchFragment).submitQuery(query);
                }
            }
        }
    }

    @Override
    protected void onSearchCleared() {
        clearSearchFocus();
    }

    /**
     * When the go button pressed on the search bar we trigger the new query and close the keyboard
     * to let the user check the results.
     *
     * @param query The user query.
     */
    public void showFinalSearchResults(String query) {

        AppLog.debug(LOG_TAG, "showFinalSearchResults this [" + this + "]");

        clearSearchFocus();

        // If results are already showing, no new fragment is added here, and the search box is
        // only updated with the query.
        if (!getCurrentState().equals(FragmentState.SEARCH_STATE.toString())) {
            addState(FragmentState.SEARCH_STATE.toString(), createResultsFragment(query));
        }

        MediaController.getInstance().addSearchHistory(query);

        setQueryText(query, false);
    }

    @Override
    protected Map<String, String> getInitialStates() {

        Map<String, String> states = new HashMap<>();

        // The search state is mapped to the initial state.
        states.put(FragmentState.SEARCH_STATE.toString(), FragmentState.INITIAL_STATE.toString());

        return states;
    }

    @Override
    protected String getInitialStateTag() {
        return FragmentState.INITIAL_STATE.toString();
    }

    @Override
    public void onAttach(Context context) {
        AppLog.debug(LOG_TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
    }

    @Override
    protected List<String> getStateTags() {
        List<String> states = new ArrayList<>();

        // EnumSet iterates in declaration order, so the tags come out as initial, history, search.
        for(FragmentState stateTag: EnumSet.allOf(FragmentState.class)) {
            states.add(stateTag.toString());
        }

        return states;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // While still in the initial state, show the search history.
        if (getCurrentState().equals(FragmentState.INITIAL_STATE.toString())) {
            addState(FragmentState.HISTORY_STATE.toString(), createHistoryFragment());
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }
}
