package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

class PlayFiSingleton
{
    private static boolean enabled = true;
    private PlayFiGroup currentGroup;
    private StreamManager streamManager;
    private SourceManager sourceManager;
    private WifiManager wifiManager;
    private InetAddress hostAddress;
    // Bit set of link flags, see setLinkFlag / isLinkFlagSet
    private int linkFlags;
    private SessionLog sessionLog;
    private int socketNum;
    boolean restartInProgress;
    private boolean restarting;
    private boolean bluetoothConnectRequest;
    private boolean pendingReset;
    private Context context;
    private boolean reloadPlayerList;
    private String serviceGroupUdn;
    private BluetoothAdapter bluetoothAdapter;
    private boolean bluetoothConnectedMuted;
    private com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
    private NetworkInformation networkInformation;
    private NetworkInformation previousNetworkInformation;
    private boolean announcing;
    private String macAddress;
    private int retryCount;
    private Boolean cachedSupportState;
    private boolean scanning;
    private boolean busy;
    private boolean started;
    private Boolean cachedWifiState;
    private boolean discovering;
    private final String logTag;
    private final String logPrefix;
    private final HashMap<String, SparseIntArray> deviceLevelMaps;
    private final HashMap<String, SparseIntArray> deviceVolumeMaps;
    private final List<StatusListener> statusListeners;
    private final List<LinkListener> linkListeners;
    private final List<OutputListener> outputListeners;
    private final List<RequestListener> requestListeners;
    private final TreeMap<String, List<DeviceLink>> deviceLinks;
    private final TreeMap<String, PlayFiGroup> groups;
    private final TreeMap<String, KnownDevice> knownDevices;
    private final List<GroupListener> groupListeners;
    private final TreeMap<String, ConnectionRecord> connectionRecords;
    private final TreeMap<String, ProfileEntry> profiles;
    final SparseArray<Runnable> pendingRemovals;
    private final List<HostListener> hostListeners;
    private final Object stateLock;
    private final int timeoutMs;
    private final Object inputChannelLock;
    private final List<String> pendingDeviceIds;
    private final List<String> knownDeviceIds;
    private final Object deviceLock;
    final Object listenerLock;
    final Map<String, Boolean> deviceStates;
    private final SparseArray<List<String>> zoneDeviceLists;
    private final SparseArray<HashMap<String, String>> zoneLinkStates;
    private ServiceGroupZone currentZone;
    final Object zoneDeviceLock;
    private String statusText;
    private InetAddress unspecifiedAddress;
    CommandSenderReceiverThread[] channels;
    private ReconnectionThread[] reconnectionThreads;
    private ConnectivityCheckerThread[] connectivityCheckers;
    private int[] zoneIndices;
    private int[] zoneGroupIds;
    int[] zoneSourceIds;
    private ControllerStatus.PairingState[] pairingStates;
    private String[] zoneSpeakerIds;
    private List<b.h.g.d_2<Boolean, String>> zoneMessages;
    private String[] zoneSourceNames;
    String[] zoneDeviceIds;
    private long[] zoneTimestamps;
    int[] targetVolumes;
    private int[] volumes;
    private boolean[] pendingFlags;
    private boolean[] zoneEnabled;
    private boolean[] communicationLost;
    private long[] pairedTimes;
    private boolean[] zoneMutedFlags;
    private boolean[] zoneReadyFlags;
    private String[] zoneLabels;
    private ZoneError[] zoneErrors;
    private List<Map<String, Boolean>> zoneFlagMaps;
    private Object[] zoneLocks;
    private ConnectionStatus[] zoneConnectionStatus;
    private String inputChannel;
    private int connectionMode;
    private List<Object> pendingCommands;
    private boolean initialized;
    private int deviceFlags;
    private DeviceCache deviceCache;
    private final List<NotificationListener> notificationListeners;
    private int pendingZone;
    private int activeZone;
    private int selectedZone;
    private boolean suspended;
    private Handler handler;

    private class ProfileEntry
    {
        private final DeviceEventListener listener;
        private final Map<String, String> deviceList;

