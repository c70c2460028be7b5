/*
 * On a zone click, logs the target zone under the owner's log tag and asks the owning now-playing
 * screen to show the transfer dialog for that zone.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sling.ui.SlingClickListener;

class SlingClickCallbacks implements SlingClickListener.ZoneClickCallback {

    final AbstractNowPlayingFragment owner;

    SlingClickCallbacks(final AbstractNowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onZoneClicked(final Zone targetSlingZone) {
        AppLog.debug(owner.logTag, String.format("SlingClickInterface - showTransferDialog - %s", targetSlingZone));
        owner.showSlingTransferDialog(targetSlingZone);
    }
}
