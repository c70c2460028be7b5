/*
 * Forwards focus changes of a view to CreateStationFragment.setSoftInputMode2. Gaining focus while
 * more results are showing passes true, and every other case passes false.
 */
package com.solrovia.playfi.iheartradio.ui.search2;

import android.view.View;

/**
 * A focus change listener used to switch the soft input mode between the search header and the general
 * content fragments.
 */

class SearchFocusListener implements  View.OnFocusChangeListener {
    final CreateStationFragment fragment;

    SearchFocusListener(final CreateStationFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // The hasFocus value only matters while more results are showing. Outside that state even
        // gaining focus passes false, so this path never asks for the keyboard.
        if (fragment.isShowingMoreResults()) {
            if (hasFocus) {
                fragment.setSoftInputMode2(true);
            } else {
                fragment.setSoftInputMode2(false);
            }
        } else {
            fragment.setSoftInputMode2(false);
        }
    }
}
