/*
 * One hardware preset button of a speaker, as the speaker reports it (HardwarePresetInfoLoader
 * parses the record) and as it is written back with PlayFiController.configureDeviceExtended: the
 * speaker, the button's index and channel, ten text fields (service, station, track, album,
 * artist, art), four numbers (volume, balance, shuffle, repeat), the account, the linked speakers
 * with their levels, and the critical-listening mode. The getters carry the names that the preset
 * screens read them under.
 */
package com.solrovia.playfi.presets.hardware.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Being Serializable, its lists must hold serializable values. The constructor and setters store
 * the lists they get by reference, so the caller and this object see the same list.
 */
public class HardwarePresetData implements Serializable {

    /**
     * Text fields start as "" so a button made by the one-argument constructor reads empty
     * strings, not null. The long constructor stores whatever it is given, null included.
     */
    private String deviceId = "";
    /** The button's state; negative when the speakers' own levels are not applied. */
    private int speakerState;
    /**
     * Returned by both getChannel and getChannelIndex.
     */
    private int channel;
    private String serviceName = "";
    private String stationName = "";
    private String trackName = "";
    private String albumName = "";
    private String artistName = "";
    private String trackArtUrl = "";
    private String stationArtUrl = "";
    private String serviceArtUrl = "";
    /**
     * serviceArtUrlVol is what getMediaId and getTrackId return, and serviceArtUrlPlus is what
     * getPlaylistId returns.
     */
    private String serviceArtUrlVol = "";
    private String serviceArtUrlPlus = "";
    /**
     * volumeLevel and balance are also read as getFlagsA and getFlagsB.
     */
    private int volumeLevel;
    private int balance;
    /**
     * Also holds the button type from the one-argument constructor. getShuffleMode, getType and
     * getFlagsC all read it, and setShuffleMode and setShuffle both write it, so setting shuffle
     * changes the reported type.
     */
    private int shuffleMode;
    private int repeatMode;
    private String account = "";
    private int criticalListeningMode;
    /**
     * deviceIds is read as getSpeakerIds, getInputs and getLinkedDeviceIds; deviceChannelCounts as
     * getSpeakerLevels; deviceChannelSelected as getVolumeOverrides.
     */
    private List<String> deviceIds = new ArrayList<>();
    private List<String> speakerNames = new ArrayList<>();
    private List<Integer> deviceChannelCounts = new ArrayList<>();
    private List<Boolean> deviceChannelSelected = new ArrayList<>();
    /** 0 when the preset plays on the main speaker and its linked speakers. */
    private int status;
    /**
     * The main and linked volumes are set only through their setters; neither constructor takes
     * them.
     */
    private int mainVolume;
    private boolean mainVolumeOverrideEnabled;
    private List<Integer> linkedVolumes = new ArrayList<>();
    private List<Boolean> linkedVolumeOverrideEnabled = new ArrayList<>();
    private boolean speakersActive;

    /** An empty button, of the given type (0 a button of the speaker, -1 a virtual one). */
    public HardwarePresetData(final int type) {
        // Only the type is set, and every other field keeps its default. So speakerState is 0 and
        // isVolumeOverride is false, status is 0, and the lists are empty.
        this.shuffleMode = type;
    }

