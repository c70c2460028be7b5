/*
 * Keeps a table of networked speaker entries (NetworkEntry) in a synchronized list, plus seven
 * zone slots that each name a zone's primary entry by its model string. A device belongs to a zone
 * when it is that primary or appears in the primary's linked list. Many lookups go through
 * findDevice, which matches ids against getDeviceModel ignoring case. The volume methods read a
 * zone level as a maximum or a mean, depending on PlayFiDevice2.volumeMode, and spread a new
 * target over the zone's entries either proportionally or as a fixed offset.
 * getListOfPlayFiDevices wraps entries into PlayFiDevice2 groups, optionally joining stereo left
 * and right halves, and then orders them around the zone's primary. The methods at the end are
 * alternative names that delegate to the ones above.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class NetworkInfo2 {
    /**
     * Collections.synchronizedList guards single calls only, so the iterations and multi-step
     * edits below hold this list's monitor. Methods that take a list parameter also lock this
     * list, not the parameter.
     */
    private List<NetworkEntry> devices = Collections.synchronizedList(new ArrayList<NetworkEntry>());
    /**
     * Built with a reference to this instance. getListOfPlayFiDevices sorts with it only when a
     * complete stereo pair was grouped and the result has more than one group.
     */
    private Comparator<PlayFiDevice2> deviceComparator = new NetworkComparator(this);
    /**
     * Starts true and is set true after changes to entries, zone slots, pending ids or link state.
     * clear, applyDefaultVolumes and setControllerAddress leave it as it is.
     */
    private boolean dirty = true;
    /**
     * Filled by addPendingId without deduplication and emptied only by clear.
     */
    private ArrayList<String> pendingIds = new ArrayList<>();
    /**
     * Filled by addPendingRemoval without deduplication and emptied only by clear.
     */
    private ArrayList<String> pendingRemovals = new ArrayList<>();
    /**
     * Read once from PlayFiSingleton in the constructor, so the singleton must exist before this
     * object is built, and later changes to the flag are not seen. When it is true, entries that
     * have a source route are wrapped as HomeTheaterConfig.
     */
    private final boolean homeTheaterEnabled;
    private final String tag = "sdk";
    private final String logPrefix = "NetworkInformation - ";

    /**
     * One slot per zone, indexed 0 to 6. Each slot holds the model string of the zone's primary
     * entry, or null when the zone has no primary. Any other index, including the -1 meaning "all
     * devices" that some methods accept, throws ArrayIndexOutOfBoundsException when used here.
     */
    private String[] zoneDeviceIds;

    NetworkInfo2() {
        zoneDeviceIds = new String[7];
        for (int i = 0; i < 7; i++){
            zoneDeviceIds[i] = null;
        }
        homeTheaterEnabled = PlayFiSingleton.getInstance().hasFlag2();
    }

    /**
     * Fills in links from the paired side. For each entry whose paired address is not the literal
     * "null" (in any case), every other entry that already lists that paired entry among its
     * linked devices is added to the paired entry's own linked list with state true. Example: A is
     * paired, B lists A, and A does not list B, so A gains B. getPairedDeviceAddress must not
     * return null here.
     */
    private void linkRelatedDevices() {
        synchronized (devices) {
            ArrayList<NetworkEntry> coupledDevices = new ArrayList<>();

            for (NetworkEntry device : devices) {
                if (!device.getPairedDeviceAddress().equalsIgnoreCase("null")) {
                    coupledDevices.add(device);
                }
            }

            for (NetworkEntry coupledDevice : coupledDevices) {
                for (NetworkEntry device : devices) {
                    // Skips the paired entry itself (same model) and entries it already links, so
                    // updateLinkedDevice is called only for links that are missing.
                    if (!device.getDeviceModel().equalsIgnoreCase(coupledDevice.getDeviceModel()) && !coupledDevice.containsLinkedDevice(device.getDeviceModel())) {
                        if (device.containsLinkedDevice(coupledDevice.getDeviceModel())) {
                            coupledDevice.updateLinkedDevice(device.getDeviceModel(), true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves each group that contains the zone's primary id to index 0. The scan starts at index 1
     * because index 0 is already at the front. When the zone has no primary,
     * equalsIgnoreCase(null) is false and nothing moves. The DEFAULT sort calls this before
     * prioritizeZoneDevices, which leaves index 0 where it is and fills from index 1.
     */
    private void moveZoneDeviceToFront(List<PlayFiDevice2> lpfd, int zoneNumber) {
        for (int i = 1; i < lpfd.size(); i++) {
            PlayFiDevice2 playFiDevice = lpfd.get(i);
            if (playFiDevice != null) {
                for (String id : playFiDevice.getDeviceIds()) {
                    if (id.equalsIgnoreCase(zoneDeviceIds[zoneNumber])) {
                        // Removing at i and inserting at a lower index shifts the groups in
                        // between right by one. The next value of i therefore still points at a
                        // group that has not been visited.
                        lpfd.add(0, lpfd.remove(i));
                    }
                }
            }
        }
    }

    /**
     * After the front slot, places the groups whose primary id is linked to this zone at indexes
     * 1, 2 and so on. It then places, block by block in zone order, the groups linked to each
     * other zone that has a primary, and unlinked groups keep their order at the end. Example: [P,
     * A, B, C, D], with C in this zone and A in zone 3, becomes [P, C, A, B, D]. A group linked to
     * two zones lands in the first matching block. Nothing happens when the zone has no primary.
     */
    private void prioritizeZoneDevices(List<PlayFiDevice2> lpfd, int zoneNumber) {
        if (zoneDeviceIds[zoneNumber] != null) {
            int index = 1;

            for (int i = 1; i < lpfd.size(); i++) {
                PlayFiDevice2 playFiDevice = lpfd.get(i);
                if (playFiDevice != null) {
                    String id = playFiDevice.getPrimaryDeviceId();

                    if (isDeviceLinkedToZone(id, zoneNumber)) {
                        // The same shift rule as in moveZoneDeviceToFront applies, so linked
                        // groups keep their relative order within the block.
                        lpfd.add(index, lpfd.remove(i));
                        index++;
                    }
                }
            }

            for (int zone = 0; zone < 7; zone++) {
                if (zone != zoneNumber && zoneDeviceIds[zone] != null) {
                    // tempIndex is the next free slot in the current zone's block. Carrying it
                    // over to index stops earlier blocks from being scanned again.
                    int tempIndex = index;
                    for (int i = index; i < lpfd.size(); i++) {
                        PlayFiDevice2 playFiDevice = lpfd.get(i);
                        if (playFiDevice != null) {
                            String id = playFiDevice.getPrimaryDeviceId();
                            if (isDeviceLinkedToZone(id, zone)) {
                                lpfd.add(tempIndex, lpfd.remove(i));
                                tempIndex++;
                            }
                        }
                    }
                    index = tempIndex;
                }
            }
        }
    }

    /**
     * Empties the entries, both pending lists and all zone slots. It does not touch dirty,
     * homeTheaterEnabled or controllerAddress.
     */
    void clear() {
        synchronized (devices) {
            devices.clear();
        }
        pendingRemovals.clear();
        pendingIds.clear();
        for (int i = 0; i < 7; i++) {
            zoneDeviceIds[i] = null;
        }
    }

    /**
     * Returns the live synchronized list, not a copy. Callers that iterate it must hold its
     * monitor, as cloneVolumes does with another instance's list.
     */
    List<NetworkEntry> getDevices() {
        return devices;
    }

    int deviceCount() {
        return devices.size();
    }

    /**
     * Reads the stored default volumes through computeVolume, not the current volumes.
     */
    float getZoneVolume(int zoneNumber) {
        return getZoneVolume(devices, zoneNumber);
    }

    /**
     * Returns the first entry whose getDeviceModel equals deviceId, ignoring case. The size check
     * runs before the lock is taken, so an empty list returns null at once with a warning. A null
     * deviceId matches nothing and returns null without the second warning.
     */
    NetworkEntry findDevice(String deviceId) {
        if (devices.size() == 0) {
            Logger.warn(tag, logPrefix + "getDeviceGivenDeviceId() going to return null; synchronizedNetworkedDevices was null or size 0!!!");
            return null;
        }

        synchronized (devices) {
            for (NetworkEntry device : devices) {
                if (device.getDeviceModel().equalsIgnoreCase(deviceId)) {
                    return device;
                }
            }
        }

        if (deviceId != null) {
            Logger.warn(tag, logPrefix + "getDeviceGivenDeviceId() going to return null; should never get this warning unless, possibly, you're in the alarm settings activity...! idPassedIn: " + deviceId);
        }

        return null;
    }

    /**
     * Looks the entry up by model and returns its getDeviceId, or null when no entry matches.
     */
    String getDeviceIdOf(String deviceId) {
        NetworkEntry deviceInfo = findDevice(deviceId);
        return ((deviceInfo == null) ? null : deviceInfo.getDeviceId());
    }

    /**
     * Returns false for an unknown device and logs an error.
     */
    boolean isVolumeFixedFor(String deviceId) {
        NetworkEntry deviceInfo = findDevice(deviceId);
        if (deviceInfo == null) {
            Logger.error(tag, logPrefix + "getPreviousVolumeOfDeviceGivenAnId() failed since there is no device at that index!  ... dumping:");
            return false;
        }
        return deviceInfo.isVolumeFixed();
    }

    /**
     * Uses the same case-insensitive model match as findDevice but returns getDeviceGroup. It
     * scans even an empty list and logs an error rather than a warning on a miss. getDeviceGroupOf
     * returns the same field and stays silent on a miss.
     */
    String getIpAddressOf(String deviceId) {
        synchronized (devices) {
            for (NetworkEntry device : devices) {
                if (device.getDeviceModel().equalsIgnoreCase(deviceId)) {
                    return device.getDeviceGroup();
                }
            }
        }
        Logger.error(tag, logPrefix + "getIpAddressGivenId() going to return null; should never get this error!");
        return null;
    }

    /**
     * Returns the entry's getChannelMapArray, or null with an error when the device is unknown.
     */
    int[] getMcuVersionIntOf(String deviceId) {
        NetworkEntry deviceInfo = findDevice(deviceId);
        if (deviceInfo == null) {
            Logger.error(tag, logPrefix + "getMCUVersionIntOfDeviceGivenAnId() failed since there is no device with that id!");
            return null;
        }
        return deviceInfo.getChannelMapArray();
    }

    /**
     * Returns the entry's getChannelMap text, or null with an error when the device is unknown.
     */
    String getMcuVersionOf(String deviceId) {
        NetworkEntry deviceInfo = findDevice(deviceId);
        if (deviceInfo == null) {
            Logger.error(tag, logPrefix + "getMCUVersionOfDeviceGivenAnId() failed since there is no device at that index!");
            return null;
        }
        return deviceInfo.getChannelMap();
    }

    /**
     * Returns the stored default volume, or -1 for an unknown device. The volume setters below
     * fill that field with the level held just before each change.
     */
    float getPreviousVolumeOf(String deviceId) {
        NetworkEntry deviceInfo = findDevice(deviceId);
        if (deviceInfo == null) {
            Logger.error(tag, logPrefix + "getPreviousVolumeOfDeviceGivenAnId() failed since there is no device at that index!  ... dumping:");
            return -1;
        }

        return deviceInfo.getDefaultVolume();
    }

    /**
     * Returns 0 for an unknown device. setRssiLevel writes into the same input index field.
     */
    int getInputIndexOf(String deviceId) {
        NetworkEntry device = findDevice(deviceId);
        return device == null ? 0 : device.getInputIndex();
    }

    /**
     * Returns an empty string rather than null when the device is unknown.
     */
    String getSourceNameOf(String deviceId) {
        NetworkEntry deviceInfo = findDevice(deviceId);
        return deviceInfo == null ? "" : deviceInfo.getSourceName2();
    }

    /**
     * Returns -1 for an unknown device. A stored 255 is the out-of-range level written by
     * setVolumeLevel and applyVolumeChange.
     */
    float getVolumeOf(String deviceId) {
        NetworkEntry deviceInfo = findDevice(deviceId);

        if (deviceInfo == null) {
            Logger.error(tag, logPrefix + "getVolumeOfDeviceGivenAnId() failed since there is no device at that index!  ... dumping:");
            return -1;
        }

        return deviceInfo.getVolume();
    }

    /**
     * Public and without locking; it only queues the id and marks the data dirty.
     */
    public void addPendingId(String id) {
        pendingIds.add(id);
        dirty = true;
    }

    void addPendingRemoval(String id){
        pendingRemovals.add(id);
        dirty = true;
    }

    /**
     * Returns false for an unknown device as well as for one that has no update running.
     */
    boolean isUpdateInProgress(String id) {
        NetworkEntry deviceInfo = findDevice(id);
        if (deviceInfo == null) {
            return false;
        }
        return deviceInfo.isUpdateInProgress();
    }

    /**
     * Locks the instance monitor, not the list. zoneNumber must be 0 to 6, and passing null
     * removes the zone's primary.
     */
    synchronized void setZoneDeviceId(String id, int zoneNumber) {
        zoneDeviceIds[zoneNumber] = id;
        dirty = true;
    }

    /**
     * Counts the zone's primary together with every entry linked to it, and returns 0 when the
     * zone has no primary. Each check calls findDevice, which locks devices again. Java monitors
     * are reentrant, so this nesting does not block.
     */
    int countZoneDevices(int zoneNumber) {
        if (zoneDeviceIds[zoneNumber] == null) {
            return 0;
        }
        int count = 0;
        synchronized(devices){
            for (NetworkEntry device : devices){
                if (isDeviceLinkedToZone(device.getDeviceModel(), zoneNumber)){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Works on the default volumes of the entries in the zone, or of all entries when zoneNumber
     * is -1. It returns their maximum in MAXIMUM mode and their mean otherwise. Example: defaults
     * 20, 40 and 60 give 60 in MAXIMUM mode and 40 otherwise. A default of -1 stored by addDevice
     * counts as -1.
     */
    float computeVolume(List<NetworkEntry> devices, int zoneNumber) {
        float max = 0f;
        float sum = 0;
        float zoneVolume = 0f;
        int count = 0;

        for (NetworkEntry device : devices) {
            // Testing for -1 first skips isDeviceLinkedToZone, which would throw on that index.
            if (zoneNumber == -1 || isDeviceLinkedToZone(device.getDeviceModel(), zoneNumber)) {
                float temp = device.getDefaultVolume();
                sum = sum + temp;
                count++;
                if (max < temp) {
                    max = temp;
                }
            }
        }

        if (PlayFiDevice2.volumeMode == PlayFiDevice2.VolumeMode.MAXIMUM) {
            zoneVolume = max;
        } else {
            // Prevents division by zero when no entry matched, so the result stays 0.
            if (count != 0) {
                zoneVolume = sum / count;
            }
        }

        return zoneVolume;
    }

    /**
     * Matches on getDeviceModel but writes the new name through setDeviceId, and changes every
     * match. dirty is set even when nothing matched.
     */
    void renameDevice(String oldName, String newName) {
        synchronized (devices) {
            for (NetworkEntry device : devices) {
                if (device.getDeviceModel().equalsIgnoreCase(oldName)) {
                    device.setDeviceId(newName);
                }
            }
            dirty = true;
        }
    }

    /**
     * Builds an entry and inserts it while holding both the instance monitor and the list lock,
     * then refreshes links. The NetworkEntry constructor takes its arguments in a different order
     * from this method: deviceKey comes after channelIndex, bluetoothConnected2 before
     * bluetoothAddress, and mimeType, artworkUrl, nowPlaying and deviceRole near the end. Keep
     * that mapping when adding fields. volume is passed as text, and also as the default volume
     * unless useDefaultVolume is set, in which case -1 is passed.
     */
    synchronized NetworkEntry addDevice(String deviceId, String deviceModel, String deviceKey, String deviceGroup, String pairedDeviceAddress, String deviceSerial, String deviceName2, String ipAddress, String linkedDeviceModels,
                                      float volume, boolean useDefaultVolume, int channelIndex, String modelId, String firmwareVersion, String channelMap, String zoneName, String bluetoothAddress, String config, String bluetoothConnected2,
                                      String deviceRole, int volumeMode, String currentSource2, String label, String container, String streamName, String mimeType, String artworkUrl, String nowPlaying, String currentInput2,
                                      String primaryLine, String secondaryLine, String tertiaryLine, String progress2, String controlCapabilities2, String transportControls2,
                                      String additionalInfo1, String additionalInfo2, String additionalInfo3, String additionalInfo4, String additionalInfo5, String additionalInfo6, List<SessionResource> resources) {
        NetworkEntry deviceInfo = null;
        try {
            synchronized (devices) {
                deviceInfo = new NetworkEntry(deviceId, deviceModel, deviceGroup, pairedDeviceAddress, deviceSerial, deviceName2, ipAddress, linkedDeviceModels,
                        Float.toString(volume), useDefaultVolume ? -1f : volume, false, channelIndex, deviceKey,
                        modelId, firmwareVersion, channelMap, zoneName, bluetoothConnected2, bluetoothAddress, config, volumeMode, currentSource2, label, container, streamName,
                        currentInput2, primaryLine, secondaryLine, tertiaryLine, progress2, controlCapabilities2, transportControls2,
                        additionalInfo1, additionalInfo2, additionalInfo3, additionalInfo4, additionalInfo5, additionalInfo6, mimeType, artworkUrl, nowPlaying, deviceRole, resources);
                // Entries flagged by hasFeature28 are never added, so no link refresh or dirty
                // flag follows and the caller gets null.
                if (deviceInfo.hasFeature28()) {
                    return null;
                }
                devices.add(deviceInfo);

                // Pairwise pass on getDeviceId: whenever the entry at i compares greater than the
                // one at i2, it is removed and reinserted at i2. getDeviceId must not be null
                // here. A failure here is caught below after the new entry has already been added.
                for(int i = 0; i < devices.size()-1; i++) {
                    for(int i2 = 1; i2 < devices.size(); i2++) {
                        if (devices.size() > 1 && devices.get(i).getDeviceId().compareTo(devices.get(i2).getDeviceId()) > 0) {
                            NetworkEntry temp = devices.remove(i);
                            devices.add(i2, temp);
                        }
                    }
                }
            }

            // Runs after the insert so the refresh can see links to and from the new entry.
            linkRelatedDevices();
            dirty = true;
        }
        catch (Exception e) {
            // After a logged exception the method still returns whatever was built, which is null
            // if the constructor itself failed.
            Logger.error(tag, logPrefix + "Exception: " + e);
        }
        return deviceInfo;
    }

    /**
     * Rebuilds the list in case-insensitive order of device keys. Each sorted key is mapped back
     * to an entry by matching the text after its last ';' against getDeviceModel through
     * findDeviceInList. Example: keys "b;X" and "A;Y" sort to "A;Y", "b;X", so the entry with
     * model Y comes before the entry with model X.
     */
    synchronized void reorderByDeviceKey() {
        synchronized (devices) {
            int size = devices.size();
            ArrayList<String> tokens = new ArrayList<>();
            ArrayList<NetworkEntry> temp = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                NetworkEntry deviceInfo = devices.get(i);
                if (deviceInfo == null) {
                    continue;
                }
                String deviceKey = deviceInfo.getDeviceKey();
                tokens.add(deviceKey);
            }

            Collections.sort(tokens, String.CASE_INSENSITIVE_ORDER);

            // The device id is the part after the last ';'
            for (int i = 0; i < size; i++) {
                String token = tokens.get(i);
                // When a key has no ';', lastIndexOf returns -1, so substring(0) keeps the whole
                // key.
                int index = token.lastIndexOf(";");
                String deviceKey = token.substring(index + 1);
                NetworkEntry deviceInfo = findDeviceInList(devices, deviceKey);
                temp.add(deviceInfo);
            }
            // Clearing and refilling both happen inside the same lock, so other lockers never see
            // the list half built.
            devices.clear();

            for (int i = 0; i < temp.size(); i++) {
                devices.add(temp.get(i));
            }
            dirty = true;
        }
    }

    /**
     * Returns the model of the first entry that reports a Bluetooth connection and whose address
     * matches, ignoring case. A null address or no match gives null. isBluetoothAddressConnected
     * runs the same scan and returns a boolean.
     */
    synchronized String getDeviceIdByBluetooth(String bluetoothAddress) {
        synchronized (devices) {
            if (bluetoothAddress != null) {
                int size = devices.size();

                for (int index = 0; index < size; index++) {
                    NetworkEntry device = devices.get(index);
                    if (device.isBluetoothConnected()) {
                        if (bluetoothAddress.equalsIgnoreCase(device.getBluetoothAddress())) {
                            return device.getDeviceModel();
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Writes the address into the zone primary's paired address and sets dirty only when that
     * primary is found. A zone with no primary matches nothing, so nothing changes.
     */
    synchronized void setPairedAddressForZone(String address, int zoneNumber) {
        synchronized (devices) {
            int size = devices.size();

            for (int index = 0; index < size; index++) {
                NetworkEntry device = devices.get(index);
                if (device.getDeviceModel().equalsIgnoreCase(zoneDeviceIds[zoneNumber])) {
                    device.setPairedDeviceAddress(address);
                    dirty = true;
                    return;
                }
            }
        }
    }

    /**
     * Sets the current volume of each matching entry back to its default, and zoneNumber -1 covers
     * every entry. It takes no lock and does not set dirty. applyDefaultVolumesLocked wraps it in
     * the list lock.
     */
    void applyDefaultVolumes(List<NetworkEntry> devices, int zoneNumber) {
        for (NetworkEntry device : devices) {
            if (zoneNumber == -1 || isDeviceLinkedToZone(device.getDeviceModel(), zoneNumber)) {
                device.setDefaultVolume(device.getDefaultVolume());
                device.setVolume(device.getDefaultVolume());
            }
        }
    }

    float getAverageVolume(int zoneNumber) {
        return getAverageVolume(devices, zoneNumber);
    }

    String getDeviceGroupOf(String deviceId) {
        NetworkEntry deviceInfo = findDevice(deviceId);
        if (deviceInfo == null) {
            return null;
        }
        return deviceInfo.getDeviceGroup();
    }

    /**
     * Works on the current volumes of entries that pass isNotFeature18 and belong to the zone.
     * Out-of-range entries are counted but left out of the total, and if every counted entry is
     * out of range the result is the 255 marker. Example: 30, 50 and one out-of-range entry give
     * count 3 and total 80, so 80 / (3 - 1) = 40, or 50 in MAXIMUM mode. No matching entry gives
     * 0.
     */
    float computeAverageVolume(List<NetworkEntry> devices, int zoneNumber) {
        float total = 0f;
        float max = 0f;
        int count = 0;
        int volumeOutOfRangeCount = 0;

        for (NetworkEntry device : devices) {
            // Uses the list overload, so the zone's primary is looked up in the given list rather
            // than in this.devices.
            if (device.isNotFeature18() && (zoneNumber == -1 || isDeviceLinkedToZone(devices, device.getDeviceModel(), zoneNumber))) {
                count++;
                if (!device.isVolumeOutOfRange()) {
                    float volume = device.getVolume();
                    total += volume;
                    if (max < volume) {
                        max = volume;
                    }
                }
                else {
                    volumeOutOfRangeCount++;
                }
            }
        }

        if (count > 0) {
            if (volumeOutOfRangeCount == count) {
                return 255;
            }

            if (PlayFiDevice2.volumeMode == PlayFiDevice2.VolumeMode.MAXIMUM) {
                return max;
            }
            return total / (count - volumeOutOfRangeCount);
        }
        return 0f;
    }

    void applyDefaultVolumes(int zoneNumber) {
        applyDefaultVolumes(devices, zoneNumber);
    }

    /**
     * Parses the text and stores it as the input index of every entry with that model. Text that
     * is not an integer is logged and stored as 3. dirty is set even when no entry matched.
     */
    void setRssiLevel(String deviceId, String rssi) {
        synchronized (devices) {
            for (NetworkEntry device : devices) {
                if (device.getDeviceModel().equalsIgnoreCase(deviceId)) {
                    int value = 3;
                    try {
                        value = Integer.parseInt(rssi);
                    } catch (Exception e) {
                        Logger.warn(tag, logPrefix + "rssiLevel wasn't a number!  It's: " + rssi + ", the error is: " + e);
                    }
                    device.setInputIndex(value);
                }
            }
            dirty = true;
        }
    }

    /**
     * Locks this.devices even when a different list is passed.
     */
    void applyDefaultVolumesLocked(List<NetworkEntry> devices, int zoneNumber) {
        synchronized (this.devices) {
            applyDefaultVolumes(devices, zoneNumber);
        }
    }

    /**
     * Locks this.devices around applyVolumeChange even when a different list is passed.
     */
    void setVolumeOnDevices(float levelToSetTo, List<NetworkEntry> devices, int zoneNumber) {
        synchronized (this.devices) {
            applyVolumeChange(levelToSetTo, devices, zoneNumber);
        }
    }

    /**
     * Moves the matching entries toward levelToSetTo, measured against computeAverageVolume for
     * the same list and zone. MAXIMUM mode scales each level by a shared ratio, and the other mode
     * adds a shared offset. Entries that fail isNotFeature18, lie outside the zone or are out of
     * range are left alone.
     */
    void applyVolumeChange(float levelToSetTo, List<NetworkEntry> devices, int zoneNumber) {
        float currentAverage = getAverageVolume(devices, zoneNumber);
        boolean zero = levelToSetTo == 0f;
        float difference = 0f;
        if (PlayFiDevice2.volumeMode == PlayFiDevice2.VolumeMode.MAXIMUM) {
            // A reference level of 0 or less becomes 1 so the ratio never divides by zero. With an
            // average of 0 and a target of 30, difference is 29.
            if (currentAverage <= 0f) {
                currentAverage = 1f;
            }
            // Example: an average of 50 and a target of 75 give 0.5, so an entry at 20 goes to 30
            // and one at 50 goes to 75.
            difference = (levelToSetTo - currentAverage) / currentAverage;
            Logger.debug(tag, logPrefix + "MAXIMUM - levelToSetTo: " + levelToSetTo + ", currentAverage: " + currentAverage + ", difference: " + difference + ", zero: " + zero);
        }
        else {
            // Example: an average of 40 and a target of 50 give +10, so an entry at 30 goes to 40
            // and one at 95 reaches 105 before the clamp.
            difference = levelToSetTo - currentAverage;
        }

        for (NetworkEntry device : devices) {
            // Only go through devices that are linked to the zone, if in a zone, and have a valid volume
            if (device.isNotFeature18() && (zoneNumber == -1 || isDeviceLinkedToZone(device.getDeviceModel(), zoneNumber)) && !device.isVolumeOutOfRange()) {
                // A target of 255 saves the current level as the default, writes the out-of-range
                // level and skips the scaling, unless the entry is already at 255.
                if (levelToSetTo == 255){
                    float currentLevel = device.getVolume();
                    if (255 != currentLevel){
                        device.setDefaultVolume(currentLevel);
                        device.setVolume(255);
                    }
                    continue;
                }

                // isVolumeFixed acts as an "already zeroed" flag. Below, it is set to whether this
                // call asked for zero, but only when the level changes.
                boolean hasVolumeBeenZeroed = device.isVolumeFixed();
                float volumeLevelToSetTo;
                float currentVolumeLevel = device.getVolume();
                float defaultVolumeLevel = currentVolumeLevel;

                if (PlayFiDevice2.volumeMode == PlayFiDevice2.VolumeMode.MAXIMUM) {
                    // An entry at 0 or less scales from 1 instead. With difference 29 it reaches 1
                    // * 29 + 1 = 30.
                    if (defaultVolumeLevel <= 0f) {
                        defaultVolumeLevel = 1f;
                    }

                    // The first zero request keeps 1% of the current level, so 40 becomes 0.4. A
                    // repeat request while already zeroed keeps the level as it is, or 1 when it
                    // was 0 or less.
                    if (levelToSetTo == 0f) { // Volume is set to zero
                        if (!hasVolumeBeenZeroed) { // Max is 1% of the current value
                            volumeLevelToSetTo = defaultVolumeLevel / 100f;
                        }
                        else {
                            volumeLevelToSetTo = defaultVolumeLevel;
                        }
                    }
                    else {
                        volumeLevelToSetTo = (defaultVolumeLevel * difference) + defaultVolumeLevel;
                    }
                    Logger.debug(tag, logPrefix + "MAXIMUM - volumeLevelToSetTo: " + volumeLevelToSetTo + ", currentVolumeLevel: " + defaultVolumeLevel + ", difference: " + difference + ", hasVolumeBeenZeroed: " + hasVolumeBeenZeroed);
                }
                else {
                    // The offset mode rounds to whole numbers, while MAXIMUM results keep their
                    // fractions.
                    volumeLevelToSetTo = Math.round(currentVolumeLevel + difference);
                }

                // Clamps to 0 to 100 and lets exactly 255 through. For example, 105 becomes 100
                // and -3 becomes 0.
                if (volumeLevelToSetTo > 100 && volumeLevelToSetTo != 255) {
                    volumeLevelToSetTo = 100;
                }
                else if (volumeLevelToSetTo <= 0) {
                    volumeLevelToSetTo = 0;
                }

                // Only a changed level stores the old level as the default, writes the new one and
                // records the zero flag.
                if (volumeLevelToSetTo != currentVolumeLevel) {
                    device.setDefaultVolume(defaultVolumeLevel);
                    device.setVolume(volumeLevelToSetTo);
                    device.setVolumeFixed(zero);
                }
            }
        }
        // Set even when no entry changed.
        dirty = true;
    }

    String getModelIdOf(String deviceId) {
        NetworkEntry deviceInfo = findDevice(deviceId);
        if (deviceInfo == null) {
            Logger.error(tag, logPrefix + "getCapricaVersionOfDeviceGivenAnId() failed since there is no device with that id!");
            return null;
        }
        return deviceInfo.getModelId();
    }

    /**
     * Leaves out entries flagged by isWindowsPlayFi.
     */
    List<PlayFiDevice2> getListOfPlayFiDevices(String computer, int zoneNumber, SortOrder sortOrder, boolean groupByStereoType) {
        return getListOfPlayFiDevices(computer, zoneNumber, sortOrder, groupByStereoType, false);
    }

    /**
     * Builds a new list of groups while holding the list lock, then orders it. Without grouping,
     * each entry becomes its own group. With grouping, entries that have a non-empty
     * getSourcePrefix are joined with a stereo partner. Null entries are skipped, and so are
     * isWindowsPlayFi entries unless includeDisabledDevices is true. An exception during the build
     * is logged, and the groups built so far are still sorted and returned.
     */
    List<PlayFiDevice2> getListOfPlayFiDevices(String computer, int zoneNumber, SortOrder sortOrder, boolean groupByStereoType, boolean includeDisabledDevices) {
        ArrayList<PlayFiDevice2> devices = new ArrayList<>();
        boolean stereoDevicesPresent = false;
        synchronized(this.devices) {
            try {
                if (!groupByStereoType){
                    for (int i = 0; i < this.devices.size(); i++) {
                        NetworkEntry deviceInfo = this.devices.get(i);
                        if (deviceInfo != null && (!deviceInfo.isWindowsPlayFi() || includeDisabledDevices)) {
                            PlayFiDevice2 playFiDevice;
                            // HomeTheaterConfig is used only when the constructor's flag is on and
                            // the entry has a source route.
                            if (homeTheaterEnabled && deviceInfo.getSourceRoute() != null){
                                playFiDevice = new HomeTheaterConfig(deviceInfo.getSourceRoute(), deviceInfo.hasFeature9());
                            }
                            else {
                                playFiDevice = new PlayFiDevice2(PlayFiDevice2.DeviceType.SINGLE_DEVICE);
                            }
                            playFiDevice.addDeviceInfo(deviceInfo);
                            devices.add(playFiDevice);
                        }
                    }
                }else{
                    NetworkEntry leftDeviceInfo = null;
                    NetworkEntry rightDeviceInfo = null;
                    // Marks partners that are already consumed so they are not emitted again as
                    // groups of their own.
                    boolean[] used = new boolean[this.devices.size()];
                    for (int i = 0; i < this.devices.size(); i++){
                        if (used[i] || this.devices.get(i) == null || (this.devices.get(i).isWindowsPlayFi() && !includeDisabledDevices)){
                            continue;
                        }

                        leftDeviceInfo = this.devices.get(i);
                        rightDeviceInfo = null;

                        PlayFiDevice2 playFiDevice;
                        // A non-empty prefix marks a stereo member. The partner search looks only
                        // forward (j > i), because an earlier matching partner would already have
                        // marked this entry in used.
                        if (leftDeviceInfo.getSourcePrefix().length() > 0){
                            playFiDevice = new PlayFiDevice2(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES);
                            if (leftDeviceInfo.getStereoChannel() == StereoChannel.STEREO_LEFT){
                                for (int j = i + 1; j < this.devices.size(); j++){
                                    rightDeviceInfo = this.devices.get(j);
                                    // The partner must have the same source mode text and the
                                    // opposite channel, and the first match wins.
                                    if (leftDeviceInfo.getSourceMode().contentEquals(rightDeviceInfo.getSourceMode()) && rightDeviceInfo.getStereoChannel() == StereoChannel.STEREO_RIGHT){
                                        used[j] = true;
                                        break;
                                    }
                                    rightDeviceInfo = null;
                                }
                            }
                            else if (leftDeviceInfo.getStereoChannel() == StereoChannel.STEREO_RIGHT){
                                // When the right half comes first, the roles swap so the group is
                                // still filled left half, then right half.
                                rightDeviceInfo = this.devices.get(i);
                                leftDeviceInfo = null;
                                for (int j = i + 1; j < this.devices.size(); j++){
                                    NetworkEntry temp = this.devices.get(j);
                                    if (rightDeviceInfo.getSourceMode().contentEquals(temp.getSourceMode()) && temp.getStereoChannel() == StereoChannel.STEREO_LEFT){
                                        used[j] = true;
                                        leftDeviceInfo = temp;
                                        break;
                                    }
                                }
                            }

                            // With no partner, or with a channel that is neither left nor right,
                            // the group holds only the entry at i, still typed as a stereo pair.
                            if (leftDeviceInfo == null || rightDeviceInfo == null){
                                //It's a stereo pair, but we don't have the other half of the pair.
                                playFiDevice.addDeviceInfo(this.devices.get(i));
                            }
                            else{
                                // Only a complete pair turns on the comparator sort below.
                                stereoDevicesPresent = true;

                                playFiDevice.addDeviceInfo(leftDeviceInfo);
                                playFiDevice.addDeviceInfo(rightDeviceInfo);
                            }
                        }
                        else{
                            if (homeTheaterEnabled && leftDeviceInfo.getSourceRoute() != null){
                                playFiDevice = new HomeTheaterConfig(leftDeviceInfo.getSourceRoute(), leftDeviceInfo.hasFeature9());
                            }
                            else{
                                playFiDevice = new PlayFiDevice2(PlayFiDevice2.DeviceType.SINGLE_DEVICE);
                            }
                            playFiDevice.addDeviceInfo(leftDeviceInfo);
                        }

                        devices.add(playFiDevice);
                    }
                }
            }
            catch (Exception e) {
                Logger.error(tag, logPrefix + "exception in getListOfPlayFiDevices", e);
            }

            // DEFAULT moves the primary's group to the front and then orders the linked groups by
            // zone. CONNECTED_TO_ZONE keeps only groups that have an id linked to zoneNumber and,
            // having no break, falls through into the default branch's comparator sort. Any other
            // value gets only that sort, and null leaves the build order.
            if (sortOrder != null) {
                switch (sortOrder) {
                    case DEFAULT:
                        moveZoneDeviceToFront(devices, zoneNumber);
                        prioritizeZoneDevices(devices, zoneNumber);
                        break;

                    case CONNECTED_TO_ZONE:
                        // Runs backwards so each removal leaves the indexes still to be visited
                        // unchanged.
                        for (int i = devices.size() - 1; i >= 0; i--) {
                            boolean foundValidDevice = false;

                            for (String id : devices.get(i).getDeviceIds()) {
                                if (id != null && isDeviceLinkedToZone(id, zoneNumber)) {
                                    foundValidDevice = true;
                                }
                            }

                            if (!foundValidDevice) {
                                devices.remove(i);
                            }
                        }
                    default:
                        if (stereoDevicesPresent && devices.size() > 1){
                            Collections.sort(devices, deviceComparator);
                        }
                        break;
                }
            }
            else{
                Logger.error(tag, logPrefix + "getListOfPlayFiDevices - sorting options was NULL!");
            }
        }
        return devices;
    }

    /**
     * Locks the instance monitor, and findDevice does its own list locking. The rounded old level
     * is saved as the default only when the level changes. A request for 0 is stored as 0.999999f,
     * which rounds back to 1, so a repeated 0 request writes again.
     */
    synchronized void setVolumeForDeviceId(String deviceId, int volumeLevel) {
        NetworkEntry deviceInfo = findDevice(deviceId);
        if (deviceInfo == null) {
            Logger.error(tag, logPrefix + "setVolumeForDeviceId() failed since there is no device at that index!");
            return;
        }

        int oldVolumeLevel = Math.round(deviceInfo.getVolume());

        if (volumeLevel != oldVolumeLevel) {
            deviceInfo.setDefaultVolume((float) oldVolumeLevel);
            deviceInfo.setVolume(volumeLevel == 0 ? 0.999999f : volumeLevel);
        }
        dirty = true;
    }

    /**
     * Locks this.devices around computeVolume even when a different list is passed.
     */
    float getZoneVolume(List<NetworkEntry> devices, int zoneNumber) {
        synchronized (this.devices) {
            return computeVolume(devices, zoneNumber);
        }
    }

    /**
     * Runs the same scan as getDeviceIdByBluetooth but returns true or false, and false for a null
     * address.
     */
    boolean isBluetoothAddressConnected(String bluetoothAddress) {
        synchronized (devices) {
            if (bluetoothAddress != null) {
                int size = devices.size();

                for (int i = 0; i < size; i++) {
                    NetworkEntry device = devices.get(i);
                    if (device.isBluetoothConnected()) {
                        if (bluetoothAddress.equalsIgnoreCase(device.getBluetoothAddress())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the entry's getFirmwareVersion, or null with an error when the device is unknown.
     */
    String getBluetoothVersionOf(String deviceId) {
        NetworkEntry deviceInfo = findDevice(deviceId);
        if (deviceInfo == null) {
            Logger.error(tag, logPrefix + "getBluetoothVersionOfDeviceGivenAnId() failed since there is no device for that id!");
            return null;
        }
        return deviceInfo.getFirmwareVersion();
    }

    /**
     * Appends to ids and levels in step, so position k in both lists refers to the same entry.
     * Levels are current volumes rounded to text, so 42.6 becomes "43". An empty input list is
     * logged and adds nothing. Anything already in ids and levels is kept.
     */
    void fillIdsAndVolumes(ArrayList<String> ids, ArrayList<String> levels, List<NetworkEntry> devices, int zoneNumber) {
        if (devices.size() < 1) {
            Logger.error(tag, logPrefix + "getDeviceIdsAndVolumeLevels() - networkedDevices.size() should never be less than 1 here!!");
            return;
        }

        try {
            for (NetworkEntry device : devices) {
                if (device != null && (zoneNumber == -1 || isDeviceLinkedToZone(device.getDeviceModel(), zoneNumber))) {
                    ids.add(device.getDeviceModel());
                    levels.add(Integer.toString(Math.round(device.getVolume())));
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException aie) {
            Logger.error(tag, logPrefix + "Caught exception - " + aie);
        }
    }

    /**
     * Returns "off" rather than null when the device is unknown.
     */
    String getCurrentSourceOf(String deviceId) {
        NetworkEntry deviceInfo = findDevice(deviceId);
        if (deviceInfo == null) {
            return "off";
        }
        return deviceInfo.getCurrentSource();
    }

    /**
     * Scans any list without locking. A null list returns null, and every entry must be non-null
     * because getDeviceModel is called on each one.
     */
    NetworkEntry findDeviceInList(List<NetworkEntry> devices, String deviceId) {
        if (devices == null) {
            return null;
        }

        for (NetworkEntry device : devices) {
            if (device.getDeviceModel().equalsIgnoreCase(deviceId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Get the device ID that is assigned to the given zone.
     * @param zoneNumber The zone number to get the device ID for
     */
    String getZoneDeviceId(int zoneNumber) {
        return zoneDeviceIds[zoneNumber];
    }

    /**
     * A device belongs to the zone if it is the primary or appears in the primary's linked list.
     * For a zone with no primary the first test fails and findDevice(null) finds nothing, so the
     * result is false. deviceId must be non-null and zoneNumber must be 0 to 6.
     */
    boolean isDeviceLinkedToZone(String deviceId, int zoneNumber) {
        if (deviceId.equalsIgnoreCase(zoneDeviceIds[zoneNumber])) { // This is the device
            return true;
        }

        if (deviceCount() > 0) {
            NetworkEntry primaryDevice = findDevice(zoneDeviceIds[zoneNumber]);
            if (primaryDevice != null) {
                return primaryDevice.containsLinkedDevice(deviceId);
            }
        }
        else {
            Logger.error(tag, logPrefix + "deviceIsLinkedToPrimary() - The list of devices shouldn't be empty here!!!");
        }
        return false;
    }

    /**
     * Applies the same rule, but finds the primary in the given list without locking it.
     */
    boolean isDeviceLinkedToZone(List<NetworkEntry> devices, String deviceId, int zoneNumber) {
        if (deviceId.equalsIgnoreCase(zoneDeviceIds[zoneNumber])) { // This is the device
            return true;
        }

        if (devices.size() > 0) {
            NetworkEntry primaryDevice = findDeviceInList(devices, zoneDeviceIds[zoneNumber]);
            if (primaryDevice != null) {
                return primaryDevice.containsLinkedDevice(deviceId);
            }
        }
        else {
            Logger.error(tag, logPrefix + "deviceIsLinkedToPrimary() - The list of devices shouldn't be empty here!!!");
        }
        return false;
    }

    /**
     * Holds the instance monitor and then the list lock. It does nothing when the list is empty,
     * the zone has no primary, or the primary is not in the list. The primary search skips null
     * entries.
     */
    public synchronized void setLinkStateForDeviceId(String deviceId, boolean state, int zoneNumber) {
        synchronized (devices) {
            if (devices.size() <= 0) {
                Logger.error(tag, logPrefix + "setLinkStateForDeviceId - mNetworkedDevices size was 0!!! deviceId: " + deviceId + ", linked: " + state);
                return;
            }

            // Get the correct NetworkEntry to alter
            String primaryDeviceId = getZoneDeviceId(zoneNumber);
            if (primaryDeviceId != null) {
                NetworkEntry primaryDevice = null;
                for (NetworkEntry device : devices) {
                    if (device != null && device.getDeviceModel().equalsIgnoreCase(primaryDeviceId)) {
                        primaryDevice = device;
                        break;
                    }
                }

                if (primaryDevice != null) {
                    boolean containsLinkedDevice = primaryDevice.updateLinkedDevice(deviceId, state);

                    // Remove the linked devices from deviceId if the final state is false
                    if (!state && containsLinkedDevice) {
                        // Unlinking a device that the primary reported as linked also clears that
                        // device's own linked list.
                        findDeviceInList(devices, deviceId).clearLinkedDevices();
                    }

                    dirty = true;
                }
            }
        }
    }

    /**
     * Parses the text, and anything that is not an integer is logged and treated as 0. Above 100,
     * the volume becomes 255, with the old level saved as the default, when the value differs from
     * the rounded old level, and the entry is flagged out of range either way. Example: "120" with
     * an old level of 40 stores a default of 40, a volume of 255 and the flag. "35" with an old
     * level of 35.4 rounds to 35, so nothing changes.
     */
    void setVolumeLevel(String deviceId, String decimalVolumeLevel) {
        synchronized (devices) {
            for (NetworkEntry device : devices) {
                if (device.getDeviceModel().equalsIgnoreCase(deviceId)) {
                    int value = 0;
                    try {
                        value = Integer.parseInt(decimalVolumeLevel);
                    }
                    catch (Exception e) {
                        Logger.warn(tag, logPrefix + "volumeLevel wasn't a number!  It's: " + decimalVolumeLevel + ", the error is: " + e);
                    }

                    if (value > 100) {
                        float oldVolume = device.getVolume();
                        if (value != Math.round(oldVolume)){
                            device.setDefaultVolume(oldVolume);
                            device.setVolume(255);
                        }
                        device.setVolumeOutOfRange(true);
                    }
                    else {
                        float oldVolume = device.getVolume();
                        if (value != Math.round(oldVolume)){
                            device.setDefaultVolume(oldVolume);
                            device.setVolume(value);
                        }
                    }
                }
            }
            dirty = true;
        }
    }

    /**
     * Locks this.devices around computeAverageVolume even when a different list is passed.
     */
    float getAverageVolume(List<NetworkEntry> devices, int zoneNumber) {
        synchronized (this.devices) {
            return computeAverageVolume(devices, zoneNumber);
        }
    }

    /**
     * Applies the change over the whole table, filtered by zoneNumber, or to every entry when
     * zoneNumber is -1.
     */
    void setVolumeOnZone(float volume, int zoneNumber) {
        setVolumeOnDevices(volume, devices, zoneNumber);
    }

    void collectIdsAndVolumes(ArrayList<String> ids, ArrayList<String> levels, int zoneNumber) {
        collectIdsAndVolumes(ids, levels, devices, zoneNumber);
    }

    /**
     * Locks this.devices around fillIdsAndVolumes even when a different list is passed.
     */
    void collectIdsAndVolumes(ArrayList<String> ids, ArrayList<String> levels, List<NetworkEntry> devices, int zoneNumber) {
        synchronized (this.devices) {
            fillIdsAndVolumes(ids, levels, devices, zoneNumber);
        }
    }

    /**
     * Copies this object's default and current volumes onto the devices of networkInfo that have
     * the same getDeviceModel. The ArrayList copy is shallow, so the setters change the NetworkEntry
     * objects shared with networkInfo. That list is snapshotted under its own lock, which is
     * released before this list's lock is taken, so the two locks are never held together.
     */
    synchronized void cloneVolumes(NetworkInfo2 networkInfo) {
        if (devices.size() < 1) {
            Logger.error(tag, logPrefix + "cloneVolumes() - networkedDevices.size() should never be less than 1 here!!");
            return;
        }
        List<NetworkEntry> savedDevices = networkInfo.getDevices();
        ArrayList<NetworkEntry> clonedDevices;

        synchronized (savedDevices) {
            clonedDevices = new ArrayList<>(savedDevices);
        }

        synchronized (devices) {
            for (int i = 0; i < clonedDevices.size(); i++) {
                for (NetworkEntry device : devices) {
                    if (device.getDeviceModel().equalsIgnoreCase(clonedDevices.get(i).getDeviceModel())) {
                        NetworkEntry deviceB = clonedDevices.get(i);
                        deviceB.setDefaultVolume(device.getDefaultVolume());
                        deviceB.setVolume(device.getVolume());
                    }
                }
            }
        }
    }

    /**
     * An unknown clicked device gives PAIRED_TO_OTHER_DEVICE. The primary's getDeviceGroup is
     * passed as the address, or the literal "null" when there is no primary, and
     * computePairingStatus on the clicked entry decides the result.
     */
    ConnectionStatus getConnectionStatus(String deviceIDofClickedDevice, String connectedComputerDeviceUdn, int zoneNumber) {
        NetworkEntry clickedDevice = findDevice(deviceIDofClickedDevice);

        if (clickedDevice == null) {
            return ConnectionStatus.PAIRED_TO_OTHER_DEVICE;
        }
        String primaryDeviceId = zoneDeviceIds[zoneNumber];
        String primaryIpAddress = "null";
        if (primaryDeviceId != null) {
            NetworkEntry primaryDevice = findDevice(primaryDeviceId);
            if (primaryDevice != null) {
                primaryIpAddress = primaryDevice.getDeviceGroup();
            }
        }
        return clickedDevice.computePairingStatus(connectedComputerDeviceUdn, primaryIpAddress, zoneNumber);
    }

    /**
     * Returns false for an unknown device.
     */
    boolean isAuxConnected(String deviceId) {
        NetworkEntry deviceInfo = findDevice(deviceId);
        if (deviceInfo == null) {
            return false;
        }
        return deviceInfo.isAuxConnectedToSpeaker();
    }
    // The callers name these under other names; each stands for the method it calls.

    void collectVolumeLevels(ArrayList<String> ids, ArrayList<String> levels, List<NetworkEntry> devices, int zoneNumber) {
        collectIdsAndVolumes(ids, levels, devices, zoneNumber);
    }

    int countConnectedDevices(int zoneNumber) {
        return countZoneDevices(zoneNumber);
    }

    ConnectionStatus getAvailability(String deviceId, String connectedComputerDeviceUdn, int zoneNumber) {
        return getConnectionStatus(deviceId, connectedComputerDeviceUdn, zoneNumber);
    }

    String getBluetoothVersion(String deviceId) {
        return getBluetoothVersionOf(deviceId);
    }

    String getCapVersion(String deviceId) {
        return getMcuVersionOf(deviceId);
    }

    NetworkEntry getDevice(String deviceId) {
        return findDevice(deviceId);
    }

    NetworkEntry getDeviceInfo(String deviceId) {
        return findDevice(deviceId);
    }

    boolean hasDevice(String deviceId) {
        return findDevice(deviceId) != null;
    }

    boolean isOnline(String deviceId) {
        return findDevice(deviceId) != null;
    }

    int getDeviceCount() {
        return deviceCount();
    }

    int getNumberOfDevices() {
        return deviceCount();
    }

    int getSpeakerCount() {
        return deviceCount();
    }

    float getDeviceVolume(String deviceId) {
        // Returns -1 for an unknown device, as getVolumeOf does.
        return getVolumeOf(deviceId);
    }

    float getPreviousVolume(String deviceId) {
        return getPreviousVolumeOf(deviceId);
    }

    String getExternalInput(String deviceId) {
        return getCurrentSourceOf(deviceId);
    }

    float getGlobalVolume(List<NetworkEntry> devices, int zoneNumber) {
        return getZoneVolume(devices, zoneNumber);
    }

    String getIpAddress(String deviceId) {
        return getIpAddressOf(deviceId);
    }

    int[] getMcuVersion(String deviceId) {
        return getMcuVersionIntOf(deviceId);
    }

    /** @return the signal level of the speaker (it is kept as its input index) */
    int getSignalStrength(String deviceId) {
        return getInputIndexOf(deviceId);
    }

    String getUpdateStatus(String deviceId) {
        // Returns "updating" while an update runs, and an empty string otherwise, including for
        // unknown devices.
        return isUpdateInProgress(deviceId) ? "updating" : "";
    }

    String getPairedSpeaker(int zoneNumber) {
        return getZoneDeviceId(zoneNumber);
    }

    String getPrimarySpeakerId(int zoneNumber) {
        return getZoneDeviceId(zoneNumber);
    }

    String getZoneEntry(int zoneNumber) {
        return getZoneDeviceId(zoneNumber);
    }

    void setZoneEntry(String deviceId, int zoneNumber) {
        setZoneDeviceId(deviceId, zoneNumber);
    }

    void setCurrentPrimarySpeakerDeviceId(String deviceId, int zoneNumber) {
        setZoneDeviceId(deviceId, zoneNumber);
    }

    boolean isAuxInput(String deviceId) {
        return isAuxConnected(deviceId);
    }

    boolean isDeviceLinkedToPrimary(String deviceId, int zoneNumber) {
        return isDeviceLinkedToZone(deviceId, zoneNumber);
    }

    /** Takes over the volumes of the previous network information. */
    void mergeFrom(NetworkInfo2 previous) {
        // Calls previous.cloneVolumes(this), which locks previous and writes its volumes onto this
        // instance's entries whose models match, ignoring case. Entries that exist only here keep
        // their volumes, and nothing happens when previous is empty.
        previous.cloneVolumes(this);
    }

    void restoreVolume(int zoneNumber) {
        // Restores defaults over this table without the list lock, unlike restoreVolumes.
        applyDefaultVolumes(zoneNumber);
    }

    void restoreVolumes(List<NetworkEntry> devices, int zoneNumber) {
        applyDefaultVolumesLocked(devices, zoneNumber);
    }

    /** Bluetooth address of this controller. */
    private String controllerAddress;

    void setControllerAddress(String address) {
        controllerAddress = address;
    }

    String getControllerAddress() {
        return controllerAddress;
    }

    /**
     * All three setters here go through setVolumeForDeviceId, including its handling of 0 as
     * 0.999999f.
     */
    void setDeviceVolume(String deviceId, int volumeLevel) {
        setVolumeForDeviceId(deviceId, volumeLevel);
    }

    void setLocalVolume(String deviceId, int volumeLevel) {
        setVolumeForDeviceId(deviceId, volumeLevel);
    }

    void storeVolume(String deviceId, int volumeLevel) {
        setVolumeForDeviceId(deviceId, volumeLevel);
    }

    void setGlobalVolume(int volume, List<NetworkEntry> devices, int zoneNumber) {
        // The int is widened to float, and 255 takes the out-of-range branch of applyVolumeChange.
        setVolumeOnDevices(volume, devices, zoneNumber);
    }

    void setGlobalVolumeLevel(int volume, int zoneNumber) {
        setVolumeOnZone(volume, zoneNumber);
    }
    /** Records this controller's address as the one that the zone's primary is paired with. */
    void connect(String controllerAddress, int zoneNumber) {
        // The parameter shadows the controllerAddress field, so the argument is written, not the
        // stored field.
        setPairedAddressForZone(controllerAddress, zoneNumber);
    }

    List<PlayFiDevice2> getDevices(String computer, int zoneNumber, SortOrder sortOrder, boolean groupByStereoType) {
        // Same result as getListOfPlayFiDevices, so isWindowsPlayFi entries are left out.
        return getListOfPlayFiDevices(computer, zoneNumber, sortOrder, groupByStereoType);
    }
}
