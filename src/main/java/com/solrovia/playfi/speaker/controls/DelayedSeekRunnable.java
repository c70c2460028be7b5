/*
 * Sends the seek bar listener's latest stored progress to its settings store when run, so a
 * delayed post carries whichever value arrived last.
 */
package com.solrovia.playfi.speaker.controls;

class DelayedSeekRunnable implements Runnable {

    final SeekBarListener mSeekBarListener;

    DelayedSeekRunnable(SeekBarListener seekBarListener) {
        mSeekBarListener = seekBarListener;
    }

    @Override
    public void run() {
        if (mSeekBarListener.mCallback != null) {
            mSeekBarListener.mCallback.setStatus(mSeekBarListener.mDevice, mSeekBarListener.mProgress);
        }
    }
}
