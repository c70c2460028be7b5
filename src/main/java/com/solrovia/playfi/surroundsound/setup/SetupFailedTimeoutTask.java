/*
 * Runs when a setup times out: logs the current setup's grouped state, marks a setup as in
 * progress and detaches the service's device list listener.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceListListener;

/**
 * Handles time out for setup case
 */

class SetupFailedTimeoutTask implements Runnable {

    final RearSetupNotificationService service;

    SetupFailedTimeoutTask(RearSetupNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AppLog.log("RearSetupNotificationService", "RCN Setup Failed, Timeout for Master ["+service.currentSetup.isGrouped()+"]");
        service.setupInProgress = true;
        service.controller.unregisterListener((DeviceListListener) service);
        // Waits 60000 ms, one minute, before the service runs processSetupRunnable again.
        service.handler.postDelayed(service.processSetupRunnable, 60000L);
    }
}
