package com.solrovia.playfi.surroundsound.delete;

import android.widget.Toast;

/**
 * Launched when rear delete fails on the requested home theater config
 */

class DeleteFailedRunnable implements Runnable {
    final RearChannelDeleteFragment fragment;

    DeleteFailedRunnable(RearChannelDeleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The user is told first, then the dialog closes.
        Toast.makeText(this.fragment.context, "Rear Channel Delete Failed", Toast.LENGTH_SHORT).show();
        fragment.returnToSurroundSoundList();
    }
}
