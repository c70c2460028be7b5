/*
 * Turns seek bar drags into status updates on a settings store for one device. During a throttled
 * drag, flagged by the adapter's popupVisible, changes are sent at most about every 300 ms. The
 * latest value is deferred through a handler running DelayedSeekRunnable, and the release sends
 * the final value.
 */
package com.solrovia.playfi.speaker.controls;

import android.os.Handler;
import android.widget.SeekBar;

import com.solrovia.playfi.PlayFiSeekBar;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ModularListAdapter mAdapter;
    final DeviceSettingsStore mCallback;
    final PlayFiDevice2 mDevice;
    /**
     * When false, progress changes during a drag send nothing, and only the touch release sends a
     * value.
     */
    final boolean mIsThrottled;
    long mLastUpdate;
    Runnable mPendingUpdate;
    Handler mHandler;
    int mProgress;

    SeekBarListener(ModularListAdapter adapter, DeviceSettingsStore callback, PlayFiDevice2 device, boolean isThrottled) {
        mAdapter = adapter;
        mCallback = callback;
        mDevice = device;
        mIsThrottled = isThrottled;

        mPendingUpdate = new DelayedSeekRunnable(this);
        mHandler = new Handler();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mAdapter.popupVisible && mIsThrottled) {
            mProgress = progress;
            long now = System.currentTimeMillis();
            mHandler.removeCallbacks(mPendingUpdate);
            if (mLastUpdate == 0) {
                //first change: only remember the time
                mLastUpdate = now;
            } else {
                // Example: changes at 1000 ms (only recorded), 1100 and 1200 (each replaces the
                // pending post), then 1350 sends at once because mLastUpdate stays 1000 until a
                // direct send.
                if ((now - mLastUpdate) > 300) {
                    //the last update was more than 300 ms ago, update now
                    mLastUpdate = now;
                    if (mCallback != null) {
                        mCallback.setStatus(mDevice, progress);
                    }
                } else {
                    //the last update was less than 300 ms ago. Post
                    //the pending update
                    mHandler.postDelayed(mPendingUpdate, 300);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mAdapter.popupVisible = true;
        mProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        //values just above zero snap to zero
        if (progress < 4 && progress > 0) {
            seekBar.setProgress(0);
        }
        progress = seekBar.getProgress();
        if (mCallback != null) {
            mCallback.setStatus(mDevice, progress);
        }
        mAdapter.popupVisible = false;
        // A seek bar that is not a PlayFiSeekBar fails the cast, and that exception is swallowed.
        try {
            ((PlayFiSeekBar) seekBar).onTrackingStopped();
        } catch (Exception e) {
            //intentionally blank
        }
    }
}
