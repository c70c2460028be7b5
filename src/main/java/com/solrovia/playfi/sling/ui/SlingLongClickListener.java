/*
 * Long-click listener bound by TransferUtils.bindLongClickHandler that logs each long click and
 * passes its fixed zone to a ZoneLongClickCallback.
 */
package com.solrovia.playfi.sling.ui;

import android.view.View;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;

public class SlingLongClickListener implements View.OnLongClickListener {

    private final Zone zone;
    private final ZoneLongClickCallback callback;

    SlingLongClickListener(Zone zone, ZoneLongClickCallback callback) {
        this.zone = zone;
        this.callback = callback;
    }

    @Override
    public boolean onLongClick(View view) {
        AppLog.info("SlingLongClickListener", String.format("onLongClick - mZoneEnum: %s", zone));
        callback.onZoneLongClicked(zone);

        // Returning true marks the long click as consumed, so the view does not go on to deliver a
        // normal click for the same press.
        return true;
    }

    public interface ZoneLongClickCallback {
        void onZoneLongClicked(Zone zone);
    }
}
