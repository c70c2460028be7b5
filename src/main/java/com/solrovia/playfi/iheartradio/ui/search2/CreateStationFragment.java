/*
 * Specializes SearchFragment2 for station creation and keeps the soft keyboard, the window's soft
 * input mode and two footer broadcasts in step with whether more results are on screen. c(Context)
 * obtains localBroadcastManager, which setSoftInputMode2 later needs. c(Bundle) finds the action
 * bar's search view and attaches a SearchFocusListener, which calls back into setSoftInputMode2 on
 * focus changes. onSearchChange re-checks the state after each query change so the window mode
 * follows the more-results view. isSearchMode is fixed at false.
 */
package com.solrovia.playfi.iheartradio.ui.search2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.iheartradio.ui.searchhistory.MoreSearchResultsFragment;
import com.solrovia.playfi.iheartradio.ui.searchhistory.SearchFragment2;

/**
 * The search fragment used when creating a station
 */

public class CreateStationFragment extends SearchFragment2 {

    /**
     * Assigned in c(Context). setSoftInputMode2 dereferences it whenever it has built an intent,
     * so that method relies on c(Context) having run first.
     */
    private LocalBroadcastManager localBroadcastManager;

    private SearchView searchView2;

    /**
     * With autoShow true it acts only while more results show: it asks for the keyboard on getView(),
     * switches the window to ADJUST_RESIZE and broadcasts force_hide_master_volume_footer. With
     * autoShow false it always switches to ADJUST_NOTHING and broadcasts
     * force_show_master_volume_footer. It does nothing at all when getActivity() is null.
     */
    void setSoftInputMode2(final boolean autoShow) {
        Intent intent = null;
        if (getActivity() != null) {
            if (autoShow) {
                if (isShowingMoreResults()) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(getView(), 1);
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    intent = new Intent("com.solrovia.playfi.iheartradio.force_hide_master_volume_footer");
                }
            } else {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                intent = new Intent("com.solrovia.playfi.iheartradio.force_show_master_volume_footer");
            }

            // intent stays null when autoShow is true but more results are not showing, so nothing
            // is broadcast in that case.
            if (intent != null) {
                localBroadcastManager.sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void onSearchChange(final String text) {
        super.onSearchChange(text);
        if (getActivity() != null) {
            // The mode is flipped only when it disagrees with the current state. For example, with
            // more results hidden but the window still in ADJUST_RESIZE, the first branch runs.
            // Matching states fall through untouched, so ordinary keystrokes send no footer
            // broadcasts.
            if (!isShowingMoreResults() && getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                setSoftInputMode2(false);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            } else if (isShowingMoreResults() && getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
                setSoftInputMode2(true);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    protected String getSearchHint() {
        return getHostContext().getResources().getString(R.string.IHeartRadio_Create_Station);
    }

    @Override
    protected Fragment newMoreResultFragment() {
        Fragment fragment = new MoreSearchResultsFragment();
        Bundle args = new Bundle();
        // The is_search flag is false here, in line with isSearchMode() returning false for this
        // fragment.
        args.putBoolean("com.solrovia.playfi.iheartradio.extra.is_search", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                // locate our search view
                searchView2 = (SearchView) actionBar.getCustomView().findViewById(R.id.generic_search_query);
            }
            // show the keyboard if the search view already has focus
            if (!isSearchMode() && searchView2.hasFocus()) {
                // isSearchMode() is always false, so only the search view's focus decides this.
                // Even so, setSoftInputMode2(true) does nothing unless more results are already
                // showing.
                setSoftInputMode2(true);
            }

            // Registered after the initial focus check, so later focus changes of the query field
            // reach setSoftInputMode2 through SearchFocusListener.
            searchView2.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
        }
    }

    @Override
    protected boolean isSearchMode() {
        // Fixed at false, which makes the check in c(Bundle) depend only on the search view's
        // focus.
        return false;
    }
}
