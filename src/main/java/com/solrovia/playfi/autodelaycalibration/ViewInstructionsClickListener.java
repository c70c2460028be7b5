/*
 * Handles View Instructions Again on the failure screen. It returns to the first instruction step,
 * choosing the paired or unpaired variant the same way createView does, then releases the view
 * model's RenderScript resources.
 */
package com.solrovia.playfi.autodelaycalibration;

import static com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressViewModel.Result.StateEnum.STATE_ENUM_ZONE_PAIRED;
import static com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressViewModel.Result.StateEnum.STATE_ENUM_ZONE_UNPAIRED;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

class ViewInstructionsClickListener implements View.OnClickListener {
    final AutoDelayCalibrationProgressFragment fragment;

    ViewInstructionsClickListener(AutoDelayCalibrationProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        // The zone cases of showState never touch the secondary button, so it has to be hidden
        // here.
        fragment.secondaryButton.setVisibility(View.GONE);

        // show the first instructions again, then reset the view model
        AutoDelayCalibrationProgressViewModel viewModel = ViewModelProviders.of(fragment.getActivity()).get(AutoDelayCalibrationProgressViewModel.class);
        // Both target states clear calibrationInProgress and bring the primary button back,
        // enabled and visible.
        if (viewModel.isAnyZoneActive()) {
            fragment.showState(STATE_ENUM_ZONE_PAIRED);
        } else {
            fragment.showState(STATE_ENUM_ZONE_UNPAIRED);
        }
        viewModel.releaseRenderScript();
    }
}
