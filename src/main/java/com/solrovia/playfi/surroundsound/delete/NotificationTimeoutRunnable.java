/*
 * When run, logs a timeout and reports the service's current setup to finishSetup as failed.
 * mCurrentSetup is read at run time, not at construction.
 */
package com.solrovia.playfi.surroundsound.delete;

import com.solrovia.playfi.AppLog;

class NotificationTimeoutRunnable implements Runnable {
    final RearDeleteNotificationService service;

    NotificationTimeoutRunnable(RearDeleteNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AppLog.log("RearDeleteNotificationService", "RCN Delete Failed, Timeout for Setup [" + service.mCurrentSetup.getName() + "]");
        service.finishSetup(service.mCurrentSetup, false);
    }
}
