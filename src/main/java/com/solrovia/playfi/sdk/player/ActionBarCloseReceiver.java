/*
 * Receiver held by a PlayFiPlayerActionBarActivity that reacts to the notification close-button
 * action. On a match it calls consumeSkipPending on PlayFiPlayer, then navigates up if the
 * activity can, or closes the activity otherwise.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActionBarCloseReceiver extends BroadcastReceiver {

    final PlayFiPlayerActionBarActivity activity;

    ActionBarCloseReceiver(final PlayFiPlayerActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // The expected action is the package name followed directly by the fixed action string,
        // with no separator. Any other action is ignored.
        if ((activity.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON").equals(action)) {

            Logger.d("com.solrovia.playfi.sdk.player",
                    "[" + this + "] received solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");

            // Runs before navigation or closing, so the skip state is consumed either way.
            PlayFiPlayer.getInstance().consumeSkipPending();

            if (activity.canNavigateUp()) {
                activity.navigateUp();
            } else {
                activity.closeActivity();
            }
        }

    }
}
