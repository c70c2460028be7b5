package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * zonesById, devicesById, connectionRecords, announcementRecords and callbacks2 are each guarded
 * by locking the collection itself; code touching them should take the same lock.
 */
class PlayFiSingleton {
    private static boolean enabled = true;

    private InetAddress broadcastAddress;

    private boolean
            announcing,
            active2,
            ready2;

    private Context context;
    private BluetoothAdapter bluetoothAdapter;

    private com.google.android.apps.analytics.j analyticsTracker;

    private final String cacheKey;
    private final HashMap<String, SparseIntArray> channelVolumes;
    private final List<SourceListener> deviceListeners2;
    private final TreeMap<String, PlayFiSession> zonesById;
    private final TreeMap<String, HomeTheaterConfig> devicesById;
    private final List<DeviceListListener> callbacks2;
    private final TreeMap<String, ConnectionRecord> connectionRecords;
    private final TreeMap<String, ProfileEntry> announcementRecords;
    final Object listLock;
    private List<Pair<Boolean, String>> resultPairs;
    String[] deviceNames;
    private long[] slotTimestamps;
    private int[] slotValues;
    private boolean[] slotFlags;
    private boolean[] slotStates;
    private boolean[] slotMarks;
    private Object[] slotObjects;
    private SlotInfo[] slotInfos;
    private int slotCount;
    private Handler handler;

    // Listener and attributes registered for an announcement key.
    private class ProfileEntry {
        private final DeviceEventListener profile;
        private final Map<String, String> attributes;

        ProfileEntry(final DeviceEventListener profile, final Map<String, String> attributes) {
            this.profile = profile;
            this.attributes = attributes;
        }
    }

    // Source and attributes registered for a preset key.
    private class ConnectionRecord {
        private final Attributes source;
        private final Map<String, String> attributes;

        ConnectionRecord(final Attributes source, final Map<String, String> attributes) {
            this.source = source;
            this.attributes = attributes;
        }
    }

    /**
     * Compares the given sessions with the stored ones.
     *
     * @param hash      Newly received sessions.
     * @param added     (Output) Filled with the new sessions.
     * @param changed   (Output) Filled with changed sessions.
     * @param removed   (Output) Filled with removed sessions.
     * @param unchanged (Output) Filled with the unchanged sessions.
     */
    void applyNetworks(
            final TreeMap<String, PlayFiSession> hash,
            final AtomicReference<List<PlayFiSession>> added,
            final AtomicReference<List<PlayFiSession>> changed,
            final AtomicReference<List<PlayFiSession>> removed,
            final AtomicReference<List<PlayFiSession>> unchanged) {
        // The diff reads zonesById, so it runs under its lock to keep the comparison consistent
        // with concurrent readers and writers.
        synchronized (zonesById) {
            diffQueues(zonesById, hash, added, changed, removed, unchanged);
        }
    }

    /**
     * For use when the network holds no devices. Ensures that list and group notifications are sent.
     *
     * @param networkInfo Network information.
     */
    void handleEmptyNetwork(@NonNull NetworkInfo2 networkInfo) {
        // Callers must only pass a network whose device count is zero; any other count throws
        // before any state changes.
        if (networkInfo.getDeviceCount() != 0) {
            throw new IllegalStateException("handleEmptyNetworkInfo should handle only empty networks");
        }

        // Passing an empty device list makes every stored preset fall into removed, so the removal
        // notifications still go out for a network with no devices.
        ArrayList<PlayFiDevice2> emptyDevices = new ArrayList<>();

        if (hasFlag32()) {
            AtomicReference<List<PlayFiSession>> added = new AtomicReference<>();
            AtomicReference<List<PlayFiSession>> removed = new AtomicReference<>();
            AtomicReference<List<PlayFiSession>> changed = new AtomicReference<>();
            AtomicReference<List<PlayFiSession>> unchanged = new AtomicReference<>();

            refreshSessions(emptyDevices, networkInfo, added, changed, removed, unchanged);
            dispatchChanges(null, added.get(), changed.get(), removed.get(), unchanged.get());
        }


        AtomicReference<List<HomeTheaterConfig>> added = new AtomicReference<>();
        AtomicReference<List<HomeTheaterConfig>> removed = new AtomicReference<>();
        AtomicReference<List<HomeTheaterConfig>> changed = new AtomicReference<>();
        AtomicReference<List<HomeTheaterConfig>> unchanged = new AtomicReference<>();

        applyHomeTheaterConfigs(emptyDevices, added, changed, removed, unchanged);
        applyPresetChanges(null, added.get(), changed.get(), removed.get(), unchanged.get());
    }

