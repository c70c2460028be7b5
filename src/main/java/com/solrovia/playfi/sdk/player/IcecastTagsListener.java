/*
 * Stores the stream title announced for one zone as the player's last message. The zone index is
 * fixed when the listener is made, and the zone is looked up through the PlayFiController
 * singleton on each callback.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Keeps the title that a radio stream announces for its zone.
 */
class IcecastTagsListener implements MediaRecorderGst.OnGotIcecastTagsListener {
    private final PlayFiPlayer player;
    /**
     * Fixed at construction because this callback carries only the title, unlike
     * GotTagsListener's, which also receives the zone index.
     */
    private final int zoneIndex;

    IcecastTagsListener(PlayFiPlayer player, int zoneIndex) {
        this.player = player;
        this.zoneIndex = zoneIndex;
    }

    @Override
    public void onGotIcecastTags(String streamTitle) {
        player.setLastMessage(streamTitle, PlayFiController.getInstance().getZoneFromIndex(zoneIndex));
    }
}
