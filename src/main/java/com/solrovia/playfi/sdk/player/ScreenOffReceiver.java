package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the CPU and Wi-Fi awake when the screen goes off while the player streams.
 */
class ScreenOffReceiver extends BroadcastReceiver {

    private final PlayFiPlayer player;

    ScreenOffReceiver(PlayFiPlayer player) {
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            player.acquireCpuAndWifiLocks();
        }
    }
}
