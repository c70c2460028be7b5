/*
 * Handles the Transfer button of the confirm dialog by reading the zone's current source and
 * routing on it. Local media goes to the callback, no source goes to a background
 * TransferRunnable, and any other source goes straight to performTransfer on the UI thread.
 */
package com.solrovia.playfi.sling.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

final class TransferDialogClickListener implements DialogInterface.OnClickListener {

    final Zone zone;
    final SlingDialogHelper.TransferDialogCallbacks callbacks;
    final Activity activity;

    TransferDialogClickListener(Zone zone, SlingDialogHelper.TransferDialogCallbacks callbacks, Activity activity) {
        this.zone = zone;
        this.callbacks = callbacks;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        PlayerManager player = PlayerManager.getInstance();
        PlaybackSource source = player.getCurrentSource(zone);

        if (source == PlaybackSource.LOCAL_MEDIA) {
            callbacks.onLocalMediaSelected();
        } else if (source == PlaybackSource.NO_MUSIC_SOURCE) {
            // With no source playing, the runnable re-reads the source off the UI thread and
            // returns if it is still NO_MUSIC_SOURCE.
            SlingDialogHelper.startTransferThread(activity, zone, player, callbacks);
        } else if (source != null) {
            SlingDialogHelper.performTransfer(source, zone, player, callbacks);
        } else {
            // A null source is only logged. No callback fires, and the dialog closes as usual on
            // click.
            AppLog.error("SlingDialogHelper", "buildTransferDialog - audioContentSourceEnum was NULL!");
        }
    }
}
