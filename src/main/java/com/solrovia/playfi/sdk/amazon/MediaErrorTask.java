/*
 * Runs after the player refused an Amazon stream (forbidden or unknown error): the stream URL has
 * most likely expired with the token, so a fresh token is fetched and the same track is started
 * again; a track marked to be skipped on errors moves on to the next one instead.
 */
package com.solrovia.playfi.sdk.amazon;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;

class MediaErrorTask implements Runnable {

    private final AmazonMusicManager manager;
    private final PlaybackSource source;
    private final TrackDefinition definition;
    private final Zone zone;

    MediaErrorTask(final AmazonMusicManager manager, final PlaybackSource source, final TrackDefinition definition, final Zone zone) {
        this.manager = manager;
        this.source = source;
        this.definition = definition;
        this.zone = zone;
    }

    @Override
    public void run() {
        if (definition.isAutoSkipOnError()) {
            manager.goToNextTrack(source, false, zone);
            return;
        }
        manager.nativeBridge.clearCache();
        manager.waitForFreshToken();
        manager.goToSameTrack(source, zone);
    }
}
