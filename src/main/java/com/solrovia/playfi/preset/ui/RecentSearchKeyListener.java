/*
 * Key listener for the recent-item delete dialog that swallows the search key's initial press and
 * lets every other key, including repeats, fall through to default handling.
 */
package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class RecentSearchKeyListener implements DialogInterface.OnKeyListener {
    final RecentFragment fragment;

    RecentSearchKeyListener(RecentFragment fragment) {
        this.fragment = fragment;
    }

    // Consumes the first press of the search key.
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }
        return false;
    }
}
