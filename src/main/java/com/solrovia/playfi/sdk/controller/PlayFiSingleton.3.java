package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.SparseArray;
import android.util.SparseIntArray;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

class PlayFiSingleton {

    public static final int VOLUME_REPEAT_DELAY_SLOW = 224;

    private static final int SLOW_SPEED = 20;

    private static final String MBQOS_IS_ENABLED_FOR_COMMANDS = "mbqosisenabledforcommands";

    private static final String ADJUST_VOLUME_ON_CONNECTION = "com.solrovia.playfi.adjust_volume_on_connection";

    private static final int ZONE_COUNT = 7;

    private static boolean enabled = true;

    private boolean started;

    private boolean initialized;

    private boolean initialized2;

    private boolean active2;

    private boolean running2;

    private boolean connected;

    private boolean active;

    private boolean ready2;

	private boolean reconnecting[];

	boolean discoveryActive;

	private boolean adjustVolumeOnConnection;

    private boolean ipAddressChanged;

	private boolean connectionPending;

	private boolean deviceIdChanged;

	private boolean busy;

    private int activeZones;

	private int lastUnpairedZone;

    private int count;

    private int volumeStep;

    private int pendingRequests2;

    private Handler handler;

    private InetAddress localAddress;

    private InetAddress broadcastAddress;

    private Context context;

    private Boolean cachedAmazonFlag;

    private Boolean cachedAvsFlag;

    private Boolean bluetoothEnabled;

    private final HashMap<String, SparseIntArray> channelVolumes;

    private final List<StateListener> deviceListeners;

    private final List<SourceListener> deviceListeners2;

    private final List<PlayFiSessionListener> callbacks;

    private final TreeMap<String, PlayFiSession> zonesById;

    private final TreeMap<String, ConnectionRecord> connectionRecords;

    private final TreeMap<String, ProfileEntry> announcementRecords;

    final SparseArray<Runnable> pendingTasks;

    private final List<Handler2> actions;

    private final List<MusicSource> groups;

	private final Object lock;

	private final Object deviceLock;

    final Map<String, Boolean> deviceAvailability;

    /**
     * A lock for device Availability List
     */
    final Object listLock;

    private final List<String> deviceIds;

    private final SparseArray<HashMap<String, String>> deviceNameCache;

    CommandSenderReceiverThread[] channels;

    private ReconnectionThread[] reconnectionThreads;

    private ConnectivityCheckerThread[] connectivityCheckers;

    private int[] primaryZoneIds;

    int[] alternateZoneIds;

    private PlayFiDevice.DeviceState[] deviceStates;

    private String[] channelNames;

    /**
     * The time at which each zone was last updated.
     */
    private long[] zoneTimestamps;

    private String[] deviceStatuses;

    private WifiManager wifiManager;

    private List<Map<String, Boolean>> deviceFlagMaps;

    /**
     * Private locks on each zone (synchronization locks)
     */
    private Object[] zoneLocks;

    /**
     * Private current status' for each zone.
     */
    private ControllerEvent[] pendingRequests;

    private Zone currentZone;

    private String currentSsid;

	private String currentDeviceId2;

    private DeviceGroupManager settingsStore;

    private String deviceName;

    private BluetoothAdapter bluetoothAdapter;

    private NetworkInfo2 networkInformation;

    private NetworkInfo2 backupNetworkInformation;

    private PlayFiController2 listener;

    private ControllerCallback controllerCallback;

    private PlayFiSession activeZone;

    private long lastCheckTime;

    private String groupId;

    private AnnouncementBroadcaster announcementBroadcaster;

    /**
     * Keeps a listener with the attribute map it was registered with.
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
     * Keeps a source with the attribute map it was registered with.
     */
    private class ConnectionRecord {

        private final Attributes source;

        private final Map<String, String> attributes;

        ConnectionRecord(Attributes source, Map<String, String> attributes) {
            this.source = source;
            this.attributes = attributes;
        }
    }

    void incrementRequestCount() {
        pendingRequests2++;
    }

    void setBackgroundState(boolean active) {
        initialized2 = active;
    }

    public boolean isStarted() {
        return started;
    }

    void setNetworkChanged(boolean connected) {
        this.connected = connected;
    }

