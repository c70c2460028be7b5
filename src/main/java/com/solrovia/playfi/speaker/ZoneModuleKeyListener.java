/*
 * Swallows only an initial Search key press on a dialog by returning true. Any repeat and any
 * other key returns false.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ZoneModuleKeyListener implements DialogInterface.OnKeyListener {

    final ZoneModule owner;

    ZoneModuleKeyListener(ZoneModule owner) {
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