    /** Get a {@link PlayFiSession}'s volume in an atomic transaction. */
    int getVolume(@NonNull final String id, @NonNull final String name) {
        synchronized (zonesById) {
            PlayFiSession session = zonesById.get(id);

            if (session != null) {
                return session.getVolume(name);
            }
        }

        // An unknown session id also gives 0, so callers cannot tell it from a real volume of 0.
        return 0;
    }

    /**
     * @param deviceId ID of the device to receive the command.
     * @param command  Command to send to the device.
     */
    private boolean sendTransportCommand(
            @NonNull final String deviceId, @NonNull final CommandType command) {
        // The command code must be a decimal integer string; anything else throws
        // NumberFormatException before any request is made.
        int code = Integer.parseInt(command.getCode());
        boolean success =
                new SSLSocketJNI()
                        .transportControlRequestNegotiation(
                                deviceId, code, isReady(), 30);

        Logger.debug("sdk", "transportControlRequestNegotiation Command ["
                + command + "] Result [" + success + "]");

        return success;
    }

    /**
     * Sends the UUIDs of the given devices, together with a name, to the first device of a group.
     *
     * @param leftChannelDevice  Device receiving the command.
     * @param rightChannelDevice Devices whose UUIDs are sent.
     * @throws PlayFiDevice2.DeviceException Unexpected behaviour during command execution.
     */
    void sendGroupCommandWithName(
            @NonNull final PlayFiDevice2 leftChannelDevice,
            @NonNull final List<PlayFiDevice2> rightChannelDevice,
            @NonNull final String pairId)
            throws PlayFiDevice2.DeviceException {
        List<String> rightChannelUUIDs = new ArrayList<>();

        // All compatibility checks run before the thread starts, so an exception here means no
        // command was sent.
        checkCompatibility(leftChannelDevice);

        for (PlayFiDevice2 right : rightChannelDevice) {
            checkCompatibility(right);

            rightChannelUUIDs.addAll(right.getUuids());
        }

        // The command goes to the address of the first UUID of the receiving device; an empty UUID
        // list throws here.
        String ip = getIpAddressOfDevice(leftChannelDevice.getUuids().get(0));

        // With no known address, nothing is sent and the caller gets no sign of it.
        if (ip != null) {
            // Run in a separate thread so the caller does not block during execution.
            new Thread(new HeadFiConnectTask(this,
                    rightChannelUUIDs, ip, pairId)).start();
        }
    }

    /**
     * Sends the UUIDs of the given devices to the first device of a group.
     *
     * @param deviceInfo         Device receiving the command.
     * @param rightChannelDevice Devices whose UUIDs are sent.
     * @throws PlayFiDevice2.DeviceException Unexpected behaviour during command execution.
     */
    void sendGroupCommand(
            @NonNull final PlayFiDevice2 deviceInfo,
            @NonNull final List<PlayFiDevice2> rightChannelDevice)
            throws PlayFiDevice2.DeviceException {
        List<String> deviceUUIDs = new ArrayList<>();

        checkCompatibility(deviceInfo);

        for (PlayFiDevice2 right : rightChannelDevice) {
            checkCompatibility(right);

            deviceUUIDs.addAll(right.getUuids());
        }

        // Same rules as sendGroupCommandWithName: all checks come first, the first UUID picks the
        // address, and an unknown address sends nothing.
        String ip = getIpAddressOfDevice(deviceInfo.getUuids().get(0));

        if (ip != null) {
            // Run in a separate thread so the caller does not block during execution.
            new Thread(new HeadFiDisconnectTask(this, deviceUUIDs, ip)).start();
        }
    }

