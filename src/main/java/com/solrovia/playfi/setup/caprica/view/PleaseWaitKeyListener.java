package com.solrovia.playfi.setup.caprica.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key handler of the please-wait dialog of the rename screen: it swallows the search key, which
 * would otherwise close the dialog, and lets every other key through.
 */
class PleaseWaitKeyListener implements DialogInterface.OnKeyListener {
    final RenameChooseFragment fragment;

    PleaseWaitKeyListener(RenameChooseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
