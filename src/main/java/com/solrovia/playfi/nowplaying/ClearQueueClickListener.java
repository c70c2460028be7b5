/*
 * Handles the confirm button of the clear-queue dialog built in
 * NowPlayingQueueFragment.showClearQueueDialog. It refreshes the controller for the current zone,
 * then shows a "queue cleared" toast through the activity's application context. Finally it hands
 * an intent with the pop action to the fragment's broadcast manager, the same ending the receiver
 * uses when a removal fails.
 */
package com.solrovia.playfi.nowplaying;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.dish.playfi.R;

class ClearQueueClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final NowPlayingQueueFragment fragment;

    ClearQueueClickListener(NowPlayingQueueFragment nowPlayingQueueFragment, Activity activity) {
        this.fragment = nowPlayingQueueFragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        NowPlayingQueueFragment nowPlayingQueueFragment = this.fragment;
        nowPlayingQueueFragment.controller.refresh(nowPlayingQueueFragment.playerManager.getCurrentZone());
        Toast.makeText(this.activity.getApplicationContext(), R.string.Queue_cleared, 0).show();
        Intent finishFragment = new Intent();
        finishFragment.setAction("pop_now_playing_queue_now_playing_fragment");
        this.fragment.getBroadcastManager().sendBroadcast(finishFragment);
    }
}
