package com.solrovia.playfi.autodelaycalibration;

import android.view.View;

class StopPlaybackClickListener implements View.OnClickListener {
    final AutoDelayCalibrationProgressFragment fragment;

    StopPlaybackClickListener(AutoDelayCalibrationProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        // disables the primary button so it cannot be pressed again with no indicator of progress
        fragment.primaryButton.setEnabled(false);
        // The button stays disabled until setProgressVisible(false) enables it again.
        fragment.stopPlayback();
    }
}
