package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shared controller state guarded by several monitors: lock for currentDeviceId2 and
 * outputChannels, deviceLock for bluetoothEnabled, dataLock for deviceNames, each listener list
 * and TreeMap by its own monitor, and this object's monitor for the synchronized methods. The
 * per-channel arrays share one channel index.
 */
class PlayFiSingleton {
    //==============================================================================================
    // Static Fields
    //==============================================================================================

    private static boolean enabled = true;

    //==============================================================================================
    // Fields
    //==============================================================================================

    private static final int MUTED_VOLUME_INDEX = 255;

    private final List<PlayFiSessionListener> callbacks;

    final SparseArray<Runnable> pendingTasks;

    private final List<PairingEventListener> listeners;

    private final List<DeviceListListener> callbacks2;

    private boolean active2;

    private Boolean bluetoothEnabled;

    private long lastCheckTime;

    private int pendingRequests2;

    private int activeVolume;

    private final Object deviceLock;

    private String currentDeviceId2;

    private final List<StateListener> deviceListeners;
    private final List<SourceListener> deviceListeners2;

    private final List<String> deviceIds;

    private final List<String> outputChannels;

    private int[] volumeLevels;

    private boolean[] pendingFlags;

    private int[] primaryZoneIds;

    int[] alternateZoneIds;

    private int[] counts;

    private boolean adjustVolumeOnConnection;

    private boolean running2;

    int[] volumes;

    String[] deviceNames;

    CommandSenderReceiverThread[] channels;

    private boolean pending;

    private final String cacheKey;

    String[] deviceStatuses;

    private List<Map<String, Boolean>> deviceFlagMaps;

    private final Object lock;

    private boolean busy;

    private String[] channelNames;

    /**
     * {@link PlayFiSingleton} shared context.
     */
    private Context context;

    /**
     * {@link BluetoothAdapter} used to retrieve the MAC address of the host device.
     */
    private BluetoothAdapter bluetoothAdapter;

    private com.google.android.apps.analytics.j analytics;

    private int pendingRequests;

    private String[] pendingDeviceIds;

    private final int zoneCount;

    /**
     * The handler that posts the listener callbacks.
     */
    private Handler handler;

    /**
     * The {@link NetworkInfo2} instance that holds the current network information.
     */
    private NetworkInfo2 networkInformation;

    private NetworkInfo2 backupNetworkInformation;

    private final TreeMap<String, List<DeviceLink>> deviceRecords;

    private final TreeMap<String, HomeTheaterConfig> devicesById;

    private final TreeMap<String, PlayFiSession> zonesById;

    private final HashMap<String, SparseIntArray> sparseIntArraysByKey;

    private boolean announcing;

    /**
     * {@link DeviceGroupManager} used for the stored device groups.
     */
    private DeviceGroupManager settingsStore;

    private ControllerListener callbacks3;

    /**
     * An {@link Object} used to synchronize threads on the speaker names.
     */
    final Object dataLock;
    private String groupId;

    private boolean ready;
    private boolean ready2;
    private boolean running;

    /**
     * One record checked by applyPresetSnapshots: the callback to post, the preset index the
     * session must have, and the value each key must hold.
     */
    private class DeviceLink {
        private final ResultCallback device;
        private final int index;
        private final Map<String, Integer> expectedValues;

        DeviceLink(ResultCallback device, int index, Map<String, Integer> expectedValues) {
            this.device = device;
            this.index = index;
            this.expectedValues = expectedValues;
        }
    }

    public com.solrovia.playfi.sdk.controller.Zone zoneFromIndex(int index) {
        com.solrovia.playfi.sdk.controller.Zone zone = Zone.ZONE_0;

        // Indexes 1 to 6 map to the named zones. 0 and every other value, negative ones included,
        // give ZONE_0.
        switch (index) {
            case 1:
                zone = Zone.ZONE_1;
                break;
            case 2:
                zone = Zone.ZONE_2;
                break;
            case 3:
                zone = Zone.ZONE_3;
                break;
            case 4:
                zone = Zone.REDISTRIBUTION_ZONE;
                break;
            case 5:
                zone = Zone.REAR_CHANNEL_ZONE;
                break;
            case 6:
                zone = Zone.REMOTE_CONTROL_ZONE;
                break;
        }

        return zone;
    }

    List<HomeTheaterConfig> getDevices() {
        synchronized (devicesById) {
            // The values are copied while the map's lock is held, so callers get a snapshot they
            // can iterate without the lock. Later changes to the map do not show in it.
            return new ArrayList<>(devicesById.values());
        }
    }

    /**
     * Checks the current network and retrieves the rear channel pairing state from the first
     * device in the specified pair.
     *
     * @param pair The {@link PlayFiDevice2} that represents the pair.
     * @param refreshDevice Whether or not to check the compatibility of the device first.
     *
     * @return boolean Whether or not the pair is rear channel paired.
     * @throws PlayFiDevice2.DeviceException If the compatibility check fails.
     */
    @Deprecated
    boolean isRearChannelPaired(PlayFiDevice2 pair, boolean refreshDevice) throws PlayFiDevice2.DeviceException {
        if (refreshDevice) {
            checkCompatibility(pair);
        }

        // Only devices that support the rear channel input are checked.
        boolean isRearChannelMode = false;
        boolean compatibleDevice = pair.supportsInputSource(InputSource2.REAR_CHANNEL);

        if (compatibleDevice) {
            // Retrieve the network information.
            NetworkInfo2 presentNetwork = getActiveNetwork();
            if (presentNetwork == null) {
                Logger.error("sdk", "PlayFiSingleton - isRearChannelDevicePaired() failed since there is no network information!");
            }
            else {
                // Only the first device ID decides, and the pair must have at least one ID or
                // get(0) throws. No rear-channel support, no network information or an unknown
                // device all give false.
                DeviceInfo result = presentNetwork.getDeviceInfo(pair.getDeviceIds().get(0));
                if (result != null) {
                    isRearChannelMode = result.isRearChannelPaired();
                }
            }
        }

        return isRearChannelMode;
    }

    /**
     * Returns the current device ID.
     *
     * @return String The current device ID.
     */
    String getCurrentDeviceId() {
        synchronized (lock) {
            return currentDeviceId2;
        }
    }

