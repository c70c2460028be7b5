package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

class PlayFiSingleton {
    private Handler handler;
    private boolean ready2;
    private boolean active2;
    private boolean busy;
    private boolean running2;
    private boolean pending;
    private long lastCheckTime;

    private int pendingRequests2;
    private int pendingCount;
    private final HashMap<String, SparseIntArray> bluetoothVolumeMaps;
    private final HashMap<String, SparseIntArray> channelVolumes;

    private final List<PairingEventListener> listeners;
    private final List<StateListener> deviceListeners;
    private final List<SourceListener> deviceListeners2;
    private boolean started;
    private final String cacheKey;
    private boolean announcing;

    private final TreeMap<String, PlayFiSession> zonesById;

    private final SparseArray<HashMap<String, String>> deviceNameCache;

    private Context context;
    private int volumeStep;
    private final List<MusicSource> groups;
    private final List<DeviceListListener> callbacks2;
    private final SparseArray<List<String>> zoneDeviceIds;

    // guards zoneDeviceIds
    final Object dataLock;

    // Network Variables
    private InetAddress broadcastAddress;
    private InetAddress localAddress;
    private WifiManager wifiManager;
    private final Object lock;
    private final List<String> deviceIds;
    private StatusLogger diagnosticListener;

    // Analytics tracking
    private com.google.android.apps.analytics.j analyticsTracker;
    private BluetoothAdapter bluetoothAdapter;
    private PlayFiSession activeZone;
    private String groupId;

    private AnnouncementListener announcementListener;
    CommandSenderReceiverThread[] channels;
    private ConnectivityCheckerThread[] connectivityCheckers;
    private boolean[] keepAliveLost;
    private Object[] zoneLocks;
    private ControllerEvent[] zoneEvents;
    private int[] primaryZoneIds;
    private long[] zoneTimestamps;
    int[] volumes;
    final SparseArray<Runnable> pendingTasks;
    private final List<Handler2> actions;
    private int activeVolume;

    private static boolean enabled = true;

    @Deprecated
    boolean tryLinkDevice(HomeTheaterConfig hc, String hostNotToTry, String primary, int zone) {
        boolean alreadyLinked = hc.hasDevice(hostNotToTry);
        if (alreadyLinked) {
            String address2 = getIpAddressOfDevice(hc.getPrimaryDeviceId());
            if (address2 != null) {
                Thread abc = new Thread(new TryLinkTask(this, hc, hostNotToTry, address2, primary, zone));
                abc.start();
            }
        }
        return alreadyLinked;
    }

    //setup diagnostics Listener
    public void setListener(StatusLogger mListener){
        this.diagnosticListener = mListener;
    }

    void sendRepeatMode(int zone, RepeatMode mode) {
        if (canSendCommands()) {
            final String command;

            switch (mode) {
                case REPEAT_ALL:
                    command = CommandType.TRANSPORT_CONTROL_REPEAT_ALL.getCommand();
                    break;
                case REPEAT_ONE:
                    command = CommandType.TRANSPORT_CONTROL_REPEAT_ONE.getCommand();
                    break;
                case REPEAT_OFF:
                    command = CommandType.TRANSPORT_CONTROL_REPEAT_OFF.getCommand();
                    break;
                // Any other mode falls back to repeat off. Nothing is sent when commands cannot be
                // sent.
                default:
                    command = CommandType.TRANSPORT_CONTROL_REPEAT_OFF.getCommand();
                    break;
            }

            new Thread(new RepeatTask(this, zone, command)).start();
        }
    }

    boolean removeKeepAliveListener(DeviceListListener listener) {
        synchronized (callbacks2) {
            return callbacks2.remove(listener);
        }
    }

   private void notifyGroupsChanged(List<HomeTheaterConfig> keepAlives) {
        synchronized (callbacks2) {
            for (DeviceListListener callback: callbacks2) {
                handler.post(new NotifyGroupsTask(this, callback, keepAlives));
            }
        }
    }

