package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This is a singleton that provides storage for controller specific values and helper
 * methods.
 */
class PlayFiSingleton {
    private static boolean enabled = true;
    private StatusLogger diagnosticListener;
    private int lastUnpairedZone;
    boolean discoveryActive;
    private boolean active;
    private boolean deviceIdChanged;
    private Context context;
    private String currentDeviceId;
    private BluetoothAdapter bluetoothAdapter;
    private com.google.android.apps.analytics.j analyticsTracker;
    private NetworkInfo2 networkInformation;
    private NetworkInfo2 lastNetworkInformation;
    private boolean initialized;
    private String groupId;
    private PlayFiController2 listener;
    private SSIDChangeReceiver ssidChangeReceiver;
    private int currentIndex;
    private Boolean cachedAvsFlag;
    private boolean ready;
    private Boolean cachedAmazonFlag;
    private boolean running;
    private boolean playerRegistered;
    private final String cacheKey;
    private final HashMap<String, SparseIntArray> bluetoothVolumeMaps;
    private final HashMap<String, SparseIntArray> channelVolumes;
    private final List<PairingEventListener> listeners;
    private final List<StateListener> deviceListeners;
    private final List<SourceListener> deviceListeners2;
    private final List<PlayFiSessionListener> callbacks;
    private final TreeMap<String, List<DeviceLink>> deviceRecords;
    private final TreeMap<String, PlayFiSession> zonesById;
    private final TreeMap<String, HomeTheaterConfig> devicesById;
    private final List<DeviceListListener> callbacks2;
    private final TreeMap<String, ConnectionRecord> connectionRecords;
    private final TreeMap<String, ProfileEntry> announcementRecords;
    private final Object lock;
    private final List<String> deviceIds;
    private final List<String> outputChannels;
    final Map<String, Boolean> deviceAvailability;
    private final SparseArray<HashMap<String, String>> deviceNameCache;
    private int[] zoneValues;
    private PlayFiDevice.DeviceState[] deviceStates;
    private String[] channelNames;
    int[] volumes;
    private long[] playbackPositions;
    private ErrorCode[] zoneErrors;
    private List<Map<String, Boolean>> deviceFlagMaps;
    private Object[] zoneLocks;
    private ControllerEvent[] pendingRequests;
    private final List<MusicSource> groups;
    private int pendingCount;
    private Handler handler;

    /**
     * Pairs a listener with the attribute values last recorded for one setting ID. A config that
     * no longer matches those values triggers an event to that listener.
     */
    private class ProfileEntry {
        private final DeviceEventListener profile;
        private final Map<String, String> attributes;

        ProfileEntry(DeviceEventListener profile, Map<String, String> attributes) {
            this.profile = profile;
            this.attributes = attributes;
        }
    }

    /**
     * Pairs an Attributes source with the attribute values last recorded for one config ID, for
     * use by notifyDeviceChanged.
     */
    private class ConnectionRecord {
        private final Attributes source;
        private final Map<String, String> attributes;

        ConnectionRecord(Attributes source, Map<String, String> attributes) {
            this.source = source;
            this.attributes = attributes;
        }
    }

    /**
     * Sends a cancel request negotiation to the primary device of the given PlayFi device.
     *
     * @param playFiDevice: PlayFi device the request is sent to
     * @return boolean indicating if the request was sent successfully
     * @throws PlayFiDevice2.DeviceException
     */
    boolean updateCancelRequest(PlayFiDevice2 playFiDevice)
            throws PlayFiDevice2.DeviceException {
        // Throws for incompatible devices before any network call. A missing IP address returns
        // false and sends nothing.
        checkCompatibility(playFiDevice);
        String deviceId = playFiDevice.getDeviceIds().get(0);
        String ipAddress = getIpAddressOfDevice(deviceId);
        boolean multiroomEnabled = isReady();
        return ipAddress != null && new SSLSocketJNI().updateCancelRequestNegotiation(ipAddress, deviceId, multiroomEnabled, 20);
    }

    void runDeviceTask(String deviceId, int value) {
        new Thread(new DeviceTaskRunnable(this, deviceId, value)).start();
    }

