package com.solrovia.playfi.autodelaycalibration;

import androidx.lifecycle.Observer;

/**
 * Draws each state that the calibration posts on the progress screen.
 */
class CalibrationResultObserver implements Observer<AutoDelayCalibrationProgressViewModel.Result> {
    private final AutoDelayCalibrationProgressFragment fragment;

    CalibrationResultObserver(AutoDelayCalibrationProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(AutoDelayCalibrationProgressViewModel.Result result) {
        fragment.showState(result.getState());
    }
}
