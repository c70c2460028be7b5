/*
 * One saved preset (or recent item): what was playing, on which speakers, and how to replay it.
 * Stored by Room in the "presets" table; group 0 holds the user's presets, group 1 the recents.
 */
package com.solrovia.playfi.preset.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.solrovia.playfi.preset.data.a.ListConverter;
import com.solrovia.playfi.preset.data.a.RepeatModeConverter;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Room builds the "presets" table from the public fields, and the converters named here apply to
 * every field. So the List columns are stored as JSON text by ListConverter and repeatMode by
 * RepeatModeConverter. Being Serializable, every field type must be serializable too, which the
 * ArrayList values are.
 */
@Entity(tableName = "presets")
@TypeConverters({RepeatModeConverter.class, ListConverter.class})
public class Preset implements Serializable {

    // An id of 0 marks a preset not yet inserted: with autoGenerate, Room gives it a fresh row id
    // on insert, which PresetDao.savePreset writes back here.
    @PrimaryKey(autoGenerate = true)
    public long id;
    /** Time of saving, in milliseconds; the oldest recent is dropped first. */
    public long timestamp;
    // The code of a PlaybackSource, resolved again by getSource through PlaybackSource.fromCode.
    // The constructor taking a PlaybackSource stores -1 when given null.
    // AbstractPresetSingleton.matchesPreset compares this code together with mediaId.
    public int sourceCode;
    public String name;
    public String subtitle;
    public String imageUrl;
    // Read under several names: getMediaId, getContainerId, getSourceKey and getContentId all
    // return this field, so changing it changes all four.
    public String mediaId;
    // Also returned by getServerUdn, getContentType and getType.
    public String mediaUrl;
    public String serviceName;
    public String serviceUrl;
    // Also returned by getItemData.
    public String metadata;
    public String extras;
    public String stationId;
    public String playlistId;
    public String playlistName;
    // Also returned by getItemId.
    public String trackId;
    public int trackIndex;
    public String browsePath;
    public String browseTitle;
    // Returned by getUsername, getUserId, getAccountName and getServiceId as well.
    public String accountId;
    // Starts empty, and the constructors below copy the list they get instead of sharing it. When
    // a row is read back, ListConverter turns a null column into an empty list, so the field keeps
    // a value.
    @NonNull
    public List<String> deviceNames = new ArrayList<>();
    @NonNull
    public List<Integer> groupIndices = new ArrayList<>();
    @NonNull
    public List<Boolean> lineOutFlags = new ArrayList<>();
    @NonNull
    public List<String> deviceIds = new ArrayList<>();
    // Also returned by getVolumeLevels, and replaced by setVolumes without copying.
    @NonNull
    public List<Integer> volumes = new ArrayList<>();
    // Shared by getVolumeOverrideEnabled and getVolumeOverrides, and replaced by both
    // setVolumeOverrideEnabled and setVolumeOverrides.
    @NonNull
    public List<Boolean> volumeOverrideEnabled = new ArrayList<>();
    public boolean playing;
    // The DAO filters its group queries on this column. setPresetGroup moves a row between groups,
    // and replacePresets clears group 0 before writing its list.
    public int group;
    public int slot;
    // Set to the list index by PresetDao.replacePresets and by setPosition. Queries sort on it
    // first and then on timestamp, so presets with the same position, such as ones never
    // positioned (0), come out oldest first.
    public int sortPosition;
    @NonNull
    public RepeatMode repeatMode = RepeatMode.REPEAT_OFF;
    public boolean shuffle;
    /** Whether the preset's content can be shuffled and repeated (a radio station can't). */
    public boolean shuffleSupported = true;
    public boolean repeatSupported = true;
    /** Play on the one speaker alone, with its linked speakers left out. */
    public boolean criticalListening;
    /** Hand the playback over to the speaker, so that it goes on without the app. */
    public boolean transferToSpeaker;
    // These three flags are changed in the database by PresetDao.setPresetHidden, setPresetLocked
    // and setPresetEnabled; enabled starts true, the other two false.
    public boolean hidden;
    public boolean locked;
    public boolean enabled = true;
    /** Saved from a stereo pair. */
    public boolean stereo;
    /** The content plays only on speakers of a newer generation. */
    public boolean newerSpeakerRequired;
    /** How often a recent was played again. */
    public int playCount;

    // Room creates entities through this no-argument constructor, since the others are marked
    // @Ignore, and then fills the public fields.
    public Preset() {
    }

