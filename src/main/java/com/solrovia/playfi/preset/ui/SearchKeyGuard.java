package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Returns true only for the first press of the search key, so that event is consumed. Repeats and
 * all other keys return false and pass through to the dialog.
 */
class SearchKeyGuard implements DialogInterface.OnKeyListener {

    final AbstractPresetFragment fragment;

    SearchKeyGuard(AbstractPresetFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called when a hardware key is dispatched to a Dialog. This allows listeners to get the
     * click events before the Dialog and widgets in it handle it.
     * Key presses in software keyboards will generally NOT trigger this method, although some may
     * elect to do so in some situations. Do not assume a dialog will be dismissed when this
     * method returns true.
     *
     * @param dialog the DialogInterface the key has been dispatched to
     * @param keyCode  the code for the physical key that was pressed
     * @param event  the KeyEvent object containing full information about
     * the event
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //Ignore search key presses
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
