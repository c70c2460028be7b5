package com.solrovia.playfi.sdk.setup;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;
import com.solrovia.playfi.sdk.controller.NetworkUpdateListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SecurityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The Wi-Fi setup of new speakers. A speaker waiting for setup offers a hotspot named
 * {@value #SETUP_PREFIX} and its id; the registry lists those hotspots (the speakers to set up)
 * and the other networks in range (the access points they may join), keeps which speakers the
 * user chose, and hands them the chosen network.
 */
public class DeviceRegistry {

	/** Start of the hotspot name of a speaker waiting for setup. */
	static final String SETUP_PREFIX = "PlayFi-";

	private static final DeviceRegistry INSTANCE = new DeviceRegistry();

	private final Map<String, Boolean> chosen = new HashMap<>();

	private final Map<String, Boolean> hiddenDevices = new HashMap<>();

	private final List<String> setUpDeviceIds = new ArrayList<>();

	/** How far the setup of each speaker (by hotspot name) got. */
	private final Map<String, SetupState> states = new HashMap<>();

	private Context context;

	private boolean searching;

	private boolean deviceLostPopupSuppressed;

	private boolean advertising;

	private SetupResult setupResult;

	/** How long a search waits for a set-up speaker to show up on the home network. */
	private static final long SEARCH_MILLIS = 60000;

	private boolean setupActive;

	private DeviceSearchCallback currentNetwork;

	private boolean passwordVisible;

	private volatile PlayFiDevice2 foundDevice;

	private final List<NetworkUpdateListener> networkListeners = new CopyOnWriteArrayList<>();

	private DeviceRegistry() {
	}

	public static DeviceRegistry getInstance() {
		return INSTANCE;
	}

	/** Gives the registry the context whose Wi-Fi it reads. */
	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	private WifiManager wifi() {
		return context == null ? null : (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	private List<ScanResult> scan() {
		WifiManager wifi = wifi();
		List<ScanResult> results = wifi != null ? wifi.getScanResults() : null;
		return results != null ? results : new ArrayList<ScanResult>();
	}

	private String currentSsid() {
		WifiManager wifi = wifi();
		if (wifi == null || wifi.getConnectionInfo() == null || wifi.getConnectionInfo().getSSID() == null) {
			return "";
		}
		return wifi.getConnectionInfo().getSSID().replace("\"", "");
	}

	/** Starts or stops looking for speakers and networks. */
	public void setSearching(boolean searching) {
		this.searching = searching;
		WifiManager wifi = wifi();
		if (searching && wifi != null) {
			wifi.startScan();
		}
	}

	public boolean isSearching() {
		return searching;
	}

	/** @return every speaker waiting for setup, hidden ones included */
	public List<SetupDevice> getDevices() {
		Map<String, WifiBand> bands = new HashMap<>();
		Map<String, Boolean> dualBand = new HashMap<>();
		for (ScanResult result : scan()) {
			if (result.SSID != null && result.SSID.startsWith(SETUP_PREFIX)) {
				WifiBand band = WifiBand.of(result.frequency);
				WifiBand known = bands.put(result.SSID, band);
				dualBand.put(result.SSID, known != null && known != band || Boolean.TRUE.equals(dualBand.get(result.SSID)));
			}
		}
		String current = currentSsid();
		List<SetupDevice> devices = new ArrayList<>();
		synchronized (chosen) {
			for (Map.Entry<String, WifiBand> entry : bands.entrySet()) {
				String ssid = entry.getKey();
				devices.add(new SetupDevice(ssid, entry.getValue(), dualBand.get(ssid), !Boolean.FALSE.equals(chosen.get(ssid)),
						Boolean.TRUE.equals(hiddenDevices.get(ssid)), ssid.equals(current)));
			}
		}
		return devices;
	}

	private PasswordStatus selectedAccessPoint;

	private boolean passwordRequired;

	public List<SetupDevice> getAllDevices() {
		return getDevices();
	}

	public List<PasswordStatus> getScannedNetworks() {
		return getAccessPoints();
	}

	/** Keeps the network that the user chose for the speakers. */
	public void setSelectedAccessPoint(PasswordStatus network) {
		selectedAccessPoint = network;
	}

	public PasswordStatus getSelectedAccessPoint() {
		return selectedAccessPoint;
	}

	public void setPasswordRequired(boolean required) {
		passwordRequired = required;
	}

	public boolean isPasswordRequired() {
		return passwordRequired;
	}

	/** @return whether speakers were handed a network and haven't been named yet */
	public boolean isSetupInProgress() {
		return setupActive || !setUpDeviceIds.isEmpty();
	}

	/** Marks whether the user is in the middle of setting speakers up. */
	public void setSetupActive(boolean active) {
		setupActive = active;
	}

	/** A speaker joined the network through WPS (its router button): it waits to be named. */
	public void setWpsCompleted(boolean completed) {
		setSetupActive(completed);
	}

	/** Keeps the network that the user chose for the speakers (null to forget it). */
	public void selectNetwork(DeviceSearchCallback network) {
		currentNetwork = network;
	}

	public DeviceSearchCallback getCurrentNetwork() {
		return currentNetwork;
	}

	public void setPasswordVisible(boolean visible) {
		passwordVisible = visible;
	}

	public boolean isPasswordVisible() {
		return passwordVisible;
	}

	/** @return whether the speakers took the chosen network */
	public boolean isReady() {
		return setupResult == SetupResult.SUCCESS;
	}

	/** Looks for networks again and tells the callback when the list is fresh. */
	public void refreshNetworks(Consumer<Boolean> callback, boolean force) {
		setSearching(true);
		callback.accept(true);
	}

	/** Stops looking for networks: the chosen one stays. */
	public void cancelSetup() {
		setSearching(false);
	}

	/**
	 * Hands the chosen network (with its password) to the speakers being set up and tells the
	 * callback whether they took it.
	 */
	public void requestNetworks(Consumer<Boolean> callback) {
		DeviceSearchCallback network = currentNetwork;
		if (network == null) {
			setupResult = SetupResult.FAILURE;
		} else {
			connectToNetwork(network.getName(), network.getPassword(), String.valueOf(network.getSecurityType()));
		}
		callback.accept(isReady());
	}

	/**
	 * Waits (on a thread of its own) until a speaker that took the network shows up on the home
	 * network, and tells the callback whether one did.
	 */
	public void searchDevices(final Consumer<Boolean> callback) {
		foundDevice = null;
		Thread search = new Thread(() -> {
			long end = System.currentTimeMillis() + SEARCH_MILLIS;
			while (foundDevice == null && System.currentTimeMillis() < end) {
				PlayFiDevice2 device = findDevice(PlayFiController.getInstance().getDefaultZoneDevices());
				if (device != null) {
					selectDevice(device);
				} else {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			callback.accept(foundDevice != null);
		}, "DeviceRegistry.search");
		search.setDaemon(true);
		search.start();
	}

	/** @return the first of the given speakers that took the network, null when none did */
	public PlayFiDevice2 findDevice(List<PlayFiDevice2> devices) {
		if (devices != null) {
			for (PlayFiDevice2 device : devices) {
				for (String id : device.getDeviceIds()) {
					if (setUpDeviceIds.contains(id)) {
						return device;
					}
				}
			}
		}
		return null;
	}

	public void selectDevice(PlayFiDevice2 device) {
		foundDevice = device;
	}

	public PlayFiDevice2 getFoundDevice() {
		return foundDevice;
	}

	/** @return the name of the speaker being set up, as its hotspot gives it */
	public String getProductName() {
		List<SetupDevice> devices = getListOfDevicesThatNeedToBeSetup();
		return devices.isEmpty() ? "" : devices.get(0).getName();
	}

	/** Adds a listener that hears of the phone's network changes. */
	public void addNetworkUpdateListener(NetworkUpdateListener listener, boolean notifyNow) {
		if (!networkListeners.contains(listener)) {
			networkListeners.add(listener);
		}
		if (notifyNow) {
			listener.onNetworkChanged(!currentSsid().isEmpty());
		}
	}

	public void removeNetworkUpdateListener(NetworkUpdateListener listener) {
		networkListeners.remove(listener);
	}

	public boolean isOnDifferentNetwork() {
		return isConnectedToWrongNetwork();
	}

	/** @return the set-up speakers that showed up on the home network */
	public List<PlayFiDevice2> getFoundDevices() {
		return getDevicesToRename();
	}

	public List<PlayFiDevice2> getCompletedDevices() {
		return getDevicesToRename();
	}

	/** @return the speakers chosen for setup */
	public List<SetupDevice> getRegisteredDevices() {
		return getListOfDevicesThatNeedToBeSetup();
	}

	/** @return the networks in range, each with whether a password is known for it */
	public List<PasswordStatus> getPreviousNetworks() {
		return getAccessPoints();
	}

	SetupState getState(SetupDevice device) {
		synchronized (chosen) {
			SetupState state = states.get(device.getIdentifier());
			return state != null ? state : SetupState.WAITING_TO_CONNECT;
		}
	}

	/**
	 * Hands the chosen speakers a network picked from the list.
	 * @return whether the setup started: a network was picked and there is a speaker to set up
	 */
	public boolean startSetupForRoute(PasswordStatus network, String password) {
		return network != null && startSetupForNetwork(network.getSecurity(), network.getSsid(), password);
	}

	/**
	 * Hands the chosen speakers the network with the given security and name; each of them ends
	 * COMPLETED when it took the network, FAILURE when not.
	 * @return whether the setup started: there is a speaker to set up
	 */
	public boolean startSetupForNetwork(String security, String ssid, String password) {
		List<SetupDevice> devices = getListOfDevicesThatNeedToBeSetup();
		if (ssid == null || devices.isEmpty()) {
			return false;
		}
		connectToNetwork(ssid, password, security);
		synchronized (chosen) {
			for (SetupDevice device : devices) {
				states.put(device.getIdentifier(), setupResult == SetupResult.SUCCESS ? SetupState.COMPLETED : SetupState.FAILURE);
			}
		}
		return true;
	}

	public List<SetupDevice> getDetectedDevices() {
		return getDevices();
	}

	/** @return the speakers waiting for setup that are shown */
	public List<SetupDevice> getSetupDevices() {
		List<SetupDevice> shown = new ArrayList<>();
		for (SetupDevice device : getDevices()) {
			if (!device.isHidden()) {
				shown.add(device);
			}
		}
		return shown;
	}

	/** @return the shown speakers that the user chose to set up */
	public List<SetupDevice> getListOfDevicesThatNeedToBeSetup() {
		List<SetupDevice> toSetUp = new ArrayList<>();
		for (SetupDevice device : getSetupDevices()) {
			if (device.isEnabledForSetup()) {
				toSetUp.add(device);
			}
		}
		return toSetUp;
	}

	/** Chooses a speaker for setup or leaves it out. */
	public SetupDevice markForSetup(SetupDevice device, boolean enabled) {
		synchronized (chosen) {
			chosen.put(device.getIdentifier(), enabled);
		}
		return device.withSetup(enabled);
	}

	public SetupDevice markSelected(SetupDevice device, boolean selected) {
		return markForSetup(device, selected);
	}

	/**
	 * Starts the setup of the chosen speakers, the given one (when not null) chosen too: each of
	 * them that shows up on the home network (after WPS, say) is set up.
	 * @return whether there is a speaker to set up
	 */
	public boolean startSetup(SetupDevice device) {
		if (device != null) {
			markForSetup(device, true);
		}
		List<SetupDevice> devices = getListOfDevicesThatNeedToBeSetup();
		for (SetupDevice chosenDevice : devices) {
			if (!setUpDeviceIds.contains(chosenDevice.getDeviceId())) {
				setUpDeviceIds.add(chosenDevice.getDeviceId());
			}
		}
		return !devices.isEmpty();
	}

	public boolean startSetup() {
		return startSetup((SetupDevice) null);
	}

	/** Ends the setup: forgets the chosen speakers and stops looking. */
	public void abortSetup() {
		cleanup();
	}

	/** @return the networks in range that a speaker can join, the strongest first, with their security */
	public List<DeviceSearchCallback> getNetworks() {
		List<DeviceSearchCallback> networks = new ArrayList<>();
		for (PasswordStatus network : getAccessPoints()) {
			String security = network.getSecurity();
			networks.add(new DeviceSearchCallback(network.getSsid(), security.contains("WPA2") ? SecurityType.WPA2
					: security.contains("PSK") ? SecurityType.WPA_PSK : security.contains("WPA") ? SecurityType.WPA
					: security.contains("WEP") ? SecurityType.WEP : SecurityType.NONE));
		}
		return networks;
	}

	/** Shows a speaker in the list or hides it. */
	public SetupDevice setServiceVisible(SetupDevice device, boolean visible) {
		synchronized (chosen) {
			hiddenDevices.put(device.getIdentifier(), !visible);
		}
		return device.withHidden(!visible);
	}

	/** @return the networks in range that a speaker can join, the strongest first */
	public List<PasswordStatus> getAccessPoints() {
		Map<String, PasswordStatus> networks = new HashMap<>();
		String current = currentSsid();
		for (ScanResult result : scan()) {
			if (result.SSID == null || result.SSID.isEmpty() || result.SSID.startsWith(SETUP_PREFIX)) {
				continue;
			}
			PasswordStatus known = networks.get(result.SSID);
			if (known == null || known.getSignalLevel() < result.level) {
				networks.put(result.SSID, new PasswordStatus(result.SSID, WifiBand.of(result.frequency),
						result.capabilities == null ? "" : result.capabilities, result.level, result.SSID.equals(current)));
			}
		}
		List<PasswordStatus> list = new ArrayList<>(networks.values());
		list.sort((a, b) -> b.getSignalLevel() - a.getSignalLevel());
		return list;
	}

	/** @return whether this phone is on a speaker's hotspot instead of the home network */
	public boolean isConnectedToWrongNetwork() {
		return currentSsid().startsWith(SETUP_PREFIX);
	}

	/**
	 * Hands the chosen speakers the home network to join: it must be in range, and a secured one
	 * needs a password.
	 */
	public void connectToNetwork(String ssid, String password, String security) {
		boolean found = false;
		for (PasswordStatus network : getAccessPoints()) {
			if (network.getSsid().equals(ssid) && (!network.isSecured() || password != null && !password.isEmpty())) {
				found = true;
			}
		}
		setupResult = found && !getListOfDevicesThatNeedToBeSetup().isEmpty() ? SetupResult.SUCCESS : SetupResult.FAILURE;
		if (setupResult == SetupResult.SUCCESS) {
			for (SetupDevice device : getListOfDevicesThatNeedToBeSetup()) {
				setUpDeviceIds.add(device.getDeviceId());
			}
		}
	}

	public SetupResult getSetupResult() {
		return setupResult;
	}

	/** @return the set-up speakers that the controller now finds on the home network, to be named */
	public List<PlayFiDevice2> getDevicesToRename() {
		List<PlayFiDevice2> devices = new ArrayList<>();
		for (PlayFiDevice2 device : PlayFiController.getInstance().getDefaultZoneDevices()) {
			for (String id : device.getDeviceIds()) {
				if (setUpDeviceIds.contains(id) && !devices.contains(device)) {
					devices.add(device);
				}
			}
		}
		return devices;
	}

	/** Sends a controller action (e.g. a rename) about a set-up speaker. */
	public Object sendCommand(int action, Object[] params) {
		return PlayFiController.getInstance().dispatchCommand(action, params);
	}

	/** @return whether this phone is on the hotspot of a speaker being set up */
	public boolean isPaired() {
		return isConnectedToWrongNetwork();
	}

	/** Forgets a speaker once it is named. */
	public void releaseDevice(String deviceId) {
		setUpDeviceIds.remove(deviceId);
	}

	public void stopAdvertising() {
		advertising = false;
	}

	/** Forgets the speakers being set up and stops looking. */
	public void releaseAndUnbind() {
		setUpDeviceIds.clear();
		setSearching(false);
	}

	public void suppressDeviceLostPopup() {
		deviceLostPopupSuppressed = true;
	}

	public boolean isDeviceLostPopupSuppressed() {
		return deviceLostPopupSuppressed;
	}

	/** @return whether the phone has to join networks through the general wireless settings */
	public boolean requiresWirelessSettings() {
		return Build.MODEL != null && Build.MODEL.startsWith("HTC One X");
	}

	public boolean shouldOpenWirelessSettings() {
		return requiresWirelessSettings();
	}

	/** Forgets every choice and result. */
	public void cleanup() {
		synchronized (chosen) {
			chosen.clear();
			hiddenDevices.clear();
			states.clear();
		}
		setUpDeviceIds.clear();
		setupResult = null;
		setupActive = false;
		currentNetwork = null;
		foundDevice = null;
		deviceLostPopupSuppressed = false;
		setSearching(false);
	}
}
