/*
 * Starts the device search on SetupMultipleDevicesDetectedActivity when its button is clicked.
 */
package com.solrovia.playfi.setup;

import android.view.View;

class NextButtonListener implements View.OnClickListener {
    final SetupMultipleDevicesDetectedActivity activity;
    NextButtonListener(final SetupMultipleDevicesDetectedActivity owner) {
        activity = owner;
    }

    public void onClick(View v) {
        activity.startSearch();
    }
}
