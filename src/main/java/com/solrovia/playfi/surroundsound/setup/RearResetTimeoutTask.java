/*
 * Runs when resetting a rear channel takes too long: logs the current setup's grouped state,
 * disconnects the rear channel, then has the service schedule the next setup 1500 ms later.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.AppLog;

/**
 * Timeout handler for resetting the rear channel
 */

class RearResetTimeoutTask implements Runnable {

    final RearSetupNotificationService service;

    RearResetTimeoutTask(RearSetupNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AppLog.log("RearSetupNotificationService", "RCN Rear Reset Failed, Timeout for Master ["+service.currentSetup.isGrouped()+"]");
        service.disconnectRearChannel();
        service.scheduleNextSetup(1500L);
    }
}