    /**
     * Sends the UUIDs of two sets of devices to the first device of a group.
     *
     * @param deviceInfo         Device receiving the command.
     * @param leftChannelDevice  Devices of the first set.
     * @param rightChannelDevice Devices of the second set.
     * @throws PlayFiDevice2.DeviceException Unexpected behaviour during command execution.
     */
    void sendMultiGroupCommand(
            @NonNull final PlayFiDevice2 deviceInfo,
            @NonNull final List<PlayFiDevice2> leftChannelDevice,
            @NonNull final List<PlayFiDevice2> rightChannelDevice)
            throws PlayFiDevice2.DeviceException {
        List<String> leftChannelUUIDs = new ArrayList<>();
        List<String> rightChannelUUIDs = new ArrayList<>();

        checkCompatibility(deviceInfo);

        for (PlayFiDevice2 left : leftChannelDevice) {
            checkCompatibility(left);

            leftChannelUUIDs.addAll(left.getUuids());
        }

        for (PlayFiDevice2 right : rightChannelDevice) {
            checkCompatibility(right);

            rightChannelUUIDs.addAll(right.getUuids());
        }

        // Both UUID lists are built in the given device order, each device adding all its UUIDs.
        String ip = getIpAddressOfDevice(deviceInfo.getUuids().get(0));

        if (ip != null) {
            // Run in a separate thread so the caller does not block during execution.
            new Thread(new GroupCommandTask(this, leftChannelUUIDs, ip, rightChannelUUIDs)).start();
        }
    }

    /**
     * A device is allowed to act as a rear device only if none of its member devices reports
     * a surround speaker.
     *
     * @param deviceInfo             Description for the desired rear device.
     * @param checkCompatibilityFlag Flag to determine if the compatibility of deviceInfo should be
     *                               checked.
     * @return true if the device is capable of being a rear device, false otherwise.
     * @throws PlayFiDevice2.DeviceException Unexpected behaviour during command execution.
     */
    boolean isDeviceAllowedToBeRear(
            @NonNull final PlayFiDevice2 deviceInfo,
            boolean checkCompatibilityFlag)
            throws PlayFiDevice2.DeviceException {
        if (checkCompatibilityFlag) {
            checkCompatibility(deviceInfo);
        }

        NetworkInfo2 networkInfo = getActiveNetwork();

        // Without an active network, no member can be checked, so the device is refused.
        if (networkInfo == null) {
            Logger.warn("sdk",
                    "PlayFiSingleton - deviceAllowedToBeRear() failed since there is no network information!");
            return false;
        }

        int i;
        List<String> values = deviceInfo.getUuids();
        int size = values.size();

        // The index outlives the loop, so i equals size only when no member broke out; an empty
        // UUID list therefore gives true, and members missing from the network are skipped as
        // allowed.
        for (i = 0; i < size; ++i) {
            DeviceInfo singleDevice = networkInfo.getDevice(values.get(i));

            if (singleDevice != null &&
                    singleDevice.hasSurroundSpeaker()) {
                // If any of the devices has a surround speaker, the device is not allowed
                break;
            }
        }

        return i == size;
    }

    /**
     * Runs an asynchronous command in a separate thread.
     */
    @Deprecated
    public void sendAsyncCommand(
            @NonNull final String udpAddress,
            @NonNull final String udpPort,
            @NonNull final String UUIDArray,
            @NonNull final String groupName,
            @NonNull final String command,
            @NonNull final String payload) {
        // Run in a separate thread so the caller does not block during execution.
        new Thread(new AsyncCommandTask(this, udpAddress, udpPort, UUIDArray, groupName, command,
                payload)).start();
    }

    /**
     * Updates the preset and, on success, sends the change to its device in a separate thread.
     *
     * @return Result of the preset update.
     */
    @Deprecated
    boolean updatePreset(
            @NonNull final HomeTheaterConfig preset,
            final String value,
            final String extra,
            int option) {
        // The local update decides the return value; the send to the device only starts when it
        // succeeds and an address is known, and its outcome is not reported.
        boolean updated = preset.update(value);

        if (updated) {
            String ip = getIpAddressOfDevice(preset.getId());

            if (ip != null) {
                new Thread(new PresetUpdateTask(this, preset, value, ip, extra, option)).start();
            }
        }

        return updated;
    }