    /** A copy of another preset (a recent) as a saved preset, group 0, under a new id, stamped with the current time. */
    @Ignore
    public Preset(final Preset other) {
        // Delegates to the raw-code constructor with group 0, then sets the fields that one leaves
        // out. Fields set in neither place take their defaults in the copy: shuffle, hidden,
        // locked, criticalListening, transferToSpeaker, playCount and sortPosition become false or
        // 0, and enabled, shuffleSupported and repeatSupported become true.
        this(System.currentTimeMillis(), other.name, other.sourceCode, other.subtitle, other.imageUrl, other.stationId,
                other.playlistId, other.playlistName, other.trackIndex, other.deviceNames, other.groupIndices,
                other.lineOutFlags, other.playing, other.browsePath, other.browseTitle, other.serviceUrl,
                other.serviceName, 0, other.slot, other.extras);
        this.mediaId = other.mediaId;
        this.mediaUrl = other.mediaUrl;
        this.metadata = other.metadata;
        this.trackId = other.trackId;
        this.accountId = other.accountId;
        // Copied so the saved preset and the recent it came from don't share lists. A null list in
        // the source makes the ArrayList constructor throw NullPointerException.
        this.deviceIds = new ArrayList<>(other.deviceIds);
        this.volumes = new ArrayList<>(other.volumes);
        this.volumeOverrideEnabled = new ArrayList<>(other.volumeOverrideEnabled);
        this.repeatMode = other.repeatMode;
        this.stereo = other.stereo;
        this.newerSpeakerRequired = other.newerSpeakerRequired;
    }

    // Builds a preset from a live PlaybackSource. playlistName, trackIndex, browsePath,
    // browseTitle, serviceUrl, deviceIds, volumes and volumeOverrideEnabled are not taken and keep
    // their defaults.
    @Ignore
    public Preset(final long timestamp, final PlaybackSource source, final String name, final String imageUrl,
                  final String subtitle, final String mediaId, final String mediaUrl, final String serviceName,
                  final String metadata, final List<String> deviceNames, final List<Integer> groupIndices,
                  final List<Boolean> lineOutFlags, final boolean playing, final String extras, final String stationId,
                  final String playlistId, final String trackId, final int group, final int slot, final String accountId) {
        this.timestamp = timestamp;
        // For example, a null source stores -1, while a source whose getCode returns 5 stores 5;
        // getSource later looks up 5 again through fromCode.
        this.sourceCode = source == null ? -1 : source.getCode();
        this.name = name;
        this.imageUrl = imageUrl;
        this.subtitle = subtitle;
        this.mediaId = mediaId;
        this.mediaUrl = mediaUrl;
        this.serviceName = serviceName;
        this.metadata = metadata;
        // Each speaker list is copied, so the caller may reuse its lists; a null argument throws
        // NullPointerException here.
        this.deviceNames = new ArrayList<>(deviceNames);
        this.groupIndices = new ArrayList<>(groupIndices);
        this.lineOutFlags = new ArrayList<>(lineOutFlags);
        this.playing = playing;
        this.extras = extras;
        this.stationId = stationId;
        this.playlistId = playlistId;
        this.trackId = trackId;
        this.group = group;
        this.slot = slot;
        this.accountId = accountId;
    }

    // Takes the raw source code instead of a PlaybackSource and is the target of the copy
    // constructor. mediaId, mediaUrl, metadata, trackId, accountId and the device id and volume
    // lists are not set here.
    @Ignore
    public Preset(final long timestamp, final String name, final int sourceCode, final String subtitle,
                  final String imageUrl, final String stationId, final String playlistId, final String playlistName,
                  final int trackIndex, final List<String> deviceNames, final List<Integer> groupIndices,
                  final List<Boolean> lineOutFlags, final boolean playing, final String browsePath,
                  final String browseTitle, final String serviceUrl, final String serviceName, final int group,
                  final int slot, final String extras) {
        this.timestamp = timestamp;
        this.name = name;
        this.sourceCode = sourceCode;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.stationId = stationId;
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.trackIndex = trackIndex;
        this.deviceNames = new ArrayList<>(deviceNames);
        this.groupIndices = new ArrayList<>(groupIndices);
        this.lineOutFlags = new ArrayList<>(lineOutFlags);
        this.playing = playing;
        this.browsePath = browsePath;
        this.browseTitle = browseTitle;
        this.serviceUrl = serviceUrl;
        this.serviceName = serviceName;
        this.group = group;
        this.slot = slot;
        this.extras = extras;
    }

    public long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSourceCode() {
        return sourceCode;
    }

    // getSourceName treats a null result from fromCode as an unknown source.
    public PlaybackSource getSource() {
        return PlaybackSource.fromCode(sourceCode);
    }

    public String getName() {
        return name;
    }

