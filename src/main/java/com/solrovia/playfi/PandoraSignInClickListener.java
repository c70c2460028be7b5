/*
 * OK on the Pandora "sign in needed" dialog: the pending sign-in is taken, the app moves to its
 * zone and the Pandora screen opens with the user's name for the new sign-in.
 */
package com.solrovia.playfi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.sdk.controller.Zone;

class PandoraSignInClickListener implements DialogInterface.OnClickListener {

    final PlayFiApplication app;
    final String username;
    final Zone zone;

    PandoraSignInClickListener(PlayFiApplication app, String username, Zone zone) {
        this.app = app;
        this.username = username;
        this.zone = zone;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        synchronized (app) {
            app.resetPendingLogin();
            PlayFiApplication.access$1500(app, zone);
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.solrovia.playfi.pandora_caprica_service_login_dialog_complete"));
            if (app.currentActivity != null) {
                Bundle b = new Bundle();
                b.putString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", username);
                b.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zone);
                b.putBoolean("pandoraCapricaServiceLoginRequest", true);
                ActivityLauncher.launch(app.currentActivity, PandoraActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, b);
            }
        }
    }
}
