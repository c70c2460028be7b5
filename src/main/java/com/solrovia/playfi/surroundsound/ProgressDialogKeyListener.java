package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the search key from the system while the rename's please-wait dialog shows.
 */
class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

    final RearChannelRenameFragment fragment;

    ProgressDialogKeyListener(RearChannelRenameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