    private boolean removeFromMultichannel(String target, String uuid, StereoChannel channel) {
        String ip = getIpAddressOfDevice(target);

        return new SSLSocketJNI().multichannelRemove(ip, isReady(), uuid, channelCode(channel));
    }

    //Repeat and Shuffle API support
    String repeatModeToString(RepeatMode repeatMode) {
        String repeatPrefix;

        switch (repeatMode) {
            case REPEAT_ALL:
                repeatPrefix = CommandType.TRANSPORT_CONTROL_REPEAT_ALL.getCommand();
                break;
            case REPEAT_ONE:
                repeatPrefix = CommandType.TRANSPORT_CONTROL_REPEAT_ONE.getCommand();
                break;
            case REPEAT_OFF:
                repeatPrefix = CommandType.TRANSPORT_CONTROL_REPEAT_OFF.getCommand();
                break;
            // Any other mode maps to the repeat-off command.
            default:
                repeatPrefix = CommandType.TRANSPORT_CONTROL_REPEAT_OFF.getCommand();
        }

        return repeatPrefix;
    }

    void removeDeviceListener(SourceListener listener) {
        deviceListeners2.remove(listener);
    }

    String shuffleToString(boolean shuffle) {
        return (shuffle ? CommandType.TRANSPORT_CONTROL_SHUFFLE_ON.getCommand()
                : CommandType.TRANSPORT_CONTROL_SHUFFLE_OFF.getCommand());
    }

    List<MusicSource> getGroupsOfType(MusicSource.SourceType type) {
        // Sorts the shared groups list in place, so the result keeps the sorted order.
        Collections.sort(groups);

        ArrayList<MusicSource> result = new ArrayList<MusicSource>();

        for (MusicSource group: groups) {
            if (group.getSourceType() == type) {
                result.add(group);
            }
        }

        return result;
    }

