/*
 * Dialog key filter that eats the first Search press (repeat count 0) by returning true. Other
 * keys, including Back, return false.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ZoneModuleDismissKeyListener implements DialogInterface.OnKeyListener {

    final ZoneModule owner;

    ZoneModuleDismissKeyListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true; // eat this event
        }
        return false;
    }

}
