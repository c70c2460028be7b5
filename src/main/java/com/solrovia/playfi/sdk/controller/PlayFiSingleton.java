package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Singleton that holds the PlayFi SDK state shared across activities.
 *
 * Shared controller state guarded by several monitors: lock for currentDeviceId2 and
 * outputChannels, deviceLock for bluetoothEnabled, dataLock for deviceNames, each listener list
 * and TreeMap by its own monitor, and this object's monitor for the synchronized methods. The
 * per-channel arrays share one channel index.
 *
 * This is a singleton that provides storage for controller specific values and helper
 * methods.
 *
 * Holds the controller's current session list keyed by id, the registered session listeners, and
 * the per-key callback registrations. The maps are guarded by locking on themselves rather than on
 * the shared lock objects.
 *
 * zonesById, devicesById, connectionRecords, announcementRecords and callbacks2 are each guarded
 * by locking the collection itself; code touching them should take the same lock.
 *
 * Holds the shared group list and listener registry, and sends service-group and device
 * negotiation commands over SSLSocketJNI, trying each group command twice at most.
 */
class PlayFiSingleton {

	/** Lazily created holder of the single instance. */
	private static class Holder {
		private static final PlayFiSingleton INSTANCE = new PlayFiSingleton();
	}

	private class InputEntry {
		private final InputInfo info;
		private final Map<String, String> properties;

		InputEntry(InputInfo info, Map<String, String> properties) {
			this.info = info;
			this.properties = properties;
		}
	}

	private class OutputEntry {
		private final OutputInfo info;
		private final Map<String, String> properties;

		OutputEntry(OutputInfo info, Map<String, String> properties) {
			this.info = info;
			this.properties = properties;
		}
	}

	private class PresetEntry {
		private final PresetInfo info;
		private final int index;
		private final Map<String, Integer> levels;

		PresetEntry(PresetInfo info, int index, Map<String, Integer> levels) {
			this.info = info;
			this.index = index;
			this.levels = levels;
		}
	}

	private static boolean sFirstLaunch = true;
	private NetworkEntry mSelectedDeviceInfo;
	private AnnouncementBroadcaster mAnnouncementBroadcaster;
	private AnnouncementListener mAnnouncementListener;
	private WifiManager mWifiManager;
	private InetAddress mBroadcastAddress;
	private int mAnnounceAttempts;
	private NetworkMonitor mNetworkMonitor;
	private int mSelectedZone;
	boolean mSystemIsStable;
	private long mLastAnnounceTime;
	private boolean mAutoConnect;
	private boolean mAutoReconnect;
	private boolean mDeviceFound;
	private String mCurrentSsid;
	private boolean mConnectionPending;
	private boolean mDiscoveryFinished;
	private boolean mDiscoveryInProgress;
	private String mCurrentDeviceId;
	private boolean mSearchingForDevices;
	private boolean mSearchStarted;
	private NetworkInfo2 mCachedNetworkInformation;
	private long mLastCheckTime;
	private WifiConnectionMonitor mConnectionMonitor;
	private boolean mForceCheck;
	private String mCurrentPresetName;
	private PlaybackListener mPlaybackListener;
	private int mVolumeStep;
	private boolean mWaitForConfirmation;
	private Boolean mRedistributionEnabled;
	private boolean mReconnectEnabled;
	private Boolean mRearChannelEnabled;
	private boolean mShowSendingCrashReport;
	private boolean mRequestingInputList;
	private boolean mWifiWasDisconnected;
	private Boolean mFixWifi;
	private boolean mIpAddressHasChanged;
	private final String mAppName;
	private final String mAppVersion;
	private final HashMap<String, SparseIntArray> mVolumeAndPairedMap;
	private final HashMap<String, SparseIntArray> mPreviousVolumeAndPairedMap;
	private final List<DeviceListListener> mDeviceListListeners;
	private final List<ZoneStateListener> mZoneStateListeners;
	private final List<VolumeListener> mVolumeListeners;
	private final List<ErrorListener> mErrorListeners;
	private final TreeMap<String, List<PresetEntry>> mPresetEntries;
	private final TreeMap<String, NetworkEntry> mDeviceInfoMap;
	private final TreeMap<String, SpeakerInfo> mSpeakerInfoMap;
	private final List<ConnectionListener> mConnectionListeners;
	private final TreeMap<String, OutputEntry> mOutputEntries;
	private final TreeMap<String, InputEntry> mInputEntries;
	final SparseArray<Runnable> mZoneRunnables;
	private final List<StateListener> mStateListeners;
	private final Object mSearchLock;
	private final int mNumberOfZones;
	private final Object mRedistributionLock;
	private final List<String> mDiscoveredDeviceIds;
	private final List<String> mPendingDeviceIds;
	private final Object mVolumeLock;
	final Object mDeviceLock;
	final Map<String, Boolean> mDeviceOnlineMap;
	private final SparseArray<List<String>> mZoneDeviceIds;
	private final SparseArray<HashMap<String, String>> mStringCacheSparseArray;
	final Object mPlaylistLock;
	private String bluetoothAddress;
	private InetAddress mAddress;
	CommandSenderReceiverThread[] mCommandSenderReceiverThreads;
	private ReconnectionThread[] mReconnectionThreads;
	private ConnectivityCheckerThread[] mConnectivityCheckerThreads;
	private int[] mZoneDrift;
	private int[] mSingleDeviceDrift;
	int[] mZoneLevels;
	private PairingState[] mConnectionStates;
	private String[] mZoneDeviceNames;
	private List<Pair<Boolean, String>> mConnectedDeviceTaken;
	private String[] mConnectedDeviceIds;
	String[] mCommandSenderReceiverThreadDeviceNames;
	private long[] mElapsedSeconds;
	int[] mVolumeLevels;
	private int[] mPreviousVolumeLevels;
	private boolean[] mZoneRefreshNeeded;
	private boolean[] mZoneMuted;
	private boolean[] mZoneChanged;
	private long[] mZonePairTimes;
	private boolean[] mZonePaused;
	private boolean[] mZoneActive;
	private String[] mZonePresetNames;
	private ErrorCode[] mErrorCodes;
	private List<Map<String, Boolean>> mDeviceSelections;
	private Object[] mZoneLocks;
	private ZoneSession[] mZoneSessions;
	private String mSelectedInput;
	private int mActiveZones;
	private List<Object> mQueuedCommands;
	private boolean mIsRemoteControl;
	private int mPrimarySpeakerCount;
	private DeviceStore mDeviceStore;
	private final List<DiscoveryListener> mDiscoveryListeners;
	private int mDeviceCount;
	private int mPlayFiDeviceCount;
	private int mErrorCount;
	private boolean mConnectionMonitorRegistered;
	private Handler mHandler;

	/** Returns and clears the forced-check flag. */
	private synchronized boolean consumeForceCheck() {
		if (mForceCheck) {
			mForceCheck = false;
			return true;
		}
		return false;
	}

	private synchronized long getLastCheckTime() {
		return mLastCheckTime;
	}

	/** @return true if more than 10 seconds passed since the last announcement. */
	private boolean hasAnnounceIntervalElapsed() {
		return System.currentTimeMillis() - mLastAnnounceTime > 10000L;
	}

	private boolean hasFlag16() {
		return hasFlag(16);
	}

	private boolean hasFlag8() {
		return hasFlag(8);
	}

	final synchronized void updateLastCheckTime() {
		mLastCheckTime = System.currentTimeMillis();
	}