    /**
     * Takes the speaker record's fields in order. speakerNames, status, the main and linked
     * volumes and speakersActive are not among them and keep their defaults. The three lists are
     * kept as given, not copied.
     */
    public HardwarePresetData(final String deviceId, final int speakerState, final int channel, final String serviceName,
                              final String stationName, final String trackName, final String albumName,
                              final String artistName, final String trackArtUrl, final String stationArtUrl,
                              final String serviceArtUrl, final String serviceArtUrlVol, final String serviceArtUrlPlus,
                              final int volumeLevel, final int balance, final int shuffleMode, final int repeatMode,
                              final String account, final int criticalListeningMode, final List<String> deviceIds,
                              final List<Integer> deviceChannelCounts, final List<Boolean> deviceChannelSelected) {
        this.deviceId = deviceId;
        this.speakerState = speakerState;
        this.channel = channel;
        this.serviceName = serviceName;
        this.stationName = stationName;
        this.trackName = trackName;
        this.albumName = albumName;
        this.artistName = artistName;
        this.trackArtUrl = trackArtUrl;
        this.stationArtUrl = stationArtUrl;
        this.serviceArtUrl = serviceArtUrl;
        this.serviceArtUrlVol = serviceArtUrlVol;
        this.serviceArtUrlPlus = serviceArtUrlPlus;
        this.volumeLevel = volumeLevel;
        this.balance = balance;
        this.shuffleMode = shuffleMode;
        this.repeatMode = repeatMode;
        this.account = account;
        this.criticalListeningMode = criticalListeningMode;
        this.deviceIds = deviceIds;
        this.deviceChannelCounts = deviceChannelCounts;
        this.deviceChannelSelected = deviceChannelSelected;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * getDeviceId, getMainDeviceId and getName all return deviceId.
     */
    public String getMainDeviceId() {
        return deviceId;
    }

    public String getName() {
        return deviceId;
    }

    public int getSpeakerState() {
        return speakerState;
    }

    public void setSpeakerState(final int speakerState) {
        this.speakerState = speakerState;
    }

    /**
     * Returns speakerState, so setSpeakerState changes the slot as well as the result of
     * isVolumeOverride.
     */
    public int getSlot() {
        return speakerState;
    }

    public int getChannel() {
        return channel;
    }

    public int getChannelIndex() {
        return channel;
    }

    /**
     * getSource, getSourceName and getSpeakerLabel are three names for serviceName.
     */
    public String getSource() {
        return serviceName;
    }

    public String getSourceName() {
        return serviceName;
    }

    public String getSpeakerLabel() {
        return serviceName;
    }

    /**
     * getPresetName, getSpeakerName, getTitle and getDescriptionHtml all return stationName.
     */
    public String getPresetName() {
        return stationName;
    }

    public String getSpeakerName() {
        return stationName;
    }

    public String getTitle() {
        return stationName;
    }

    /** The text shown for the button, the station name (which may hold simple markup). */
    public String getDescriptionHtml() {
        return stationName;
    }

    /**
     * trackName is also read as getSpeakerModel and getSubtitle, albumName as getSpeakerSerial,
     * and artistName as getSpeakerVersion.
     */
    public String getTrackName() {
        return trackName;
    }

    public String getSpeakerModel() {
        return trackName;
    }

    public String getSubtitle() {
        return trackName;
    }

    public String getAlbum() {
        return albumName;
    }

    public String getSpeakerSerial() {
        return albumName;
    }

    public String getArtist() {
        return artistName;
    }

    public String getSpeakerVersion() {
        return artistName;
    }

    /**
     * getArtUrl, getSourceUri and getBrand return trackArtUrl, stationArtUrl and serviceArtUrl
     * respectively.
     */
    public String getArtUrl() {
        return trackArtUrl;
    }

    public String getSourceUri() {
        return stationArtUrl;
    }

    public String getBrand() {
        return serviceArtUrl;
    }

    public String getMediaId() {
        return serviceArtUrlVol;
    }

    public String getTrackId() {
        return serviceArtUrlVol;
    }

    public String getPlaylistId() {
        return serviceArtUrlPlus;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public int getFlagsA() {
        return volumeLevel;
    }

    public int getBalance() {
        return balance;
    }

    public int getFlagsB() {
        return balance;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public int getType() {
        return shuffleMode;
    }

    public int getFlagsC() {
        return shuffleMode;
    }

    public void setShuffleMode(final int shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    public void setShuffle(final int shuffle) {
        this.shuffleMode = shuffle;
    }

    /**
     * Also read as getFlagsD.
     */
    public int getRepeatMode() {
        return repeatMode;
    }

    public int getFlagsD() {
        return repeatMode;
    }

    public void setRepeatMode(final int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Returns the account field, like getAccount.
     */
    public String getToken() {
        return account;
    }

    public int getCriticalListeningMode() {
        return criticalListeningMode;
    }

    /**
     * Returns criticalListeningMode, like getCriticalListeningMode.
     */
    public int getExtra() {
        return criticalListeningMode;
    }

    public void setCriticalListeningMode(final int criticalListeningMode) {
        this.criticalListeningMode = criticalListeningMode;
    }

    public List<String> getSpeakerIds() {
        return deviceIds;
    }

    public List<String> getInputs() {
        return deviceIds;
    }

    public List<String> getLinkedDeviceIds() {
        return deviceIds;
    }

    /**
     * setDeviceIds and setLinkedDeviceIds replace the same list.
     */
    public void setDeviceIds(final List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public void setLinkedDeviceIds(final List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public List<String> getSpeakerNames() {
        return speakerNames;
    }

    /**
     * Returns speakerNames, like getSpeakerNames.
     */
    public List<String> getOutputs() {
        return speakerNames;
    }

    public List<Integer> getDeviceChannelCounts() {
        return deviceChannelCounts;
    }

    public List<Integer> getSpeakerLevels() {
        return deviceChannelCounts;
    }

    /**
     * setDeviceChannelCounts and setSpeakerLevels replace the same list, the one getSpeakerLevels
     * returns.
     */
    public void setDeviceChannelCounts(final List<Integer> deviceChannelCounts) {
        this.deviceChannelCounts = deviceChannelCounts;
    }

    public void setSpeakerLevels(final List<Integer> speakerLevels) {
        this.deviceChannelCounts = speakerLevels;
    }

    public List<Boolean> getVolumeOverrides() {
        return deviceChannelSelected;
    }

    /**
     * setDeviceChannelSelected and setSpeakerFlags both replace the list that getVolumeOverrides
     * returns.
     */
    public void setDeviceChannelSelected(final List<Boolean> deviceChannelSelected) {
        this.deviceChannelSelected = deviceChannelSelected;
    }

    public void setSpeakerFlags(final List<Boolean> flags) {
        this.deviceChannelSelected = flags;
    }

    /** True when the button applies its own volume (a positive state). */
    public boolean isVolumeOverride() {
        // A state of 3 gives true; 0 and any negative state give false.
        return speakerState > 0;
    }

    public void setSpeakersActive(final boolean speakersActive) {
        this.speakersActive = speakersActive;
    }

    public boolean isSpeakersActive() {
        return speakersActive;
    }

    /**
     * Neither constructor nor any setter changes status, so an object built here reports 0.
     */
    public int getStatus() {
        return status;
    }

    public int getMainVolume() {
        return mainVolume;
    }

    /**
     * The Integer is unboxed into an int field, so passing null throws NullPointerException.
     */
    public void setMainVolume(final Integer mainVolume) {
        this.mainVolume = mainVolume;
    }

    public boolean isMainVolumeOverrideEnabled() {
        return mainVolumeOverrideEnabled;
    }

    /**
     * The Boolean is unboxed too, so null throws NullPointerException.
     */
    public void setMainVolumeOverrideEnabled(final Boolean enabled) {
        this.mainVolumeOverrideEnabled = enabled;
    }

    public List<Integer> getLinkedVolumes() {
        return linkedVolumes;
    }

    /**
     * Stored as given, not copied.
     */
    public void setLinkedVolumes(final List<Integer> linkedVolumes) {
        this.linkedVolumes = linkedVolumes;
    }

    public List<Boolean> getLinkedVolumeOverrideEnabled() {
        return linkedVolumeOverrideEnabled;
    }

    public void setLinkedVolumeOverrideEnabled(final List<Boolean> enabled) {
        this.linkedVolumeOverrideEnabled = enabled;
    }
}
