package com.solrovia.playfi.speaker.stereo;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

/**
 * Key handler of the please-wait dialog of the stereo pair list. It swallows the first press of the search key and lets every other key through.
 */
class ProgressKeyListener implements DialogInterface.OnKeyListener {

    final Fragment fragment;

    ProgressKeyListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