    /**
     * Switches the preset of both devices of a stereo pair and then polls the speaker list until
     * the pair shows up with its device IDs in reversed order.
     *
     * @param stereoPair The {@link PlayFiDevice2} that represents the stereo pair.
     * @param refreshDevice Whether or not to check the compatibility of the device first.
     *
     * @return {@code true} if the switch succeeds, {@code false} otherwise.
     * @throws PlayFiDevice2.DeviceException If the compatibility check fails.
     */
    boolean switchStereoPairPreset(PlayFiDevice2 stereoPair, boolean refreshDevice) throws PlayFiDevice2.DeviceException {
        if (refreshDevice) {
            checkCompatibility(stereoPair);
        }

        // Check the device category of the stereo pair.
        if (stereoPair.getDeviceCategory() == PlayFiDevice2.DeviceType.SINGLE_DEVICE) {
            // Log an error. We are only able to use this API if the device is a stereo pair!
            Logger.error("sdk", "PlayFiSingleton - switchStereoPairPreset - stereoPair was not a stereo pair! stereoPair.getDeviceCategory(): " + stereoPair.getDeviceCategory());
            // Nothing is sent for a single device; every other category goes on to the switch.
            return false;
        }

        String firstDeviceId = null;
        String secondDeviceId = null;
        boolean firstResult = false;
        boolean secondResult = false;

        List<String> deviceIds = stereoPair.getDeviceIds();
        // A pair with a single ID gets only the first switch, and secondDeviceId stays null.
        if (deviceIds.size() > 0) {
            firstDeviceId = deviceIds.get(0);
        }

        if (deviceIds.size() > 1) {
            secondDeviceId = deviceIds.get(1);
        }

        // Call the methods to switch presets for each of the two devices in the stereo pair.
        if (firstDeviceId != null) {
            // Each device gets one retry, so at most four switch commands are sent in all.
            firstResult = sendMultichannelSwitch(firstDeviceId);

            // If result was unsuccessful, attempt one more time.
            if (!firstResult) {
                Logger.error("sdk", "PlayFiSingleton - switchStereoPairPreset - firstDeviceId: " + firstDeviceId + " failed to switch! Retrying");
                firstResult = sendMultichannelSwitch(firstDeviceId);
                Logger.error("sdk", "PlayFiSingleton - switchStereoPairPreset - firstDeviceId: " + firstDeviceId + ", Retry Success? " + firstResult);
            }
        }

        if (secondDeviceId != null) {
            secondResult = sendMultichannelSwitch(secondDeviceId);

            // If result was unsuccessful, attempt one more time.
            if (!secondResult) {
                Logger.error("sdk", "PlayFiSingleton - switchStereoPairPreset - secondDeviceId: " + secondDeviceId + " failed to switch! Retrying");
                secondResult = sendMultichannelSwitch(secondDeviceId);
                Logger.error("sdk", "PlayFiSingleton - switchStereoPairPreset - secondDeviceId: " + secondDeviceId + ", Retry Success? " + secondResult);
            }
        }

        // Only handle device list polling if at least one device returned with a success.
        boolean returnResult = false;
        // One successful switch is enough to start polling. The new leader ID is the two IDs
        // swapped, so with IDs "A" and "B" the pair must reappear as "$B$A" with exactly two
        // device IDs. Polling runs at most ten rounds one second apart. A pair that never
        // reappears therefore costs about ten seconds and yields false, even though a switch
        // command succeeded.
        if (firstResult || secondResult) {
            returnResult = true;

            // The expected result of the switch is to have the IDs in the name be reversed. So, here, we can poll for that.
            // Formatting for this string is "$[SECOND_DEVICE_ID]$[FIRST_DEVICE_ID]".
            String startingPairLeaderDeviceId = stereoPair.getDeviceId();
            // The string to make the comparison with the stereoPair.getDeviceId() value.
            String newPairLeaderDeviceId = "$" + secondDeviceId + "$" + firstDeviceId;

            // Boolean to check if we receive the new device in the GetDeviceList command.
            boolean newDeviceReceivedFlag = false;

            // Poll up to 10 times, one second apart.
            for (int i = 0; i < 10; i++) {
                // Get the speaker list, and then poll for the stereo pair with the reversed pair.
                List<PlayFiDevice2> speakerList = getSpeakerList(0, SortOrder.ALPHABETICAL,
                        true);
                if (speakerList != null) {
                    for (PlayFiDevice2 device : speakerList) {
                        if (device.getDeviceId().contentEquals(newPairLeaderDeviceId)
                                && device.getDeviceIds().size() == 2) {
                            Logger.debug("sdk",
                                    "switchStereoPairPreset - Found " + device.getName() + ", ID: " + device.getDeviceId());
                            newDeviceReceivedFlag = true;
                            break;
                        }
                    }
                }

                // If we found the device we need to keep polling for, then break out of the loop.
                if (newDeviceReceivedFlag) {
                    break;
                }
                else {
                    // Otherwise, the device was not found. Wait a second then try again.
                    try {
                        Logger.debug("sdk",
                                "switchStereoPairPreset - Checking for switching device, i: "
                                        + i + ". Original: " + startingPairLeaderDeviceId + ", New: " + newPairLeaderDeviceId);
                        // An interrupt is logged and ends only the current wait; the remaining
                        // rounds still run.
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.error("sdk", "InterruptedException when waiting for stereo pair");
                    }
                }
            }

            // If we still cannot find the new device ID, then we have an error.
            if (!newDeviceReceivedFlag) {
                returnResult = false;
            }
            else {
                try {
                    Logger.debug("sdk", "switchStereoPairPreset - Extra buffer time 1500 ms");
                    // After the pair shows up, a further 1.5 seconds pass before true is returned,
                    // so a successful call takes at least that long.
                    Thread.sleep(1500);
                } catch (InterruptedException ex) {
                    Logger.error("sdk", "InterruptedException when waiting for stereo pair");
                }
            }
        }

        return returnResult;
    }

    /**
     * Send request to set a speaker name.
     *
     * @param pair The device to rename.
     * @param name The new name.
     * @param index The index passed on with the request.
     * @return Whether the request succeeded.
     */
    synchronized boolean setDeviceName(PlayFiDevice2 pair, String name, int index) {
        String ipAddress = getIpAddressOfDevice(pair.getDeviceId());
        name = stripSpecialChars(name);
        name = StringUtil.sanitize(name);

        // The name is stripped and sanitized before the check, so the check sees the text that
        // would be sent. An unknown IP address or a failed check returns false without any
        // request.
        if (ipAddress == null || !i.a.a.b.f_2.d(name)){
            return false;
        }

        SSLSocketJNI sslJni = new SSLSocketJNI();
        return sslJni.setDeviceNameNegotiation(ipAddress, name, index, isReady());
    }

