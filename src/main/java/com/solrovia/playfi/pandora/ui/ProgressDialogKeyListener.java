package com.solrovia.playfi.pandora.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the sign-out spinner up: the back key is used up while it shows, other keys pass.
 */
class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

    private final PandoraActivity activity;

    ProgressDialogKeyListener(PandoraActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && !activity.isFinishing();
    }
}
