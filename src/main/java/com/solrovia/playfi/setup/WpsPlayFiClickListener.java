package com.solrovia.playfi.setup;

import android.content.Intent;
import android.view.View;

/**
 * The button of the WPS introduction: goes on to the router's WPS step, for a result, so that a
 * finished setup (4001) closes this screen too.
 */
class WpsPlayFiClickListener implements View.OnClickListener {

    private final SetupWpsPlayFiActivity activity;

    WpsPlayFiClickListener(SetupWpsPlayFiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, SetupWpsRouterActivity.class), 0);
    }
}
