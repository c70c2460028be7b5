package com.solrovia.playfi.autodelaycalibration;

import androidx.lifecycle.Observer;

/**
 * Shows the progress of a delay reset in the device list: the device leaves the syncing set once
 * the reset succeeded or failed, and the list is rebuilt.
 */
class SyncResultObserver implements Observer<DelayCalibrationViewModel.CalibrationUpdate> {
    private final SyncHelperDeviceListFragment fragment;

    SyncResultObserver(SyncHelperDeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(DelayCalibrationViewModel.CalibrationUpdate update) {
        if (update.getState() != DelayCalibrationViewModel.CalibrationUpdate.CalibrationState.STATE_ENUM_DSP_DELAY_PROGRESS) {
            fragment.syncingDevices.remove(update.getDevice());
        }
        fragment.refreshList();
    }
}
