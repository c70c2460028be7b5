package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.util.SparseArray;
import android.util.SparseIntArray;
import androidx.core.util.Pair;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Singleton that holds the PlayFi SDK state shared across activities.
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
	private DeviceInfo mSelectedDeviceInfo;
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
	private Context mContext;
	private boolean mDiscoveryInProgress;
	private String mCurrentDeviceId;
	private BluetoothAdapter bluetoothAdapter;
	private boolean mSearchingForDevices;
	private com.google.android.apps.analytics.j analyticsTracker;
	private boolean mSearchStarted;
	private NetworkInformation mNetworkInformation;
	private NetworkInformation mCachedNetworkInformation;
	private long mLastCheckTime;
	private WifiConnectionMonitor mConnectionMonitor;
	private boolean mForceCheck;
	private String mCurrentPresetName;
	private PlayFiController2 mController;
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
	private final TreeMap<String, DeviceInfo> mDeviceInfoMap;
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
	private Zone mZone;
	final Object mPlaylistLock;
	private String bluetoothAddress;
	private InetAddress mAddress;
	CommandSenderReceiverThread[] mCommandSenderReceiverThreads;
	private ReconnectionThread[] mReconnectionThreads;
	private ConnectivityCheckerThread[] mConnectivityCheckerThreads;
	private int[] mZoneDrift;
	private int[] mSingleDeviceDrift;
	int[] mZoneLevels;
	private PlayFiSDKConstants.ConnectionState[] mConnectionStates;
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
		if (mContext == null) {
			Logger.warn("sdk", "PlayFiSingleton - setIpAddressOfThisDevice - mContext was NULL");
			return;
		}
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addrs = interfaces.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress inetAddress = addrs.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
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
	private void markAnnounceTime() {
		mLastAnnounceTime = System.currentTimeMillis();
	}

	final List<PlayFiDevice> getDevicesForZone(int zone) {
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
						&& zone != getZoneNumber(Zone.REMOTE_CONTROL_ZONE) ? mController : null;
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
		NetworkInformation networkInformation = getNetworkInformation();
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
		return PlayFiSDKConstants.ConnectionState.ATTEMPTING_TO_PAIR_STATE == mConnectionStates[zone];
	}

	boolean isPaired(int zone) {
		PlayFiSDKConstants.ConnectionState notStreaming = PlayFiSDKConstants.ConnectionState.PAIRED_NOT_STREAMING_STATE;
		PlayFiSDKConstants.ConnectionState[] states = mConnectionStates;
		return notStreaming == states[zone] || PlayFiSDKConstants.ConnectionState.PAIRED_CURRENTLY_STREAMING_STATE == states[zone]
						|| PlayFiSDKConstants.ConnectionState.PAIRED_STREAMING_PAUSED_STATE == states[zone];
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
		setErrorCode(ZoneManager.getInstance().getZoneNumber(mZone), ErrorCode.NO_INTERNET_CONNECTION);
	}

	int getZoneVolume(int zone) {
		NetworkInformation networkInformation = getNetworkInformation();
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
			List<PlayFiDevice> devices = getDevicesForZone(zone);
			if (devices != null) {
				name = null;
				for (PlayFiDevice device : devices) {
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
		if (!mContext.getPackageManager().hasSystemFeature("android.hardware.bluetooth")) {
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
		com.google.android.apps.analytics.j tracker = this.analyticsTracker;
		if (tracker != null) {
			tracker.f();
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
		NetworkInformation networkInformation = this.mNetworkInformation;
		if (networkInformation != null) {
			networkInformation.clear();
		}
		setConnectionState(PlayFiSDKConstants.ConnectionState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, 0);
		for (int i = 1 ; i < 7 ; i++) {
			setConnectionState(PlayFiSDKConstants.ConnectionState.ZONE_NOT_PAIRED, i);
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
			mContext.registerReceiver(mConnectionMonitor, filter);
		}
	}

	/**
	 * Returns the device of the zone that holds the current primary speaker id, or null if none is found.
	 */
	PlayFiDevice getPrimaryDevice(int zone) {
		NetworkInformation networkInformation = this.mNetworkInformation;
		int index = 0;
		if ((networkInformation != null ? networkInformation.getNumberOfDevices() : 0) > 0) {
			String primaryId = getCurrentPrimarySpeakerDeviceId(zone);
			List<PlayFiDevice> devices = this.mNetworkInformation.getDevices(getSSID(), zone, SortOrder.ALPHABETICAL, true);
			for (int i = 0 ; i < devices.size() ; i++) {
				PlayFiDevice device;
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
		if (this.mNetworkInformation != null) {
			Logger.error("sdk", "PlayFiSingleton - getPrimaryDevice - mNetworkInformation.getNumberOfDevices(): "
							+ this.mNetworkInformation.getNumberOfDevices());
			Logger.error("sdk", "PlayFiSingleton - getPrimaryDevice - getCurrentPrimarySpeakerDeviceId(): " + getCurrentPrimarySpeakerDeviceId(zone));
			String primaryId = getCurrentPrimarySpeakerDeviceId(zone);
			Logger.error("sdk", "PlayFiSingleton - getPrimaryDevice - idOfPrimary: " + primaryId);
			List<PlayFiDevice> devices = this.mNetworkInformation.getDevices(getSSID(), zone, SortOrder.ALPHABETICAL, true);
			for (; index < devices.size() ; index++) {
				PlayFiDevice device = devices.get(index);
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
			Logger.error("sdk", "PlayFiSingleton - getPrimaryDevice - mNetworkInformation is NULL!!!");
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
		return mZone;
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
		NetworkInformation networkInformation = getNetworkInformation();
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
					mContext.unregisterReceiver(monitor);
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
				setConnectionState(PlayFiSDKConstants.ConnectionState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, i);
			} else {
				setConnectionState(PlayFiSDKConstants.ConnectionState.ZONE_NOT_PAIRED, i);
			}
			if (mCommandSenderReceiverThreads[i] != null) {
				if (getPairTime(i) != 0L) {
					int seconds = (int) ((System.currentTimeMillis() - getPairTime(i)) / 1000L);
					Logger.debug("sdk", "Reporting unpair-user, time: " + seconds);
					setPairTime(0L, i);
					trackEvent("devices", mContext.getPackageName(), "unpair-user", seconds);
				}
				new Thread(new UnpairZoneRunnable(this, i)).start();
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
			DeviceInfo deviceInfo = mController.getSelectedDeviceInfo();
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
}
