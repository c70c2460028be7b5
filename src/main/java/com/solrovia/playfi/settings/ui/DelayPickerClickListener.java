/*
 * Handles the OK button of the DSP delay dialog by turning the picker's selected index into a
 * delay value. It hands that value to DSPDelayFragment.startDelayTask for the device the dialog
 * was opened for.
 */
package com.solrovia.playfi.settings.ui;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class DelayPickerClickListener implements DialogInterface.OnClickListener {
    final DSPDelayFragment fragment;
    final NumberPicker picker;
    final PlayFiDevice2 device;

    DelayPickerClickListener(DSPDelayFragment fragment, NumberPicker picker, PlayFiDevice2 device) {
        this.fragment = fragment;
        this.picker = picker;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int value = picker.getValue();

        int actualValue = 0;
        try {
            // The index selects a label in fragment.delayLabels, so index 0 gives -50 and index
            // 100 gives 50. If a label fails to parse, the delay stays 0.
            actualValue = Integer.parseInt(fragment.delayLabels[value]);
        }
        catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        AppLog.debug(fragment.logTag, "onItemClick - value: " + value + ", actualValue: " + actualValue);

        fragment.startDelayTask(device, actualValue);
    }
}
