/*
 * Runs on the looper it is given, so each message it receives moves the connecting screen on to
 * its next setup step, recounting successful devices from the setup results and refreshing
 * progress first when a recount has been requested.
 */
package com.solrovia.playfi.setup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles messages during the connection process.
 */
class ConnectingHandler extends Handler {

    private final SetupConnectingActivity activity;

    ConnectingHandler(SetupConnectingActivity activity, Looper mainLooper) {
        super(mainLooper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Clearing the flag before recounting means one request causes one recount, however many
        // messages follow it.
        if (activity.recountPending){
            activity.recountPending = false;
            activity.numberOfSuccessfulDevices = activity.countSuccessfulDevices(activity.setupResults);
            activity.updateProgress();
        }
        activity.continueSetup();
    }
}
