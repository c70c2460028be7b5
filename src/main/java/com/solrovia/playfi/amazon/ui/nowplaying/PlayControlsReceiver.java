/*
 * Receives the station screen's update_play_controls action (a rating changed) and its
 * hide_progress_dialog action: the controls show the new state, and the progress dialog goes.
 */
package com.solrovia.playfi.amazon.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayControlsReceiver extends BroadcastReceiver {
    final NowPlayingRadioFragment fragment;

    PlayControlsReceiver(NowPlayingRadioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.solrovia.playfi.amazon.hide_progress_dialog".equals(intent.getAction())) {
            fragment.dismissProgressDialog();
        }
        fragment.updateControls();
    }
}