    /**
     * Stop a channel from a given index.
     * @param index An index to reference a channel.
     */
    synchronized void removeSpeaker(int index) {
        // Only an occupied channel is cleared, so removing an empty index again does nothing. The
        // primary speaker ID is cleared after the zone state. That call re-enters this object's
        // monitor, which Java allows because this thread already holds it.
        if (channels[index] != null) {
            channels[index] = null;
            clearZoneState(index, true);
            setCurrentPrimarySpeakerDeviceId2(null, index);
        }
    }

    /**
     * Returns the update status of the specified device.
     *
     * @param id The device ID to retrieve the update status of.
     *
     * @return {@link String} The update status of the specified device, or an empty string if
     * there is no network information.
     */
    String getUpdateStatus(String id) {
        NetworkInfo2 presentNetwork = getActiveNetwork();
        if (presentNetwork == null) {
            Logger.error("sdk", "PlayFiSingleton - getUpdateStatusForDevice() failed since there is no network information!");
            return "";
        }

        return presentNetwork.getUpdateStatus(id);
    }

    /**
     * Get the volume level of a speaker given a index.
     * @param index An index to reference a channel.
     * @return The stored volume level.
     */
    int getVolume(int index) {
        // The index must lie within volumes, otherwise ArrayIndexOutOfBoundsException is thrown.
        // The same holds for the other per-channel arrays.
        return volumes[index];
    }

    /**
     * Sets the speaker name given a name and index.
     * @param name The speaker name.
     * @param index An index to reference a channel.
     */
    void setSpeakerName(String name, int index) {
        synchronized (dataLock) {
            deviceNames[index] = name;
        }
    }

    int getActiveVolume() {
        return activeVolume;
    }

    private void notifyDeviceListeners(List<HomeTheaterConfig> deviceList) {
        synchronized (callbacks2) {
            for (DeviceListListener listener : callbacks2) {
                // Listeners are not called here. One runnable per listener is posted to the
                // handler, and each runs later on the handler's thread with the same list
                // instance. The lock is held only while posting.
                handler.post(new DeviceListNotifyRunnable(this, listener, deviceList));
            }
        }
    }

    boolean isGrouping() {
        return active2;
    }

    /**
     * Checks the current network and retrieves the redistribution pairing state from the first
     * device in the specified pair.
     *
     * @param pair The {@link PlayFiDevice2} that represents the pair.
     * @param refreshDevice Whether or not to check the compatibility of the device first.
     *
     * @return boolean Whether or not the pair is redistribution paired.
     * @throws PlayFiDevice2.DeviceException If the compatibility check fails.
     */
    @Deprecated
    boolean isRedistributionDevicePaired2(PlayFiDevice2 pair, boolean refreshDevice) throws PlayFiDevice2.DeviceException {
        if (refreshDevice) {
            checkCompatibility(pair);
        }

        // Check whether the device supports redistribution at all before executing the command.
        // If it doesn't support redistribution, we should return false.
        boolean isRedistributionMode = false;
        boolean compatibleDevice = pair.supportsInputSource(InputSource2.LINE_IN);

        if (compatibleDevice) {
            // Retrieve the network information.
            NetworkInfo2 presentNetwork = getActiveNetwork();
            if (presentNetwork == null) {
                Logger.error("sdk", "PlayFiSingleton - isRedistributionDevicePaired() failed since there is no network information!");
            }
            else {
                // Only the first device ID decides. No line-in support, no network information or
                // an unknown device give false.
                DeviceInfo result = presentNetwork.getDeviceInfo(pair.getDeviceIds().get(0));
                if (result != null) {
                    isRedistributionMode = result.isRedistributionPaired();
                }
            }
        }

        return isRedistributionMode;
    }

    /**
     * Gets the user-friendly device name of the device with the specified ID. If no network
     * information is associated with the specified ID, the method will return null.
     *
     * @param deviceId The device ID to retrieve the name of.
     *
     * @return The user-friendly device name of the specified ID or null if there is no such name.
     *
     * @see #setDeviceName(PlayFiDevice2, String, int)
     */
    String getDeviceName(String deviceId) {
        NetworkInfo2 presentNetwork = getActiveNetwork();
        if (presentNetwork != null) {
            DeviceInfo device = presentNetwork.getDeviceInfo(deviceId);
            if (device != null) {
                return device.getName();
            }
        }
        return null;
    }

    /**
     * Passes the group ID on to the {@link DeviceGroupManager} and returns its result.
     */
    boolean isKnownDevice(String groupId) {
        return settingsStore.removeGroup(groupId);
    }

    /**
     * For each session, checks the records stored for its ID. A record whose preset index or
     * expected values differ from the session's refreshes the session's devices and posts the
     * record's callback.
     *
     * @param presetList The list of {@link PlayFiSession}s to check.
     * @param response The response passed on to the callbacks.
     */
    private void applyPresetSnapshots(List<PlayFiSession> presetList,
            String response) {
        for (PlayFiSession currentPreset : presetList) {
            String currentId = currentPreset.getId();
            List<DeviceLink> devices = deviceRecords.get(currentId);
            if (devices != null) {
                for (DeviceLink record : devices) {
                    // A record matches only when the session's preset equals the record's index
                    // and every expected key holds the same value in the session. An empty
                    // expected map matches on the preset alone.
                    boolean discardFlag = (currentPreset.getPreset() == record.index);
                    if (discardFlag) {
                        for (Map.Entry<String, Integer> expectedValue : record.expectedValues.entrySet()) {
                            String key = expectedValue.getKey();
                            if (expectedValue.getValue() != currentPreset.getValue(key)) {
                                discardFlag = false;
                                break;
                            }
                        }
                    }
                    // Each record that does not match re-applies the current state of every device
                    // in the session and then posts its callback, while matching records post
                    // nothing. Records are not removed here, so every call checks them again.
                    if (!discardFlag) {
                        NetworkInfo2 presentNetwork = getActiveNetwork();
                        for (PlayFiDevice2 pair : currentPreset.getDevices()) {
                            List<String> pairDeviceIds = pair.getDeviceIds();
                            for (String pairDeviceId : pairDeviceIds) {
                                DeviceInfo device = presentNetwork.getDeviceInfo(pairDeviceId);
                                if (device != null) {
                                    device.setState(device.getState());
                                }
                            }
                        }
                        postCallback(currentId, record.device, response);
                    }
                }
            }
        }
    }

