/*
 * Dialog key filter: it returns true for a first Search press with repeat count 0, which consumes
 * it, and false for everything else.
 */
package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ZoneModuleSearchKeyListener implements DialogInterface.OnKeyListener {

    final ZoneModule owner;

    ZoneModuleSearchKeyListener(ZoneModule owner) {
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
