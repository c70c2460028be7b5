/*
 * A service's current playback as its preset handler reads it, ready to be saved as a preset.
 */
package com.solrovia.playfi.presets;

import com.solrovia.playfi.sdk.controller.RepeatMode;

/**
 * Fills the inherited fields from its constructor. serviceName, serviceUrl, stationId, playlistId,
 * playlistName, trackId, trackIndex and the browse fields are not set and stay null or 0.
 */
public class NowPlayingInfo extends PresetSaveData {

    /**
     * Capabilities of the current content, held only here and not part of the inherited save data.
     */
    private final boolean supportsDelete;
    private final boolean supportsTrackNumbers;
    private final boolean supportsReorder;

    public NowPlayingInfo(final int sourceId, final String name, final String imageUrl, final String subtitle,
                          final String mediaId, final String mediaUrl, final String extraData, final String accountId,
                          final boolean supportsDelete, final boolean shuffle, final boolean supportsTrackNumbers,
                          final RepeatMode repeatMode, final boolean supportsReorder) {
        this.sourceId = sourceId;
        this.name = name;
        this.imageUrl = imageUrl;
        this.subtitle = subtitle;
        this.mediaId = mediaId;
        this.mediaUrl = mediaUrl;
        this.extraData = extraData;
        this.accountId = accountId;
        this.supportsDelete = supportsDelete;
        this.shuffle = shuffle;
        this.supportsTrackNumbers = supportsTrackNumbers;
        // A null mode becomes REPEAT_OFF, the same default the inherited field has.
        this.repeatMode = repeatMode == null ? RepeatMode.REPEAT_OFF : repeatMode;
        this.supportsReorder = supportsReorder;
    }

    public boolean isSupportsDelete() {
        return supportsDelete;
    }

    public boolean isSupportsTrackNumbers() {
        return supportsTrackNumbers;
    }

    public boolean isSupportsReorder() {
        return supportsReorder;
    }
}