    /**
     * Retrieves the device version string for the specified device ID. Null will be returned if
     * there is no network information. This method will never return null if there is network
     * information though.
     *
     * @param deviceID The device ID to retrieve the user-friendly version string from.
     *
     * @return String The device's version string.
     */
    String getDeviceVersionString2(String deviceID) {
        String result;
        NetworkInfo2 presentNetwork = getActiveNetwork();
        if (presentNetwork == null) {
            Logger.error("sdk", "PlayFiSingleton - getDeviceVersionString() failed since there is no network information!");
            return null;
        }
        String controlCpuVersion = presentNetwork.getBluetoothVersion(deviceID);
        String sdkCpuVersion = presentNetwork.getCapVersion(deviceID);
        String sdkMcuVersion = presentNetwork.getMcuVersion(deviceID);

        if (controlCpuVersion != null && (controlCpuVersion.equalsIgnoreCase("00000") || controlCpuVersion.equalsIgnoreCase("0.000"))) {
            // Omit the Bluetooth version when it is all zeros.
            result = "CAP: " + sdkCpuVersion + " MCU: " + sdkMcuVersion;
        }
        else {
            // CAP "1.2", MCU "3.4" and BT "5.6" give "CAP: 1.2 MCU: 3.4 BT: 5.6".
            result = "CAP: " + sdkCpuVersion + " MCU: " + sdkMcuVersion + " BT: " + controlCpuVersion;
        }

        return result;
    }

    synchronized void setReady() {
        ready = true;
    }

    /**
     * Set Alexa Notification Sounds to enabled/disabled on the first device of the pair.
     *
     * @param stereoPair Stereo paired device.
     * @param enabled Whether Alexa Notification Sounds are to be enabled/disabled.
     *
     * @return True if the command is successfully sent.
     */
    boolean setAlexaNotificationSounds(PlayFiDevice2 stereoPair, boolean enabled) throws PlayFiDevice2.DeviceException {
        checkCompatibility(stereoPair);
        String ipAddress = getIpAddressOfDevice(stereoPair.getDeviceIds().get(0));
        boolean useNewSpeakerFormat = isReady();

        // Only the first device of the pair gets the setting. With no known IP address, false is
        // returned and nothing is sent.
        return ipAddress != null ? new SSLSocketJNI().requestAlexaServiceSetNotificationSoundsEnabledNegotiation(ipAddress, enabled, useNewSpeakerFormat, 20) : false;
    }

    /**
     * A convenience method to immediately refresh the specified device with the supplied ID of the
     * supplied {@link PlayFiDevice2}.
     *
     * @param pair The {@link PlayFiDevice2} object that is represents the device/stereo pair
     *             with the respective ID.
     */
    void refreshDevice(PlayFiDevice2 pair) {
        String deviceId = pair.getPrimaryDeviceId();
        String ipAddress = getIpAddressOfDevice(deviceId);
        // If the device was not found, then do not execute the refresh.
        if (ipAddress != null) {
            // A new thread starts on every call and this returns at once. An unknown device starts
            // no thread and reports nothing.
            new Thread(new PlayTask2(this, ipAddress, deviceId)).start();
        }
    }

    /**
     * Sets the global volume level for the index {@code volumeIndex}.
     *
     * @param level The volume level to be set globally.
     * @param volumeIndex The index associated with the volume.
     */
    synchronized void setGlobalVolumeLevel2(int level, int volumeIndex) {
        NetworkInfo2 presentNetwork = getActiveNetwork();
        if (presentNetwork == null) {
            Logger.error("sdk", "PlayFiSingleton - setGlobalVolumeLevel() failed since there is no network information!");
        }
        else {
            presentNetwork.setGlobalVolumeLevel(level, volumeIndex);
            startDeviceWatcher(volumeIndex);
        }

        // The MUTED_VOLUME_INDEX value is not stored in counts.
        if (level != MUTED_VOLUME_INDEX) {
            counts[volumeIndex] = level;
        }

        // The last volume level needs to be set.
        volumes[volumeIndex] = level;
    }

    /**
     * Stores whether notification sounds are enabled.
     *
     * @param enable {@code true} if notification sounds are enabled, or {@code false} otherwise.
     */
    void setNotificationSoundsEnabled(boolean enable) {
        synchronized (deviceLock) {
            // A Boolean rather than a boolean, so it can also hold the null left by
            // resetNotificationSounds.
            bluetoothEnabled = enable;
        }
    }

    /**
     * Enable/disable the speaker for a given index.
     * @param enabled Whether the speaker is enabled.
     * @param index An index to reference a channel.
     */
    void setSpeakerEnabled(boolean enabled, int index) {
        pendingFlags[index] = enabled;
    }

    List<String> getPendingDeviceIds() {
        synchronized (lock) {
            // The field itself is returned, not a copy. The lock covers only the read of the
            // reference, and later additions from addRedistributionDeviceId show up in the
            // returned list.
            return outputChannels;
        }
    }

    /**
     * A convenience method to request PlayFi hardware for an update.
     *
     * @param device The device to forcibly update with information from PlayFi hardware.
     */
    void requestDeviceUpdate(PlayFiDevice2 device) {
        String deviceId = device.getPrimaryDeviceId();
        String ipAddress = getIpAddressOfDevice(deviceId);
        // If the device was not found, then do not execute the refresh.
        if (ipAddress != null) {
            // Same as refreshDevice: one thread per call, and nothing happens for an unknown
            // device.
            new Thread(new PauseTask(this, ipAddress, deviceId)).start();
        }
    }

    /**
     * Checks whether the device is stale.
     *
     * @param deviceId The ID of the device to check.
     * @return {@code true} if the device is stale or {@code false} otherwise.
     */
    boolean isStale(String deviceId) {
        String deviceName = getDeviceNameOf(deviceId);
        int timeLeft = 0;
        if (deviceName != null) {
            timeLeft = parseIntOrDefault(extractDigits(deviceName));
        }
        // The value is the number that extractDigits and parseIntOrDefault take from the device
        // name. A device without a name counts as 0 and is never stale, and 300000 or more is
        // stale.
        return timeLeft >= 300000;
    }