    /**
     * Logs out of the Alexa service on the speaker at the given index of a stereo pair.
     *
     * @param playFiDevice Device controller is logging out from.
     * @param speakerId          Index of the speaker.
     * @return True if the request was sent successfully.
     * @throws PlayFiDevice2.DeviceException
     */
    boolean requestLogoutForSpeaker(PlayFiDevice2 playFiDevice, int speakerId) throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice);
        // A non-stereo device, or an index at or beyond the number of device IDs, returns false
        // without sending anything. A negative index makes List.get throw.
        if (PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES == playFiDevice.getDeviceType() && playFiDevice.getDeviceIds().size() > speakerId) {
            String ipAddress = getIpAddressOfDevice(playFiDevice.getDeviceIds().get(speakerId));
            boolean multiroomEnabled = isReady();
            return ipAddress != null && new SSLSocketJNI().requestAlexaServiceLogoutNegotiation(ipAddress, multiroomEnabled, 20);
        }
        return false;
    }

    int getSignalStrength(String deviceId) {
        NetworkInfo2 networkInfo = getActiveNetwork();
        int result;
        // With no network information the strength reported is 0, which callers cannot tell apart
        // from a real zero reading.
        if (networkInfo == null) {
            Logger.error("sdk", "PlayFiSingleton - getSignalStrengthOfDevice() failed since there is no network information!");
            result = 0;
        } else {
            result = networkInfo.getSignalStrength(deviceId);
        }
        return result;
    }

    /**
     * Posts a profile event for every config whose value differs from one of the recorded values.
     *
     * @param list:          list of configs that have changed OR just a list of all a UPnP device's configs
     * @param deviceId: String containing ID of device sending list of configs
     */
    private void checkSettingsChanges(List<HomeTheaterConfig> list, String deviceId) {
        for (HomeTheaterConfig config : list) {
            String settingId = config.getId();

            // Configs with no recorded entry are skipped, so only settings that were registered
            // can produce events.
            ProfileEntry profileEntry = announcementRecords.get(settingId);
            if (profileEntry != null) {
                Map<String, String> map = profileEntry.attributes;
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String settingname = entry.getKey();
                    String settingValue = entry.getValue();
                    String s22 = config.getValue(settingname);
                    // The comparison ignores case, and a config that lacks the attribute yields
                    // null, which counts as a difference. The break limits each config to at most
                    // one event, however many attributes differ.
                    if (!settingValue.equalsIgnoreCase(s22)) {
                        postProfileEvent(config, profileEntry.profile, deviceId);
                        break;
                    }
                }
            }
        }
    }

    void updateDeviceAttribute(String deviceId, String attribute, int zone) {
        synchronized (zonesById) {
            // An unknown device ID is ignored. The session is looked up and updated under the
            // zonesById lock.
            PlayFiSession session = zonesById.get(deviceId);
            if (session != null) {
                session.setAttribute(attribute, zone);
            }
        }
    }

    /**
     * Keeps digits in their original order. For example, "v1.2-b3" gives "123". Input with no
     * digits gives the empty string, and null stays null. Character.isDigit also accepts non-ASCII
     * Unicode digits.
     */
    String extractDigits(String string) {
        if (string == null) {
            return null;
        } else {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < string.length(); i++) {
                char c = string.charAt(i);
                if (Character.isDigit(c)) {
                    buffer.append(c);
                }
            }
            return buffer.toString();
        }
    }

    /**
     * Requests the HeadFi input source of the primary device.
     *
     * @param playFiDevice, PlayFiPlayer for the PlayFi device whose input source we are requesting.
     * @return the input source, or an empty string if none was received.
     * @throws PlayFiDevice2.DeviceException
     */
    String requestHeadFiInputSource(PlayFiDevice2 playFiDevice)
            throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice);
        String ipAddress = getIpAddressOfDevice(playFiDevice.getDeviceIds().get(0));
        if (ipAddress != null) {
            String result = new SSLSocketJNI().headFiInputSourceRequestNegotiation(ipAddress, isReady(), 20);
            // The negotiation can report the literal text "NULL". This is mapped to the empty
            // string, the same value returned when the device has no IP address.
            if (result.equals("NULL")) {
                return "";
            } else {
                return result;
            }
        }

        return "";
    }

    /**
     * Clears all listeners, records and cached flags.
     */
    void clearAll() {
        groups.clear();

        stopWifiMonitor();
        listeners.clear();
        deviceListeners.clear();
        deviceListeners2.clear();
        diagnosticListener = null;

        // Each collection is cleared under its own lock, one after another, so the reset as a
        // whole is not atomic with respect to other threads.
        synchronized (zonesById) {
            zonesById.clear();
        }
        synchronized (deviceRecords) {
            deviceRecords.clear();
        }
        synchronized (callbacks) {
            callbacks.clear();
        }
        synchronized (devicesById) {
            devicesById.clear();
        }
        synchronized (callbacks2) {
            callbacks2.clear();
        }
        synchronized (connectionRecords) {
            connectionRecords.clear();
        }
        synchronized (announcementRecords) {
            announcementRecords.clear();
        }
        // Only the per-zone maps are emptied. The list keeps its slots, so lookups by zone index
        // still find a map afterwards.
        synchronized (deviceFlagMaps) {
            for (Map<String, Boolean> map : deviceFlagMaps) {
                map.clear();
            }
        }
    }

    /**
     * Starts a thread that attempts to pair again to the previously paired speaker.
     *
     * @param zone the zone to pair
     */
    void attemptToPairPreviousSpeaker(int zone){
        // The zone is marked as attempting to pair and discovery is stopped before the zone thread
        // and the reconnection thread start.
        setPairingState(PlayFiDevice.DeviceState.ATTEMPTING_TO_PAIR_STATE, zone);

        Logger.debug("sdk", "PlayFiSingleton - ReconnectionThread - attemptToPairToPreviouslyPairedSpeakerStreaming - stopSearchingForDevices()");
        stopSearchingForDevices2();

        startZoneThread(zone);

        new Thread(new ReconnectionRunnable(this, zone)).start();
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void addSpeakerToGroup(PlayFiDevice2 playFiDevice, PlayFiDevice2 playFiDevice2) throws PlayFiDevice2.DeviceException {
        List<PlayFiDevice2> list = new ArrayList<>();
        list.add(playFiDevice2);
        sendGroupCommand(playFiDevice, list);
    }

    /**
     * Skips Alexa Setup on the primary device of the given {@link PlayFiDevice2}
     *
     * @param playFiDevice, the device targeted for the Setup skip command
     * @return true, if the request was sent successfully
     * @throws PlayFiDevice2.DeviceException
     */
    boolean requestAlexaSetupSkip(PlayFiDevice2 playFiDevice) throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice);
        String ipAddress = getIpAddressOfDevice(playFiDevice.getDeviceIds().get(0));
        boolean multiroomEnabled = isReady();
        return ipAddress != null && new SSLSocketJNI().requestAlexaServiceSetupSkipNegotiation(ipAddress, multiroomEnabled, 20);
    }

    void setCurrentDeviceId(String deviceId) {
        // Storing a new ID also resets the changed flag.
        currentDeviceId = deviceId;
        deviceIdChanged = false;
    }

    /**
     * Enables or disables notification sounds on the speaker at the given index of a stereo pair.
     *
     * @param playFiDevice, the device whose notification sounds setting will be changed
     * @param locationId,         index of the speaker within the playFiDevice
     * @param wantsSound,           boolean determining whether or not notification sounds will play on a playFiDevice
     * @return boolean indicating if the request was sent successfully
     * @throws PlayFiDevice2.DeviceException
     */
    boolean requestAlexaNotificationSounds(PlayFiDevice2 playFiDevice, int locationId, boolean wantsSound) throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice);
        // This uses the same index rule as the other stereo requests. It returns false for
        // non-stereo devices or an out-of-range index.
        if (PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES == playFiDevice.getDeviceType() && playFiDevice.getDeviceIds().size() > locationId) {
            String ipAddress = getIpAddressOfDevice(playFiDevice.getDeviceIds().get(locationId));
            boolean multiroomEnabled = isReady();
            return ipAddress != null && new SSLSocketJNI().requestAlexaServiceSetNotificationSoundsEnabledNegotiation(ipAddress, wantsSound, multiroomEnabled, 20);
        }

        return false;
    }

    @Deprecated
    public InputSource getPlayerState(PlayFiDevice2 playFiDevice) {
        // IDLE is returned when there is no network information or the device is unknown.
        InputSource inputSource = InputSource.IDLE;
        String deviceId = playFiDevice.getDeviceIds().get(0);
        NetworkInfo2 networkInfo = getActiveNetwork();
        if (networkInfo != null) {
            DeviceInfo deviceInfo = networkInfo.getDevice(deviceId);
            if (deviceInfo != null) {
                inputSource = deviceInfo.getPlayerState();
            }
        }
        return inputSource;
    }

    /**
     * Helper method to determine if this device is compatible
     *
     * @param playFiDevice The {@link PlayFiDevice2} to check compatibility.
     * @throws PlayFiDevice2.DeviceException
     */
    private void checkCompatibility(PlayFiDevice2 playFiDevice) throws PlayFiDevice2.DeviceException {
        // Every device request in this class calls this first, so an incompatible device fails
        // with an exception rather than a false result.
        boolean compatible = playFiDevice.isCompatible();
        if (!compatible) {
            throw new PlayFiDevice2.DeviceException("Device [" + playFiDevice.getName() + "] Version ["
                    + playFiDevice.getVersion() + "] isn't compatible."
                    + "Use PlayFiDevice.getCompatibility() to check compatibility before use.");
        }
    }

    /**
     * Responsible for posting new set of configs to callbacks2.
     */
    private void postToCallbacks(List<HomeTheaterConfig> list) {
        // Listeners are iterated under the callbacks2 lock, but each one is called later on the
        // handler, so it receives the list after this method returns. handler must be set before
        // configs are posted.
        synchronized (callbacks2) {
            for (DeviceListListener callback : callbacks2) {
                handler.post(new DeviceListChangedRunnable(this, callback, list));
            }
        }
    }

    /**
     * Posts an event for every config whose value differs from one of the recorded connection values.
     *
     * @param list:          list of configs that have changed OR just a list of all a UPnP device's configs
     * @param deviceId: String containing ID of device sending list of configs
     */
    private void notifyDeviceChanged(List<HomeTheaterConfig> list, String deviceId) {
        for (HomeTheaterConfig config : list) {
            String s = config.getId();

            ConnectionRecord entry = connectionRecords.get(s);
            if (entry != null) {
                Map<String, String> map = entry.attributes;
                for (Map.Entry<String, String> entry1 : map.entrySet()) {
                    String key = entry1.getKey();
                    String value = entry1.getValue();
                    String s22 = config.getAttributeValue(key);
                    // As in checkSettingsChanges, the first differing attribute posts one event
                    // and stops the scan for that config.
                    if (!value.equalsIgnoreCase(s22)) {
                        postPresetEvent(config, entry.source, deviceId);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Responsible for setting a volume on a speaker.
     *
     * @param deviceId: Id of the speaker we are setting volume levels on.
     * @param volume:   Value to set.
     */
    void setLocalVolume(String deviceId, int volume, int zone) {
        NetworkInfo2 networkInfo = getActiveNetwork();
        if (networkInfo == null) {
            //cache in-case we set the volume before networkInfo is created.
            volumes[zone] = volume;
            Logger.error("sdk", "PlayFiSingleton - setLocalVolumeOfDevice() failed since there is no "
                    + "network information!");
        } else {
            networkInfo.setLocalVolume(deviceId, volume);
            volumes[zone] = getVolume2(zone);
        }
    }

    /**
     * Logs out of the Alexa 3PDA service on the speaker at the given index of a stereo pair.
     *
     * @param playFiDevice Device controller is logging out from.
     * @param speakerId          Index of the speaker.
     * @return True if the request was sent successfully.
     * @throws PlayFiDevice2.DeviceException
     */
    boolean requestAlexa3PDALogout(PlayFiDevice2 playFiDevice, int speakerId) throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice);
        if (PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES == playFiDevice.getDeviceType() && playFiDevice.getDeviceIds().size() > speakerId) {
            String ipAddress = getIpAddressOfDevice(playFiDevice.getDeviceIds().get(speakerId));
            boolean multiroomEnabled = isReady();
            return ipAddress != null && new SSLSocketJNI().requestAlexa3PDAServiceLogoutNegotiation(ipAddress, multiroomEnabled, 20);
        }
        return false;
    }

    PlayFiDevice.DeviceState getPairingState(int zone) {
        return deviceStates[zone];
    }

    boolean isAmazon3PDARegistered2(PlayFiDevice2 playFiDevice, boolean checkCompatibility) throws PlayFiDevice2.DeviceException {
        if (checkCompatibility) {
            checkCompatibility(playFiDevice);
        }
        boolean registered = false;
        NetworkInfo2 networkInfo = getActiveNetwork();
        if (networkInfo != null) {
            // True as soon as any of the device's speakers reports registration. With no network
            // information the result is false.
            for (String deviceId : playFiDevice.getDeviceIds()) {
                DeviceInfo deviceInfo = networkInfo.getDevice(deviceId);
                if (deviceInfo != null && deviceInfo.isAmazon3PDARegistered()) {
                    registered = true;
                    break;
                }
            }
        } else {
            Logger.error("sdk", "PlayFiSingleton - isAmazon3PDARegistered() failed since there is no network information!");
        }
        return registered;
    }

    boolean isAvsRequestSoundStartEnabled2(PlayFiDevice2 playFiDevice, boolean checkCompatibility) throws PlayFiDevice2.DeviceException {
        if (checkCompatibility) {
            checkCompatibility(playFiDevice);
        }
        boolean result = false;
        NetworkInfo2 networkInfo = getActiveNetwork();
        if (networkInfo != null) {
            for (String deviceId : playFiDevice.getDeviceIds()) {
                DeviceInfo deviceInfo = networkInfo.getDevice(deviceId);
                if (deviceInfo != null && deviceInfo.isAvsRequestSoundStartEnabled()) {
                    result = true;
                    break;
                }
            }
        } else {
            Logger.error("sdk", "PlayFiSingleton - isAvsRequestSoundStartEnabled() failed since there is no network information!");
        }
        return result;
    }

    String getExternalInput(String deviceId) {
        String ret;
        NetworkInfo2 networkInfo = getActiveNetwork();
        // Without network information, "off" is returned, the same value as an inactive input.
        if (networkInfo == null) {
            ret = "off";
            Logger.error("sdk", "PlayFiSingleton - externalInputForDevice() failed since there is no network information!");
        } else {
            ret = networkInfo.getExternalInput(deviceId);
        }

        return ret;
    }

    synchronized void startSpeakerTask(int volume, int zone) {
        StartSpeakerTask task = new StartSpeakerTask(this, zone, volume);
        new Thread(task).start();
    }

    /**
     * Passes a volume change to the listener, unless it concerns the redistribution or rear channel zone.
     */
    void notifyVolumeChange(int zone, int volume) {
        if (listener != null && (
                volume != zoneToNumber(Zone.REDISTRIBUTION_ZONE) &&
                        volume != zoneToNumber(Zone.REAR_CHANNEL_ZONE))) {
            listener.onVolumeChanged(zone, volume);
        }
    }

    boolean isAvsNotificationSoundsEnabled2(PlayFiDevice2 playFiDevice, boolean checkCompatibility) throws PlayFiDevice2.DeviceException {
        if (checkCompatibility) {
            checkCompatibility(playFiDevice);
        }
        boolean result = false;
        NetworkInfo2 networkInfo = getActiveNetwork();
        if (networkInfo != null) {
            for (String deviceId : playFiDevice.getDeviceIds()) {
                DeviceInfo deviceInfo = networkInfo.getDevice(deviceId);
                if (deviceInfo != null && deviceInfo.isAvsNotificationSoundsEnabled()) {
                    result = true;
                    break;
                }
            }
        } else {
            Logger.error("sdk", "PlayFiSingleton - isAvsNotificationSoundsEnabled() failed since there is no network information!");
        }
        return result;
    }

    synchronized void startPairingAttempt(String source, final String primaryId, String targDeviceId, int id){
        Runnable att = new PairingAttemptRunnable(this, id, source, primaryId, targDeviceId);
        new Thread(att).start();
    }

    /**
     * Responsible for getting  Bcp47 language tag formatted Locale string from the given PlayFi device
     *
     * @param playFiDevice, PlayFi device we are sending request to
     * @param indexOfDevice,        represents the index of the device we are trying to check
     * @throws PlayFiDevice2.DeviceException
     */
    String getLocale(PlayFiDevice2 playFiDevice, int indexOfDevice) throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice);
        String locale = "";
        // The result is empty unless this is a stereo pair with the index in range and the device
        // replies. A null reply also becomes the empty string, so callers never get null.
        if (playFiDevice.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES
                && playFiDevice.getDeviceIds().size() > indexOfDevice) {
            String ipAddress = getIpAddressOfDevice(playFiDevice.getDeviceIds().get(indexOfDevice));
            boolean multiroomEnabled = isReady();
            String receivedLocale = ipAddress != null ? new SSLSocketJNI().requestAlexaServiceGetLocaleNegotiation(ipAddress, multiroomEnabled, 20) : "";
            locale = receivedLocale != null ? receivedLocale : "";
        }
        return locale;
    }

    boolean isAvsNotificationSoundsEnabledAt(PlayFiDevice2 playFiDevice, int index, boolean isCheckCompatibility) throws PlayFiDevice2.DeviceException {
        if (isCheckCompatibility) {
            checkCompatibility(playFiDevice);
        }
        boolean result = false;
        NetworkInfo2 networkInfo = getActiveNetwork();
        if (networkInfo != null) {
            // For a stereo pair with a valid index, only that speaker's setting counts and a
            // missing device entry gives false. Otherwise, any speaker with the setting enabled
            // makes the result true.
            if (playFiDevice.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && playFiDevice.getDeviceIds().size() > index) {
                DeviceInfo deviceInfo = networkInfo.getDevice(playFiDevice.getDeviceIds().get(index));
                if (deviceInfo != null) {
                    result = deviceInfo.isAvsNotificationSoundsEnabled();
                }
            } else {
                for (String deviceId : playFiDevice.getDeviceIds()) {
                    DeviceInfo deviceInfo = networkInfo.getDevice(deviceId);
                    if (deviceInfo != null && deviceInfo.isAvsNotificationSoundsEnabled()) {
                        result = true;
                        break;
                    }
                }
            }
        } else {
            Logger.error("sdk", "PlayFiSingleton - isAvsNotificationSoundsEnabled() failed since there is no network information!");
        }
        return result;
    }

    int getAdjustedVolume(String uuid, int volume){
        int adjustedVolume = volume;
        // The values 255, 241, 242 and 243 always pass through unmapped, as does any volume when
        // flag 8 is off or the uuid is null. For example, a map holding 30 -> 28 turns 30 into 28,
        // while 31, having no entry, stays 31.
        if (hasFlag8() && (volume != 255 && volume != 241 && volume != 242 && volume != 243) && uuid != null){
            SparseIntArray map = channelVolumes.get(uuid);

            if (map != null) {
                // The -1 default marks a missing entry, so a stored value of -1 is also treated as
                // missing and the input volume is kept.
                adjustedVolume = map.get(volume, -1);
                if (adjustedVolume == -1) {
                    adjustedVolume = volume;
                }
            }
        }

        return adjustedVolume;
    }

    /**
     * Removes an {@link PlayFiSessionListener} from callbacks list.
     *
     * @param listener The listener.
     * @return True if unregistered.
     */
    boolean removeQueueListener(PlayFiSessionListener listener) {
        synchronized (callbacks) {
            return callbacks.remove(listener);
        }
    }

    /**
     * Posts the changed sessions to every registered session listener.
     */
    private void postToQueueListeners(List<PlayFiSession> list,
                                      String returnedEvent) {
        // As with postToCallbacks, delivery happens on the handler after the lock has been
        // released.
        synchronized (callbacks) {
            for (PlayFiSessionListener callback : callbacks) {
                handler.post(new ListFailureRunnable(this, callback, list, returnedEvent));
            }
        }
    }

    boolean isAvsRequestSoundStartEnabledAt(PlayFiDevice2 playFiDevice, int index, boolean isCheckCompatibility) throws PlayFiDevice2.DeviceException {
        if (isCheckCompatibility) {
            checkCompatibility(playFiDevice);
        }
        boolean result = false;
        NetworkInfo2 networkInfo = getActiveNetwork();
        if (networkInfo != null) {
            // This uses the same selection rule as isAvsNotificationSoundsEnabledAt, applied to
            // the request-start sound setting.
            if (playFiDevice.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && playFiDevice.getDeviceIds().size() > index) {
                DeviceInfo deviceInfo = networkInfo.getDevice(playFiDevice.getDeviceIds().get(index));
                if (deviceInfo != null) {
                    result = deviceInfo.isAvsRequestSoundStartEnabled();
                }
            } else {

                for (String deviceId : playFiDevice.getDeviceIds()) {
                    DeviceInfo deviceInfo = networkInfo.getDevice(deviceId);
                    if (deviceInfo != null && deviceInfo.isAvsRequestSoundStartEnabled()) {
                        result = true;
                        break;
                    }
                }
            }
        } else {
            Logger.error("sdk", "PlayFiSingleton - isAvsRequestSoundStartEnabled() failed since there is no network information!");
        }
        return result;
    }

    boolean isAvsSoundsEnabled(PlayFiDevice2 playFiDevice, boolean checkCompatibility) throws PlayFiDevice2.DeviceException {
        if (checkCompatibility) {
            checkCompatibility(playFiDevice);
        }
        boolean enabled = false;
        NetworkInfo2 networkInfo = getActiveNetwork();
        if (networkInfo != null) {
            for (String deviceId : playFiDevice.getDeviceIds()) {
                DeviceInfo deviceInfo = networkInfo.getDevice(deviceId);
                if (deviceInfo != null && deviceInfo.isAvsSoundsEnabled()) {
                    enabled = true;
                    break;
                }
            }
        } else {
            Logger.error("sdk", "PlayFiSingleton - isAvsNotificationSoundsEnabled() failed since there is no network information!");
        }
        return enabled;
    }

    /**
     * Responsible for determining if a receiver device is allowed to be a rear channel
     *
     * @param playFiDevice,                 the current device
     * @param networkInfo, the active network
     * @return true if the device is a receiver allowed to be a rear channel
     */
    private boolean isReceiverSpeaker(PlayFiDevice2 playFiDevice, NetworkInfo2 networkInfo) {
        // Both the receiver role and the rear-channel permission must hold.
        return playFiDevice.getRole() == DeviceRole.RECEIVER && isDeviceAllowedToBeRear(playFiDevice, networkInfo);

    }

    /**
     * Passes the session changes of a device to the concerned listeners; if none of them
     * consumed the changes, the status listeners are notified instead.
     *
     * @param currentDeviceRecords            Id of the device the changes came from
     */
    void dispatchChanges(String currentDeviceRecords,
                                List<PlayFiSession> subscribedDevices,
                                List<PlayFiSession> unsubscribedDevices,
                                List<PlayFiSession> devices,
                                List<PlayFiSession> linkedDevices) {
        boolean eventsConsumed = false;
        if (subscribedDevices != null && subscribedDevices.size() > 0) {
            notifySessions(subscribedDevices, currentDeviceRecords);
            eventsConsumed = true;
        }

        if (unsubscribedDevices != null && unsubscribedDevices.size() > 0) {
            notifyGroupsChanged(unsubscribedDevices, currentDeviceRecords);
            eventsConsumed = true;
        }

        // Posting the session list alone does not mark the changes as consumed, so status
        // listeners are still notified when only this list is non-empty.
        if (devices != null && devices.size() > 0) {
            postToQueueListeners(devices, currentDeviceRecords);
        }

        if (linkedDevices != null && linkedDevices.size() > 0) {
            notifySubscribedSessions(linkedDevices, currentDeviceRecords);

            // Preset snapshots are applied while holding deviceRecords, which keeps them from
            // interleaving with clearAll emptying the same map.
            synchronized (deviceRecords) {
                applyPresetSnapshots(linkedDevices, currentDeviceRecords);
                eventsConsumed = true;
            }
        }

        // Status listeners are notified only when no subscribed, unsubscribed or linked sessions
        // were passed on.
        if (!eventsConsumed) {
            notifyStatusListeners(currentDeviceRecords);
        }
    }

    /**
     * Sends an additional DSP delay to the primary device.
     *
     * @param playFiDevice, the target device
     * @param ms, the delay in milliseconds
     * @return true if the request was sent successfully
     */
    boolean setPlaybackDspDelay(PlayFiDevice2 playFiDevice, int ms)
            throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice);
        String deviceId = playFiDevice.getDeviceIds().get(0);
        String ipAddress = getIpAddressOfDevice(deviceId);
        boolean multiroomEnabled = isReady();

        // The delay is scaled by ten before it is sent, so 15 ms goes out as 150. Very large
        // values overflow the int.
        int msPacketDiff = ms * 10;

        Logger.info("sdk", "playbackAdditionalDSPDelay - deviceId: " + deviceId + ", ipAddress: " + ipAddress + ", dspDelayMS: " + ms);
        return ipAddress != null && new SSLSocketJNI().playbackCommandNegotiation(ipAddress, 0, msPacketDiff, multiroomEnabled, 20);
    }

    int getStoredVolume(String key, int volume){
        int adjustedVolume = volume;
        // This uses the same rules as getAdjustedVolume, but looks the volume up in
        // bluetoothVolumeMaps instead of channelVolumes.
        if (hasFlag8() && (volume != 255 && volume != 241 && volume != 242 && volume != 243) && key != null) {
            SparseIntArray map = bluetoothVolumeMaps.get(key);
            if (map != null) {
                adjustedVolume = map.get(volume, -1);
                if (adjustedVolume == -1) {
                    adjustedVolume = volume;
                }
            }
        }

        return adjustedVolume;
    }

    public void trackEvent(String category, String action, String label, int value) {
        if (analyticsTracker != null) {
            analyticsTracker.a(category, action, label, value);
            analyticsTracker.a();
        }
    }

    String getDeviceNameOf(String key){
        NetworkInfo2 networkInfo = getActiveNetwork();
        if (networkInfo != null) {
            DeviceInfo deviceInfo = networkInfo.getDevice(key);
            if (deviceInfo != null) {
                return deviceInfo.getName();
            }
        }

        return null;
    }

    boolean isDeviceLinkedToPrimary(String deviceId, int indexOfDevice){
        NetworkInfo2 networkInfo = getActiveNetwork();
        boolean result;
        // Without network information the device is reported as not linked.
        if (networkInfo == null) {
            result = false;
            Logger.error("sdk", "PlayFiSingleton - getIsDeviceLinkedToPrimary() failed since there is no network information!");
        } else {
            result = networkInfo.isDeviceLinkedToPrimary(deviceId, indexOfDevice);
        }

        return result;
    }

    /**
     * Diffs the local sessions against the newly found ones: sessions only in localQueues go to
     * unpaired, changed ones to paired, ones only in foundDevices to discovered, and equal ones
     * to subscribed.
     */
    private void diffQueues(TreeMap<String, PlayFiSession> localQueues, TreeMap<String, PlayFiSession> foundDevices,
                            AtomicReference<List<PlayFiSession>> unpaired,
                            AtomicReference<List<PlayFiSession>> paired,
                            AtomicReference<List<PlayFiSession>> discovered,
                            AtomicReference<List<PlayFiSession>> subscribed) {
        class Local {
            List<PlayFiSession> unpaired = null;
            List<PlayFiSession> paired = null;
            List<PlayFiSession> discovered = null;
            List<PlayFiSession> subscribed = null;
        }
        Local local = new Local();

        for (Map.Entry<String, PlayFiSession> entry : foundDevices.entrySet()) {
            String groupId = entry.getKey();
            if (localQueues.containsKey(groupId)) {
                continue;
            }

            if (local.unpaired == null) {
                local.unpaired = new ArrayList<>();
            }
            local.unpaired.add(entry.getValue());
        }

        for (Map.Entry<String, PlayFiSession> entry : localQueues.entrySet()) {
            String groupId = entry.getKey();
            PlayFiSession group = entry.getValue();
            PlayFiSession compare = foundDevices.get(groupId);

            if (compare == null) {
                //remove
                if (local.paired == null) {
                    local.paired = new ArrayList<>();
                }

                local.paired.add(group);
            } else {
                if (group.equals(compare)) {
                    //same
                    if (local.discovered == null) {
                        local.discovered = new ArrayList<>();
                    }

                    local.discovered.add(group);
                } else {
                    //changed
                    if (local.subscribed == null) {
                        local.subscribed = new ArrayList<>();
                    }

                    local.subscribed.add(group);
                }
            }
        }

        // The local list names do not match the output references they fill. Sessions only in
        // localQueues go out as unpaired, changed ones as paired, ones only in foundDevices as
        // discovered, and equal ones as subscribed. A reference receives null, not an empty list,
        // when no session falls into its category.
        unpaired.set(local.paired);
        paired.set(local.subscribed);
        discovered.set(local.unpaired);
        subscribed.set(local.discovered);
    }

    /**
     * Responsible for getting a list of all PlayFi speakers with the specified sorting.
     *
     * @param order - SortOrder that specifies order of list
     * @return returns requested list of devices, or null if there are none
     */
    List<PlayFiDevice2> getSpeakerList(int zone, SortOrder order, boolean orderMeansSkipFlag) {
        List<PlayFiDevice2> result;
        // This reads the networkInformation field directly rather than getActiveNetwork. It
        // returns null, not an empty list, when there is no network information or no devices.
        if (networkInformation != null && networkInformation.getDeviceCount() > 0) {
            result = networkInformation.getDevices(getCurrentDeviceId(), zone, order, orderMeansSkipFlag);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns the first external input of the device's speakers that is not "off".
     *
     * @param device: Device whose speakers are checked.
     * @return the external input, or "off" if none is active.
     */
    String getFirstActiveSource(PlayFiDevice2 device) {
        List<String> list = device.getDeviceIds();
        // An empty ID list, or all speakers reporting "off", both give "off". When there is no
        // network information, getExternalInput returns "off" for every speaker, so the result is
        // also "off".
        if (list.size() > 0){
            for (String str : list) {
                String source = getExternalInput(str);
                if (source.contentEquals("off")) {
                    continue;
                } else {
                    return source;
                }
            }
            return "off";
        } else {
            return "off";
        }
    }

    /**
     * Responsible for storing playback position from this point forward.
     *
     * @param startPosition: Position from where we are tracking playback movement.
     */
    void setPlaybackPosition(long startPosition, int zone){
        playbackPositions[zone] = startPosition;
    }

    /**
     * Responsible for pairing the remote or local device back up to the speaker the state was
     * last on.
     */
    synchronized void startPairing(
            PlayFiDevice2 device,
            int primaryVolumeSound,
            boolean play,
            InputSource2 source,
            boolean isCheckCompatibility, boolean isValid) throws PlayFiDevice2.DeviceException {
        if (device != null) {
            if (isCheckCompatibility) {
                checkCompatibility(device);
            }
            String deviceId = device.getPrimaryDeviceId();
            if (deviceId != null) {
                // primaryVolumeSound is used as the zone index throughout this method, for the
                // pairing state, volumes, zoneLocks and pendingRequests.
                setPairingState(PlayFiDevice.DeviceState.ATTEMPTING_TO_PAIR_STATE, primaryVolumeSound);
                // Only multi-speaker devices have a second ID. The speaker at index 1 is handed to
                // the handler so it can track the pairing state separately.
                if (device.getDeviceType() != PlayFiDevice2.DeviceType.SINGLE_DEVICE && device.getDeviceIds().size() > 1) {
                    String targetDeviceId = device.getDeviceIds().get(1);
                    postToHandler(new PairingStateRunnable(this, primaryVolumeSound, targetDeviceId));
                }

                setNetworkChanged(true);

                // Only a line-in pairing on the redistribution zone clears the shared device and
                // channel lists and reseeds that zone's volume from the first speaker. Every other
                // case pairs with whatever volumes already holds for the zone.
                if (primaryVolumeSound == zoneToNumber(Zone.REDISTRIBUTION_ZONE) && source == InputSource2.LINE_IN) {
                    synchronized (lock) {
                        deviceIds.clear();
                        outputChannels.clear();
                    }

                    int actual;
                    boolean auto = false;

                    List<String> list = device.getDeviceIds();
                    DeviceInfo deviceInfo = getActiveNetwork().getDevice(list.get(0));
                    if (deviceInfo != null) {
                        actual = Math.round(deviceInfo.getVolume());
                        auto = deviceInfo.isVolumeAuto();
                    } else {
                        actual = 25;
                    }
                    // A reported 255 is kept only when the volume is auto. Otherwise 255, or a
                    // missing device entry, falls back to 25. For example, a device at 40 seeds
                    // 40, while a non-auto device at 255 seeds 25.
                    if (auto || actual != 255) {
                        volumes[primaryVolumeSound] = actual;
                    } else {
                        volumes[primaryVolumeSound] = 25;
                    }
                }

                // Any pending request for the zone is dropped under that zone's own lock before
                // the pairing thread starts, so a stale request cannot run against the new
                // pairing.
                synchronized (zoneLocks[primaryVolumeSound]) {
                    pendingRequests[primaryVolumeSound] = null;
                }

                // A caller-asserted valid device, or one reported as available, takes the send
                // path. Everything else takes the pairWithPrimarySpeaker path. Both read volumes
                // at this point, so the volume seeding above has to come first.
                if (isValid || getDeviceAvailability(deviceId, primaryVolumeSound) == ConnectionStatus.AVAILABLE_TO_PAIR_OR_LINK) {
                    sendPairWithPrimarySpeaker(deviceId, volumes[primaryVolumeSound], play, source, primaryVolumeSound);
                } else {
                    pairWithPrimarySpeaker(deviceId, volumes[primaryVolumeSound], play, source, primaryVolumeSound);
                }
            }
        }
    }

    int getDeviceAttribute(String deviceId, String attributeValue){
        synchronized (zonesById) {
            PlayFiSession session = zonesById.get(deviceId);
            // An unknown device ID reads as 0.
            return session != null ? session.getAttribute(attributeValue) : 0;
        }
    }

    void addSpeakerWithSource(PlayFiDevice2 playFiDevice,
                              PlayFiDevice2 playFiDevice2,
                              String proposedSource)
            throws PlayFiDevice2.DeviceException {
        List<PlayFiDevice2> list = new ArrayList<>();
        list.add(playFiDevice2);
        sendGroupCommandWithName(playFiDevice, list, proposedSource);
    }

    /**
     * Starts a thread that changes the input source of the primary device.
     *
     * @param playFiDevice: the device whose input source is changed.
     * @param source: the input source to set.
     */
    void startSource(PlayFiDevice2 playFiDevice, String source)
            throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice);

        String primaryDeviceId = playFiDevice.getDeviceIds().get(0);
        String ipAddress = getIpAddressOfDevice(primaryDeviceId);
        // With no IP address for the primary device, no thread is started and the caller is not
        // told.
        if (ipAddress != null) {
            new Thread(new InputSourceChangeTask(this,
                    primaryDeviceId,
                    ipAddress,
                    source)).start();
        }
    }

    /**
     * Responsible for pairing to a speaker.
     *
     * @param primaryDeviceId: ID of the speaker we are attempting to pair with.
     * @param primaryVolumeSound:   Volume to set.
     * @param play:               Whether input source is streaming or not.
     * @param source:          Preferred input source.
     * @param zone:          Zone to pair.
     */
    private synchronized void sendPairWithPrimarySpeaker(
            String primaryDeviceId,
            int primaryVolumeSound,
            boolean play,
            InputSource2 source,
            int zone) {

        Logger.debug("sdk", "PlayFiSingleton - sendPairWithThePrimarySpeakerCommand Id [" + primaryDeviceId + "] - stopSearchingForDevices()");
        // Discovery is stopped and the zone thread started before the pairing thread runs, the
        // same order used by attemptToPairPreviousSpeaker.
        stopSearchingForDevices2();
        startZoneThread(zone);
        new Thread(new PairWithSpeakerRunnable(this, zone, primaryDeviceId, primaryVolumeSound, play, source)).start();
    }

    /**
     * Starts a thread for the primary device of the given PlayFi device.
     */
    void startDevice(PlayFiDevice2 playFiDevice) throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice);
        String ipAddress = getIpAddressOfDevice(playFiDevice.getPrimaryDeviceId());
        // As in startSource, a device without an IP address is skipped without any error.
        if (ipAddress != null){
            new Thread(new IpAddressRunnable(this, ipAddress)).start();
        }
    }

    void setOutputAt(int zone, ErrorCode err){
        zoneErrors[zone] = err;
    }

    void setCapabilityFlags(boolean isDCP, boolean isV4){
        // Each bit is set or cleared independently, so both flags are written on every call.
        setFlagBit(128, isDCP);
        setFlagBit(256, isV4);
    }
}
