package com.solrovia.playfi.sling.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a zone plays (or a preset holds), captured by a service's TransferFactory so that a speaker
 * can take the playback over itself: the target member and the other member ids of its zone, the
 * source, the account, the service's name, the station or container, the song shown on the
 * transfer card, and the service's numeric values (a quality or volume, the position in the queue
 * or mute, and two service keys). PlayFiController.createSession hands it to the speaker.
 */
public class SlingData implements Serializable {

    private final String targetDeviceId;
    private final ArrayList<String> deviceIds;
    private final String sourceType;
    private final String userId;
    private final String serviceName;
    private final String stationId;
    private final String playlistId;
    private final String artworkUrl;
    private final String artist;
    private final String album;
    private final String title;
    private final String trackId;
    private final String streamUrl;
    private final int duration;
    private final int position;
    private final int sessionKey;
    private final int deviceKey;

    public SlingData(String targetDeviceId, List<String> deviceIds, String sourceType, String userId, String serviceName,
                     String stationId, String playlistId, String artworkUrl, String artist, String album,
                     String title, String trackId, String streamUrl, int duration, int position, int sessionKey, int deviceKey) {
        this.targetDeviceId = targetDeviceId;
        this.deviceIds = deviceIds != null ? new ArrayList<>(deviceIds) : new ArrayList<String>();
        this.sourceType = sourceType;
        this.userId = userId;
        this.serviceName = serviceName;
        this.stationId = stationId;
        this.playlistId = playlistId;
        this.artworkUrl = artworkUrl;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.trackId = trackId;
        this.streamUrl = streamUrl;
        this.duration = duration;
        this.position = position;
        this.sessionKey = sessionKey;
        this.deviceKey = deviceKey;
    }

    /**
     * The form without service keys.
     */
    public SlingData(String targetDeviceId, List<String> deviceIds, String sourceType, String userId, String serviceName,
                     String stationId, String playlistId, String artworkUrl, String artist, String album,
                     String title, String trackId, String streamUrl, int duration, int position) {
        this(targetDeviceId, deviceIds, sourceType, userId, serviceName, stationId, playlistId, artworkUrl, artist,
                album, title, trackId, streamUrl, duration, position, -1, -1);
    }

    /** The member that takes the playback over. */
    public String getTargetDeviceId() {
        return targetDeviceId;
    }

    /** The other members of the target zone. */
    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getUserId() {
        return userId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getStationId() {
        return stationId;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * The song's name, or the station's or container's name when no song plays.
     */
    public String getTitle() {
        return title != null && !title.isEmpty() ? title : playlistId;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public int getDuration() {
        return duration;
    }

    public int getPosition() {
        return position;
    }

    /** The two service keys, as one token ("-1" parts when the service has none). */
    public String getSessionToken() {
        return sessionKey + ":" + deviceKey;
    }
}
