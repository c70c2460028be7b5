/*
 * Receives the character chosen in the alpha picker and applies it to one AlphabeticalFragment. It
 * stores the value on the fragment and tells a parent that implements AlphabetSelectListener, so
 * the parent can update its tab title. It then drops the current result set and reloads.
 */
package com.solrovia.playfi.qqmusic.ui.musiclibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.solrovia.playfi.qqmusic.ui.widgets.AlphabetSelectListener;
import com.solrovia.playfi.sdk.qqmusic.ArtistResultSet2;

class AlphabetSelectionReceiver extends BroadcastReceiver {
    final AlphabeticalFragment fragment;

    AlphabetSelectionReceiver(AlphabeticalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without extras or without the selected-alphabet key are ignored, leaving the
        // fragment untouched.
        if(intent.getExtras() != null && intent.hasExtra("com.solrovia.playfi.qqmusic.extra.selected_alphabet")) {
            fragment.selectedAlphabet = intent.getStringExtra("com.solrovia.playfi.qqmusic.extra.selected_alphabet");

            // Update selected letter via AlphabetSelectListener callback
            Fragment parentFragment = fragment.getParentFragment();
            if (parentFragment instanceof AlphabetSelectListener) {
                ((AlphabetSelectListener) parentFragment).onAlphabetSelected(fragment.selectedAlphabet);
            }

            fragment.setResultSet((ArtistResultSet2) null);
            fragment.reloadData();
        }
    }
}
