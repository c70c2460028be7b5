/*
 * Polls the device manager once a second, for up to ten counted sleeps, and stops early when
 * exactly one device has completed setup. Either way it dismisses the progress dialog, sets the
 * router screen's wpsSucceeded flag, and then calls the screen's onSearchFinished, which sees the
 * flag already updated.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;

import com.solrovia.playfi.AppLog;

/**
 * Runnable task that waits up to 10 seconds, checking whether exactly one device is found for the WPS router configuration.
 */
class WpsRouterSearchTask implements Runnable {

    private final SetupWpsRouterActivity activity;

    private final ProgressDialog dialog;

    private int seconds;

    WpsRouterSearchTask(SetupWpsRouterActivity activity, ProgressDialog dialog) {

        this.activity = activity;
        this.dialog = dialog;
        this.seconds = 0;
    }

    @Override
    public void run() {
        boolean done = false;

        // Resetting the counter gives every run, including a rerun of this instance, its full
        // ten-second window.
        seconds = 0;

        while (seconds < 10) {
            try {
                Thread.sleep(1000);
                AppLog.a("com.solrovia.playfi", "SetupWpsRouterActivity - searchSpeakers, slept for " + seconds);
                seconds++;
            } catch (InterruptedException e) {
                AppLog.b("com.solrovia.playfi", "SetupWpsRouterActivity -  InterruptedException when trying to Thread.sleep in PowerOn ",
                        e);
            }

            // A count of zero or of two or more does not end the wait, and either case becomes a
            // failure once ten sleeps have passed.
            if (activity.deviceManager.getCompletedDevices().size() == 1) {
                dialog.dismiss();
                activity.wpsSucceeded = true;
                activity.onSearchFinished();
                done = true;

                break;
            }

        }

        if (done) {
            return;
        } else {
            dialog.dismiss();
            AppLog.a("com.solrovia.playfi", "SetupWpsRouterActivity - dismiss after 10 iterations");
            // Written before onSearchFinished so that method reads this run's outcome, not a
            // previous one.
            activity.wpsSucceeded = false;
            activity.onSearchFinished();
        }

    }
}
