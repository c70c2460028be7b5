/*
 * Polls once a second, for up to five counted sleeps, asking the 5 GHz screen whether a 5 GHz
 * network is now visible. On either outcome it dismisses the progress dialog and stores the result
 * in the screen's static fiveGHzNetworkFound flag. It then posts an empty message to the screen's
 * search handler, so the handler should read the flag once that message arrives.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.os.Message;

import com.solrovia.playfi.AppLog;

/**
 * Runnable task that waits up to 5 seconds, checking whether a 5 GHz band network is found by the phone, and then dismisses the
 * progress dialog.
 */
class FiveGHzSearchTask implements Runnable {

    private final SetupNo5GHzDetectedActivity activity;

    private final ProgressDialog dialog;

    /**
     * Counts completed one-second sleeps, and it only goes up when a sleep was not interrupted.
     */
    private int seconds;

    FiveGHzSearchTask(SetupNo5GHzDetectedActivity activity, ProgressDialog dialog) {

        this.activity = activity;
        this.dialog = dialog;
        this.seconds = 0;
    }

    @Override
    public void run() {
        boolean done = false;

        // Reset here so running the same instance again gets a fresh five-second window.
        seconds = 0;

        while (seconds < 5) {
            try {
                Thread.sleep(1000);
                AppLog.a("com.solrovia.playfi", "SetupNo5GHzDetectedActivity - searchFor5GHzNetwork, slept for " + seconds);
                ++seconds;
            } catch (InterruptedException e) {
                AppLog.b("com.solrovia.playfi", "SetupNo5GHzDetectedActivity -  InterruptedException when trying to Thread.sleep in " +
                        "SetupNo5GHzDetected ", e);
            }

            // Checked after every sleep, so a network seen after the first second ends the wait at
            // about one second rather than five.
            if (activity.isFiveGHzNetworkDetected()) {
                dialog.dismiss();
                // The flag is written before the message is sent so the handler sees the new
                // value.
                SetupNo5GHzDetectedActivity.fiveGHzNetworkFound = true;

                Message completeMessage = activity.searchHandler.obtainMessage();

                activity.searchHandler.sendMessage(completeMessage);
                done = true;

                break;
            }

        }

        if (done) {
            return;
        } else {
            dialog.dismiss();
            AppLog.a("com.solrovia.playfi", "SetupNo5GHzDetectedActivity - dismiss after 5 iterations");

            // On timeout the flag is set to false explicitly, so a true value left over from an
            // earlier search cannot carry over.
            SetupNo5GHzDetectedActivity.fiveGHzNetworkFound = false;

            Message completeMessage = activity.searchHandler.obtainMessage();

            activity.searchHandler.sendMessage(completeMessage);
        }
    }
}
