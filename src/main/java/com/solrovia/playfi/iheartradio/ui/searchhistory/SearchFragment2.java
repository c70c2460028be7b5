/*
 * Hosts the iHeartRadio search screen as a small set of child-fragment states, each named by a
 * label string. It starts in the initializing state and, once the activity is created, moves to
 * search history, or to more results when isSearchMode is overridden to return false. Typing more
 * than one non-blank character switches to the predictive results fragment or passes the new text
 * to the one already shown. Submitting a query also saves it when in search mode.
 */
package com.solrovia.playfi.iheartradio.ui.searchhistory;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.widget.SearchListFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchFragment2 extends SearchListFragment {

    /**
     * Always true here. Subclasses may override it, which changes the first child state and
     * whether predictive results include station hits.
     */
    protected boolean isSearchMode() {
        return true;
    }

    /**
     * Each label names a state, and the predictive label is also the tag that onSearchChange looks
     * up.
     */
    private enum SearchState {
        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_MORE_RESULT("SearchMoreResultFragment"),
        STATE_SEARCH_HISTORY("SearchHistoryFragment"),
        STATE_PREDICTIVE_SEARCH("PredictiveSearchResultFragment");


        private final String label;

        SearchState(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }

    @Override
    protected String getFragmentTag() {
        return "IHeartRadioSearchFragment";
    }

    /**
     * Lists every label in enum declaration order, because EnumSet iterates in that order.
     */
    @Override
    protected List<String> getStateNames() {
        List<String> names = new ArrayList<>();
        Set<SearchState> states = EnumSet.allOf(SearchState.class);
        for (SearchState searchState : states) {
            names.add(searchState.getLabel());
        }
        return names;
    }

    /**
     * Pairs each state with the one before it: more result with predictive, predictive with
     * history, and history with initializing. Initializing has no entry.
     */
    @Override
    protected Map<String, String> getStateTransitions() {
        Map<String, String> stateTransitions = new HashMap<>();

        stateTransitions.put(SearchState.STATE_SEARCH_HISTORY.getLabel(), SearchState.STATE_INITIALIZING.getLabel());
        stateTransitions.put(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), SearchState.STATE_SEARCH_HISTORY.getLabel());
        stateTransitions.put(SearchState.STATE_MORE_RESULT.getLabel(), SearchState.STATE_PREDICTIVE_SEARCH.getLabel());

        return stateTransitions;
    }

    @Override
    protected String getInitialState() {
        return SearchState.STATE_INITIALIZING.getLabel();
    }

    /**
     * Only the initializing state leads to the first child fragment, so any other current state is
     * left as it is.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize
        if (SearchState.STATE_INITIALIZING.getLabel().equals(getCurrentState())) {
            if (isSearchMode()) {
                showState(SearchState.STATE_SEARCH_HISTORY.getLabel(), newSearchHistoryFragment());
            } else {
                showState(SearchState.STATE_MORE_RESULT.getLabel(), newMoreResultFragment());
            }
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                AutoCompleteTextView searchView = (AutoCompleteTextView) actionBar.getCustomView()
                        .findViewById(R.id.generic_search_query)
                        .findViewById(R.id.search_src_text);
                // Reflection sets the text view's cursor drawable resource to 0. Any exception,
                // such as a missing field, is ignored so that setup continues.
                try {
                    Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                    field.setAccessible(true);
                    field.set(searchView, 0); //This sets the cursor resource ID to 0 or default
                } catch (Exception ignored) {
                }
            }
        }



    }

    @Override
    protected Drawable getNavIcon() {
        return AppSession.getDrawable(getContext(), AppSession.getThemeResourceId(getThemeContext(), R.attr.ic_arrow_back_small), R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected void onSearchCleared() {
        clearSearchFocus();
    }

    /**
     * Reuses the predictive fragment if it is already shown, and records the query only in search
     * mode.
     */
    @Override
    protected void onSearchSubmit(String query) {
        if (!SearchState.STATE_PREDICTIVE_SEARCH.getLabel().equals(getCurrentState())) {
            showState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), newPredictiveSearchFragment(query));
        }
        if (isSearchMode()) {
            final IHeartRadioManager2 iHeartRadioManager2 = IHeartRadioManager2.getInstance();
            iHeartRadioManager2.saveSearchQuery(query);
        }
        setQueryText(query, false);
    }

    /**
     * Outside the predictive state, a query whose trimmed length is more than 1 opens the
     * predictive fragment. Otherwise, if that fragment exists, such a query is written into its
     * arguments and passed to setSearchQuery, while a shorter or empty query clears the results.
     * With no such fragment, nothing happens. For example, " a " trims to length 1, but "ab"
     * triggers an update.
     */
    @Override
    protected void onSearchChange(String query) {
        String currentState = getCurrentState();
        if (!SearchState.STATE_PREDICTIVE_SEARCH.getLabel().equals(currentState) && (query.trim().length() > 1)) {
            showState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), newPredictiveSearchFragment(query));
        } else {
            Fragment currentFragment = findFragmentByTag("PredictiveSearchResultFragment");
            if (currentFragment != null) {
                if (!(TextUtils.isEmpty(query)) && (query.trim().length() > 1)) {
                    Bundle args = currentFragment.getArguments();
                    if (args != null) {
                        // Keeps the arguments in step with the live query, so a fragment rebuilt
                        // from them starts with the latest text.
                        args.putString("com.solrovia.playfi.iheartradio.extra.search_query", query);
                    }
                    ((PredictiveSearchResultFragment)currentFragment).setSearchQuery(query);
                } else {
                    clearResults();
                }
            }
        }
    }

    public boolean isShowingMoreResults() {
        return SearchState.STATE_MORE_RESULT.getLabel().equals(getCurrentState());
    }

    /**
     * is_search is always true for the more-results fragment, whatever isSearchMode returns.
     */
    protected Fragment newMoreResultFragment() {
        MoreSearchResultsFragment frag = new MoreSearchResultsFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.solrovia.playfi.iheartradio.extra.is_search", true);
        frag.n(args);
        return frag;
    }

    /**
     * Passes isSearchMode as is_search, which decides whether the fragment shows station,
     * featured-station and podcast hits.
     */
    private Fragment newPredictiveSearchFragment(String searchText) {
        PredictiveSearchResultFragment fragment = new PredictiveSearchResultFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.iheartradio.extra.search_query", searchText);
        args.putBoolean("com.solrovia.playfi.iheartradio.extra.is_search", isSearchMode());
        fragment.setArguments(args);
        return fragment;
    }

    private Fragment newSearchHistoryFragment() {
        return new SearchHistoryFragment();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

}
