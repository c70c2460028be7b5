package com.solrovia.playfi.autodelaycalibration;

/**
 * Runs when setting a delay on a speaker failed: lists the speakers again, so the list shows the
 * delay the speaker kept.
 */
class NetworkEntry implements Runnable {
    private final DelayCalibrationViewModel viewModel;

    NetworkEntry(DelayCalibrationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.refreshDevices();
    }
}
