/*
 * Finishes its SlingActivity back to the main screen on the exit action. While the activity is not
 * resumed, each intent is instead added to the activity's pendingIntents, so acting on it later is
 * left to the activity.
 */
package com.solrovia.playfi.slinging.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SlingExitReceiver extends BroadcastReceiver {

    private final SlingActivity activity;

    SlingExitReceiver(final SlingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents arriving while the activity is not resumed are queued for later
        if (!this.activity.resumed) {
            this.activity.pendingIntents.add(intent);

        } else {
            // When the activity is resumed, any action other than exit is ignored.
            switch (intent.getAction()) {
                case "com.solrovia.playfi.slinging.ui.exit_sling_activity":
                    this.activity.finishToMain();
                    break;
            }
        }
    }
}