    String[] getAlexa3PdaInfo(PlayFiDevice2 input, int index) throws PlayFiDevice2.DeviceException {
        checkCompatibility(input);
        // Only stereo pairs with a device at the index are queried, and every other input returns
        // null without a request. The compatibility check still runs first and can throw.
        if (input.getDeviceCategory() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES
                && input.getDeviceIds().size() > index) {
            String ipAddress = getIpAddressOfDevice(input.getDeviceIds().get(index));
            boolean useNewSpeakerFormat = isReady();

            return ipAddress != null ? new SSLSocketJNI().requestAlexa3PDAServiceGetInfoNegotiation(ipAddress, useNewSpeakerFormat, 20) : null;
        }
        return null;
    }

    /******************
     * ALEXA RELATED
     ******************/

    /**
     * Gets Alexa Product Metadata.
     *
     * @param stereoPair Stereo paired device.
     *
     * @return The Alexa Product Metadata of the desired device.
     */
    String[] getProductMetadata(PlayFiDevice2 stereoPair, int index) throws PlayFiDevice2.DeviceException {
        checkCompatibility(stereoPair);
        // Non-stereo input or an index outside the pair returns null. A device without a known IP
        // address also returns null.
        if (PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES == stereoPair.getDeviceCategory() && stereoPair.getDeviceIds().size() > index) {
            String ipAddress = getIpAddressOfDevice(stereoPair.getDeviceIds().get(index));
            boolean useNewSpeakerFormat = isReady();

            return ipAddress != null ? new SSLSocketJNI().requestAlexaServiceProductMetadataNegotiation(ipAddress, useNewSpeakerFormat, 20) : null;
        }
        return null;
    }

    /**
     * Determines whether or not TV multiroom is active on the first device of the specified pair.
     *
     * @param pair The {@link PlayFiDevice2} representation of the device to query.
     * @param refreshDevice Whether or not to check the compatibility of the device first.
     *
     * @return {@code True} if TV multiroom is active and {@code false} otherwise.
     * @throws PlayFiDevice2.DeviceException If the compatibility check fails.
     */
    boolean isTvMultiroomActive(PlayFiDevice2 pair, boolean refreshDevice) throws PlayFiDevice2.DeviceException {
        if (refreshDevice) {
            checkCompatibility(pair);
        }

        // Only devices that support the TV multiroom input are checked.
        boolean isInTvZoneTwo = false;
        boolean compatibleDevice = pair.supportsInputSource(InputSource2.TV_MULTIROOM);

        if (compatibleDevice) {
            // Retrieve the network information.
            NetworkInfo2 presentNetwork = getActiveNetwork();
            if (presentNetwork == null) {
                Logger.error("sdk", "PlayFiSingleton - isRedistributionInProgress() failed since there is no network information!");
            }
            else {
                // Only the first device ID decides. Missing TV multiroom support, no network
                // information or an unknown device give false.
                DeviceInfo result = presentNetwork.getDeviceInfo(pair.getDeviceIds().get(0));
                if (result != null) {
                    isInTvZoneTwo = result.isTvMultiroomActive();
                }
            }
        }

        return isInTvZoneTwo;
    }

    /**
     * Sets the device alias for the device specified by the {@code address} by sending the supplied
     * {@code deviceAlias}. If the cleaned alias is null or empty, this method returns prematurely.
     *
     * @param address The address of the device seeking a rename operation.
     * @param deviceAlias The new user-friendly name of the device seeking a rename operation.
     * @param index The index that {@code address} is associated with.
     */
    void setDeviceAlias(String address, String deviceAlias, int index) {
        // Strip special characters from name.
        String updatedDeviceAlias = stripSpecialChars(deviceAlias);
        // A null stripped alias, or one that sanitizes to empty, ends the call without sending.
        if (updatedDeviceAlias == null) {
            return;
        }
        updatedDeviceAlias = StringUtil.sanitize(updatedDeviceAlias);
        if (updatedDeviceAlias.contentEquals("")) {
            return;
        }
        // Without network information the alias is dropped without any log.
        if (getActiveNetwork() != null) {
            sendVolumeAsync(address, updatedDeviceAlias, index);
        }
    }
    /**
     * Adds the device ID to the redistribution devices if the index is the redistribution zone's.
     *
     * @param index An index to reference a channel.
     * @param redistributionDeviceId ID of the device being added.
     */
    void addRedistributionDeviceId(int index, String redistributionDeviceId){
        if (index == zoneToNumber(Zone.REDISTRIBUTION_ZONE)) {
            synchronized (lock) {
                // IDs for any other index are ignored, and the same ID can be added more than
                // once.
                outputChannels.add(redistributionDeviceId);
            }
        }
    }

    /**
     * Starts a thread running an {@link AudioCueRequestTask} for the device and slot.
     *
     * @param slot Slot passed on to the task.
     */
    synchronized void requestVolumeRefresh(PlayFiDevice2 input, int slot, boolean flag) throws PlayFiDevice2.DeviceException {
        if (flag) {
            checkCompatibility(input);
        }
        // The lock covers only the check and starting the thread; the task runs after this
        // returns.
        new Thread(new AudioCueRequestTask(this, slot, input)).start();
    }

    /**
     * Checks whether the Alexa Setup was skipped on the desired device.
     *
     * @param stereoPair Device in question.
     *
     * @return True if the Alexa Setup flow was skipped on the desired device. False otherwise.
     */
    boolean isAlexaSetupSkipped(PlayFiDevice2 stereoPair, int index) throws PlayFiDevice2.DeviceException {
        checkCompatibility(stereoPair);
        // False covers three cases: not a stereo pair, index out of range, or no known IP address.
        if (PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES == stereoPair.getDeviceCategory() && stereoPair.getDeviceIds().size() > index) {
            String ipAddress = getIpAddressOfDevice(stereoPair.getDeviceIds().get(index));
            boolean useNewSpeakerFormat = isReady();

            return ipAddress != null ? new SSLSocketJNI().requestAlexaServiceSetupSkipNegotiation(ipAddress, useNewSpeakerFormat, 20) : false;
        }
        return false;
    }

