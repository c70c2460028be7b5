/*
 * Deferred send posted by SeekBarListener; it reads the listener's progress when it runs, so it
 * sends the newest value rather than the value at posting.
 */
package com.solrovia.playfi.speaker;

class SeekProgressRunnable implements Runnable {
    final SeekBarListener owner;

    SeekProgressRunnable(SeekBarListener seekBarListener) {
        owner = seekBarListener;
    }

    @Override
    public void run() {
        owner.host.callbacks.setVolume(owner.progress);
    }
}
