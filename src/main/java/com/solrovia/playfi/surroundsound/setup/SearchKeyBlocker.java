/*
 * Key listener for dialogs that swallows the search key.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the first press of the search key so that it does not start a search while a dialog is shown.
 */
class SearchKeyBlocker implements DialogInterface.OnKeyListener {

    final SurroundSetupProgressFragment host;

    SearchKeyBlocker(final SurroundSetupProgressFragment host) {
        this.host = host;
    }

    @Override
    public boolean onKey(final DialogInterface dialog,final  int keyCode, final KeyEvent event) {
        // Returns true only for the search key with repeat count 0; repeats of a held key and all
        // other keys are left to default handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH
                && event.getRepeatCount() == 0;
    }
}
