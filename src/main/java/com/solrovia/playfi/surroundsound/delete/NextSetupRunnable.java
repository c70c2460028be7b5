package com.solrovia.playfi.surroundsound.delete;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The last step of the delete service, once no surround set is left: tells the update screen that
 * the sets are taken apart, and stops the service.
 */
class NextSetupRunnable implements Runnable {
    final RearDeleteNotificationService service;

    NextSetupRunnable(RearDeleteNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Intent intent = new Intent("com.solrovia.playfi.surround_sound.delete_for_update_complete");
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        service.stopSelf();
    }
}
