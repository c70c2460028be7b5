/*
 * What a music service reports about its current playback when it is saved as a preset: the
 * source, the titles and art, and the ids that the service needs to start it again.
 */
package com.solrovia.playfi.presets;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.PlaybackSource;

/**
 * The fields are protected and have no setters, so only subclasses such as NowPlayingInfo, or code
 * in the same package, give them values.
 */
public class PresetSaveData {

    protected int sourceId;
    protected String name;
    protected String imageUrl;
    protected String subtitle;
    protected String mediaId;
    protected String mediaUrl;
    protected String extraData;
    protected String accountId;
    protected String serviceName;
    protected String serviceUrl;
    protected String stationId;
    protected String playlistId;
    protected String playlistName;
    protected String trackId;
    /**
     * Defaults to 0 when no subclass sets it.
     */
    protected int trackIndex;
    protected String browsePath;
    protected String browseTitle;
    protected boolean shuffle;
    /**
     * Starts at REPEAT_OFF, so getRepeatMode has a value when a subclass sets none.
     */
    protected RepeatMode repeatMode = RepeatMode.REPEAT_OFF;

    /**
     * Resolves sourceId through PlaybackSource.fromId, whereas Preset resolves its sourceCode
     * through fromCode.
     */
    public PlaybackSource getSource() {
        return PlaybackSource.fromId(sourceId);
    }

    /**
     * The raw number, before it is resolved to a PlaybackSource.
     */
    public int getSourceId() {
        return sourceId;
    }

    public String getName() {
        return name;
    }

    /**
     * getTitle is another name for name, as getAlbumArtUrl is for imageUrl.
     */
    public String getTitle() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAlbumArtUrl() {
        return imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * Returns mediaUrl, the same field getMediaUrl returns; the class has no metadata field of its
     * own.
     */
    public String getMetadata() {
        return mediaUrl;
    }

    public String getExtraData() {
        return extraData;
    }

    /**
     * Same field as getExtraData.
     */
    public String getExtras() {
        return extraData;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getStationId() {
        return stationId;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public String getTrackId() {
        return trackId;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public String getBrowsePath() {
        return browsePath;
    }

    public String getBrowseTitle() {
        return browseTitle;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }
}
