package com.solrovia.playfi.autodelaycalibration;

import android.view.View;

/**
 * "Next" on the first instructions: frees the zones and readies the test tone.
 */
class NextClickListener implements View.OnClickListener {
    final AutoDelayCalibrationProgressFragment fragment;

    NextClickListener(AutoDelayCalibrationProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.primaryButton.setEnabled(false);
        fragment.stopPlayback();
    }
}
