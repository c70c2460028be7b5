package com.solrovia.playfi.presets;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * This class implements an {@link android.content.DialogInterface.OnKeyListener} that prevents the system from
 * receiving the {@link KeyEvent#KEYCODE_SEARCH} key while the {@link android.app.Dialog} is being displayed.
 */
final class PresetDialogKeyFilter implements DialogInterface.OnKeyListener {

    @Override public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consumeKeyDown = false;
        
        // Consume a KEYCODE_SEARCH event only if it's not a repeat. Ignore all repeat events.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            consumeKeyDown = true;
        }
        
        // Returning true stops the first search press from reaching the system; repeats and every
        // other key return false and get default handling.
        return consumeKeyDown;
    }

}
