package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Set on the please-wait dialogs of the Google Play Music screens, which are not cancelable: the
 * back key is consumed while the work runs, other keys pass on.
 */
class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
