/*
 * After a WPS connection succeeds, a click marks WPS as completed on the device manager. It then
 * opens the naming screen for a result with the first completed device's id. If no device has
 * completed, it only logs an error.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.AppLog;

/**
 * After a WPS connection has succeeded the user is moved to the rename device screen.
 */
class WpsSuccessClickListener implements View.OnClickListener {

    private final SetupWpsConnectionSuccessActivity activity;

    WpsSuccessClickListener(SetupWpsConnectionSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // This is set before the list check, so it holds even when the error branch runs.
        activity.deviceManager.setWpsCompleted(true);

        if (activity.deviceManager.getCompletedDevices().size() > 0) {

            Intent intent = new Intent(view.getContext(), SetupChooseNameActivity.class);
            // The extra is set to false for this path, and the first completed device is the one
            // passed on for renaming.
            intent.putExtra("renameSpeakersFromVolumePage", false);
            intent.putExtra("theIDOfTheDeviceToRename",
                    activity.deviceManager.getCompletedDevices().get(0).getDeviceId());
            activity.startActivityForResult(intent, 0);
        } else {
            AppLog.b("com.solrovia.playfi", "SetupWpsConnectionSuccessActivity - ERROR! Problem with List of Devices Completed Setup!");
        }
    }
}
