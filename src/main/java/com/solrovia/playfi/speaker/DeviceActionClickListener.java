/*
 * Click handler bound to one device and one view: when the session module allows editing, it asks
 * the module's controller to perform the device action and then unlocks the stored view.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class DeviceActionClickListener implements View.OnClickListener {
    final SessionModule module;
    final PlayFiDevice2 device;
    final View view;

    DeviceActionClickListener(SessionModule sessionModule, PlayFiDevice2 playFiDevice, View viewValue) {
        this.module = sessionModule;
        this.device = playFiDevice;
        this.view = viewValue;
    }

    @Override
    public void onClick(View view) {
        // Clicks while the module is not editable are ignored entirely.
        if (module.isEditable()) {
            module.controller.performDeviceAction(device);
            // Uses the view captured at construction, not the clicked view passed to this method.
            module.unlockUI(this.view, true);
        }
    }
}
