package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.PlaybackSource;

/**
 * A listener interface to receive notification when media playback changes.
 */
public interface PlaybackListener {

    /**
     * Called when the media for a zone has changed.
     *
     * @param controller The zone for which the media was changed.
     * @param mediaType  The {@link PlaybackSource} of the media.
     * @param error      The error code reported with the change.
     */
    void onMediaChanged(Zone controller, PlaybackSource mediaType, MediaErrorCode error);
}
