/*
 * Receiver held by a PlayFiPlayerActivity. When the intent's action equals the package name
 * followed by the notification close-button string, it calls consumeSkipPending on PlayFiPlayer
 * and then closes the player. Every other action is ignored.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerCloseReceiver extends BroadcastReceiver {

    final PlayFiPlayerActivity activity;

    PlayerCloseReceiver(final PlayFiPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ((activity.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON").equals(action)) {
            Logger.d("com.solrovia.playfi.sdk.player",
                    "[" + this + "] received solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");

            // Called before closePlayer, so the skip state is consumed before the activity closes.
            PlayFiPlayer.getInstance().consumeSkipPending();

            activity.closePlayer();
        }

    }
}
