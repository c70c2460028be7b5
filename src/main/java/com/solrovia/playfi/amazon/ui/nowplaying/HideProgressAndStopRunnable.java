/*
 * Runs on the thread started by NowPlayingFragment's repeat click. It cycles the repeat mode
 * through AmazonSession, then sends the hide_progress_dialog_and_update_play_controls action that
 * the fragment's receiver listens for.
 */
package com.solrovia.playfi.amazon.ui.nowplaying;

import android.content.Intent;

class HideProgressAndStopRunnable implements Runnable {
    final NowPlayingFragment fragment;

    HideProgressAndStopRunnable(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.amazonController.cycleRepeatMode();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.amazon.hide_progress_dialog_and_update_play_controls");
        fragment.getLocalBroadcastManager().sendBroadcast(intent);
    }
}
