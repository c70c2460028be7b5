package com.solrovia.playfi.speaker;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sling.ui.SlingLongClickListener;
import com.solrovia.playfi.sling.ui.TransferUtils;

/**
 * The {@link com.solrovia.playfi.sling.ui.SlingLongClickListener.ZoneLongClickCallback} listener that shows the transfer dialog for that zone.
 */
 class SlingTransferDialogListener implements SlingLongClickListener.ZoneLongClickCallback {

    //==============
	//  Variables
	//==============
	
	/** The module controller */
    final ZoneModule zoneModule;



    //===========
    //  Methods
    //===========

    /**
     * Parameterized constructor.
     *
     * @param zoneModule The module that shows the transfer dialog
     */
    SlingTransferDialogListener(ZoneModule zoneModule) {
        this.zoneModule = zoneModule;
    }


    @Override
    public void onZoneLongClicked(Zone playfiZoneEnum) {
        // The zone is formatted into the trace message under the module's own tag.
        AppLog.trace( zoneModule.getModuleTag() , String.format("SlingLongClickInterface - showTransferDialog - %s", playfiZoneEnum));

        // Returns without a dialog when the zone has no playback source, or when no transfer
        // factory exists for that source.
        PlaybackSource playbackSource = PlayerManager.getInstance().getPlaybackSource(playfiZoneEnum);
        if (playbackSource == null  || TransferUtils.createTransferFactory(playbackSource) == null) {
            return;
        }

        // Reached only for zones whose current source can be transferred.
        zoneModule.showZoneDialog(playfiZoneEnum);
    }
}