    String[] getHardwarePresetInfo(String deviceId) {
        String ipAddress = getIpAddressOfDevice(deviceId);
        boolean useNewSpeakerFormat = isReady();

        // Unlike the Alexa queries, no compatibility check runs here. Null is returned when the
        // device has no known IP address.
        return ipAddress != null ? new SSLSocketJNI().hardwarePresetGetInfoNegotiation(ipAddress, useNewSpeakerFormat, 20) : null;
    }

    /**
     * Retrieves the version String associated with the specified {@link PlayFiDevice2}.
     *
     * @param device The {@link PlayFiDevice2} to retrieve the version String from.
     *
     * @return String The device's version string. This will be null if no device is supplied.
     */
    String getDeviceVersion(PlayFiDevice2 device) {
        String id = device != null ? device.getLeadDeviceId() : null;
        if (device == null) {
            return null;
        }

        return getDeviceVersionString2(id);
    }

    /**
     * Starts a thread running a {@link VolumeUpdateTask} with the given values.
     * @param value
     * @param index
     */
    private synchronized void scheduleVolumeUpdate(String value,  int slot, int index) {
        // The task's constructor takes index before value and slot, unlike this method's parameter
        // order.
        new Thread(new VolumeUpdateTask(this, index, value, slot)).start();
    }

    /**
     * Checks the current Amazon Alexa registration status of the specified pair.
     *
     * @param pair The {@link PlayFiDevice2} representation of the device to query. If any device
     *             returned in the list of device IDs for this pair is registered, the pair will be
     *             considered 'registered.'
     * @param refreshDevice Whether or not to check the compatibility of the device first.
     *
     * @return {@code true} if the specified pair is Alexa Registered, {@code false} otherwise.
     * @throws PlayFiDevice2.DeviceException If the compatibility check fails.
     */
    boolean isAmazonAlexaRegistered2(PlayFiDevice2 pair, boolean refreshDevice) throws PlayFiDevice2.DeviceException {
        if (refreshDevice) {
            checkCompatibility(pair);
        }

        boolean isAlexaRegistered = false;

        NetworkInfo2 presentNetwork = getActiveNetwork();
        if (presentNetwork == null) {
            Logger.error("sdk", "PlayFiSingleton - isAmazonAlexaRegistered() failed since there is no network information!");
        }
        else {
            // Iterate through the device IDs of this pair to see if any of them are Alexa registered.
            for (String id : pair.getDeviceIds()) {
                DeviceInfo result = presentNetwork.getDeviceInfo(id);
                // One registered device makes the whole pair count as registered. No network
                // information gives false.
                if (result != null && result.isAlexaRegistered()) {
                    isAlexaRegistered = true;
                    break;
                }
            }
        }

        return isAlexaRegistered;
    }

    boolean isAdjustVolumeOnConnection() {
        return adjustVolumeOnConnection;
    }

    /**
     * Disables/enables end of request tone for Alexa.
     *
     * @param stereoPair Stereo paired device.
     * @param index Index of the device within the stereo pair.
     * @param enabled Whether the end of request tone is to be enabled/disabled.
     *
     * @return True if the command is successfully sent.
     */
    boolean setAlexaRequestSoundEnd(PlayFiDevice2 stereoPair, int index, boolean enabled) throws PlayFiDevice2.DeviceException {
        checkCompatibility(stereoPair);
        // False can mean that nothing was sent as well as that sending failed.
        if (PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES == stereoPair.getDeviceCategory() && stereoPair.getDeviceIds().size() > index) {
            String ipAddress = getIpAddressOfDevice(stereoPair.getDeviceIds().get(index));
            boolean useNewSpeakerFormat = isReady();

            return ipAddress != null ? new SSLSocketJNI().requestAlexaServiceSetRequestSoundEndEnabledNegotiation(ipAddress, enabled, useNewSpeakerFormat, 20) : false;
        }
        return false;
    }

    /**
     * Sets the preset value of the session stored for an ID.
     * @param deviceId ID of the session.
     * @param presetValue The preset value to set.
     */
    void setPresetValue(String deviceId, int presetValue) {
        synchronized (zonesById) {
            PlayFiSession session = zonesById.get(deviceId);

            // An ID without a stored session is ignored, and no session is created.
            if (session != null) {
                session.setPreset(presetValue);
            }
        }
    }

    /**
     * Selects a {@link PlayFiDevice2} to be the primary device from a specified list of devices.
     *
     * @param devices The list of potential devices to set as a primary device.
     *
     * @return PlayFiDevice2 The device that was selected as a primary.
     */
    private PlayFiDevice2 selectPrimaryDevice(List<PlayFiDevice2> devices) {
        PlayFiDevice2 primaryDevice = null;
        for (PlayFiDevice2 singleDevice : devices) {
            // Check each of the device IDs of the singleDevice to see
            // if they have a signal value of 3 or better.
            for (String id : singleDevice.getDeviceIds()) {
                int signalStrength = 0;
                try {
                    signalStrength = Integer.parseInt(singleDevice.getSignalQuality(id));
                } catch (NumberFormatException e) {
                }
                // A quality string that is not a number counts as 0, so that ID never qualifies.
                if (signalStrength >= 3) {
                    // Check if the primary device is not assigned or the current device's signal
                    // strength is greater than that of the last assigned device.
                    if (primaryDevice == null
                            || getSignalStrength(id)
                            > getAverageVolume2(primaryDevice)) {
                        // The qualifying ID's signal strength is compared with the average
                        // strength of the current primary. The comparison is strict, so on a tie
                        // the device earlier in the list stays primary.
                        primaryDevice = singleDevice;
                    }
                    // Only the first qualifying ID of each device is used; its remaining IDs are
                    // not checked.
                    break;
                }
            }
        }

        // Null when the list is empty or no device has an ID with quality 3 or more.
        return primaryDevice;
    }

    /**
     * Passes the Bluetooth address of the host device on to the network information.
     *
     * @param index An index to reference a channel.
     */
    synchronized void refreshPrimarySpeaker(int index, boolean primary) {
        NetworkInfo2 presentNetwork = getActiveNetwork();
        String bluetoothAddress = getBluetoothAddress();
        // The controller address is set only when both network information and a Bluetooth address
        // exist.
        if (presentNetwork != null && bluetoothAddress != null) {
            presentNetwork.setControllerAddress(bluetoothAddress);
        }
    }

