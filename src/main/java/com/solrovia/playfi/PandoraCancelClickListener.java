/*
 * Cancel on the Pandora "sign in needed" dialog: the pending sign-in is dropped and the screens
 * that wait on the dialog learn that it was cancelled.
 */
package com.solrovia.playfi;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class PandoraCancelClickListener implements DialogInterface.OnClickListener {

    final PlayFiApplication app;
    final LocalBroadcastManager broadcaster;

    PandoraCancelClickListener(PlayFiApplication app, LocalBroadcastManager broadcaster) {
        this.app = app;
        this.broadcaster = broadcaster;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        synchronized (app) {
            app.resetPendingLogin();
        }
        broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled"));
    }
}
