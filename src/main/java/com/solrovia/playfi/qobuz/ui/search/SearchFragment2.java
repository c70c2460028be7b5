package com.solrovia.playfi.qobuz.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.widget.SearchListFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment which hosts the Qobuz search, moving between the search history, the auto-complete results and the
 * final results for the text entered by the user.
 */
public class SearchFragment2 extends SearchListFragment {

    /**
     * Set of possible state for the primary search fragment.  These states represent the various fragments which will
     * be shown for loading the history, performing auto-complete searches and displaying final search results.
     */
    private enum SearchState {

        /**
         * Initialization state for the search fragment, here purely for transitioning to the next state.
         */
        STATE_INITIALIZING("SearchInitializingFragment"),

        /**
         * History State for the search fragment, here the user will be shown the recently searched items.
         */
        STATE_HISTORY("SearchHistoryFragment"),

        /**
         * Auto-complete Search State for the search fragment, here the user will see documents which Qobuz recommends
         * based upon the current search text.
         */
        STATE_AUTOCOMPLETE_SEARCH("AutoCompleteSearchResultFragment"),

        /**
         * Final Results State for the search fragment, here the user will see the final results for the most current
         * search text.
         */
        STATE_FINAL_RESULTS("SearchResultsFragment");

        /**
         * These tags are the state names used by the base class. The auto-complete tag is also
         * looked up by literal in onSearchChange, and the final results tag is compared by literal
         * in onResume.
         */
        private final String fragmentTag;

        SearchState(String fragmentTag) {
            this.fragmentTag = fragmentTag;
        }

        public String getFragmentTag() {
            return fragmentTag;
        }
    }

    @Override
    protected String getLogTag() {
        return "SearchFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected String getInitialState() {
        return SearchState.STATE_INITIALIZING.getFragmentTag();
    }

