package com.solrovia.playfi.juke.ui.search;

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
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.MediaType;
import com.solrovia.playfi.widget.SearchListFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This fragment hosts the different fragments involved in searching Juke media.
 * <p>
 * Search consists of two stages. First is autocomplete, which shows matches while the user types.
 * When the user submits the search, the final search results are shown.
 */
public class JukeSearchFragment extends SearchListFragment implements Refreshable
{
    @Override
    protected String getFragmentTag()
    {
        return "JukeSearchFragment";
    }

    @Override
    protected int getThemeRes()
    {
        return R.style.Theme_Juke;
    }

    @Override
    protected String getSearchHint()
    {
        return getString(R.string.Enter_Artist_Album_Track);
    }

    @Override
    protected String getInitialState()
    {
        return SearchState.STATE_INITIALIZING.getTag();
    }

    @Override
    protected List<String> getStateTags()
    {
        List<String> tags = new ArrayList<String>();
        // Built from the enum, so a new SearchState adds its tag here with no further edit.
        for(SearchState state: EnumSet.allOf(SearchState.class))
        {
            tags.add(state.getTag());
        }
        return tags;
    }

    @Override
    protected void onSearchCleared()
    {
        clearSearchFocus();
    }

    @Override
    protected void onSearchChange(String searchQuery)
    {
        // Text is empty or contains only spaces
        if ((!TextUtils.isEmpty(searchQuery)) && searchQuery.trim().length() == 0)
        {
            // Reset the query text (in case the text was " " and that's why we are here)
            setQueryText("", false);
            // Show the history
            Fragment f = createSearchHistoryFragment();
            showFragment(SearchState.STATE_HISTORY.getTag(), f);
        }
        else
        {
            // If we are currently in the FULL SEARCH RESULTS state, navigate back to autocomplete state
            String currentState = getCurrentState();
            // Typing while final results are shown steps back first, so the checks below see the
            // state that navigateBack left.
            if (currentState.equals(SearchState.STATE_FINAL_RESULTS.getTag()))
            {
                navigateBack();
                // Re-read the state because navigateBack changes it, and the transitions map sends
                // final results to history.
                currentState = getCurrentState();
            }
            // Do three things:
            // Show the autocomplete if we aren't in that state yet (and the text is 2 or more chars)
            // Send search queries to the autocomplete fragment if this state is already active
            // Handle empty searches, or searches of a single char by going back to history
            if (!currentState.equals(SearchState.STATE_AUTOCOMPLETE_SEARCH.getTag()) && searchQuery.trim().length() > 1)
            {
                // Reached only outside autocomplete with at least two non-space characters; for
                // example, " ab " trims to "ab" (length 2).
                Fragment f = createAutoCompleteFragment(searchQuery);
                showFragment(SearchState.STATE_AUTOCOMPLETE_SEARCH.getTag(), f);
            }
            else
            {
                // This branch covers two cases: autocomplete is already active, or the trimmed
                // query has fewer than two characters.
                Fragment autoCompleteFragment = findFragmentByTag(SearchState.STATE_AUTOCOMPLETE_SEARCH.getTag());

                if (autoCompleteFragment != null)
                {
                    // A query such as "a" (trimmed length 1) fails this check, so it leaves
                    // autocomplete instead of searching.
                    if (!TextUtils.isEmpty(searchQuery) && searchQuery.trim().length() > 1)
                    {
                        ((JukeAutoCompleteSearchResultsFragment) autoCompleteFragment).performSearch(searchQuery);
                    }
                    else
                    {
                        // Autocomplete maps back to history, so a query shortened below two
                        // characters shows the history again.
                        navigateBack();
                    }
                }
            }
        }
    }

    @Override
    protected Map<String, String> getStateTransitions()
    {
        Map<String, String> transitions = new HashMap<String, String>();
        // Final results and autocomplete both map to history, so leaving one never passes through
        // the other.
        transitions.put(SearchState.STATE_FINAL_RESULTS.getTag(), SearchState.STATE_HISTORY.getTag());
        transitions.put(SearchState.STATE_AUTOCOMPLETE_SEARCH.getTag(), SearchState.STATE_HISTORY.getTag());
        // History maps to initializing, which has no fragment of its own.
        transitions.put(SearchState.STATE_HISTORY.getTag(), SearchState.STATE_INITIALIZING.getTag());
        return transitions;
    }

    /**
     * Shows the FULL SEARCH RESULTS for the given query.
     *
     * @param query The new query text.
     * @param mediaType The type of media to search for, or null.
     */
    public void performSearch(String query, MediaType mediaType)
    {
        // Enter the user's query into the search view
        setQueryText(query, false);
        // Save the current query text
        JukeManager.getInstance().saveSearchTerm(query, JukeManager.getInstance().getUserId());
        // Switch into the full search results state unless we are in it already
        if (!getCurrentState().equals(SearchState.STATE_FINAL_RESULTS.getTag()))
        {
            // If final results are already shown, the query text is set and saved, but the shown
            // fragment is not replaced.
            Fragment f = createFinalResultsFragment(query, mediaType);
            showFragment(SearchState.STATE_FINAL_RESULTS.getTag(), f);
        }
    }

