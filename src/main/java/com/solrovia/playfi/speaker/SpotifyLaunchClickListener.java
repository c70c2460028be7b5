package com.solrovia.playfi.speaker;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class SpotifyLaunchClickListener implements View.OnClickListener {

    final SessionModule module;

    SpotifyLaunchClickListener(SessionModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Sends an intent with the spotify activity action, with the groups flag set to false,
        // through the object LocalBroadcastManager.a returns for the module's activity.
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(module.activity);
        intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.spotify_activity");
        intent.putExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", false);
        bm.sendBroadcast(intent);
    }
}