    ConnectionState onPrimaryDeviceLost(boolean notifyListeners, int zone) {
        ConnectionState connectionState;

        // When ready2 is set, the loss is always reported as a Wi-Fi or access point change,
        // whatever the keep-alive timing.
        if (ready2) {
            if (notifyListeners && getLastSeen(zone) != 0) {
                // Elapsed seconds since the zone was last seen; 90500 ms becomes 90 because
                // integer division happens before the cast.
                int time = (int) ((System.currentTimeMillis() - getLastSeen(zone)) / 1000);
                Logger.info("sdk" + zone, "Reporting unpair-wifilost, time: " + time);
                setPlaybackPosition(0L, zone);
                trackEvent("devices", context.getPackageName(), "unpair-wifilost", time);
            }
            connectionState = ConnectionState.WIFI_LOST_OR_ACCESS_POINT_CHANGED;
        } else {
            PlayFiDevice.DeviceState currentState = getPairingState(zone);

            if (currentState == PlayFiDevice.DeviceState.SEARCHING_FOR_PLAYFI_DEVICES_STATE
                    || currentState == PlayFiDevice.DeviceState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE
                    || currentState == PlayFiDevice.DeviceState.ZONE_NOT_PAIRED) {

                Logger.error("sdk" + zone, "PlayFiSingleton - Zone Number: " + zone + ", About to return " +
                                "PRIMARY_PLAYFI_DEVICE_LOST because Current State: " + currentState +
                                ", Keep Alive not sent in " + (System.currentTimeMillis() - zoneTimestamps[zone]));

                connectionState = ConnectionState.PRIMARY_PLAYFI_DEVICE_LOST;
            } else {

                // The keep-alive window is 30 s plus 2 s of slack, so 32000 ms.
                int timeOut = 30000 + 2 * 1000;
                if (channels[zone] != null &&
                        channels[zone].getInputSource() == InputSource2.UPDATE) {

                    // While the channel input is UPDATE the window doubles to 64000 ms.
                    timeOut = timeOut * 2;
                    Logger.verbose("sdk", "PlayFiSingleton - we are setting keep alive timeout to " + timeOut);
                }
                if (System.currentTimeMillis() - zoneTimestamps[zone] < timeOut) {
                    connectionState = ConnectionState.STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE;
                    keepAliveLost[zone] = false;
                } else {
                    Logger.error("sdk" + zone, "PlayFiSingleton - Speaker keep alive wasn't received within "
                            +timeOut+" milliseconds. We are assuming that it is 'dead'.");

                    connectionState = ConnectionState.PRIMARY_PLAYFI_DEVICE_LOST;

                    // keepAliveLost is set only if the zone was streaming when the keep-alive ran
                    // out.
                    if (PlayFiDevice.DeviceState.PAIRED_CURRENTLY_STREAMING_STATE == currentState) {
                        keepAliveLost[zone] = true;
                    } else {
                        keepAliveLost[zone] = false;
                    }

                    if (notifyListeners) {
                        if (isReconnectEnabled()) {

                            // Reconnecting is flagged only when the zone was ready and Wi-Fi is
                            // on, but the zone is unpaired in either case.
                            if (isZoneReady(zone) && isWifiEnabled()) {
                                setReconnecting(true, zone);
                            }

                            resetAndUnpairZone(zone, false);

                            // With no paired zones and no zone other than this one, zone 0 goes
                            // back to searching and zones 1 to 6 are marked not paired. Otherwise
                            // only this zone changes.
                            if (countPaired() <= 0 && countZonesExcept(zone) <= 0) {
                                Logger.error("sdk" + zone, "PlayFiSingleton - successfully set the " +
                                        "state to 'searching for playfi devices state' - " +
                                        "numberOfPairedZones(): " + countPaired());

                                updateDeviceState(PlayFiDevice.DeviceState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
                                for (int i = 1; i < 7; i++) {
                                    updateDeviceState(PlayFiDevice.DeviceState.ZONE_NOT_PAIRED, i);
                                }
                                Logger.verbose("sdk", "PlayFiSingleton - primarySpeakerIsStillAlive() - startSearchingForPlayFiDevices()");
                                resetZones();
                            } else {
                                Logger.error("sdk" + zone, "PlayFiSingleton - successfully set the " +
                                        "state to ZONE_NOT_PAIRED - " +
                                        "numberOfPairedZones(): " + countPaired());
                                updateDeviceState(PlayFiDevice.DeviceState.ZONE_NOT_PAIRED, zone);
                            }
                        }
                    }

                    // Analytics is reported only when listeners are notified and the zone has a
                    // nonzero last-seen time.
                    if (notifyListeners && getLastSeen(zone) != 0) {
                        int time = (int) ((System.currentTimeMillis() - getLastSeen(zone)) / 1000);
                        Logger.info("sdk" + zone, "Reporting unpair-connectionlost, time: " + time);
                        setPlaybackPosition(0L, zone);
                        trackEvent("devices", context.getPackageName(), "unpair-connectionlost", time);
                    }
                }
            }
        }

        return connectionState;
    }

    //Registered Service API
    boolean isAlexaRegistered(PlayFiDevice2 device, int index, boolean safe) throws PlayFiDevice2.DeviceException {
        if (safe) {
            checkCompatibility(device);
        }

        boolean registered = false;

        NetworkInfo2 networkInfo = getActiveNetwork();

        // Getting the values from the network information.
        if (networkInfo == null) {
            Logger.error("sdk", "PlayFiSingleton - isAmazonAlexaRegistered() failed since there is no network information!");
        } else {
            // For a stereo pair with an index inside its id list, only that member is checked.
            // Otherwise the result is true if any device id is registered.
            if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES
                    && device.getDeviceIds().size() > index) {
                DeviceInfo deviceInfo = networkInfo.getDeviceInfo(device.getDeviceIds().get(index));
                registered = deviceInfo != null && deviceInfo.isAlexaRegistered();
            } else {
                for (String key: device.getDeviceIds()) {
                    DeviceInfo deviceInfo = networkInfo.getDeviceInfo(key);
                    if (deviceInfo != null && deviceInfo.isAlexaRegistered()) {
                        registered = true;
                        break;
                    }
                }
            }
        }

        return registered;
    }