    /**
     * Replaces the stored presets with the presets found in the given devices.
     *
     * @param devices   Devices to take the presets from.
     * @param added     (Output) Filled with presets that were added.
     * @param changed   (Output) Filled with presets that were changed.
     * @param removed   (Output) Filled with presets that were removed.
     * @param unchanged (Output) Filled with presets that were left unchanged.
     */
    void applyHomeTheaterConfigs(
            @NonNull final List<PlayFiDevice2> devices,
            @NonNull final AtomicReference<List<HomeTheaterConfig>> added,
            @NonNull final AtomicReference<List<HomeTheaterConfig>> changed,
            @NonNull final AtomicReference<List<HomeTheaterConfig>> removed,
            @NonNull final AtomicReference<List<HomeTheaterConfig>> unchanged) {
        // Returning early leaves all four references unset, so callers get null lists and send no
        // preset notifications.
        if (!hasFlag2()) {
            return;
        }

        TreeMap<String, HomeTheaterConfig> hash = new TreeMap<>();

        for (PlayFiDevice2 device : devices) {
            if (device instanceof HomeTheaterConfig) {
                HomeTheaterConfig config = (HomeTheaterConfig) device;

                // Only HomeTheaterConfig instances are kept; if two devices share an id, the later
                // one in the list replaces the earlier.
                hash.put(device.getId(), config);
            }
        }

        // Diff the presets to collect any changes that must be notified.
        synchronized (devicesById) {
            diffPresets(hash, devicesById, added, changed, removed, unchanged);

            // Clearing and refilling inside the same lock as the diff means no other holder of
            // devicesById sees the old and new presets mixed.
            devicesById.clear();
            devicesById.putAll(hash);
        }
    }

    /**
     * Sends out notifications for preset changes.
     *
     * @param source    Origin of the changes, may be null.
     * @param added     Presets that were added.
     * @param changed   Presets that were changed.
     * @param removed   Presets that were removed.
     * @param unchanged Presets that were left unchanged.
     */
    void applyPresetChanges(@Nullable final String source,
                            @Nullable final List<HomeTheaterConfig> added,
                            @Nullable final List<HomeTheaterConfig> changed,
                            @Nullable final List<HomeTheaterConfig> removed,
                            @Nullable final List<HomeTheaterConfig> unchanged) {
        boolean notify = false;

        if (added != null && added.size() > 0) {
            notify = true;

            notifyGroupsChanged(added);
        }

        if (changed != null && changed.size() > 0) {
            notify = true;

            notifyDeviceListeners(changed);
        }

        if (removed != null && removed.size() > 0) {
            notify = true;

            postToCallbacks(removed);
        }

        if (unchanged != null && unchanged.size() > 0) {
            notifyDeviceChanged(unchanged, source);
            checkSettingsChanges(unchanged, source);
        }

        // Only added, changed or removed presets trigger this summary; unchanged ones alone do
        // not. Removed presets are left out of allPresets, which holds added, then changed, then
        // unchanged.
        if (notify) {
            List<HomeTheaterConfig> allPresets = new ArrayList<>();

            if (added != null) {
                allPresets.addAll(added);
            }

            if (changed != null) {
                allPresets.addAll(changed);
            }

            if (unchanged != null) {
                allPresets.addAll(unchanged);
            }

            notifyPresetsChanged(allPresets);
        }
    }

    /**
     * Adds an entry into connectionRecords.
     *
     * @param deviceId   Key of the entry.
     * @param source     Source to register.
     * @param attributes Attributes of the entry.
     */
    void putPresetEntry(
            @NonNull final String deviceId,
            @NonNull final Attributes source,
            @NonNull final Map<String, String> attributes) {
        synchronized (connectionRecords) {
            // A second entry with the same key replaces the first.
            connectionRecords.put(deviceId, new ConnectionRecord(source, attributes));
        }
    }

    /**
     * Adds an entry into announcementRecords.
     *
     * @param clientId       Key of the entry.
     * @param deviceListener Device listener to register.
     * @param attributes     Attributes of the entry.
     */
    void putProfileEntry(
            @NonNull final String clientId,
            @NonNull final DeviceEventListener deviceListener,
            @NonNull final Map<String, String> attributes) {
        synchronized (announcementRecords) {
            // A second entry with the same key replaces the first.
            announcementRecords.put(clientId, new ProfileEntry(deviceListener, attributes));
        }
    }

