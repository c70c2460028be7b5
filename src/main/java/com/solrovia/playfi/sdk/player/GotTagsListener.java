/*
 * Receives the tags that a stream reports for a zone index. It keeps only the title, storing it as
 * the player's last message for that zone. The zone is looked up through the PlayFiController
 * singleton.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;

/**
 * Keeps the title that a stream announces for its zone.
 */
class GotTagsListener implements MediaRecorderGst.OnGotTagsListener {
    private final PlayFiPlayer player;

    GotTagsListener(PlayFiPlayer player) {
        this.player = player;
    }

    @Override
    public void onGotTags(int zoneIndex, String title, String artist, String album) {
        // Looks up the zone on each callback rather than holding it; the artist and album
        // arguments are not used.
        player.setLastMessage(title, PlayFiController.getInstance().getZoneFromIndex(zoneIndex));
    }
}
