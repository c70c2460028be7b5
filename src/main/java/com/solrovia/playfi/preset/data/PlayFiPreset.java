/*
 * A preset of the older kind that PresetManager keeps as a JSON list in the preferences: what a
 * service played, on which speaker (and its linked speakers), and its place in the list.
 */
package com.solrovia.playfi.preset.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, and every field is a String, a List that is always an ArrayList, a long or an int.
 */
public class PlayFiPreset implements Serializable {

    private final String stationName;
    private final String description;
    private final String stationArtUrl;
    private final String audioContentSourceDescription;
    private final String serviceName;
    private final String contentId;
    private final String contentName;
    private final String customNumber;
    private final String customString;
    private final String primaryDeviceId;
    private final String primaryDeviceName;
    /**
     * Never null: the constructor turns null into an empty list.
     */
    private final List<String> linkedDeviceIds;
    private final long timeCreated;
    /**
     * The only field that changes after construction, through setSortPosition.
     */
    private int sortPosition;

    /**
     * Every value except the linked ids is stored as given; nothing is checked, so any name or id
     * may be null.
     */
    public PlayFiPreset(final String stationName, final String description, final String stationArtUrl,
                        final String audioContentSourceDescription, final String serviceName, final String contentId,
                        final String contentName, final String customNumber, final String customString,
                        final String primaryDeviceId, final String primaryDeviceName, final List<String> linkedDeviceIds,
                        final long timeCreated, final int sortPosition) {
        this.stationName = stationName;
        this.description = description;
        this.stationArtUrl = stationArtUrl;
        this.audioContentSourceDescription = audioContentSourceDescription;
        this.serviceName = serviceName;
        this.contentId = contentId;
        this.contentName = contentName;
        this.customNumber = customNumber;
        this.customString = customString;
        this.primaryDeviceId = primaryDeviceId;
        this.primaryDeviceName = primaryDeviceName;
        // Copying keeps later changes to the caller's list out of the preset.
        this.linkedDeviceIds = linkedDeviceIds == null ? new ArrayList<String>() : new ArrayList<>(linkedDeviceIds);
        this.timeCreated = timeCreated;
        this.sortPosition = sortPosition;
    }

    public String getStationName() {
        return stationName;
    }

    /**
     * Returns the description field.
     */
    public String getArtistName() {
        return description;
    }

    /**
     * Returns the service name, the same value as getServiceName.
     */
    public String getAlbumName() {
        return serviceName;
    }

    /**
     * Returns the content name.
     */
    public String getTrackName() {
        return contentName;
    }

    public String getStationArtUrl() {
        return stationArtUrl;
    }

    public String getAudioContentSourceDescription() {
        return audioContentSourceDescription;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getContentId() {
        return contentId;
    }

    public String getPrimaryDeviceId() {
        return primaryDeviceId;
    }

    public String getPrimaryDeviceName() {
        return primaryDeviceName;
    }

    /**
     * Returns the preset's own list, so a caller's changes to it alter the preset.
     */
    public List<String> getLinkedDeviceIds() {
        return linkedDeviceIds;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public int getSortPosition() {
        return sortPosition;
    }

    /**
     * Any value is kept as given; no range is checked.
     */
    public void setSortPosition(final int sortPosition) {
        this.sortPosition = sortPosition;
    }

    @Override
    public String toString() {
        // With name Jazz, source Pandora, speaker Kitchen, linked ids [a, b] and position 2, this
        // gives PlayFiPreset{Jazz, Pandora, Kitchen + [a, b], position 2}.
        return "PlayFiPreset{" + stationName + ", " + audioContentSourceDescription + ", " + primaryDeviceName
                + " + " + linkedDeviceIds + ", position " + sortPosition + '}';
    }
}
