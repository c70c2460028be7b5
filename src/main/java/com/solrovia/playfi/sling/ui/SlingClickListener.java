/*
 * Click listener bound by TransferUtils.bindClickHandler that logs each click and passes the zone
 * it was built with to a ZoneClickCallback.
 */
package com.solrovia.playfi.sling.ui;

import android.view.View;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;

public class SlingClickListener implements View.OnClickListener {

    private final Zone zone;
    private final ZoneClickCallback callback;

    SlingClickListener(Zone zone, ZoneClickCallback callback) {
        this.zone = zone;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        AppLog.info("SlingClickListener", String.format("onClick - mZoneEnum: %s", zone));
        // The callback is not checked for null before this call, so it must be set at
        // construction.
        callback.onZoneClicked(zone);
    }

    public interface ZoneClickCallback {
        void onZoneClicked(Zone zone);
    }
}
