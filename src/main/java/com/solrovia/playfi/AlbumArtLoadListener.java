package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sling.ui.SlingLongClickListener;

/**
 * A long click on the album art of the now-playing bar: offers to move the playback of that zone
 * to this phone.
 */
class AlbumArtLoadListener implements SlingLongClickListener.ZoneLongClickCallback {

    final PlayFiAppCompatActivityWithMasterVolume activity;

    AlbumArtLoadListener(PlayFiAppCompatActivityWithMasterVolume activity) {
        this.activity = activity;
    }

    @Override
    public void onZoneLongClicked(Zone zone) {
        activity.showSlingTransferDialog(zone);
    }
}
