/*
 * Asks the input method service to show the soft keyboard for the dialog's name field. The service
 * comes from the owning fragment's activity, and the request is implicit rather than forced.
 */
package com.solrovia.playfi.qobuz.ui.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final PresetNameDialog dialog;

    ShowKeyboardRunnable(PresetNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) dialog.owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(dialog.nameInput, InputMethodManager.SHOW_IMPLICIT);
    }
}