    /**
     * Submitting from the search view never carries a media type; only direct callers of
     * performSearch pass one.
     */
    @Override
    public void onSearchSubmit(String query)
    {
        // Perform a search for the query.
        performSearch(query, null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clear the focus when the full search results are shown
        if (getCurrentState().equals("FullSearchResultsFragment"))
        {
            // This literal must equal the STATE_FINAL_RESULTS tag; renaming that tag without
            // changing this string stops the focus from clearing.
            clearFocus();
        }
    }

    /**
     * Implementation of the Refreshable interface so that this
     * fragment forwards Refresh actions to the full search results fragment
     */
    @Override
    public void refresh()
    {
        if(getCurrentState().equals(SearchState.STATE_FINAL_RESULTS.getTag()))
        {
            // The cast holds because only createFinalResultsFragment creates the fragment shown
            // under this tag.
            JukeFullSearchResultsFragment f = (JukeFullSearchResultsFragment) findFragmentByTag(SearchState.STATE_FINAL_RESULTS.getTag());
            f.refresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Set the cursor drawable of the search bar's text field via reflection.
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity)
        {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null)
            {
                // Assumes the action bar custom view holds generic_search_query, which holds
                // search_src_text.
                AutoCompleteTextView textView = (AutoCompleteTextView) actionBar.getCustomView()
                        .findViewById(R.id.generic_search_query)
                        .findViewById(R.id.search_src_text);
                // Any reflection failure is only printed, so startup continues to the history
                // check below.
                try
                {
                    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    f.set(textView, R.drawable.juke_search_cursor_drawable);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // End of cursor color workaround

        // On initialization, show the SearchHistory fragment
        if (getCurrentState().equals(SearchState.STATE_INITIALIZING.getTag()))
        {
            Fragment f = createSearchHistoryFragment();
            showFragment(SearchState.STATE_HISTORY.getTag(), f);
        }

    }

    /**
     * Creates the SEARCH HISTORY fragment, the top-level view that shows a list of previous searches.
     * Tapping on an item in the history gets its value and uses it as a query for new autocomplete suggestions.
     *
     * @return The newly created fragment.
     */
    private SearchHistoryFragment createSearchHistoryFragment()
    {
        AppLog.log(TAG, "getSearchHistoryFragment this [" + this + "]");
        return new SearchHistoryFragment();
    }

    /**
     * Returns the AUTOCOMPLETE SUGGESTIONS fragment for the given query.
     *
     * @param query The new search query.
     * @return The newly created fragment.
     */
    private JukeAutoCompleteSearchResultsFragment createAutoCompleteFragment(String query)
    {
        AppLog.log(TAG, "getAutoCompleteSearchResultsFragment this [" + this + "]");
        JukeAutoCompleteSearchResultsFragment result = new JukeAutoCompleteSearchResultsFragment();
        Bundle args = new Bundle();
        // PlaylistSearchFragment and TrackSearchFragment read the query back with this same key.
        args.putString("com.solrovia.playfi.juke.extra.search_query", query);
        result.setArguments(args);
        return result;
    }

    /**
     * Creates a FULL SEARCH RESULTS fragment, which performs a full search with a populated query.
     *
     * @param query The search query.
     * @return The newly created FullSearchResultsFragment.
     */
    private JukeFullSearchResultsFragment createFinalResultsFragment(String query, MediaType mediaType)
    {
        AppLog.log(TAG, "getFinalSearchResultsFragment this [" + this + "]");
        // Focus is cleared before the results fragment is built, whether the caller is a submit or
        // performSearch.
        clearSearchFocus();
        JukeFullSearchResultsFragment result = new JukeFullSearchResultsFragment();
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.juke.extra.search_query", query);
        // mediaType is null when the search comes from onSearchSubmit.
        args.putSerializable("com.solrovia.playfi.juke.extra.search_type", mediaType);
        result.setArguments(args);
        return result;
    }

    /**
     * This maps constants to fragment tags to avoid using the tags as references directly.
     */
    private enum SearchState
    {
        /**
         * Each tag doubles as a fragment tag and a state name, so tags must stay distinct;
         * onResume also compares one of them as a literal.
         */
        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_HISTORY("SearchHistoryFragment"),
        STATE_AUTOCOMPLETE_SEARCH("AutoCompleteSearchResultFragment"),
        STATE_FINAL_RESULTS("FullSearchResultsFragment");

        private final String tag;

        SearchState(String tag)
        {
            this.tag = tag;
        }

        public String getTag()
        {
            return tag;
        }
    }
}