	private void updateIpAddress() {
		if (context == null) {
			Logger.warn("sdk", "PlayFiSingleton - setIpAddressOfThisDevice - context was NULL");
			return;
		}
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addrs = interfaces.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress inetAddress = addrs.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
						if (activeNetwork != null && connManager.getBackgroundDataSetting()
										&& activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
							mAddress = inetAddress;
							Logger.info("sdk", "PlayFiSingleton - setIpAddressOfThisDeviceTheOldWay() (because the normal was resulted in it being null... setting the IP address of this device; it's: "
											+ inetAddress.getHostAddress());
							Logger.debug("sdk", "PlayFiSingleton - setting BroadcastAddress after Setting IP Address");
							if (getWifiManager() != null) {
								updateBroadcastAddress();
							}
						}
					}
				}
			}
			mIpAddressHasChanged = true;
		} catch (SocketException ex) {
			Logger.error("sdk",
							"PlayFiSingleton - Socket exception when trying to enumerate the network interfaces to determine the IP address", ex);
		}
	}

	private synchronized boolean startAnnouncementBroadcaster() {
		if (mAnnouncementBroadcaster == null) {
			mAnnouncementBroadcaster = new AnnouncementBroadcaster();
			final Thread lifecycleThread = new Thread(mAnnouncementBroadcaster, "AnnounceBroadcaster");
			lifecycleThread.setPriority(3);
			lifecycleThread.start();
			return true;
		}
		return false;
	}

	private synchronized boolean startAnnouncementListener() {
		if (mAnnouncementListener == null) {
			mAnnouncementListener = new AnnouncementListener();
			final Thread lifecycleThread = new Thread(mAnnouncementListener, "AnnounceListener");
			lifecycleThread.setPriority(3);
			lifecycleThread.start();
			return true;
		}
		return false;
	}

	/** Stops the announcement broadcaster. Safe to call multiple times. */
	private synchronized void stopAnnouncementBroadcaster() {
		if (mAnnouncementBroadcaster != null) {
			mAnnouncementBroadcaster.stop();
			Logger.warn("temp", "1waiting for AnnouncementBroadcasterThread to finish terminating...");
			Logger.warn("sdk", "PlayFiSingleton - 1waiting for AnnouncementBroadcasterThread to finish terminating...");
			mAnnouncementBroadcaster = null;
		}
	}

	/** Stops the announcement listener. Safe to call multiple times. */
	private synchronized void stopAnnouncementListener() {
		setSelectedZone(-1);
		if (mAnnouncementListener != null) {
			mAnnouncementListener.stop();
			Logger.warn("temp", "waiting for AnnouncementListenerThread to finish terminating...");
			Logger.warn("sdk", "PlayFiSingleton - waiting for AnnouncementListenerThread to finish terminating...");
			mAnnouncementListener = null;
		}
	}

	/**
	 * Updates the timestamp to track the last time announcements were sent.
	 */
	void markAnnounceTime() {
		mLastAnnounceTime = System.currentTimeMillis();
	}

	final List<PlayFiDevice2> getDevicesForZone(int zone) {
		return getDevices(zone, true);
	}

	private synchronized void sendVolumeUpdate(int zone) {
		new Thread(new VolumeUpdateRunnable(this, zone)).start();
	}

	/**
	 * Starts the command thread of the zone, followed by either a reconnection thread or a connectivity checker thread.
	 */
	private synchronized void startCommandSenderReceiverThread(int zone) {
		PlayFiController2 controller = zone != getZoneNumber(Zone.REDISTRIBUTION_ZONE) && zone != getZoneNumber(Zone.REAR_CHANNEL_ZONE)
						&& zone != getZoneNumber(Zone.REMOTE_CONTROL_ZONE) ? listener : null;
		mCommandSenderReceiverThreads[zone] = new CommandSenderReceiverThread(controller, zone);
		Thread thread = new Thread(mCommandSenderReceiverThreads[zone]);
		thread.setPriority(7);
		thread.start();
		if (mReconnectEnabled && zone != getZoneNumber(Zone.REDISTRIBUTION_ZONE) && zone != getZoneNumber(Zone.REAR_CHANNEL_ZONE)
						&& zone != getZoneNumber(Zone.REMOTE_CONTROL_ZONE)) {
			Logger.info("sdk", "PlayFiSingleton - about to start ReconnectionThread. Zone: " + zone);
			startReconnectionThread(zone);
		} else if (zone != getZoneNumber(Zone.REMOTE_CONTROL_ZONE)) {
			Logger.info("sdk", "PlayFiSingleton - about to start ConnectivityCheckerThread. Zone: " + zone);
			startConnectivityCheckerThread(zone);
		}
	}

	static PlayFiSingleton getInstance() {
		return Holder.INSTANCE;
	}

	/** @return the number of zones attempting to pair, not counting the given zone (-1 counts all). */
	int getNumberOfAttemptingZones(int excludedZone) {
		int count = 0;
		for (int i = 0 ; i < 7 ; i++) {
			if ((excludedZone == -1 || excludedZone != i) && isAttemptingToPair(i)) {
				count++;
			}
		}
		return count;
	}

	boolean isWifiEnabled() {
		return WifiManager.WIFI_STATE_ENABLED == getWifiManager().getWifiState();
	}

	int getDeviceListCount() {
		return mDeviceCount;
	}

	boolean wasWifiDisconnected() {
		return mWifiWasDisconnected;
	}

	boolean isRemoteControl() {
		return mIsRemoteControl;
	}

	boolean isStableSystem() {
		return mSystemIsStable;
	}

	/** Returns and clears the changed flag of the zone. */
	boolean consumeZoneChanged(int zone) {
		boolean[] changed = mZoneChanged;
		if (changed[zone]) {
			changed[zone] = false;
			return true;
		}
		return false;
	}

	void clearErrorCode(int zone) {
		mErrorCodes[zone] = ErrorCode.NO_ERROR;
	}

	Boolean getRedistributionEnabled() {
		synchronized (mRedistributionLock) {
			return mRedistributionEnabled;
		}
	}

	Boolean getRearChannelEnabled() {
		synchronized (mRedistributionLock) {
			return mRearChannelEnabled;
		}
	}

	void refreshZone(int zone) {
		new Thread(new ZoneRefreshRunnable(this, zone)).start();
	}

	boolean isDeviceFound() {
		return mDeviceFound;
	}

	/** @return input filters limiting a name to 20 characters. */
	InputFilter[] getNameInputFilters() {
		return new InputFilter[] { new InputFilter.LengthFilter(20) };
	}

	int getPlayFiDeviceCount() {
		return mPlayFiDeviceCount;
	}

	PlaybackListener getPlaybackListener() {
		return mPlaybackListener;
	}

	void setSelectedZone(int zone) {
		mSelectedZone = zone;
	}

	void setAverageVolumeLevelToItsPreviousLevel(int zone) {
		NetworkInfo2 networkInformation = getNetworkInformation();
		if (networkInformation != null && isPaired(zone)) {
			mVolumeLevels[zone] = mPreviousVolumeLevels[zone];
			networkInformation.restoreVolume(zone);
			sendVolumeUpdate(zone);
		} else {
			Logger.error("sdk",
							"PlayFiSingleton - setAverageVolumeLevelToItsPreviousLevel() failed since there is no network information!");
			mVolumeLevels[zone] = mPreviousVolumeLevels[zone];
		}
	}

	void setZoneRefreshNeeded(int zone) {
		mZoneRefreshNeeded[zone] = true;
	}

	boolean isConnectionPending() {
		return mConnectionPending;
	}

	boolean hasFlag4() {
		return hasFlag(4);
	}

	boolean hasFlag1() {
		return hasFlag(1);
	}

	void startConnectivityCheckerThread(int zone) {
		stopConnectivityCheckerThread(zone);
		Logger.info("sdk", "PlayFiSingleton - about to start ConnectivityCheckerThread. Zone: " + zone);
		mConnectivityCheckerThreads[zone] = new ConnectivityCheckerThread(zone);
		mConnectivityCheckerThreads[zone].start();
	}

	boolean hasFlag2() {
		return hasFlag(2);
	}

	boolean hasFlag64() {
		return hasFlag(64);
	}

	boolean hasFlag32() {
		return hasFlag(32);
	}

	boolean isAttemptingToPair(int zone) {
		return PairingState.ATTEMPTING_TO_PAIR_STATE == mConnectionStates[zone];
	}

	boolean isPaired(int zone) {
		PairingState notStreaming = PairingState.PAIRED_NOT_STREAMING_STATE;
		PairingState[] states = mConnectionStates;
		return notStreaming == states[zone] || PairingState.PAIRED_CURRENTLY_STREAMING_STATE == states[zone]
						|| PairingState.PAIRED_STREAMING_PAUSED_STATE == states[zone];
	}

	boolean isDiscoveryInProgress() {
		return mDiscoveryInProgress;
	}

	/** Returns and clears the flag telling that the IP address was updated. */
	boolean consumeIpAddressChanged() {
		if (mIpAddressHasChanged) {
			mIpAddressHasChanged = false;
			return true;
		}
		return false;
	}

	int getNumberOfPairedZones() {
		return getNumberOfPairedZones(-1);
	}

	int getNumberOfAttemptingZones() {
		return getNumberOfAttemptingZones(-1);
	}

	void clearWifiWasDisconnected() {
		mWifiWasDisconnected = false;
	}

	boolean isSearchingForDevices() {
		return mSearchingForDevices;
	}

	/** Computes the broadcast address of the current network from its DHCP information. */
	synchronized void updateBroadcastAddress() {
		if (getWifiManager() == null) {
			Logger.error("sdk",
							"PlayFiSingleton - in getBroadcastAddress() -> mWifiManager was null! You should never see this error!");
			return;
		}
		DhcpInfo dhcpInfo = getWifiManager().getDhcpInfo();
		int network = dhcpInfo.ipAddress & dhcpInfo.netmask;
		int broadcast = ~dhcpInfo.netmask | network;
		byte[] quads = new byte[4];
		for (int k = 0 ; k < 4 ; k++) {
			quads[k] = (byte) (broadcast >> k * 8 & 0xff);
		}
		try {
			mBroadcastAddress = InetAddress.getByAddress(quads);
		} catch (IOException e) {
			Logger.error("sdk", "PlayFiSingleton - Couldn't get the broadcast address!! Error = " + e);
		}
	}

	void reportNoInternetConnection() {
		setErrorCode(getZoneNumber(currentZone), ErrorCode.NO_INTERNET_CONNECTION);
	}

	int getZoneVolume(int zone) {
		NetworkInfo2 networkInformation = getNetworkInformation();
		if (networkInformation != null && isPaired(zone)) {
			return Math.round(networkInformation.getZoneVolume(zone));
		}
		return mVolumeLevels[zone];
	}

	void setWifiWasDisconnected() {
		mWifiWasDisconnected = true;
	}

	/**
	 * Returns the name of the device whose id was stored for the zone, and clears the stored id.
	 */
	String takeConnectedDeviceName(int zone) {
		String[] deviceIds = mConnectedDeviceIds;
		String storedId = deviceIds[zone];
		String name = null;
		if (storedId != null) {
			String connectedId = deviceIds[zone];
			List<PlayFiDevice2> devices = getDevicesForZone(zone);
			if (devices != null) {
				name = null;
				for (PlayFiDevice2 device : devices) {
					if (device != null) {
						for (String id : device.getIds()) {
							if (id.contentEquals(connectedId)) {
								name = device.getName();
								break;
							}
						}
					}
				}
			} else {
				name = null;
			}
			mConnectedDeviceIds[zone] = null;
		}
		return name;
	}

	boolean initializeBluetoothAdapter() {
		if (!context.getPackageManager().hasSystemFeature("android.hardware.bluetooth")) {
			return false;
		}
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return bluetoothAdapter != null;
	}

	void setConnectedDeviceId(String deviceId, int zone) {
		mConnectedDeviceIds[zone] = deviceId;
	}

	boolean isReconnectEnabled() {
		return mReconnectEnabled;
	}

	/** Returns the connected-device entry of the zone; a taken entry is reset after being read. */
	Pair<Boolean, String> getConnectedDeviceWasTaken(int zone) {
		Pair<Boolean, String> entry = mConnectedDeviceTaken.get(zone);
		Boolean taken = entry.first;
		if (taken != null && taken) {
			mConnectedDeviceTaken.set(zone, Pair.create(false, null));
			Logger.debug("sdk", "PlayFiSingleton - getConnectedDeviceWasTaken() about to return TRUE!");
		}
		return entry;
	}

	void dispatchAnalytics() {
		com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = this.analyticsTracker;
		if (tracker != null) {
			tracker.stopSession();
		}
	}

	ErrorCode getErrorCode(int zone) {
		return mErrorCodes[zone];
	}

	void startSearchingForDevices() {
		int numberPaired = getNumberOfPairedZones();
		int numberAttempting = getNumberOfAttemptingZones();
		if (numberPaired > 0 || numberAttempting > 0) {
			Logger.error("sdk",
							"PlayFiSingleton - numberPaired: " + numberPaired + ", numberAttempting: " + numberAttempting
											+ ", should have been unpaired first!!!");
			Logger.warn("sdk",
							"PlayFiSingleton - numberPaired: " + numberPaired + ", numberAttempting: " + numberAttempting
											+ ", should have been unpaired first!!!");
			Logger.debug("sdk",
							"PlayFiSingleton - numberPaired: " + numberPaired + ", numberAttempting: " + numberAttempting
											+ ", should have been unpaired first!!!");
			Logger.verbose("sdk",
							"PlayFiSingleton - numberPaired: " + numberPaired + ", numberAttempting: " + numberAttempting
											+ ", should have been unpaired first!!!");
		}
		NetworkInfo2 networkInformation = this.networkInformation;
		if (networkInformation != null) {
			networkInformation.clear();
		}
		setConnectionState(PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
		for (int i = 1 ; i < 7 ; i++) {
			setConnectionState(PairingState.ZONE_NOT_PAIRED, i);
		}
		setDiscoveryInProgress(true);
		synchronized (mSearchLock) {
			stopSearchingForDevices();
			startAnnouncementListener();
			startAnnouncementBroadcaster();
		}
		mSearchingForDevices = true;
		mSearchStarted = true;
	}

	void setFlag64(boolean enabled) {
		setFlag(64, enabled);
	}

	void startWifiConnectionMonitor() {
		if (!mConnectionMonitorRegistered) {
			mConnectionMonitorRegistered = true;
			mConnectionMonitor = new WifiConnectionMonitor();
			IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
			context.registerReceiver(mConnectionMonitor, filter);
		}
	}

	/**
	 * Returns the device of the zone that holds the current primary speaker id, or null if none is found.
	 */
	PlayFiDevice2 getPrimaryDevice(int zone) {
		NetworkInfo2 networkInformation = this.networkInformation;
		int index = 0;
		if ((networkInformation != null ? networkInformation.getNumberOfDevices() : 0) > 0) {
			String primaryId = getCurrentPrimarySpeakerDeviceId(zone);
			List<PlayFiDevice2> devices = this.networkInformation.getDevices(getSSID(), zone, SortOrder.ALPHABETICAL, true);
			for (int i = 0 ; i < devices.size() ; i++) {
				PlayFiDevice2 device;
				try {
					device = devices.get(i);
					if (device == null) {
						continue;
					}
				} catch (IndexOutOfBoundsException e) {
					continue;
				}
				for (String id : device.getIds()) {
					if (id.equalsIgnoreCase(primaryId)) {
						return device;
					}
				}
			}
		}
		Logger.error("sdk", "PlayFiSingleton - getPrimaryDevice is about to return NULL!!! Are we paired? " + isPaired(zone));
		if (this.networkInformation != null) {
			Logger.error("sdk", "PlayFiSingleton - getPrimaryDevice - networkInformation.getNumberOfDevices(): "
							+ this.networkInformation.getNumberOfDevices());
			Logger.error("sdk", "PlayFiSingleton - getPrimaryDevice - getCurrentPrimarySpeakerDeviceId(): " + getCurrentPrimarySpeakerDeviceId(zone));
			String primaryId = getCurrentPrimarySpeakerDeviceId(zone);
			Logger.error("sdk", "PlayFiSingleton - getPrimaryDevice - idOfPrimary: " + primaryId);
			List<PlayFiDevice2> devices = this.networkInformation.getDevices(getSSID(), zone, SortOrder.ALPHABETICAL, true);
			for (; index < devices.size() ; index++) {
				PlayFiDevice2 device = devices.get(index);
				if (device != null) {
					for (String id : device.getIds()) {
						if (id.equalsIgnoreCase(primaryId)) {
							Logger.error("sdk",
											"PlayFiSingleton - getPrimaryDevice - We should have returned this device!! "
															+ device.getId() + ", " + device.getName());
							Logger.error("sdk", "PlayFiSingleton - getPrimaryDevice - FOUND ON SECOND LOOP - return!!!");
							return device;
						}
					}
				} else if (device != null) {
					Logger.error("sdk",
									"PlayFiSingleton - getPrimaryDevice - check device (individual): " + device.getId()
													+ ", currentDevice.getId(): " + device.getId());
				}
			}
		} else {
			Logger.error("sdk", "PlayFiSingleton - getPrimaryDevice - networkInformation is NULL!!!");
		}
		return null;
	}

	void stopAllConnectivityCheckerThreads() {
		Logger.info("sdk", "PlayFiSingleton - about to stop ALL ConnectivityCheckerThread.");
		for (int i = 0 ; i < 7 ; i++) {
			ConnectivityCheckerThread[] threads = mConnectivityCheckerThreads;
			if (threads[i] != null) {
				threads[i].terminate();
				mConnectivityCheckerThreads[i] = null;
			}
		}
	}

	Zone getZone() {
		return currentZone;
	}

	void stopAllReconnectionThreads() {
		Logger.info("sdk", "PlayFiSingleton - about to stop ALL ReconnectionThread.");
		for (int i = 0 ; i < 7 ; i++) {
			ReconnectionThread[] threads = mReconnectionThreads;
			if (threads[i] != null) {
				threads[i].terminate();
				mReconnectionThreads[i] = null;
			}
		}
	}

	int getSelectedZone() {
		return mSelectedZone;
	}

	synchronized void stopSearchingForDevices() {
		Logger.debug("temp4", "PlayFiSingleton - stopSearchingForDevices");
		mSearchingForDevices = false;
		stopAnnouncementBroadcaster();
		stopAnnouncementListener();
	}

	int getVolumeOfDevice(String deviceId) {
		NetworkInfo2 networkInformation = getNetworkInformation();
		if (networkInformation == null) {
			Logger.error("sdk", "PlayFiSingleton - getVolumeOfDevice() failed since there is no network information!");
			return 0;
		}
		return Math.round(networkInformation.getDeviceVolume(deviceId));
	}

	void stopWifiConnectionMonitor() {
		if (mConnectionMonitorRegistered) {
			WifiConnectionMonitor monitor = this.mConnectionMonitor;
			if (monitor != null) {
				try {
					context.unregisterReceiver(monitor);
					this.mConnectionMonitor = null;
				} catch (IllegalArgumentException e) {
					Logger.error("sdk", "PlayFiSingleton - stopWifiConnectionMonitor - caught IllegalArgumentException");
					this.mConnectionMonitor = null;
				}
			}
			mConnectionMonitorRegistered = false;
		}
	}

	boolean isZoneActive(int zone) {
		return mZoneActive[zone];
	}

	/**
	 * Resets the state of every zone, reports the pairing time of paired zones and unpairs each zone that has a command thread.
	 */
	synchronized void unpairAllZones() {
		for (int i = 0 ; i < 7 ; i++) {
			if (i == 0) {
				setConnectionState(PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, i);
			} else {
				setConnectionState(PairingState.ZONE_NOT_PAIRED, i);
			}
			if (mCommandSenderReceiverThreads[i] != null) {
				if (getPairTime(i) != 0L) {
					int seconds = (int) ((System.currentTimeMillis() - getPairTime(i)) / 1000L);
					Logger.debug("sdk", "Reporting unpair-user, time: " + seconds);
					setPairTime(0L, i);
					trackEvent("devices", context.getPackageName(), "unpair-user", seconds);
				}
				new Thread(new TerminateCommandSenderTask(this, i)).start();
			}
		}
	}

	boolean isAmazonDevice() {
		if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
			return true;
		}
		return false;
	}

	/**
	 * Raises the volume of the selected device, or of the zone if no device is selected, by 6 up to 100. A volume of 255 is left unchanged.
	 */
	synchronized void volumeUp(int zone) {
		if (getNetworkInformation() != null) {
			NetworkEntry deviceInfo = mSelectedDeviceInfo;
			boolean hasDevice = deviceInfo != null;
			String deviceId;
			if (deviceInfo != null) {
				deviceId = deviceInfo.getId();
			} else {
				deviceId = null;
			}
			int volume;
			if (hasDevice) {
				volume = getDeviceVolumeLevel(deviceId);
			} else {
				volume = getZoneVolume(zone);
			}
			if (volume != 255) {
				if (volume < 94) {
					if (hasDevice) {
						volume += 6;
						setDeviceVolume(deviceId, volume);
					} else {
						volume += 6;
						setZoneVolume(volume, zone);
					}
				} else if (hasDevice) {
					setDeviceVolume(deviceId, 100);
				} else {
					setZoneVolume(100, zone);
				}
			}
		}
	}

	/**
	 * @return true, and records the time, if more than 3 seconds passed since the last check and either no zone is paired or a check was forced.
	 */
	synchronized boolean shouldCheckConnectivity() {
		boolean shouldCheck = false;
		if (System.currentTimeMillis() - getLastCheckTime() > 3000L && (getNumberOfPairedZones() == 0 || consumeForceCheck())) {
			shouldCheck = true;
			updateLastCheckTime();
		}
		return shouldCheck;
	}

	void requestRedistribution(String deviceId) {
		int zone = getZoneNumber(Zone.REDISTRIBUTION_ZONE);
		synchronized (mRedistributionLock) {
			mRedistributionEnabled = null;
		}
		new Thread(new RedistributionRunnable(this, zone, deviceId)).start();
	}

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
    private boolean reloadPlayerList;
    private String serviceGroupUdn;
    private boolean bluetoothConnectedMuted;
    private com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
    private NetworkInfo2 previousNetworkInformation;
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
    private final TreeMap<String, KnownDevice> knownDevices;
    private final List<GroupListener> groupListeners;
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
    private final SparseArray<List<String>> zoneDeviceLists;
    private final SparseArray<HashMap<String, String>> zoneLinkStates;
    final Object zoneDeviceLock;
    private String statusText;
    private InetAddress unspecifiedAddress;
    CommandSenderReceiverThread[] channels;
    private ReconnectionThread[] reconnectionThreads;
    private ConnectivityCheckerThread[] connectivityCheckers;
    private int[] zoneIndices;
    private int[] zoneGroupIds;
    int[] zoneSourceIds;
    private PairingState[] pairingStates;
    private String[] zoneSpeakerIds;
    private List<androidx.core.util.Pair<Boolean, String>> zoneMessages;
    private String[] zoneSourceNames;
    int[] targetVolumes;
    private boolean[] pendingFlags;
    private boolean[] zoneEnabled;
    private boolean[] communicationLost;
    private long[] pairedTimes;
    private boolean[] zoneMutedFlags;
    private boolean[] zoneReadyFlags;
    private String[] zoneLabels;
    private List<Map<String, Boolean>> zoneFlagMaps;
    private ConnectionStatus[] zoneConnectionStatus;
    private String inputChannel;
    private int connectionMode;
    private List<Object> pendingCommands;
    private boolean initialized;
    private int deviceFlags;
    private DeviceCache deviceCache;
    private final List<NotificationListener> notificationListeners;
    private int pendingZone;
    private int selectedZone;
    private boolean suspended;

    boolean isCurrentDeviceAvailable()
    {
        NetworkInfo2 info = getNetworkInformation();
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
        groups = new ArrayList<>();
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
        zoneDeviceLists = new SparseArray<>();
        zoneLinkStates = new SparseArray<>();
        currentZone = Zone.ZONE_0;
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
        pairingStates = new PairingState[7];
        // The pairing state of a zone stands under three names; they share one array.
        deviceStates = mConnectionStates = pairingStates;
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
        zoneErrors = new ErrorCode[7];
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
            pairingStates[zone] = PairingState.ZONE_NOT_PAIRED;
            zoneSpeakerIds[zone] = null;
            // Each zone message starts as not set with no text; setZoneMessage replaces it with a
            // set message.
            zoneMessages.add(zone, androidx.core.util.Pair.create(Boolean.valueOf(false), null));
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
            zoneErrors[zone] = ErrorCode.NO_ERROR;
            zoneFlagMaps.add(zone, new HashMap<>());
            zoneLocks[zone] = new Object();
            zoneConnectionStatus[zone] = null;
            zoneDeviceLists.put(zone, new ArrayList<>());
            zoneLinkStates.put(zone, new HashMap<>());
        }
        inputChannel = null;
        // Only zone 0 starts in the searching state; the others stay not paired.
        pairingStates[0] = PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE;
        connectionMode = 0;
        pendingCommands = new ArrayList<>();
        initialized = true;
        deviceFlags = 224;
        deviceCache = new DeviceCache();
        notificationListeners = Collections.synchronizedList(new ArrayList<>());
        pendingZone = -1;
        activeZone = null;
        selectedZone = -1;
        suspended = false;
        updateSelectedZone(-1);
        // Delayed tasks posted through this handler run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        // The fields that the other parts of this class name stand for the same state as the
        // ones above where both exist; the others start empty.
        mAppName = "";
        mAppVersion = "";
        mVolumeAndPairedMap = deviceVolumeMaps;
        mPreviousVolumeAndPairedMap = deviceLevelMaps;
        mDeviceListListeners = new ArrayList<>();
        mZoneStateListeners = new ArrayList<>();
        mVolumeListeners = new ArrayList<>();
        mErrorListeners = new ArrayList<>();
        mPresetEntries = new TreeMap<>();
        mDeviceInfoMap = new TreeMap<>();
        mSpeakerInfoMap = new TreeMap<>();
        mConnectionListeners = new ArrayList<>();
        mOutputEntries = new TreeMap<>();
        mInputEntries = new TreeMap<>();
        mZoneRunnables = pendingRemovals;
        mStateListeners = new ArrayList<>();
        mSearchLock = new Object();
        mNumberOfZones = 7;
        mRedistributionLock = new Object();
        mDiscoveredDeviceIds = knownDeviceIds;
        mPendingDeviceIds = pendingDeviceIds;
        mVolumeLock = new Object();
        mDeviceLock = deviceLock;
        mDeviceOnlineMap = new HashMap<>();
        mZoneDeviceIds = zoneDeviceLists;
        mStringCacheSparseArray = zoneLinkStates;
        mPlaylistLock = new Object();
        mDiscoveryListeners = new ArrayList<>();
        mCommandSenderReceiverThreads = channels;
        mReconnectionThreads = reconnectionThreads;
        mConnectivityCheckerThreads = connectivityCheckers;
        mZoneDrift = new int[7];
        mSingleDeviceDrift = new int[7];
        mZoneLevels = targetVolumes;
        mVolumeLevels = volumes;
        mPreviousVolumeLevels = new int[7];
        mZoneDeviceNames = zoneLabels;
        mConnectedDeviceTaken = zoneMessages;
        mConnectedDeviceIds = zoneSpeakerIds;
        mCommandSenderReceiverThreadDeviceNames = zoneSourceNames;
        mElapsedSeconds = new long[7];
        mZoneRefreshNeeded = new boolean[7];
        mZoneMuted = zoneMutedFlags;
        mZoneChanged = new boolean[7];
        mZonePairTimes = pairedTimes;
        mZonePaused = new boolean[7];
        mZoneActive = zoneEnabled;
        mZonePresetNames = new String[7];
        mErrorCodes = zoneErrors;
        mDeviceSelections = zoneFlagMaps;
        mZoneLocks = zoneLocks;
        mZoneSessions = new ZoneSession[7];
        mQueuedCommands = pendingCommands;
        mHandler = handler;
        settingsStore = new DeviceGroupManager();
        channelVolumes = new HashMap<>();
        deviceListeners = new ArrayList<>();
        deviceListeners2 = new ArrayList<>();
        callbacks = new ArrayList<>();
        zonesById = new TreeMap<>();
        announcementRecords = new TreeMap<>();
        pendingTasks = new SparseArray<>();
        lock = new Object();
        deviceAvailability = new HashMap<>();
        listLock = new Object();
        deviceIds = new ArrayList<>();
        deviceNameCache = zoneLinkStates;
        listeners = new ArrayList<>();
        callbacks2 = new ArrayList<>();
        outputChannels = new ArrayList<>();
        cacheKey = "com.solrovia.playfi.sdk.cache";
        zoneCount = 7;
        deviceRecords = new TreeMap<>();
        devicesById = new TreeMap<>();
        sparseIntArraysByKey = new HashMap<>();
        dataLock = new Object();
        bluetoothVolumeMaps = new HashMap<>();
        zoneLock = new Object();
        actions = new ArrayList<>();
        primaryZoneIds = new int[7];
        alternateZoneIds = new int[7];
        channelNames = new String[7];
        pendingRequests = zoneEvents = new ControllerEvent[7];
        volumeLevels = new int[7];
        counts = new int[7];
        deviceNames = new String[7];
        deviceStatuses = new String[7];
        zoneValues = new int[7];
        playbackPositions = new long[7];
        keepAliveLost = new boolean[7];
        slotTimestamps = new long[7];
        slotValues = new int[7];
        slotFlags = new boolean[7];
        slotStates = new boolean[7];
        slotMarks = new boolean[7];
        slotObjects = new Object[7];
        slotInfos = new SlotInfo[7];
        flagSlots = new boolean[7];
        timeouts = new long[7];
        reconnecting = new boolean[7];
        deviceFlagMaps = zoneFlagMaps;
        resultPairs = zoneMessages;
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

    private List<PlayFiDevice2> getDevicesDefault(int zone, boolean refresh)
    {
        return getDevices(zone, SortOrder.DEFAULT, refresh);
    }

    void clearZoneFlags(int zone, boolean clearDevices)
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
    void removeCommandRequestAfterSomeTime(int zone)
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
            channels[zone].sendCommand(CommandType.PAUSE_THE_AUDIO_REQUEST, 0, null);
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
                    channels[zone].sendCommand(CommandType.TRACK_CHANGED_COMMAND, 0, null);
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
                tracker.startNewSession("UA-XXXXXXXX-X", ctx);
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
        return PairingState.PAIRED_STREAMING_PAUSED_STATE == getPairingState(zone);
    }

    boolean isZoneEnabled(int zone)
    {
        return zoneEnabled[zone];
    }

    void setZoneMessage(int zone, String message)
    {
        zoneMessages.set(zone, androidx.core.util.Pair.create(true, message));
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
                setPairingState(PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
                for (int otherZone = 1; otherZone < 7; otherZone++)
                {
                    setPairingState(PairingState.ZONE_NOT_PAIRED, otherZone);
                }
            }
            else
            {
                setPairingState(PairingState.ZONE_NOT_PAIRED, zone);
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
        NetworkInfo2 info = getNetworkInformation();
        if (info != null)
        {
            return info.getPrimarySpeakerId(zone);
        }
        Logger.error("sdk", "PlayFiSingleton - networkInformation was null in getCurrentPrimarySpeakerDeviceId()!!");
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
        NetworkInfo2 info = getNetworkInformation();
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

    void releaseZone(int zone)
    {
        // The released zone is left out of the paired count, so releasing the last paired zone
        // returns zone 0 to searching.
        int pairedZones = countPairedZones(zone);
        int waitCount = 0;
        if (pairedZones <= 0 && countAttemptingZones() <= 0)
        {
            setPairingState(PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
            for (int otherZone = 1; otherZone < 7; otherZone++)
            {
                setPairingState(PairingState.ZONE_NOT_PAIRED, otherZone);
            }
        }
        else
        {
            setPairingState(PairingState.ZONE_NOT_PAIRED, zone);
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
        NetworkInfo2 info = getNetworkInformation();
        if (info == null)
        {
            Logger.error("sdk", "PlayFiSingleton - numberOfConnectedDevices failed since there is no network information!");
            return 0;
        }
        int count = info.countConnectedDevices(zone);
        Logger.verbose("sdk", "PlayFiSingleton - numberOfConnectedDevices - return: " + count);
        return count;
    }

    boolean containsKnownDevice(PlayFiDevice2 request)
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
        PairingState state = getPairingState(zone);
        return state != PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE && state != PairingState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE
                && state != PairingState.ATTEMPTING_TO_PAIR_STATE && state != PairingState.PAIRED_NOT_STREAMING_STATE
                && state != PairingState.PAIRED_STREAMING_PAUSED_STATE && state != PairingState.ZONE_NOT_PAIRED;
    }

    void setShuffle(int zone, boolean shuffleOn)
    {
        // Shuffle is sent only when link flag 256 is set; otherwise the call is ignored.
        if (hasLinkFlag256())
        {
            String command = shuffleOn ? CommandType.TRANSPORT_CONTROL_SHUFFLE_ON.getCommand() : CommandType.TRANSPORT_CONTROL_SHUFFLE_OFF.getCommand();
            new Thread(new RepeatTask(this, zone, command)).start();
        }
    }

    // A zone holds at most 16 linked or linking devices
    synchronized boolean sendLinkRequest(PlayFiDevice2 request, int zone, boolean prepare) throws PlayFiDevice2.DeviceException
    {
        int size = request.getDeviceIds().size();
        NetworkInfo2 info = getNetworkInformation();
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


    public static final int VOLUME_REPEAT_DELAY_SLOW = 224;

    private static final int SLOW_SPEED = 20;

    private static final String MBQOS_IS_ENABLED_FOR_COMMANDS = "mbqosisenabledforcommands";

    private static final String ADJUST_VOLUME_ON_CONNECTION = "com.solrovia.playfi.adjust_volume_on_connection";

    private static final int ZONE_COUNT = 7;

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

    private int activeZones;

	private int lastUnpairedZone;

    private int count;

    private int volumeStep;

    private int pendingRequests2;

    private InetAddress localAddress;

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

	private final Object lock;

    final Map<String, Boolean> deviceAvailability;

    /**
     * A lock for device Availability List
     */
    final Object listLock;

    private final List<String> deviceIds;

    private final SparseArray<HashMap<String, String>> deviceNameCache;

    private int[] primaryZoneIds;

    int[] alternateZoneIds;

    private PairingState[] deviceStates;

    private String[] channelNames;

    /**
     * The time at which each zone was last updated.
     */
    private long[] zoneTimestamps;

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

    private String deviceName;

    private NetworkInfo2 backupNetworkInformation;

    private PlayFiController2 listener;

    private ControllerCallback controllerCallback;

    private PlayFiSession activeZone;

    private long lastCheckTime;

    private String groupId;

    private AnnouncementBroadcaster announcementBroadcaster;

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

    NetworkInfo2 getNetworkInformation() {
        return networkInformation;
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
        return parseIntOrDefault(extractDigits(device.getVersionString())) > 245000;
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
            Logger.warn("sdk", "PlayFiSingleton - setIpAddressOfThisDevice - context was NULL");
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

        new Thread(new StartRedistributionTask(this, zoneId, enable)).start();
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

    private ServiceGroup findZoneGroup(PlayFiDevice2 device) {
        synchronized (groups) {
            for (ServiceGroup group: groups) {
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

    //==============================================================================================
    // Static Fields
    //==============================================================================================

    private static boolean enabled = true;

    //==============================================================================================
    // Fields
    //==============================================================================================

    private static final int MUTED_VOLUME_INDEX = 255;

    private final List<PairingEventListener> listeners;

    private final List<DeviceListListener> callbacks2;

    private int activeVolume;

    private final List<String> outputChannels;

    private int[] volumeLevels;

    private int[] counts;

    int[] volumes;

    String[] deviceNames;

    private boolean pending;

    private final String cacheKey;

    String[] deviceStatuses;

    /**
     * {@link PlayFiSingleton} shared context.
     */
    private Context context;

    /**
     * {@link BluetoothAdapter} used to retrieve the MAC address of the host device.
     */
    private BluetoothAdapter bluetoothAdapter;

    private com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;

    private final int zoneCount;

    /**
     * The handler that posts the listener callbacks.
     */
    private Handler handler;

    /**
     * The {@link NetworkInfo2} instance that holds the current network information.
     */
    private NetworkInfo2 networkInformation;

    private final TreeMap<String, List<DeviceLink>> deviceRecords;

    private final TreeMap<String, HomeTheaterConfig> devicesById;

    private final HashMap<String, SparseIntArray> sparseIntArraysByKey;

    /**
     * {@link DeviceGroupManager} used for the stored device groups.
     */
    private DeviceGroupManager settingsStore;

    private ControllerListener callbacks3;

    /**
     * An {@link Object} used to synchronize threads on the speaker names.
     */
    final Object dataLock;

    private boolean ready;
    private boolean running;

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
                NetworkEntry result = presentNetwork.getDeviceInfo(pair.getDeviceIds().get(0));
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
        if (ipAddress == null || !org.apache.commons.lang3.StringUtils.isNotEmpty(name)){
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
                NetworkEntry result = presentNetwork.getDeviceInfo(pair.getDeviceIds().get(0));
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
            NetworkEntry device = presentNetwork.getDeviceInfo(deviceId);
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

    /** Deletes the group of that name: its speakers are told, and the group is dropped here. */
    boolean removeGroup(String groupName) {
        return settingsStore.removeGroup(groupName);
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
                                NetworkEntry device = presentNetwork.getDeviceInfo(pairDeviceId);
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
        String sdkMcuVersion = presentNetwork.getMcuVersionOf(deviceID);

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
                NetworkEntry result = presentNetwork.getDeviceInfo(pair.getDeviceIds().get(0));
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
                NetworkEntry result = presentNetwork.getDeviceInfo(id);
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
                NetworkEntry sourceInfo = presentNetwork.getDeviceInfo(deviceId);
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
                NetworkEntry result = presentNetwork.getDeviceInfo(pair.getDeviceIds().get(0));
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
        synchronized (listeners) {
            listeners.remove(listener);
        }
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
                    NetworkEntry result = presentNetwork.getDeviceInfo(stereoPair.getDeviceIds().get(index));
                    if (result != null) {
                        if (result.isNotificationSoundsEnabled()) {
                            isAlexaNotificationSoundsEnabled = true;
                        }
                    }
            }
            // Otherwise, check all devices and only require one to be enabled.
            else {
                for (String id : stereoPair.getDeviceIds()) {
                    NetworkEntry result = presentNetwork.getDeviceInfo(id);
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
            Logger.error("sdk", "PlayFiSingleton - networkInformation was null in setCurrentPrimarySpeakerDeviceId()!!");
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

    private StatusLogger diagnosticListener;
    private String currentDeviceId;
    private NetworkInfo2 lastNetworkInformation;
    private SSIDChangeReceiver ssidChangeReceiver;
    private int currentIndex;
    private boolean playerRegistered;
    private final HashMap<String, SparseIntArray> bluetoothVolumeMaps;
    private int[] zoneValues;
    private long[] playbackPositions;
    private ErrorCode[] zoneErrors;
    private int pendingCount;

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
        synchronized (listeners) {
            listeners.clear();
        }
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
        setPairingState(PairingState.ATTEMPTING_TO_PAIR_STATE, zone);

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
            NetworkEntry deviceInfo = networkInfo.getDevice(deviceId);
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

    PairingState getPairingState(int zone) {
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
                NetworkEntry deviceInfo = networkInfo.getDevice(deviceId);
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
                NetworkEntry deviceInfo = networkInfo.getDevice(deviceId);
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
                NetworkEntry deviceInfo = networkInfo.getDevice(deviceId);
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
                NetworkEntry deviceInfo = networkInfo.getDevice(playFiDevice.getDeviceIds().get(index));
                if (deviceInfo != null) {
                    result = deviceInfo.isAvsNotificationSoundsEnabled();
                }
            } else {
                for (String deviceId : playFiDevice.getDeviceIds()) {
                    NetworkEntry deviceInfo = networkInfo.getDevice(deviceId);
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
                NetworkEntry deviceInfo = networkInfo.getDevice(playFiDevice.getDeviceIds().get(index));
                if (deviceInfo != null) {
                    result = deviceInfo.isAvsRequestSoundStartEnabled();
                }
            } else {

                for (String deviceId : playFiDevice.getDeviceIds()) {
                    NetworkEntry deviceInfo = networkInfo.getDevice(deviceId);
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
                NetworkEntry deviceInfo = networkInfo.getDevice(deviceId);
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
            analyticsTracker.trackEvent(category, action, label, value);
            analyticsTracker.dispatch();
        }
    }

    String getDeviceNameOf(String key){
        NetworkInfo2 networkInfo = getActiveNetwork();
        if (networkInfo != null) {
            NetworkEntry deviceInfo = networkInfo.getDevice(key);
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
                setPairingState(PairingState.ATTEMPTING_TO_PAIR_STATE, primaryVolumeSound);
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
                    NetworkEntry deviceInfo = getActiveNetwork().getDevice(list.get(0));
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

    private String[] zoneDeviceIds;

    // Network Variables
    private InetAddress broadcastAddress;

    // Analytics tracking
    private com.google.android.apps.analytics.GoogleAnalyticsTracker analyticsTracker;

    private AnnouncementListener announcementListener;
    private boolean[] keepAliveLost;
    private ControllerEvent[] zoneEvents;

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

    List<ServiceGroup> getGroupsOfType(ServiceGroup.ServiceGroupType type) {
        // Sorts the shared groups list in place, so the result keeps the sorted order.
        Collections.sort(groups);

        ArrayList<ServiceGroup> result = new ArrayList<ServiceGroup>();

        for (ServiceGroup group: groups) {
            if (group.getType() == type) {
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
            PairingState currentState = getPairingState(zone);

            if (currentState == PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE
                    || currentState == PairingState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE
                    || currentState == PairingState.ZONE_NOT_PAIRED) {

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
                    if (PairingState.PAIRED_CURRENTLY_STREAMING_STATE == currentState) {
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

                                updateDeviceState(PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
                                for (int i = 1; i < 7; i++) {
                                    updateDeviceState(PairingState.ZONE_NOT_PAIRED, i);
                                }
                                Logger.verbose("sdk", "PlayFiSingleton - primarySpeakerIsStillAlive() - startSearchingForPlayFiDevices()");
                                resetZones();
                            } else {
                                Logger.error("sdk" + zone, "PlayFiSingleton - successfully set the " +
                                        "state to ZONE_NOT_PAIRED - " +
                                        "numberOfPairedZones(): " + countPaired());
                                updateDeviceState(PairingState.ZONE_NOT_PAIRED, zone);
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
                NetworkEntry deviceInfo = networkInfo.getDeviceInfo(device.getDeviceIds().get(index));
                registered = deviceInfo != null && deviceInfo.isAlexaRegistered();
            } else {
                for (String key: device.getDeviceIds()) {
                    NetworkEntry deviceInfo = networkInfo.getDeviceInfo(key);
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
                NetworkEntry deviceInfo = networkInfo.getDeviceInfo(deviceId);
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
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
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

    boolean isUnsafeChar(char current) {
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
            List<String> listToAffect = zoneDeviceLists.get(zone);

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
            List<String> activeDevices = zoneDeviceLists.get(zone);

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
            int value = getVolumeOfDevice(key);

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

    private static final  String TAG = "sdk";
    private final Object zoneLock;

    /**
     * Pairs a result callback with the device index and expected values it was registered with.
     * Registrations under one key are matched on the callback's identity.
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

    boolean addGroup(String groupName, List<PlayFiDevice2> devices) throws PlayFiDevice2.DeviceException {
        boolean result = false;

        // Find a suitable group leader
        PlayFiDevice2 groupLeader = selectPrimaryDevice(devices);
        Logger.debug(TAG, "addGroup - newLeaderDevice - " + groupLeader + ", name: " + (groupLeader != null ? groupLeader.getName() : null));

        // Devices are added only when hasGroup returns true. The leader gets role 0 and the rest
        // role 2. Null entries are skipped, and false is returned with no devices added otherwise.
        if (hasGroup(groupName)) {
            result = true;

            Iterator<PlayFiDevice2> iterator = devices.iterator();
            while (iterator.hasNext()) {
                PlayFiDevice2 device = iterator.next();
                if (device != null) {
                    checkCompatibility(device);

                    settingsStore.addDevice(groupName, device,
                            device.equals(groupLeader) ? 0 : 2, false);
                }
            }
        }

        return result;
    }

    void editGroup(DeviceGroup group, List<PlayFiDevice2> devices) throws PlayFiDevice2.DeviceException {
        String groupName = group.getName();
        List<PlayFiDevice2> groupDevices = group.getDevices();
        group.printLeaderLogs("editGroup");

        // Set differences use equals(). The LinkedHashSet keeps the order of the original lists
        // for the removal and add loops.
        LinkedHashSet<PlayFiDevice2> devicesToBeRemoved = new LinkedHashSet<>();
        devicesToBeRemoved.addAll(groupDevices);
        devicesToBeRemoved.removeAll(devices);
        LinkedHashSet<PlayFiDevice2> devicesToBeAdded = new LinkedHashSet<>();
        devicesToBeAdded.addAll(devices);
        devicesToBeAdded.removeAll(groupDevices);

        // If all group leaders for a group are to be removed then we need to find a new group leader
        boolean bFindNewLeader = false;
        for (PlayFiDevice2 currentDevice: devicesToBeRemoved) {
            if (currentDevice != null) {            
                checkCompatibility(currentDevice); 
                                
                Logger.debug(TAG, "editGroup - removeDeviceFromGroup - group: " + groupName + ", device: " + currentDevice.getName());
                settingsStore.removeDevice(groupName, currentDevice);

                // Flags a new leader only when the removed device is a leader and the group
                // reports at most one leader.
                if (group.isGroupLeader(currentDevice) && group.getLeaderCount() <= 1) {
                    bFindNewLeader = true;
                }
            }
        }

        // Find a suitable group leader if required (i.e. last group leader for a group being removed or no group leader)
        PlayFiDevice2 groupLeader = (bFindNewLeader || group.getLeaderCount() == 0) ? selectPrimaryDevice(devices) : null;
        Logger.debug(TAG, "editGroup - newLeaderDevice - " + groupLeader + ", name: " + (groupLeader != null ? groupLeader.getName() : null) + ", bFindNewLeader: " + bFindNewLeader);

        // Add the new leader to the device group
        int numberOfGroupLeaders = group.getLeaderCount();
        if (groupLeader != null) {
            Logger.debug(TAG, "editGroup - addDeviceToGroup(leader) - group: " + groupName + ", device: " + groupLeader.getName());
            settingsStore.addDevice(groupName, groupLeader, 0, true);
        }
        else if (numberOfGroupLeaders > 1) {
            // If more than one group leader then demote the excess
            Logger.warn(TAG, "editGroup - about to remove excess leaders - group: " + groupName + ", numberOfGroupLeaders: " + numberOfGroupLeaders);

            List<PlayFiDevice2> groupLeaders = group.getLeaderDevices();
            // Locks the leaders list while selecting and iterating over it.
            synchronized (groupLeaders) {
                PlayFiDevice2 bestLeader = selectPrimaryDevice(groupLeaders);
                if (bestLeader != null) {
                    Logger.info(TAG, "editGroup - best leader was: " + bestLeader.getName());

                    for (PlayFiDevice2 otherLeader: groupLeaders) {
                        // Leaders being removed are left alone because they were already taken out
                        // above.
                        if (!bestLeader.equals(otherLeader) && !devicesToBeRemoved.contains(otherLeader)) {
                            Logger.info(TAG, "editGroup - removing as a leader: " + otherLeader.getName());
                            settingsStore.addDevice(groupName, otherLeader, 2, true);
                        }
                    }
                }
                else {
                    Logger.error(TAG, "editGroup - best leader returned NULL???");
                }
            }
        }

        for (PlayFiDevice2 currentDevice: devicesToBeAdded) {
            if (currentDevice != null) {            
                checkCompatibility(currentDevice); 

                // Identity comparison skips the leader just added with role 0, so it is not added
                // again as role 2.
                if (currentDevice != groupLeader) {
                    Logger.debug(TAG, "editGroup - addDeviceToGroup - group: " + groupName + ", device: " + currentDevice.getName());
                    settingsStore.addDevice(groupName, currentDevice, 2, false);
                }
            }
        }
    }

    boolean hasGroup(String groupName) {
        return settingsStore.addGroup(groupName);
    }

    /**
     * Removes a {@link PlayFiDevice2} from a group
     *
     * @param groupName the name of the group
     * @param device the {@link PlayFiDevice2}
     *
     * @return true if operation was successful
     *
     * @throws PlayFiDevice2.DeviceException if the {@link PlayFiDevice2} is not compatible with this API call
     */
    @Deprecated
    boolean addDevice(String groupName, PlayFiDevice2 device, boolean shouldCheckCompatibility) throws PlayFiDevice2.DeviceException {
        // Check this device is compatible
        if (shouldCheckCompatibility) {
            checkCompatibility(device);
        }

        // Removes the device from the group through the settings store. Passing false for
        // shouldCheckCompatibility skips the compatibility check.
        return settingsStore.removeDevice(groupName, device);
    }

    /**
     * Apply new group names
     *
     * @param groupNames new group names
     * @param fallbackDevices the known devices
     */
    void setGroupNames(ArrayList<ArrayList<String>> groupNames, List<PlayFiDevice2> fallbackDevices) {
        settingsStore.updateGroups(groupNames, fallbackDevices);
    }

    /**
     * Sets a newly plugged/unplugged AuxIn state.
     *
     * @param address     the address of the speaker.
     * @param isConnected whether the AuxIn is plugged in or unplugged.
     */
    void setAuxInputPlugged(String address, boolean isConnected) {
        boolean changed = false;

        // Reads the field once, so the membership check and the flag map use the same zone.
        Zone currentZone = this.currentZone;
        int zoneId = zoneToNumber(currentZone);
        if (isDeviceLinkedToPrimary(address, zoneId)) {
            ControllerEvent event = null;
            synchronized (deviceFlagMaps) {
                Map<String, Boolean> flagMap = deviceFlagMaps.get(zoneId);
                Boolean previous = flagMap.get(address);
                // Fires only on a change. A first report of "unplugged" with no earlier state is
                // neither recorded nor announced.
                if (previous == null && isConnected || previous != null && previous != isConnected) {
                    changed = true;
                    event = isConnected ? ControllerEvent.AUXIN_PLUGGED_IN : ControllerEvent.AUXIN_REMOVED;
                    flagMap.put(address, isConnected);
                }
            }

            if (changed) {
               // Notified outside the deviceFlagMaps lock.
               notifyVolumeEvent(event, null, zoneId);
            }
        }
    }

    /**
     * Registers a listener with the controller
     *
     * @param value the controller listener
     */
    void addListener(PlayFiSessionListener value) {
        synchronized (callbacks) {
            if (!callbacks.contains(value)) {
                callbacks.add(value);
            }
        }
        // the speakers' announcements are turned into sessions from now on
        setBit32(true);
    }

    void registerCallback(String key, ResultCallback callback, int deviceIndex, Map<String, Integer> expectedValues) {
        synchronized (deviceRecords) {
            List<DeviceLink> links = deviceRecords.get(key);
            if (links == null) {
                links = new ArrayList<>();
                deviceRecords.put(key, links);
            } else {
            	// Re-registering the same callback instance under a key drops its old link. The
            	// callback ends up with one link, moved to the end with the new index and values.
            	Iterator<DeviceLink> iter = links.iterator();
            	while (iter.hasNext()) {
        			if (iter.next().device == callback) {
        				iter.remove();
        				break;
        			}
                }
            }
            links.add(new DeviceLink(callback, deviceIndex, expectedValues));
        }
    }

    boolean unregisterCallback(String key, ResultCallback callback) {
        boolean exists = false;
        synchronized (deviceRecords) {
            List<DeviceLink> links = deviceRecords.get(key);
            if (links != null) {
            	Iterator<DeviceLink> iter = links.iterator();
            	while (iter.hasNext()) {
            		if (iter.next().device == callback) {
                		exists = true;
                		iter.remove();
                		break;
                    }
            	}
            	// Empty lists are removed, so deviceRecords only ever holds keys that have at
            	// least one link.
            	if (links.size() == 0) {
            		deviceRecords.remove(key);
            	}
            }
        }
        return exists;
    }

    /**
     * Posts one SessionListNotifier per listener to the handler, so listeners run later on the
     * handler's thread and not on the caller's. Holding the callbacks lock keeps addListener from
     * changing the list while it is iterated.
     */
    private void notifySessions(final List<PlayFiSession> snapshot, final String zoneId) {
        synchronized (callbacks) {
            for (final PlayFiSessionListener current : callbacks) {
                handler.post(new SessionListNotifier(this, current, snapshot, zoneId));
            }
        }
    }

    private void postCallback(final String devAddress, final ResultCallback callback, final String status) {
        handler.post(new ResultNotifier(this, callback, devAddress, status));
    }

    /**
     * The first true flag wins, in the order checked here. isWindowsVideo is tested before
     * isTvMultiroom even though it comes later in the parameter list. With no flag set, the result
     * is the remote volume session. refreshSessions passes isRemoteSpeaker in the isRedistributed
     * slot.
     */
    private PlaySessionType sessionTypeFor(boolean isSpotify, boolean isRedistributed, boolean isDirectStream, boolean isTvMultiroom, boolean isAlexaAvs, boolean is3Pda, boolean isWindowsVideo, boolean isQplayDmr, boolean isDmr, boolean isAirPlay2, boolean isGoogleCast) {
        if (isSpotify) {
            return PlaySessionType.PLAYFI_SPOTIFY_SESSION;
        } else if (isRedistributed) {
            return PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION;
        } else if (isDirectStream) {
            return PlaySessionType.PLAYFI_DIRECT_STREAM_SESSION;
        } else if (isWindowsVideo) {
        	return PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION;
        } else if (isTvMultiroom) {
        	return PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION;
        } else if (isAlexaAvs) {
            return PlaySessionType.PLAYFI_ALEXA_AVS_SESSION;
        } else if (is3Pda) {
            return PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION;
        } else if(isQplayDmr) {
            return PlaySessionType.PLAYFI_QPLAY_DMR_SESSION;
        } else if (isDmr) {
            return PlaySessionType.PLAYFI_DMR_SESSION;
        } else if (isAirPlay2) {
            return PlaySessionType.PLAYFI_AIRPLAY2_SESSION;
        } else if (isGoogleCast) {
            return PlaySessionType.PLAYFI_GOOGLE_CAST_SESSION;
        }
        return PlaySessionType.PLAYFI_REMOTE_VOLUME_SESSION;
    }

    /**
     * Gathers the addresses of speakers paired with this host. A device counts if one of its
     * addresses announces hostAddress and its zone index matches. Each device is added at most
     * once because of the break. Then paired speaker slots 0 to 6 of the active network are
     * appended without duplicates.
     */
    private List<String> findPairedSpeakers(List<PlayFiDevice2> devices, NetworkInfo2 info, String hostAddress) {
        List<String> locals = new ArrayList<>();
        for (PlayFiDevice2 device : devices) {
            Iterator<String> iter = device.getAddresses().iterator();
            NetworkEntry current;
            int zoneId;
            String announceHost;

            while (iter.hasNext()) {
                String devAddress = iter.next();
                current = info.getDeviceInfo(devAddress);
                if (current == null) {
                    continue;
                }

                announceHost = current.getAnnounceIp();
                zoneId = current.getZoneIndex();
                // The announce IP is compared against the literal text "null", ignoring case,
                // which stands for no announced address.
                if (!announceHost.equalsIgnoreCase("null") && announceHost.equalsIgnoreCase(hostAddress)) {
                    if (matchesZoneId(zoneId)) {
                        locals.add(current.getAddress());
                        break;
                    }
                }
            }
        }

        NetworkInfo2 activeNetwork = getActiveNetwork();
        if (activeNetwork != null) {
            String tmp;
            for (int x = 0; x < 7; x++) {
                tmp = activeNetwork.getPairedSpeaker(x);
                if (tmp != null && !locals.contains(tmp)) {
                    locals.add(tmp);
                }
            }
        }
        return locals;
    }

    /**
     * Rebuilds every session from the current devices and hands the add, remove, update and keep
     * lists back through the references. A session is keyed by its primary device's group id.
     */
    void refreshSessions(List<PlayFiDevice2> devices, NetworkInfo2 info, AtomicReference<List<PlayFiSession>> refAdd,
                         AtomicReference<List<PlayFiSession>> refRemove, AtomicReference<List<PlayFiSession>> refUpdate,
                         AtomicReference<List<PlayFiSession>> refKeep) {
        TreeMap<String, PlayFiSession> zones = new TreeMap<>();
        TreeMap<String, String> roles = new TreeMap<>();
        TreeMap<String, String> symbolics = new TreeMap<>();
        TreeMap<String, PlayFiDevice2> candidates = new TreeMap<>();

        String hostAddress = getIpAddress2().getHostAddress();
        List<String> locals = findPairedSpeakers(devices, info, hostAddress);
        
        // Any diagnostic reported in this pass clears the static enabled flag at the end. Later
        // passes, in every instance, then report no more diagnostics.
        boolean anyIssue = false;
        // A count of 0 also counts as a single zone.
        boolean isSingleZone = info.getSpeakerCount() <= 1;
        for (PlayFiDevice2 device : devices) {
            List<String> known = device.getAddresses();
            // Every device starts as a candidate. Whatever is still a candidate after session
            // building ends up in the external source session.
            candidates.put(device.getAddress(), device);
            List<String> linkedAddress = new ArrayList<>();

            boolean skip = false;
            boolean isPrimary = false;
            boolean isLinked = false;
            boolean isRemoteSpeaker = false;
            boolean isWindowsVideo = false;
            boolean tvMultiroom = false;
            boolean tvControllable = false;
            int devCombinedState = -1;
            String parentId = "";
            String devAttrImage = "";
            String devAddress = "";
            String devHDCPstatus = "";
            String zoneId = null;
            String mdXml = null;
            String streamSource = null;
            String rear = null;
            String domRole = null;
            String domUdn = null;
            List<DeviceAttribute> sets = null;
            boolean restricted = false;
            boolean groupingAllowed = false;
            boolean multiroomCapable = false;
            String sourceName = "";
            String announcedAddr = "";

            boolean fromSpotify = false;
            boolean isAlexaAvs = false;
            boolean is3Pda = false;
            boolean isDirectStream = false;
            boolean isQplayDmr = false;
            boolean isDmr = false;
            boolean isAirPlay2 = false;
            boolean isGoogleCast = false;
            boolean markAsAggregated = false;

            // Walk the device's addresses until one of them decides how the device is shown
            for (String address : known) {
                NetworkEntry info1 = info.getDeviceInfo(address);
                String announceHost = info1.getAnnounceIp();

                if (locals.contains(address)) {
                    Logger.debug(TAG, "Ignore speaker [" + device.getName() + "] as it is paired to this device");
                    if (enabled && diagnosticListener != null && !announceHost.equalsIgnoreCase("null")
                            && !announceHost.equalsIgnoreCase(hostAddress)) {
                        Logger.debug(TAG, "Inconsistent announce pulse for [" + device.getName() + "]");
                        String message = "Phone [" + hostAddress + "] paired with [" + address
                                + "] but announce pulse has a different ip address [" + announceHost + "]";
                        diagnosticListener.reportError(new Throwable(message));
                        anyIssue = true;
                    }
                    candidates.remove(address);
                    skip = true;
                    break;
                }

                isRemoteSpeaker = info1.isRemote() || announceHost.equals("0.0.0.0");
                if (isAmazonEnabled()) {
                	tvMultiroom = info1.isTvMultiroom() || announceHost.equals("888.888.888.888");
                	if (tvMultiroom) {
                		isWindowsVideo = info1.isWindowsVideo();
                	}
                }
                boolean isCombiner = info1.isLinked();
                String deviceSource = info1.getSource();
                
                if (!isRemoteSpeaker && (announceHost.equalsIgnoreCase("null") || isCombiner)) {
                    List<String> linked = info1.getLinkedAddresses();
                    linkedAddress.addAll(linked);
                    // Only the first linked address that is not "null" is used. If it is paired
                    // locally, the whole device is skipped.
                    for (String addr : linked) {
                        if (addr.equalsIgnoreCase("null")) {
                            continue;
                        }

                        if (locals.contains(addr)) {
                            Logger.debug(TAG, "Ignore speaker [" + device.getName() + "] as it is a linked to a primary speaker paired to this device");
                            candidates.remove(address);
                            skip = true;
                        }
                        isLinked = true;
                        break;
                    }
                } else {
                    // Skip sub devices in groups
                    final boolean isFollower = info1.isFollower();
                    final boolean isRedistributed = info1.isRedistributed();
                    // A remote speaker can become a primary only when Amazon support is enabled.
                    // Otherwise it is skipped but stays a candidate.
                    if (!isFollower && !info1.isGroupMember() && !isRedistributed && (!isRemoteSpeaker || isAmazonEnabled())) {
                        parentId = info1.getParentId();
                        zoneId = info1.getZoneId();
                        mdXml = info1.getMetadataXml();
                        streamSource = info1.getStreamSource();
                        rear = info1.getRear();
                        domRole = info1.getDomRole();
                        domUdn = info1.getDomUdn();
                        devAttrImage = info1.getAttributeImage();
                        devCombinedState = info1.getZoneIndex();
                        devAddress = info1.getDeviceAddress();
                        devHDCPstatus = info1.getHdcpStatus();
                        restricted = info1.isRestricted();
                        groupingAllowed = info1.isGroupingAllowed();
                        multiroomCapable = info1.isMultiroomCapable();
                        sets = info1.getAttributes();
                        announcedAddr = announceHost;
                        isPrimary = true;
                    } else {
                        // Followers and redistributed entries leave the candidates. Group members
                        // and remote speakers that are skipped here stay candidates.
                        if (isRedistributed || isFollower) {
                            candidates.remove(address);
                        }
                        skip = true;
                    }
                }

                if (skip) {
                    break;
                }

                sourceName = info1.getSourceName();
                // These source checks run only for devices that announce an address. The first
                // match fixes the session type and stops the walk.
                if (!announceHost.equalsIgnoreCase("null")) {
                    if (deviceSource.equalsIgnoreCase("Spotify")) {
                        fromSpotify = true;
                        break;
                    }
                    if (deviceSource.equalsIgnoreCase("hide src:Alexa")) {
                        isAlexaAvs = true;
                        break;
                    }
                    if (deviceSource.equalsIgnoreCase("hide src:3Pda")) {
                        is3Pda = true;
                        break;
                    }
                    if (deviceSource.equalsIgnoreCase("hide src:DirectStream")) {
                        isDirectStream = true;
                        break;
                    }
                    if (deviceSource.equalsIgnoreCase("hide src:QPLAY-DMR")) {
                        isQplayDmr = true;
                        break;
                    }
                    if (deviceSource.equalsIgnoreCase("hide src:DMR")) {
                        isDmr = true;
                        break;
                    }
                    if (deviceSource.equalsIgnoreCase("hide src:AirPlay")) {
                        isAirPlay2 = true;
                        break;
                    }
                    if (deviceSource.equalsIgnoreCase("hide src:Cast_Media")) {
                        isGoogleCast = true;
                        break;
                    }
                }

                if (!isRemoteSpeaker) {
                    if (tvMultiroom) {
                        tvControllable = info1.isTvControllable();
                    }
                    continue;
                }
                // A remote speaker's aggregation comes from its controllable flag, and the
                // isRemoteSpeaker branch below keeps that value.
                markAsAggregated = info1.isControllable();
                break;
            }
            
            if (!skip) {
                String mappingGroupId = device.getGroupId();
                List<String> systemList = new ArrayList<>();
                for (String address : device.getAddresses()) {
                	systemList.add(address);
                    // Maps every address to the device's group id, so a linked speaker met later
                    // can find its primary's session.
                    symbolics.put(address, mappingGroupId);
                }

                boolean hideByPeerIndicator = isReceiverSpeaker(device, info);
                if (isPrimary) {
                    String systemId;
                    boolean isNewZone;
                    if (tvMultiroom) {
                        // A TV multiroom primary registers its parentId. A later non-TV primary
                        // whose announced address equals that parentId then joins this session as
                        // a secondary and does not open its own.
                        roles.put(parentId, mappingGroupId);
                        isNewZone = true;
                        systemId = "";
                    } else {
                        systemId = roles.get(announcedAddr);
                        isNewZone = systemId == null;
                    }

                    if (isNewZone) {
                    	PlayFiSession session = zones.get(mappingGroupId);
                        if (session == null) {
                            // A linked speaker processed before its primary leaves a placeholder
                            // session keyed by the primary's address. Here that placeholder is
                            // found, its address keys are dropped, and it is re-keyed under the
                            // group id. The result is one session whatever the device order.
                            Iterator<String> iter = systemList.iterator();
                            while (iter.hasNext()) {
                            	session = zones.get(iter.next());
                                if (session != null) {
                                    break;
                                }
                            }
                            if (session == null) {
                            	session = new PlayFiSession(mappingGroupId);
                            } else {
                            	iter = systemList.iterator();
                                while (iter.hasNext()) {
                                    zones.remove(iter.next());
                                }
                            	session.setId(mappingGroupId);
                            }
                            zones.put(mappingGroupId, session);
                        }

                        String format = device.getName();
                        if (fromSpotify) {
                            ServiceGroup zone = findZoneGroup(device);
                            if (zone != null) {
                                format = zone.getName();
                                session.setSpotify(true);
                            }
                            markAsAggregated = true;
                        } else if (isRemoteSpeaker) {
                        	session.setSourceName(sourceName);
                        } else if (tvMultiroom) {
                        	session.setSourceName(sourceName);
                        	markAsAggregated = tvControllable;
                        } else {
                            markAsAggregated = true;
                        }

                        PlaySessionType sessionType = sessionTypeFor(fromSpotify, isRemoteSpeaker, isDirectStream, tvMultiroom,
                        		isAlexaAvs, is3Pda, isWindowsVideo, isQplayDmr, isDmr, isAirPlay2, isGoogleCast);
                        session.setType(sessionType);
                        session.setPrimaryInfo(format, devAttrImage, devCombinedState, devAddress, devHDCPstatus, announcedAddr, restricted);
                        NetworkEntry primaryEntry = info.getDeviceInfo(device.getPrimaryDeviceId());
                        session.setStreamFlag(primaryEntry != null && primaryEntry.isLocalStreamEnabled());
                        session.addDevice(device, true, markAsAggregated, hideByPeerIndicator);
                        session.setDetails(zoneId, mdXml, streamSource, rear, domRole, domUdn, sets);
                        session.setGroupingAllowed(groupingAllowed);
                        session.setSingleSpeaker(isSingleZone);
                        session.setMultiroomCapable(multiroomCapable);

                        if (tvMultiroom) {
                            // Move the sessions of speakers attached to this one into its session
                        	List<String> removal = new ArrayList<>();
                        	for (PlayFiSession child : zones.values()) {
                                if (parentId.equalsIgnoreCase(child.getParentId())) {
                                	PlayFiDevice2 sub = child.getPrimaryDevice();
                                    removal.add(child.getId());
                                    session.addDevice(sub, false, true, isReceiverSpeaker(sub, info));
                                }
                            }

                            for (String id : removal) {
                                zones.remove(id);
                            }
                        }
                    } else {
                    	PlayFiSession session = zones.get(systemId);
                        if (session != null) {
                            // Secondary devices in groups
                            session.addDevice(device, false, true, hideByPeerIndicator);
                        }
                    }
                } else if (isLinked) {
                    for (String candidate : linkedAddress) {
                        if (candidate.equalsIgnoreCase("null")) {
                            continue;
                        }

                        // Falls back to the raw linked address when that primary has not been seen
                        // yet. This creates the placeholder session that the primary later adopts.
                        String zoneToFillSecondary = symbolics.get(candidate);
                        if (zoneToFillSecondary == null) {
                            zoneToFillSecondary = candidate;
                        }

                        // Attach the linked speaker to its primary's session
                        PlayFiSession session = zones.get(zoneToFillSecondary);
                        if (session == null) {
                            session = new PlayFiSession(candidate);
                            zones.put(candidate, session);
                        }

                        session.addDevice(device, false, true, hideByPeerIndicator);
                        break;
                    }
                }
            }
        }

        // Only keep the valid sessions which are linked to fully identified primary speakers
        Iterator<Map.Entry<String, PlayFiSession>> iter = zones.entrySet().iterator();
        // Sessions without a primary are dropped, but their devices are not taken out of
        // candidates, so they end up in the external source session.
        while (iter.hasNext()) {
            PlayFiSession session = iter.next().getValue();
            if (session.hasPrimary()) {
                Iterator<PlayFiDevice2> iter2 = session.getDevices().iterator();
                while (iter2.hasNext()) {
                    candidates.remove(iter2.next().getAddress());
                }
            } else {
                Logger.debug(TAG, "Ignoring session [" + session + "] as its Primary Speaker isn't known");
                iter.remove();
                if (enabled && diagnosticListener != null) {
                    anyIssue = true;
                    diagnosticListener.reportError(new Throwable("Session [" + session + "] created without any primary speakers"));
                }
            }
        }

        if (anyIssue) {
            enabled = false;
        }

        // Devices not in any session are gathered in one external source session
        if (!candidates.isEmpty()) {
        	// Candidates are visited in address order, since candidates is a TreeMap. The lowest
        	// address becomes the primary and supplies the session id. activeZone changes only
        	// when such a session is built.
        	PlayFiSession domain = null;
            Iterator<Map.Entry<String, PlayFiDevice2>> iter3 = candidates.entrySet().iterator();
            while (iter3.hasNext()) {
                PlayFiDevice2 item = iter3.next().getValue();
                boolean current = false;
                if (domain == null) {
                    domain = new PlayFiSession(item.getGroupId());
                    domain.setType(PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION);
                    domain.setGroupingAllowed(false);
                    domain.setSingleSpeaker(true);
                    domain.setMultiroomCapable(false);
                    current = true;
                }

                domain.addDevice(item, current, true, isReceiverSpeaker(item, info));
            }
            this.activeZone = domain;
            zones.put(domain.getId(), domain);
        }

        // The diff runs against the previous contents before they are replaced. The map is
        // refilled in place, so every holder of zonesById sees the new set.
        synchronized (zonesById) {
            diffQueues(zones, zonesById, refAdd, refRemove, refUpdate, refKeep);

            zonesById.clear();
            zonesById.putAll(zones);
        }
    }

    private List<Pair<Boolean, String>> resultPairs;
    private long[] slotTimestamps;
    private int[] slotValues;
    private boolean[] slotFlags;
    private boolean[] slotStates;
    private boolean[] slotMarks;
    private Object[] slotObjects;
    private SlotInfo[] slotInfos;
    private int slotCount;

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
    boolean sendTransportCommand(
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
            NetworkEntry singleDevice = networkInfo.getDevice(values.get(i));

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
                    NetworkEntry leftInfo = networkInfo.getDevice(leftChannel.getUuid());
                    NetworkEntry rightInfo = networkInfo.getDevice(rightChannel.getUuid());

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

    void notifySourceListeners(ServiceGroup.ServiceGroupType event) {
        for (SourceListener listener : deviceListeners2) {
            // Null entries are skipped, so a null listener in the list gets no event.
            if (listener != null) {
                handler.post(new SourceEventTask(this, listener, event));
            }
        }
    }

    /*
     * Listeners notified of changes through the handler
     */
    private final List<Handler2> actions;

    /*
     * Service groups
     */
    private final List<ServiceGroup> groups;

    private boolean[] flagSlots;
    private long[] timeouts;

    /**
     * This function is called whenever we get the complete list of devices on the network. It takes
     * the device and all group information and figures out which devices are in which groups and
     * creates ServiceGroup objects out of them.
     *
     * @param newDeviceList The devices present on the network.
     * @param groupInfo   The map of all of the group information. Each key starts with the
     *                    device's serial number, followed by the group key and, for per-group
     *                    values, the group index.
     * @return Whether or not this function succeeded and updated the groups list.
     */
    synchronized boolean updateServiceGroups(List<PlayFiDevice2> newDeviceList, HashMap<String, String> groupInfo) {
        // Group information is ignored until isAnnounceTimedOut reports true. Add, remove, edit
        // and rename call markAnnounceTime before they change groups, so information that arrives
        // before the timeout cannot overwrite a change made here and return it to the earlier
        // state. Returning false tells the caller that groups was left untouched.
        if (!isAnnounceTimedOut()) {
            return false;
        }
        ServiceGroup.ServiceGroupType[] sourceEnumArray = ServiceGroup.ServiceGroupType.values();

        //Groups rebuilt from the received information, used for comparing against the current groups
        HashMap<String, ServiceGroup> fakeMusicSources = new HashMap<>();
        //Loop through every device in the list, creating a fake ServiceGroup when we find a group
        for (PlayFiDevice2 currentDevice : newDeviceList) {
            String currentDeviceSerialNumber = currentDevice.getSerialNumber();
            int numberOfGroups = 0;
            try {
                // Keys are the serial number, then the key constant, then the group index for
                // per-group values. For serial "ABC", group 2's name is under "ABC" +
                // "com.solrovia.playfi.servicegroup.key_name" + "2".
                String numberOfGroupsString = groupInfo.get(currentDeviceSerialNumber + "com.solrovia.playfi.servicegroup.key_number_of_groups");
                // A missing count, or one that cannot be parsed (which leaves it at 0), means this
                // device adds no groups.
                numberOfGroups = (null != numberOfGroupsString) ? Integer.parseInt(numberOfGroupsString) : 0;
            } catch (NumberFormatException e) {
                Logger.error("sdk", "PlayFiSingleton - NumberFormatException when converting numberOfGroupsString to int", e);
            }
            //For every group found on the current device, create a ServiceGroup object
            for (int i = 0; i < numberOfGroups; ++i) {
                //Initialize group properties
                String groupName = groupInfo.get(currentDeviceSerialNumber + "com.solrovia.playfi.servicegroup.key_name" + i);
                String serviceGroupTypeString = groupInfo.get(currentDeviceSerialNumber + "com.solrovia.playfi.servicegroup.key_service_type" + i);
                String groupLeaderId = groupInfo.get(currentDeviceSerialNumber + "com.solrovia.playfi.servicegroup.key_group_leader_id" + i);

                //If we were given enough information to determine a group exists
                if (null != groupName && null != serviceGroupTypeString && null != groupLeaderId) {
                    int serviceGroupType = 0;
                    try {
                        serviceGroupType = Integer.parseInt(serviceGroupTypeString);
                    } catch (Exception e) {
                        Logger.warn("sdk", "PlayFiSingleton - serviceGroupType wasn't a number!  It's: " + serviceGroupTypeString + ", the error is: " + e);
                    }
                    // A type value at or beyond the enum's size maps to NONE. Text that could not
                    // be parsed stays 0 and takes the first enum constant.
                    ServiceGroup.ServiceGroupType currentGroupType = serviceGroupType < sourceEnumArray.length ? sourceEnumArray[serviceGroupType] : ServiceGroup.ServiceGroupType.NONE;

                    // Devices are merged into one group by the raw string key name plus type text,
                    // for example name "Kitchen" with type "3" gives "Kitchen3". The name and
                    // leader ID come from the first device seen with that key.
                    ServiceGroup fakeGroup;

                    //If we've already created a music source with the name and type...
                    if (fakeMusicSources.containsKey(groupName + serviceGroupTypeString)) {
                        //Grab the existing fake group
                        fakeGroup = fakeMusicSources.get(groupName + serviceGroupTypeString);
                    } else {
                        //This group doesn't exist yet, create a new one
                        fakeGroup = new ServiceGroup(groupName, groupLeaderId, currentGroupType);
                    }

                    //Add the device to the group
                    fakeGroup.addDevice(currentDevice);

                    //Add the music source to the fake music source map
                    fakeMusicSources.put(groupName + serviceGroupTypeString, fakeGroup);
                }
            }
        }

        //A new group list to keep the new groups
        List<ServiceGroup> newGroupList;

        // The rebuild is built without holding the lock on groups. The lock is held only while
        // comparing against the current list and replacing it.
        synchronized (groups) {
            //A new group list to keep the new groups
            newGroupList = new ArrayList<>();

            /*
             * The groups that are new or have changed since the last update. If there are any,
             * the listeners are notified with the type of the first one.
             */
            List<ServiceGroup> listOfDeletedGroups = new ArrayList<>();

            /*
             * A group is unchanged when the first old group equal to it has the same devices,
             * which is checked by doing A-B and B-A on the two device sets: if both are empty,
             * nothing has changed.
             */
            for (String currentGroupKey : fakeMusicSources.keySet()) {
                //Group which has been just received
                ServiceGroup currentFakeMusicSource = fakeMusicSources.get(currentGroupKey);
                // Every received group goes into the new list, changed or not. The comparison
                // below only decides whether listeners hear about it.
                newGroupList.add(currentFakeMusicSource);

                //A hash set to contain the A-B value of the groups. If it's empty, then there's no change
                Set<PlayFiDevice2> diffSet;

                //Differences in the groups which will be used to tell if the group is the same
                boolean hasNoOldDevices;
                boolean hasNoNewDevices;

                //A boolean to tell if we've found a match between the old and new group's devices by seeing if the A-B group is empty
                boolean foundMatch = false;

                //Compare against the first old group that is the same group
                for (ServiceGroup oldGroups : groups) {
                    //If this is the same group...
                    if (oldGroups.equals(currentFakeMusicSource)) {
                        //Create a set of the new group minus the old group, by creating a set with all of the new devices and removing the old devices
                        diffSet = new HashSet<>();
                        // The device-set difference uses the equals and hashCode of PlayFiDevice2.
                        diffSet.addAll(currentFakeMusicSource.getDevices());
                        diffSet.removeAll(oldGroups.getDevices());
                        //Check if there are no old devices in the diff set
                        hasNoOldDevices = (diffSet.size() <= 0);

                        //Create a set of the old group minus the new group, by creating a set with all of the old devices and removing the new devices
                        diffSet = new HashSet<>();
                        diffSet.addAll(oldGroups.getDevices());
                        diffSet.removeAll(currentFakeMusicSource.getDevices());
                        //Check if there are no new devices in the diff set
                        hasNoNewDevices = (diffSet.size() <= 0);

                        //If the group hasn't changed.
                        if (hasNoOldDevices && hasNoNewDevices) {
                            //Mark that we don't need a complete update of the group, since the list of devices hasn't changed
                            foundMatch = true;
                        }
                        // Only the first old group that equals the received one is compared. Any
                        // later equal entries are not checked.
                        break;
                    }
                }

                //Otherwise, this group has been created or modified
                if (!foundMatch) {
                    // Despite the list's name, this collects groups that are new or whose devices
                    // changed.
                    listOfDeletedGroups.add(currentFakeMusicSource);
                }
            }
            //Remove all of the old groups and set all of the groups we just got
            groups.clear();
            // groups is replaced wholesale, so an old group missing from this report is dropped.
            groups.addAll(newGroupList);

            if (listOfDeletedGroups.size() > 0) {
                // Only one notification is sent, however many groups changed. Its type comes from
                // HashMap iteration order, so with several changes the group it reflects is not
                // fixed.
                notifyListeners(listOfDeletedGroups.get(0).getType());
            }
            return true;
        }
    }

    /**
     * Sends out the Service Group Add command to every device of the new group. Devices that are
     * already in a group or that are not supported are left out.
     *
     * @param groupSourceType    The serviceType of the new group.
     * @param groupName          Name of the new group.
     * @param listOfPlayFiDevice The group of devices.
     * @param speakerStandbyMode The standby mode for the speaker.
     * @return If the last Service Group Add command was sent successfully.
     */
        boolean addServiceGroup(ServiceGroup.ServiceGroupType groupSourceType,
                                String groupName,
                                List<PlayFiDevice2> listOfPlayFiDevice,
                                int speakerStandbyMode)
                    throws PlayFiDevice2.DeviceException {

            //Checks the compatibility of the devices in the group
            for(PlayFiDevice2 currentDevice : listOfPlayFiDevice) {
                // checkCompatibility can throw before markAnnounceTime or any change to groups, so
                // a rejected device leaves everything as it was.
                checkCompatibility(currentDevice);
            }
            markAnnounceTime();

            //Initializes group properties
            Logger.debug("Service-Spotify", "serviceType: " + groupSourceType
                    + ", groupName: " + groupName
                    + ", deviceList.size(): " + listOfPlayFiDevice.size());

            boolean success = false;
            String groupLeaderId = null;
            ArrayList<PlayFiDevice2> checkedDeviceList = new ArrayList<>();
            ArrayList<String> deviceIdStringArrayList = new ArrayList<>();

            //Check existing groups. Make sure that the input devices are not in the existing groups. If it is in
            //existing groups, skip over it. If it is not, put it in the valid device list. This would
            //clean up any devices that were already in the group.
            for (PlayFiDevice2 currentDevice : listOfPlayFiDevice) {
                //flag to determine if the device is already a part of an existing group
                boolean existingGroupContainsDevice = false;
                for (ServiceGroup currentGroup : groups) {
                    // device is already in group, skip over it
                    if (currentGroup.containsDevice(currentDevice)) {
                        Logger.debug("Service-Spotify", "addServiceGroup - " + currentDevice.getName() + " is contained in " + currentGroup.getName());
                        existingGroupContainsDevice = true;
                        break;
                    }
                }

                // A device is left out when any of its IDs reports third-party state "1".
                boolean isSupported = true;
                for (String currentDeviceId : currentDevice.getDeviceIds()) {
                    if (currentDevice.getThirdPartyState(currentDeviceId).equals("1")) {
                        Logger.debug("Service-Spotify", "editServiceGroup - skipping " + currentDevice.getName() + " since it is not supported");
                        isSupported = false;
                        break;
                    }
                }

                //If device is not used in any other group and is supported, add the device to valid list.
                if (!existingGroupContainsDevice && isSupported) {
                    Logger.debug("Service-Spotify", "addServiceGroup - " + currentDevice.getName() + " added to checkedDeviceList");

                    checkedDeviceList.add(currentDevice);
                    // For SPOTIFY groups, the first ID on this device whose external input is
                    // "Spotify" (compared case-insensitively) becomes the leader. It replaces any
                    // leader chosen from an earlier device, so the last accepted Spotify device
                    // wins.
                    String spotifyLeaderId = null;
                    for(String currentDeviceId : currentDevice.getDeviceIds()) {
                        deviceIdStringArrayList.add(currentDeviceId);
                        if (spotifyLeaderId == null && groupSourceType == ServiceGroup.ServiceGroupType.SPOTIFY
                                && getExternalInput(currentDeviceId).equalsIgnoreCase("Spotify")) {
                            spotifyLeaderId = currentDeviceId;
                        }
                    }
                    // By default the leader is the serial number of the first accepted device. The
                    // Spotify rule may replace it with a device ID.
                    if (groupLeaderId == null) {
                        groupLeaderId = currentDevice.getSerialNumber();
                    }
                    //A device with Spotify as its input takes over as group leader
                    if (spotifyLeaderId != null) {
                        groupLeaderId = spotifyLeaderId;
                    }
                }
            }

            Logger.debug("Service-Spotify", "addServiceGroup - groupLeaderId: " + groupLeaderId
                    + ", checkedDeviceList.size(): " + checkedDeviceList.size()
                    + ", deviceIdStringArrayList.size(): " + deviceIdStringArrayList.size());

            //Sends out the command
            if (null != groupLeaderId && checkedDeviceList.size() > 0 && deviceIdStringArrayList.size() > 0) {
                //add the new group to the groups
                ServiceGroup newGroup = new ServiceGroup(groupName, groupLeaderId, groupSourceType, checkedDeviceList);
                // The group is added to groups before any command is sent, so it stays there even
                // if every send fails.
                groups.add(newGroup);

                // Every device ID gets its own command, and each command carries the full ID list.
                // With accepted devices A [a1] and B [b1, b2], three commands each carry [a1, b1,
                // b2]. Only the result for b2 is returned, because each send overwrites success.
                for(String deviceIdToSend : deviceIdStringArrayList) {
                    success = new SSLSocketJNI().serviceGroupNegotiationAdd(
                            getIpAddressOfDevice(deviceIdToSend),
                            isReady(),
                            deviceIdToSend,
                            groupName,
                            "",
                            groupLeaderId,
                            groupSourceType.ordinal(),
                            deviceIdStringArrayList.toArray(),
                            speakerStandbyMode
                    );

                    //retry once
                    if (!success) {
                        Logger.debug("Service-Spotify", "addServiceGroup - failed once, retry");
                        // Each ID gets one retry, with the same arguments.
                        success = new SSLSocketJNI().serviceGroupNegotiationAdd(
                                getIpAddressOfDevice(deviceIdToSend),
                                isReady(),
                                deviceIdToSend,
                                groupName,
                                "",
                                groupLeaderId,
                                groupSourceType.ordinal(),
                                deviceIdStringArrayList.toArray(),
                                speakerStandbyMode
                        );
                    }
                    Logger.debug("Service-Spotify", "addServiceGroup - deviceId: " + deviceIdToSend + ", success: " + success);
                }
            }
            else {
                Logger.error("sdk", "PlayFiSingleton - addServiceGroup - groupLeader was null!");
            }
            return success;
    }

    /**
     * Sends out the Service Group Remove command.
     *
     * @param groupToRemove      The ServiceGroup for the group being removed.
     * @param speakerStandbyMode The standby mode for the speaker.
     * @return The status so client apps will know if the call succeeded or not.
     */
    NegotiationResultEnum removeServiceGroup(ServiceGroup groupToRemove,
                                             int speakerStandbyMode)
            throws PlayFiDevice2.DeviceException {
        // This default is returned when no group equals groupToRemove, or when the group has no
        // device IDs. Otherwise the status of the last ID's command is returned.
        NegotiationResultEnum status = NegotiationResultEnum.FAIL_NOT_CONNECTED;

        //Checks compatibility of the devices in the group
        for(PlayFiDevice2 currentDevice : groupToRemove.getDevices()) {
            checkCompatibility(currentDevice);
        }
        // Stamped before the list changes, so group reports arriving before the timeout cannot
        // restore the removed group.
        markAnnounceTime();

        //Removes the group
        for (ServiceGroup originalGroup : groups) {
            //Once we've found the group...
            if (originalGroup.equals(groupToRemove)) {
                //Remove it from the group list
                groups.remove(originalGroup);

                //Initialize group properties
                String groupName = originalGroup.getName();
                String groupLeaderId = originalGroup.getAccountId();
                ServiceGroup.ServiceGroupType groupSourceType = originalGroup.getType();
                ArrayList<String> deviceIdStringArrayList = new ArrayList<>();

                for(PlayFiDevice2 currentDevice : originalGroup.getDevices()) {
                    for(String currentDeviceId : currentDevice.getDeviceIds()) {
                        deviceIdStringArrayList.add(currentDeviceId);
                    }
                }

                for (String deviceId : deviceIdStringArrayList) {
                    status = new SSLSocketJNI().serviceGroupNegotiationRemove(
                            getIpAddressOfDevice(deviceId),
                            isReady(),
                            deviceId,
                            groupName,
                            "",
                            groupLeaderId,
                            groupSourceType.ordinal(),
                            deviceIdStringArrayList.toArray(),
                            speakerStandbyMode
                    );
                    //retry once
                    if (!(NegotiationResultEnum.SUCCESS == status)) {
                        Logger.debug("Service-Spotify", "removeServiceGroup - failed once, retry");
                        status = new SSLSocketJNI().serviceGroupNegotiationRemove(
                                getIpAddressOfDevice(deviceId),
                                isReady(),
                                deviceId,
                                groupName,
                                "",
                                groupLeaderId,
                                groupSourceType.ordinal(),
                                deviceIdStringArrayList.toArray(),
                                speakerStandbyMode
                        );
                    }
                    Logger.debug("Service-Spotify", "removeServiceGroup - deviceId: " + deviceId + ", status: " + status);
                }
                // This break must directly follow the removal above. Continuing the for-each after
                // groups has changed would throw ConcurrentModificationException.
                break;
            }
        }
        return status;
    }

    /**
     * Sends out the Service Group Edit command. This function will pull group type, leader,
     * and name from the given groupToEdit. The listOfPlayFiDevice is a list of devices to include
     * in the group. Some devices in the existing group may be left out.
     *
     * @param groupToEdit        The group to edit.
     * @param listOfPlayFiDevice The list of PlayFiDevices to include in the group.
     * @param speakerStandbyMode The speaker's standby mode.
     * @return Whether or not this call succeeded.
     */
    boolean editServiceGroup(ServiceGroup groupToEdit,
                             List<PlayFiDevice2> listOfPlayFiDevice,
                             int speakerStandbyMode)
            throws PlayFiDevice2.DeviceException {
        //Checks compatibility of the devices in the group
        for(PlayFiDevice2 currentDevice : listOfPlayFiDevice) {
            checkCompatibility(currentDevice);
        }
        markAnnounceTime();

        ArrayList<PlayFiDevice2> checkedDeviceList = new ArrayList<>();
        //Check existing groups. Make sure that the input devices are not in the existing groups. If it is in
        //existing groups, skip over it. If it is not, put it in the valid device list. This would
        //clean up any devices that were already in the group.

        for (PlayFiDevice2 currentDevice : listOfPlayFiDevice) {
            // Membership of the group being edited does not block a device, so current members can
            // stay. Membership of any other group does block it.
            boolean existingGroupContainsDevice = false;
            for (ServiceGroup currentGroup : groups) {
                if (currentGroup.equals(groupToEdit)) {
                    //If this is the group we're editing, skip it
                    Logger.debug("Service-Spotify", "editServiceGroup - skipping " + currentGroup.getName() + " since we are editing it.");
                    continue;
                }
                if (currentGroup.containsDevice(currentDevice)) {
                    // device is already in existing group, skip over it
                    Logger.debug("Service-Spotify", "editServiceGroup - " + currentDevice.getName() + " is contained in " + currentGroup.getName());
                    existingGroupContainsDevice = true;
                    break;
                }
            }

            boolean isSupported = true;
            for (String currentDeviceId : currentDevice.getDeviceIds()) {
                if (currentDevice.getThirdPartyState(currentDeviceId).equals("1")) {
                    Logger.debug("Service-Spotify", "editServiceGroup - skipping " + currentDevice.getName() + " since it is not supported");
                    isSupported = false;
                    break;
                }
            }

            if (!existingGroupContainsDevice && isSupported) {
                Logger.debug("Service-Spotify", "editServiceGroup - " + currentDevice.getName() + " added to checkedDeviceList");
                checkedDeviceList.add(currentDevice);
            }
        }

        for (ServiceGroup originalGroup : groups) {
            if (originalGroup.equals(groupToEdit)) {
                String groupName = originalGroup.getName();
                String groupLeaderId = originalGroup.getAccountId();
                ServiceGroup.ServiceGroupType groupSourceType = originalGroup.getType();
                boolean success = false;
                String inputGroupLeaderId = null;
                boolean keepOldLeader = false;

                Logger.debug("Service-Spotify", "editServiceGroup - serviceType: " + groupSourceType
                        + ", groupName: " + groupName
                        + ", groupLeaderId: " + groupLeaderId
                        + ", checkedDeviceList.size(): " + checkedDeviceList.size());

                // The insertion-ordered set sends the command to new members first, then to
                // members being dropped, and sends each ID only once. A dropped device still
                // receives the new member list, so it can see that it has been left out. The array
                // list holds only the new membership, and that list is what every message carries.
                LinkedHashSet<String> deviceIdStringSet = new LinkedHashSet<>();
                ArrayList<String> deviceIdStringArrayList = new ArrayList<>();

                //Adds device ID to deviceIdStringSet and deviceIdStringArrayList
                for (PlayFiDevice2 currentDeviceInCheckedList : checkedDeviceList) {
                    for(String currentDeviceInCheckedListId : currentDeviceInCheckedList.getDeviceIds()) {
                        // Unlike addServiceGroup, this keeps overwriting the choice, so the last
                        // Spotify-input ID found wins.
                        if (groupSourceType == ServiceGroup.ServiceGroupType.SPOTIFY) {
                            if (getExternalInput(currentDeviceInCheckedListId).equalsIgnoreCase("Spotify")) {
                                inputGroupLeaderId = currentDeviceInCheckedListId;
                            }
                        }
                        if (currentDeviceInCheckedListId.contentEquals(groupLeaderId)) {
                            keepOldLeader = true;
                        }

                        Logger.debug("Service-Spotify", "editServiceGroup - deviceId( from checkedDeviceList ): " + currentDeviceInCheckedListId);
                        deviceIdStringArrayList.add(currentDeviceInCheckedListId);

                        deviceIdStringSet.add(currentDeviceInCheckedListId);
                    }
                }

                for (PlayFiDevice2 currentDevice : originalGroup.getDevices()) {
                    for(String currentDeviceId : currentDevice.getDeviceIds()) {
                        Logger.debug("Service-Spotify", "editServiceGroup - deviceId( from group.getListOfPlayFiDevices() ): " + currentDeviceId);
                        deviceIdStringSet.add(currentDeviceId);
                    }
                }

                // The old leader stays only when one of the new member IDs matches it exactly.
                // Otherwise a Spotify-input device takes over, or else the first ID of the first
                // accepted device. If no device was accepted, the leader becomes null and nothing
                // is changed or sent.
                if (!keepOldLeader) {
                    // The fallback reads get(0) on the first device's ID list.
                    if (inputGroupLeaderId == null && !checkedDeviceList.isEmpty()) {
                        inputGroupLeaderId = checkedDeviceList.get(0).getDeviceIds().get(0);
                    }
                    Logger.warn("Service-Spotify", "editServiceGroup - groupLeaderId was no longer valid. Changing ID to " + inputGroupLeaderId);
                    groupLeaderId = inputGroupLeaderId;
                }

                // The edit is applied and sent only when a leader could be found.
                if (null != groupLeaderId) {
                    //update group
                    groups.remove(originalGroup);
                    ServiceGroup newGroup = new ServiceGroup(groupName, groupLeaderId, groupSourceType, checkedDeviceList);
                    groups.add(newGroup);

                    //Sends out the command
                    for (String deviceIdForSendMessage : deviceIdStringSet) {
                        Logger.debug("Service-Spotify", "editServiceGroup - deviceIdForSendMessage: " + deviceIdForSendMessage);
                        // Only the last ID's result survives. Each ID gets one retry with the same
                        // arguments.
                        success = new SSLSocketJNI().serviceGroupNegotiationEdit(
                                getIpAddressOfDevice(deviceIdForSendMessage),
                                isReady(),
                                deviceIdForSendMessage,
                                groupName,
                                "",
                                groupLeaderId,
                                groupSourceType.ordinal(),
                                deviceIdStringArrayList.toArray(),
                                speakerStandbyMode
                        );

                        //retry once
                        if (!success) {
                            Logger.debug("Service-Spotify", "editServiceGroup - failed once, retry");
                            success = new SSLSocketJNI().serviceGroupNegotiationEdit(
                                    getIpAddressOfDevice(deviceIdForSendMessage),
                                    isReady(),
                                    deviceIdForSendMessage,
                                    groupName,
                                    "",
                                    groupLeaderId,
                                    groupSourceType.ordinal(),
                                    deviceIdStringArrayList.toArray(),
                                    speakerStandbyMode
                            );
                        }
                        Logger.debug("Service-Spotify", "editServiceGroup - deviceId: " + deviceIdForSendMessage + ", success: " + success);
                    }
                } else {
                    Logger.error("Service-Spotify", "editServiceGroup - groupLeaderId was NULL!");
                }
                return success;
            }
        }

        // groupToEdit was not found in groups, so nothing was sent.
        return false;
    }

    /**
     * Sends out the Service Group Rename command to every device of the group.
     *
     * @param groupToRename      The group being renamed.
     * @param newGroupName       The new name of the group.
     * @param speakerStandbyMode The standby mode for the speaker
     * @return If we were able to rename the group.
     */
    boolean renameServiceGroup(ServiceGroup groupToRename,
                               String newGroupName,
                               int speakerStandbyMode)
            throws PlayFiDevice2.DeviceException {

        for(PlayFiDevice2 currentDevice : groupToRename.getDevices()) {
            checkCompatibility(currentDevice);
        }
        markAnnounceTime();

        //Rename group
        for (ServiceGroup currentGroup : groups) {
            if (currentGroup.equals(groupToRename)) {
                boolean success = false;

                ServiceGroup.ServiceGroupType groupSourceType = currentGroup.getType();
                String oldGroupName = currentGroup.getName();
                String groupLeaderId = currentGroup.getAccountId();
                ArrayList<String> deviceIdStringArrayList = new ArrayList<>();

                for(PlayFiDevice2 currentDevice : currentGroup.getDevices()) {
                    for(String currentDeviceId : currentDevice.getDeviceIds()) {
                        deviceIdStringArrayList.add(currentDeviceId);
                    }
                }

                Logger.debug("Service-Spotify", "renameServiceGroup - serviceType: " + groupSourceType
                        + ", oldName: " + oldGroupName
                        + ", newName: " + newGroupName
                        + ", groupLeaderId: " + groupLeaderId
                        + ", deviceIdStringArrayList.size(): " + deviceIdStringArrayList.size());

                // The local name changes before any command is sent and stays changed even if all
                // of them fail. The old name is still sent, because it goes to each device next to
                // the new one.
                currentGroup.setName(newGroupName);

                // Only the last ID's result is returned. If the group has no device IDs, the
                // method returns false.
                for (String deviceIdForRename : deviceIdStringArrayList) {
                    success = new SSLSocketJNI().serviceGroupNegotiationRename(
                            getIpAddressOfDevice(deviceIdForRename),
                            isReady(),
                            deviceIdForRename,
                            newGroupName,
                            oldGroupName,
                            groupLeaderId,
                            groupSourceType.ordinal(),
                            deviceIdStringArrayList.toArray(),
                            speakerStandbyMode
                    );

                    if (!success) {
                        Logger.debug("Service-Spotify", "renameServiceGroup - failed once, retry");
                        success = new SSLSocketJNI().serviceGroupNegotiationRename(
                                getIpAddressOfDevice(deviceIdForRename),
                                isReady(),
                                deviceIdForRename,
                                newGroupName,
                                oldGroupName,
                                groupLeaderId,
                                groupSourceType.ordinal(),
                                deviceIdStringArrayList.toArray(),
                                speakerStandbyMode
                        );
                    }
                    Logger.debug("Service-Spotify", "renameServiceGroup - deviceId: " + deviceIdForRename + ", success: " + success);
                }

                return success;
            }
        }
        // groupToRename was not found in groups, so nothing was sent.
        return false;
    }

    /**
     * Attempts to send the authorization produce negotiation message for Alexa service products to the first device in the device type list.
     *
     * @param productId The product ID to use for authorization.
     * @param clientId  The client ID to be used for authorization.
     * @param authCode  The authorization code to be used when sending the request to Amazon's web server.
     * @return If the message was sent successfully.
     */
    boolean authorizeAlexaServiceProduct(PlayFiDevice2 playFiDevice,
                                         String productId,
                                         String clientId,
                                         String authCode)
            throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice);

        boolean success = false;
        // The message goes only to the first device ID, so the device must have at least one ID.
        String ipAddressOfDevice = getIpAddressOfDevice(playFiDevice.getDeviceIds().get(0));

        boolean ready = isReady();
        if (null != ipAddressOfDevice) {
            success = new SSLSocketJNI().authorizeAlexaServiceProductNegotiation(
                    ipAddressOfDevice,
                    productId,
                    clientId,
                    authCode,
                    ready,
                    20
            );
        }
        return success;
    }

    /**
     * Attempts to send the authorization produce negotiation message for Alexa service products to the device at the given index.
     * This is applicable only for a Stereo pair.
     *
     * @param index     The device index that is used to send the authorization produce negotiation message.
     * @param productId The product ID to use for authorization.
     * @param clientId  The client ID to be used for authorization.
     * @param authCode  The authorization code to be used when sending the request to Amazon's web server.
     * @return If the message was sent successfully.
     */
    boolean authorizeAlexaStereoProduct(PlayFiDevice2 playFiDevice,
                                        int index,
                                        String productId,
                                        String clientId,
                                        String authCode)
            throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice);

        boolean success = false;
        // The message is sent only for a stereo pair whose ID list is longer than index. In every
        // other case it returns false without sending anything.
        if (PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES == playFiDevice.getDeviceType() &&
                playFiDevice.getDeviceIds().size() > index) {
            String ipAddressOfDevice = getIpAddressOfDevice(playFiDevice.getDeviceIds().get(index));

            boolean ready = isReady();
            if (null != ipAddressOfDevice) {
                success = new SSLSocketJNI().authorizeAlexaServiceProductNegotiation(
                        ipAddressOfDevice,
                        productId,
                        clientId,
                        authCode,
                        ready,
                        20
                );
            }
        }

        return success;
    }

    /**
     * Attempts to send the set locale negotiation message for Alexa service products to the first device in the device type list.
     *
     * @param locale The locale to be set for Alexa.
     * @return If the message was sent successfully.
     */
    boolean requestAlexaServiceSetLocale(PlayFiDevice2 playFiDevice, String locale)
            throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice);

        boolean success = false;
        // Only the first device ID is used, so at least one ID must be present.
        String ipAddressOfDevice = getIpAddressOfDevice(playFiDevice.getDeviceIds().get(0));

        boolean ready = isReady();
        if (null != ipAddressOfDevice) {
            success = new SSLSocketJNI().requestAlexaServiceSetLocaleNegotiation(
                    ipAddressOfDevice,
                    locale,
                    ready,
                    20
            );
        }

        return success;
    }

    /**
     * Attempts to send the set locale negotiation message for Alexa service products to the device at the given index.
     * This is applicable only for a Stereo pair.
     *
     * @param index The device index that is used to send the set locale negotiation message.
     * @param locale The locale to be set for Alexa.
     * @return If the message was sent successfully.
     */
    boolean requestAlexaStereoSetLocale(PlayFiDevice2 playFiDevice, int index, String locale)
            throws PlayFiDevice2.DeviceException {
        checkCompatibility(playFiDevice);

        boolean success = false;
        // Same guard as authorizeAlexaStereoProduct: only a stereo pair with an ID at index is
        // messaged.
        if (PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES == playFiDevice.getDeviceType() &&
                playFiDevice.getDeviceIds().size() > index) {
            String ipAddressOfDevice = getIpAddressOfDevice(playFiDevice.getDeviceIds().get(index));

            boolean ready = isReady();
            if (null != ipAddressOfDevice) {
                success = new SSLSocketJNI().requestAlexaServiceSetLocaleNegotiation(
                        ipAddressOfDevice,
                        locale,
                        ready,
                        20
                );
            }
        }

        return success;
    }

    /**
     * Determines if a device is Amazon 3PDA registered.
     *
     * @param device The device to determine Amazon 3PDA registration for.
     * @param index The 0 or 1 representing master or slave of a stereo pair.
     * @param performCompatibilityCheck Boolean value to set if compatibility check is needed.
     * @return Whether or not the device is Amazon 3PDA registered
     */
    boolean isAmazon3PDARegistered3(PlayFiDevice2 device, int index, boolean performCompatibilityCheck)
            throws PlayFiDevice2.DeviceException {
        boolean amazon3pDaRegistered = false;
        if(performCompatibilityCheck)  {
            checkCompatibility(device);
        }

        // With no active network the method logs and returns false.
        NetworkInfo2 activeNetwork = getActiveNetwork();
        if (null == activeNetwork) {
            Logger.error("sdk", "PlayFiSingleton - isAmazon3PDARegistered() failed since there is no network information!");
        } else {
            // A stereo pair with a valid index checks only that member. Anything else, including a
            // stereo pair whose index is out of range, counts as registered if any of its IDs is
            // registered.
            if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES &&
                    device.getDeviceIds().size() > index) {
                NetworkEntry deviceInfo = activeNetwork.getDeviceInfo(device.getDeviceIds().get(index));
                if(null != deviceInfo) {
                    amazon3pDaRegistered = deviceInfo.isAmazon3PDARegistered();
                }
            } else {
                for (String deviceId : device.getDeviceIds()) {
                    NetworkEntry deviceInfo = activeNetwork.getDeviceInfo(deviceId);
                    // An ID with no NetworkEntry counts as not registered.
                    if (null != deviceInfo) {
                        if(deviceInfo.isAmazon3PDARegistered()) {
                            amazon3pDaRegistered = true;
                            break;
                        }
                    }
                }
            }
        }

        return amazon3pDaRegistered;
    }

    /**
     * Adds a handler2 callback to the list of actions to notify
     *
     * @param action the call back to notify
     */
    void addListener(Handler2 action) {
        // Duplicates are judged by equals, so registering the same listener twice has no effect.
        // Listeners are notified in registration order.
        if (!actions.contains(action)) {
            actions.add(action);
        }
    }

    /**
     * Informs all listeners added by addListener of the PlayFiSession change, posting through the handler
     *
     * @param deviceId The deviceId of the device that's having the change
     * @param status The status of the session
     * @param method The method name that registered the event
     * @param errorVal If there's an error
     */
    void postListenerEvent(String deviceId, String status, String method, int errorVal) {
        // Callbacks run later on the handler's thread, not inside this call. Null entries are
        // skipped.
        for (Handler2 action : actions) {
            if(null != action) {
                handler.post(new ListenerEventRunnable(this, action, deviceId, status, method, errorVal));
            }
        }
    }

    /**
     * Informs all listeners added by addListener of the PlayFiSession change, posting through the handler
     *
     * @param deviceId The deviceId of the device that's having the change
     * @param groupSize The size of the group
     */
    void postListenerStatus(String deviceId, int groupSize) {
        for (Handler2 action : actions) {
            if(null != action) {
                handler.post(new ListenerStatusRunnable(this, action, deviceId, groupSize));
            }
        }
    }

    /**
     * Starts a thread to perform network negotiation
     *
     * @param messageType Message type for negotiation
     * @param deviceId Device ID to trigger actions
     * @param variableString1 Variable string
     * @param variableString2 Variable string
     * @param variableString3 Variable string
     * @param groupName Name of service group to trigger action on
     * @param actionId The action to trigger
     * @param myParam Additional parameter
     * @param destUUID Destination UUID
     */
    void startNegotiationThread(final int messageType, final String deviceId, final String variableString1, final String variableString2, final String variableString3, final String groupName, final String actionId, final String myParam, final String destUUID) {
        // A new thread is started for each call and never joined, so this returns before the
        // negotiation finishes and reports no result.
        Thread mThread = new Thread(new NegotiationRunnable(this, messageType, deviceId, variableString1, variableString2, variableString3, groupName, actionId, myParam, destUUID));
        mThread.start();
    }

    /**
     * Links a Device to another Device or group of Devices.
     *
     * @param srcDevice The PlayFiDevice giving its music to the target device.
     * @param targetDevice  The PlayFiDevice receiving the music from the source device.
     * @return If the action was successful.
     */
    boolean remoteLinkDevice(PlayFiDevice2 srcDevice, PlayFiDevice2 targetDevice)
            throws PlayFiDevice2.DeviceException{
        checkCompatibility(srcDevice);
        checkCompatibility(targetDevice);

        boolean success = false;
        String srcDeviceId = srcDevice.getPrimaryDeviceId();
        String srcIpAddress = getIpAddressOfDevice(srcDeviceId);
        int deviceVolume;
        // When volume is not adjusted on connection and the source is stale, 256 is sent instead
        // of the source's own volume.
        if (!isAdjustVolumeOnConnection() && isStale(srcDeviceId)) {
            deviceVolume = 256;
        } else {
            deviceVolume = getVolumeOfDevice2(srcDeviceId);
        }

        boolean ready = isReady();

        Logger.info("sdk", "remoteLinkDevice - deviceId: " + srcDeviceId + ", ipAddress: " + srcIpAddress + ", volume: " + deviceVolume);

        if (null != srcIpAddress) {
            // Every ID of the target is linked separately. Only the last link's result is
            // returned, and nothing is sent if the source has no IP address.
            for (String targetDeviceId : targetDevice.getDeviceIds()) {
                Logger.info("sdk", "remoteLinkDevice - linkDeviceId: " + targetDeviceId);
                success = new SSLSocketJNI().remoteLinkingNegotiation(
                        true,
                        srcIpAddress,
                        targetDeviceId,
                        deviceVolume,
                        ready,
                        20
                );
                Logger.info("sdk", "remoteLinkDevice - linkDeviceId: " + targetDeviceId + ", success: " + success);
            }
        }
        return success;
    }

    /**
     * Sends an MCU update request to the device so that a software update happens.
     *
     * @param updateSpeaker The PlayFiDevice to perform the software update on.
     * @param flowfileUrl  The URL of the software update.
     * @param flowfileHash The hash pertaining to the software update.
     * @return The response code of the update call, or 0 if there was none.
     */
    int remoteMcuUpdateRequest(PlayFiDevice2 updateSpeaker, String flowfileUrl, String flowfileHash)
            throws PlayFiDevice2.DeviceException{
        checkCompatibility(updateSpeaker);

        int code = 0;
        String deviceId = updateSpeaker.getDeviceIds().get(0);
        String ipAddress = getIpAddressOfDevice(deviceId);
        boolean ready = isReady();

        if (null != ipAddress) {
            // The native call writes the device's response code into this one-element array.
            String stringWrapper[] = new String[1];
            boolean success = new SSLSocketJNI().updateMcuRequestNegotiation(
                    ipAddress,
                    deviceId,
                    flowfileUrl,
                    flowfileHash,
                    ready,
                    20,
                    stringWrapper
            );
            String responseCode = stringWrapper[0];
            Logger.info("sdk", "PlayFiSingleton - remoteMcuUpdateRequest code: " + responseCode + ", success: " + success);

            // The code is parsed whatever the call returned. A null or non-numeric code, which
            // makes parseInt throw, leaves 0, as does a missing IP address.
            try {
                code = Integer.parseInt(responseCode);
            } catch (Exception e) {
                Logger.warn("sdk", "PlayFiSingleton - remoteMcuUpdateRequest - Failed to parseInt, error is " + e);
            }
        }
        return code;
    }

    /**
     * Sends a play command to a device.
     *
     * @param service String value for AMS service type.
     * @param token String value for playback token.
     * @param songName The song name to direct the speaker to play.
     * @param songAlbum Optional param for songAlbum
     * @param songArtist Optional param for songArtist
     * @param songArtUrl Optional param for songArtUrl
     * @param songLength Optional param for songLength
     * @param volume The volume for the playback.
     * @param delay Delay after which this playback is expected to start on audio out.
     * @param transactionId Unique id of the playback command.
     * @param flag Bits indicating which commands to expect while the playback is ongoing.
     * @param playbackToken playback token.
     * @param locales Optional param for locales
     * @param regionId Optional param for regionId
     * @param deviceId Device ID of the device to send this play command.
     * @param deviceQueue Array of device IDs for this playback.
     * @return The result code reported by the device, or -1 if the command could not be sent.
     */
    int remoteSlingPlayback(String service, String token, String songName, String songAlbum,String songArtist,String songArtUrl,String songLength, int volume, int delay,int transactionId, int flag,
                            String playbackToken, String locales, String regionId, String deviceId, String[] deviceQueue) {
        String ipAddress = getIpAddressOfDevice(deviceId);
        boolean ready = isReady();
        // -1 is returned when the device has no IP address or the send fails. Otherwise the
        // device's own code from intCode is returned.
        int code = -1;

        if (null != ipAddress) {
            Integer intCode[] = new Integer[1];
            String message[] = new String[1];
            // The song fields and locales go through ChannelUtil.encode. The service, the tokens,
            // the region and the IDs are passed unchanged.
            boolean success = new SSLSocketJNI().slingPlaybackNegotiation(ipAddress,
                    ready,
                    20,
                    service,
                    token,
                    ChannelUtil.encode(songName),
                    ChannelUtil.encode(songAlbum),
                    ChannelUtil.encode(songArtist),
                    ChannelUtil.encode(songArtUrl),
                    ChannelUtil.encode(songLength),
                    volume,
                    delay,
                    transactionId,
                    flag,
                    playbackToken,
                    ChannelUtil.encode(locales),
                    regionId,
                    deviceId,
                    deviceQueue,
                    intCode,
                    message);
            Logger.info("sdk", "PlayFiSingleton - remoteSlingPlayback success: " + success);

            // intCode and message are read only on success.
            if(success) {
                code = intCode[0];
                Logger.info("sdk", "PlayFiSingleton - remoteSlingPlayback successCode: " + code + ", message: " + message[0]);
            }
        }
        return code;
    }


    private static boolean DISABLED = true;

    /**
     * The instance is created on first use of InstanceHolder, and class initialization makes that
     * happen only once.
     */
    private static class InstanceHolder {
        private static final PlayFiSingleton instance = new PlayFiSingleton();
    }

    /**
     * Deletes through the same negotiation used for saving, with that field set to 0 and all text
     * fields and lists empty. Returns the device's result code, or -1 when the device has no known
     * address or the negotiation fails.
     */
    int deletePreset(String deviceId, int n, int n2, int n3, int n4, int n5, int n6) {
        int n7 = -1;
        String string2 = this.getIpAddressOfDevice(deviceId);
        boolean bl = this.isReady();
        if (string2 != null) {
            Integer[] arrinteger = new Integer[1];
            String[] arrstring = new String[1];
            boolean bl2 = new SSLSocketJNI().hardwarePresetSaveNegotiation(string2, bl, 20, 0, n, "", "", "", "", "", "", "", "", "", "", n2, n3, n4, n5, "", new String[0], new String[0], n6, arrinteger, arrstring);
            Logger.verbose("sdk", "PlayFiSingleton - deleteHardwarePreset success: " + bl2);
            if (bl2) {
                n7 = arrinteger[0];
                Logger.verbose("sdk", "PlayFiSingleton - deleteHardwarePreset successCode: " + n7 + ", message: " + arrstring[0]);
            }
        }
        return n7;
    }

    /**
     * Returns the device's result code, or -1 when the device has no known address or the
     * negotiation fails.
     */
    int savePreset(String deviceId, int n, int n2, String string2, String string3, String string4, String string5, String string6, String string7, String string8, String string9, String string10, String contentRegion, int n3, int n4, int n5, int n6, String string11, String[] arrstring, String[] arrstring2, int n7) {
        int n8 = -1;
        String string12 = this.getIpAddressOfDevice(deviceId);
        boolean bl = this.isReady();
        if (string12 != null) {
            Integer[] arrinteger = new Integer[1];
            String[] arrstring3 = new String[1];
            // Only some text fields pass through ChannelUtil.encode. string2, string7, string8,
            // contentRegion, string11 and both arrays are sent as given.
            boolean bl2 = new SSLSocketJNI().hardwarePresetSaveNegotiation(string12, bl, 20, n, n2, string2, ChannelUtil.encode(string3), ChannelUtil.encode(string4), ChannelUtil.encode(string5), ChannelUtil.encode(string6), string7, string8, ChannelUtil.encode(string9), ChannelUtil.encode(string10), contentRegion, n3, n4, n5, n6, string11, arrstring, arrstring2, n7, arrinteger, arrstring3);
            Logger.verbose("sdk", "PlayFiSingleton - saveHardwarePreset success: " + bl2);
            if (bl2) {
                n8 = arrinteger[0];
                Logger.verbose("sdk", "PlayFiSingleton - saveHardwarePreset successCode: " + n8 + ", message: " + arrstring3[0]);
            }
        }
        return n8;
    }

    /**
     * Any channel other than STEREO_LEFT and STEREO_RIGHT maps to "s". A null channel throws,
     * because switching on a null enum does.
     */
    String channelCode(StereoChannel channel) {
        String string;
        switch (channel) {
            default: {
                string = "s";
                break;
            }
            case STEREO_LEFT: {
                string = "l";
                break;
            }
            case STEREO_RIGHT: {
                string = "r";
            }
        }
        return string;
    }

    /**
     * zone must be a valid index into deviceStates. The listener is not resumed for the
     * redistribution, rear channel and remote control zones. Only the paired-not-streaming and
     * searching states raise events; other states are stored without notice.
     */
    synchronized void updateDeviceState(PairingState nextState, int zone) {
        this.deviceStates[zone] = nextState;
        if (this.listener != null && zone != this.zoneToNumber(Zone.REDISTRIBUTION_ZONE) && zone != this.zoneToNumber(Zone.REAR_CHANNEL_ZONE) && zone != this.zoneToNumber(Zone.REMOTE_CONTROL_ZONE)) {
            this.listener.resume(zone);
        }
        if (PairingState.PAIRED_NOT_STREAMING_STATE == nextState) {
            this.notifyVolumeEvent(ControllerEvent.STATE_PAIRED, null, zone);
        } else if (PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE == nextState) {
            // The zone event is recorded as unpaired before the unpaired notification goes out.
            this.setZoneEvent(zone, ControllerEvent.STATE_UNPAIRED);
            this.notifyVolumeEvent(ControllerEvent.STATE_UNPAIRED, null, zone);
        }
    }

    /**
     * Combines the availability of a device's ids into one status. For two ids, the first blocking
     * status seen on either id wins, in this order: aux input, Bluetooth to other, Bluetooth to
     * paired, linked to other, paired to other. For example, LINKED_TO_OTHER_DEVICE on one id and
     * PAIRED_TO_OTHER_DEVICE on the other yields LINKED_TO_OTHER_DEVICE.
     */
    ConnectionStatus getPairingStatus(PlayFiDevice2 playFiDevice2, int n) {
        // Returned unchanged for zero ids or more than two ids.
        ConnectionStatus connectionStatus = ConnectionStatus.AVAILABLE_TO_PAIR_OR_LINK;
        List<String> list = playFiDevice2.getDeviceIds();
        if (list.size() == 1) {
            connectionStatus = this.getDeviceAvailability(list.get(0), n);
        } else if (list.size() == 2) {
            ConnectionStatus connectionStatus2 = this.getDeviceAvailability(list.get(0), n);
            ConnectionStatus connectionStatus3 = this.getDeviceAvailability(list.get(1), n);
            if (connectionStatus2 != ConnectionStatus.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER && connectionStatus3 != ConnectionStatus.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER) {
                if (connectionStatus2 != ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE && connectionStatus3 != ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE) {
                    if (connectionStatus2 != ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE && connectionStatus3 != ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE) {
                        if (connectionStatus2 != ConnectionStatus.LINKED_TO_OTHER_DEVICE && connectionStatus3 != ConnectionStatus.LINKED_TO_OTHER_DEVICE) {
                            if (connectionStatus2 == ConnectionStatus.PAIRED_TO_OTHER_DEVICE || connectionStatus3 == ConnectionStatus.PAIRED_TO_OTHER_DEVICE) {
                                connectionStatus = ConnectionStatus.PAIRED_TO_OTHER_DEVICE;
                            }
                        } else {
                            connectionStatus = ConnectionStatus.LINKED_TO_OTHER_DEVICE;
                        }
                    } else {
                        connectionStatus = ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE;
                    }
                } else {
                    connectionStatus = ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE;
                }
            } else {
                connectionStatus = ConnectionStatus.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER;
            }
        }
        return connectionStatus;
    }

    boolean hasAuxInput(PlayFiDevice2 device) {
        return this.hasAuxInputOn(device, this.getActiveNetwork());
    }

    /**
     * For a SPEAKER group, aux input counts only on ids whose own role is SPEAKER. For a RECEIVER,
     * any id counts. The first match ends the search.
     */
    private boolean hasAuxInputOn(PlayFiDevice2 device, NetworkInfo2 network) {
        boolean auxIn = false;
        List<String> deviceIds = device.getDeviceIds();
        if (deviceIds.size() > 0) {
            for (String id : deviceIds) {
                if (this.isInputAuxForNetwork(id, network) && ((device.getRole() == DeviceRole.SPEAKER && device.getRoleOf(id) == DeviceRole.SPEAKER) || device.getRole() == DeviceRole.RECEIVER)) {
                    auxIn = true;
                    break;
                }
            }
        }
        return auxIn;
    }

    private boolean isInputAuxForNetwork(String deviceId, NetworkInfo2 network) {
        boolean auxIn = false;
        // A missing network is logged and treated as no aux input.
        if (network == null) {
            Logger.info("sdk", "PlayFiSingleton - getIsInputAuxInForDevice() failed since there is no network information!");
        } else {
            auxIn = network.isAuxInput(deviceId);
        }
        return auxIn;
    }

    /**
     * Swaps in the new network information and keeps the previous object as the backup. busy is
     * true only while the swap runs.
     */
    synchronized void setNetworkInfo(NetworkInfo2 network, boolean cached) {
        this.backupNetworkInformation = this.networkInformation;
        this.busy = true;
        // With cached set, the new object first takes values from the current one through
        // mergeFrom. Without a current object there is nothing to merge.
        if (cached && this.networkInformation != null) {
            network.mergeFrom(this.networkInformation);
        }
        // keep the per-zone entries of the previous network information
        String[] deviceCaches = new String[7];
        // Zone entries 0 to 6 of the old object are read before the swap so they can be written
        // onto the new object.
        if (this.networkInformation != null) {
            for (int i = 0; i < 7; i++) {
                deviceCaches[i] = this.networkInformation.getZoneEntry(i);
            }
        }
        this.networkInformation = network;
        // Only non-null old entries are copied. A zone the old object had no entry for keeps
        // whatever the new object carries. A non-null old entry always overwrites the new one,
        // even after the merge.
        for (int i = 0; i < 7; i++) {
            if (deviceCaches[i] == null) continue;
            this.networkInformation.setZoneEntry(deviceCaches[i], i);
        }
        this.busy = false;
    }

    /**
     * Returns at once, and each call starts a new thread. The task receives the two numbers in the
     * reverse of this method's parameter order.
     */
    public synchronized void connectDevice(int n, int n2) {
        new Thread(new SendTrackDataAckTask(this, n2, n)).start();
    }

    /**
     * Does nothing when channels has no entry at index. Null fields are sent as empty strings and
     * the rest are encoded. time is sent as decimal text, so 215 becomes "215".
     */
    private synchronized void sendMetadataUpdate(int index, String album, String albumSubstring, String s2, String transportState, String inputSource, String title, String s5, String s6, String s7, String s8, int time, String imageUrl) {
        if (this.channels[index] == null) {
            return;
        }
        String digestForAlbum = "";
        if (album != null) {
            digestForAlbum = ChannelUtil.encode(album);
        }
        String digestForSubstring = "";
        if (albumSubstring != null) {
            digestForSubstring = ChannelUtil.encode(albumSubstring);
        }
        String digestForS2 = "";
        if (s2 != null) {
            digestForS2 = ChannelUtil.encode(s2);
        }
        String digestForTransport = "";
        if (transportState != null) {
            digestForTransport = ChannelUtil.encode(transportState);
        }
        String digestForInput = "";
        if (inputSource != null) {
            digestForInput = ChannelUtil.encode(inputSource);
        }
        String digestForTitle = "";
        if (title != null) {
            digestForTitle = ChannelUtil.encode(title);
        }
        String digestForS5 = "";
        if (s5 != null) {
            digestForS5 = ChannelUtil.encode(s5);
        }
        String digestForS6 = "";
        if (s6 != null) {
            digestForS6 = ChannelUtil.encode(s6);
        }
        String digestForS7 = "";
        if (s7 != null) {
            digestForS7 = ChannelUtil.encode(s7);
        }
        String digestForS8 = "";
        if (s8 != null) {
            digestForS8 = ChannelUtil.encode(s8);
        }
        String timeString = Integer.toString(time);
        String digestForImage = "";
        if (imageUrl != null) {
            digestForImage = ChannelUtil.encode(imageUrl);
        }
        this.channels[index].sendCommand(CommandType.METADATA_UPDATE_REQUEST, 0, null, digestForAlbum, digestForSubstring, digestForS2, digestForTransport, digestForInput, digestForTitle, digestForS5, digestForS6, digestForS7, digestForS8, timeString, digestForImage);
    }

    /**
     * Dispatches the numeric command code in args[0], with its parameters in the remaining
     * elements. Returns -1 for null or empty args, for commands that produce no value, and for
     * unknown codes. The state query returns 0 to 6, and the mute and readiness queries return 1
     * or 0.
     */
    int handleCommand(int zoneIndex, Object... args) {
        int errorCode = -1;
        if (args != null) {
            int argCount = args.length;
            if (argCount < 1) {
                return errorCode;
            }
            // args[0] must be a non-null Integer. Anything else throws here and never reaches the
            // unknown-command log.
            int command = (Integer) args[0];
            switch (command) {
                case 2500927:
                    // set the zone's device state from its numeric code
                    if (argCount > 1) {
                        // Codes 0 to 6 match the values returned by the state query below. Any
                        // other code is ignored.
                        switch ((Integer) args[1]) {
                            case 0:
                                this.updateDeviceState(PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, zoneIndex);
                                break;
                            case 1:
                                this.updateDeviceState(PairingState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, zoneIndex);
                                break;
                            case 2:
                                this.updateDeviceState(PairingState.ATTEMPTING_TO_PAIR_STATE, zoneIndex);
                                break;
                            case 3:
                                this.updateDeviceState(PairingState.PAIRED_NOT_STREAMING_STATE, zoneIndex);
                                break;
                            case 4:
                                this.updateDeviceState(PairingState.PAIRED_CURRENTLY_STREAMING_STATE, zoneIndex);
                                break;
                            case 5:
                                this.updateDeviceState(PairingState.PAIRED_STREAMING_PAUSED_STATE, zoneIndex);
                                break;
                            case 6:
                                this.updateDeviceState(PairingState.ZONE_NOT_PAIRED, zoneIndex);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 3782699:
                    this.nextTrack(zoneIndex);
                    break;
                case 3917388:
                    this.pauseZone(zoneIndex);
                    break;
                case 3990765:
                    // report the zone's device state as its numeric code
                    switch (this.getPairingState(zoneIndex)) {
                        case SEARCHING_FOR_PLAYFI_DEVICES_STATE:
                            return 0;
                        case PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE:
                            return 1;
                        case ATTEMPTING_TO_PAIR_STATE:
                            return 2;
                        case PAIRED_NOT_STREAMING_STATE:
                            return 3;
                        case PAIRED_CURRENTLY_STREAMING_STATE:
                            return 4;
                        case PAIRED_STREAMING_PAUSED_STATE:
                            return 5;
                        case ZONE_NOT_PAIRED:
                            return 6;
                        // A state with no code falls out of the switch, and the method returns -1.
                        default:
                            break;
                    }
                    break;
                case 8762399:
                    // Without a second argument this command does nothing instead of failing.
                    if (argCount > 1) {
                        this.connectDevice((Integer) args[1], zoneIndex);
                    }
                    break;
                case 9842769:
                    if (argCount > 1) {
                        this.startSpeakerTask((Integer) args[1], zoneIndex);
                    }
                    break;
                case 3917391:
                    this.startSearch(zoneIndex);
                    break;
                // Each log command takes a tag and a message, plus a Throwable when four arguments
                // are given. Any other argument count is silently ignored.
                case 3917392:
                    // verbose log
                    if (argCount == 3) {
                        Logger.verbose((String) args[1], (String) args[2]);
                        break;
                    } else if (argCount == 4) {
                        Logger.verbose((String) args[1], (String) args[2], (Throwable) args[3]);
                        break;
                    }
                    break;
                case 3917393:
                    // debug log
                    if (argCount == 3) {
                        Logger.debug((String) args[1], (String) args[2]);
                        break;
                    } else if (argCount == 4) {
                        Logger.debug((String) args[1], (String) args[2], (Throwable) args[3]);
                        break;
                    }
                    break;
                case 3917394:
                    // info log
                    if (argCount == 3) {
                        Logger.info((String) args[1], (String) args[2]);
                        break;
                    } else if (argCount == 4) {
                        Logger.info((String) args[1], (String) args[2], (Throwable) args[3]);
                        break;
                    }
                    break;
                case 3917395:
                    // warning log
                    if (argCount == 3) {
                        Logger.warn((String) args[1], (String) args[2]);
                        break;
                    } else if (argCount == 4) {
                        Logger.warn((String) args[1], (String) args[2], (Throwable) args[3]);
                        break;
                    }
                    break;
                case 3917396:
                    // error log
                    if (argCount == 3) {
                        Logger.error((String) args[1], (String) args[2]);
                        break;
                    } else if (argCount == 4) {
                        Logger.error((String) args[1], (String) args[2], (Throwable) args[3]);
                        break;
                    }
                    break;
                case 3917397: {
                    StatusLogger statusLogger = this.diagnosticListener;
                    // Dropped when no diagnostic listener is set or the argument count is not
                    // exactly two.
                    if (statusLogger != null && argCount == 2) {
                        statusLogger.logException((Throwable) args[1]);
                    }
                    break;
                }
                case 3917398: {
                    StatusLogger statusLogger = this.diagnosticListener;
                    if (statusLogger != null && argCount == 2) {
                        statusLogger.logMessage((String) args[1]);
                    }
                    break;
                }
                case 3980000:
                    if (this.isZoneMuted(zoneIndex)) {
                        return 1;
                    }
                    return 0;
                case 3980001:
                    if (this.isReady2()) {
                        return 1;
                    }
                    return 0;
                case 8459021:
                    this.requestMetadata(zoneIndex);
                    break;
                case 8459022:
                    // Needs at least 13 arguments, or it throws ArrayIndexOutOfBoundsException. A
                    // null in args[11] throws on unboxing.
                    this.sendMetadataUpdate(zoneIndex,
                            (String) args[1],
                            (String) args[2],
                            (String) args[3],
                            (String) args[4],
                            (String) args[5],
                            (String) args[6],
                            (String) args[7],
                            (String) args[8],
                            (String) args[9],
                            (String) args[10],
                            (Integer) args[11],
                            (String) args[12]);
                    break;
                case 8459023:
                    // Needs at least six arguments. Only the fourth string is encoded here, and
                    // args[5] must be a non-null Boolean.
                    this.startNetworkThread(zoneIndex,
                            (String) args[1],
                            (String) args[2],
                            (String) args[3],
                            ChannelUtil.encode((String) args[4]),
                            (Boolean) args[5]);
                    break;
                default:
                    Logger.info("sdk", "PlayFiSingleton - a command was received which was not understood... command received = " + command);
                    break;
            }
        }
        return errorCode;
    }
    // ---- The members below are called under these names by the other parts of this class and
    // by its helpers; most stand for a member above under another name. ----

    /** @return whether commands go out with quality of service (MBQoS), the setting read at start */
    boolean isReady() {
        return initialized;
    }

    boolean canSendCommands() {
        return getNetworkInformation() != null;
    }

    boolean isBusy() {
        return busy;
    }

    void clearBusy() {
        busy = false;
    }

    void resetAnnouncing() {
        announcing = false;
    }

    private boolean pauseRequested;

    void setPauseRequested(boolean requested) {
        pauseRequested = requested;
    }

    boolean isPauseRequested() {
        return pauseRequested;
    }

    void clearZoneState(int zone, boolean clearDevices) {
        clearZoneFlags(zone, clearDevices);
    }

    boolean consumePendingNotify(int zone) {
        return consumePendingFlag(zone);
    }

    boolean consumeZoneFlag(int zone) {
        return consumeZoneChanged(zone);
    }

    int countAttemptingZones() {
        return getNumberOfAttemptingZones(-1);
    }

    int countZonesExcept(int zone) {
        return getNumberOfAttemptingZones(zone);
    }

    int countConnectedZones() {
        return countPairedZones(-1);
    }

    int countPaired() {
        return countPairedZones(-1);
    }

    int getNumberOfPairedZones(int excludedZone) {
        return countPairedZones(excludedZone);
    }

    boolean isZonePaired(int zone) {
        return isPaired(zone);
    }

    boolean isZoneReady(int zone) {
        return channels[zone] != null && channels[zone].isActive();
    }

    boolean isPrimarySpeakerFound() {
        return isDeviceFound();
    }

    boolean isWiFiEnabled() {
        return isWifiEnabled();
    }

    boolean isWifiReady() {
        return isWifiUsable();
    }

    boolean hasBluetooth() {
        return initializeBluetoothAdapter();
    }

    boolean hasFlag(int flag) {
        return isLinkFlagSet(flag);
    }

    void setFlag(int flag, boolean set) {
        setLinkFlag(flag, set);
    }

    void setFlagBit(int flag, boolean set) {
        setLinkFlag(flag, set);
    }

    boolean isTvMultiroomEnabled() {
        return hasFlag(64);
    }

    boolean isAmazonEnabled() {
        return Boolean.TRUE.equals(cachedAmazonFlag) || isAmazonDevice();
    }

    /** @return whether no announcement went out for more than 10 seconds */
    boolean isAnnounceTimedOut() {
        return hasAnnounceIntervalElapsed();
    }

    /** Text resources that the SDK's activities show; -1 where the app gave none. */
    private int takeOverMessageStringId = -1;
    private int miniJackMessageStringId = -1;
    private int pleaseWaitReconnectingStringId = -1;

    /** @return the text resource to show while a zone reconnects, -1 when there is none */
    int getActiveZones() {
        return pleaseWaitReconnectingStringId;
    }

    int getPleaseWaitReconnectingStringId() {
        return pleaseWaitReconnectingStringId;
    }

    /** @return the text resource telling that a cable is plugged into the speaker, -1 when there is none */
    int getConnectedZone() {
        return miniJackMessageStringId;
    }

    int getMiniJackMessageStringId() {
        return miniJackMessageStringId;
    }

    /** @return the text resource telling who took the zone over, -1 when there is none */
    int getPairedCount() {
        return takeOverMessageStringId;
    }

    int getPresetZone() {
        return takeOverMessageStringId;
    }

    int getTakeOverMessageStringId() {
        return takeOverMessageStringId;
    }

    void setMessageStringIds(int takeOver, int miniJack, int pleaseWaitReconnecting) {
        takeOverMessageStringId = takeOver;
        miniJackMessageStringId = miniJack;
        pleaseWaitReconnectingStringId = pleaseWaitReconnecting;
    }

    private boolean attemptingToReconnect;
    private boolean returnToMainMenuOnDeviceLost = true;

    boolean isAttemptingToReconnect() {
        return attemptingToReconnect;
    }

    void setAttemptingToReconnect(boolean attempting) {
        attemptingToReconnect = attempting;
    }

    boolean shouldReturnToMainMenuOnDeviceLost() {
        return returnToMainMenuOnDeviceLost;
    }

    /** @return whether a zone has no connection to the internet */
    boolean isInternetConnectionLost() {
        for (int zone = 0; zone < 7; zone++) {
            if (getErrorCode(zone) == ErrorCode.NO_INTERNET_CONNECTION) {
                return true;
            }
        }
        return false;
    }

    Pair<Boolean, String> getConnectionLostState(int zone) {
        return getConnectedDeviceWasTaken(zone);
    }

    boolean isReconnecting(int zone) {
        return reconnecting[zone];
    }

    boolean isZoneTornDown(int zone) {
        return communicationLost[zone];
    }

    boolean isZoneDisconnected(int zone) {
        return !isPaired(zone);
    }

    boolean isWaitingForApproval() {
        return isConnectionPending();
    }

    /** @return the message of the zone's last error, null when there is none */
    String getControllerErrorMessage(int zone) {
        Pair<Boolean, String> message = zoneMessages.get(zone);
        return message != null ? message.second : null;
    }

    void handleZoneError(int zone) {
        clearErrorCode(zone);
    }

    boolean isReconnectRequested() {
        return isReconnectEnabled();
    }

    boolean isSdkConnectionBlocked() {
        return suspended;
    }

    /** Lets the app choose a speaker again: no zone is selected and the speakers are searched for. */
    void showDeviceSelection() {
        setSelectedZone(-1);
        restartDiscovery();
    }

    /** Brings the selected zone's state up to date for its volume control. */
    void showVolumeControl() {
        notifyZoneUpdate(Math.max(0, getSelectedZone()));
    }

    Pair<Boolean, String> takeConnectedFlag(int zone) {
        return getConnectedDeviceWasTaken(zone);
    }

    String takePendingDeviceId(int zone) {
        return takeConnectedDeviceName(zone);
    }

    ErrorCode getZoneError(int zone) {
        return getErrorCode(zone);
    }

    void resetZoneError(int zone) {
        clearErrorCode(zone);
    }

    /** @return the average volume of the device's speakers, 0 without speakers */
    int getAverageVolume(PlayFiDevice2 device) {
        List<String> ids = device.getDeviceIds();
        if (ids.isEmpty()) {
            return 0;
        }
        int total = 0;
        for (String id : ids) {
            total += getVolumeOfDevice(id);
        }
        return total / ids.size();
    }

    String getChannelCode(StereoChannel channel) {
        return channelCode(channel);
    }

    int getDeviceVolumeLevel(String deviceId) {
        return getVolumeOfDevice(deviceId);
    }

    int getVolumeOfDevice2(String deviceId) {
        return getVolumeOfDevice(deviceId);
    }

    int getVolume2(int zone) {
        return getVolume(zone);
    }

    float getVolume3(int zone) {
        return getVolume(zone);
    }

    /** @return the speakers of the zone, a stereo pair as one device, alphabetically */
    List<PlayFiDevice2> getGroups(int zone) {
        return getDevices(zone, SortOrder.ALPHABETICAL, true);
    }

    /**
     * @return the speakers on the network in the given order, a stereo pair as one device when
     * grouped; an empty list before any speaker was found
     */
    List<PlayFiDevice2> getDevices(int zone, SortOrder order, boolean groupByStereoType) {
        NetworkInfo2 info = getNetworkInformation();
        if (info == null) {
            return new ArrayList<>();
        }
        return info.getListOfPlayFiDevices(getSSID(), zone, order, groupByStereoType);
    }

    List<PlayFiDevice2> getDevices(int zone, boolean groupByStereoType) {
        return getDevices(zone, SortOrder.DEFAULT, groupByStereoType);
    }

    long getLastSeen(int zone) {
        return zoneTimestamps[zone];
    }

    long getPairTime(int zone) {
        return getPairedTime(zone);
    }

    void setPairTime(long time, int zone) {
        pairedTimes[zone] = time;
    }

    void setPairedTime(long time, int zone) {
        pairedTimes[zone] = time;
    }

    InetAddress getPrimaryAddress() {
        return getIpAddress2();
    }

    /** @return the name of the Wi-Fi network that the speakers are on, "" when unknown */
    String getSSID() {
        WifiManager manager = getWifiManager();
        if (manager != null && manager.getConnectionInfo() != null && manager.getConnectionInfo().getSSID() != null) {
            return manager.getConnectionInfo().getSSID();
        }
        return mCurrentSsid != null ? mCurrentSsid : "";
    }

    Zone getZoneConfig() {
        return currentZone;
    }

    int getZoneId(Zone zone) {
        return zoneToNumber(zone);
    }

    int getZoneNumber(Zone zone) {
        return zoneToNumber(zone);
    }

    int getZoneSource(int zone) {
        return zoneSourceIds[zone];
    }

    void setConnectionState(PairingState state, int zone) {
        mConnectionStates[zone] = state;
    }

    void setPairingState(PairingState state, int zone) {
        updateDeviceState(state, zone);
    }

    void setConnectionStatus(int zone, ConnectionStatus status) {
        zoneConnectionStatus[zone] = status;
    }

    void notifyConnectionStatus(ConnectionStatus status, String name, int zone) {
        if (status == ConnectionStatus.COMMUNICATION_LOST) {
            notifyVolumeEvent(ControllerEvent.COMMUNICATION_LOST, name, zone);
        }
    }

    void postControllerEvent(ControllerEvent event, String name, int zone) {
        notifyVolumeEvent(event, name, zone);
    }

    void notifyListeners(ServiceGroup.ServiceGroupType type) {
        notifySourceListeners(type);
    }

    void notifySubscribedSessions(List<PlayFiSession> sessions, String zoneId) {
        notifySessions(sessions, zoneId);
    }

    void setDiscoveryInProgress(boolean inProgress) {
        mDiscoveryInProgress = inProgress;
    }

    void setPrimarySpeakerId(String deviceId, int zone) {
        setCurrentPrimarySpeakerDeviceId2(deviceId, zone);
    }

    /** Sets the volume of every speaker of the zone. */
    void setZoneVolume(int volume, int zone) {
        volumes[zone] = volume;
        NetworkInfo2 info = getNetworkInformation();
        if (info != null) {
            info.setVolumeOnZone(volume, zone);
            // the levels are sent at once, from this network information, before the next
            // announcement can replace it
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<String> levels = new ArrayList<>();
            info.collectIdsAndVolumes(ids, levels, zone);
            for (int i = 0; i < ids.size(); i++) {
                sendToSpeaker(ids.get(i), "VOLUME", levels.get(i));
            }
        }
        notifyVolumeChange(zone, volume);
    }

    void startDeviceWatcher(int zone) {
        sendVolumeUpdate(zone);
    }

    void scheduleTask(int zone) {
        sendVolumeUpdate(zone);
    }

    void startReconnectionThread(int zone) {
        startReconnection(zone);
    }

    void stopConnectivityCheckerThread(int zone) {
        stopConnectivityCheck(zone);
    }

    void startWifiMonitor() {
        startWifiConnectionMonitor();
    }

    void stopWifiMonitor() {
        stopWifiConnectionMonitor();
    }

    /** Sends the level to the speaker. */
    void startWorker(String deviceId, int level) {
        runDeviceTask(deviceId, level);
    }

    void startZoneThread(int zone) {
        startCommandSenderReceiverThread(zone);
    }

    void stopSearchingForDevices2() {
        stopSearchingForDevices();
    }

    /** Restarts the search for speakers, e.g. after a zone was released. */
    void restartDiscovery() {
        stopAnnouncementBroadcaster();
        startAnnouncementBroadcaster();
        setDiscoveryInProgress(true);
    }

    void resetZones() {
        startSearchingForDevices();
    }

    void resetAndUnpairZone(int zone, boolean removeDevices) {
        unpairAndReset(zone, removeDevices);
    }

    String stripSpecialChars(String text) {
        return removeUnsafeChars(text);
    }

    void updateSelectedZone(int zone) {
        setSelectedZone(zone);
    }

    void linkDevice(PlayFiDevice2 device, int zone, boolean prepare) throws PlayFiDevice2.DeviceException {
        sendLinkRequest(device, zone, prepare);
    }

    boolean linkDevices(PlayFiDevice2 source, PlayFiDevice2 target) throws PlayFiDevice2.DeviceException {
        return remoteLinkDevice(source, target);
    }

    /** Marks the speakers of a link request as pending until they report their link. */
    void prepareLinkRequest(PlayFiDevice2 request) {
        synchronized (pendingDeviceIds) {
            for (String id : request.getDeviceIds()) {
                if (!pendingDeviceIds.contains(id)) {
                    pendingDeviceIds.add(id);
                }
            }
        }
    }

    void pairWithPrimarySpeaker(String deviceId, int volume, boolean play, InputSource2 source, int zone) {
        sendPairWithPrimarySpeaker(deviceId, volume, play, source, zone);
    }

    /** Called when a zone's command channel stopped; starts a new one when asked to restart. */
    void onCommandSenderReceiverTerminated(int zone, boolean restart) {
        channels[zone] = null;
        if (restart) {
            startCommandSenderReceiverThread(zone);
        }
    }
    void setErrorCode(int zone, ErrorCode errorCode) {
        setOutputAt(zone, errorCode);
    }

    void setRedistributionEnabled(Boolean enabled) {
        synchronized (mRedistributionLock) {
            mRedistributionEnabled = enabled;
        }
    }

    /**
     * Sends a command of the command channel ("VOLUME", "MUTE", "RESTART", ...) straight to one
     * speaker.
     * @param deviceId the speaker's id, or its address
     * @return whether the speaker took the command
     */
    boolean sendToSpeaker(String deviceId, String command, String... values) {
        NetworkInfo2 info = getNetworkInformation();
        String address = info != null && info.hasDevice(deviceId) ? info.getIpAddress(deviceId) : deviceId;
        return address != null && new SSLSocketJNI().sendCommandNegotiation(address, isReady(), command, values);
    }

    /**
     * Pairs a zone with a speaker: the speaker becomes the zone's primary and gets the volume, a
     * level from 0 to 100 (other values leave its volume), and starts playing when asked.
     * @return whether the speaker is on the network
     */
    boolean pairZone(int zone, String deviceId, int volume, boolean play) {
        NetworkInfo2 info = getNetworkInformation();
        if (info == null || deviceId == null || !info.hasDevice(deviceId)) {
            setPairingState(zone == 0 ? PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE : PairingState.ZONE_NOT_PAIRED, zone);
            return false;
        }
        setCurrentPrimarySpeakerDeviceId2(deviceId, zone);
        synchronized (dataLock) {
            if (!zoneDeviceLists.get(zone).contains(deviceId)) {
                zoneDeviceLists.get(zone).add(deviceId);
            }
        }
        setPairedTime(System.currentTimeMillis(), zone);
        if (volume >= 0 && volume <= 100 && sendToSpeaker(deviceId, "VOLUME", Integer.toString(volume))) {
            info.setVolumeForDeviceId(deviceId, volume);
        }
        if (play) {
            sendTransportCommand(deviceId, CommandType.TRANSPORT_CONTROL_PLAY_REQUEST);
        }
        setPairingState(play ? PairingState.PAIRED_CURRENTLY_STREAMING_STATE : PairingState.PAIRED_NOT_STREAMING_STATE, zone);
        return true;
    }
    void postToHandler(Runnable task) {
        handler.post(task);
    }

    /** @return the port that the announcement listener receives on, -1 when it isn't running */
    synchronized int getAnnouncementListenerPort() {
        return mAnnouncementListener != null ? mAnnouncementListener.getPort() : -1;
    }

    /**
     * Takes the network as the speakers announced it: the speakers are found, zones that were
     * searching learn it, and the sessions, surround sets and device list listeners are updated.
     */
    void onDevicesAnnounced(NetworkInfo2 network) {
        setNetworkInfo(network, false);
        if (network.getDeviceCount() == 0) {
            handleEmptyNetwork(network);
            return;
        }
        mDeviceFound = true;
        for (int zone = 0; zone < 7; zone++) {
            String primaryId = network.getZoneDeviceId(zone);
            if (primaryId != null && network.hasDevice(primaryId)) {
                // the zone's primary speaker announced itself: the zone is alive
                markUpdated(zone);
            }
            if (getPairingState(zone) == PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE) {
                setPairingState(PairingState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, zone);
            }
        }
        List<PlayFiDevice2> devices = getDevices(0, SortOrder.ALPHABETICAL, false);
        if (hasFlag32()) {
            AtomicReference<List<PlayFiSession>> added = new AtomicReference<>();
            AtomicReference<List<PlayFiSession>> removed = new AtomicReference<>();
            AtomicReference<List<PlayFiSession>> changed = new AtomicReference<>();
            AtomicReference<List<PlayFiSession>> unchanged = new AtomicReference<>();
            refreshSessions(devices, network, added, changed, removed, unchanged);
            dispatchChanges(null, added.get(), changed.get(), removed.get(), unchanged.get());
        }
        AtomicReference<List<HomeTheaterConfig>> added = new AtomicReference<>();
        AtomicReference<List<HomeTheaterConfig>> removed = new AtomicReference<>();
        AtomicReference<List<HomeTheaterConfig>> changed = new AtomicReference<>();
        AtomicReference<List<HomeTheaterConfig>> unchanged = new AtomicReference<>();
        applyHomeTheaterConfigs(devices, added, changed, removed, unchanged);
        applyPresetChanges(null, added.get(), changed.get(), removed.get(), unchanged.get());
        postControllerEvent(ControllerEvent.FOUND_DEVICES, null, 0);
        // the app's event listener learns each speaker, and that this round of the search is done
        if (callbacks3 != null) {
            for (PlayFiDevice2 device : devices) {
                callbacks3.onDeviceFound(device.getId());
            }
            callbacks3.onSearchComplete();
        }
    }
    /** @return whether no speaker of the device has a surround speaker in the given network */
    boolean isDeviceAllowedToBeRear(PlayFiDevice2 device, NetworkInfo2 network) {
        for (String id : device.getUuids()) {
            NetworkEntry entry = network != null ? network.getDevice(id) : null;
            if (entry != null && entry.hasSurroundSpeaker()) {
                return false;
            }
        }
        return true;
    }

    /** Sets the volume of one speaker and sends it. */
    void setDeviceVolume(String deviceId, int volume) {
        NetworkInfo2 info = getNetworkInformation();
        if (info != null) {
            info.setVolumeForDeviceId(deviceId, volume);
        }
        runDeviceTask(deviceId, volume);
    }
    /** Skips to the next track on the zone's primary speaker. */
    boolean nextTrack(int zone) {
        String deviceId = getCurrentPrimarySpeakerDeviceId(zone);
        return deviceId != null && sendTransportCommand(deviceId, CommandType.TRANSPORT_CONTROL_NEXT_REQUEST);
    }

    void pauseZone(int zone) {
        pause(zone);
    }

    /** Starts searching for speakers again. */
    void startSearch(int zone) {
        startSearchingForDevices();
    }

    boolean isZoneMuted(int zone) {
        return zoneMutedFlags[zone];
    }

    boolean isReady2() {
        return ready2;
    }

    /** Tells the zone's listeners to read the now playing data again. */
    void requestMetadata(int zone) {
        notifyTrackChanged(zone);
    }
    // ---- The operations of the SDK's public controller (PlayFiController) ----

    private boolean autoSearchEnabled = true;
    private boolean autoUpdateEnabled = true;
    private boolean powerSaving;
    private boolean searchEnabled = true;
    private Boolean globalMute;
    private int controlMode;
    private int leadZone;
    private final InputSource2[] zoneInputs = {InputSource2.PLAY_FI, InputSource2.PLAY_FI, InputSource2.PLAY_FI,
            InputSource2.PLAY_FI, InputSource2.PLAY_FI, InputSource2.PLAY_FI, InputSource2.PLAY_FI};
    private final int[] zoneVolumeLimits = {100, 100, 100, 100, 100, 100, 100};
    private final Map<String, String> zoneProperties = new HashMap<>();
    /** Names the app registered: a name (or alias) and the value stored under it. */
    private final TreeMap<String, String> nameRegistry = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Values the app stored by key. */
    private final Map<String, String> valueStore = new HashMap<>();
    private final List<String> knownDeviceNames = new ArrayList<>();
    private final List<ServiceRequestFilter> requestFilters = new ArrayList<>();
    private final List<ServiceCallback> serviceCallbacks = new ArrayList<>();
    private final Map<String, Boolean> sourceStates = new HashMap<>();

    /** SDK version that the controller reports. */
    static final String SDK_VERSION = "1.0";

    boolean isAutoSearchEnabled() {
        return autoSearchEnabled;
    }

    void setAutoSearch(boolean enabled) {
        autoSearchEnabled = enabled;
    }

    void setAutoUpdate(boolean enabled) {
        autoUpdateEnabled = enabled;
    }

    void setSearchEnabled(boolean enabled) {
        searchEnabled = enabled;
    }

    void setPowerSaving(boolean enabled) {
        powerSaving = enabled;
    }

    Boolean isPowerOn() {
        return !powerSaving;
    }

    Boolean isSyncEnabled() {
        return autoUpdateEnabled;
    }

    void setControlMode(int mode) {
        controlMode = mode;
    }

    boolean isDeviceReady(PlayFiDevice2 device) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        NetworkInfo2 info = getNetworkInformation();
        return info != null && info.hasDevice(device.getPrimaryDeviceId()) && isReady();
    }

    /** @return the names of the groups that the device belongs to */
    String[] getDeviceGroups(PlayFiDevice2 device) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        List<String> names = new ArrayList<>();
        for (DeviceGroup group : getGroups()) {
            if (group.containsDevice(device)) {
                names.add(group.getName());
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Starts searching for speakers: the controller takes the context and the app's player, and
     * the announcement listener and broadcaster start.
     */
    void startSearch(Context context, PlayFiController2 player, boolean singleShot, int timeout, int attempts, int interval) {
        initialize(context, player, true, 4, 0, 6);
        com.solrovia.playfi.sdk.setup.DeviceRegistry.getInstance().setContext(context);
        if (searchEnabled) {
            startSearchingForDevices();
        }
    }

    void stopSearch() {
        stopSearchingForDevices();
    }

    void cancelSearch() {
        stopSearchingForDevices();
        setDiscoveryInProgress(false);
    }

    boolean isSearching() {
        return isSearchingForDevices();
    }

    /** Whether the phone's Wi-Fi is on and connected (the controller reaches the speakers through it). */
    boolean isConnected() {
        return isWifiConnectedAndEnabled();
    }

    boolean isInitialized() {
        return context != null;
    }

    /** Initializes what needs no new context: the Wi-Fi manager of the known context. */
    void initialize() {
        if (context != null) {
            initialize(context);
        }
    }

    void release() {
        unpairAllZones();
    }

    void stopUpdateChecks() {
        autoUpdateEnabled = false;
    }

    void stopDeviceMonitor() {
        stopAllConnectivityCheckerThreads();
        stopAllReconnectionThreads();
    }

    void stopNetworkMonitor() {
        stopWifiConnectionMonitor();
    }

    void stopServices() {
        stopSearchingForDevices();
    }

    void disconnect() {
        unpairAllZones();
    }

    void setDebugMode(boolean enabled) {
        Logger.setDebugLogging(enabled);
    }

    void setDebugLogging(boolean enabled) {
        Logger.setDebugLogging(enabled);
    }

    void setVerbose(boolean enabled) {
        Logger.setVerboseLogging(enabled);
    }

    void setLoggingEnabled(boolean enabled) {
        Logger.setDebugLogging(enabled);
        Logger.setVerboseLogging(enabled);
    }

    void setAutoReconnect(boolean enabled) {
        mAutoReconnect = enabled;
        mReconnectEnabled = enabled;
    }

    void setFlags(boolean primary, boolean secondary) {
        setFirstFlag(primary);
        setSecondFlag(secondary);
    }

    void setConfig(StatusLogger logger) {
        setListener(logger);
    }

    String getSdkVersion() {
        return SDK_VERSION;
    }

    InetAddress getLocalAddress() {
        return getIpAddress2();
    }

    String getHostName() {
        InetAddress address = getIpAddress2();
        return address != null ? address.getHostName() : "";
    }

    InputFilter[] getInputFilters() {
        return createInputFilters();
    }

    InputFilter[] getNameFilters() {
        return getNameInputFilters();
    }

    // ---- zones ----

    Zone getActiveZone() {
        return currentZone;
    }

    void setZone(Zone zone) {
        currentZone = zone;
    }

    void setLeadZone(int zone) {
        leadZone = zone;
        setSelectedZone(zone);
    }

    /** @return the zone's volume, or 255 (the screens' mute value) while it is muted */
    int getVolumeLevel(int zone) {
        return zoneMutedFlags[zone] ? 255 : getVolume(zone);
    }

    void setVolumeForZone(int volume, int zone) {
        // 255 is the screens' mute value: the speakers are muted and keep their volume; a volume
        // set later unmutes them
        if (volume == 255) {
            setZoneMute(zone, true);
            return;
        }
        if (zoneMutedFlags[zone]) {
            setZoneMute(zone, false);
        }
        setZoneVolume(Math.max(0, Math.min(zoneVolumeLimits[zone], volume)), zone);
    }

    int getZoneVolumeLimit(int zone) {
        return zoneVolumeLimits[zone];
    }

    PlayFiDevice2 getZoneDevice(int zone) {
        return getPrimaryDevice(zone);
    }

    void clearZone(int zone) {
        unpairAndReset(zone, true);
    }

    void resetZone(int zone) {
        unpairAndReset(zone, false);
    }

    void disconnectZone(int zone) {
        unpair(zone, true);
    }

    void setZoneActive(int zone, boolean active) {
        zoneEnabled[zone] = active;
    }

    void setZoneEnabled(int zone, boolean enabled) {
        zoneEnabled[zone] = enabled;
        if (!enabled && isPaired(zone)) {
            unpair(zone, false);
        }
    }

    /** Makes the zone the selected one again with its default volume and no error. */
    void setZoneDefault(int zone) {
        setSelectedZone(zone);
        clearErrorCode(zone);
        volumes[zone] = 25;
    }

    /** Activates a zone while searching: it is selected and its speakers are looked for. */
    void activateZone(int zone, boolean controlRemote) {
        mIsRemoteControl = controlRemote;
        setZoneActive(zone, true);
        setSelectedZone(zone);
    }

    ConnectionState getZoneInfo(boolean notifyListeners, int zone) {
        return onPrimaryDeviceLost(notifyListeners, zone);
    }

    ErrorCode getZoneSettings(int zone) {
        return getErrorCode(zone);
    }

    void setZoneData(int zone, ErrorCode errorCode) {
        setOutputAt(zone, errorCode);
    }

    ControllerEvent getZoneStatus(int zone) {
        return getStatus(zone);
    }

    Pair<Boolean, String> getZoneStatePair(int zone) {
        return getConnectedDeviceWasTaken(zone);
    }

    InputSource2 getInputSource(int zone) {
        return zoneInputs[zone];
    }

    /** @return the input of the zone's primary speaker as the speaker reports it */
    String getZoneInputInfo(int zone) {
        String deviceId = getCurrentPrimarySpeakerDeviceId(zone);
        return deviceId != null ? getExternalInput(deviceId) : "off";
    }

    /** Stores the zone's properties (name, status, level, mute, bass, equalizer, ...); mute "1" mutes it. */
    void setZoneProperties(int zone, String label, String status, String level, String mute, String bass, String eq,
            String digit, String time) {
        synchronized (zoneProperties) {
            zoneProperties.put(zone + ".label", label);
            zoneProperties.put(zone + ".status", status);
            zoneProperties.put(zone + ".level", level);
            zoneProperties.put(zone + ".bass", bass);
            zoneProperties.put(zone + ".eq", eq);
            zoneProperties.put(zone + ".digit", digit);
            zoneProperties.put(zone + ".time", time);
        }
        if (level != null && !level.isEmpty()) {
            setVolumeForZone(parseIntOrDefault(level), zone);
        }
        if (mute != null && !mute.isEmpty()) {
            setZoneMute(zone, "1".equals(mute) || "true".equalsIgnoreCase(mute));
        }
    }

    /** Mutes or unmutes every speaker of the zone. */
    boolean setZoneMute(int zone, boolean muted) {
        boolean all = true;
        // the speakers of the zone, as the zone's volume reaches them
        NetworkInfo2 info = getNetworkInformation();
        ArrayList<String> ids = new ArrayList<>();
        if (info != null) {
            info.collectIdsAndVolumes(ids, new ArrayList<String>(), zone);
        }
        for (String id : ids) {
            all &= sendToSpeaker(id, "MUTE", muted ? "1" : "0");
        }
        zoneMutedFlags[zone] = muted;
        return all;
    }

    void setZoneInfo(int zone, RepeatMode mode) {
        sendRepeatMode(zone, mode);
    }

    String getInfo(RepeatMode mode) {
        return repeatModeToString(mode);
    }

    String toStatusString(boolean online) {
        return online ? "online" : "offline";
    }

    /** @return whether the default zone is muted */
    boolean isMuted() {
        return zoneMutedFlags[0];
    }

    Boolean isGlobalMute() {
        return globalMute;
    }

    /** Mutes or unmutes every zone. */
    void setGlobalMute(boolean muted) {
        globalMute = muted;
        for (int zone = 0; zone < 7; zone++) {
            if (isPaired(zone)) {
                setZoneMute(zone, muted);
            }
        }
    }

    // ---- speakers ----

    int getDeviceCount() {
        NetworkInfo2 info = getNetworkInformation();
        return info != null ? info.getDeviceCount() : 0;
    }

    boolean hasDiscoveredDevices() {
        return getDeviceCount() > 0;
    }

    /** @return whether every speaker of the device is on the network */
    boolean hasDevices(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        if (check) {
            checkCompatibility(device);
        }
        NetworkInfo2 info = getNetworkInformation();
        if (info == null || device.getDeviceIds().isEmpty()) {
            return false;
        }
        for (String id : device.getDeviceIds()) {
            if (!info.hasDevice(id)) {
                return false;
            }
        }
        return true;
    }

    boolean isDeviceOnline(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        return hasDevices(device, check);
    }

    boolean isDeviceAvailable(PlayFiDevice2 device) throws PlayFiDevice2.DeviceException {
        return isDeviceOn(device, true) && getPairingStatus(device, 0) == ConnectionStatus.AVAILABLE_TO_PAIR_OR_LINK;
    }

    /** @return whether every speaker of the device is on the network and none is in standby */
    boolean isDeviceOn(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        NetworkInfo2 info = getNetworkInformation();
        if (!hasDevices(device, check) || info == null) {
            return false;
        }
        for (String id : device.getDeviceIds()) {
            NetworkEntry entry = info.getDevice(id);
            if (entry == null || entry.isStandby()) {
                return false;
            }
        }
        return true;
    }

    boolean isUpdateInProgress(PlayFiDevice2 device) {
        for (String id : device.getDeviceIds()) {
            if (isUpdateInProgress(id)) {
                return true;
            }
        }
        return false;
    }

    /** @return whether a speaker of a model runs older firmware than another speaker of that model */
    boolean isUpdateAvailable() {
        NetworkInfo2 info = getNetworkInformation();
        if (info == null) {
            return false;
        }
        Map<String, Integer> newest = new HashMap<>();
        for (NetworkEntry entry : info.getDevices()) {
            int version = parseIntOrDefault(extractDigits(entry.getFirmwareVersion()));
            Integer known = newest.get(entry.getModelId());
            newest.put(entry.getModelId(), known == null ? version : Math.max(known, version));
        }
        for (NetworkEntry entry : info.getDevices()) {
            if (parseIntOrDefault(extractDigits(entry.getFirmwareVersion())) < newest.get(entry.getModelId())) {
                return true;
            }
        }
        return false;
    }

    /** Starts a firmware update of the device's speakers. */
    void updateDevice(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        if (check) {
            checkCompatibility(device);
        }
        String newest = device.getVersion();
        NetworkInfo2 info = getNetworkInformation();
        if (info != null) {
            for (NetworkEntry entry : info.getDevices()) {
                if (entry.getModelId().equals(device.getModel())
                        && parseIntOrDefault(extractDigits(entry.getFirmwareVersion())) > parseIntOrDefault(extractDigits(newest))) {
                    newest = entry.getFirmwareVersion();
                }
            }
        }
        // the speaker fetches the firmware file named by the model and version; the hash names the version
        if (remoteMcuUpdateRequest(device, "firmware/" + device.getModel() + "/" + newest, newest) < 0) {
            throw new PlayFiDevice2.DeviceException("The update of " + device.getName() + " couldn't be started");
        }
    }

    String getDeviceAddress(PlayFiDevice2 device) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        return getIpAddressOfDevice(device.getPrimaryDeviceId());
    }

    String getDeviceHost(PlayFiDevice2 device) throws PlayFiDevice2.DeviceException {
        return getDeviceAddress(device);
    }

    String getDeviceName(PlayFiDevice2 device) {
        return device.getName();
    }

    /** @return the zone that one of the device's speakers is linked to, -1 when none */
    private int zoneOf(PlayFiDevice2 device) {
        NetworkInfo2 info = getNetworkInformation();
        if (info == null) {
            return -1;
        }
        for (int zone = 0; zone < 7; zone++) {
            for (String id : device.getDeviceIds()) {
                if (info.getZoneDeviceId(zone) != null && info.isDeviceLinkedToZone(id, zone)) {
                    return zone;
                }
            }
        }
        return -1;
    }

    boolean isDeviceConnected(PlayFiDevice2 device) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        return zoneOf(device) != -1;
    }

    boolean queryDeviceConnected(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        if (check) {
            checkCompatibility(device);
        }
        return zoneOf(device) != -1;
    }

    boolean hasDeviceInZone(PlayFiDevice2 device, int zone) {
        NetworkInfo2 info = getNetworkInformation();
        if (info == null || info.getZoneDeviceId(zone) == null) {
            return false;
        }
        for (String id : device.getDeviceIds()) {
            if (info.isDeviceLinkedToZone(id, zone)) {
                return true;
            }
        }
        return false;
    }

    boolean isDeviceAtZone(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        return queryDeviceConnected(device, check);
    }

    boolean isDeviceActive(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        return queryDeviceConnected(device, check);
    }

    boolean isAnyDeviceActive() {
        return countPairedZones(-1) > 0;
    }

    ConnectionStatus getDeviceZoneInfo(PlayFiDevice2 device, int zone) {
        return getPairingStatus(device, zone);
    }

    PairingState queryDeviceState(PlayFiDevice2 device) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        int zone = zoneOf(device);
        return zone != -1 ? getPairingState(zone) : PairingState.ZONE_NOT_PAIRED;
    }

    /**
     * Puts the device into a zone: a zone without speakers is paired with it as its primary,
     * otherwise it is linked to the zone's primary.
     */
    void addDeviceToZone(PlayFiDevice2 device, int zone, boolean check) throws PlayFiDevice2.DeviceException {
        if (check) {
            checkCompatibility(device);
        }
        if (!isPaired(zone)) {
            setPairingState(PairingState.ATTEMPTING_TO_PAIR_STATE, zone);
            if (channels[zone] == null) {
                channels[zone] = new CommandSenderReceiverThread(zone < 4 ? listener : null, zone);
                new Thread(channels[zone], "CommandSenderReceiver" + zone).start();
            }
            if (!pairZone(zone, device.getPrimaryDeviceId(), getVolume(zone), false)) {
                throw new PlayFiDevice2.DeviceException(device.getName() + " is not on the network");
            }
            markUpdated(zone);
            List<String> ids = device.getDeviceIds();
            for (int i = 1; i < ids.size(); i++) {
                new PairingStateRunnable(this, zone, ids.get(i)).run();
            }
        } else if (!hasDeviceInZone(device, zone)) {
            new LinkDevicesTask(this, device, zone).run();
        }
    }

    boolean setDeviceInZone(PlayFiDevice2 device, int zone, boolean check) throws PlayFiDevice2.DeviceException {
        addDeviceToZone(device, zone, check);
        return hasDeviceInZone(device, zone);
    }

    boolean setDeviceZoneIndex(PlayFiDevice2 device, int zone, boolean check) throws PlayFiDevice2.DeviceException {
        return setDeviceInZone(device, zone, check);
    }

    void setDevicePort(PlayFiDevice2 device, int port, int zone, boolean check) throws PlayFiDevice2.DeviceException {
        addDeviceToZone(device, zone, check);
    }

    void connectDevice(PlayFiDevice2 device) {
        try {
            addDeviceToZone(device, getSelectedZone() >= 0 ? getSelectedZone() : 0, false);
        } catch (PlayFiDevice2.DeviceException e) {
            Logger.error("sdk", "PlayFiSingleton - connectDevice failed", e);
        }
    }

    /** Takes the device out of its zone; a zone's primary releases the whole zone. */
    void disconnectDevice(PlayFiDevice2 device) {
        int zone = zoneOf(device);
        if (zone == -1) {
            return;
        }
        if (device.getDeviceIds().contains(getCurrentPrimarySpeakerDeviceId(zone))) {
            unpairAndReset(zone, true);
        } else {
            for (String id : device.getDeviceIds()) {
                new UnlinkTask(this, zone, id).run();
            }
        }
    }

    void disconnectIfConnected(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        if (queryDeviceConnected(device, check)) {
            disconnectDevice(device);
        }
    }

    void removeDevice(PlayFiDevice2 device) {
        disconnectDevice(device);
    }

    void forgetDevice(PlayFiDevice2 device) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        disconnectDevice(device);
        for (DeviceGroup group : getGroups()) {
            if (group.containsDevice(device)) {
                settingsStore.removeDevice(group.getName(), device);
            }
        }
    }

    void deleteDevice(PlayFiDevice2 device) throws PlayFiDevice2.DeviceException {
        forgetDevice(device);
    }

    boolean isDeviceRemovable(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        return queryDeviceConnected(device, check);
    }

    /** Pauses the device's playback; the result goes to the state listeners. */
    void pauseDevice(PlayFiDevice2 device) {
        requestDeviceUpdate(device);
    }

    /** Plays on the device; the result goes to the state listeners. */
    void resumeDevice(PlayFiDevice2 device) {
        refreshDevice(device);
    }

    /** Restarts each speaker of the device. */
    void rebootDevice(PlayFiDevice2 device) {
        for (String id : device.getDeviceIds()) {
            if (!sendToSpeaker(id, CommandType.RESTART_THE_DEVICES_REQUEST_COMMAND.getCommand())) {
                Logger.warn("sdk", "PlayFiSingleton - restart of " + id + " failed");
            }
        }
    }

    /** @return the device's volume, or 255 (the screens' mute value, as for a zone) while it is muted */
    int getDeviceVolume(PlayFiDevice2 device) {
        try {
            if (isDeviceMuted(device, false)) {
                return 255;
            }
        } catch (PlayFiDevice2.DeviceException e) {
            // not thrown: the device isn't checked
        }
        return getAverageVolume(device);
    }

    /**
     * Sets the volume of each speaker of the device; false when a speaker didn't take it. 255 is
     * the screens' mute value: the speakers are muted and keep their volume; a volume set later
     * unmutes them.
     */
    boolean setDeviceVolume(PlayFiDevice2 device, int volume) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        if (volume == 255) {
            return setDeviceMute(device, true);
        }
        if (isDeviceMuted(device, false)) {
            setDeviceMute(device, false);
        }
        int level = Math.max(0, Math.min(100, volume));
        boolean all = true;
        NetworkInfo2 info = getNetworkInformation();
        for (String id : device.getDeviceIds()) {
            boolean sent = sendToSpeaker(id, "VOLUME", Integer.toString(level));
            if (sent && info != null) {
                info.setVolumeForDeviceId(id, level);
            }
            all &= sent;
        }
        return all;
    }

    boolean setDeviceVolumeLevel(PlayFiDevice2 device, int volume, boolean onSelected) throws PlayFiDevice2.DeviceException {
        return setDeviceVolume(device, volume);
    }

    /** @return whether each speaker of the device announced that it is muted */
    boolean isDeviceMuted(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        if (check) {
            checkCompatibility(device);
        }
        NetworkInfo2 info = getNetworkInformation();
        if (info == null || device.getDeviceIds().isEmpty()) {
            return false;
        }
        for (String id : device.getDeviceIds()) {
            NetworkEntry entry = info.getDevice(id);
            if (entry == null || !entry.isMuted()) {
                return false;
            }
        }
        return true;
    }

    /** Mutes or unmutes each speaker of the device. */
    boolean setDeviceMute(PlayFiDevice2 device, boolean muted) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        boolean all = true;
        for (String id : device.getDeviceIds()) {
            all &= sendToSpeaker(id, "MUTE", muted ? "1" : "0");
        }
        return all;
    }

    boolean setDeviceMode(PlayFiDevice2 device, boolean muted) throws PlayFiDevice2.DeviceException {
        return setDeviceMute(device, muted);
    }

    boolean isDeviceStandby(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        return !isDeviceOn(device, check);
    }

    /**
     * Stops the device's redistribution, then puts each of its speakers into standby or wakes it,
     * and waits up to three seconds for the speakers to announce their new state.
     */
    boolean setDeviceStandby(PlayFiDevice2 device, boolean standby) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        sendPowerRequest(device, !standby);
        boolean all = true;
        for (String id : device.getDeviceIds()) {
            all &= sendToSpeaker(id, "STANDBY", standby ? "1" : "0");
        }
        long end = System.currentTimeMillis() + 3000;
        while (all && isDeviceOn(device, false) == standby && System.currentTimeMillis() < end) {
            java.util.concurrent.locks.LockSupport.parkNanos(50000000L);
        }
        return all;
    }

    boolean isDeviceSynced(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        return hasDevices(device, check) && !isUpdateInProgress(device);
    }

    boolean isDeviceSetup(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        return hasDevices(device, check);
    }

    boolean isAuxiliaryPlugged(PlayFiDevice2 device) {
        return hasAuxInput(device);
    }

    /**
     * Switches the speakers of the device to the source; the device joins the zone first if need be,
     * and the zone is then the active one (which the callers wait for).
     */
    void applySource(PlayFiDevice2 device, int zone, boolean secondaryActive, InputSource2 source, boolean extSwitch,
            boolean check) throws PlayFiDevice2.DeviceException {
        if (check) {
            checkCompatibility(device);
        }
        if ((source == InputSource2.PLAY_FI || source == InputSource2.REAR_CHANNEL || source == InputSource2.LINE_IN) && !hasDeviceInZone(device, zone)) {
            // the rear channel zone is paired with the front speaker that takes the rear channel,
            // the redistribution zone with the speaker whose line-in it sends
            addDeviceToZone(device, zone, false);
        }
        boolean all = true;
        for (String id : device.getDeviceIds()) {
            all &= sendToSpeaker(id, CommandType.SWITCH_INPUT_CHANNEL_REQUEST.getCommand(), source.name());
        }
        if (!all) {
            throw new PlayFiDevice2.DeviceException(device.getName() + " didn't switch to " + source);
        }
        zoneInputs[zone] = source;
        if (channels[zone] != null) {
            channels[zone].setInputSource(source);
        }
        setInputChannel(source.name());
        setZoneActive(zone, true);
    }

    boolean setDeviceSource(PlayFiDevice2 device, int source) throws PlayFiDevice2.DeviceException {
        InputSource2[] sources = InputSource2.values();
        if (source < 0 || source >= sources.length) {
            return false;
        }
        int zone = zoneOf(device);
        applySource(device, zone == -1 ? 0 : zone, true, sources[source], false, true);
        return true;
    }

    boolean setDeviceSourceIndex(PlayFiDevice2 device, int source, boolean check) throws PlayFiDevice2.DeviceException {
        return setDeviceSource(device, source);
    }

    boolean setDeviceSourceFlag(PlayFiDevice2 device, int source, boolean enabled) throws PlayFiDevice2.DeviceException {
        return !enabled || setDeviceSource(device, source);
    }

    /** @return the names of the sources that the device's speaker plays on the channel */
    String[] getDeviceSources(PlayFiDevice2 device, int channel) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        List<String> ids = device.getDeviceIds();
        if (channel < 0 || channel >= ids.size()) {
            return new String[0];
        }
        return new String[] {getExternalInput(ids.get(channel))};
    }

    String[] getDeviceTags(PlayFiDevice2 device) throws PlayFiDevice2.DeviceException {
        return getDeviceGroups(device);
    }

    String[] getDeviceIds(PlayFiDevice2 device, int index) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        List<String> ids = device.getDeviceIds();
        if (index < 0) {
            return ids.toArray(new String[0]);
        }
        return index < ids.size() ? new String[] {ids.get(index)} : new String[0];
    }

    String getDeviceNameForChannel(PlayFiDevice2 device, int channel) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        List<String> names = device.getNames();
        return channel >= 0 && channel < names.size() ? names.get(channel) : null;
    }

    boolean isDeviceChannelSet(PlayFiDevice2 device, int channel) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        return channel >= 0 && channel < device.getDeviceIds().size();
    }

    boolean isDeviceChannelActive(PlayFiDevice2 device, int channel) throws PlayFiDevice2.DeviceException {
        return isDeviceChannelSet(device, channel) && zoneOf(device) != -1;
    }

    /** Renames the device: one speaker, or the two speakers of a stereo pair (by the pair's name). */
    boolean renameDevice(PlayFiDevice2 device, String name, boolean check) throws PlayFiDevice2.DeviceException {
        if (check) {
            checkCompatibility(device);
        }
        if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getDeviceIds().size() > 1) {
            return renameStereoPairPreset(device, name, device.getName(), false);
        }
        return setDeviceName(device, name, 0);
    }

    boolean updateDeviceName(PlayFiDevice2 device, String name, int index) {
        return device.isCompatible() && setDeviceName(device, name, index);
    }

    boolean setDeviceLabel(PlayFiDevice2 device, String name, int index) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        return updateDeviceName(device, name, index);
    }

    void setDeviceLabelName(PlayFiDevice2 device, String name) throws PlayFiDevice2.DeviceException {
        renameDevice(device, name, true);
    }

    boolean canRenameRemotely(PlayFiDevice2 device) {
        NetworkInfo2 info = getNetworkInformation();
        return info != null && device.isCompatible() && info.hasDevice(device.getPrimaryDeviceId());
    }

    boolean setDeviceAlias(PlayFiDevice2 device, String alias, String label, boolean check) throws PlayFiDevice2.DeviceException {
        if (check) {
            checkCompatibility(device);
        }
        storeAliasName(alias, label, 0);
        return true;
    }

    boolean setDeviceFamily(PlayFiDevice2 device, String family) throws PlayFiDevice2.DeviceException {
        return setDeviceValues(device, "family", family);
    }

    boolean setDeviceLabelIndex(PlayFiDevice2 device, int index, String role) throws PlayFiDevice2.DeviceException {
        return setDeviceValues(device, "role" + index, role);
    }

    boolean setDeviceLabels(PlayFiDevice2 device, String first, String second, String third) throws PlayFiDevice2.DeviceException {
        return setDeviceValues(device, "label", first + ";" + second + ";" + third);
    }

    boolean setDeviceLabelPair(PlayFiDevice2 device, String first, String second) throws PlayFiDevice2.DeviceException {
        return setDeviceValues(device, "label", first + ";" + second);
    }

    boolean setDeviceProperties(PlayFiDevice2 device, String name, String family, String type) throws PlayFiDevice2.DeviceException {
        return renameDevice(device, name, true) && setDeviceValues(device, "family", family) && setDeviceValues(device, "type", type);
    }

    boolean setDeviceChannelProperties(PlayFiDevice2 device, int channel, String name, String family, String type)
            throws PlayFiDevice2.DeviceException {
        return isDeviceChannelSet(device, channel) && setDeviceName(device, name, channel)
                && setDeviceValues(device, "family" + channel, family) && setDeviceValues(device, "type" + channel, type);
    }

    /** Stores a named value for the device's lead speaker. */
    boolean setDeviceValues(PlayFiDevice2 device, String name, String value) throws PlayFiDevice2.DeviceException {
        checkCompatibility(device);
        synchronized (valueStore) {
            valueStore.put(device.getPrimaryDeviceId() + "." + name, value);
        }
        return true;
    }

    boolean setDeviceEnabled(PlayFiDevice2 device, boolean enabled) throws PlayFiDevice2.DeviceException {
        return setDeviceStandby(device, !enabled);
    }

    boolean setDeviceActive(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        return setDeviceInZone(device, getSelectedZone() >= 0 ? getSelectedZone() : 0, check);
    }

    boolean setDeviceLocked(PlayFiDevice2 device, boolean locked) throws PlayFiDevice2.DeviceException {
        return setDeviceValues(device, "locked", Boolean.toString(locked));
    }

    boolean setDeviceChannel(PlayFiDevice2 device, int channel, boolean check) throws PlayFiDevice2.DeviceException {
        return setDeviceSource(device, channel);
    }

    boolean setDeviceChannel2(PlayFiDevice2 device, int channel, boolean check) throws PlayFiDevice2.DeviceException {
        return setDeviceSource(device, channel);
    }

    boolean setDeviceChannelIndex(PlayFiDevice2 device, int channel, boolean check) throws PlayFiDevice2.DeviceException {
        return setDeviceSource(device, channel);
    }

    boolean setDeviceChannelEnabled(PlayFiDevice2 device, int channel, boolean enabled) throws PlayFiDevice2.DeviceException {
        return setDeviceSourceFlag(device, channel, enabled);
    }

    boolean copyDeviceSettings(PlayFiDevice2 source, PlayFiDevice2 target) throws PlayFiDevice2.DeviceException {
        return setDeviceVolume(target, getDeviceVolume(source));
    }

    String getExternalInput(PlayFiDevice2 device) {
        return getExternalInput(device.getPrimaryDeviceId());
    }

    PlayFiSession getSessionInfo(PlayFiDevice2 device) {
        synchronized (zonesById) {
            for (PlayFiSession session : zonesById.values()) {
                if (session.getDevices().contains(device)) {
                    return session;
                }
            }
        }
        return null;
    }

    PlayFiSession getStatus() {
        return activeZone;
    }

    List<PlayFiDevice2> queryZoneDevices(int zone, SortOrder order, boolean showRemoteDevices) {
        return getDevices(zone, order, true);
    }

    // ---- groups, stereo pairs, links ----

    List<DeviceGroup> getGroups() {
        return settingsStore.getGroups();
    }

    int getGroupCount() {
        return getGroups().size();
    }

    boolean isGrouped(PlayFiDevice2 device) throws PlayFiDevice2.DeviceException {
        return getDeviceGroups(device).length > 0;
    }

    boolean isDeviceGrouped(PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        return isGrouped(device);
    }

    int getDeviceGroupIndex(PlayFiDevice2 device) {
        List<DeviceGroup> groups = getGroups();
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).containsDevice(device)) {
                return i;
            }
        }
        return -1;
    }

    int getDeviceGroupId(PlayFiDevice2 device) {
        return getDeviceGroupIndex(device);
    }

    /** Makes a group of the devices under the name; false when a group of that name exists. */
    boolean setGroupMembers(String name, List<PlayFiDevice2> devices) throws PlayFiDevice2.DeviceException {
        if (settingsStore.containsGroup(name)) {
            return false;
        }
        return addGroup(name, devices);
    }

    void setGroupDevices(DeviceGroup group, List<PlayFiDevice2> devices) throws PlayFiDevice2.DeviceException {
        editGroup(group, devices);
    }

    void assignDeviceToGroup(String groupName, PlayFiDevice2 device, boolean check) throws PlayFiDevice2.DeviceException {
        addDevice(groupName, device, check);
    }

    /** Makes a stereo pair: the host plays the left channel, the other the right. */
    void setDeviceLink(PlayFiDevice2 host, PlayFiDevice2 other, String name) throws PlayFiDevice2.DeviceException {
        if (!addStereoPairPreset(host, other, name)) {
            throw new PlayFiDevice2.DeviceException("The stereo pair " + name + " couldn't be made");
        }
    }

    boolean mergeDevices(PlayFiDevice2 host, PlayFiDevice2 other, String name) throws PlayFiDevice2.DeviceException {
        return addStereoPairPreset(host, other, name);
    }

    /** Ends the link between the two devices; a stereo pair is split. */
    void unlinkDevices(PlayFiDevice2 host, PlayFiDevice2 linked) throws PlayFiDevice2.DeviceException {
        if (host instanceof GroupEntry) {
            // a surround set: its front speaker lets its rear speakers go
            if (!sendToSpeaker(host.getPrimaryDeviceId(), "SURROUND_DELETE")) {
                throw new PlayFiDevice2.DeviceException("The surround set of " + host.getName() + " couldn't be removed");
            }
        } else if (host.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
            removeStereoPairPreset(host, true);
        } else {
            remoteUnlinkDevices(host, linked);
        }
    }

    boolean linkDevicesTo(PlayFiDevice2 host, PlayFiDevice2 other) throws PlayFiDevice2.DeviceException {
        checkCompatibility(host);
        checkCompatibility(other);
        return remoteLinkDevice(host, other);
    }

    void setDeviceGroup(PlayFiDevice2 device, List<PlayFiDevice2> members, String name) throws PlayFiDevice2.DeviceException {
        List<PlayFiDevice2> all = new ArrayList<>(members);
        all.add(0, device);
        setGroupMembers(name.isEmpty() ? device.getName() : name, all);
    }

    void setDeviceGroups(PlayFiDevice2 device, List<PlayFiDevice2> left, List<PlayFiDevice2> right) throws PlayFiDevice2.DeviceException {
        sendMultiGroupCommand(device, left, right);
    }

    // ---- service groups (music services that play on several speakers) ----

    boolean negotiate(ServiceGroup.ServiceGroupType type, String name, List<PlayFiDevice2> devices, int standbyMode)
            throws PlayFiDevice2.DeviceException {
        return addServiceGroup(type, name, devices, standbyMode);
    }

    NegotiationResultEnum negotiateMode(ServiceGroup group, int standbyMode) throws PlayFiDevice2.DeviceException {
        return removeServiceGroup(group, standbyMode);
    }

    boolean negotiateDevices(ServiceGroup group, List<PlayFiDevice2> devices, int standbyMode) throws PlayFiDevice2.DeviceException {
        return editServiceGroup(group, devices, standbyMode);
    }

    boolean negotiateName(ServiceGroup group, String name, int standbyMode) throws PlayFiDevice2.DeviceException {
        return renameServiceGroup(group, name, standbyMode);
    }

    // ---- names the app registers ----

    void storeAliasName(String alias, String name, int flags) {
        synchronized (nameRegistry) {
            nameRegistry.put(alias, name);
        }
    }

    void storeNameValue(String name, String value, String type, int flags) {
        synchronized (nameRegistry) {
            nameRegistry.put(name, value);
        }
        synchronized (valueStore) {
            valueStore.put(name + ".type", type);
        }
    }

    void addNamesWithAlias(ArrayList<String> names, String alias, int flags) {
        for (String name : names) {
            storeAliasName(alias, name, flags);
        }
        addDeviceNames(names);
    }

    void addDeviceNames(ArrayList<String> names) {
        synchronized (knownDeviceNames) {
            for (String name : names) {
                if (!knownDeviceNames.contains(name)) {
                    knownDeviceNames.add(name);
                }
            }
        }
    }

    List<String> getDeviceNames() {
        synchronized (knownDeviceNames) {
            return new ArrayList<>(knownDeviceNames);
        }
    }

    void clearName(String name) {
        synchronized (nameRegistry) {
            nameRegistry.remove(name);
        }
    }

    boolean hasNameRegistered(String name) {
        synchronized (nameRegistry) {
            return nameRegistry.containsValue(name);
        }
    }

    boolean hasNameRegisteredForKey(String key) {
        synchronized (nameRegistry) {
            return nameRegistry.containsKey(key);
        }
    }

    /** @return the name registered under the alias, else the name itself */
    String resolveName(String name) {
        synchronized (nameRegistry) {
            String resolved = nameRegistry.get(name);
            return resolved != null ? resolved : name;
        }
    }

    String getDisplayName(String name) {
        return resolveName(name);
    }

    List<String> getAllNames() {
        synchronized (nameRegistry) {
            return new ArrayList<>(nameRegistry.keySet());
        }
    }

    /** @return the position of the name among the registered names, -1 when it isn't registered */
    int getIndexForName(String name) {
        return getAllNames().indexOf(name);
    }

    int getCodeForName(String name) {
        return name == null ? 0 : normalizeName(name).hashCode();
    }

    /** The registered names as a store that can be searched by name. */
    interface AliasStore {
        String lookup(String name);
    }

    AliasStore getAliasStore() {
        return this::resolveName;
    }

    String normalizeName(String name) {
        return name == null ? "" : stripSpecialChars(name.trim()).toLowerCase(Locale.US);
    }

    boolean isNameMatch(String name, String other) {
        return normalizeName(name).equals(normalizeName(other));
    }

    /** @return how many leading characters the normalized names share */
    int getNameSimilarity(String name, String other) {
        String a = normalizeName(name);
        String b = normalizeName(other);
        int count = 0;
        while (count < a.length() && count < b.length() && a.charAt(count) == b.charAt(count)) {
            count++;
        }
        return count;
    }

    /** @return a score from 0 to 100 of how far the names agree */
    int getMatchScore(String name, String other) {
        int longest = Math.max(normalizeName(name).length(), normalizeName(other).length());
        return longest == 0 ? 100 : getNameSimilarity(name, other) * 100 / longest;
    }

    boolean isValidName(String name) {
        return name != null && !name.trim().isEmpty() && name.equals(stripSpecialChars(name));
    }

    void setName(String name) {
        setDeviceName(name);
    }

    // ---- values the app stores ----

    void setIntValue(String key, int value) {
        synchronized (valueStore) {
            valueStore.put(key, Integer.toString(value));
        }
    }

    void setStringValue(String key, String value, int flags) {
        synchronized (valueStore) {
            valueStore.put(key, value);
        }
    }

    void setStringIntValue(String key, String subkey, String value, int tag) {
        synchronized (valueStore) {
            valueStore.put(key + "." + subkey, value);
        }
    }

    void setStringProperties(String input, String precedingTagName, String tag, String key, String value, String type) {
        synchronized (valueStore) {
            valueStore.put(input + "." + precedingTagName + "." + tag, key);
            if (value != null) {
                valueStore.put(input + "." + key, value);
            }
        }
    }

    Boolean getBooleanForKey(String key) {
        synchronized (valueStore) {
            String value = valueStore.get(key);
            return value == null ? null : Boolean.valueOf(value);
        }
    }

    /** @return the hardware presets that the speaker with the id reports; null when its address is unknown */
    String[] getValuesForKey(String key) {
        return getHardwarePresetInfo(key);
    }

    /**
     * Asks the front speaker of the set that the rear channel zone is paired with to end the set,
     * and tells the listeners of the rear channel zone whether it was deleted.
     * @return whether the front speaker took the request
     */
    boolean clearSettings() {
        String front = getCurrentPrimarySpeakerDeviceId(zoneToNumber(Zone.REAR_CHANNEL_ZONE));
        boolean deleted = front != null && sendToSpeaker(front, "SURROUND_DELETE");
        notifyVolumeEvent(deleted ? ControllerEvent.STATE_REAR_CHANNEL_DELETE_SUCCEED : ControllerEvent.STATE_REAR_CHANNEL_DELETE_FAILED,
                null, zoneToNumber(Zone.REAR_CHANNEL_ZONE));
        return deleted;
    }

    int[] parseIdList(String ids) {
        if (ids == null || ids.trim().isEmpty()) {
            return new int[0];
        }
        String[] parts = ids.split("[,; ]+");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = parseIntOrDefault(parts[i].trim());
        }
        return result;
    }

    // ---- surround sets and sources ----

    List<GroupEntry> getSources() {
        List<GroupEntry> sources = new ArrayList<>();
        synchronized (devicesById) {
            sources.addAll(devicesById.values());
        }
        return sources;
    }

    boolean enableSource(GroupEntry source, boolean enabled) {
        synchronized (sourceStates) {
            sourceStates.put(source.getId(), enabled);
        }
        return true;
    }

    boolean isSourceMatch(GroupEntry source, String from, String to, int channel) {
        return source.hasDevice(from) && source.hasDevice(to);
    }

    boolean checkSource(GroupEntry source, String name, String type, int latency) {
        return source.hasDevice(name);
    }

    void setProperty(String key, ResultCallback callback, int deviceIndex, Map<String, Integer> expectedValues) {
        registerCallback(key, callback, deviceIndex, expectedValues);
    }

    boolean setPropertyValue(String key, ResultCallback callback) {
        return unregisterCallback(key, callback);
    }

    void fetchLists(TreeMap<String, PlayFiSession> sessions, AtomicReference<List<PlayFiSession>> added,
            AtomicReference<List<PlayFiSession>> changed, AtomicReference<List<PlayFiSession>> removed,
            AtomicReference<List<PlayFiSession>> unchanged) {
        applyNetworks(sessions, added, changed, removed, unchanged);
    }

    void setAttributes(String name, Attributes attributes, Map<String, String> values) {
        putPresetEntry(name, attributes, values);
    }

    void setOptions(String name, DeviceEventListener listener, Map<String, String> options) {
        putProfileEntry(name, listener, options);
    }

    // ---- listeners ----

    void setEventListener(ControllerListener eventListener) {
        callbacks3 = eventListener;
    }

    void addHandler(Handler2 handler) {
        addListener(handler);
    }

    void setHandler(Handler2 handler) {
        addListener(handler);
    }

    void registerListener(SourceListener sourceListener) {
        addSourceListener(sourceListener);
    }

    void addListener(SourceListener sourceListener) {
        addSourceListener(sourceListener);
    }

    void setAlertOptions(PairingEventListener listener) {
        addVolumeListener(listener);
    }

    void removeAlert(PairingEventListener listener) {
        removeStateListener(listener);
    }

    void setObserver(StateListener listener) {
        addStateListener(listener);
    }

    void removeObserver(StateListener listener) {
        removeDeviceListener(listener);
    }

    void setRequestFilter(ServiceRequestFilter filter) {
        synchronized (requestFilters) {
            requestFilters.add(filter);
        }
    }

    boolean removeFilter(ServiceRequestFilter filter) {
        synchronized (requestFilters) {
            return requestFilters.remove(filter);
        }
    }

    void setCallback(ServiceCallback callback) {
        synchronized (serviceCallbacks) {
            serviceCallbacks.add(callback);
        }
    }

    boolean removeCallback(ServiceCallback callback) {
        synchronized (serviceCallbacks) {
            return serviceCallbacks.remove(callback);
        }
    }

    int dispatchRaw(int zone, Object... params) {
        return handleCommand(zone, params);
    }

    // ---- device settings written in one go (the speaker's configuration) ----

    int configureDevice(String name, String ports, String bass, String eq, String balance, String chat, String childPassword,
            int volumeLimit, int screenOn, int screenOff, int screenBright, String screenFilename, String deviceId, String pcPort,
            String deviceType, String[] makers) {
        return savePreset(deviceId, 0, volumeLimit, name, bass, eq, balance, chat, ports, childPassword, screenFilename, pcPort,
                deviceType, screenOn, screenOff, screenBright, 0, "", makers, new String[0], 0);
    }

    int configureDeviceExtended(String name, int ports, int bass, String eq, String balance, String chat, String childPassword,
            String screenFilename, String deviceId, String pcPort, String deviceType, String maker, String model, int volumeLimit,
            int screenOn, int screenOff, int screenBright, String clockFormat, String[] scheduler, String[] timeZone, int alwaysOn) {
        return savePreset(name, ports, bass, eq, balance, chat, childPassword, screenFilename, deviceId, pcPort, deviceType,
                maker, model, volumeLimit, screenOn, screenOff, screenBright, clockFormat, scheduler, timeZone, alwaysOn);
    }

    int configureDeviceBasic(String name, int skip, int bass, int eq, int balance, int chat, int volumeLimit) {
        return deletePreset(name, skip, bass, eq, balance, chat, volumeLimit);
    }
    /**
     * Lowers the volume of the selected device, or of the zone if no device is selected, by 6 down
     * to 0. A volume of 255 is left unchanged.
     */
    synchronized void volumeDown(int zone) {
        if (getNetworkInformation() == null) {
            return;
        }
        NetworkEntry deviceInfo = mSelectedDeviceInfo;
        int volume = deviceInfo != null ? getDeviceVolumeLevel(deviceInfo.getId()) : getZoneVolume(zone);
        if (volume != 255) {
            volume = Math.max(0, volume - 6);
            if (deviceInfo != null) {
                setDeviceVolume(deviceInfo.getId(), volume);
            } else {
                setZoneVolume(volume, zone);
            }
        }
    }

    boolean isConnectionSuspended() {
        return suspended;
    }

    /** Stops searching and keeps the zones as they are until the connection is resumed. */
    void suspendConnection() {
        suspended = true;
        stopSearchingForDevices();
    }

    void resumeConnection() {
        suspended = false;
        if (countPairedZones(-1) == 0) {
            startSearchingForDevices();
        }
    }

    boolean isSearchStopped() {
        return !isSearchingForDevices();
    }
    /** @return the sessions that the speakers announced, by id */
    List<PlayFiSession> getActiveSessions() {
        synchronized (zonesById) {
            return new ArrayList<>(zonesById.values());
        }
    }
    /** @return the average volume of the session's speakers, 0 for an unknown session */
    int getSessionVolume(String sessionId) {
        synchronized (zonesById) {
            PlayFiSession session = zonesById.get(sessionId);
            return session != null ? session.getAverageVolume() : 0;
        }
    }
    int getZoneOf(PlayFiDevice2 device) {
        return zoneOf(device);
    }

    /** @return the capability bits that the speaker reported, "" for an unknown speaker */
    String getCapabilities(String deviceId) {
        NetworkInfo2 info = getNetworkInformation();
        NetworkEntry entry = info != null ? info.getDevice(deviceId) : null;
        return entry != null ? entry.getFeatureBits() : "";
    }
    /** @return whether the device's lead speaker announced that it plays */
    boolean isPlaying(PlayFiDevice2 device) {
        NetworkInfo2 info = getNetworkInformation();
        NetworkEntry entry = info != null ? info.getDevice(device.getPrimaryDeviceId()) : null;
        return entry != null && "PLAYING".equals(entry.getState());
    }
}
