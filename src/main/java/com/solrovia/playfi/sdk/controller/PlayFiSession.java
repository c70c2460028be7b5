/*
 * Holds the state of one play session: its id and tokens, playback state and flags, player
 * metadata, a map of its devices keyed by id, and a primary device whose firmware number picks how
 * volume changes are sent. Volume calls turn every member id of every device into a network entry
 * of the singleton's active network. The network info then computes or updates the levels, which
 * are sent either as one batch to the primary's address or through one worker per device. The
 * display title is rebuilt whenever the type or the device set changes, and many public methods
 * are aliases that return the same fields under other names.
 */
package com.solrovia.playfi.sdk.controller;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class PlayFiSession implements Serializable {

    private static final String TAG = "PlayFiSession";

    /**
     * Input-source argument passed to every network-info volume call, so the session never selects
     * a particular input.
     */
    private static final int UNKNOWN_INPUT_SOURCE = -1;

    public enum PlaybackState {
        PLAYING,
        PAUSED,
        NOT_PLAYING,
        UNKNOWN;

        /**
         * Maps the codes "0", "1" and "2" to not playing, playing and paused. Any other code, such
         * as "3", yields UNKNOWN, and a null token throws because a switch on a String
         * dereferences it.
         */
        static PlaybackState parseState(String stateToken) {
            PlaybackState result = PlaybackState.UNKNOWN;
            switch (stateToken) {
                case "0":
                    result = PlaybackState.NOT_PLAYING;
                    break;
                case "1":
                    result = PlaybackState.PLAYING;
                    break;
                case "2":
                    result = PlaybackState.PAUSED;
                    break;
            }
            return result;
        }
    }

    /**
     * Shared stateless comparator used by getDevicesSorted.
     */
    private static final NameComparator nameComparator = new NameComparator();

    /**
     * The session id field and the three tokens below are separate: restoreFromStrings splits its
     * session-id argument into the tokens without assigning this field, and equals compares all
     * four.
     */
    private String sessionId;
    private String primaryToken;
    private String secondaryToken;
    private String tertiaryToken;

    private PlaybackState playbackState;
    private RepeatMode repeatMode;
    private boolean shuffleOn;
    /**
     * Reported only for sessions other than external-source ones; see isPlaybackFlagEnabled.
     */
    private boolean playbackFlag;
    private boolean streamFlag;
    /**
     * Read only through isControllable, which also rejects external-source sessions.
     */
    private boolean supportsControl;
    private boolean remoteFlag;
    /**
     * Set by setDisplayName and setPrimaryInfo. It is distinct from displayTitle, which
     * restoreFromStrings sets and updateDisplayName rebuilds.
     */
    private String displayName;
    private String displayTitle;
    private String sourceId;
    private int sourceIndex;
    /** Type of session. */
    private PlaySessionType sessionType;
    private PlayFiDevice2 primaryDevice;
    /**
     * Digits of the primary device's firmware version parsed as a number and set in updateDevice.
     * Values above 330098 make applyVolumes send levels as one batch.
     */
    private int primaryIndex;
    /**
     * Stored only when a primary device is set. updateDisplayName reads it to decide whether the
     * primary is left out of the device count.
     */
    private boolean multiDevice;
    /**
     * Transient, so it is not written when the session is serialized.
     */
    private final transient PlayFiSingleton playFi = PlayFiSingleton.getInstance();
    /**
     * Not used here beyond its setter and equals.
     */
    private boolean networkFlag;
    /**
     * Cached level that getAverageVolume returns when no network is active. Every volume setter
     * updates it.
     */
    private int averageVolume;
    /**
     * Last global level set other than 255. It is the fallback for getGlobalVolume and the value
     * restoreAverageVolume copies into averageVolume.
     */
    private int globalVolume;

    private String title;
    private String summary;
    private String subtitle;
    private String imageUrl;
    private String description;
    private String detail;
    private List<DeviceAttribute> attributes;

    /**
     * Devices keyed by device id. The TreeMap keeps its values in id order, so getDevicesSorted
     * re-sorts them by name.
     */
    private final TreeMap<String, PlayFiDevice2> devices = new TreeMap<>();
    /**
     * Holds only the ids of devices added with deferredApply. It takes no part in volume handling
     * and is compared in equals.
     */
    private final List<String> deviceIds = new ArrayList<>();

    /**
     * @param sessionId session ID of this PlayFiSession.
     */
    @Deprecated
    PlayFiSession(String sessionId) {
        // Starts with unknown playback, repeat off, all flags false and empty names. Type, devices
        // and metadata stay unset, so sessionType is null until setSessionType.
        this.playbackState = PlaybackState.UNKNOWN;
        this.repeatMode = RepeatMode.REPEAT_OFF;
        this.shuffleOn = false;
        this.playbackFlag = false;
        this.streamFlag = false;
        this.supportsControl = false;
        this.remoteFlag = false;
        this.displayName = "";
        this.displayTitle = "";
        this.sessionId = sessionId;
    }

    @Deprecated
    void restoreFromStrings(String displayName, String sessionId, int sourceIndex, String playbackState, String flags, String sourceId,
                            boolean remoteFlag) {
        // The argument named displayName goes into displayTitle, not into the displayName field.
        this.displayTitle = displayName;
        this.sourceId = sourceId;
        this.sourceIndex = sourceIndex;
        this.remoteFlag = remoteFlag;

        this.playbackState = PlayFiSession.PlaybackState.parseState(playbackState);

        // Flags are '$'-separated, with the shuffle code first and the repeat code second, so
        // "1$11" gives shuffle on and repeat all. StringTokenizer skips empty tokens, so "$11"
        // yields a single token and "11" is read as the shuffle code, giving shuffle off.
        StringTokenizer photoToken = new StringTokenizer(flags, "$");
        int flagIndex = 0;
        for (; photoToken.hasMoreTokens(); flagIndex++) {
            String token = photoToken.nextToken();
            switch (flagIndex) {
                case 0:
                    shuffleOn = parseShuffle(token);
                    break;
                case 1:
                    repeatMode = parseRepeatMode(token);
                    break;
                // Further tokens are ignored.
            }
        }

        // Split the space-separated tokens into the primary, secondary and tertiary token
        int i = 0;
        // "a b c d" sets the tokens to a, b and c and drops d. With fewer tokens the later fields
        // keep their earlier values rather than being cleared.
        StringTokenizer sessionIdToken = new StringTokenizer(sessionId, " ");
        while (sessionIdToken.hasMoreTokens()) {
            String token = sessionIdToken.nextToken();
            switch (i) {
                case 0:
                    primaryToken = token;
                    break;
                case 1:
                    secondaryToken = token;
                    break;
                case 2:
                    tertiaryToken = token;
                    break;
                // Further tokens are ignored.
            }
            i++;
        }
    }

    @Deprecated
    private static boolean parseShuffle(String padding) {
        boolean result = false;
        switch (padding) {
            case "0":
                result = false;
                break;
            case "1":
                result = true;
                break;
        }
        return result;
    }

    @Deprecated
    private static RepeatMode parseRepeatMode(String padding) {
        RepeatMode result = RepeatMode.REPEAT_OFF;
        switch (padding) {
            case "3":
                result = RepeatMode.REPEAT_OFF;
                break;
            case "11":
                result = RepeatMode.REPEAT_ALL;
                break;
            case "10":
                result = RepeatMode.REPEAT_ONE;
                break;
        }
        return result;
    }

    @Deprecated
    void setPlaybackFlag(boolean playback) {
        this.playbackFlag = playback;
    }

    @Deprecated
    public boolean getStreamFlag() {
        return streamFlag;
    }

    @Deprecated
    void setStreamFlag(boolean streamFlag) {
        this.streamFlag = streamFlag;
    }

    @Deprecated
    public String getSourceId() {
        return sourceId;
    }

    @Deprecated
    public int getSourceIndex() {
        return sourceIndex;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public PlayFiDevice2 getPrimaryDevice() {
        return primaryDevice;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Deprecated
    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public List<DeviceAttribute> getAttributes() {
        return attributes;
    }

    @Deprecated
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return Name of the primary device, followed by the number of further devices in this session
     */
    @Deprecated
    public String getDisplayTitle() {
        return displayTitle;
    }

    /**
     * Sorts all devices by name
     */
    @Deprecated
    public List<PlayFiDevice2> getDevicesSorted() {
        final ArrayList<PlayFiDevice2> result = new ArrayList<>(devices.values());
        Collections.sort(result, nameComparator);
        return result;
    }

    /**
     * @return Unique identifier for this session
     */
    public String getSessionId() {
        return sessionId;
    }

    @Deprecated
    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Deprecated
    boolean hasPrimaryDevice() {
        return this.primaryDevice != null;
    }

    @Deprecated
    public boolean hasMetadata() {
        // False for external-source, redistribution, TV multi-room and Windows-video sessions,
        // whatever fields are set. Otherwise it is true once any of summary, title, subtitle,
        // image URL or detail is non-null. Description and attributes are not consulted, and a
        // null type passes the type checks.
        return sessionType != PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION &&
                sessionType != PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION &&
                sessionType != PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION &&
                sessionType != PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION &&
                (summary != null ||
                title != null ||
                subtitle != null ||
                imageUrl != null ||
                detail != null);
    }

    public boolean isControllable() {
        // An external-source session is never controllable, even when supportsControl is set.
        return sessionType != PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION && supportsControl;
    }

    @Deprecated
    void setSupportsControl(boolean supportsControl) {
        this.supportsControl = supportsControl;
    }

    public boolean isRemoteFlag() {
        return remoteFlag;
    }

    @Deprecated
    public boolean isPlaybackFlagEnabled() {
        return sessionType != PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION && playbackFlag;
    }

    @Deprecated
    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** @return the number of the source that the session plays (see PlaybackSource.fromValue) */
    public int getPlaybackSourceId() {
        // Returns the sourceIndex passed to restoreFromStrings.
        return getSourceIndex();
    }

    public String getSource() {
        return getSourceId();
    }

    public String getAudioSource() {
        return getSourceId();
    }

    /** @return whether the session can be closed from this app (it isn't locked to another controller) */
    public boolean isRemovable() {
        // Through isLocked this is true exactly when isControllable is true.
        return !isLocked();
    }

    public PlaySessionType getSessionType() {
        return sessionType;
    }

    @Deprecated
    void setSessionType(PlaySessionType sessionType) {
        this.sessionType = sessionType;
        // Rebuilding here keeps displayTitle in line with the new type's grouping support and its
        // rule for counting the primary. Without a primary device the title is left as is.
        updateDisplayName();
    }

    @Deprecated
    void setMetadata(String title, String summary, String subtitle, String imageUrl, String description, String detail, List<DeviceAttribute> attributes) {
        this.title = title;
        this.summary = summary;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.description = description;
        this.detail = detail;
        this.attributes = attributes;
    }

    @Deprecated
    void restoreAverageVolume() {
        // Without a network only the cache is reset to the last global level. With one, the
        // network info restores every member entry and the resulting levels are sent to the
        // speakers.
        final NetworkInfo2 networkInfo = playFi.getActiveNetwork();
        if (networkInfo == null) {
            Logger.error(TAG, "setAverageVolumeLevelToItsPreviousLevel() failed since there is no network information!");
            averageVolume = globalVolume;
            return;
        }

        averageVolume = globalVolume;
        final List<NetworkEntry> entries = collectEntries(networkInfo);
        // Restoring must come first, because applyVolumes reads the levels back from these same
        // entries.
        networkInfo.restoreVolumes(entries, UNKNOWN_INPUT_SOURCE);
        applyVolumes(entries, networkInfo);
    }

    @Deprecated
    int getAverageVolume() {
        final NetworkInfo2 networkInfo = playFi.getActiveNetwork();
        if (networkInfo == null) {
            return averageVolume;
        }
        // Live average over the session's member entries, rounded. The cached averageVolume is
        // used only when no network is active.
        return Math.round(networkInfo.getAverageVolume(collectEntries(networkInfo), UNKNOWN_INPUT_SOURCE));
    }

    @Override
    public String toString() {

        // Lists the device names in id order, each followed by ", ", then the type and the detail,
        // for example "Den, Kitchen, PLAYFI_DMR_SESSION, null".
        final StringBuilder builder = new StringBuilder();
        for (PlayFiDevice2 device : devices.values()) {
            builder.append(device.getName()).append(", ");
        }
        builder.append(sessionType)
                .append(", ")
                .append(detail);
        return builder.toString();
    }

    /**
     * @return Zero if the device is not in this session.
     */
    @Deprecated
    int getDeviceVolumeIndex(String deviceId) {
        // Returns the singleton's signal strength for a device of this session.
        final PlayFiDevice2 device = devices.get(deviceId);
        if (device != null) {
            return playFi.getSignalStrength(device);
        }

        return 0;
    }

    /**
     * Compares every field except primaryDevice, primaryIndex, multiDevice, the two volume caches,
     * attributes and all fields declared after the comparator. Two sessions that differ only in
     * those fields are equal.
     */
    @Override
    public boolean equals(Object o) {
        // Step 1: Reference equality
        if (this == o) {
            return true;
        }
        // Step 2: exact class check
        if (o == null || PlayFiSession.class != o.getClass()) {
            return false;
        }
        // Step 3: cast to this class
        final PlayFiSession that = (PlayFiSession) o;
        // Step 4: Compare significant fields
        if (!TextUtils.equals(sessionId, that.sessionId)) {
            return false;
        }

        if (!TextUtils.equals(displayTitle, that.displayTitle)) {
            return false;
        }

        if (!(TextUtils.equals(primaryToken, that.primaryToken) &&
                TextUtils.equals(secondaryToken, that.secondaryToken) &&
                TextUtils.equals(tertiaryToken, that.tertiaryToken) &&
                playbackState == that.playbackState &&
                repeatMode == that.repeatMode &&
                shuffleOn == that.shuffleOn &&
                playbackFlag == that.playbackFlag &&
                streamFlag == that.streamFlag &&
                supportsControl == that.supportsControl &&
                TextUtils.equals(title, that.title) &&
                TextUtils.equals(summary, that.summary) &&
                TextUtils.equals(subtitle, that.subtitle) &&
                TextUtils.equals(imageUrl, that.imageUrl) &&
                TextUtils.equals(description, that.description) &&
                TextUtils.equals(detail, that.detail))) {
            return false;
        }

        if (remoteFlag != that.remoteFlag) {
            return false;
        }

        if (!TextUtils.equals(displayName, that.displayName)) {
            return false;
        }

        if (!TextUtils.equals(sourceId, that.sourceId) || sourceIndex != that.sourceIndex) {
            return false;
        }

        if (sessionType != that.sessionType) {
            return false;
        }

        if (networkFlag != that.networkFlag) {
            return false;
        }

        if (devices.size() != that.devices.size()) {
            return false;
        }

        // The sizes already match, so finding each key of the other map here with an equal device
        // shows that the two maps are equal.
        for (Map.Entry<String, PlayFiDevice2> item : that.devices.entrySet()) {
            final String key = item.getKey();
            final PlayFiDevice2 value = item.getValue();

            final PlayFiDevice2 lhValue = devices.get(key);
            if (lhValue == null || !lhValue.equals(value)) {
                return false;
            }
        }
        // This check ignores order: both lists need the same length, and the other list must
        // contain every id of this one.
        if (deviceIds.size() != that.deviceIds.size() || !that.deviceIds.containsAll(deviceIds)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the type, devices and session id, all of which equals compares, so equal
        // sessions hash alike.
        int result = sessionType.hashCode();
        result = 31 * result + devices.hashCode();
        result = 31 * result + sessionId.hashCode();
        return result;
    }

    public boolean hasAttributes() {
        // True even for an empty list; hasCommands checks for emptiness instead.
        return this.attributes != null;
    }

    @Deprecated
    public boolean isMultiDevice() {
        return multiDevice;
    }

    @Deprecated
    int getDeviceVolume(String devId) {
        final PlayFiDevice2 device = devices.get(devId);
        if (device != null) {
            // Returns the singleton's average volume for a device of this session, or 0 when the
            // id is not in the map.
            return playFi.getAverageVolume(device);
        }

        return 0;
    }

    @Deprecated
    int getGlobalVolume() {
        final NetworkInfo2 networkInfo = playFi.getActiveNetwork();
        if (networkInfo == null) {
            return globalVolume;
        }
        // Returns the rounded live global level, or the cached globalVolume when no network is
        // active.
        return Math.round(networkInfo.getGlobalVolume(collectEntries(networkInfo), UNKNOWN_INPUT_SOURCE));
    }

    @Deprecated
    void setGlobalVolumeLevel(int globalLevel) {
        final NetworkInfo2 networkInfo = playFi.getActiveNetwork();
        if (networkInfo == null) {
            Logger.error(TAG, "setGlobalVolumeLevel() failed since there is no network information!");
        } else {
            final List<NetworkEntry> entries = collectEntries(networkInfo);
            // The network info updates the entries first, and applyVolumes then reads the new
            // levels back from them.
            networkInfo.setGlobalVolume(globalLevel, entries, UNKNOWN_INPUT_SOURCE);
            applyVolumes(entries, networkInfo);
        }

        // A level of 255 is not kept as the global level
        if (globalLevel != 255) {
            this.globalVolume = globalLevel;
        }

        // Every level reaches averageVolume, including 255. For example, setting 40 and then 255
        // leaves globalVolume at 40 and averageVolume at 255, so a later restoreAverageVolume
        // returns the cache to 40.
        this.averageVolume = globalLevel;
    }

    @Deprecated
    private List<NetworkEntry> collectEntries(NetworkInfo2 networkInfo) {
        final List<NetworkEntry> result = new ArrayList<>();
        for (PlayFiDevice2 device : devices.values()) {
            for (String deviceId : device.getMemberIds()) {
                final NetworkEntry deviceInfo = networkInfo.getDeviceInfo(deviceId);
                if (deviceInfo != null) {
                    result.add(deviceInfo);
                }
            }
        }
        return result;
    }

    /**
     * @param entries
     * @param networkInfo
     */
    @Deprecated
    private void applyVolumes(List<NetworkEntry> entries, NetworkInfo2 networkInfo) {
        // Parallel lists: index i of affectedDevicesVolume holds, as a string, the level for index
        // i of affectedDevices.
        final ArrayList<String> affectedDevices = new ArrayList<>(entries.size());
        final ArrayList<String> affectedDevicesVolume = new ArrayList<>(entries.size());
        networkInfo.collectVolumeLevels(affectedDevices, affectedDevicesVolume, entries, UNKNOWN_INPUT_SOURCE);

        // With newer primary firmware all levels go in one request to the primary's address.
        // Otherwise each device gets its own worker with the level parsed back to an int.
        if (isFirmwareNewer()) {
            // primaryIndex becomes non-zero only in updateDevice after primaryDevice is assigned,
            // so the primary is non-null on this path.
            playFi.sendVolumeLevels(primaryDevice.getAddress(), affectedDevices, affectedDevicesVolume);
            return;
        }

        int index = 0;
        for (String deviceId : affectedDevices) {
            final int level = Integer.parseInt(affectedDevicesVolume.get(index));
            playFi.startWorker(deviceId, level);
            index++;
        }
    }

    @Deprecated
    private boolean isFirmwareNewer() {
        // Windows-video sessions always take the per-device path, whatever the firmware.
        return sessionType != PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION &&
                primaryIndex > 330098;
    }

    /**
     * @param deviceId
     * @param level
     */
    @Deprecated
    void setDeviceVolume(String deviceId, int level) {
        // An id that is not in this session is ignored, and no cache changes.
        final PlayFiDevice2 device = devices.get(deviceId);
        if (device == null) {
            return;
        }
        final NetworkInfo2 networkInfo = playFi.getActiveNetwork();
        // Without a network the level is only cached.
        if (networkInfo == null) {
            Logger.error(TAG, "setVolumeOfDevice() failed since there is no network information!");
            this.averageVolume = level;
            return;
        }

        // Every member of a grouped device gets the same level, both in the network info and
        // through its own worker.
        for (String zoneId : device.getMemberIds()) {
            networkInfo.setDeviceVolume(zoneId, level);
            playFi.startWorker(zoneId, level);
        }

        // Recomputed from the network after the update, so the cache holds the average over all of
        // the session's members rather than the level just set.
        this.averageVolume = getAverageVolume();
    }

    /**
     * @param device A device of this session
     * @param primary If the device becomes the primary device
     * @param multiDevice If the device is added to the devices of this session
     * @param deferredApply If the device id is also recorded
     */
    @Deprecated
    void updateDevice(PlayFiDevice2 device, boolean primary, boolean multiDevice, boolean deferredApply) {
        // A primary call also stores the multiDevice argument as the session's flag; a non-primary
        // call leaves the flag unchanged.
        if (primary) {
            this.primaryDevice = device;
            this.multiDevice = multiDevice;
            // The primary's firmware version string is reduced to digits and parsed, and the
            // number decides isFirmwareNewer.
            final String zoneId = device.getFirmwareVersion(device.getAddress());
            primaryIndex = playFi.parseIntOrDefault(playFi.extractDigits(zoneId));
        }

        // The device joins the map only when the multiDevice argument is true, so a primary added
        // with false is not counted in devices. An existing id is replaced.
        if (multiDevice) {
            this.devices.put(device.getId(), device);

            if (deferredApply) {
                this.deviceIds.add(device.getId());
            }

            updateDisplayName();
        }
    }

    @Deprecated
    void setNetworkFlag(boolean networkFlag) {
        this.networkFlag = networkFlag;
    }

    @Deprecated
    private void updateDisplayName() {
        // Leaves displayTitle unchanged when there is no primary or when the type does not support
        // grouping.
        if (primaryDevice == null || !sessionType.isGroupingSupported()) {
            return;
        }
        displayTitle = primaryDevice.getName();

        int all = devices.size();

        // The primary device is not counted, except in redistribution, TV multi-room and Windows video
        // sessions that are not multi-device
        if ((sessionType != PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION &&
                sessionType != PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION &&
                sessionType != PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION) || multiDevice) {
            all -= 1;
        }

        // A direct-stream session whose map holds the primary and two others gives 2 and "Den +2".
        // A redistribution session with the flag false and one device in the map keeps 1 and shows
        // "Den +1". A count of zero leaves just the primary's name.
        if (all > 0) {
            displayTitle += " +" + all;
        }
    }

    /**
     * Same case-insensitive name ordering as NetworkComparator.
     */
    private static class NameComparator implements Comparator<PlayFiDevice2> {
        @Override
        public int compare(PlayFiDevice2 obj1, PlayFiDevice2 obj2) {
            return obj1.getName().compareToIgnoreCase(obj2.getName());
        }
    }

    // ---- the names under which the controller keeps its sessions (zones) ----

    /** Named numbers of the session, e.g. the levels of a stored preset. */
    private final Map<String, Integer> values = new HashMap<>();
    private int preset;
    private int version;
    private String sourceName = "";
    private boolean spotify;
    private boolean singleSpeaker;
    private boolean groupingAllowed;
    private boolean multiroomCapable;
    private String primaryAddress = "";
    private String announcedAddress = "";
    /**
     * Starts at -1 until setPrimaryInfo supplies a value.
     */
    private int combinedState = -1;
    private boolean restricted;

    /**
     * The methods from here to getSourceName are aliases that forward to the deprecated members
     * above, and the getters also make them reachable under shorter names.
     */
    public String getId() {
        return getSessionId();
    }

    void setId(String id) {
        setSessionId(id);
    }

    public String getName() {
        return getDisplayName();
    }

    public List<PlayFiDevice2> getDevices() {
        return getDevicesSorted();
    }

    boolean hasPrimary() {
        return hasPrimaryDevice();
    }

    void setType(PlaySessionType type) {
        setSessionType(type);
    }

    void addDevice(PlayFiDevice2 device, boolean primary, boolean multiDevice, boolean deferredApply) {
        updateDevice(device, primary, multiDevice, deferredApply);
    }

    void setDetails(String title, String summary, String subtitle, String imageUrl, String description, String detail,
                    List<DeviceAttribute> attributes) {
        setMetadata(title, summary, subtitle, imageUrl, description, detail, attributes);
    }

    int getVolume(String deviceId) {
        return getDeviceVolume(deviceId);
    }

    /** @return the id of the session's primary speaker, "" when it has none */
    String getParentId() {
        return primaryDevice != null && primaryDevice.getDeviceId() != null ? primaryDevice.getDeviceId() : "";
    }

    void setPrimaryInfo(String name, String image, int combinedState, String address, String hdcpStatus, String announcedAddress,
                        boolean restricted) {
        setDisplayName(name);
        // The image overwrites the metadata image URL, so the art getters return it until
        // setMetadata replaces it. The name goes to displayName, not displayTitle.
        this.imageUrl = image;
        this.combinedState = combinedState;
        this.primaryAddress = address;
        this.announcedAddress = announcedAddress;
        this.restricted = restricted;
    }

    /**
     * Synchronized on the session, as are the other value, preset and version accessors. A missing
     * name reads as 0 here, while getValue returns null so a missing name can be told apart from a
     * stored 0.
     */
    synchronized int getAttribute(String name) {
        Integer value = values.get(name);
        return value != null ? value : 0;
    }

    synchronized void setAttribute(String name, int value) {
        values.put(name, value);
    }

    synchronized Integer getValue(String name) {
        return values.get(name);
    }

    synchronized int getPreset() {
        return preset;
    }

    synchronized void setPreset(int preset) {
        this.preset = preset;
    }

    synchronized int getVersion() {
        return version;
    }

    /** Counts one more completed update of the session. */
    synchronized void completeUpdate() {
        version++;
    }

    String getSourceName() {
        return sourceName;
    }

    void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    boolean isSpotify() {
        return spotify;
    }

    void setSpotify(boolean spotify) {
        this.spotify = spotify;
    }

    boolean isSingleSpeaker() {
        return singleSpeaker;
    }

    void setSingleSpeaker(boolean singleSpeaker) {
        this.singleSpeaker = singleSpeaker;
    }

    boolean isGroupingAllowed() {
        return groupingAllowed;
    }

    void setGroupingAllowed(boolean groupingAllowed) {
        this.groupingAllowed = groupingAllowed;
    }

    boolean isMultiroomCapable() {
        return multiroomCapable;
    }

    void setMultiroomCapable(boolean multiroomCapable) {
        this.multiroomCapable = multiroomCapable;
    }

    boolean isRestricted() {
        return restricted;
    }
    /** @return what the session offers: one resource per announced attribute */
    public List<SessionResource> getCommands() {
        // Builds a new list on each call from each attribute's name and value; null attributes
        // give an empty list.
        List<SessionResource> commands = new ArrayList<>();
        // Reading the field once means the loop keeps using the list that was current at the start
        // of the call, even if attributes is reassigned meanwhile.
        List<DeviceAttribute> current = attributes;
        if (current != null) {
            for (DeviceAttribute attribute : current) {
                commands.add(new SessionResource(attribute.getName(), attribute.getValue()));
            }
        }
        return commands;
    }

    public boolean hasCommands() {
        // False for null and for empty attributes; the whole list is built just to test it.
        return !getCommands().isEmpty();
    }
    // ---- what the player shows of a session: its metadata under the player's names ----

    public String getSongName() {
        return title;
    }

    public String getArtistName() {
        return summary;
    }

    public String getArtist() {
        return summary;
    }

    public String getAlbumName() {
        return subtitle;
    }

    public String getAlbum() {
        return subtitle;
    }

    public String getAlbumArtUrl() {
        return imageUrl;
    }

    public String getArtUrl() {
        return imageUrl;
    }

    public boolean hasAlbumArt() {
        // A null or empty URL counts as no art.
        return imageUrl != null && !imageUrl.isEmpty();
    }

    public boolean hasArtwork() {
        return hasAlbumArt();
    }

    /** @return the id of the music source that the session plays */
    public String getContentSourceId() {
        return sourceId;
    }

    public List<SessionResource> getSessionResources() {
        return getCommands();
    }

    /** @return whether the session plays */
    public boolean isActive() {
        // Paused, not-playing and unknown states all count as inactive.
        return getPlaybackState() == PlaybackState.PLAYING;
    }

    /** @return whether the session can't be controlled from here */
    public boolean isLocked() {
        return !isControllable();
    }
    // ---- the names under which the app's screens ask for the same values ----

    public PlaySessionType getType() {
        return getSessionType();
    }

    /** @return the speaker that the session plays from */
    public PlayFiDevice2 getSourceDevice() {
        return getPrimaryDevice();
    }

    public PlayFiDevice2 getDevice() {
        return getPrimaryDevice();
    }

    /** @return the id of the speaker that the session plays from, null without one */
    public String getSourceDeviceId() {
        PlayFiDevice2 primary = getPrimaryDevice();
        // Uses the device's getPrimaryDeviceId, whereas getParentId uses getDeviceId and returns
        // "" instead of null.
        return primary != null ? primary.getPrimaryDeviceId() : null;
    }

    public String getPrimaryDeviceId() {
        return getSourceDeviceId();
    }

    /** @return the speakers that the session plays to besides its source */
    public List<PlayFiDevice2> getDestinationDevices() {
        // Copies the name-sorted list and removes the first element equal to the primary. If the
        // primary was never put in the map, or is null, the list is returned unchanged.
        List<PlayFiDevice2> destinations = new ArrayList<>(getDevicesSorted());
        destinations.remove(getPrimaryDevice());
        return destinations;
    }

    public boolean isGrouped() {
        return isMultiDevice();
    }

    public boolean isPrimaryDevice() {
        return hasPrimaryDevice();
    }

    public boolean isPrimary() {
        return hasPrimaryDevice();
    }

    public boolean isGroupLeader() {
        return hasPrimaryDevice();
    }

    public boolean isPaired() {
        return hasPrimaryDevice();
    }

    public boolean isLocalStreamEnabled() {
        return getStreamFlag();
    }

    /** @return whether the source speaker of a redistribution session doesn't play its input itself */
    public boolean isSourceExcluded() {
        // Exactly the inverse of the stream flag.
        return !getStreamFlag();
    }

    /** @return the input that the session's primary speaker plays */
    public String getCurrentInput() {
        PlayFiDevice2 primary = getPrimaryDevice();
        // Returns "" when there is no primary; otherwise the singleton's external input for it.
        return primary == null ? "" : playFi.getExternalInput(primary);
    }

    public String getSourceInput() {
        return getCurrentInput();
    }

    public boolean hasSessionResources() {
        return hasCommands();
    }

    public boolean usesResourceCommands() {
        return hasCommands();
    }

    public List<SessionResource> getResources() {
        return getCommands();
    }
    public String getDeviceName() {
        return getDisplayName();
    }

    public String getSessionName() {
        return getDisplayName();
    }

    public String getPrimarySpeakerName() {
        PlayFiDevice2 primary = getPrimaryDevice();
        // Falls back to displayName when there is no primary device.
        return primary != null ? primary.getName() : getDisplayName();
    }

    public String getTrackTitle() {
        return title;
    }

    public String getHeaderImage() {
        return imageUrl;
    }

    public PlaybackState getState() {
        return getPlaybackState();
    }

    public boolean isPlaybackControllable() {
        return isControllable();
    }

    public List<PlayFiDevice2> getLinkedDevices() {
        return getDestinationDevices();
    }

    public boolean isLocalStream() {
        return getStreamFlag();
    }
}
