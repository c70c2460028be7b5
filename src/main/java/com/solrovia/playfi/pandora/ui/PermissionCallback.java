package com.solrovia.playfi.pandora.ui;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.widget.PermissionCallbacks;

/**
 * Answers PandoraActivity's phone-state permission request: once granted, the activity starts
 * over (its onCreate stopped before signing in); denied, it goes back to the main menu.
 */
class PermissionCallback implements PermissionCallbacks {

    private final PandoraActivity activity;

    PermissionCallback(PandoraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRationaleShown() {
    }

    @Override
    public void onPermissionsGranted() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.solrovia.playfi.pandora.permissions_granted"));
    }

    @Override
    public void onPermissionsDenied() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.solrovia.playfi.pandora.goto_main_menu"));
    }
}
