package com.solrovia.playfi.speaker.group;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

/**
 * Key handler of the progress dialog of the group name screen. It swallows the first press of the search key and lets every other key through.
 */
class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

    final Fragment fragment;

    ProgressDialogKeyListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
