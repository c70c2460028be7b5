/*
 * Runnable that carries a zone, a source and an error code and delivers them to the channel's
 * playbackListener when run.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.PlaybackSource;

/**
 * Utility class to wrap observable calls as Runnable.
 */
class PlaybackNotifyTask implements Runnable {
    final StereoChannel controller;
    final Zone mController;
    final PlaybackSource mMediaType;
    final MediaErrorCode mError;

    PlaybackNotifyTask(StereoChannel controller, Zone multiroomController, PlaybackSource mediaType, MediaErrorCode error) {
        this.controller = controller;
        this.mController = multiroomController;
        this.mMediaType = mediaType;
        this.mError = error;
    }

    @Override
    public void run() {
        // The listener field is read when the task runs, not when it is built, so a listener
        // replaced in between gets the call. If the field is null at that point, run throws
        // NullPointerException.
        controller.playbackListener.onMediaChanged(this.mController, this.mMediaType, this.mError);
    }
}
