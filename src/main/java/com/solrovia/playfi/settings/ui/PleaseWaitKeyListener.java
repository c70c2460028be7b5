package com.solrovia.playfi.settings.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key handler of the learn-more screen's wait dialog: it swallows the search key and lets every
 * other key through to the dialog.
 */
class PleaseWaitKeyListener implements DialogInterface.OnKeyListener {

    private final LearnMoreFragment host;

    PleaseWaitKeyListener(LearnMoreFragment host) {
        this.host = host;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
