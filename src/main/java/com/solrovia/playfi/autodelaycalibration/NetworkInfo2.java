package com.solrovia.playfi.autodelaycalibration;

/**
 * Runs when a delay was set on a speaker: lists the speakers again, so the list shows the new delay.
 */
class NetworkInfo2 implements Runnable {
    private final DelayCalibrationViewModel viewModel;

    NetworkInfo2(DelayCalibrationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.refreshDevices();
    }
}
