/*
 * Long-click counterpart of the click callbacks: a long press on a zone logs it and opens the same
 * transfer dialog on the owning now-playing screen for that zone.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sling.ui.SlingLongClickListener;

class SlingLongClickCallbacks implements SlingLongClickListener.ZoneLongClickCallback {

    final AbstractNowPlayingFragment owner;

    SlingLongClickCallbacks(final AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onZoneLongClicked(final Zone targetSlingZone) {
        AppLog.debug(owner.logTag, String.format("SlingLongClickInterface - showTransferDialog - %s", targetSlingZone));
        owner.showSlingTransferDialog(targetSlingZone);
    }
}
