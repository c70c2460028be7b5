/*
 * Search screen for Pandora stations, run as a small state machine whose states are the
 * SearchState labels. It starts in the initializing state and moves to the empty view once the
 * activity exists. Text changes switch it to predictive results and a submit switches it to final
 * results. Each child fragment is built with the query put into this fragment's arguments, so
 * children also receive the add_variety and station_token extras given here. Typing while final
 * results show goes back before predictive results appear again. The options menu offers sign-out,
 * and the search cache is cleared on destroy once a station has been created.
 */
package com.solrovia.playfi.pandora.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.widget.SearchListFragment;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top-level search class.
 * 
 */

public class PandoraCreateStationFragment extends SearchListFragment {

    /**
     * The labels serve as state names. The predictive and final labels match the getFragmentName
     * values of AutoCompleteSearchResultFragment and SearchResultFragment.
     */
    private enum SearchState {
        STATE_INITIALIZING("SearchInitializingFragment"),
        STATE_EMPTY_VIEW("CreateStationEmptyViewFragment"),
        STATE_PREDICTIVE_SEARCH("AutoCompleteSearchResultFragment"),
        STATE_FINAL_RESULTS("SearchResultFragment");

        private final String label;

        private SearchState(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    private AutoCompleteSearchResultFragment createAutoCompleteFragment(String query) {
        AppLog.debug(logTag, "getAutocompleteSearchResultsFragment this [" + this + "]");
        AutoCompleteSearchResultFragment fragment = new AutoCompleteSearchResultFragment();
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // Children read add_variety and station_token from these arguments, so reusing this
        // fragment's bundle passes those settings on; only the query key is overwritten.
        args.putString("com.solrovia.playfi.pandora.extra.search_query", query);
        fragment.setArguments(args);
        return fragment;
    }

    private SearchResultFragment createFinalResultsFragment(String query) {
        AppLog.debug(logTag, "getFinalSearchResultsFragment this [" + this + "]");

        // Focus leaves the search field only when a query is given. A null query still yields a
        // fragment, and its fetchStations then returns an empty result set.
        if (query != null) {
            clearSearchFocus();
        }

        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("com.solrovia.playfi.pandora.extra.search_query", query);
        fragment.setArguments(args);
        return fragment;
    }

    private SearchEmptyViewFragment createEmptyViewFragment() {
        AppLog.debug(logTag, "getSearchEmptyViewFragment this [" + this + "]");

        return new SearchEmptyViewFragment();
    }

    @Override
    public void onSearchSubmit(String query) {
        setQueryText(query, false);

        // If final results are already showing, the existing fragment stays and no new search is
        // built for the resubmitted query.
        if (!getCurrentState().equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
            setState(SearchState.STATE_FINAL_RESULTS.getLabel(), createFinalResultsFragment(query));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isSearchFocused()) {
            this.clearFocus();
        }
    }

    @Override
    protected void onSearchChange(String newText) {
        String currentState = getCurrentState();

        // If the user changes the search text while final results are showing,
        // go back to predictive search results.
        if (currentState.equals(SearchState.STATE_FINAL_RESULTS.getLabel())) {
            // goBack changes the current state, so the state is read again before the check below.
            goBack();
            currentState = getCurrentState();
        }

        if (!currentState.equals(SearchState.STATE_PREDICTIVE_SEARCH.getLabel())) {
            // Any state other than predictive, such as the empty view, is replaced by a new
            // AutoCompleteSearchResultFragment seeded with newText.
            setState(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), createAutoCompleteFragment(newText));
        } else {
            // The tag is the same string as the predictive state's label. If no fragment is found
            // under it, the change is ignored.
            Fragment fragment = findFragmentByTag("AutoCompleteSearchResultFragment");
            if (fragment != null) {
                // Text accepted by f_2.d goes to the existing fragment, which debounces it; any
                // other text makes the screen go back from predictive results.
                if (StringUtils.isNotEmpty(newText)) {
                    ((AutoCompleteSearchResultFragment) fragment).onQueryChanged(newText);
                } else {
                    goBack();
                }
            }
        }
    }

    @Override
    protected String getFragmentName() {
        return "PandoraCreateStationFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Pandora;
    }

    @Override
    protected Map<String, String> getStateTransitions() {
        // Final and predictive results both map to the empty view, and the empty view maps to
        // initializing. Initializing has no entry of its own.
        Map<String, String> transitions = new HashMap<String, String>();
        transitions.put(SearchState.STATE_FINAL_RESULTS.getLabel(), SearchState.STATE_EMPTY_VIEW.getLabel());
        transitions.put(SearchState.STATE_PREDICTIVE_SEARCH.getLabel(), SearchState.STATE_EMPTY_VIEW.getLabel());
        transitions.put(SearchState.STATE_EMPTY_VIEW.getLabel(), SearchState.STATE_INITIALIZING.getLabel());
        return transitions;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.pandora_create_station_signout_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sign_out:
                // In dev builds the sign-out item is still consumed, but no logout dialog is
                // requested.
                if (!AppSession.isDevBuild()) {
                    if (getActivity() != null) {
                        Intent showLogoutDialogFragment = new Intent();
                        showLogoutDialogFragment.setAction("com.solrovia.playfi.pandora.logout_dialog_fragment");
                        // The logout dialog is requested by broadcasting an Intent with the
                        // logout_dialog_fragment action rather than being opened here.
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(showLogoutDialogFragment);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String getInitialState() {
        return SearchState.STATE_INITIALIZING.getLabel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a screen still in the initializing state gets the empty view; any other current
        // state is left as it is.
        if (getCurrentState().equals(SearchState.STATE_INITIALIZING.getLabel())) {
            setState(SearchState.STATE_EMPTY_VIEW.getLabel(), createEmptyViewFragment());
        }

        // Reset the search field's cursor drawable through reflection.
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                // Requires the action bar's custom view to contain generic_search_query with a
                // search_src_text child, because this lookup sits outside the try block.
                AutoCompleteTextView searchText = (AutoCompleteTextView) bar.getCustomView()
                        .findViewById(R.id.generic_search_query)
                        .findViewById(R.id.search_src_text);
                try {
                    // Any reflection failure is swallowed, such as NoSuchFieldException when
                    // TextView has no such field, so the screen still opens with the default
                    // cursor.
                    Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    cursorDrawableRes.setAccessible(true);
                    cursorDrawableRes.set(searchText, 0);
                } catch (Exception exception) {
                    // ignore
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables onCreateOptionsMenu below, which inflates the sign-out menu for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        stationAtStart = UserSettings.getInstance().getCurrentStation();
    }

    /**
     * The station that played when the search opened.
     */
    private PandoraStation stationAtStart;

    /**
     * A station was made from the search: a result has been played since the search opened.
     */
    private boolean isStationCreated() {
        PandoraStation current = UserSettings.getInstance().getCurrentStation();
        return current != null && current != stationAtStart;
    }

    @Override
    protected List<String> getStateNames() {
        List<String> labels = new ArrayList<String>();
        // EnumSet iterates in declaration order, giving initializing, empty view, predictive and
        // final results.
        for (SearchState state : EnumSet.allOf(SearchState.class)) {
            labels.add(state.getLabel());
        }
        return labels;
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.Type_In_Artist_Genre_Or_Track);
    }

    @Override
    protected void onSearchCleared() {
        clearSearchFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The search cache in UserSettings is cleared only when isStationCreated reports true;
        // otherwise it is kept.
        if (isStationCreated()) {
            UserSettings.getInstance().clearSearchCache();
        }
    }
}
