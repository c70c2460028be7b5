/*
 * Polls once a second, on the thread that runs it, for devices that still need setup on behalf of
 * SetupPowerOnActivity. It stops early when a device shows up or when the activity is finishing,
 * and otherwise gives up after ten counted sleeps. In both result cases it dismisses and clears
 * the activity's progress dialog and sends one empty message to the activity's handler. The
 * handler must work out the outcome itself.
 */
package com.solrovia.playfi.setup;

import android.os.Message;

import com.solrovia.playfi.AppLog;

class PowerOnPollTask implements Runnable {
    final SetupPowerOnActivity activity;
    int attemptCount;

    PowerOnPollTask(final SetupPowerOnActivity owner) {
        activity = owner;
        attemptCount = 0;
    }

    public void run() {
        // Example: if a device appears after the third sleep, the message goes out after about
        // three seconds; if none appears, after about ten.
        while(attemptCount < 10) {
            // Returns without dismissing the dialog or sending a message when the activity is
            // closing.
            if(activity.isFinishing()) {
                return;
            }
            try {
                Thread.sleep(1000);
                // Counted only after a full sleep, so an interrupted sleep does not use up an
                // attempt, and the device check below still runs.
                attemptCount++;
            }
            catch (InterruptedException e) {
                AppLog.error("com.solrovia.playfi", "SetupPowerOnActivity -  InterruptedException when trying to Thread.sleep in PowerOn ", e);
            }

            AppLog.info("PlayFiSetup", "getListOfDevicesThatNeedToBeSetup: "+activity.deviceRegistry.getListOfDevicesThatNeedToBeSetup().size());
            if(activity.deviceRegistry.getListOfDevicesThatNeedToBeSetup().size() > 0) { //if we find one device stop quickly

                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }

                Message msg = activity.handler.obtainMessage();
                activity.handler.sendMessage(msg);

                return;
            }//end if
        }//end while
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        Message msg = activity.handler.obtainMessage();
        activity.handler.sendMessage(msg);
    }//end run
}//end Runnable class
