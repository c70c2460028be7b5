/*
 * Handles Run Again on the failure screen. It hides the secondary button, zeroes the stored
 * progress, releases the view model's RenderScript resources and restarts calibration.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

class RunAgainClickListener implements View.OnClickListener {
    final AutoDelayCalibrationProgressFragment fragment;

    RunAgainClickListener(AutoDelayCalibrationProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.secondaryButton.setVisibility(View.GONE);
        // With 0 the next PAIRING_PROGRESS animation covers the bar's whole range and lasts the
        // full 10000 ms.
        fragment.calibrationProgress = 0;

        // reset the view model before running again
        AutoDelayCalibrationProgressViewModel viewModel = ViewModelProviders.of(fragment.getActivity()).get(AutoDelayCalibrationProgressViewModel.class);
        viewModel.releaseRenderScript();
        fragment.checkRecordPermission();

        //shows the progress bar
        fragment.setProgressVisible(true);
    }
}
