/*
 * Consumes the first press of the search key, returning true so the dialog does not act on it. Key
 * repeats and all other keys return false and pass through.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {
    final DialogHost holder;

    SearchKeyListener(DialogHost holder) {
        this.holder = holder;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // return true to disable search functionality
        return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
    }

}
