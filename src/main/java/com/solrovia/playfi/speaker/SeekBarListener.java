/*
 * Volume seek bar listener that throttles live volume updates while the user drags and always
 * sends the final value on release. It shares its latest progress with SeekProgressRunnable, which
 * the handler runs 300 ms after a change that came too soon after the last immediate send.
 */
package com.solrovia.playfi.speaker;

import android.os.Handler;
import android.widget.SeekBar;

import com.solrovia.playfi.PlayFiSeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Wall-clock time in milliseconds of the last immediate send; zero means no change has been
     * seen yet, and deferred sends do not update it.
     */
    long lastChangeTime;

    int progress;

    final ModuleHeaderView host;

    Runnable seekRunnable;

    Handler handler;

    SeekBarListener(ModuleHeaderView moduleHeaderView) {
        this.host = moduleHeaderView;

        this.seekRunnable = new SeekProgressRunnable(this);
        this.handler = new Handler();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Changes outside a drag, such as progress set by code, are dropped before the stored
        // progress is touched.
        if (!host.active) {
            return;
        }

        this.progress = progress;

        if (!host.callbacks.isLiveUpdateEnabled()) {
            return;
        }

        long curTime = System.currentTimeMillis();

        // Cancels any pending deferred send so only the newest value goes out.
        handler.removeCallbacks(seekRunnable);

        // Throttle updates: send at most one every 300 ms, otherwise defer the latest value
        if (lastChangeTime == 0) {
            // Example: the first change at 1000 only records the time and sends nothing; a change
            // at 1200 is posted for 300 ms later; at 1350 that post is cancelled and the volume is
            // sent at once, since 350 > 300.
            lastChangeTime = curTime;
        } else if ((curTime - lastChangeTime) > 300) {
            lastChangeTime = curTime;
            host.callbacks.setVolume(seekBar.getProgress());
        } else {
            handler.postDelayed(seekRunnable, 300);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        host.active = true;
        progress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        host.active = false;

        if (seekBar instanceof PlayFiSeekBar) {
            ((PlayFiSeekBar) seekBar).onTrackingStopped();
        }

        // Sent on every release, so the final position goes out even when live updates are
        // disabled.
        host.callbacks.setVolume(seekBar.getProgress());
    }
}
