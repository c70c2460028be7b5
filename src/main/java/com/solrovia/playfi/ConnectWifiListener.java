package com.solrovia.playfi;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keys of the dialog that asks to connect Wi-Fi: search is swallowed, back closes the dialog (it
 * can't be cancelled otherwise).
 */
class ConnectWifiListener implements DialogInterface.OnKeyListener {

    final PlayFiAppCompatActivityWithMasterVolume activity;

    ConnectWifiListener(PlayFiAppCompatActivityWithMasterVolume activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