        ProfileEntry(DeviceEventListener listener, Map<String, String> deviceList)
        {
            this.listener = listener;
            this.deviceList = deviceList;
        }
    }

    private class DeviceLink
    {
        private final LinkCallback callback;
        private final int zoneToLink;
        private final Map<String, Integer> deviceList;

        DeviceLink(LinkCallback callback, int zoneToLink, Map<String, Integer> deviceList)
        {
            this.callback = callback;
            this.zoneToLink = zoneToLink;
            this.deviceList = deviceList;
        }
    }

    boolean isCurrentDeviceAvailable()
    {
        NetworkInformation info = getNetworkInformation();
        String deviceId = getCurrentDeviceId();
        if (info != null && deviceId != null)
        {
            return info.hasDevice(deviceId);
        }
        return false;
    }

    void setInputChannel(String inputChannel)
    {
        SessionLog log = sessionLog;
        if (log != null)
        {
            log.append("[sdk] Input Channel Set [" + inputChannel + "]");
        }
        // The log entry is written before the lock, and the field is written under
        // inputChannelLock.
        synchronized (inputChannelLock)
        {
            this.inputChannel = inputChannel;
        }
    }

    boolean isRestarting()
    {
        return restarting;
    }

    int getSelectedZone()
    {
        return selectedZone;
    }

