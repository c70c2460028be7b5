/*
 * Polls the device manager once a second, for up to ten counted sleeps, and stops early when
 * exactly one device has completed setup. It then dismisses the progress dialog, sets the failure
 * screen's connectionSucceeded flag to match, and calls the screen's onSearchFinished. The flag is
 * always set before that call, so onSearchFinished can rely on it.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;

import com.solrovia.playfi.AppLog;

/**
 * Runnable task that waits up to 10 seconds, checking whether exactly one device is found.
 * If so the activity's found flag is set to true, otherwise it is set to false.
 */
class WpsFailSearchTask implements Runnable {

    private final SetupWpsConnectionFailActivity activity;

    private final ProgressDialog dialog;

    private int seconds;

    WpsFailSearchTask(SetupWpsConnectionFailActivity activity, ProgressDialog dialog) {

        this.activity = activity;
        this.dialog = dialog;
        this.seconds = 0;
    }

    @Override
    public void run() {
        boolean done = false;

        // Reset so that rerunning the same instance waits the full ten seconds.
        seconds = 0;

        while (seconds < 10) {
            try {
                Thread.sleep(1000);
                AppLog.a("com.solrovia.playfi", "SetupWpsConnectionFailActivity - searchSpeakers, slept for " + seconds);
                seconds++;
            } catch (InterruptedException e) {
                AppLog.b("com.solrovia.playfi", "SetupWpsConnectionFailActivity -  InterruptedException when trying to Thread " +
                        ".sleep in PowerOn ", e);
            }

            // Exactly one is required. With two completed devices the loop keeps polling and ends
            // as a failure after ten seconds.
            if (activity.deviceManager.getCompletedDevices().size() == 1) {
                dialog.dismiss();
                activity.connectionSucceeded = true;
                activity.onSearchFinished();
                done = true;

                break;
            }

        }

        if (done) {
            return;
        } else {
            dialog.dismiss();
            AppLog.a("com.solrovia.playfi", "SetupWpsConnectionFailActivity - dismiss after 10 iterations");
            // Set explicitly on timeout so an earlier true value does not survive into this
            // result.
            activity.connectionSucceeded = false;
            activity.onSearchFinished();
        }

    }
}