    /**
     * Register a callback for preset changes. Does nothing if callback was already added.
     *
     * @param callback Callback to notify about preset changes.
     */
    void addCallback(@NonNull final DeviceListListener callback) {
        synchronized (callbacks2) {
            // The check and add happen under one lock, so a callback is never registered twice.
            if (!callbacks2.contains(callback)) {
                callbacks2.add(callback);
            }
        }
    }

    /**
     * Posts the changed presets to all registered callbacks.
     *
     * @param changes List of presets to notify.
     */
    private void notifyPresetsChanged(@NonNull final List<HomeTheaterConfig> changes) {
        synchronized (callbacks2) {
            for (DeviceListListener listener : callbacks2) {
                // One task is posted per callback, and all tasks share the same list instance.
                handler.post(new DeviceListTask(this, listener, changes));
            }
        }
    }

    /**
     * Posts an event for a preset to the given source.
     *
     * @param preset   Preset object to send alongside the event.
     * @param callback Source receiving the event.
     * @param action   Event detail.
     */
    private void postPresetEvent(
            @NonNull final HomeTheaterConfig preset,
            @NonNull final Attributes callback,
            @NonNull final String action) {
        handler.post(new ProfileEventTask(this, callback, preset, action));
    }

    /**
     * Posts an event for a preset to the given device listener.
     *
     * @param deviceInfo          Preset object to send alongside the event.
     * @param deviceEventListener Listener receiving the event.
     * @param musicSource         Event detail.
     */
    private void postProfileEvent(
            @NonNull final HomeTheaterConfig deviceInfo,
            @NonNull final DeviceEventListener deviceEventListener,
            @NonNull final String musicSource) {
        handler.post(new DeviceEventTask(this, deviceEventListener, deviceInfo, musicSource));
    }

    /**
     * Determine what has changed between the received presets (hash) and the currently stored
     * presets (origin).
     *
     * @param hash      Received presets.
     * @param origin    Stored presets to be compared to the hash.
     * @param added     Presets present in the hash but not in the origin.
     * @param changed   Presets present in both but not equal.
     * @param removed   Presets present in the origin but not in the hash.
     * @param unchanged Presets present and equal in both.
     */
    private void diffPresets(
            @NonNull final TreeMap<String, HomeTheaterConfig> hash,
            @NonNull final TreeMap<String, HomeTheaterConfig> origin,
            @NonNull final AtomicReference<List<HomeTheaterConfig>> added,
            @NonNull final AtomicReference<List<HomeTheaterConfig>> changed,
            @NonNull final AtomicReference<List<HomeTheaterConfig>> removed,
            @NonNull final AtomicReference<List<HomeTheaterConfig>> unchanged) {
        // Each list stays null until its first entry, so any of the four outputs may be set to
        // null, never to an empty list; callers must check for null as applyPresetChanges does.
        List<HomeTheaterConfig> addedList = null;
        List<HomeTheaterConfig> removedList = null;

        // Determine which presets were removed.
        for (Map.Entry<String, HomeTheaterConfig> entry : origin.entrySet()) {
            String key = entry.getKey();

            if (!hash.containsKey(key)) {
                if (removedList == null) {
                    removedList = new ArrayList<>();
                }

                removedList.add(entry.getValue());
            }
        }

        List<HomeTheaterConfig> changedList = null;
        List<HomeTheaterConfig> unchangedList = null;

        // Determine which presets have changed or were added.
        for (Map.Entry<String, HomeTheaterConfig> entry : hash.entrySet()) {
            String currentId = entry.getKey();
            HomeTheaterConfig currentDevice = entry.getValue();
            HomeTheaterConfig registeredDevice = origin.get(currentId);

            if (registeredDevice == null) {
                if (addedList == null) {
                    addedList = new ArrayList<>();
                }

                addedList.add(currentDevice);
            } else {
                // Presets are matched by id through the map key, then compared with equals, so a
                // preset whose id is kept but whose content differs lands in changed, not in
                // removed plus added.
                if (currentDevice.equals(registeredDevice)) {
                    if (unchangedList == null) {
                        unchangedList = new ArrayList<>();
                    }

                    unchangedList.add(currentDevice);
                } else {
                    if (changedList == null) {
                        changedList = new ArrayList<>();
                    }

                    changedList.add(currentDevice);
                }
            }
        }

        added.set(addedList);
        changed.set(changedList);
        removed.set(removedList);
        unchanged.set(unchangedList);
    }

