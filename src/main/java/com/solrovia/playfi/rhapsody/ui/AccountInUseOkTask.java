package com.solrovia.playfi.rhapsody.ui;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;

/**
 * Runs after the user chose to play here although the account was in use on another device: it
 * starts what was playing again on the zone of the error.
 */
class AccountInUseOkTask implements Runnable {
    final AccountInUseOkListener listener;

    AccountInUseOkTask(AccountInUseOkListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RhapsodyManager manager = RhapsodyManager.getInstance();
        Zone zone = manager.getErrorZone() != null ? manager.getErrorZone() : RhapsodySingleton.getInstance().getTargetZone();
        manager.clearError();
        RhapsodyApi api = RhapsodyApi.getInstance();
        RhapsodyStation station = api.getCurrentStation();
        try {
            if (station != null) {
                api.playStation(station, zone);
            } else if (!api.getPlayQueue().isEmpty()) {
                api.playTracks(api.getPlayQueue(), Math.max(0, api.getCurrentTrackIndex()), zone, false);
            }
        } catch (RhapsodyException e) {
            AppLog.log("AccountInUseOkTask", "playback restart failed: " + e.getMessage());
        }
    }
}