    @Override
    protected List<String> getStateNames() {
        List<String> fragmentTags = new ArrayList<>();
        // EnumSet iterates in declaration order, so the names are listed as initializing, history,
        // auto-complete, final results.
        for (SearchState searchState : EnumSet.allOf(SearchState.class)) {
            fragmentTags.add(searchState.getFragmentTag());
        }
        return fragmentTags;
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.Qobuz_Search_Qobuz_Hint);
    }

    @Override
    protected void onSearchChange(final String searchText) {
        // Typing while final results are shown first pops back one state, so further edits are
        // handled from the state underneath.
        String targetFragment = getCurrentState();
        if (targetFragment.equals(SearchState.STATE_FINAL_RESULTS.getFragmentTag())) {
            popState();
            targetFragment = getCurrentState();
        }

        // Suggestions only open once the trimmed text is longer than one character. For example,
        // "a" or " a " opens nothing, while "ab" does.
        if (!targetFragment.equals(SearchState.STATE_AUTOCOMPLETE_SEARCH.getFragmentTag())
                && searchText.trim().length() > 1) {
            showState(SearchState.STATE_AUTOCOMPLETE_SEARCH.getFragmentTag(), createAutoCompleteFragment(searchText));
        } else {
            // If no auto-complete child exists, nothing changes.
            final Fragment baseFragment = this.findChildFragment("AutoCompleteSearchResultFragment");
            if (baseFragment != null) {
                // An existing suggestions list is refreshed in place rather than replaced while
                // the text stays long enough.
                if (!TextUtils.isEmpty(searchText)
                        && searchText.trim().length() > 1) {
                    ((AutoCompleteSearchResultsFragment) baseFragment).search(searchText);
                } else {
                    // Emptied or one-character text leaves auto-complete and returns to history,
                    // per the transitions below.
                    popState();
                }
            }
        }
    }

    public void performSearch(final String searchText) {
        // The chosen text is put in the search box and recorded in this user's history before any
        // results are shown.
        setQuery(searchText, false);
        final QobuzSession qobuzSession = QobuzSession.getInstance();
        qobuzSession.addSearchHistory(searchText, qobuzSession.getUserId());
        // If final results are already showing, no new results fragment is created. Only the box
        // text and history change.
        if (!getCurrentState().equals(SearchState.STATE_FINAL_RESULTS.getFragmentTag())) {
            showState(SearchState.STATE_FINAL_RESULTS.getFragmentTag(), createFinalResultsFragment(searchText));
        }
    }

    @Override
    protected void onSearchSubmit(final String searchText) {
        performSearch(searchText);
    }

    @Override
    protected void onSearchCleared() {
        clearSearchFocus();
    }

    @Override
    protected Map<String, String> getStateTransitions() {
        Map<String, String> fragmentTransition = new HashMap<>();

        // Each state maps to the state it returns to. Final results and auto-complete both go back
        // to history, and history goes back to initializing.
        fragmentTransition.put(SearchState.STATE_FINAL_RESULTS.getFragmentTag(), SearchState.STATE_HISTORY.getFragmentTag());
        fragmentTransition.put(SearchState.STATE_AUTOCOMPLETE_SEARCH.getFragmentTag(), SearchState.STATE_HISTORY.getFragmentTag());
        fragmentTransition.put(SearchState.STATE_HISTORY.getFragmentTag(), SearchState.STATE_INITIALIZING.getFragmentTag());

        return fragmentTransition;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This literal is the STATE_FINAL_RESULTS tag. If it is renamed, this focus clearing
        // stops.
        if (getCurrentState().equals("SearchResultsFragment")) {
            clearFocus();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                // The custom action bar view must contain the search view and its text field for
                // this lookup.
                final AutoCompleteTextView editText = (AutoCompleteTextView) actionBar.getCustomView()
                        .findViewById(R.id.generic_search_query)
                        .findViewById(R.id.search_src_text);
                // The field is private to TextView and reached by reflection. If it is missing or
                // not writable, the exception is only printed and the search box keeps its default
                // cursor.
                try {
                    Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    mCursorDrawableRes.setAccessible(true);
                    mCursorDrawableRes.set(editText, 0); // sets the cursor drawable resource ID to 0 (@null)
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Move from the initializing state to the search history
        if (getCurrentState().equals(SearchState.STATE_INITIALIZING.getFragmentTag())) {
            // The history state is shown only from initializing, so a fragment recreated in a
            // later state keeps that state.
            showState(SearchState.STATE_HISTORY.getFragmentTag(), createHistoryFragment());
        }
    }

    /**
     * Creates a new instance of {@link SearchHistoryFragment}.
     *
     * @return SearchHistoryFragment which shows history of recently searched Qobuz items.
     */
    private SearchHistoryFragment createHistoryFragment() {
        AppLog.debug(logTag, "getSearchHistoryFragment this [" + this + "]");
        final SearchHistoryFragment historyFragment = new SearchHistoryFragment();
        return historyFragment;
    }

    /**
     * Creates a new instance of {@link AutoCompleteSearchResultsFragment} with the auto-complete search text supplied
     * as a bundle.
     *
     * @param searchText Text supplied by the user for which the last used AutoCompleteSearchResultsFragment should
     *                   modify the search for, if one has already been created.
     * @return AutoCompleteSearchResultsFragment which executes a shallow search to suggest documents to navigate the
     * user into.
     */
    private Fragment createAutoCompleteFragment(final String searchText) {
        AppLog.debug(logTag, "getAutoCompleteSearchResultsFragment this [" + this + "]");
        final AutoCompleteSearchResultsFragment autoCompleteSearchResultsFragment = new AutoCompleteSearchResultsFragment();
        Bundle bundle = new Bundle();
        // This is the key AutoCompleteSearchResultsFragment reads in onCreate, so it must stay the
        // same on both sides.
        bundle.putString("com.solrovia.playfi.qobuz.extra.search_query", searchText);
        autoCompleteSearchResultsFragment.setArguments(bundle);
        return autoCompleteSearchResultsFragment;
    }

    /**
     * Creates a new instance of {@link SearchResultsFragment} which displays results fragments
     * for the given search text supplied.
     *
     * @param searchText Text supplied by the user for which the SearchResultsFragment should perform the final
     *                   results search with.
     * @return SearchResultsFragment which shows final search results.
     */
    private Fragment createFinalResultsFragment(final String searchText) {
        AppLog.debug(logTag, "getFinalSearchResultsFragment this [" + this + "]");

        // Search focus is cleared before the results fragment is built, for every final search.
        clearSearchFocus();

        final SearchResultsFragment finalResultsFragment = new SearchResultsFragment();
        Bundle bundle = new Bundle();
        // This is the key SearchAlbumsFragment and SearchArtistsFragment read their query from.
        bundle.putString("com.solrovia.playfi.qobuz.extra.search_query", searchText);
        finalResultsFragment.setArguments(bundle);
        return finalResultsFragment;
    }
}