    NetworkInfo2 getActiveNetwork() {
        // While busy, callers read the backup snapshot. isDeviceOnline and getDeviceVolume ignore
        // this and always read the primary one.
        if (busy) {
            return backupNetworkInformation;
        }
        return networkInformation;
    }

    int getPreviousVolume(String deviceIdentifier) {
        NetworkInfo2 activeNetwork = getActiveNetwork();

        if (activeNetwork == null) {
            Logger.error("sdk", "PlayFiSingleton - getPreviousVolumeOfDevice() failed since there is no network information!");
            return 0;
        }

        // The stored volume is a float and is rounded to the nearest int, e.g. 42.5 becomes 43.
        return Math.round(activeNetwork.getPreviousVolume(deviceIdentifier));
    }

    boolean isDeviceOnline(String deviceIdentifier) {
        return (networkInformation != null) && networkInformation.isOnline(deviceIdentifier);
    }

    boolean isUpdateInProgress(String deviceIdentifier) {
        NetworkInfo2 activeNetwork = getActiveNetwork();

        if (activeNetwork == null) {
            Logger.error("sdk", "PlayFiSingleton - updateInProgressForDevice() failed since there is no network information!");
            return false;
        }

        return activeNetwork.isUpdateInProgress(deviceIdentifier);
    }

    String getIpAddressOfDevice(String deviceIdentifier) {
        NetworkInfo2 activeNetwork = getActiveNetwork();

        if (activeNetwork == null) {
            Logger.error("sdk", "PlayFiSingleton - getIPAddressOfDevice() failed since there is no network information!");
            return null;
        }

        return activeNetwork.getIpAddress(deviceIdentifier);
    }

    int[] getMcuVersion(String deviceIdentifier) {
        NetworkInfo2 activeNetwork = getActiveNetwork();

        if (activeNetwork == null) {
            Logger.error("sdk", "PlayFiSingleton - getMCUVersionIntOfDeviceGivenAnId() failed since there is no network information!");
            return null;
        }

        return activeNetwork.getMcuVersion(deviceIdentifier);
    }

    void fetchDeviceSettings(PlayFiDevice2 target) {
        String deviceIdentifier = target.getPrimaryDeviceId();

        String ipAddress = getIpAddressOfDevice(deviceIdentifier);

        if (ipAddress != null) {
            // Does nothing when the device's IP is unknown. The request runs on its own new
            // thread, so the call returns at once.
            new Thread(new TransportRepeatTask(this, ipAddress, deviceIdentifier)).start();
        }
    }

    void fetchDeviceInfo(PlayFiDevice2 target) {
        String deviceIdentifier = target.getPrimaryDeviceId();

        String ipAddress = getIpAddressOfDevice(deviceIdentifier);

        if (ipAddress != null) {
            new Thread(new ShuffleTask(this, ipAddress, deviceIdentifier)).start();
        }
    }

    void fetchDeviceStatus(PlayFiDevice2 target) {
        String deviceIdentifier = target.getPrimaryDeviceId();

        String ipAddress = getIpAddressOfDevice(deviceIdentifier);

        if (ipAddress != null) {
            new Thread(new PreviousTrackTask2(this, ipAddress, deviceIdentifier)).start();
        }
    }

    /**
     * True only when the number from attemptToPairPreviousSpeaker for the version string's digits
     * is strictly greater than 245000; equal counts as not stale.
     */
    synchronized boolean isStaleDevice(PlayFiDevice2 device) {
        return attemptToPairPreviousSpeaker(extractDigits(device.getVersionString())) > 245000;
    }

    synchronized boolean isChannelActive(int channel) {
        return channels[channel] != null;
    }

    /**
     * Removes and returns the update flag stored for the device.
     */
    Boolean removeUpdateFlag(String deviceID) {
        synchronized (listLock){
            // Returns null when no flag was stored for the id.
            return deviceAvailability.remove(deviceID);
        }
    }

    int getZoneVersion(String presetName) {
        synchronized(zonesById) {
            PlayFiSession deviceZone = zonesById.get(presetName);
            // Unknown presets report version 0.
            return deviceZone != null ? deviceZone.getVersion() : 0;
        }
    }