    // Service Registration API
    boolean isAmazon3PDAActivated2(PlayFiDevice2 device, boolean safe) throws PlayFiDevice2.DeviceException {
        if (safe) {
            checkCompatibility(device);
        }

        boolean isActivated = false;

        NetworkInfo2 networkInfo = getActiveNetwork();

        if (networkInfo != null) {
            for (String deviceId: device.getDeviceIds()) {
                DeviceInfo deviceInfo = networkInfo.getDeviceInfo(deviceId);
                if (deviceInfo != null && deviceInfo.isAmazon3PDAActivated() ) {
                    isActivated = true;
                    break;
                }
            }
        } else {
            Logger.error("sdk", "PlayFiSingleton - isAmazon3PDAActivated() failed since there is no network information!");
        }

        return isActivated;
    }

    void removeZoneListener(Handler2 callbact) {
        actions.remove(callbact);
    }

    boolean remoteUnlinkDevices(PlayFiDevice2 primaryDevice, PlayFiDevice2 otherDevice) throws PlayFiDevice2.DeviceException {
        checkCompatibility(primaryDevice);
        checkCompatibility(otherDevice);

        String primaryDeviceId = primaryDevice.getPrimaryDeviceId();
        String networkAddress = getIpAddressOfDevice(primaryDeviceId);
        int initialVolume = getVolumeOfDevice2(primaryDeviceId);
        boolean isReconnect = isReady();
        boolean success = false;

        Logger.debug("sdk", "remoteUnlinkDevice - deviceId: " + primaryDeviceId + ", ipAddress: " + networkAddress + ", volume: " + initialVolume);
        if (networkAddress != null) {
            for (String otherDeviceId: otherDevice.getDeviceIds()) {
                Logger.debug("sdk", "remoteUnlinkDevice - unlinkDeviceId: " + otherDeviceId);

                // success is overwritten on each pass, so the returned value is the result for the
                // last device in the list. An empty list or an unknown address returns false.
                success = new SSLSocketJNI().remoteLinkingNegotiation(false, networkAddress, otherDeviceId, initialVolume, isReconnect, 20);
            }
        }

        return success;
    }

