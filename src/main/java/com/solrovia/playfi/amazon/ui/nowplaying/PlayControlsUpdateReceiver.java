/*
 * Receives the hide_progress_dialog_and_update_play_controls action that the shuffle and repeat
 * runnables send when their session call is done: the progress dialog goes and the play controls
 * show the new state.
 */
package com.solrovia.playfi.amazon.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayControlsUpdateReceiver extends BroadcastReceiver {
    final NowPlayingFragment fragment;

    PlayControlsUpdateReceiver(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.dismissProgressDialog();
        fragment.updateControls();
    }
}