    // getTitle, getContainerName and getDisplayName all return name, like getName.
    public String getTitle() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getExtras() {
        return extras;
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

    public String getAccountId() {
        return accountId;
    }

    // Returns the preset's own list, not a copy: changes to it change the preset and, after an
    // update, the stored row. The same holds for the other list getters below.
    public List<String> getDeviceNames() {
        return deviceNames;
    }

    public List<Integer> getGroupIndices() {
        return groupIndices;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    // Keeps the given list rather than a copy.
    public void setDeviceIds(final List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public List<Integer> getVolumes() {
        return volumes;
    }

    public void setVolumes(final List<Integer> volumes) {
        this.volumes = volumes;
    }

    public List<Boolean> getVolumeOverrideEnabled() {
        return volumeOverrideEnabled;
    }

    public void setVolumeOverrideEnabled(final List<Boolean> volumeOverrideEnabled) {
        this.volumeOverrideEnabled = volumeOverrideEnabled;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getGroup() {
        return group;
    }

    public int getSlot() {
        return slot;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(final RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The id of the container (album, playlist, station) that the preset plays. */
    public String getContainerId() {
        return mediaId;
    }

    public String getSourceKey() {
        return mediaId;
    }

    public String getContainerName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getContainerImageUrl() {
        return imageUrl;
    }

    // imageUrl is also returned by getContainerImageUrl, getContainerArtUrl and getArt.
    public String getArtUrl() {
        return imageUrl;
    }

    /** The name of the preset's source, as PlaybackSource.fromName reads it; "" when the source is unknown. */
    public String getSourceName() {
        PlaybackSource source = getSource();
        return source != null ? source.getName() : "";
    }

    /** DLNA presets: the media server's name, its UDN, the browsed container and the zone's speakers. */
    public String getServerName() {
        return subtitle;
    }

    public String getServerUdn() {
        // The UDN is kept in mediaUrl, so for these presets getMediaUrl, getContentType and
        // getType return the same UDN.
        return mediaUrl;
    }

    public String getContentId() {
        return mediaId;
    }

    public String getContainerArtUrl() {
        return imageUrl;
    }

    // Shares deviceIds with getDeviceIds and setDeviceIds.
    public List<String> getZoneUdns() {
        return deviceIds;
    }

    /** The kind of content (album, playlist, track, radio), as the service names it. */
    public String getContentType() {
        return mediaUrl;
    }

    public String getType() {
        return mediaUrl;
    }

    public String getItemData() {
        return metadata;
    }

    public String getItemId() {
        return trackId;
    }

    // getSourceId and getSourceValue return the raw code, not the PlaybackSource it resolves to.
    public int getSourceId() {
        return sourceCode;
    }

    public int getSourceValue() {
        return sourceCode;
    }

    // getUsername, getUserId, getAccountName and getServiceId are four names for accountId.
    public String getUsername() {
        return accountId;
    }

    public String getUserId() {
        return accountId;
    }

    public String getAccountName() {
        return accountId;
    }

    public String getServiceId() {
        return accountId;
    }

    // Once the row is written, the new timestamp changes where the preset sorts among equal
    // positions. It also changes whether PresetDao.deleteLeastRecentInGroup picks this preset
    // next, since that query removes the row with the lowest timestamp in its group.
    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    // Only sets the field; the new order reaches the database when the preset is saved or updated.
    public void setPosition(final int position) {
        this.sortPosition = position;
    }

    // Same list as getVolumeOverrideEnabled.
    public List<Boolean> getVolumeOverrides() {
        return volumeOverrideEnabled;
    }

    /** The volume of each of the preset's speakers, in the order of its device names. */
    public List<Integer> getVolumeLevels() {
        return volumes;
    }

    public void setVolumeOverrides(final List<Boolean> volumeOverrides) {
        this.volumeOverrideEnabled = volumeOverrides;
    }

    public String getArt() {
        return imageUrl;
    }

    /** The names of the speakers that the preset plays on. */
    public List<String> getDevices() {
        // Same list as getDeviceNames.
        return deviceNames;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public boolean isShuffleSupported() {
        return shuffleSupported;
    }

    public boolean isRepeatSupported() {
        return repeatSupported;
    }

    public boolean isCriticalListening() {
        return criticalListening;
    }

    public boolean isStereo() {
        return stereo;
    }

    public boolean requiresNewerSpeaker() {
        return newerSpeakerRequired;
    }

    // Only changes the object; the count is stored on the next insert or update.
    public void setPlayCount(final int playCount) {
        this.playCount = playCount;
    }

    public boolean isTransferToSpeaker() {
        return transferToSpeaker;
    }
}
