/*
 * Background step that re-reads the zone's playback source and then issues a player invoke call.
 * On success it waits one second and runs performTransfer on this thread. On failure it posts
 * UiCallbackRunnable to request a retry.
 */
package com.solrovia.playfi.sling.ui;

import android.app.Activity;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

final class TransferRunnable implements Runnable {

    final PlayerManager player;
    final Zone zone;
    final Activity activity;
    final SlingDialogHelper.TransferDialogCallbacks callbacks;

    TransferRunnable(PlayerManager player, Zone zone, Activity activity, SlingDialogHelper.TransferDialogCallbacks callbacks) {
        this.player = player;
        this.zone = zone;
        this.activity = activity;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        PlaybackSource source = player.getPlaybackSource(zone);
        if (source == PlaybackSource.NO_MUSIC_SOURCE) {
            return;
        }

        boolean success = (boolean) player.invoke(391810, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zone, Boolean.valueOf(true)});

        if (success) {
            // An interrupt only prints the stack trace, and the transfer still proceeds.
            // performTransfer's callbacks then fire on this worker thread, not on the UI thread.
            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }

            SlingDialogHelper.performTransfer(source, zone, player, callbacks);
        } else {
            // A false result is reported back on the UI thread
            activity.runOnUiThread(new UiCallbackRunnable(this));
        }
    }
}