    void completeZoneUpdate(String presetName) {
        synchronized(zonesById) {
            PlayFiSession deviceZone = zonesById.get(presetName);

            if (deviceZone != null) {
                deviceZone.completeUpdate();
            }
        }
    }

    boolean refreshIpAddress() {
        InetAddress oldAddressOfThisDevice = localAddress;

        boolean ipAddressChanged = false;

        if (context == null) {
            Logger.warn("sdk", "PlayFiSingleton - setIpAddressOfThisDevice - mContext was NULL");
            return false;
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // WifiInfo packs the address with the first octet in the lowest byte, so 0x0101A8C0 yields
        // p1=192, p2=168, p3=1, p4=1, i.e. 192.168.1.1. A result of 0 becomes 0.0.0.0.
        int ip = wifiInfo.getIpAddress();

        // extract each byte in integer
        int p1 = ip & 0xFF;
        int p2 = (ip>>8) & 0xFF;
        int p3 = (ip>>16) & 0xFF;
        int p4 = (ip>>24) & 0xFF;

        try {
            // The null locale keeps the digits ASCII whatever the user's locale is, so getByName
            // always gets a numeric literal and does no DNS lookup.
            String formattedIpAddress = String.format((Locale) null, "%d.%d.%d.%d", p1, p2, p3, p4);
            localAddress = InetAddress.getByName(formattedIpAddress);
            if(localAddress != null){
                Logger.info("sdk", "PlayFiSingleton - setIpAddressOfThisDevice() -> Ipaddress was just set to: " + localAddress.getHostAddress());
                Logger.info("sdk", "PlayFiSingleton - setting BroadcastAddress after Setting IP Address");
                if(getWifiManager() != null) {
                    updateBroadcastAddress();
                }
            }else{
                Logger.debug("sdk", "PlayFiSingleton - setIpAddressOfThisDevice() -> Ipaddress was null somehow!!");
            }
            // The field is set on every successful parse, but the returned local value is true
            // only when a previous address existed and differs from the new one, so the first call
            // always returns false.
            this.ipAddressChanged = true;
            Logger.verbose("sdk", "setIpAddressOfThisDevice - previousIpAddress: " + oldAddressOfThisDevice + ", mAddressOfThisDevice: " + localAddress);
            if (oldAddressOfThisDevice != null && localAddress != null && !oldAddressOfThisDevice.equals(localAddress)) {
                ipAddressChanged = true;
            }
        } catch (UnknownHostException e) {
            Logger.error("sdk", "PlayFiSingleton - UnknownHostException when trying to make InetAddress object", e);
        }
        Logger.verbose("sdk", "setIpAddressOfThisDevice - ipAddressChanged: " + ipAddressChanged);
        return ipAddressChanged;
    }

    void clearIpAddress() {
        Logger.warn("sdk", "PlayFiSingleton - clearIpAddressOfThisDevice()");
        try
        {
            localAddress = InetAddress.getByName("0.0.0.0");
        }catch(UnknownHostException e){
            e.printStackTrace();
        }
    }

    /**
     * May be null until updateBroadcastAddress has run from refreshIpAddress.
     */
    InetAddress getBroadcastAddress2() {
        return broadcastAddress;
    }

    private boolean sendMultichannelSwitch(String deviceIdentifier) {
        String ipAddress = getIpAddressOfDevice(deviceIdentifier);

        boolean flag = isReady();

        SSLSocketJNI sslSocketJNI = new SSLSocketJNI();

        return sslSocketJNI.multichannelSwitch(ipAddress, flag);
    }

    private void notifyGroupsChanged(List<PlayFiSession> zones, String errorReason) {
        synchronized(callbacks) {
            // Callbacks are posted to handler and run on its thread, after this method returns.
            // The lock only guards iteration over the list.
            for (final PlayFiSessionListener callback : callbacks) {
                handler.post(new ListSuccessRunnable(this, callback, zones, errorReason));
            }
        }
    }

    private void notifyStatusListeners(String errorReason) {
        synchronized(callbacks) {
            for (final PlayFiSessionListener callback : callbacks) {
                handler.post(new StringFailureRunnable(this, callback, errorReason));
            }
        }
    }

    void setFourthFlag(boolean enabled) {
        setLinkFlag(4, enabled);
    }

    void setEighthFlag(boolean enabled) {
        setLinkFlag(8, enabled);
    }

    void setFirstFlag(boolean enabled) {
        setLinkFlag(1, enabled);
    }

    void setSecondFlag(boolean enabled) {
        setLinkFlag(2, enabled);
    }

    void initialize(Context base, PlayFiController2 listener, boolean active, int activeZones, int unpairedZones, int  volumeStep) {
        // Full setup happens only on the first call, while context is still null. Later calls only
        // re-run initialize(base) and the common steps below.
        if (context == null) {
            initialize(base);

            running2 = active;

            PackageManager manager = context.getPackageManager();

            boolean debug = false;

            try {
                debug = (manager.getApplicationInfo(context.getPackageName(), 0).flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (PackageManager.NameNotFoundException ignored) {}

            if (debug) {
                Logger.setDebugLogging(true);
                Logger.setVerboseLogging(true);
            }

            NativeLibraryLoader.loadLibraries();
            initAnalytics();
            hasBluetooth();
            setVolumeController(listener);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(base);
            // The flag defaults to true when never stored. Enabled gives count 224, disabled gives
            // 0, and all four channels (0..3) get the flag through setMute.
            initialized = settings.getBoolean(MBQOS_IS_ENABLED_FOR_COMMANDS, true);
            if (initialized) {
                count = VOLUME_REPEAT_DELAY_SLOW;
            } else {
                count = 0;
            }
            adjustVolumeOnConnection = settings.getBoolean(ADJUST_VOLUME_ON_CONNECTION, true);
            if (this.listener != null) {
                for (int channel = 0; channel < 4; channel++) {
                    this.listener.setMute(initialized, channel);
                }
            }
        } else {
            initialize(base);
        }

        // set up logging
        if (base != null) {
            // This runs on every call and sets debug logging from base's debuggable flag,
            // replacing the value chosen in the first-call block.
            PackageManager manager = base.getPackageManager();

            boolean debug = false;

            try {
                debug = (manager.getApplicationInfo(base.getPackageName(), 0).flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (PackageManager.NameNotFoundException ignored) { }

            Logger.setDebugLogging(debug);
        }

        // The Wi-Fi monitor is started, and the zone counts and volume step are overwritten, on
        // every call, not only the first.
        startWifiMonitor();

        this.activeZones = activeZones;
        this.lastUnpairedZone = unpairedZones;
        this.volumeStep = volumeStep;

        loadVolumeNormalizationTable(base);
    }

    void setMbqosEnabled(boolean enabled) {
        initialized = enabled;
        // This keeps count and the four channels in step with the flag, the same way initialize
        // does.
        if (enabled) {
            count = VOLUME_REPEAT_DELAY_SLOW;
        } else {
            count = 0;
        }
        if (listener != null) {
            for (int channel = 0; channel < 4; channel++) {
                listener.setMute(enabled, channel);
            }
        }
        // Without a context the change is not persisted and is lost on restart. apply() writes
        // asynchronously.
        if (context != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(MBQOS_IS_ENABLED_FOR_COMMANDS, enabled);
            editor.apply();
        }
    }

    public String getUserId() {
        return currentSsid;
    }

    Context getContext() {
        return context;
    }

    List<DeviceGroup> getDevices() {
        return settingsStore.getGroups();
    }

    void setZoneMode(Zone zone) {
        currentZone = zone;
    }

    void setDeviceName(String deviceName) {
        // A new name clears the active flag.
        this.deviceName = deviceName;
        this.active = false;
    }

    void setVolumeController(PlayFiController2 listener) {
        this.listener = listener;
    }

    void setControllerCallback(ControllerCallback controllerCallback) {
        this.controllerCallback = controllerCallback;
    }

    // Steps the volume down by 6, not going below 0.
    synchronized void syncVolume(int channel) {
        NetworkInfo2 activeNetwork = getActiveNetwork();

        if (activeNetwork != null) {
            int newVolume;
            PlayFiSession preset = this.listener.getPlaybackState();
            boolean somethingPlaying = preset != null;
            String presetName = null;
            if (preset != null) {
                presetName = preset.getName();
            }
            if (somethingPlaying) {
                newVolume = getPresetZone(presetName);
            } else {
                newVolume = getVolume2(channel);
            }
            // 255 means the volume is unknown, and the volume is then left unchanged.
            if (newVolume != 255) {

                // Clamped at zero: 10 becomes 4, but 4 becomes 0 rather than -2.
                if (newVolume >= 6) {
                    if (somethingPlaying) {
                        setPresetValue(presetName, newVolume - 6);
                    } else {
                        setGlobalVolumeLevel2(newVolume - 6, channel);
                    }
                } else {
                    if (somethingPlaying) {
                        setPresetValue(presetName, 0);
                    } else {
                        setGlobalVolumeLevel2(0, channel);
                    }
                }

            }
        }

    }

    int getAveragePreviousVolume(PlayFiDevice2 device) {
        List<String> ids = device.getDeviceIds();

        int volume = 0;

        // An empty id list returns 0. Integer division truncates, so 33 and 34 average to 33.
        if (ids.size() > 0) {
            for (String id : ids) {
                volume += getPreviousVolume(id);
            }

            volume /= ids.size();
        }

        return volume;
    }

    void setSleepState(boolean active) {
        synchronized(lock) {
            cachedAvsFlag = active;
        }
    }

    void requestRedistributionState(boolean enable) {
        int zoneId = getZoneId(Zone.REDISTRIBUTION_ZONE);

        // Reset to null (unknown) before the task starts, so no earlier value is read while the
        // new state is pending.
        synchronized(lock) {
            cachedAvsFlag = null;
        }

        new Thread(new RedistributionStateTask(this, zoneId, enable)).start();
    }

    boolean requestAlexaLogout(PlayFiDevice2 target) throws PlayFiDevice2.DeviceException {
        checkCompatibility(target);

        // get(0) throws IndexOutOfBoundsException for a device with no ids. With no known IP the
        // call returns false without contacting the device.
        String ipAddress = getIpAddressOfDevice(target.getDeviceIds().get(0));

        boolean flag = isReady();

        return ipAddress != null && new SSLSocketJNI().requestAlexaServiceLogoutNegotiation(ipAddress, flag, SLOW_SPEED);
    }

    String[] requestAlexaProductMetadata(PlayFiDevice2 target) throws PlayFiDevice2.DeviceException {
        checkCompatibility(target);

        String ipAddress = getIpAddressOfDevice(target.getDeviceIds().get(0));

        boolean flag = isReady();

        // Returns null both when the IP is unknown and when the negotiation yields nothing.
        return ipAddress != null ? new SSLSocketJNI().requestAlexaServiceProductMetadataNegotiation(ipAddress, flag, SLOW_SPEED) : null;
    }

    private MusicSource findZoneGroup(PlayFiDevice2 device) {
        synchronized (groups) {
            for (MusicSource group: groups) {
                if (group.containsDevice(device)) {
                    return group;
                }
            }
        }

        return null;
    }

    private boolean matchesZoneId(int zoneId) {
        // -1 marks an empty slot and never matches, even when zoneId is -1. The alternate ids are
        // read under the pendingTasks lock because another thread writes them under it. Both
        // arrays need at least ZONE_COUNT entries.
        for (int index = 0; index < ZONE_COUNT; index += 1) {
            int primaryId = primaryZoneIds[index];
            int alternateId;

            synchronized (pendingTasks) {
                alternateId = alternateZoneIds[index];
            }

            if ((primaryId != -1 && zoneId == primaryId) || (alternateId != -1 && zoneId == alternateId)) {
                return true;
            }
        }

        return false;
    }

    InetAddress getIpAddress2() {
        if (localAddress == null || localAddress.getHostAddress().equals("0.0.0.0")) {
            refreshIpAddress();

            if (localAddress == null || localAddress.getHostAddress().equals("0.0.0.0")) {
                updateIpAddress();
            }
        }

        return localAddress;
    }

    InputFilter[] createInputFilters() {
        // Names are capped at 20 characters before NameInputFilter sees them.
        return new InputFilter[] {
                new InputFilter.LengthFilter(20),
                new NameInputFilter(this)
        };
    }

    void sendPowerRequest(PlayFiDevice2 source, boolean activate) throws PlayFiDevice2.DeviceException {
        // Uses the device's own id rather than its primary device id to look up the address.
        // Nothing happens if no address is known.
        if (isRedistributionInProgress2(source, activate)) {
            String deviceIdentifier = getIpAddressOfDevice(source.getId());

            if (deviceIdentifier != null) {
                new Thread(new StopRedistributionTask(this, deviceIdentifier, source)).start();
            }
        }
    }

    boolean requestAlexa3PDALogout(PlayFiDevice2 source) throws PlayFiDevice2.DeviceException {
        checkCompatibility(source);

        String deviceIdentifier = getIpAddressOfDevice(source.getDeviceIds().get(0));

        boolean flag = isReady();

        SSLSocketJNI sslSocketJNI = new SSLSocketJNI();

        return deviceIdentifier != null && sslSocketJNI.requestAlexa3PDAServiceLogoutNegotiation(deviceIdentifier, flag, SLOW_SPEED);
    }

    void requestAlexaSetup(PlayFiDevice2 source) throws PlayFiDevice2.DeviceException {
        checkCompatibility(source);

        String deviceIdentifier = source.getPrimaryDeviceId();

        String ipAddress = getIpAddressOfDevice(deviceIdentifier);

        if (ipAddress != null) {
            new Thread(new AlexaSetupTask(this, ipAddress, deviceIdentifier)).start();
        }
    }

    String[] getDeviceInfo(PlayFiDevice2 source) throws PlayFiDevice2.DeviceException {
        String ipAddress;
        String deviceIdentifier;

        String[] results = null;

        checkCompatibility(source);

        boolean flag = isReady();

        SSLSocketJNI sslSocketJNI = new SSLSocketJNI();

        // check each device info until we get all valid info
        if (PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES == source.getDeviceCategory()) {
            for (String deviceId : source.getDeviceIds()) {
                ipAddress = getIpAddressOfDevice(deviceId);

                if (ipAddress != null) {
                    results = sslSocketJNI.requestAlexa3PDAServiceGetInfoNegotiation(ipAddress, flag, SLOW_SPEED);
                }

                if (results != null && !results[1].equals("") && !results[2].equals("") && !results[3].equals("")) {
                    break;
                }
            }
        } else {
            // get single IP address
            deviceIdentifier = source.getDeviceIds().get(0);

            ipAddress = getIpAddressOfDevice(deviceIdentifier);

            if (ipAddress != null) {
                results = sslSocketJNI.requestAlexa3PDAServiceGetInfoNegotiation(ipAddress, flag, SLOW_SPEED);
            }
        }

        return results;
    }

    boolean setSleepMode(PlayFiDevice2 source, boolean enable) throws PlayFiDevice2.DeviceException {
        checkCompatibility(source);

        String ipAddress = getIpAddressOfDevice(source.getDeviceIds().get(0));

        boolean flag = isReady();

        SSLSocketJNI sslSocketJNI = new SSLSocketJNI();

        return ipAddress != null && sslSocketJNI.setSleepModeNegotiation(ipAddress, enable, flag, SLOW_SPEED);
    }

    boolean requestSoundStartEnabled(PlayFiDevice2 source, boolean enable) throws PlayFiDevice2.DeviceException {
        checkCompatibility(source);

        String deviceIdentifier = getIpAddressOfDevice(source.getDeviceIds().get(0));

        boolean flag = isReady();

        SSLSocketJNI sslSocketJNI = new SSLSocketJNI();

        return deviceIdentifier != null && sslSocketJNI.requestAlexaServiceSetRequestSoundStartEnabledNegotiation(deviceIdentifier, enable, flag, SLOW_SPEED);
    }

    boolean requestSoundEndEnabled(PlayFiDevice2 source, boolean enable) throws PlayFiDevice2.DeviceException {
        checkCompatibility(source);

        String ipAddress = getIpAddressOfDevice(source.getDeviceIds().get(0));

        boolean flag = isReady();

        SSLSocketJNI socket = new SSLSocketJNI();

        return ipAddress != null && socket.requestAlexaServiceSetRequestSoundEndEnabledNegotiation(ipAddress, enable, flag, SLOW_SPEED);
    }

    boolean removeStereoPairPreset(PlayFiDevice2 pair, boolean checkRedistribution) throws PlayFiDevice2.DeviceException {
        if (checkRedistribution) {
            checkCompatibility(pair);
        }

        // Anything but a single device is accepted, and each side is handled only if the id list
        // reaches that index.
        if (pair.getDeviceCategory() == PlayFiDevice2.DeviceType.SINGLE_DEVICE) {
            Logger.error("sdk", "PlayFiSingleton - removeStereoPairPreset - stereoPair was not a stereo pair! stereoPair.getDeviceCategory(): " + pair.getDeviceCategory());

            return false;
        }

        String masterId = pair.getId();
        String name = pair.getName();

        List<String> ids = pair.getDeviceIds();

        String leftDeviceId = ids.size() > 0 ? ids.get(0) : null;
        StereoChannel leftInfo = leftDeviceId != null ? pair.getStereoChannel(leftDeviceId) : null;

        String rightDeviceId = ids.size() > 1 ? ids.get(1) : null;
        StereoChannel rightInfo = rightDeviceId != null ? pair.getStereoChannel(rightDeviceId) : null;

        boolean leftResult = false;

        if (leftDeviceId != null) {
            // The preset name is the pair's name followed directly by its id. Each side gets
            // exactly one retry.
            leftResult = removeFromMultichannel(leftDeviceId, name + masterId, leftInfo);

            if (!leftResult) {
                Logger.error("sdk", "PlayFiSingleton - removeStereoPairPreset - firstDeviceId: " + leftDeviceId + " failed to remove! Retrying");

                leftResult = removeFromMultichannel(leftDeviceId, name + masterId, leftInfo);

                Logger.error("sdk", "PlayFiSingleton - removeStereoPairPreset - firstDeviceId: " + leftDeviceId + ", Retry Success? " + leftResult);
            }
        }

        boolean rightResult = false;

        if (rightDeviceId != null) {
            rightResult = removeFromMultichannel(rightDeviceId, name + masterId, rightInfo);

            if (!rightResult) {
                Logger.error("sdk", "PlayFiSingleton - removeStereoPairPreset - secondDeviceId: " + rightDeviceId + " failed to remove! Retrying");

                rightResult = removeFromMultichannel(rightDeviceId, name + masterId, rightInfo);

                Logger.error("sdk", "PlayFiSingleton - removeStereoPairPreset - secondDeviceId: " + rightDeviceId + ", Retry Success? " + rightResult);
            }
        }

        // Success on either side counts as success for the pair.
        boolean result = leftResult || rightResult;

        if (result) {
            // Polls the speaker list for up to 10 attempts about a second apart, waiting for the
            // pair's id to disappear. The result is returned the same way whether or not it ever
            // disappears.
            for (int attempts = 0; attempts < 10; attempts += 1) {
                // try to find the device in our list.
                boolean deviceRemoved = true;

                List<PlayFiDevice2> devices =  getSpeakerList(0, SortOrder.ALPHABETICAL, true);

                if (devices != null) {
                    for (PlayFiDevice2 device : devices) {
                        if (device.getId().contentEquals(masterId)) {
                            deviceRemoved = false;
                            Logger.debug("sdk", "removeStereoPairPreset - Found " + name + ", ID: " + masterId);
                            break;
                        }
                    }
                }
                if (!deviceRemoved) {
                    try {
                        Logger.debug("sdk", "removeStereoPairPreset - Checking for " + name + ", ID: " + masterId + ", i: " + attempts);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Logger.error("sdk", "InterruptedException when waiting for stereo pair");
                    }
                } else {
                    return result;
                }

            }
        }

        return result;
    }

    synchronized void sendUnlinkRequest(PlayFiDevice2 device, int channel, boolean check) throws PlayFiDevice2.DeviceException {
        // Without network information nothing is sent and no exception is thrown. Otherwise one
        // thread is started per device id.
        if (getActiveNetwork() == null) {
            Logger.error("sdk", "PlayFiSingleton - sendUnlinkRequest() failed since there is no network information!");
        } else {
            if (check) {
                checkCompatibility(device);
            }

            for (String deviceIdentifier : device.getDeviceIds()) {
                sendUnlinkRequest(deviceIdentifier, channel);
            }
        }
    }

    synchronized void sendUnlinkRequest(String deviceIdentifier, int channel) {
        new Thread(new UnlinkTask(this, channel, deviceIdentifier)).start();
    }

    void setPendingPower(boolean on) {
        synchronized(lock) {
            cachedAmazonFlag = on;
        }
    }

    Boolean getStereoPairState() {
        synchronized(deviceLock) {
            return bluetoothEnabled;
        }
    }

    /**
     * Returns the live list itself, not a copy, so callers iterate it outside lock.
     */
    List<String> getDeviceIds() {
        synchronized(lock) {
            return deviceIds;
        }
    }

    synchronized void setChannelName(String channelName, int channel) {
        channelNames[channel] = channelName;
    }

    void setVolumeLabel(String status, int channel) {
        deviceStatuses[channel] = status;
    }

    InputSource2 getChannel(int channel) {
        // Null when no command thread exists for the channel.
        if (channels[channel] != null) {
            return channels[channel].getInputSource();
        }
        return null;
    }

    /**
     * Recording an update also ends the discovery phase.
     */
    synchronized void markUpdated(int channel) {
        zoneTimestamps[channel] = System.currentTimeMillis();
        discoveryActive = false;
    }

    void setReconnecting(boolean reconnectingNow, int channel) {
        // RECONNECT_STARTED is posted only on the transition from not reconnecting to
        // reconnecting, not on repeated true calls.
        if (reconnectingNow && !reconnecting[channel]) {
            postControllerEvent(ControllerEvent.RECONNECT_STARTED, null, channel);
        }
        reconnecting[channel] = reconnectingNow;
    }

    synchronized void clearPresetCache(int index) {
        // Throws NullPointerException if no cache map exists for the index.
        deviceNameCache.get(index).clear();
    }

    ControllerEvent getStatus(int zoneId) {
        synchronized(zoneLocks[zoneId]) {
            return pendingRequests[zoneId];
        }
    }

    boolean removeAnnouncementRecord(String key) {
        synchronized(announcementRecords) {
            return announcementRecords.remove(key) != null;
        }
    }

    boolean removeConnectionRecord(String key) {
        synchronized(connectionRecords) {
            return connectionRecords.remove(key) != null;
        }
    }

    int getSignalStrength(PlayFiDevice2 device) {
        List<String> ids = device.getDeviceIds();

        int strength = 0;
        int count = 0;

        if (ids.size() > 0) {
            for (String id : ids) {
                int volume = getVolumeOfDevice2(id);

                // Only readings in 0..100 count: 40, 255 and 61 give (40+61)/2 = 50. If none is
                // valid the result is 255, while an empty id list gives 0.
                if (volume >= 0 && volume <= 100) {
                    strength += volume;
                    count += 1;
                }
            }

            if (count > 0) {
                strength = strength / count;
            } else {
                strength = 255;
            }
        }

        return strength;
    }

    void setEncryption(PlayFiDevice2 device) {
        String deviceIdentifier = device.getPrimaryDeviceId();

        String ipAddress = getIpAddressOfDevice(deviceIdentifier);

        if (ipAddress != null) {
            new Thread(new EncryptionTask(this, ipAddress, deviceIdentifier)).start();
        }
    }

    float getDeviceVolume(String deviceIdentifier) {
        NetworkInfo2 activeNetwork = networkInformation;

        if (activeNetwork != null) {
            return activeNetwork.getPreviousVolume(deviceIdentifier);
        }

        // -1 marks "no network information", unlike getPreviousVolume, which returns 0 in that
        // case.
        return -1f;
    }

    void notifyZoneUpdate(int zoneId) {
        // Updates for the redistribution and rear-channel zones are never passed to the listener.
        if (listener != null && zoneId != getZoneId(Zone.REDISTRIBUTION_ZONE) && zoneId != getZoneId(Zone.REAR_CHANNEL_ZONE)) {
            listener.onZoneUpdate(zoneId);
        }
    }
}
