/*
 * The receiver that LaunchFragment registers while it exists. Its filter names no action, so the
 * sign-in splash screen takes nothing from it.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LaunchReceiver extends BroadcastReceiver {
    final LaunchFragment owner;

    LaunchReceiver(LaunchFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // LaunchFragment's filter holds no action, so no broadcast reaches this point.
    }
}
