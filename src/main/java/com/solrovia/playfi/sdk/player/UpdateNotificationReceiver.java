package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the player notification of a streaming service again when the player asks for it.
 */
class UpdateNotificationReceiver extends BroadcastReceiver {

    private final AbsStreamingService service;

    UpdateNotificationReceiver(AbsStreamingService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.showNotification();
    }
}