    /**
     * Starts a network thread.
     */
    private void startNetworkThread(
            int port,
            @NonNull final String uuid,
            @NonNull final String name,
            @NonNull final String flow,
            @NonNull final String flowName,
            boolean stereo) {
        new Thread(new StartNetworkTask(this, port, uuid, name, flow, flowName, stereo)).start();
    }

    /**
     * Adds the two devices as left and right channel of a new stereo pair, waits until the pair
     * shows up in the device list and links the pair to an already linked channel if there is one.
     *
     * @return Whether both channels were added.
     */
    boolean addStereoPairPreset(
            final PlayFiDevice2 leftChannel,
            final PlayFiDevice2 rightChannel,
            final String pairName)
            throws PlayFiDevice2.DeviceException {
        if (leftChannel != null && rightChannel != null && pairName != null) {
            checkCompatibility(leftChannel);
            checkCompatibility(rightChannel);

            // The request is rejected only when neither channel is a single device; if at least
            // one is single, it goes ahead.
            if (leftChannel.getDeviceCategory() != PlayFiDevice2.DeviceType.SINGLE_DEVICE
                    && rightChannel.getDeviceCategory() != PlayFiDevice2.DeviceType.SINGLE_DEVICE) {
                Logger.warn("sdk",
                        "PlayFiSingleton - addStereoPairPreset - one of the devices was already part of stereo! leftChannel.getDeviceCategory(): "
                        + leftChannel.getDeviceCategory() + ", rightChannel.getDeviceCategory(): "
                        + rightChannel.getDeviceCategory());
                return false;
            }

            // The pair id joins both UUIDs with "$", e.g. left "A" and right "B" give "$A$B"; the
            // name sent to the device is pairName followed by this id, e.g. "Den$A$B".
            String pairId = "$" + leftChannel.getUuid() + "$" + rightChannel.getUuid();
            Logger.info("sdk", "PlayFiSingleton - addStereoPairPreset - creating Stereo Pair \"" + pairName + pairId + "\"");

            // Each channel add is tried once more on failure; after that, one failed channel makes
            // the whole result false and skips the wait and linking.
            boolean leftAdded = addToMultichannel(leftChannel.getUuid(), pairName + pairId, StereoChannel.STEREO_LEFT);

            if (!leftAdded) {
                Logger.warn("sdk",
                        "PlayFiSingleton - addStereoPairPreset - leftChannel: " + leftChannel.getName() + " failed to add! Retrying");
                leftAdded = addToMultichannel(leftChannel.getUuid(), pairName + pairId, StereoChannel.STEREO_LEFT);
                Logger.warn("sdk", "PlayFiSingleton - addStereoPairPreset - leftChannel: " + leftChannel.getName()
                        + ", Retry Success? " + leftAdded);
            }

            boolean rightAdded = addToMultichannel(rightChannel.getUuid(), pairName + pairId, StereoChannel.STEREO_RIGHT);

            if (!rightAdded) {
                Logger.warn("sdk",
                        "PlayFiSingleton - addStereoPairPreset - rightChannel: " + rightChannel.getName() + " failed to add! Retrying");
                rightAdded = addToMultichannel(rightChannel.getUuid(), pairName + pairId, StereoChannel.STEREO_RIGHT);
                Logger.warn("sdk",
                        "PlayFiSingleton - addStereoPairPreset - rightChannel: " + rightChannel.getName()
                        + ", Retry Success? " + rightAdded);
            }

            boolean added = leftAdded && rightAdded;

            if (added) {
                // Wait up to ten attempts for the new pair to show up with both channels.
                int attempt = 0;

                // Up to ten checks one second apart, so about ten seconds at most. The pair counts
                // as present only with id equal to pairId and exactly two UUIDs.
                while (attempt < 10) {
                    List<PlayFiDevice2> devices = getDevices(0, SortOrder.ALPHABETICAL, true);
                    boolean found = false;

                    if (devices != null) {
                        for (PlayFiDevice2 device : devices) {
                            if (device.getId().contentEquals(pairId) && device.getUuids().size() == 2) {
                                Logger.debug("sdk", "addStereoPairPreset - Found " + pairName + ", ID: " + pairId);
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!found) {
                        try {
                            Logger.debug("sdk", "addStereoPairPreset - Checking for " + pairName + ", ID: " + pairId
                                    + ", i: " + attempt);
                            // The interrupt is logged and not restored, so the wait goes on to the
                            // next attempt.
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            Logger.warn("sdk", "InterruptedException when waiting for stereo pair");
                        }

                        attempt++;
                        continue;
                    }

                    // Once the pair is found, a further 1.5 seconds pass before linking.
                    try {
                        Logger.debug("sdk", "addStereoPairPreset - sleep for stability");
                        Thread.sleep(1500L);
                    } catch (InterruptedException e) {
                        Logger.warn("sdk", "InterruptedException when waiting for stereo pair");
                    }

                    break;
                }

                // Linking is attempted even when the pair never showed up within the ten checks.
                NetworkInfo2 networkInfo = getActiveNetwork();

                if (networkInfo != null) {
                    DeviceInfo leftInfo = networkInfo.getDevice(leftChannel.getUuid());
                    DeviceInfo rightInfo = networkInfo.getDevice(rightChannel.getUuid());

                    boolean leftPrimary;
                    boolean leftLinked = false;
                    String leftLinkedTo = null;

                    if (leftInfo != null) {
                        // A primary value other than the text "null", in any case, marks the
                        // device as primary.
                        leftPrimary = !leftInfo.getPrimary().equalsIgnoreCase("null");

                        // Only the first entry that is not "null" is used as the link target.
                        for (String linked : leftInfo.getLinkedTo()) {
                            if (!linked.equalsIgnoreCase("null")) {
                                leftLinkedTo = linked;
                                leftLinked = true;
                                break;
                            }
                        }
                    } else {
                        leftPrimary = false;
                    }

                    boolean rightPrimary;
                    boolean rightLinked = false;
                    String rightLinkedTo = null;

                    if (rightInfo != null) {
                        rightPrimary = !rightInfo.getPrimary().equalsIgnoreCase("null");

                        for (String linked : rightInfo.getLinkedTo()) {
                            if (!linked.equalsIgnoreCase("null")) {
                                rightLinkedTo = linked;
                                rightLinked = true;
                                break;
                            }
                        }
                    } else {
                        rightPrimary = false;
                    }

                    Logger.debug("sdk",
                            "addStereoPairPreset - leftPrimary: " + leftPrimary + ", leftLinked: " + leftLinked
                            + ", leftLinkedTo: " + leftLinkedTo + ", rightPrimary: " + rightPrimary
                            + ", rightLinked: " + rightLinked + ", rightLinkedTo: " + rightLinkedTo);

                    // Precedence is left primary, then right primary, then left linked, then right
                    // linked; only the first case that applies links anything.
                    if (leftPrimary) {
                        Logger.debug("sdk", "addStereoPairPreset - linking right channel to left channel");
                        linkDevices(leftChannel, rightChannel);
                        return added;
                    }

                    if (rightPrimary) {
                        Logger.debug("sdk", "addStereoPairPreset - linking left channel to right channel");
                        linkDevices(rightChannel, leftChannel);
                        return added;
                    }

                    // If no group holds the UUID the left channel is linked to, the method returns
                    // without linking, and the right-linked case is not tried.
                    if (leftLinked) {
                        List<PlayFiDevice2> groups = getGroups(0);

                        if (groups != null) {
                            for (PlayFiDevice2 group : groups) {
                                if (group == null) {
                                    continue;
                                }

                                for (String uuid : group.getUuids()) {
                                    if (uuid.equals(leftLinkedTo)) {
                                        Logger.debug("sdk", "addStereoPairPreset - linking right channel to " + leftLinkedTo);
                                        linkDevices(group, rightChannel);
                                        return added;
                                    }
                                }
                            }
                        }

                        // The return value reports only whether both channels were added, never
                        // whether linking happened.
                        return added;
                    }

                    if (rightLinked) {
                        List<PlayFiDevice2> groups = getGroups(0);

                        if (groups != null) {
                            for (PlayFiDevice2 group : groups) {
                                if (group == null) {
                                    continue;
                                }

                                for (String uuid : group.getUuids()) {
                                    if (uuid.contentEquals(rightLinkedTo)) {
                                        Logger.debug("sdk", "addStereoPairPreset - linking left channel to " + rightLinkedTo);
                                        linkDevices(group, leftChannel);
                                        return added;
                                    }
                                }
                            }
                        }

                        return added;
                    }
                }
            }

            return added;
        }

        Logger.warn("sdk",
                "PlayFiSingleton - addStereoPairPreset - something was null!!! leftChannel: " + leftChannel
                + ", rightChannel: " + rightChannel + ", pairName: " + pairName);
        return false;
    }

    /**
     * Renames a stereo pair and waits until the renamed pair shows up in the device list.
     *
     * @return Whether the rename command succeeded.
     */
    boolean renameStereoPairPreset(
            final PlayFiDevice2 stereoPair,
            final String newName,
            final String oldName,
            boolean checkCompatibilityFlag)
            throws PlayFiDevice2.DeviceException {
        if (checkCompatibilityFlag) {
            checkCompatibility(stereoPair);
        }

        // stereoPair is dereferenced here without a null check, so it must not be null.
        if (stereoPair.getDeviceCategory() == PlayFiDevice2.DeviceType.SINGLE_DEVICE) {
            Logger.warn("sdk",
                    "PlayFiSingleton - renameStereoPairPreset - stereoPair was not a stereo pair! stereoPair.getDeviceCategory(): "
                    + stereoPair.getDeviceCategory());
            return false;
        }

        List<String> uuids = stereoPair.getUuids();
        String pairId = null;
        // The pair id is rebuilt from the first two UUIDs only; with fewer than two, nothing is
        // sent and false is returned.
        String leftUuid = uuids.size() > 0 ? uuids.get(0) : null;
        String rightUuid = uuids.size() > 1 ? uuids.get(1) : null;
        boolean renamed;

        if (leftUuid != null && rightUuid != null) {
            String oldId = stereoPair.getId();
            pairId = "$" + leftUuid + "$" + rightUuid;
            Logger.debug("sdk",
                    "PlayFiSingleton - renameStereoPairPreset - New Name: \"" + newName + pairId
                    + "\" - Old Name: \"" + oldName + oldId + "\"");
            // The rename goes to the left channel's address; the old full name is oldName plus the
            // current id, and the new one is newName plus the rebuilt pair id.
            renamed = renameMultichannel(leftUuid, newName + pairId, oldName + oldId);
        } else {
            renamed = false;
        }

        if (renamed) {
            // Wait up to ten attempts for the renamed pair to show up.
            for (int attempt = 0; attempt < 10; attempt++) {
                List<PlayFiDevice2> devices = getDevices(0, SortOrder.ALPHABETICAL, true);
                boolean found = false;

                if (devices != null) {
                    for (PlayFiDevice2 device : devices) {
                        if (device.getDeviceCategory() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES
                                && device.getId().contentEquals(pairId)
                                && device.getName().contentEquals(newName)) {
                            Logger.debug("sdk", "renameStereoPairPreset - Found " + newName + ", ID: " + pairId);
                            found = true;
                            break;
                        }
                    }
                }

                if (found) {
                    return renamed;
                }

                try {
                    Logger.debug("sdk", "renameStereoPairPreset - Checking for " + newName + ", ID: " + pairId
                            + ", i: " + attempt);
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    Logger.warn("sdk", "InterruptedException when waiting for stereo pair");
                }
            }

            // Not finding the renamed pair does not change the result; the wait only delays the
            // return.
            return renamed;
        }

        return renamed;
    }

    private boolean addToMultichannel(String uuid, String name, StereoChannel channel) {
        return new SSLSocketJNI().multichannelAdd(getIpAddressOfDevice(uuid), isReady(), name, getChannelCode(channel));
    }

    private boolean renameMultichannel(String uuid, String newName, String oldName) {
        return new SSLSocketJNI().multichannelRename(getIpAddressOfDevice(uuid), isReady(), newName, oldName);
    }

    void addSourceListener(SourceListener listener) {
        // A listener already in the list is not added again.
        if (!deviceListeners2.contains(listener)) {
            deviceListeners2.add(listener);
        }
    }

    void notifySourceListeners(SourceEvent.Type event) {
        for (SourceListener listener : deviceListeners2) {
            // Null entries are skipped, so a null listener in the list gets no event.
            if (listener != null) {
                handler.post(new SourceEventTask(this, listener, event));
            }
        }
    }
}
