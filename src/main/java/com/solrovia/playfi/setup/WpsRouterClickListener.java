/*
 * Forwards every click on its view to the WPS router screen's startDeviceSearch, whichever view
 * was clicked.
 */
package com.solrovia.playfi.setup;

import android.view.View;

/**
 * Starts the WPS router setup when clicked.
 */
class WpsRouterClickListener implements View.OnClickListener {

    private final SetupWpsRouterActivity activity;

    WpsRouterClickListener(SetupWpsRouterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startDeviceSearch();
    }
}
