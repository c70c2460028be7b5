/*
 * Key handler of the not-cancelable progress dialogs of the naming screens: it swallows the search
 * key, which would otherwise close the dialog, and lets every other key through.
 */
package com.solrovia.playfi.setup;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

    ProgressDialogKeyListener(Activity activity) {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
