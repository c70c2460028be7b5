package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key handler of the activity's please-wait dialog: it swallows the first press of the search key
 * and lets every other key through.
 */
class ProgressKeyListener implements DialogInterface.OnKeyListener {

    final IHeartRadioActivity activity;

    ProgressKeyListener(IHeartRadioActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
