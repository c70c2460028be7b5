/*
 * Runnable that lets a handler post the service's processNextSetup call. It holds only the service
 * reference it was given.
 */
package com.solrovia.playfi.surroundsound.setup;

/**
 * Handles processing of the next setup
 */

class NotificationServiceTask implements Runnable {

    final RearSetupNotificationService service;

    NotificationServiceTask(RearSetupNotificationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.processNextSetup();
    }
}
