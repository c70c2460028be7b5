/*
 * Handles a search dialog's buttons. Only the positive button acts: it collapses the owning
 * activity's search view to its icon with setIconified(true). The negative and neutral buttons,
 * and any other value of which, do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class SearchClearOnClickListener implements DialogInterface.OnClickListener {
    final GooglePlayMusicSearchFragmentActivity.SearchDialogListener owner;

    SearchClearOnClickListener(GooglePlayMusicSearchFragmentActivity.SearchDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                break;
            case DialogInterface.BUTTON_POSITIVE:
                owner.activity.searchView.setIconified(true);
                break;
            default:
                break;
        }
    }
}
