/*
 * Runnable that retries playback from the zone's queue with false as the reset flag. Only if that
 * call returns false does it report a media change with the stored source and error code.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.PlaybackSource;

/**
 * Runnable that plays from the queue and notifies the media change if that fails.
 */
class DeferredPlaybackTask implements Runnable {
    final StereoChannel controller;
    final Zone session;
    final PlaybackSource mediaType;
    /**
     * Despite its name, this holds the error code reported when queue playback fails.
     */
    final MediaErrorCode player;

    DeferredPlaybackTask(StereoChannel inst, Zone controller, PlaybackSource
            mediaType, MediaErrorCode error) {
        this.controller = inst;
        this.session = controller;
        this.mediaType = mediaType;
        this.player = error;
    }

    @Override
    public void run() {
        if (!controller.playFromQueue(false, session)) {
            controller.notifyMediaChanged(session, mediaType, player);
        }
    }
}
