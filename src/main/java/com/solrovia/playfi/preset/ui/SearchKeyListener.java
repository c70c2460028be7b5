package com.solrovia.playfi.preset.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener for a dialog that consumes the search key.
 */
class SearchKeyListener implements DialogInterface.OnKeyListener {

    final AbstractPresetFragment fragment;

    SearchKeyListener(AbstractPresetFragment fragment) {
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
        // Only the first search key event (repeat count 0) is reported as consumed. Repeats and
        // all other keys return false and reach the dialog.
        return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
    }
}
