package com.solrovia.playfi.setup;

import android.app.ProgressDialog;

import com.solrovia.playfi.AppLog;

/**
 * Runnable task that searches for up to 90 seconds until the number of setup devices found matches the number of successful
 * devices, and then dismisses the progress dialog.
 */
class SpeakerSearchTask implements Runnable {

    private final SetupConnectingActivity activity;

    private final ProgressDialog dialog;

    private boolean done;

    private int seconds;

    SpeakerSearchTask(SetupConnectingActivity activity, ProgressDialog dialog) {

        this.activity = activity;
        this.dialog = dialog;
        this.done = false;
        this.seconds = 0;
    }

    @Override
    public void run() {

        // Reset so that a count left over from an earlier search is never compared.
        activity.numberSetupDevicesFound = 0; //reset device count to 0

        seconds = 0;

        // Up to 90 one-second polls. An interrupted sleep skips the increment, so that pass does
        // not count toward the limit.
        while (seconds < 90) {

            try {
                Thread.sleep(1000);
                seconds++;

                AppLog.e("temp3", "searchForSetupSpeakers - seconds: " + seconds);

            } catch (InterruptedException e) {
                AppLog.b("com.solrovia.playfi",
                        "SpeakerConnectingActivity -  InterruptedException when trying to Thread.sleep in SetupConnectingActivity ", e);
            }

            // Replaced on every pass; a null result keeps the previous count.
            activity.foundDevices = activity.setupManager.getCompletedDevices();

            // if setupDevices are present, get their number
            if (activity.foundDevices != null) {
                activity.numberSetupDevicesFound = activity.foundDevices.size();
            }

            AppLog.c("temp3", "mNumberSetupDevicesFound: " + activity.numberSetupDevicesFound + ", mNumberOfSuccessfulDevices: "
                    + activity.numberOfSuccessfulDevices);

            // check to see if the number of devices found matches the number of successful devices
            if (activity.numberSetupDevicesFound == activity.numberOfSuccessfulDevices) {
                done = true;
            }

            // if all devices were found, dismiss the progress dialog and exit
            if (done) {
                dialog.dismiss();
                activity.onSearchFinished();
                // exit the thread
                break;
            }
        }

        // Both paths dismiss the dialog and call onSearchFinished exactly once.
        if (done) {
            // found the correct number of devices
            return;
        } else {
            // dismiss the dialog after the max number of iterations and continue
            dialog.dismiss();
            activity.onSearchFinished();
        }
    }
}