    int remoteFinalUpdateRequest(PlayFiDevice2 device, String errorUrl, String errorType,
                                 String requestedVersion) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);

        int errorCode = 0;

        String deviceId = device.getDeviceIds().get(0);
        String networkAddress = getIpAddressOfDevice(deviceId);
        boolean isReconnect = isReady();

        if (networkAddress != null) {
            // Out-parameter: the native call writes the error code string into element 0.
            String[] code = new String[1];
            boolean success = new SSLSocketJNI().updateFinalRequestNegotiation(networkAddress, deviceId,
                    errorUrl, requestedVersion, errorType, isReconnect, 20, code);

            String errorCodeString = code[0];

            Logger.debug("sdk", "PlayFiSingleton - remoteFinalUpdateRequest code: " + errorCodeString + ", success: " + success);

            // A null or non-numeric code leaves errorCode at 0, the same value returned when the
            // device has no address.
            try {
                errorCode = Integer.parseInt(errorCodeString);
            } catch (Exception e) {
                Logger.warn("sdk", "PlayFiSingleton - remoteFinalUpdateRequest - Failed to parseInt, error is " + e);
            }
        }

        return errorCode;
    }

    void onCommunicationLost(int zoneNumber, boolean notifyListeners) {
        // The zone is cleared and unpaired first, so the count of paired zones below no longer
        // includes it.
        getInstance().clearZoneDevices(zoneNumber);

        getInstance().resetAndUnpairZone(zoneNumber, true);

        if (countPaired() == 0) {
            Logger.verbose("sdk", "PlayFiSingleton - communicationLost() - startSearchingForPlayFiDevices()");
            resetZones();
        }

        // The event is stored for the zone even when listeners are not notified.
        setZoneEvent(zoneNumber, ControllerEvent.COMMUNICATION_LOST);
        if (notifyListeners) {
            notifyVolumeEvent(ControllerEvent.COMMUNICATION_LOST, null, zoneNumber);
        }
    }

    int remoteRecoveryUpdateRequest(PlayFiDevice2 device, String errorUrl, String requestedVersion) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);

        int errorCode = 0;

        String deviceId = device.getDeviceIds().get(0);
        String networkAddress = getIpAddressOfDevice(deviceId);
        boolean isReconnect = isReady();

        if (networkAddress != null) {
            String[] code = new String[1];
            boolean success = new SSLSocketJNI().updateRecoveryRequestNegotiation(networkAddress, deviceId,
                    errorUrl, requestedVersion, isReconnect, 20, code);

            String errorCodeString = code[0];

            Logger.debug("sdk", "PlayFiSingleton - remoteRecoveryUpdateRequest code: " + errorCodeString + ", success: " + success);

            // A null or non-numeric code leaves errorCode at 0, the same value returned when the
            // device has no address.
            try {
                errorCode = Integer.parseInt(errorCodeString);
            } catch (Exception e) {
                Logger.warn("sdk", "PlayFiSingleton - remoteRecoveryUpdateRequest - Failed to parseInt, error is " + e);
            }
        }

        return errorCode;
    }

    void setZoneEvent(int zone, ControllerEvent event) {
        // Each zone has its own lock, so zone events for different zones do not block each other.
        synchronized (zoneLocks[zone]) {
            zoneEvents[zone] = event;
        }
    }

    void setVolumeOfDevice2(PlayFiDevice2 device, int volume, int zone, boolean safe)
            throws PlayFiDevice2.DeviceException {

        if (safe) {
            checkCompatibility(device);
        }

        NetworkInfo2 networkInfo = getActiveNetwork();
        // Getting the values from the network information.
        if (networkInfo == null) {
            // With no network info the requested value is kept as the zone volume as is. Otherwise
            // the zone volume is read back from the devices after the loop.
            volumes[zone] = volume;
            Logger.error("sdk", "PlayFiSingleton - setVolumeOfDevice() failed since there is no network information!");
        } else {
            for (String key: device.getDeviceIds()) {
                PlayFiDevice2.VolumeChangeMode volumeUp = device.getVolumeChangeMode(key);

                // 241, 242 and 243 never reach a device whose change mode is not STEP. Such
                // devices are skipped and get no stored volume.
                if (volume == 241 || volume == 242 || volume == 243) {
                    // 241, 242, and 243 is used for triggering the STEP volume change frames
                    if (volumeUp != PlayFiDevice2.VolumeChangeMode.STEP)
                    {
                        Logger.warn("sdk", "PlayFiSingleton - setVolumeOfDevice - attempted to send STEP messages to "
                                + key + ". Why did this happen? Supports: " + volumeUp);
                        continue;
                    }
                }

                // store volume, this may be updated
                networkInfo.storeVolume(key, volume);

                // only talk to linked devices directly.
                if (isDeviceLinkedToPrimary(key, zone)) {
                    Logger.verbose("sdk", "PlayFiSingleton - setVolumeOfDevice - deviceIsLinkedToUs");
                    scheduleVolumeUpdate(key, volume, zone);
                } else {
                    Logger.verbose("sdk", "PlayFiSingleton - setVolumeOfDevice - !deviceIsLinkedToUs");
                    startWorker(key, volume);
                }
            }

            volumes[zone] = getVolume2(zone);
        }
    }

    boolean isAnyDeviceLinkedToUs(PlayFiDevice2 device2, int zone) {
        // A null device counts as not linked.
        if (device2 != null) {
            for (String key: device2.getDeviceIds()) {
                if (isDeviceLinkedToPrimary(key, zone)) {
                    return true;
                }
            }
        }

        return false;
    }

    ConnectionStatus getDeviceAvailability(String name, int zoneNumber) {
        // This is the status returned when there is no network information.
        ConnectionStatus status = ConnectionStatus.PAIRED_TO_OTHER_DEVICE;

        NetworkInfo2 networkInfo = getActiveNetwork();

        if (networkInfo == null) {
            Logger.error("sdk", "PlayFiSingleton - deviceIsAvailableToPairTo() failed since there is no network information!");
        } else {
            String address = getBluetoothAddress();
            status = networkInfo.getAvailability(name, address, zoneNumber);
        }

        return status;
    }

    void resetZoneIndex() {
        pendingRequests2 = 0;
    }

    // convert zone ID
    public int zoneToNumber(Zone zone) {
        // Null maps to 0, and the results 0 to 6 are used as indexes into the per-zone arrays.
        int retVal = 0;
        if (zone != null) {
            switch (zone) {
                case ZONE_1:
                    retVal = 1;
                    break;
                case ZONE_2:
                    retVal = 2;
                    break;
                case ZONE_3:
                    retVal = 3;
                    break;
                case REDISTRIBUTION_ZONE:
                    retVal = 4;
                    break;
                case REAR_CHANNEL_ZONE:
                    retVal = 5;
                    break;
                case REMOTE_CONTROL_ZONE:
                    retVal = 6;
                    break;
            }
        }
        return retVal;
    }

    // create volume maps from file
    private void loadVolumeNormalizationTable(Context context) {
        try {
            InputStream input = context.getAssets().open("VolumeNormalizationTable.csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));

            // first line is a header
            reader.readLine();

            String current = reader.readLine();
            while (current != null) {
                String[] mapValues = current.split(",");

                String channelQuality = mapValues[0];

                SparseIntArray outgoingMap = new SparseIntArray();
                SparseIntArray incomingMap = new SparseIntArray();

                int index = 0;
                int last = 0;
                for (int i = 0; i <= 100; i++) {
                    // Each row is a quality key followed by 101 columns for volumes 0 to 100, so a
                    // row with fewer than 102 fields or a non-numeric field throws an unchecked
                    // exception; only IO errors are caught below.
                    int mapValue = Integer.parseInt(mapValues[i + 1]);
                    outgoingMap.append(i, mapValue);

                    // avoid negative
                    int previous = Math.max(i - 1, 0);

                    // Builds the reverse map from a raw value back to a volume. Raw values skipped
                    // between two table entries map down to the lower volume. For a row starting
                    // 0,2,5 this gives raw 0→0, 1→0, 2→1, 3→1, 4→1, 5→2.
                    while (index < mapValue) {
                        incomingMap.append(index, previous);
                        index++;
                        last = previous;
                    }

                    // When two volumes share a raw value, the first volume keeps it.
                    if (incomingMap.indexOfKey(mapValue) < 0) {
                        incomingMap.append(mapValue, i);
                        last = i;
                    }

                    // The next reverse entry starts just past this raw value, even if the while
                    // loop above added nothing.
                    index = mapValue + 1;
                }

                // Adds last volume value in case linear table leaves gaps
                if (index <= 100) {
                    for (int i = index; i <= 100; i++) {
                        incomingMap.append(i, last);
                    }
                }

                // Append data to instance HashMap instances
                bluetoothVolumeMaps.put(channelQuality, outgoingMap);
                channelVolumes.put(channelQuality, incomingMap);

                current = reader.readLine();
            }

            reader.close();
            input.close();

        } catch (FileNotFoundException fileNotFound) {
            Logger.debug("sdk", "Volume Normalization data unavailable");

        } catch (IOException error) {
            Logger.error("sdk", "IOException in initializeVolumeNormalizationData ["
                    +error.getMessage()+"]");
            throw new RuntimeException("Unable to read volume normalization data");
        }
    }

    void setVolumeForDevices(PlayFiDevice2 playFiDevice2, String tag, boolean safe)  throws PlayFiDevice2.DeviceException {
        setDeviceVolume(playFiDevice2, tag, zoneToNumber(getZoneConfig()), safe);
    }

    synchronized void setDeviceVolume(PlayFiDevice2 pfd2, String tag, int zone, boolean safe) throws PlayFiDevice2.DeviceException {
        if (safe) {
            checkCompatibility(pfd2);
        }

        String newTag = stripSpecialChars(tag);

        // abandon volume change if there is no tag
        if (newTag == null) {
            return;
        }

        newTag = ChannelUtil.encode(newTag);
        // A tag that encodes to an empty string is ignored.
        if (!newTag.contentEquals("")) {
            // A single device is sent a volume only when network info exists.
            if (getActiveNetwork() != null && pfd2.getDeviceType() == PlayFiDevice2.DeviceType.SINGLE_DEVICE) {
                sendVolumeAsync(pfd2.getDeviceId(), newTag, zone);
            } else if (pfd2.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                setDeviceVolume(pfd2, tag, pfd2.getZone(), safe);
            }
        }
    }

    synchronized void sendVolumeAsync(String volume, String key, int zone) {
        Thread sendVolume = new Thread(new SpeakerMenu(this, zone, volume, key));
        sendVolume.start();
    }

    synchronized void sendZoneVolumeAsync(String mac, int volume, int zone) {
        Thread sendZoneVolume2 = new Thread(new ZoneVolumeTask(this, zone, mac, volume));
        sendZoneVolume2.start();
    }

    int parseIntOrDefault(String raw) {
        int newValue;
        try {
            newValue = Integer.parseInt(raw);
        } catch (Exception e) {
            Logger.warn("sdk", "PlayFiSingleton - convertStringToInt - Failed to parseInt, error is " + e);
            // -1 marks a failed parse, so the input "-1" cannot be told apart from bad input.
            newValue = -1;
        }
        return newValue;
    }

    void addVolumeListener(PairingEventListener listener) {
        // A listener already in the list is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void addStateListener(StateListener listener) {
        // A listener already in the list is not added twice.
        if (!deviceListeners.contains(listener)) {
            deviceListeners.add(listener);
        }
    }

    void notifyVolumeEvent(ControllerEvent event, String name, int zone) {
        // VOLUME_REQUEST_SENT is dropped unless hasFlag16() is true. All other events always go
        // out.
        if (event == ControllerEvent.VOLUME_REQUEST_SENT && !hasFlag16()) {
            return;
        }

        synchronized (listeners) {
            for (PairingEventListener listener : listeners) {
                if (listener != null) {
                    // Callbacks are posted to the handler, so they run later on its thread, after
                    // the listener lock is released.
                    handler.post(new CallbackTask(this, listener, event, name, zone));
                }
            }
        }
    }

    void notifyMediaEvent(ControlResult result, String name){
        for (StateListener listener : deviceListeners) {
            if (listener != null) {
                handler.post(new NotifyListenerTask(this, listener, result, name));
            }
        }
    }

    private boolean isUnsafeChar(char current) {
        boolean isUnsafe = true;

        if (Character.isLetterOrDigit(current)) {
            isUnsafe = false;
        } else {
            switch (current) {
                case '-':
                case '.':
                case ',':
                case '+':
                case '(':
                case ')':
                case '?':
                case '\'':
                case '#':
                case '!':
                case '"':
                case ' ':
                case ':':
                case '@':
                    isUnsafe = false;
                    break;
            }
        }

        return isUnsafe;
    }

    void addRedistributionDevice(int zoneNumber, String id) {
        // Only the redistribution zone, number 4, records device ids. Other zones are ignored.
        if (zoneNumber == zoneToNumber(Zone.REDISTRIBUTION_ZONE)) {
            synchronized (lock) {
                deviceIds.add(id);
            }
        }
    }

    void updateZoneDeviceList(String mac, boolean add, int zone) {
        synchronized (dataLock) {
            // The zone must already have a list here. Adding does not check for duplicates, and
            // removing drops only the first match.
            List<String> listToAffect = zoneDeviceIds.get(zone);

            if (add) {
                listToAffect.add(mac);
            } else {
                listToAffect.remove(mac);
            }
        }
    }

    void refreshZoneDevices(int zone) throws PlayFiDevice2.DeviceException {
        synchronized (dataLock) {
            // Only devices with at least one id in the zone's active list are relinked. dataLock
            // stays held while each device is linked.
            List<String> activeDevices = zoneDeviceIds.get(zone);

            List<PlayFiDevice2> zoneDevices = getDevicesForZone(zone);

            for (int i = 0; i < zoneDevices.size(); i++){
                PlayFiDevice2 pfd2 = zoneDevices.get(i);

                boolean foundDevice = false;
                for (String key: pfd2.getDeviceIds()) {
                    if (activeDevices.contains(key)) {
                        foundDevice = true;
                        break;
                    }
                }

                if(foundDevice){
                    linkDevice(pfd2, zone, true);
                }
            }
        }
    }

    synchronized void updateLinkRequest(String address, boolean linked, boolean consistency, int zone) {
        HashMap<String, String> cacheToUpdate = deviceNameCache.get(zone);
        // A linked address is stored as "link" when consistency holds and as "unlink" otherwise.
        // An address that is not linked is removed from the cache.
        if (linked) {
            if (consistency) {
                cacheToUpdate.put(address, "link");
            } else {
                cacheToUpdate.put(address, "unlink");
            }
        } else {
            cacheToUpdate.remove(address);
        }
    }

    void sendVolumeLevels(String keyToAffect, List<String> names, List<String> keys) {
        // A size mismatch throws on the caller's thread before any worker starts.
        if (names.size() == keys.size()) {
            Thread sendVolume = new Thread(new VolumeLevelsTask(this, keyToAffect, names, keys));
            sendVolume.start();
        } else {
            throw new IllegalArgumentException("deviceId and volume level list should be of same size");
        }
    }

    boolean audioCueNegotiationAll(PlayFiDevice2 playFiDevice2, String cue, int zone) throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice2);

        boolean message = true;

        for (String key: playFiDevice2.getDeviceIds()) {
            int value = requestAlexa3PDALogout(getDeviceName(key), zone);

            String deviceIp = getIpAddressOfDevice(key);

            // a device without an address counts as a failure
            boolean deviceMessage = false;
            if (!TextUtils.isEmpty(deviceIp)) {
                deviceMessage = new SSLSocketJNI().audioCueNegotiation(deviceIp, value, isReady(), cue);
            }


            if (!deviceMessage) {
                message = false;
            }
        }

        return message;
    }

    void refreshDevices(final ArrayList<String> deviceMacList) {
        // The single-list variant always targets zone 0.
        refreshDevicesForZone(deviceMacList, 0);
    }

    //Variant for refreshDevices
    synchronized void refreshDevicesForZone(final ArrayList<String> deviceMacList, int zone) {
        new Thread(new RestartDevicesTask(this, zone, deviceMacList)).start();
    }

    synchronized void sendDeviceCommandAsync(ArrayList<String> macAddressList, String command, int zone) {
        new Thread(new SendCommandTask(this, zone, macAddressList, command)).start();
    }

    synchronized void setWifiManager(WifiManager wifiManager2) {
        this.wifiManager = wifiManager2;
        // The broadcast address is worked out only while it is unset; a later manager does not
        // recompute it.
        if (broadcastAddress == null) {
            updateBroadcastAddress();
        }
    }

    void initialize(Context context2) {
        // context must be assigned before the next line, which reads the field.
        this.context = context2;
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        setWifiManager(mWifiManager);
    }
}