    /**
     * Records a slot for a channel.
     *
     * @param slot Slot to record, ignored when -1.
     * @param index An index to reference a channel.
     */
    void recordVolume(int slot, int index) {
        volumeLevels[index] = index;

        // A slot of -1 leaves both zone arrays untouched and schedules no task.
        if (slot != -1) {
            synchronized (pendingTasks) {
                scheduleTask(index);
                // The old primary slot is copied into alternateZoneIds before primaryZoneIds is
                // overwritten, so the alternate holds the slot recorded before this one. With
                // primary 3, recording slot 5 leaves alternate 3 and primary 5. Swapping the two
                // steps would make both 5.
                alternateZoneIds[index] = primaryZoneIds[index];
            }
            primaryZoneIds[index] = slot;
        }
    }

    /**
     * Returns {@code true} if this {@link PlayFiDevice2} is enrolled in Sleep Mode and {@code false}
     * otherwise.
     *
     * @param device The {@link PlayFiDevice2} to determine if Sleep Mode is enabled.
     *
     * @return {@code true} This method returns {@code true} if this {@link PlayFiDevice2} is
     * enrolled in Sleep Mode and {@code false} otherwise.
     *
     * @throws PlayFiDevice2.DeviceException If the compatibility check fails.
     */
    boolean isSleepModeEnabled2(PlayFiDevice2 device) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        boolean isDeviceSleepEnabled = false;
        NetworkInfo2 presentNetwork = getActiveNetwork();
        if (presentNetwork != null) {
            for (String deviceId : device.getDeviceIds()) {
                DeviceInfo sourceInfo = presentNetwork.getDeviceInfo(deviceId);
                // Consider this device sleep enabled if even one of its devices is sleep enabled.
                if (sourceInfo != null
                        && sourceInfo.isSleepModeEnabled()) {
                    isDeviceSleepEnabled = true;
                    break;
                }
            }
        }
        else {
            Logger.error("sdk", "PlayFiSingleton - isSleepModeEnabled() failed since there is no network information!");
        }
        return isDeviceSleepEnabled;
    }

    /**
     * Sets the volume level for a speaker given a slot and index.
     * @param slot The volume level.
     * @param index An index to reference a channel.
     */
    void setVolume(int slot, int index) {
        volumes[index] = slot;
    }

    /**
     * Disables/enables start of request tone for Alexa.
     *
     * @param input Stereo paired device.
     * @param index Index of the device within the stereo pair.
     * @param enabled Whether the start of request tone is to be enabled/disabled.
     *
     * @return True if the command is successfully sent.
     * @throws PlayFiDevice2.DeviceException If the compatibility check fails.
     */
    boolean setAlexaRequestSoundStart(PlayFiDevice2 input, int index, boolean enabled) throws PlayFiDevice2.DeviceException {
        checkCompatibility(input);
        // False can mean that nothing was sent as well as that sending failed.
        if (PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES == input.getDeviceCategory() && input.getDeviceIds().size() > index) {
            String ipAddress = getIpAddressOfDevice(input.getDeviceIds().get(index));
            boolean useNewSpeakerFormat = isReady();

            return ipAddress != null ? new SSLSocketJNI().requestAlexaServiceSetRequestSoundStartEnabledNegotiation(ipAddress, enabled, useNewSpeakerFormat, 20) : false;
        }
        return false;
    }

    void setBit32(boolean bit32) {
        setLinkFlag(32, bit32);
    }

    void setGrouping(boolean flag) {
        active2 = flag;
    }

    /**
     * Checks the current network and retrieves the redistribution state from the first device in
     * the specified pair.
     *
     * @param pair The {@link PlayFiDevice2} that represents the pair.
     * @param refreshDevice Whether or not to check the compatibility of the device first.
     *
     * @return boolean Whether or not redistribution is in progress.
     * @throws PlayFiDevice2.DeviceException If the compatibility check fails.
     */
    @Deprecated
    boolean isRedistributionInProgress2(PlayFiDevice2 pair, boolean refreshDevice) throws PlayFiDevice2.DeviceException {
        if (refreshDevice) {
            checkCompatibility(pair);
        }

        // Check whether the device supports redistribution at all before executing the command.
        // If it doesn't support redistribution, we should return false.
        boolean isRedistributionMode = false;
        boolean compatibleDevice = pair.supportsInputSource(InputSource2.LINE_IN);

        if (compatibleDevice) {
            // Retrieve the network information.
            NetworkInfo2 presentNetwork = getActiveNetwork();
            if (presentNetwork == null) {
                Logger.error("sdk", "PlayFiSingleton - isRedistributionInProgress() failed since there is no network information!");
            }
            else {
                // Same first-device rule as the pairing check, but this reads the in-progress
                // state instead.
                DeviceInfo result = presentNetwork.getDeviceInfo(pair.getDeviceIds().get(0));
                if (result != null) {
                    isRedistributionMode = result.isRedistributionInProgress();
                }
            }
        }

        return isRedistributionMode;
    }

    void switchToCurrentZone(PlayFiDevice2 device, boolean flag) throws PlayFiDevice2.DeviceException {
        // The current zone's number is passed on as the slot.
        requestVolumeRefresh(device, zoneToNumber(getZoneConfig()), flag);
    }

    /**
     * Stops notifications to the specified {@link PairingEventListener}.
     *
     * @param listener The listener to remove from the list.
     */
    void removeStateListener(PairingEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Passes both names on to the {@link DeviceGroupManager} and returns its result.
     */
    boolean matchesDevice(String currentDeviceName, String newDeviceName) {
        return settingsStore.renameGroup(currentDeviceName, newDeviceName);
    }

    /**
     * Clears the stored notification sounds state and starts a
     * {@link ResetNotificationSoundsTask}.
     */
    @Deprecated
    void resetNotificationSounds() {
        synchronized (deviceLock) {
            // The value is cleared under deviceLock before the task thread starts, so the task
            // begins with null stored.
            bluetoothEnabled = null;
        }
        new Thread(new ResetNotificationSoundsTask(this)).start();
    }

    /**
     * Retrieves and returns the locale of a specified Alexa device
     *
     * @param alexaDevice   'PlayFiDevice' for the alexa device of interest
     *
     * @return The locale of the Alexa device, or an empty string
     *
     */
    String getLocale(PlayFiDevice2 alexaDevice) throws PlayFiDevice2.DeviceException {
        checkCompatibility(alexaDevice);

        String ipAddress = getIpAddressOfDevice(alexaDevice.getDeviceIds().get(0));
        boolean useNewSpeakerFormat = isReady();
        String locale = "";
        if (ipAddress != null) {
            locale = new SSLSocketJNI().requestAlexaServiceGetLocaleNegotiation(ipAddress, useNewSpeakerFormat, 20);
        }
        // A missing IP address and a null reply both give an empty string.
        return locale != null ? locale : "";
    }

    /**
     * Stops notifications to the specified {@link StateListener}.
     *
     * @param deviceListener The listener to remove from the list.
     */
    void removeDeviceListener(StateListener deviceListener) {
        deviceListeners.remove(deviceListener);
    }

    /**
     * Clears the {@link DeviceGroupManager}.
     */
    void clear2() {
        settingsStore.clear();
    }

    /**
     * Gets the preset value of the session stored for an ID.
     * @param id ID of the session.
     * @return The preset value, or 0 if there is no such session.
     */
    int getPresetZone(String id) {
        synchronized (zonesById) {
            PlayFiSession session = zonesById.get(id);
            return session != null ? session.getPreset() : 0;
        }
    }

    /**
     * Fetches the average of {@link #getSignalStrength(String)} over the devices in the
     * specified pair.
     *
     * @param pair A set of one or two devices.
     * @return The average value, or 0 if the pair has no devices.
     */
    int getAverageVolume2(PlayFiDevice2 pair) {
        List<String> deviceIds = pair.getDeviceIds();
        int averageVolume = 0;

        if (deviceIds.size() > 0) {
            int totalVolume = 0;
            for (String deviceId : deviceIds) {
                totalVolume = totalVolume + getSignalStrength(deviceId);
            }
            // Integer division truncates. Strengths 3 and 4 give 3, not 3.5.
            totalVolume = totalVolume/deviceIds.size();
            averageVolume = totalVolume;
        }

        return averageVolume;
    }

    /**
     * Posts a task to notify each of the registered {@link PlayFiSessionListener}s of the
     * updated {@link List}.
     *
     * @param recordList The updated {@link List} of {@link PlayFiSession}s.
     * @param response The raw String representing the response of the sent command.
     */
    private void notifyPresetListeners(List<PlayFiSession> recordList, String response) {
        synchronized (callbacks) {
            for (PlayFiSessionListener presetListener : callbacks) {
                // As with device listeners, every listener gets the same list and response on the
                // handler's thread after this returns.
                handler.post(new ListUpdateRunnable(this, presetListener, recordList, response));
            }
        }
    }

    /**
     * Sets the flag that determines whether or not to adjust the volume on connection, and
     * stores it in the default shared preferences when a context is available.
     */
    void setAdjustVolumeOnConnection(boolean adjustVolumeOnConnection) {
        this.adjustVolumeOnConnection = adjustVolumeOnConnection;
        if (context != null) {
            // The field changes even without a context, but the value is then not stored. apply()
            // writes asynchronously, so this returns before the preference reaches storage.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("com.solrovia.playfi.adjust_volume_on_connection", adjustVolumeOnConnection);
            editor.apply();
        }
    }

    /**
     * Gets Alexa notification sounds enabled.
     *
     * @param stereoPair Stereo paired device.
     * @param index Index of the device within the stereo pair.
     *
     * @return The Alexa notification sounds enabled status for the desired device.
     */
    boolean isAvsNotificationSoundsEnabled3(PlayFiDevice2 stereoPair, int index, boolean check) throws PlayFiDevice2.DeviceException {
        if (check) {
            checkCompatibility(stereoPair);
        }
        boolean isAlexaNotificationSoundsEnabled = false;
        NetworkInfo2 presentNetwork = getActiveNetwork();
        if (presentNetwork == null) {
            Logger.error("sdk", "PlayFiSingleton - isAvsNotificationSoundsEnabled() failed since there is no network information!");
        }
        else {
            // For a stereo pair with a device at the index, check only that device.
            if (stereoPair.getDeviceCategory() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && stereoPair.getDeviceIds().size() > index) {
                    // The index is used only for a stereo pair that has a device at that index. In
                    // every other case, including an index out of range, any enabled device of the
                    // pair gives true.
                    DeviceInfo result = presentNetwork.getDeviceInfo(stereoPair.getDeviceIds().get(index));
                    if (result != null) {
                        if (result.isNotificationSoundsEnabled()) {
                            isAlexaNotificationSoundsEnabled = true;
                        }
                    }
            }
            // Otherwise, check all devices and only require one to be enabled.
            else {
                for (String id : stereoPair.getDeviceIds()) {
                    DeviceInfo result = presentNetwork.getDeviceInfo(id);
                    if (result != null) {
                        if (result.isNotificationSoundsEnabled()) {
                            isAlexaNotificationSoundsEnabled = true;
                            break;
                        }
                    }
                }
            }
        }

        return isAlexaNotificationSoundsEnabled;
    }

    /**
     * Sets the pending flag.
     * @param pending
     */
    void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Retrieves the speaker IDs given an index.
     * @param index An index to reference a channel.
     */
    String getSpeakerId(int index) {
        return channelNames[index];
    }

    /**
     * Sets the ID of the current primary speaker device at an index.
     *
     * @param id The ID of the device.
     * @param index An index to reference a channel.
     */
    synchronized void setCurrentPrimarySpeakerDeviceId2(String id, int index) {
        // This spins until busy reads false. Because the method is synchronized, this object's
        // monitor stays held the whole time, so every other synchronized method of the class, such
        // as setGlobalVolumeLevel2 and removeSpeaker, waits as well.
        while (busy) {
            // Wait until busy is cleared.
        }
        if (networkInformation != null) {
            networkInformation.setCurrentPrimarySpeakerDeviceId(id, index);
        }
        else {
            Logger.error("sdk", "PlayFiSingleton - mNetworkInformation was null in setCurrentPrimarySpeakerDeviceId()!!");
        }
    }

    /**
     * Retrieves the MAC address of the Bluetooth adapter.
     *
     * @return String MAC address of the Bluetooth adapter.
     */
    String getBluetoothAddress() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.getAddress();
        }
        return null;
    }
}
