/*
 * Handles the Done button on the success screen by leaving through popBackToDeviceList.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.view.View;

class DoneClickListener implements View.OnClickListener {
    final AutoDelayCalibrationProgressFragment fragment;

    DoneClickListener(AutoDelayCalibrationProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.popBackToDeviceList();
    }
}