    // True when the Wi-Fi network is connected, or when no Wi-Fi network is known at all
    boolean isWifiUsable()
    {
        Context ctx = context;
        if (ctx == null)
        {
            return false;
        }
        NetworkInfo[] allNetworkInfo = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        // A null or empty network list counts as unusable. When the list is non-empty, only the
        // first Wi-Fi entry decides, by its connected state.
        if (allNetworkInfo != null && allNetworkInfo.length != 0)
        {
            for (NetworkInfo info : allNetworkInfo)
            {
                if (info.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    if (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                    {
                        return true;
                    }
                    return false;
                }
            }
            // No Wi-Fi entry among known networks is treated as usable.
            return true;
        }
        return false;
    }

    // Counts the paired zones, leaving out the given zone unless it is -1
    int countPairedZones(int excludedZone)
    {
        int count = 0;
        for (int zone = 0; zone < 7; zone++)
        {
            if ((excludedZone == -1 || excludedZone != zone) && isZonePaired(zone))
            {
                count++;
            }
        }
        return count;
    }

    boolean isWifiConnectedAndEnabled()
    {
        Context ctx = context;
        if (ctx == null)
        {
            return false;
        }
        boolean connected = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        // Both Wi-Fi enabled and a connected Wi-Fi network are required.
        return isWiFiEnabled() && connected;
    }

    private PlayFiSingleton()
    {
        logTag = "sdk";
        logPrefix = "PlayFiSingleton - ";
        deviceLevelMaps = new HashMap<>();
        deviceVolumeMaps = new HashMap<>();
        statusListeners = Collections.synchronizedList(new ArrayList<>());
        linkListeners = new ArrayList<>();
        outputListeners = new ArrayList<>();
        requestListeners = new ArrayList<>();
        deviceLinks = new TreeMap<>();
        groups = new TreeMap<>();
        knownDevices = new TreeMap<>();
        groupListeners = new ArrayList<>();
        connectionRecords = new TreeMap<>();
        profiles = new TreeMap<>();
        pendingRemovals = new SparseArray<>();
        hostListeners = new ArrayList<>();
        stateLock = new Object();
        timeoutMs = 10000;
        inputChannelLock = new Object();
        pendingDeviceIds = new ArrayList<>();
        knownDeviceIds = new ArrayList<>();
        deviceLock = new Object();
        listenerLock = new Object();
        deviceStates = new HashMap<>();
        zoneDeviceLists = new SparseArray<>();
        zoneLinkStates = new SparseArray<>();
        currentZone = ServiceGroupZone.ZONE_0;
        zoneDeviceLock = new Object();
        statusText = "";
        try
        {
            // If the lookup fails, the unspecified address stays null.
            unspecifiedAddress = InetAddress.getByName("0.0.0.0");
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        channels = new CommandSenderReceiverThread[7];
        reconnectionThreads = new ReconnectionThread[7];
        connectivityCheckers = new ConnectivityCheckerThread[7];
        zoneIndices = new int[7];
        zoneGroupIds = new int[7];
        zoneSourceIds = new int[7];
        pairingStates = new ControllerStatus.PairingState[7];
        zoneSpeakerIds = new String[7];
        zoneMessages = new ArrayList<>(7);
        zoneSourceNames = new String[7];
        zoneDeviceIds = new String[7];
        zoneTimestamps = new long[7];
        targetVolumes = new int[7];
        volumes = new int[7];
        pendingFlags = new boolean[7];
        zoneEnabled = new boolean[7];
        communicationLost = new boolean[7];
        pairedTimes = new long[7];
        zoneMutedFlags = new boolean[7];
        zoneReadyFlags = new boolean[7];
        zoneLabels = new String[7];
        zoneErrors = new ZoneError[7];
        zoneFlagMaps = new ArrayList<>(7);
        zoneLocks = new Object[7];
        zoneConnectionStatus = new ConnectionStatus[7];
        // Every per-zone array has 7 slots, so valid zones are 0 to 6. Each zone starts unpaired,
        // with volume and target volume 25, no error and its own lock object.
        for (int zone = 0; zone < 7; zone++)
        {
            channels[zone] = null;
            reconnectionThreads[zone] = null;
            connectivityCheckers[zone] = null;
            zoneIndices[zone] = -1;
            zoneGroupIds[zone] = -1;
            zoneSourceIds[zone] = -1;
            pairingStates[zone] = ControllerStatus.PairingState.ZONE_NOT_PAIRED;
            zoneSpeakerIds[zone] = null;
            // Each zone message starts as not set with no text; setZoneMessage replaces it with a
            // set message.
            zoneMessages.add(zone, b.h.g.d_2.a(Boolean.valueOf(false), null));
            zoneSourceNames[zone] = null;
            zoneDeviceIds[zone] = null;
            zoneTimestamps[zone] = System.currentTimeMillis();
            targetVolumes[zone] = 25;
            volumes[zone] = 25;
            pendingFlags[zone] = false;
            zoneEnabled[zone] = false;
            communicationLost[zone] = false;
            pairedTimes[zone] = 0L;
            zoneMutedFlags[zone] = false;
            zoneReadyFlags[zone] = false;
            zoneLabels[zone] = null;
            zoneErrors[zone] = ZoneError.NO_ERROR;
            zoneFlagMaps.add(zone, new HashMap<>());
            zoneLocks[zone] = new Object();
            zoneConnectionStatus[zone] = null;
            zoneDeviceLists.put(zone, new ArrayList<>());
            zoneLinkStates.put(zone, new HashMap<>());
        }
        inputChannel = null;
        // Only zone 0 starts in the searching state; the others stay not paired.
        pairingStates[0] = ControllerStatus.PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE;
        connectionMode = 0;
        pendingCommands = new ArrayList<>();
        initialized = true;
        deviceFlags = 224;
        deviceCache = new DeviceCache();
        notificationListeners = Collections.synchronizedList(new ArrayList<>());
        pendingZone = -1;
        activeZone = -1;
        selectedZone = -1;
        suspended = false;
        updateSelectedZone(-1);
        // Delayed tasks posted through this handler run on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    private void clearZoneDevices(int zone)
    {
        synchronized (zoneDeviceLock)
        {
            // The device id becomes an empty string, not null, and the device list is emptied in
            // the same lock.
            zoneDeviceIds[zone] = "";
            zoneDeviceLists.get(zone).clear();
        }
    }

    // Counts the devices of the zone whose link state is "link"
    private int countLinkingDevices(int zone)
    {
        int count = 0;
        for (Map.Entry<String, String> entry : zoneLinkStates.get(zone).entrySet())
        {
            if (entry.getValue().contentEquals("link"))
            {
                count++;
            }
        }
        return count;
    }

    private boolean isLinkFlagSet(int flag)
    {
        // Every bit of the flag must be set; a flag of 384 needs both 128 and 256.
        return (linkFlags & flag) == flag;
    }

    private List<LinkRequest> getDevicesDefault(int zone, boolean refresh)
    {
        return getDevices(zone, SortOrder.DEFAULT, refresh);
    }

    private void clearZoneFlags(int zone, boolean clearDevices)
    {
        synchronized (zoneFlagMaps)
        {
            // Flags are cleared under their own lock; devices are cleared after it is released,
            // under zoneDeviceLock.
            zoneFlagMaps.get(zone).clear();
        }
        if (clearDevices)
        {
            clearZoneDevices(zone);
        }
    }

    // Replaces any pending removal task of the zone with a new one run after 3 seconds
    private void removeCommandRequestAfterSomeTime(int zone)
    {
        // Any earlier task for the zone is cancelled first, so at most one removal is pending per
        // zone and the 3 seconds restart from the latest call.
        Runnable runnable = pendingRemovals.get(zone);
        if (runnable != null)
        {
            handler.removeCallbacks(runnable);
        }
        RemoveCommandRequestTask task = new RemoveCommandRequestTask(this, zone);
        pendingRemovals.put(zone, task);
        // The handler is bound to the main looper, so the removal runs on the main thread.
        handler.postDelayed(task, 3000L);
    }

    private void setLinkFlag(int flag, boolean set)
    {
        if (set)
        {
            // OR sets the bits: flags 16 with flag 128 set gives 144.
            linkFlags = flag | linkFlags;
        }
        else
        {
            // AND with the complement clears only these bits: 144 with 16 cleared gives 128.
            linkFlags = ~flag & linkFlags;
        }
    }

    // Returns a device identifier: a stored GUID on newer systems, else the MAC address,
    // the telephony id, the build serial or a fixed fallback
    String getMacAddress()
    {
        WifiManager manager = getWifiManager();
        String id = null;
        if (manager != null)
        {
            if (macAddress == null)
            {
                // Above SDK 28 the id is a GUID kept in the default shared preferences under a
                // fixed key. It is created once as a random UUID plus "-" plus the current millis,
                // so it survives restarts but not cleared app data.
                if (Build.VERSION.SDK_INT > 28)
                {
                    Context ctx = context;
                    if (ctx != null)
                    {
                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                        id = defaultSharedPreferences.getString("com.solrovia.playfi.application_guid", null);
                        if (defaultSharedPreferences.getString("com.solrovia.playfi.application_guid", null) == null)
                        {
                            id = UUID.randomUUID().toString() + "-" + System.currentTimeMillis();
                            Logger.log("MacAddress", "Generate New GUID : uniqueID - " + id);
                            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                            editor.putString("com.solrovia.playfi.application_guid", id);
                            editor.apply();
                        }
                    }
                    // With no context the id stays null and nothing is cached, so the next call
                    // tries again.
                    macAddress = id;
                    Logger.log("MacAddress", "GUID : uniqueID - " + id);
                }
                else
                {
                    int sdkInt;
                    // The preview codename "N" sends even low SDK levels to the telephony, serial
                    // and fallback chain.
                    if (!"N".equals(Build.VERSION.CODENAME) && (sdkInt = Build.VERSION.SDK_INT) <= 23)
                    {
                        // SDK 23 reads the interface address from sysfs; a missing file returns
                        // null without caching.
                        if (sdkInt > 22)
                        {
                            FileInputStream stream;
                            try
                            {
                                stream = new FileInputStream("/sys/class/net/wlan0/address");
                            }
                            catch (FileNotFoundException e)
                            {
                                e.printStackTrace();
                                return null;
                            }
                            byte[] buffer = new byte[1024];
                            try
                            {
                                // A single read of at most 1024 bytes is taken; newlines, carriage
                                // returns and spaces are stripped so the cached id is one token.
                                int read = stream.read(buffer);
                                if (read > 0)
                                {
                                    macAddress = new String(buffer, 0, read);
                                    macAddress = macAddress.replace("\n", "");
                                    macAddress = macAddress.replace("\r", "");
                                    macAddress = macAddress.replace(" ", "");
                                }
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            Logger.log("MacAddress", "Version > LOLLIPOP_MR1    MacAddress: " + macAddress);
                        }
                        else
                        {
                            macAddress = manager.getConnectionInfo().getMacAddress();
                            Logger.log("MacAddress", "Version <= LOLLIPOP_MR1    MacAddress: " + macAddress);
                        }
                    }
                    else
                    {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null)
                        {
                            String deviceId = telephonyManager.getDeviceId();
                            Logger.log("MacAddress", "telephonyId: " + deviceId);
                            if (deviceId != null && deviceId.length() > 0)
                            {
                                macAddress = deviceId;
                            }
                        }
                        // Each fallback runs only if the earlier one left the id null: telephony
                        // id, then Build.SERIAL, then a fixed literal.
                        if (macAddress == null)
                        {
                            String serial = Build.SERIAL;
                            if (serial != null && serial.length() > 0)
                            {
                                Logger.log("MacAddress", "Build.SERIAL: " + Build.SERIAL);
                                macAddress = Build.SERIAL;
                            }
                        }
                        if (macAddress == null)
                        {
                            Logger.log("MacAddress", "Settings.Secure.ANDROID_ID: android_id");
                            macAddress = "android_id";
                        }
                        Logger.log("MacAddress", "\"N\".equals( Build.VERSION.CODENAME )    MacAddress: " + macAddress);
                    }
                }
            }
            // Once set, the cached id is returned on every later call, but only while a
            // WifiManager is present; without one the result is null.
            return macAddress;
        }
        return null;
    }

    // Returns and clears the pending flag of the zone
    boolean consumePendingFlag(int zone)
    {
        boolean[] flags = pendingFlags;
        if (flags[zone])
        {
            flags[zone] = false;
            return true;
        }
        return false;
    }

    boolean isZoneDeviceReachable(int zone)
    {
        synchronized (zoneDeviceLock)
        {
            // Reachable means the network information knows an IP address for the zone's current
            // device id.
            String deviceId = zoneDeviceIds[zone];
            if (networkInformation.getIpAddress(deviceId) != null)
            {
                return true;
            }
            return false;
        }
    }

    String removeUnsafeChars(String text)
    {
        String result = new String();
        // Characters are kept in order. An empty text gives an empty result, and a null text
        // throws NullPointerException.
        for (int index = 0; index < text.length(); index++)
        {
            char charAt = text.charAt(index);
            if (!isUnsafeChar(charAt))
            {
                result = result.concat("" + charAt);
            }
        }
        return result;
    }

    public synchronized void pause(int zone)
    {
        // No command is sent when the zone has no channel.
        if (channels[zone] != null)
        {
            channels[zone].sendCommand(ControllerEvent.PAUSE_THE_AUDIO_REQUEST, 0, null);
        }
    }

    public void notifyTrackChanged(int zone)
    {
        synchronized (this)
        {
            synchronized (this)
            {
                if (channels[zone] != null)
                {
                    channels[zone].sendCommand(ControllerEvent.TRACK_CHANGED_COMMAND, 0, null);
                }
            }
        }
    }

    synchronized void setConnectionMode(int connectionMode)
    {
        this.connectionMode = connectionMode;
    }

    WifiManager getWifiManager()
    {
        return wifiManager;
    }

    void initAnalytics()
    {
        this.tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
        Context ctx = context;
        // The tracker is configured and used only when a context exists.
        if (ctx != null)
        {
            com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = this.tracker;
            if (tracker != null)
            {
                tracker.a("UA-XXXXXXXX-X", ctx);
                this.tracker.trackEvent("Clicks", "Button", "clicked", 77);
                this.tracker.setCustomVar(1, "Navigation Type", "Button click", 2);
                this.tracker.trackPageView("/testApplicationHomeScreen");
                this.tracker.dispatch();
            }
        }
    }

    void connectToHost(int zone)
    {
        // Wait until the busy flag is cleared
        while (busy) {}
        networkInformation.connect(getPrimaryAddress().getHostAddress(), zone);
    }

    void onCommunicationLost(int zone)
    {
        // Loss is reported once per zone; later calls do nothing while the flag stays set.
        if (!communicationLost[zone])
        {
            setConnectionStatus(zone, ConnectionStatus.COMMUNICATION_LOST);
            notifyConnectionStatus(ConnectionStatus.COMMUNICATION_LOST, null, zone);
            communicationLost[zone] = true;
        }
    }

    public synchronized void closeChannel(int zone)
    {
        // A zone without a channel is left unchanged.
        if (channels[zone] != null)
        {
            channels[zone].close();
        }
    }

    void startReconnection(int zone)
    {
        ReconnectionThread[] threads = reconnectionThreads;
        // At most one reconnection thread per zone; a running one is left as is.
        if (threads[zone] == null)
        {
            threads[zone] = new ReconnectionThread(zone);
            reconnectionThreads[zone].start();
        }
    }

    void stopConnectivityCheck(int zone)
    {
        if (connectivityCheckers[zone] != null)
        {
            Logger.log("sdk", "PlayFiSingleton - about to stop ConnectivityCheckerThread. Zone: " + zone);
            connectivityCheckers[zone].terminate();
            // Clearing the slot lets a new checker be created for the zone later.
            connectivityCheckers[zone] = null;
        }
    }

    void stopReconnection(int zone)
    {
        Logger.log("sdk", "PlayFiSingleton - about to stop ReconnectionThread. Zone: " + zone);
        ReconnectionThread[] threads = reconnectionThreads;
        if (threads[zone] != null)
        {
            threads[zone].terminate();
            // The slot is cleared so the next start creates a fresh thread.
            reconnectionThreads[zone] = null;
        }
    }

    boolean hasLinkFlag128()
    {
        return isLinkFlagSet(128);
    }

    boolean hasLinkFlag256()
    {
        return isLinkFlagSet(256);
    }

    boolean isStreamingPaused(int zone)
    {
        return ControllerStatus.PairingState.PAIRED_STREAMING_PAUSED_STATE == getPairingState(zone);
    }

    boolean isZoneEnabled(int zone)
    {
        return zoneEnabled[zone];
    }

    void setZoneMessage(int zone, String message)
    {
        zoneMessages.set(zone, b.h.g.d_2.a(true, message));
    }

    /**
     * Does nothing when the zone has no command channel.
     */
    synchronized void unpair(int zone, boolean removeDevices)
    {
        if (channels[zone] != null)
        {
            // The duration is reported once: the paired time is reset to 0, so a second unpair
            // sends nothing. Paired 90500 ms ago reports 90 seconds.
            if (getPairedTime(zone) != 0L)
            {
                int seconds = (int) ((System.currentTimeMillis() - getPairedTime(zone)) / 1000L);
                Logger.info("sdk", "Reporting unpair-user, time: " + seconds);
                setPairedTime(0L, zone);
                trackEvent("devices", context.getPackageName(), "unpair-user", seconds);
            }
            // With no other connected or attempting zones, zone 0 goes back to searching and zones
            // 1 to 6 to not paired, whichever zone was unpaired.
            if (countConnectedZones() <= 0 && countAttemptingZones() <= 0)
            {
                setPairingState(ControllerStatus.PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
                for (int otherZone = 1; otherZone < 7; otherZone++)
                {
                    setPairingState(ControllerStatus.PairingState.ZONE_NOT_PAIRED, otherZone);
                }
            }
            else
            {
                setPairingState(ControllerStatus.PairingState.ZONE_NOT_PAIRED, zone);
            }
            // Pairing states are updated before the unpair thread starts, so listeners see the new
            // state first.
            new Thread(new UnpairTask(this, zone, removeDevices)).start();
        }
    }

    void clearPendingReset()
    {
        pendingReset = false;
    }

    synchronized void unpairAndReset(int zone, boolean removeDevices)
    {
        setConnectionMode(0);
        unpair(zone, removeDevices);
    }

    void setLinkFlag16(boolean set)
    {
        setLinkFlag(16, set);
    }

    String getCurrentPrimarySpeakerDeviceId(int zone)
    {
        NetworkInformation info = getNetworkInformation();
        if (info != null)
        {
            return info.getPrimarySpeakerId(zone);
        }
        Logger.error("sdk", "PlayFiSingleton - mNetworkInformation was null in getCurrentPrimarySpeakerDeviceId()!!");
        return null;
    }

    long getPairedTime(int zone)
    {
        return pairedTimes[zone];
    }

    SessionLog getSessionLog()
    {
        return sessionLog;
    }

    int getVolume(int zone)
    {
        NetworkInformation info = getNetworkInformation();
        // A paired zone reports the live zone volume rounded, so 24.6 becomes 25. Otherwise the
        // stored value is used, 25 by default.
        if (info != null && isZonePaired(zone))
        {
            return Math.round(info.getZoneVolume(zone));
        }
        return volumes[zone];
    }

    int getZoneIndex(int zone)
    {
        return zoneIndices[zone];
    }

    void setRestartInProgress(boolean value)
    {
        restartInProgress = value;
    }

    float getDeviceVolume(String deviceId)
    {
        NetworkInformation info = this.networkInformation;
        // -1 stands for no network information.
        return info != null ? info.getDeviceVolume(deviceId) : -1.0F;
    }

    void releaseZone(int zone)
    {
        // The released zone is left out of the paired count, so releasing the last paired zone
        // returns zone 0 to searching.
        int pairedZones = countPairedZones(zone);
        int waitCount = 0;
        if (pairedZones <= 0 && countAttemptingZones() <= 0)
        {
            setPairingState(ControllerStatus.PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
            for (int otherZone = 1; otherZone < 7; otherZone++)
            {
                setPairingState(ControllerStatus.PairingState.ZONE_NOT_PAIRED, otherZone);
            }
        }
        else
        {
            setPairingState(ControllerStatus.PairingState.ZONE_NOT_PAIRED, zone);
        }
        synchronized (this)
        {
            if (channels[zone] != null)
            {
                // Gives a terminating channel thread up to 300 checks before its slot is dropped.
                while (channels[zone].isTerminating() && waitCount < 300)
                {
                    waitCount++;
                    Logger.verbose("sdk", "PlayFiSingleton - waiting for CommandSenderReceiverThread to finish terminating...");
                }
                // Flags, device list, primary speaker, reconnection and connectivity checking are
                // all reset together with the channel, under the instance lock.
                channels[zone] = null;
                clearZoneFlags(zone, true);
                setPrimarySpeakerId((String) null, zone);
                stopReconnection(zone);
                stopConnectivityCheck(zone);
            }
        }
        // The announcement listener and discovery are restarted after the lock is released, even
        // when no channel existed.
        if (!startAnnouncementListener())
        {
            Logger.error("sdk",
                    "PlayFiSingleton - Couldn't starting of the Announcement listener failed because the old one hasn't finished terminating yet!");
        }
        restartDiscovery();
    }

    int numberOfConnectedDevices(int zone)
    {
        NetworkInformation info = getNetworkInformation();
        if (info == null)
        {
            Logger.error("sdk", "PlayFiSingleton - numberOfConnectedDevices failed since there is no network information!");
            return 0;
        }
        int count = info.countConnectedDevices(zone);
        Logger.verbose("sdk", "PlayFiSingleton - numberOfConnectedDevices - return: " + count);
        return count;
    }

    boolean containsKnownDevice(LinkRequest request)
    {
        List<String> list = request.getDeviceIds();
        if (list.size() > 0)
        {
            Iterator<String> iterator = list.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    return false;
                }
            } while (!isKnownDevice(iterator.next()));
            return true;
        }
        return false;
    }

    private synchronized void sendPairWithPrimarySpeaker(String targetSpeakerId, int zone, boolean removeCommandFromQueue, PairCallback callback, int targetSpeakerZone)
    {
        String ipAddress = getNetworkInformation().getIpAddress(targetSpeakerId);
        Logger.debug("sdk",
                "PlayFiSingleton - sendPairWithThePrimarySpeakerCommandUsingLastUserWins Id [" + targetSpeakerId + "] IP [" + ipAddress
                + "] - stopSearchingForDevices()");
        // Without a known IP address it returns before stopping the search, and the callback is
        // never handed to a pair task.
        if (ipAddress == null)
        {
            Logger.debug("sdk", "PlayFiSingleton - sendPairWithThePrimarySpeakerCommandUsingLastUserWins ipAddress is null");
            return;
        }
        // Searching stops and the target zone thread starts before the pair task is spawned.
        stopSearchingForDevices();
        startZoneThread(targetSpeakerZone);
        new Thread(new PairWithPrimaryTask(this, ipAddress, targetSpeakerZone, targetSpeakerId, zone, removeCommandFromQueue, callback)).start();
    }

    int getDeviceFlags()
    {
        return deviceFlags;
    }

    PlayFiGroup getCurrentGroup()
    {
        PlayFiGroup group = currentGroup;
        if (group != null)
        {
            return group;
        }
        return null;
    }

    public synchronized void runZoneCommand(int zone)
    {
        new Thread(new ZoneCommandTask(this, zone)).start();
    }

    // True when the zone is in none of the searching, pairing, paused or unpaired states
    boolean isActivelyStreaming(int zone)
    {
        // Any state not in this list, such as a streaming state, counts as actively streaming.
        ControllerStatus.PairingState state = getPairingState(zone);
        return state != ControllerStatus.PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE && state != ControllerStatus.PairingState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE
                && state != ControllerStatus.PairingState.ATTEMPTING_TO_PAIR_STATE && state != ControllerStatus.PairingState.PAIRED_NOT_STREAMING_STATE
                && state != ControllerStatus.PairingState.PAIRED_STREAMING_PAUSED_STATE && state != ControllerStatus.PairingState.ZONE_NOT_PAIRED;
    }

    void setShuffle(int zone, boolean shuffleOn)
    {
        // Shuffle is sent only when link flag 256 is set; otherwise the call is ignored.
        if (hasLinkFlag256())
        {
            String command = shuffleOn ? TransportCommand.TRANSPORT_CONTROL_SHUFFLE_ON.getValue() : TransportCommand.TRANSPORT_CONTROL_SHUFFLE_OFF.getValue();
            new Thread(new ShuffleTask(this, zone, command)).start();
        }
    }

    // A zone holds at most 16 linked or linking devices
    synchronized boolean sendLinkRequest(LinkRequest request, int zone, boolean prepare) throws LinkRequest.LinkException
    {
        int size = request.getDeviceIds().size();
        NetworkInformation info = getNetworkInformation();
        if (info == null)
        {
            Logger.error("sdk", "PlayFiSingleton - sendLinkRequest() failed since there is no network information!");
            return false;
        }
        // A zone that already holds 16 linked or linking devices is refused before the request is
        // prepared at all.
        if (info.countConnectedDevices(zone) + countLinkingDevices(zone) >= 16)
        {
            return false;
        }
        if (prepare)
        {
            prepareLinkRequest(request);
        }
        int linkedOrLinking = info.countConnectedDevices(zone) + countLinkingDevices(zone);
        // The count is read again after preparation and checked against the size taken before it.
        // With 10 connected and 3 linking (13), a request for 4 devices is refused because 13 > 16
        // - 4 = 12, while one for 3 devices passes.
        if (linkedOrLinking > 16 - size)
        {
            Logger.verbose("sdk",
                    "PlayFiSingleton - linkDevice - currentNumberOfLinkedOrLinking: " + linkedOrLinking + ", numberOfDevicesToLink: "
                    + size);
            return false;
        }
        // True means only that the link thread was started, not that the devices were linked.
        new Thread(new LinkDevicesTask(this, request, zone)).start();
        return true;
    }
}
