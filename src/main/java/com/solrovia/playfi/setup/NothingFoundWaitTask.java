/*
 * Polls the setup manager once a second, for up to five counted sleeps, until at least one setup
 * device shows up. On either outcome it dismisses and clears the screen's progress dialog if the
 * screen is not finishing, stores the clicked view on the screen, and posts an empty message to
 * the screen's search handler. The handler can then act on clickedView. Only the found path clears
 * the screen's searching flag.
 */
package com.solrovia.playfi.setup;

import android.os.Message;
import android.view.View;

import com.solrovia.playfi.AppLog;

/**
 * Waits for 5 seconds or until a setup device is found, and then dismisses the progress bar regardless of the outcome.
 */
class NothingFoundWaitTask implements Runnable {

    private final SetupNothingFoundToSetupActivity activity;

    private final View view;

    private int seconds;

    NothingFoundWaitTask(SetupNothingFoundToSetupActivity activity, View view) {

        this.activity = activity;
        this.view = view;
        this.seconds = 0;
    }

    @Override
    public void run() {
        boolean done = false;

        while (seconds < 5) {
            try {
                Thread.sleep(1000);
                seconds++;
            } catch (InterruptedException e) {
                AppLog.b("com.solrovia.playfi", "SetupNothingFoundToSetupActivity -  InterruptedException when trying to Thread.sleep " +
                        "in PowerOn ", e);
            }

            // Any count above zero ends the wait, so a single device found after two seconds stops
            // it at about two seconds.
            if (activity.setupManager.getSetupDevices().size() > 0) {

                // The dialog is dismissed only while the screen is not finishing and still holds
                // one, and clearing the field keeps a second dismiss from running on it.
                if (!activity.isFinishing() && activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }

                done = true;
                // clickedView is stored before the message is sent so the handler can read it.
                activity.clickedView = view;

                Message completeMessage = activity.searchHandler.obtainMessage();

                activity.searchHandler.sendMessage(completeMessage);
                // searching is cleared only here, and the timeout path leaves it unchanged.
                activity.searching = false;

                break;
            }

        }

        if (done) {
            return;
        } else {
            if (!activity.isFinishing() && activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
            activity.clickedView = view;

            Message completeMessage = activity.searchHandler.obtainMessage();

            activity.searchHandler.sendMessage(completeMessage);
        }
    }
}
