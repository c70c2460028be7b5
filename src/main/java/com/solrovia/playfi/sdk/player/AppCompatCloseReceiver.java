/*
 * Receiver held by a PlayFiPlayerAppCompatActivity for the notification close-button action, which
 * is the package name followed by a fixed string. On a match it calls consumeSkipPending, then
 * asks the activity to navigate up.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AppCompatCloseReceiver extends BroadcastReceiver {

    final PlayFiPlayerAppCompatActivity activity;

    AppCompatCloseReceiver(final PlayFiPlayerAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ((activity.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON").equals(action)) {

            Logger.d("com.solrovia.playfi.sdk.player",
                    "[" + this + "] received solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");

            PlayFiPlayer.getInstance().consumeSkipPending();

            // finishPlayer runs only when tryNavigateUp returns false.
            if (!activity.tryNavigateUp()) {
                activity.finishPlayer();
            }
        }
    }
}
