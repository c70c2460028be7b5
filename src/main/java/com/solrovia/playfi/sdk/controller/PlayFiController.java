package com.solrovia.playfi.sdk.controller;

import android.content.Context;
import android.text.InputFilter;

import com.solrovia.playfi.sdk.controller.ServiceGroup.ServiceGroupType;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2.DeviceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

public class PlayFiController {
    private final String logTag = "sdk";
    private final String logPrefix = "PlayFiControllerSDK - ";
    private PlayFiSingleton controller;

    /**
     * This is the holder idiom. The JVM initializes InstanceHolder once, on the first getInstance
     * call, so construction is lazy and thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final PlayFiController INSTANCE = new PlayFiController();
    }

    /**
     * <p>You call or access SDK functions through an instance of the PlayFiController object.</p>
     *
     * @return an instance of PlayFiController
     */
    public static PlayFiController getInstance() {
        // Repeated calls always return the same object.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Indicates whether auto search is enabled.
     */
    @Deprecated
    public boolean isAutoSearchEnabled() {
        return controller.isAutoSearchEnabled();
    }

    /**
     * Indicates whether the specified device is ready to send commands.
     */
    @Deprecated
    public boolean isDeviceReady(PlayFiDevice2 d) throws DeviceException {
        return controller.isDeviceReady(d);
    }

    /**
     * Returns the device groups to which this device belongs.
     */
    @Deprecated
    public String[] getDeviceGroups(PlayFiDevice2 d) throws DeviceException {
        return controller.getDeviceGroups(d);
    }

    /**
     * <p>Ends the current search for devices on the network, if you have started one using PlayFiController.startSearch.</p>
     *
     * @see PlayFiController#startSearch(Context, PlayFiController2, boolean, int, int, int)
     */
    public void stopSearch() {
        controller.stopSearch();
    }

    /**
     * <p>Cancels the current network search for devices.</p>
     *
     */
    public void cancelSearch() {
        controller.cancelSearch();
    }

    /**
     * Indicates whether an update is available.
     *
     * @see #isUpdateInProgress(PlayFiDevice2)
     * @see #updateDevice(PlayFiDevice2)
     */
    public boolean isUpdateAvailable() {
        return controller.isUpdateAvailable();
    }

    /**
     * Sets the default zone as active.
     */
    public void setDefaultZoneActive() {
        // ZONE_0 maps to index 0, which is the default zone.
        setZoneActive(Zone.ZONE_0);
    }

    /**
     * Indicates whether a search is in progress.
     */
    public boolean isSearching() {
        return controller.isSearching();
    }

    /**
     * Indicates whether the controller is connected.
     */
    public boolean isConnected() {
        return controller.isConnected();
    }

    /**
     * Indicates whether the default zone is active.
     */
    public boolean isDefaultZonePowered() {
        // This reports the active state of index 0, the same check as isZoneActive(Zone.ZONE_0).
        return isZoneActive(Zone.ZONE_0);
    }

    /**
     * Indicates whether the SDK has been initialized.
     */
    public boolean isInitialized() {
        return controller.isInitialized();
    }

    /**
     * Indicates whether the specified device is online.
     */
    public boolean isDeviceOnline(PlayFiDevice2 d) throws DeviceException {
        // The singleton's trailing flag is always true from this wrapper.
        return controller.isDeviceOnline(d, true);
    }

    /**
     * Indicates whether an update is in progress.
     * @see #isUpdateAvailable()
     * @see #updateDevice(PlayFiDevice2)
     */
    public boolean isUpdateInProgress(PlayFiDevice2 d) {
        if (controller == null) {
            Logger.error("sdk.controller", "updateInProgressForDevice - mSingleton is NULL!!");
            return false;
        }

        // A null device is answered with false here rather than being forwarded to the singleton.
        if (d == null) {
            Logger.error("sdk.controller", "updateInProgressForDevice - theDevice is NULL!!");
            return false;
        }

        return controller.isUpdateInProgress(d);
    }

    /**
     * Searches for PlayFi devices on the network, in order to create a list of connectable devices.
     * @param context the Android context from which the method is called.
     * @param playFiController the PlayFi controller object for this session.
     * @param singleShotSsdp whether to use a single SSDP search.
     * @param ssdpTimeout the SSDP search timeout interval.
     * @param numberSearchAttempts how many search attempts to try.
     * @param interSearchTimeout the interval to wait between search attempts.
     */
    public void startSearch(Context context, PlayFiController2 playFiController, boolean singleShotSsdp, int ssdpTimeout, int numberSearchAttempts, int interSearchTimeout) {
        controller.startSearch(context, playFiController, singleShotSsdp, ssdpTimeout, numberSearchAttempts, interSearchTimeout);
    }

    /**
     * Sets the volume level of the default zone.
     * @param volumeLevel the volume level
     */
    public void setVolume(int volumeLevel) {
        // This acts on zone index 0. setVolumeForZone takes the volume first and the zone second.
        setVolumeForZone(volumeLevel, Zone.ZONE_0);
    }

    /**
     * Returns the volume level for a zone.
     */
    public int getVolumeLevel(Zone zone) {
        int z = zoneToIndex(zone);
        // A null zone reads the level of index 0.
        return controller.getVolumeLevel(z);
    }

    /**
     * Returns the devices in the zone, including remote devices.
     * @see PlayFiController#getZoneDevices(Zone, boolean)
     */
    public List<PlayFiDevice2> getDevicesInZone(Zone zone) {
        // This always includes remote devices, since it passes true to getZoneDevices.
        return getZoneDevices(zone, true);
    }

    /**
     * Adds the device to the zone.
     */
    public void addDeviceToZone(PlayFiDevice2 d, Zone zone) throws DeviceException {
        int z = zoneToIndex(zone);
        // Public callers always pass true as the trailing flag. Dispatch action 4000009 calls the
        // same method with false.
        controller.addDeviceToZone(d, z, true);
    }

    /**
     * Returns the currently active Zone.
     */
    public Zone getActiveZone() {
        // This returns the singleton's Zone directly, not an index.
        return controller.getActiveZone();
    }

    /**
     * Returns the volume of the specified zone.
     */
    public int getZoneVolume(Zone zone) {
        int z = zoneToIndex(zone);
        // A null zone reads the volume of index 0.
        return controller.getZoneVolume(z);
    }

    /**
     * Returns the device of the specified zone.
     */
    public PlayFiDevice2 getZoneDevice(Zone zone) {
        int z = zoneToIndex(zone);
        // A null zone reads the device of index 0.
        return controller.getZoneDevice(z);
    }

    /**
     * Clears the specified zone.
     */
    public void clearZone(Zone zone) {
        int z = zoneToIndex(zone);
        // A null zone clears index 0, the default zone.
        controller.clearZone(z);
    }

    /**
     * @return a list of devices in the Default zone.
     * @see #getZoneDevices(Zone, boolean)
     */
    public List<PlayFiDevice2> getDefaultZoneDevices() {
        // This is the same as getDevicesInZone(Zone.ZONE_0), which includes remote devices.
        return getDevicesInZone(Zone.ZONE_0);
    }

    /**
     * Returns the connection state of the specified zone.
     * @see #setZoneActive(Zone)
     */
    public ConnectionState getZoneInfo(Zone zone) {
        int z = zoneToIndex(zone);
        // The singleton's first argument is always false on this path.
        return controller.getZoneInfo(false, z);
    }

    /**
     * Indicates the local IP address of the device in use.
     */
    public String getLocalIpAddress() {
        return controller.getLocalAddress().getHostAddress();
    }

    /**
     * @return the SDK version.
     */
    public String getSdkVersion() {
        return controller.getSdkVersion();
    }

    /**
     * Sets the specified zone.
     */
    public void setZone(Zone zone) {
        // Unlike the other zone setters, this passes the Zone itself, not its index.
        controller.setZone(zone);
    }

    /**
     * Resets the specified zone.
     */
    public void resetZone(Zone zone) {
        int z = zoneToIndex(zone);
        // A null zone resets index 0.
        controller.resetZone(z);
    }

    /**
     * Sets the specified zone as active.
     */
    public void setZoneActive(Zone zone) {
        int z = zoneToIndex(zone);
        // Public activation always passes true as the second argument.
        controller.setZoneActive(z, true);
    }

    /**
     * Indicates whether the specified zone is muted.
     */
    public boolean isZoneMuted(Zone zone) {
        int z = zoneToIndex(zone);
        // A null zone reports the mute state of index 0.
        return controller.isZoneMuted(z);
    }

    /**
     * @return the numeric id, as text, of a playback source named by its name (what a service's
     * product id is); other text (a number already) comes back as it is
     */
    public String lookupId(String name) {
        for (com.solrovia.playfi.sdk.player.PlaybackSource source : com.solrovia.playfi.sdk.player.PlaybackSource.values()) {
            if (source.toString().equals(name)) {
                return String.valueOf(source.getId());
            }
        }
        return name;
    }

    /**
     * Indicates whether the specified zone is active.
     */
    public boolean isZoneActive(Zone zone) {
        int z = zoneToIndex(zone);
        // A null zone reports the active state of index 0.
        return controller.isZoneActive(z);
    }

    /**
     * Maps a zone to its internal index; a null zone maps to 0.
     */
    public int zoneToIndex(Zone zone) {
        // This mapping must stay the exact inverse of getZoneFromIndex: ZONE_0→0, ZONE_1→1,
        // ZONE_2→2, ZONE_3→3, REDISTRIBUTION_ZONE→4, REAR_CHANNEL_ZONE→5, REMOTE_CONTROL_ZONE→6. A
        // null zone and any constant not listed fall to 0, so they silently act on the default
        // zone.
        int zoneIndex = 0;

        if (zone != null) {
            switch (zone) {
                case ZONE_1:
                    zoneIndex = 1;
                    break;
                case ZONE_2:
                    zoneIndex = 2;
                    break;
                case ZONE_3:
                    zoneIndex = 3;
                    break;
                case REDISTRIBUTION_ZONE:
                    zoneIndex = 4;
                    break;
                case REAR_CHANNEL_ZONE:
                    zoneIndex = 5;
                    break;
                case REMOTE_CONTROL_ZONE:
                    zoneIndex = 6;
                    break;
                default:
                    zoneIndex = 0;
            }
        }

        return zoneIndex;
    }

    /**
     * @return an array of filters to apply to EditText views to create custom PlayFi names.
     */
    public InputFilter[] getInputFilters() {
        return controller.getInputFilters();
    }

    @Deprecated
    public boolean hasDevices(PlayFiDevice2 d) throws DeviceException {
        return controller.hasDevices(d, true);
    }

    /**
     * Selects the line-in source of the device in the redistribution zone.
     */
    @Deprecated
    public void setLineInSource(PlayFiDevice2 d) throws DeviceException {
        // REDISTRIBUTION_ZONE is required here, because applySource throws for LINE_IN in any
        // other zone. extSwitch is true only on this path.
        applySource(d, Zone.REDISTRIBUTION_ZONE, true, InputSource2.LINE_IN, true);
    }

    /**
     * Indicates how many devices are known.
     */
    public int getDeviceCount() {
        return controller.getDeviceCount();
    }

    /**
     * Indicates how many groups are known.
     */
    public int getGroupCount() {
        return controller.getGroupCount();
    }

    /**
     * Indicates whether the specified device is grouped.
     */
    @Deprecated
    public boolean isGrouped(PlayFiDevice2 d) throws DeviceException {
        return controller.isGrouped(d);
    }

    /**
     * controller is assigned only here and never reassigned, so every method shares the one
     * singleton obtained at construction.
     */
    private PlayFiController() {
        // get instance of SDK singleton
        controller = PlayFiSingleton.getInstance();

        // Initialization runs as part of building the instance. A later explicit initialize() call
        // runs the singleton's initialize a second time.
        controller.initialize();
    }

    /**
     * Returns the device's address.
     */
    @Deprecated
    public String getDeviceAddress(PlayFiDevice2 d) throws DeviceException {
        return controller.getDeviceAddress(d);
    }

    /**
     * Disconnects from the PlayFi SDK.
     */
    public void disconnect() {
        controller.disconnect();
    }

    /**
     * Initializes the SDK.
     * This method is also called when the instance of this singleton is created.
     */
    public void initialize() {
        // This repeats the initialization already done by the constructor. It is the entry point
        // to use again after cleanup.
        controller.initialize();
    }

    /**
     * Indicates whether the device is connected.
     */
    @Deprecated
    public boolean isDeviceConnected(PlayFiDevice2 device) throws DeviceException {
        return controller.isDeviceConnected(device);
    }

    /**
     * Connects the device.
     */
    public void connectDevice(PlayFiDevice2 d) {
        controller.connectDevice(d);
    }

    /**
     * Disconnects the device.
     */
    public void disconnectDevice(PlayFiDevice2 d) {
        controller.disconnectDevice(d);
    }

    /**
     * Removes the device.
     */
    public void removeDevice(PlayFiDevice2 d) {
        controller.removeDevice(d);
    }

    /**
     * Pauses a PlayFi device.
     */
    public void pauseDevice(PlayFiDevice2 d) {
        controller.pauseDevice(d);
    }

    /**
     * Resumes a PlayFi device.
     */
    @Deprecated
    public void resumeDevice(PlayFiDevice2 d) {
        controller.resumeDevice(d);
    }

    /**
     * Reboots a device.
     */
    @Deprecated
    public void rebootDevice(PlayFiDevice2 d) {
        controller.rebootDevice(d);
    }

    /**
     * Updates a PlayFi device.
     */
    @Deprecated
    public void updateDevice(PlayFiDevice2 d) throws DeviceException {
        controller.updateDevice(d, true);
    }

    /**
     * Sets the SDK event listener.
     */
    public void setEventListener(ControllerListener eventListener) {
        controller.setEventListener(eventListener);
    }

    /** Whether this phone's own session (its external source) is listed with the other sessions. */
    private boolean externalSourceSessionShown;

    public boolean isExternalSourceSessionShown() {
        return externalSourceSessionShown;
    }

    public void setExternalSourceSessionShown(boolean shown) {
        externalSourceSessionShown = shown;
    }

    /**
     * @return what the speaker plays from (IDLE when it is unknown)
     */
    public InputSource getInputSource(PlayFiDevice2 device) {
        return controller.getPlayerState(device);
    }

    /**
     * Indicates the audio source for a zone.
     */
    @Deprecated
    public InputSource2 getInputSource(Zone zone) {
        int z = zoneToIndex(zone);
        // A null zone reads the source of index 0.
        return controller.getInputSource(z);
    }

    /**
     * <p>Selects the PlayFi input of the specified device in the given Zone.</p>

     * @see Zone
     */
    public void selectPlayFiInput(PlayFiDevice2 d, Zone zone) throws DeviceException {
        // This always passes true for controlRemote. Use playOnZone to choose.
        playOnZone(d, zone, true);
    }

    /**
     * Indicates the name of the device.
     */
    public String getDeviceName(PlayFiDevice2 d) {
        return controller.getDeviceName(d);
    }

    /**
     * @param device PlayFi device to return volume for
     * @return device volume
     */
    public int getDeviceVolume(PlayFiDevice2 device) {
        return controller.getDeviceVolume(device);
    }

    /**
     * @return max volume for zone
     */
    public int getZoneVolumeLimit(Zone zone) {
        int z = zoneToIndex(zone);
        // A null zone returns the limit for index 0.
        return controller.getZoneVolumeLimit(z);
    }

    /**
     * Sets the volume for the specified device.
     */
    @Deprecated
    public boolean setDeviceVolume(PlayFiDevice2 d, int value) throws DeviceException {
        return controller.setDeviceVolume(d, value);
    }

    /**
     * Indicates whether the device is muted.
     */
    @Deprecated
    public boolean isDeviceMuted(PlayFiDevice2 d) throws DeviceException {
        return controller.isDeviceMuted(d, true);
    }

    /**
     * Indicates whether the default zone is muted.
     */
    public boolean isMuted() {
        return controller.isMuted();
    }

    /**
     * Indicates whether the device is on.
     */
    @Deprecated
    public boolean isDeviceOn(PlayFiDevice2 d) throws DeviceException {
        return controller.isDeviceOn(d, true);
    }

    /**
     * Indicates whether the device is available.
     */
    @Deprecated
    public boolean isDeviceAvailable(PlayFiDevice2 d) throws DeviceException {
        return controller.isDeviceAvailable(d);
    }

    /**
     * @return true if any device has been discovered
     */
    @Deprecated
    public boolean hasDevices() {
        // This differs from hasDevices(PlayFiDevice2): it asks about discovery in general rather
        // than about one device.
        return controller.hasDiscoveredDevices();
    }

    /**
     * Indicates whether any device is active.
     */
    @Deprecated
    public boolean isAnyDeviceActive() {
        return controller.isAnyDeviceActive();
    }

    /**
     * Forgets the specified device.
     */
    @Deprecated
    public void forgetDevice(PlayFiDevice2 d) throws DeviceException {
        controller.forgetDevice(d);
    }

    /**
     * @return an array of the device's tags.
     */
    @Deprecated
    public String[] getDeviceTags(PlayFiDevice2 d) throws DeviceException {
        return controller.getDeviceTags(d);
    }

    /**
     * Indicates whether redistribution is active.
     * @see PlayFiController#setLineInSource(PlayFiDevice2)
     */
    @Deprecated
    public boolean isRedistributionActive() {
        // This is the active state of zone index 4, the zone setLineInSource plays into.
        return isZoneActive(Zone.REDISTRIBUTION_ZONE);
    }

    /**
     * <p>Cleans up the SDK and stops its internal processes.</p>
     *
     * @see PlayFiController#initialize()
     */
    public void cleanup() {
        // The order matters at the end. Logger.shutdown runs last, so the debug line below and
        // anything logged by the earlier stop calls still reach the logger.
        controller.release();
        controller.stopUpdateChecks();
        controller.stopDeviceMonitor();
        controller.stopNetworkMonitor();
        controller.stopServices();
        // This line must stay before Logger.shutdown to be emitted.
        Logger.debug("PlayFiControllerSDK", "cleanupSDK() - stopSearchingForDevices()");
        // The search is cancelled only after the services are stopped.
        controller.cancelSearch();
        // After this, logging through Logger may not be available until the SDK is set up again.
        Logger.shutdown();
    }

    /**
     * Sets the device in the specified zone.
     */
    public boolean setDeviceInZone(PlayFiDevice2 d, Zone zone) throws DeviceException {
        int z = zoneToIndex(zone);

        // The trailing flag is true here, while dispatch action 4000007 passes false for the same
        // call.
        return controller.setDeviceInZone(d, z, true);
    }

    /**
     * Parses a list of ids.
     */
    @Deprecated
    public int[] parseIdList(String deviceIds) {
        return controller.parseIdList(deviceIds);
    }

    @Deprecated
    public boolean setDeviceChannel2(PlayFiDevice2 d, int c) throws DeviceException {
        return controller.setDeviceChannel2(d, c, true);
    }

    /**
     * Sets the specified index value for the device with an empty label.
     */
    public boolean setDeviceIndex(PlayFiDevice2 d, int value) throws DeviceException {
        // An index-only update is a label update with an empty name. The value goes in as
        // setDeviceLabel's third argument.
        return setDeviceLabel(d, "", value);
    }

    /**
     * Returns the display name for the device's name.
     */
    public String getDeviceDisplayName(PlayFiDevice2 d) {
        // The name is read here, so a null device throws NullPointerException before the singleton
        // is reached.
        return controller.getDisplayName(d.getName());
    }

    /**
     *
     * @return Current volume level of the default zone
     */
    public int getVolume() {
        // This reads zone index 0 through getVolumeLevel. It is not the same call as
        // getZoneVolume.
        return getVolumeLevel(Zone.ZONE_0);
    }

    /**
     * Sets source for a device.
     * @param source source
     */
    @Deprecated
    public boolean setDeviceSource(PlayFiDevice2 d, int source) throws DeviceException {
        return controller.setDeviceSource(d, source);
    }

    /**
     * Retrieves the group identifier for the device.
     * @param d device object
     * @return group id in the int form
     */
    public int getDeviceGroupId(PlayFiDevice2 d) {
        return controller.getDeviceGroupId(d);
    }

    /**
     * Provides the sources of a device channel.
     */
    @Deprecated
    public String[] getDeviceSources(PlayFiDevice2 device, int channel) throws DeviceException {
        return controller.getDeviceSources(device, channel);
    }

    /**
     * Indicates whether the specified device is active.
     */
    @Deprecated
    public boolean isDeviceActive(PlayFiDevice2 d) throws DeviceException {
        return controller.isDeviceActive(d, true);
    }

    /**
     * Disconnects the specified zone.
     */
    @Deprecated
    public void disconnectZone(Zone zone) {
        int z = zoneToIndex(zone);
        // A null zone disconnects index 0.
        controller.disconnectZone(z);
    }

    /**
     * Makes the device active.
     */
    @Deprecated
    public boolean setDeviceActive(PlayFiDevice2 device) throws DeviceException {
        return controller.setDeviceActive(device, true);
    }

    /**
     * Indicates whether the device is synced.
     */
    @Deprecated
    public boolean isDeviceSynced(PlayFiDevice2 d) throws DeviceException {
        return controller.isDeviceSynced(d, true);
    }

    /**
     * Indicates whether the specified device is set up.
     */
    @Deprecated
    public boolean isDeviceSetup(PlayFiDevice2 d) throws DeviceException {
        return controller.isDeviceSetup(d, true);
    }

    /**
     * Indicates whether global mute is on.
     */
    @Deprecated
    public Boolean isGlobalMute() {
        return controller.isGlobalMute();
    }

    /**
     * Indicates whether the device is in standby mode.
     */
    @Deprecated
    public boolean isDeviceStandby(PlayFiDevice2 d) throws DeviceException {
        return controller.isDeviceStandby(d, true);
    }

    /** Indicates whether the device plays the TV's sound in the other rooms (TV multiroom). */
    public boolean isTvMultiroomActive(PlayFiDevice2 d) throws DeviceException {
        return controller.isTvMultiroomActive(d, true);
    }

    /**
     * Indicates the status.
     *
     * @see PlayFiController#getZoneInfo(Zone)
     */
    @Deprecated
    public PlayFiSession getStatus() {
        return controller.getStatus();
    }

    /**
     * Indicates whether the specified device is present in the given zone.
     */
    public boolean hasDeviceInZone(PlayFiDevice2 d, Zone zone){
        int z = zoneToIndex(zone);
        // A null zone checks membership in index 0.
        return controller.hasDeviceInZone(d, z);
    }

    /**
     * Provides the external input selected for a PlayFi device.
     * @return "off" if the SDK or the device is missing.
     */
    public String getExternalInput(PlayFiDevice2 d) {
        if (controller == null) {
            Logger.error("sdk.controller", "externalInputSelectedForDevice - mSingleton is NULL!!");
            return "off";
        }

        // A null device yields the string "off", the same value the singleton path may return.
        // Callers cannot tell a missing device from an unused input.
        if (d == null) {
            Logger.error("sdk.controller", "externalInputSelectedForDevice - theDevice is NULL!!");
            return "off";
        }

        return controller.getExternalInput(d);
    }

    /**
     * Indicates the numerical representation of the specified source name.
     */
    @Deprecated
    public int getIndexForName(String name) {
        return controller.getIndexForName(name);
    }

    /**
     * Indicates the Boolean value stored for the specified key.
     *
     * @param key name of value to retrieve
     */
    @Deprecated
    public Boolean getBooleanForKey(String key) {
        return controller.getBooleanForKey(key);
    }

    /**
     * @return filters used to verify names.
     */
    public InputFilter[] getNameFilters() {
        return controller.getNameFilters();
    }

    /**
     * Indicates whether the specified name is valid.
     *
     * @param name name to check for validity
     */
    public boolean isValidName(String name) {
        return controller.isValidName(name);
    }

    /**
     * Sets the specified name.
     */
    @Deprecated
    public void setName(String name) {
        controller.setName(name);
    }

    /**
     * Provides the list of groups.
     */
    public List<DeviceGroup> getGroups() {
        return controller.getGroups();
    }

    /**
     * Gets the group index of provided device
     */
    public int getDeviceGroupIndex(PlayFiDevice2 d) {
        return controller.getDeviceGroupIndex(d);
    }

    @Deprecated
    public boolean isDeviceAtZone(PlayFiDevice2 d) throws DeviceException {
        return controller.isDeviceAtZone(d, true);
    }

    /**
     * <p>Resets the zone to its default values.</p>
     *
     * @see Zone
     */
    public void setZoneDefault(Zone zone) {
        int z = zoneToIndex(zone);
        // A null zone resets index 0.
        controller.setZoneDefault(z);
    }

    /**
     * Indicates whether sync is enabled.
     */
    @Deprecated
    public Boolean isSyncEnabled() {
        return controller.isSyncEnabled();
    }

    /**
     * Indicates whether power is on.
     */
    @Deprecated
    public Boolean isPowerOn() {
        return controller.isPowerOn();
    }

    /**
     * Indicates whether the device is grouped.
     */
    @Deprecated
    public boolean isDeviceGrouped(PlayFiDevice2 device) throws DeviceException {
        return controller.isDeviceGrouped(device, true);
    }

    /**
     *
     * @return host name
     */
    @Deprecated
    public String getHostName() {
        return controller.getHostName();
    }

    /**
     * Activates the zone only while a search is in progress.
     */
    private boolean activateZone(Zone zone, boolean controlRemote){
        // Activation happens only while a search is in progress. Otherwise nothing changes and
        // false is returned.
        boolean success = isSearching();
        if(success) {
            int z = zoneToIndex(zone);
            // The default zone is made active first, then control mode 1 is set, and only then is
            // the requested zone activated. Even a request for another zone makes ZONE_0 active.
            setDefaultZoneActive();
            controller.setControlMode(1);
            controller.activateZone(z, controlRemote);
        }
        return success;
    }

    /**
     * @return list of device names
     */
    @Deprecated
    public List<String> getDeviceNames() {
        return controller.getDeviceNames();
    }

    /**
     * @return specified zone settings
     */
    @Deprecated
    public ErrorCode getZoneSettings(Zone zone) {

        int z = zoneToIndex(zone);
        // A null zone reads the settings of index 0.
        return controller.getZoneSettings(z);
    }

    /**
     * <p>Enables or disables power saving.</p>
     * @param powerSaving true to enable power saving, or false to disable it.
     *
     * @see Zone
     */
    public void setPowerSaving(boolean powerSaving) {
        controller.setPowerSaving(powerSaving);
    }

    /**
     * Returns the connected-speaker (3PDA) info of the speaker of a stereo pair at the index (its
     * ids and locale), null when the speaker has none.
     */
    @Deprecated
    public String[] getDeviceIds(PlayFiDevice2 device, int idx) throws DeviceException {
        return controller.getAlexa3PdaInfo(device, idx);
    }

    /**
     * Indicates the current zone status.
     */
    @Deprecated
    public ControllerEvent getZoneStatus(Zone zone) {

        int z = zoneToIndex(zone);

        // A null zone reports on index 0.
        return controller.getZoneStatus(z);
    }

    /**
     * Returns the device name for the channel provided.
     */
    @Deprecated
    public String getDeviceNameForChannel(PlayFiDevice2 device, int channel) throws DeviceException {
        return controller.getDeviceNameForChannel(device, channel);
    }

    /**
     * Indicates if the specified channel is set.
     * @param d device to check
     * @param channel device channel you want to check
     * @return true if already set
     */
    @Deprecated
    public boolean isDeviceChannelSet(PlayFiDevice2 d, int channel) throws DeviceException {
        return controller.isDeviceChannelSet(d, channel);
    }

    /**
     * Returns the current list of sources.
     */
    @Deprecated
    public List<GroupEntry> getSources() {
        return controller.getSources();
    }

    /**
     * Set search of devices flag.
     *
     * @param searchEnabled search of devices should be enabled
     */
    public void setSearchEnabled(boolean searchEnabled) {
        controller.setSearchEnabled(searchEnabled);
    }

    /**
     * Returns the internal zone state as a pair.
     */
    public androidx.core.util.Pair<Boolean, String> getZoneStatePair(Zone zone) {

        int z = zoneToIndex(zone);

        // A null zone reads the state of index 0.
        return controller.getZoneStatePair(z);
    }

    /**
     * Returns the values for key.
     */
    @Deprecated
    public String[] getValuesForKey(String key) {
        return controller.getValuesForKey(key);
    }

    /**
     * Retrieves the host name for the device.
     */
    @Deprecated
    public String getDeviceHost(PlayFiDevice2 device) throws DeviceException {
        return controller.getDeviceHost(device);
    }

    /**
     * Removes the entry with the given name.
     * @param name name to remove
     */
    @Deprecated
    public void clearName(String name) {
        controller.clearName(name);
    }

    /**
     * @param enabled debug mode enabled
     */
    @Deprecated
    public void setDebugMode(boolean enabled) {
        controller.setDebugMode(enabled);
    }

    /**
     * Indicates whether the name is registered.
     */
    @Deprecated
    public boolean hasNameRegistered(String ref_name_str) {
        return controller.hasNameRegistered(ref_name_str);
    }

    /**
     * Adds a source listener.
     *
     * @param sourcePropertyStateListener source property listener
     */
    @Deprecated
    public void addListener(SourceListener sourcePropertyStateListener) {
        controller.addListener(sourcePropertyStateListener);
    }

    /**
     * Enables verbose logging.
     */
    @Deprecated
    public void setVerbose(boolean b) {
        controller.setVerbose(b);
    }

    /**
     * Indicates if the specified device channel is active.
     */
    @Deprecated
    public boolean isDeviceChannelActive(PlayFiDevice2 d, int ch) throws DeviceException {
        return controller.isDeviceChannelActive(d, ch);
    }

    /**
     * Enables/disables logging.
     *
     * @param enable true to enable logging, false to disable
     */
    @Deprecated
    public void setDebugLogging(boolean enable) {
        controller.setDebugLogging(enable);
    }

    /**
     * Enables/disables auto search.
     */
    public void setAutoSearch(boolean enable) {
        controller.setAutoSearch(enable);
    }

    /**
     * Enables or disables auto update.
     */
    public void setAutoUpdate(boolean enable) {
        controller.setAutoUpdate(enable);
    }

    /**
     * Indicates whether a name is registered for the specified key.
     */
    @Deprecated
    public boolean hasNameRegisteredForKey(String ref_key_str) {
        return controller.hasNameRegisteredForKey(ref_key_str);
    }

    /**
     * Sets the lock state of the device.
     */
    @Deprecated
    public boolean setDeviceLocked(PlayFiDevice2 d, boolean locked) throws DeviceException {
        return controller.setDeviceLocked(d, locked);
    }

    /**
     * Sets the zone index of the device.
     */
    @Deprecated
    public boolean setDeviceZoneIndex(PlayFiDevice2 d, int zoneIndex) throws DeviceException {
        return controller.setDeviceZoneIndex(d, zoneIndex, true);
    }

    /**
     * Returns the device information.
     */
    @Deprecated
    public PlayFiSession getDeviceInfo(PlayFiDevice2 d) {
        return controller.getSessionInfo(d);
    }

    /**
     * Sets a flag for the specified source of the device.
     */
    @Deprecated
    public boolean setDeviceSourceFlag(PlayFiDevice2 d, int source, boolean enabled) throws DeviceException {
        return controller.setDeviceSourceFlag(d, source, enabled);
    }

    /**
     * Puts a device into standby or wakes the device up from standby.
     */
    @Deprecated
    public boolean setDeviceStandby(PlayFiDevice2 d, boolean enabled) throws DeviceException {
        return controller.setDeviceStandby(d, enabled);
    }

    /**
     * Sets the global mute to an enabled or disabled state.
     */
    @Deprecated
    public void setGlobalMute(boolean muted) {
        controller.setGlobalMute(muted);
    }

    /**
     * Sets the source index of the device.
     */
    @Deprecated
    public boolean setDeviceSourceIndex(PlayFiDevice2 d, int sourceIndex) throws DeviceException {
        return controller.setDeviceSourceIndex(d, sourceIndex, true);
    }

    /**
     * Returns the display name for a name.
     * @param name device name
     */
    public String getDisplayName(String name) {
        return controller.getDisplayName(name);
    }

    /**
     * Returns all names.
     */
    @Deprecated
    public List<String> getAllNames() {
        return controller.getAllNames();
    }

    /**
     * Enables or disables auto reconnect.
     * @param autoReconnect auto reconnect enabled
     */
    @Deprecated
    public void setAutoReconnect (boolean autoReconnect) {
        controller.setAutoReconnect(autoReconnect);
    }

    /**
     * Returns the devices in the given zone with the default sort order.
     * @param z zone
     * @param showRemoteDevices whether to return remote devices too
     * @return devices in the given zone
     */
    public List<PlayFiDevice2> getZoneDevices(Zone z, boolean showRemoteDevices){
        // The sort is fixed to SortOrder.DEFAULT. Use getZoneDevicesSorted to choose the order.
        return queryZoneDevices(z, SortOrder.DEFAULT, showRemoteDevices);
    }

    /**
     * Adds a handler.
     * @param callback the handler callback.
     */
    @Deprecated
    public void addHandler(Handler2 callback) {
        controller.addHandler(callback);
    }

    /**
     * Indicates whether the SDK is ready for use.
     *
     * @return the state of the SDK.
     */
    public boolean isReady() {
        return controller.isReady();
    }

    /**
     * Enables or disables logging.
     */
    @Deprecated
    public void setLoggingEnabled(boolean enable) {
        controller.setLoggingEnabled(enable);
    }

    /**
     * See {@link PlayFiController#getDevicesInZone(Zone)}
     * @param z zone
     * @param sort sort order
     * @return devices in provided zone
     */
    public List<PlayFiDevice2> getZoneDevicesSorted(Zone z, SortOrder sort) {
        // This always requests remote devices. Only the sort order is caller-chosen.
        return queryZoneDevices(z, sort, true);
    }

    /**
     * Copies the settings of sourceDevice to toDevice.
     */
    @Deprecated
    public boolean copyDeviceSettings(PlayFiDevice2 sourceDevice, PlayFiDevice2 toDevice) throws DeviceException {
        return controller.copyDeviceSettings(sourceDevice, toDevice);
    }

    /**
     * Compares two names to see if they match.
     * @param n first name
     * @param to second name
     * @return true if the names match
     */
    public boolean isNameMatch(String n, String to) {
        return controller.isNameMatch(n, to);
    }

    /**
     * <p>Returns a list of devices in the specified zone.</p>
     * @param z zone to query, one of enum Zone values
     * @param sort sorting order
     * @param connectedOnly flag passed to the device query
     * @return devices in zone
     * @see Zone
     * @see SortOrder
     */
    public List<PlayFiDevice2> queryZoneDevices(Zone z, SortOrder sort, boolean connectedOnly){
        int zoneIndex = zoneToIndex(z);
        // The boolean is passed straight through as the singleton's third argument. getZoneDevices
        // passes showRemoteDevices into it, and getZoneDevicesSorted and getDevicesInZone pass
        // true.
        return controller.queryZoneDevices(zoneIndex, sort, connectedOnly);
    }

    /**
     * <p>Removes the specified request filter.</p>
     *
     * @param filter a request filter
     * @return whether the filter was removed successfully
     *
     * @see ServiceRequestFilter
     * @see PlayFiController#setRequestFilter(ServiceRequestFilter)
     */
    public boolean removeFilter(ServiceRequestFilter filter) {
        return controller.removeFilter(filter);
    }

    /**
     * @param d device
     * @return operation result
     */
    @Deprecated
    public boolean setDeviceMode(PlayFiDevice2 d, boolean increase) throws DeviceException {
        return controller.setDeviceMode(d, increase);
    }

    /**
     * Returns the code for the name.
     */
    @Deprecated
    public int getCodeForName(String ref_name_str) {
        return controller.getCodeForName(ref_name_str);
    }

    /**
     * Sets the channel index of the device.
     *
     * @param d device to set channel for
     * @param channel channel
     */
    @Deprecated
    public boolean setDeviceChannelIndex(PlayFiDevice2 d, int channel) throws DeviceException {
        return controller.setDeviceChannelIndex(d, channel, true);
    }

    /**
     * Sets a value for a device.
     */
    @Deprecated
    public boolean setDeviceVolumeLevel(PlayFiDevice2 device, int value, boolean onSelected) throws DeviceException {
        return controller.setDeviceVolumeLevel(device, value, onSelected);
    }

    /**
     * Selects the PlayFi source of the specified device in the specified zone.
     * @param device device to select
     * @param zone zone in which to activate device
     */
    public void playOnZone(PlayFiDevice2 device, Zone zone, boolean controlRemote) throws DeviceException {
        // PLAY_FI hits neither zone check in applySource, so any zone is accepted. The call still
        // does nothing if the device does not support PLAY_FI.
        applySource(device, zone, controlRemote, InputSource2.PLAY_FI, false);
    }

    /**
     * Compares two names.
     * @param name first name
     * @param other second name
     */
    @Deprecated
    public int getNameSimilarity(String name, String other) {
        return controller.getNameSimilarity(name, other);
    }

    /**
     * Selects the specified source of the device in the specified zone.
     * @param d device to select
     * @param zone zone in which to activate device
     * @param source audio source to play on given zone
     */
    @Deprecated
    public void selectSourceInZone(PlayFiDevice2 d, Zone zone, InputSource2 source) throws DeviceException {
        // secondaryActive is always true and extSwitch always false here. A source that does not
        // fit the zone throws IllegalStateException.
        applySource(d, zone, true, source, false);
    }

    /**
     * Selects the specified source in the zone that fits the source.
     * @param d device to select
     * @param source audio source to play on device
     */
    @Deprecated
    public void selectSource(PlayFiDevice2 d, InputSource2 source) throws DeviceException {
        Zone zone = Zone.ZONE_0;
        // The zone is chosen so that applySource's checks always pass. LINE_IN goes to
        // REDISTRIBUTION_ZONE, REAR_CHANNEL to REAR_CHANNEL_ZONE, and every other source to
        // ZONE_0. A null source throws NullPointerException from the enum switch.
        switch (source) {
            case LINE_IN:
                zone = Zone.REDISTRIBUTION_ZONE;
                break;
            case REAR_CHANNEL:
                zone = Zone.REAR_CHANNEL_ZONE;
                break;
        }
        selectSourceInZone(d, zone, source);
    }

    /**
     * Links two PlayFi devices.
     */
    @Deprecated
    public void setDeviceLink(PlayFiDevice2 hostDevice, PlayFiDevice2 slaveDevice, String extendedStereoConfig) throws DeviceException {
        controller.setDeviceLink(hostDevice, slaveDevice, extendedStereoConfig);
    }

    /**
     * Removes the link between hostDevice and linkedDevice
     *
     * @param hostDevice Controlling device object
     * @param linkedDevice Controlled device object
     */
    @Deprecated
    public void unlinkDevices(PlayFiDevice2 hostDevice, PlayFiDevice2 linkedDevice) throws DeviceException {
        controller.unlinkDevices(hostDevice, linkedDevice);
    }

    /**
     * Sets the label name of the device.
     */
    @Deprecated
    public void setDeviceLabelName(PlayFiDevice2 d, String name) throws DeviceException {
        controller.setDeviceLabelName(d, name);
    }

    @Deprecated
    public boolean isDeviceRemovable(PlayFiDevice2 d) throws DeviceException {
        return controller.isDeviceRemovable(d, true);
    }

    /**
     * Deletes a device.
     */
    @Deprecated
    public void deleteDevice(PlayFiDevice2 device) throws DeviceException {
        controller.deleteDevice(device);
    }

    /**
     * Clears the settings.
     */
    @Deprecated
    public void clearSettings() {
        controller.clearSettings();
    }

    /**
     * Checks whether the provided source names match.
     *
     * @param device entry to compare
     * @param from First source name
     * @param to Another source name
     * @param cx options
     * @return true if match found
     */
    @Deprecated
    public boolean isSourceMatch(GroupEntry device, String from, String to, int cx) {
        return controller.isSourceMatch(device, from, to, cx);
    }

    /**
     * Remove callback
     *
     * @param listener callback to remove
     */
    @Deprecated
    public boolean removeCallback(ServiceCallback listener) {
        return controller.removeCallback(listener);
    }

    /**
     * Sets the specified audio source of the zone to the specified PlayFi device.
     * Nothing is done if the device does not support the source.
     * @throws IllegalStateException if the source can not be used in the zone.
     */
    private void applySource(PlayFiDevice2 device, Zone zone, boolean secondaryActive, InputSource2 source, boolean extSwitch) throws DeviceException {
        // The zone rules are checked before the device is touched. A mismatched LINE_IN or
        // REAR_CHANNEL pair throws IllegalStateException even for a device that does not support
        // the source. A null device passes these checks and then throws NullPointerException at
        // supportsSource.
        if (source == InputSource2.LINE_IN && zone != Zone.REDISTRIBUTION_ZONE) {
            throw new IllegalStateException("LINE_IN source can be used only in REDISTRIBUTION_ZONE");
        }
        if (source == InputSource2.REAR_CHANNEL && zone != Zone.REAR_CHANNEL_ZONE) {
            throw new IllegalStateException("REAR_CHANNEL source can be used only in REAR_CHANNEL_ZONE");
        }
        // An unsupported source is a silent no-op, with no exception and no return value. Callers
        // cannot tell it from success.
        if (device.supportsSource(source)) {
            int z = zoneToIndex(zone);
            // The fifth argument to the singleton is always true on this path. Only
            // secondaryActive and extSwitch vary between the public wrappers.
            controller.applySource(device, z, secondaryActive, source, true, extSwitch);
        }
    }

    /**
     * Remove pairing event listener
     *
     * @param a pairing event listener
     */
    public void removeAlert(PairingEventListener a) {
        controller.removeAlert(a);
    }

    /**
     * Remove observer
     *
     * @param observer observer to remove
     */
    @Deprecated
    public void removeObserver(StateListener observer) {
        controller.removeObserver(observer);
    }

    /**
     * Enables or disables the specified zone.
     * @param zone zone
     * @param enabled enabled state
     */
    @Deprecated
    public void setZoneEnabled(Zone zone, boolean enabled) {
        int z = zoneToIndex(zone);
        // A null zone enables or disables index 0, the default zone.
        controller.setZoneEnabled(z, enabled);
    }

    /**
     * Application message handler with unique signature.
     *
     * @param action Dispatch action command
     * @param params the signature string followed by the arguments of the action
     * @return the requested object, or null
     */
    @Deprecated
    public Object dispatchCommand(int action, Object... params) {
        // retval stays null for every action that produces no value. Callers cannot tell "no
        // result" from "rejected input".
        Object retval = null;
        PlayFiDevice2.DeviceException tex = null;

        // Every action needs the signature string in params[0], so params.length counts it. An
        // action taking one device needs length 2. A null or empty params, a non-String first
        // element, a different signature, an unknown action code or an argument count that fits no
        // case all return null and touch nothing.
        if(params != null && params.length > 0) {
            if (params[0] instanceof String) {
                String signature = (String) params[0];
                // contentEquals compares the whole character sequence, so a prefix or a string
                // with extra padding does not match. Keep the literal unchanged or every caller is
                // shut out.
                if (signature.contentEquals("de23hn2207d99r74hkp169a3fyz035h633t65o94")) {
                    switch (action) {

                        /**
                         * INVOKE A: (int 4000000) Selects the PlayFi source of the device in the zone
                         * Signature: Device , Zone(optional)
                         * Return Type: NULL
                         */
                        case 4000000: {
                            // The zone is optional. Length 2 uses ZONE_0, and a null Zone at index
                            // 2 also maps to index 0 through zoneToIndex. A non-Zone object there
                            // throws ClassCastException.
                            if (params.length == 3 || params.length == 2) {
                                PlayFiDevice2 d = (PlayFiDevice2) params[1];
                                Zone z = Zone.ZONE_0;
                                if (params.length == 3) {
                                    z = (Zone) params[2];
                                }
                                int zoneIndex = zoneToIndex(z);
                                try {
                                    // This calls the singleton directly, so the
                                    // LINE_IN/REAR_CHANNEL zone checks and the supportsSource test
                                    // in applySource do not run here. It also passes false as the
                                    // last argument, where playOnZone's path passes false and
                                    // setLineInSource passes true.
                                    controller.applySource(d, zoneIndex, true, InputSource2.PLAY_FI, false, false);
                                } catch (PlayFiDevice2.DeviceException e) {
                                    tex = e;
                                }
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4000001) Sets a device name, or stores the name under the alias if one is given
                         * Signature: Device , String(name) ,String(alias, optional)
                         * Return Type: NULL
                         */
                        case 4000001: {
                            // The alias is optional. When it is present and non-null, only
                            // storeAliasName runs and the device is not renamed. A length-4 call
                            // with a null alias behaves like the length-3 rename.
                            if (params.length == 3 || params.length == 4) {
                                PlayFiDevice2 d = (PlayFiDevice2) params[1];
                                String newName = (String) params[2];
                                String alias = null;
                                if (params.length == 4) {
                                    alias = (String) params[3];
                                }
                                if (alias != null) {
                                    // The final argument is always 0 on this path.
                                    controller.storeAliasName(alias, newName, 0);
                                } else {
                                    try {
                                        // The rename passes false as the trailing flag.
                                        controller.renameDevice(d, newName, false);
                                    } catch (PlayFiDevice2.DeviceException e) {
                                        tex = e;
                                    }
                                }
                            }
                            break;
                        }


                        /**
                         * INVOKE A: (int 4000002)
                         * Signature: Device
                         * Return Type: NULL
                         */
                        case 4000002: {
                            // This takes a device only. Any extra element makes the call a no-op.
                            if (params.length == 2) {
                                final PlayFiDevice2 device = (PlayFiDevice2) params[1];
                                try {
                                    // The trailing false matches the other dispatch paths.
                                    controller.disconnectIfConnected(device, false);
                                } catch (PlayFiDevice2.DeviceException e) {
                                    tex = e;
                                }
                            }
                            break;
                        }


                        /**
                         * INVOKE A: (int 4000003) Activates the default zone
                         * Signature: NULL
                         * Return Type: NULL
                         */
                        case 4000003: {
                            // This takes no arguments beyond the signature. The boolean from
                            // activateZone is discarded, so the caller always gets null, even when
                            // no search is running and nothing was activated.
                            if (params.length == 1) {
                                activateZone(Zone.ZONE_0,false);
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4000004)
                         * Signature: Device
                         * Return Type: bool, false on error
                         */
                        case 4000004: {
                            // This takes a device only and returns a Boolean, or null when the
                            // count is wrong.
                            if (params.length == 2) {
                                final PlayFiDevice2 device = (PlayFiDevice2) params[1];
                                try {
                                    // queryDeviceConnected's result is returned boxed. A
                                    // DeviceException becomes false instead of propagating, so
                                    // false also means "error".
                                    retval = controller.queryDeviceConnected(device, false);
                                } catch (PlayFiDevice2.DeviceException e) {
                                    retval = false;
                                }
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4000005)
                         * Signature: Device , String, String
                         * Return Type: bool, false on error
                         */
                        case 4000005: {
                            // The argument count must be exactly four, or the result stays null.
                            if (params.length == 4) {
                                final PlayFiDevice2 d = (PlayFiDevice2) params[1];
                                String alias = (String) params[2];
                                String label = (String) params[3];
                                try {
                                    // As with 4000004, a DeviceException turns into a false
                                    // return. Null alias or label strings are passed through
                                    // unchecked.
                                    retval = controller.setDeviceAlias(d, alias, label, false);
                                } catch (PlayFiDevice2.DeviceException e) {
                                    retval = false;
                                }
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4000006)
                         * Signature: Device, Int, Zone
                         * Return Type: NULL
                         */
                        case 4000006: {
                            // Four elements are required: the signature, a device, an Integer and
                            // a Zone.
                            if (params.length == 4) {
                                final PlayFiDevice2 theDevice = (PlayFiDevice2) params[1];
                                // params[2] must be an Integer. A null there throws
                                // NullPointerException on unboxing, and another type throws
                                // ClassCastException.
                                int fx = (Integer) params[2];
                                // A null Zone here maps to index 0 instead of failing.
                                int zoneIndex = zoneToIndex((Zone) params[3]);
                                try {
                                    // The dispatch paths pass false as the trailing flag. The
                                    // public setDevicePort, setDeviceInZone and addDeviceToZone
                                    // wrappers pass true to the same singleton methods. Keep that
                                    // difference when moving calls between the two.
                                    controller.setDevicePort(theDevice, fx, zoneIndex, false);
                                } catch (PlayFiDevice2.DeviceException e) {
                                    tex = e;
                                }
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4000007)
                         * Signature: Device, Zone
                         * Return Type: NULL
                         */
                        case 4000007: {
                            // This takes a device and a Zone only.
                            if (params.length == 3) {
                                final PlayFiDevice2 theDevice = (PlayFiDevice2) params[1];
                                // A null Zone maps to index 0, so the device goes into the default
                                // zone.
                                final int zoneIndex = zoneToIndex((Zone) params[2]);
                                try {
                                    controller.setDeviceInZone(theDevice, zoneIndex, false);
                                } catch (PlayFiDevice2.DeviceException e) {
                                    tex = e;
                                }
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4000008)
                         * Signature: String, Device
                         * Return Type: NULL
                         */
                        case 4000008: {
                            // Three elements are required: the signature, the name and the device.
                            if (params.length == 3) {
                                final String grpName = (String) params[1];
                                // The group name comes first and the device second, the reverse of
                                // the other device actions.
                                final PlayFiDevice2 d = (PlayFiDevice2) params[2];
                                try {
                                    controller.assignDeviceToGroup(grpName, d, false);
                                } catch (PlayFiDevice2.DeviceException e) {
                                    tex = e;
                                }
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4000009)
                         * Signature: Device, Zone
                         * Return Type: NULL
                         */
                        case 4000009: {
                            // This takes a device and a Zone only.
                            if (params.length == 3) {
                                final PlayFiDevice2 theDevice = (PlayFiDevice2) params[1];
                                // The value is a zone index from zoneToIndex (0 to 6), even though
                                // the variable is named as a group index.
                                final int groupIDX = zoneToIndex((Zone) params[2]);
                                try {
                                    // The exception is printed and then dropped. Unlike the
                                    // neighbouring cases, nothing is recorded for it.
                                    controller.addDeviceToZone(theDevice, groupIDX, false);
                                } catch (PlayFiDevice2.DeviceException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4000010)
                         * Signature: Device
                         * Return Type: NULL
                         */
                        case 4000010: {
                            // This takes a device only. A missing display name skips the
                            // connection.
                            if (params.length == 2) {
                                PlayFiDevice2 theDevice = (PlayFiDevice2) params[1];
                                // The null check comes first because getDeviceDisplayName
                                // dereferences the device through getName and would throw on null.
                                if(theDevice != null) {
                                    String deviceID = this.getDeviceDisplayName(theDevice);
                                    if(deviceID != null) {
                                        SSLSocketJNI sender = new SSLSocketJNI();
                                        String sndChrID = ChannelUtil.getSendChannelId();
                                        String rcvChrID = ChannelUtil.getReceiveChannelId();
                                        // The display name is used as the device identifier for
                                        // connect. The channel ids are fetched fresh on each call,
                                        // and the current default-zone mute state is passed along.
                                        sender.connect(deviceID, sndChrID, rcvChrID,
                                                "", "", this.isMuted(),0);
                                    }
                                }
                            }
                            break;
                        }


                        /**
                         * INVOKE A: (int 4000011)
                         * Signature: Device , String, Int (optional, default 0)
                         * Return Type: result of the update, or NULL
                         */
                        case 4000011: {
                            // The optional fourth element must be an Integer.
                            if (params.length == 4 || params.length == 3) {
                                final PlayFiDevice2 d = (PlayFiDevice2) params[1];
                                String name = (String) params[2];
                                // The trailing Integer is optional and defaults to 0. For example,
                                // (sig, device, "Kitchen") sends ext 0, and (sig, device,
                                // "Kitchen", 2) sends 2.
                                int ext = (params.length == 4) ? (Integer) params[3] : 0;

                                // A null device or name skips the update and leaves the result
                                // null, not false.
                                if(d != null && name != null) {
                                    retval = controller.updateDeviceName(d, name, ext);
                                }

                            }
                            break;
                        }


                        /**
                         * INVOKE A: (int 4000012)
                         * Signature: Zone
                         */
                        case 4000012: {
                            // This takes one Zone only.
                            if (params.length == 2) {
                                // A null Zone reads the input info of index 0.
                                int currentZoneIndex = zoneToIndex((Zone) params[1]);
                                retval = controller.getZoneInputInfo(currentZoneIndex);
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4000013)
                         * Signature: Device
                         * Return Type: false when the device is NULL
                         */
                        case 4000013: {
                            // This takes a device only.
                            if (params.length == 2) {
                                final PlayFiDevice2 device = (PlayFiDevice2) params[1];
                                // A null device is logged and answered with false, so callers
                                // always get a Boolean here.
                                if(device != null) {
                                    retval = controller.canRenameRemotely(device);
                                } else {
                                    Logger.error("RemoteRename", "device was NULL!");
                                    retval = false;
                                }
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4100000)
                         * Signature: ArrayList of String, String
                         * Return Type: NULL
                         */
                        case 4100000: {
                            // The argument count is three: the signature, the name list and the
                            // alias.
                            if (params.length == 3) {
                                ArrayList<String> causeList = new ArrayList<String>();
                                // Only an ArrayList is read. Any other List implementation is
                                // ignored and leaves causeList empty. Non-String elements,
                                // including nulls, are dropped: ["a", 5, null, "b"] becomes ["a",
                                // "b"].
                                if (params[1] instanceof ArrayList) {
                                    // The list is read by index, so its size is re-evaluated on
                                    // each pass.
                                    for (int c = 0; c < ((List<?>) params[1]).size(); c++) {
                                        Object o = ((List<?>) params[1]).get(c);
                                        if (o instanceof String) {
                                            causeList.add((String) o);
                                        }
                                    }
                                }
                                // The alias must be a String or null. Any other type throws
                                // ClassCastException before the count check.
                                String s_nameAlias = (String) params[2];
                                // Nothing is stored when no String survived the filter or the
                                // alias is null.
                                if (causeList.size() > 0 && s_nameAlias != null) {
                                    // The final argument is always 0 here as well.
                                    controller.addNamesWithAlias(causeList, s_nameAlias, 0);
                                }
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4100001)
                         * Signature: String, String, String
                         * Return Type: NULL
                         */
                        case 4100001: {
                            // Four elements are required: the signature and three strings.
                            if (params.length == 4) {
                                String s_nameAlias = (String) params[1];
                                String value = (String) params[2];
                                String type = (String) params[3];
                                // All three strings must be non-null, otherwise nothing is stored.
                                if (s_nameAlias != null && value != null && type != null)
                                    controller.storeNameValue(s_nameAlias, value, type, 0);
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4100002)
                         * Signature: ArrayList of String
                         * Return Type: NULL
                         */
                        case 4100002: {
                            // Two elements are required: the signature and the list.
                            if (params.length == 2) {
                                ArrayList<String> causeList = new ArrayList<String>();
                                if (params[1] instanceof ArrayList) {
                                    // The list is read by index, like 4100000.
                                    for (int c = 0; c < ((List<?>) params[1]).size(); c++) {
                                        Object o = ((List<?>) params[1]).get(c);
                                        // The same filter as 4100000 applies: an ArrayList only,
                                        // and String elements only.
                                        if (o instanceof String) {
                                            causeList.add((String) o);
                                        }
                                    }
                                }
                                // Unlike 4100000, this forwards the filtered list even when it is
                                // empty.
                                controller.addDeviceNames(causeList);
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4100003)
                         * Signature: String
                         */
                        case 4100003: {
                            // Two elements are required: the signature and the name.
                            if (params.length == 2) {
                                final String s_nameAlias = (String) params[1];
                                if (s_nameAlias != null) {
                                    // A null name skips the lookup and returns null, the same as
                                    // an unknown action.
                                    retval = controller.getAliasStore().lookup(s_nameAlias);
                                }
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4100004)
                         * Signature: Device, String, String, String (optional, default "")
                         */
                        case 4100004: {
                            // Four or five elements are accepted, the fifth being optional.
                            if (params.length == 4 || params.length == 5) {
                                final PlayFiDevice2 d = (PlayFiDevice2) params[1];
                                String first = (String) params[2];
                                String second = (String) params[3];
                                // The third string is optional and defaults to the empty string
                                // when only four elements are given.
                                String third = (params.length == 4) ? "" : (String) params[4];
                                try {
                                    // Each string is passed as given, with no null checks.
                                    retval = controller.setDeviceLabels(d, first, second, third);
                                } catch (PlayFiDevice2.DeviceException e) {
                                    tex = e;
                                }
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4100005)
                         * Signature: Device, String, String
                         */
                        case 4100005: {
                            if (params.length == 4) {
                                final PlayFiDevice2 d = (PlayFiDevice2) params[1];
                                String first = (String) params[2];
                                String second = (String) params[3];
                                try {
                                    // Both strings are passed unchecked.
                                    retval = controller.setDeviceLabelPair(d, first, second);
                                } catch (PlayFiDevice2.DeviceException e) {
                                    tex = e;
                                }
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4100006)
                         * Signature: Device
                         */
                        case 4100006: {
                            // This takes a device only.
                            if (params.length == 2) {
                                final PlayFiDevice2 device = (PlayFiDevice2) params[1];
                                try {
                                    // The state object is returned as the singleton gives it.
                                    retval = controller.queryDeviceState(device);
                                } catch (PlayFiDevice2.DeviceException e) {
                                    tex = e;
                                }
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4100007)
                         * Signature: String
                         */
                        case 4100007: {
                            // This takes one name only.
                            if (params.length == 2) {
                                String name = (String) params[1];
                                // The name is passed through without a null check.
                                retval = controller.resolveName(name);
                            }
                            break;
                        }

                        /**
                         * INVOKE A: (int 4100008)
                         * Signature: Device, String, String
                         */
                        case 4100008: {
                            // Four elements are required: the signature, a device and two strings.
                            if (params.length == 4) {
                                final PlayFiDevice2 d = (PlayFiDevice2) params[1];
                                String first = (String) params[2];
                                String second = (String) params[3];
                                try {
                                    // Both strings are passed unchecked.
                                    retval = controller.setDeviceValues(d, first, second);
                                } catch (PlayFiDevice2.DeviceException e) {
                                    tex = e;
                                }
                            }
                            break;
                        }

                        // Unknown action codes fall through to a null return.
                        default:
                            break;
                    }
                }
            }
        }
        // This is reached for every path. Only the value-producing cases change retval.
        return retval;
    }

    /**
     * Sets the specified zone as the lead zone.
     * @see Zone
     */
    public void setLeadZone(Zone zone) {
        int z = zoneToIndex(zone);
        // A null zone makes index 0 the lead zone.
        controller.setLeadZone(z);
    }

    /**
     * Sets the volume of the specified zone.
     */
    public void setVolumeForZone(int volume, Zone zone) {
        int z = zoneToIndex(zone);
        // A null zone sets the volume of index 0.
        controller.setVolumeForZone(volume, z);
    }

    /**
     * Sets the port of the specified device in the specified zone.
     */
    public void setDevicePort(PlayFiDevice2 d, int controlPort, Zone zone) throws DeviceException {
        int z = zoneToIndex(zone);

        // The trailing flag is true here, while dispatch action 4000006 passes false.
        controller.setDevicePort(d, controlPort, z, true);
    }

    /**
     * Normalizes a device's name.
     * @param name the name to be checked
     * @return String normalized name
     */
    public String normalizeName(String name) {
        return controller.normalizeName(name);
    }

    /** @hide */
    public ConnectionStatus getDeviceZoneInfo(PlayFiDevice2 device, Zone zone) {
        int z = zoneToIndex(zone);

        // The zone is mapped to its index first, so a null zone queries index 0.
        return controller.getDeviceZoneInfo(device, z);
    }

    /**
     *
     * @return if an auxiliary input is plugged into the device.
     */
    public boolean isAuxiliaryPlugged(PlayFiDevice2 device) {
        if (controller == null) {
            Logger.error("sdk.controller", "auxiliaryIsPluggedIntoDevice - mSingleton is NULL!!");
            return false;
        }

        // A null device reports false (nothing plugged) and is not forwarded.
        if (device == null) {
            Logger.error("sdk.controller", "auxiliaryIsPluggedIntoDevice - theDevice is NULL!!");
            return false;
        }

        return controller.isAuxiliaryPlugged(device);
    }

    /**
     * Returns the zone from the specified zone index.
     * @see #zoneToIndex(Zone)
     */
    public Zone getZoneFromIndex(int index) {
        Zone zone;
        // Any index outside 1 to 6 maps to ZONE_0, for example 0, -1 or 7. The round trip
        // zoneToIndex(getZoneFromIndex(i)) gives i only for 0 to 6.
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
            default:
                zone = Zone.ZONE_0;
        }
        return zone;
    }

    /**
     * Sets the label of the device.
     *
     * @param d device
     * @param name label name
     * @param synchronize index value
     */
    @Deprecated
    public boolean setDeviceLabel(PlayFiDevice2 d, String name, int synchronize) throws DeviceException {
        return controller.setDeviceLabel(d, name, synchronize);
    }

    /**
     * Adds the names of the given devices to the list of known device names.
     * @param names devices whose names are added
     */
    public void addDeviceNames(List<PlayFiDevice2> names) {
        // A null list is ignored. A null element throws NullPointerException at hasNames. Names
        // are collected in list order with duplicates kept: devices named [a, b] and [] give [a,
        // b].
        if (names != null) {
            ArrayList<String> deviceNames = new ArrayList<>();

            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).hasNames()) {
                    for (String s : names.get(i).getNames()) {
                        deviceNames.add(s);
                    }
                }
            }
            // The singleton is called only when at least one name was collected, so an empty or
            // nameless input makes no call.
            if (deviceNames.size() > 0) {
                controller.addDeviceNames(deviceNames);
            }
        }
    }

    /**
     * see {@link PlayFiController#setGroupDevices(DeviceGroup, List)}
     * @param nameAlias
     * @param localAddresses
     * @throws DeviceException
     */
    public boolean setGroupMembers(final String nameAlias, List<PlayFiDevice2> localAddresses) throws DeviceException {
        return controller.setGroupMembers(nameAlias, localAddresses);
    }

    /**
     * Sets the devices of the group.
     */
    public void setGroupDevices(DeviceGroup deviceGroup, List<PlayFiDevice2> deviceList) throws DeviceException {
        controller.setGroupDevices(deviceGroup, deviceList);
    }

    /**
     * Deletes the group of that name from its speakers.
     * @return false when no group has the name
     */
    public boolean removeGroup(String groupName) {
        return controller.removeGroup(groupName);
    }

    /**
     * Merges two devices under the given name.
     *
     * @param hostDevice host device object
     * @param slaveDevice slave device object
     * @param mergedName new name to set
     */
    public boolean mergeDevices(PlayFiDevice2 hostDevice, PlayFiDevice2 slaveDevice, String mergedName) throws DeviceException {
        return controller.mergeDevices(hostDevice, slaveDevice, mergedName);
    }

    /**
     * Switches the channels of a stereo pair: its left speaker plays the right channel and the
     * right speaker the left one.
     */
    public boolean switchStereoPair(PlayFiDevice2 stereoPair) throws DeviceException {
        return controller.switchStereoPairPreset(stereoPair, true);
    }

    /**
     * Register source property listener callback
     *
     * @param sourceListener a source list listener
     */
    @Deprecated
    public void registerListener(SourceListener sourceListener) {
        controller.registerListener(sourceListener);
    }

    /**
     * Returns the list of groups of the given type.
     *
     * @param type source type to return the group list for
     */
    @Deprecated
    public List<ServiceGroup> getGroupsOfType(ServiceGroup.ServiceGroupType type) {
        return controller.getGroupsOfType(type);
    }

    /**
     * @param sourceTag the source type
     * @param name the name
     * @param devices the devices to negotiate
     * @param sourceIndex the source index.
     */
    @Deprecated
    public boolean negotiate(ServiceGroup.ServiceGroupType sourceTag, String name, List<PlayFiDevice2> devices, int sourceIndex) throws DeviceException {
        return controller.negotiate(sourceTag, name, devices, sourceIndex);
    }

    /**
     * Hands a playback session to a device, which then plays it itself (a transfer of what another
     * zone plays, or a preset); the other devices join it.
     *
     * @return the device's result code (0 when it took the session), or -1 when the command could not be sent
     */
    public int createSession(String serviceName, String streamUrl, String stationId, String title, String artist,
                             String album, String artworkUrl, String trackId, String playlistId, int position,
                             int duration, String sessionToken, String userId, List<String> deviceIds,
                             String targetDeviceId, String sourceType) {
        String[] queue = deviceIds != null ? deviceIds.toArray(new String[0]) : new String[0];
        return controller.remoteSlingPlayback(serviceName, stationId, title, album, artist, artworkUrl,
                String.valueOf(duration), -1, position, (int) (System.currentTimeMillis() & 0x7fffffff), 0,
                sessionToken, trackId, playlistId, targetDeviceId, queue);
    }

    @Deprecated
    public NegotiationResultEnum negotiateMode(ServiceGroup inputSource, int sourceIndex) throws DeviceException {
        return controller.negotiateMode(inputSource, sourceIndex);
    }

    @Deprecated
    public boolean negotiateDevices(ServiceGroup inputSource, List<PlayFiDevice2> devices, int sourceIndex) throws DeviceException {
        return controller.negotiateDevices(inputSource, devices, sourceIndex);
    }

    @Deprecated
    public boolean negotiateName(ServiceGroup inputSource, String nameAlias, int sourceIndex) throws DeviceException {
        return controller.negotiateName(inputSource, nameAlias,sourceIndex);
    }

    /**
     * set properties for specified device
     */
    @Deprecated
    public boolean setDeviceProperties(PlayFiDevice2 d, String theName, String theFamily, String theType) throws DeviceException {
        return controller.setDeviceProperties(d, theName, theFamily, theType);
    }

    /**
     * set properties for specified device channel
     */
    @Deprecated
    public boolean setDeviceChannelProperties(PlayFiDevice2 d, int key, String theName, String theFamily, String theType) throws DeviceException {
        return controller.setDeviceChannelProperties(d, key, theName, theFamily, theType);
    }

    @Deprecated
    public boolean setDeviceLabel(PlayFiDevice2 d, String family) throws DeviceException {
        // Despite the method name, this forwards to setDeviceFamily with the string as the family.
        return controller.setDeviceFamily(d, family);
    }

    @Deprecated
    public boolean setDeviceLabelIndex(PlayFiDevice2 d, int index, String role) throws DeviceException {
        return controller.setDeviceLabelIndex(d, index, role);
    }

    @Deprecated
    public boolean setDeviceEnabled(PlayFiDevice2 d, boolean index) throws DeviceException {
        return controller.setDeviceEnabled(d, index);
    }

    @Deprecated
    public boolean setDeviceChannelEnabled(PlayFiDevice2 d, int startOffset, boolean mInputUpdateDelay) throws DeviceException {
        return controller.setDeviceChannelEnabled(d, startOffset, mInputUpdateDelay);
    }

    @Deprecated
    public boolean setDeviceChannel(PlayFiDevice2 d, int channel) throws DeviceException {
        return controller.setDeviceChannel(d, channel, true);
    }

    /**
     * Sets the callback handler.
     */
    @Deprecated
    public void setHandler(Handler2 h) {
        controller.setHandler(h);
    }

    /** @hide */
    @Deprecated
    public void setZoneProperties(Zone zone, String label, String status, String level, String mute, String bass, String eq, String digit, String time) {
        int z = zoneToIndex(zone);

        // A null zone writes these properties to index 0, the default zone.
        controller.setZoneProperties(z, label, status, level, mute, bass, eq, digit, time);
    }

    /**
     * Links two PlayFi devices.
     *
     * @param th Controlled device object
     * @param o_th Controlling device object
     */
    @Deprecated
    public boolean linkDevicesTo(PlayFiDevice2 th, PlayFiDevice2 o_th) throws DeviceException {
        return controller.linkDevicesTo(th, o_th);
    }

    @Deprecated
    public int configureDevice(String name, String ports, String bass, String eq, String balance, String chat, String childPassword, int volumeLimit, int screenON, int screenOff, int screenBright, String screenFilename, String deviceID, String pcPort, String deviceType, String[] makers) {
        return controller.configureDevice(name, ports, bass, eq, balance, chat, childPassword, volumeLimit, screenON, screenOff, screenBright, screenFilename, deviceID, pcPort, deviceType, makers);
    }

    @Deprecated
    public int configureDeviceExtended(String name, int ports, int bass, String eq, String balance, String chat, String childPassword, String screenFilename, String deviceID, String pcPort, String deviceType, String maker, String model, int volumeLimit, int screenON, int screenOff, int screenBright, String clockFormat, String[] scheduler, String[] timeZone, int alwaysOn) {
        return controller.configureDeviceExtended(name, ports, bass, eq, balance, chat, childPassword, screenFilename, deviceID, pcPort, deviceType, maker, model, volumeLimit, screenON, screenOff, screenBright, clockFormat, scheduler, timeZone, alwaysOn);
    }

    @Deprecated
    public int configureDeviceBasic(String name, int skip, int bass, int eq, int balance, int chat, int volumeLimit) {
        return controller.configureDeviceBasic(name, skip, bass, eq, balance, chat, volumeLimit);
    }

    /**
     * Sets the specified request filter.
     * @see ServiceRequestFilter
     */
    public void setRequestFilter(ServiceRequestFilter filter) {
        controller.setRequestFilter(filter);
    }

    @Deprecated
    public void setProperty(String name, ResultCallback callback, int dx, Map<String, Integer> arguments) {

        controller.setProperty(name, callback, dx, arguments);
    }

    @Deprecated
    public boolean setPropertyValue(String properties,final ResultCallback lambda) {
        return controller.setPropertyValue(properties,lambda);
    }

    /**
     * Fills the given lists.
     */
    public void fetchLists(TreeMap<String, PlayFiSession> slist, AtomicReference<List<PlayFiSession>> current, AtomicReference<List<PlayFiSession>> alternative, AtomicReference<List<PlayFiSession>> streaming, AtomicReference<List<PlayFiSession>> network) {
        controller.fetchLists(slist, current, alternative, streaming, network);
    }

    /**
     * To set the integer attribute
     */
    @Deprecated
    public void setIntValue(String key, int val) {
        controller.setIntValue(key, val);
    }

    /**
     * To set the string attribute
     */
    @Deprecated
    public void setStringValue(String key, String val, int synchronize) {
        controller.setStringValue(key, val, synchronize);
    }

    @Deprecated
    public int getMatchScore(String n, String to) {
        return controller.getMatchScore(n, to);
    }

    @Deprecated
    public void setDeviceGroup(PlayFiDevice2 d, List<PlayFiDevice2> LEFT_DEVICE) throws DeviceException {
        // The single-list form always passes an empty string as the singleton's third argument.
        controller.setDeviceGroup(d, LEFT_DEVICE, "");
    }

    @Deprecated
    public void setDeviceGroups(PlayFiDevice2 d, List<PlayFiDevice2> LEFT_DEVICE, List<PlayFiDevice2> RIGHT_DEVICE) throws DeviceException {
        controller.setDeviceGroups(d, LEFT_DEVICE, RIGHT_DEVICE);
    }


    /**
     * Returns the devices of the default zone that support the source.
     */
    @Deprecated
    public List<PlayFiDevice2> getDevicesBySource(InputSource2 source) {
        return getDevicesBySourceSorted(source, SortOrder.DEFAULT);
    }

    /**
     * Returns the devices of the default zone that support the source, in the given order.
     */
    @Deprecated
    public List<PlayFiDevice2> getDevicesBySourceSorted(InputSource2 source, SortOrder sort) {
        // The default zone is queried with the remote-devices flag set, because
        // getZoneDevicesSorted passes true.
        List<PlayFiDevice2> devices = getZoneDevicesSorted(Zone.ZONE_0, sort);
        List<PlayFiDevice2> ret = new ArrayList<>();
        // The result is never null. A null device list yields an empty list, and the matching
        // devices keep the query's sort order.
        if( devices != null) {
            for( PlayFiDevice2 d : devices ) {
                // A null element in the queried list would throw NullPointerException here.
                if(d.supportsSource(source)) {
                    ret.add(d);
                }
            }
        }
        return ret;
    }

    /**
     * Enables the source.
     * @param source
     */
    @Deprecated
    public boolean setSourceEnabled(GroupEntry source) throws DeviceException {
        // This always passes true, so this method only enables and never disables a source.
        return controller.enableSource(source,true);
    }

    /**
     * Assigns string properties.
     */
    public void setStringProperties(String input, String precedingTagName, String tag, String key, String value, String type) {
        controller.setStringProperties(input, precedingTagName, tag, key, value, type);
    }

    /**
     * Assigns string properties, leaving the last two null.
     */
    public void setStringPropertiesShort(String builtinPlayButton2, String mix, String idt2Value, String content) {
        // The four arguments fill the first four slots of setStringProperties, so content lands in
        // the key slot. value and type are always null.
        this.setStringProperties(builtinPlayButton2, mix, idt2Value ,content,null, null);
    }

    @Deprecated
    public boolean checkSource(GroupEntry source, String name, String type, int latency) {
        return controller.checkSource(source, name, type, latency);
    }

    /**
     * Sets the callback.
     *
     * @param changeEvent
     */
    @Deprecated
    public void setCallback(ServiceCallback changeEvent) {
        controller.setCallback(changeEvent);
    }

    @Deprecated
    public void setAttributes(String name, Attributes attributes, Map<String, String> attrs) {
        controller.setAttributes(name, attributes, attrs);
    }

    /**
     * @param name
     * @param deviceEventListener
     * @param options
     */
    @Deprecated
    public void setOptions(String name, DeviceEventListener deviceEventListener, Map<String, String> options) {
        controller.setOptions(name, deviceEventListener, options);
    }

    /**
     * @param hexCode
     * @param parameters
     */
    @Deprecated
    public int dispatchRaw(int hexCode, Object... parameters) {
        return controller.dispatchRaw(hexCode, parameters);
    }

    /**
     * Sets the pairing event listener.
     *
     * @param alertEventListener
     */
    public void setAlertOptions(PairingEventListener alertEventListener) {
        controller.setAlertOptions(alertEventListener);
    }

    /**
     * Add device observer
     *
     * @param stateListener observer to watch for updated device data
     */
    @Deprecated
    public void setObserver(StateListener stateListener) {
        controller.setObserver(stateListener);
    }

    /**
     * Stores a value.
     */
    public void setStringIntValue(String key, String subkey, String value, int tag) {
        controller.setStringIntValue(key, subkey, value, tag);
    }

    /** @hide */
    public void setZoneData(Zone zone, ErrorCode errorCode) {
        int z = zoneToIndex(zone);
        // A null zone stores the error code against index 0.
        controller.setZoneData(z, errorCode);
    }

    /**
     * @param primary behavior flag
     * @param secondary behavior flag
     */
    @Deprecated
    public void setFlags(boolean primary, boolean secondary) {
        controller.setFlags(primary, secondary);
    }

    /**
     * Set logger config
     *
     * @param logger - logger config
     */
    @Deprecated
    public void setConfig(StatusLogger logger) {
        controller.setConfig(logger);
    }

    /**
     * @param zone target zone
     * @param mode repeat mode
     */
    @Deprecated
    public void setZoneInfo(Zone zone, RepeatMode mode) {
        int z = zoneToIndex(zone);
        // A null zone sets the repeat mode on index 0.
        controller.setZoneInfo(z, mode);
    }

    @Deprecated
    public String getInfo(RepeatMode identifier) {
        return controller.getInfo(identifier);
    }

    /** @return the transport command that sets the repeat mode on a speaker */
    public String toPlayerMode(RepeatMode mode) {
        return controller.repeatModeToString(mode);
    }

    /** @return the transport command that sets shuffle on or off on a speaker */
    public String toPlayerMode(boolean shuffle) {
        return controller.shuffleToString(shuffle);
    }

    /**
     * @param onLine
     */
    @Deprecated
    public String toStatusString(boolean onLine) {
        return controller.toStatusString(onLine);
    }
    /**
     * Returns the internal index of the zone.
     * @see #zoneToIndex(Zone)
     */
    public int getZoneId(Zone zone) {
        return zoneToIndex(zone);
    }

    /**
     * @return how many zones are paired with a speaker
     */
    public int getConnectedZoneCount() {
        return controller.countPairedZones(-1);
    }

    /**
     * @return how many zones are being paired
     */
    public int getConnectingZoneCount() {
        return controller.getNumberOfAttemptingZones(-1);
    }

    /**
     * Indicates whether the specified zone is paired with a speaker.
     */
    public boolean isZoneConnected(Zone zone) {
        return controller.isPaired(zoneToIndex(zone));
    }

    /**
     * Indicates whether no search for speakers is running.
     */
    public boolean isSearchStopped() {
        return controller.isSearchStopped();
    }

    /**
     * Starts searching for speakers with the context and player given to {@link #startSearch}.
     */
    public void startSearchingForPlayFiDevices() {
        controller.startSearchingForDevices();
    }

    /**
     * Stops searching for speakers.
     */
    public void stopSearchingForPlayFiDevices() {
        controller.stopSearchingForDevices();
    }

    /**
     * Releases every zone and stops the SDK's processes.
     */
    public void shutdown() {
        cleanup();
    }

    /**
     * Raises the volume of the specified zone by one step.
     */
    public void volumeUp(Zone zone) {
        controller.volumeUp(zoneToIndex(zone));
    }

    /**
     * Lowers the volume of the specified zone by one step.
     */
    public void volumeDown(Zone zone) {
        controller.volumeDown(zoneToIndex(zone));
    }

    /**
     * Sets the zone that the controller shows.
     */
    public void setZoneMode(Zone zone) {
        controller.setZoneMode(zone);
    }

    /**
     * Returns the speaker that leads the specified zone, null when the zone has none.
     */
    public PlayFiDevice2 getPrimaryDevice(Zone zone) {
        return getZoneDevice(zone);
    }

    /**
     * Returns the speakers of the specified zone.
     */
    public List<PlayFiDevice2> getDevices(Zone zone) {
        return getDevicesInZone(zone);
    }

    /**
     * Returns the speakers of the specified zone, in the given order.
     */
    public List<PlayFiDevice2> getDevices(Zone zone, SortOrder order) {
        return getZoneDevicesSorted(zone, order);
    }

    /**
     * Indicates whether the device can be paired or linked in the specified zone, or what holds it.
     */
    public ConnectionStatus deviceAvailability(PlayFiDevice2 device, Zone zone) {
        return getDeviceZoneInfo(device, zone);
    }

    /**
     * Returns the connection state of the specified zone.
     */
    public ConnectionState getConnectionState(Zone zone) {
        return getZoneInfo(zone);
    }

    /**
     * Indicates whether a cable is plugged into the speaker's auxiliary input.
     */
    public boolean isMiniJackConnected(PlayFiDevice2 device) {
        return isAuxiliaryPlugged(device);
    }

    /**
     * Indicates whether the device is on the network and free to pair in the specified zone.
     */
    public boolean isPlayFiDiscoverable(PlayFiDevice2 device, Zone zone) {
        try {
            return controller.hasDevices(device, true)
                    && getDeviceZoneInfo(device, zone) == ConnectionStatus.AVAILABLE_TO_PAIR_OR_LINK;
        } catch (DeviceException e) {
            return false;
        }
    }

    /**
     * Indicates whether a zone is being paired again with its speaker.
     */
    public boolean isRecoveringPrimaryDevice() {
        return controller.isAttemptingToReconnect();
    }

    /**
     * Indicates whether the SDK's connection to the speakers is suspended.
     */
    public boolean isConnectionSuspended() {
        return controller.isConnectionSuspended();
    }

    /**
     * Suspends the SDK's connection: no search runs until it is resumed.
     */
    public void suspendConnection() {
        controller.suspendConnection();
    }

    /**
     * Resumes the SDK's connection, searching again when no zone is paired.
     */
    public void resumeConnection() {
        controller.resumeConnection();
    }

    /**
     * Sends the action for the device in the zone, as {@link #dispatchCommand(int, Object...)} does.
     */
    public Object sendCommand(int action, String signature, PlayFiDevice2 device, Zone zone) {
        return dispatchCommand(action, signature, device, zone);
    }
    /**
     * Returns the internal index of the zone.
     * @see #zoneToIndex(Zone)
     */
    public int getZoneIndex(Zone zone) {
        return zoneToIndex(zone);
    }

    /**
     * @return the zone of the given index
     * @see #getZoneFromIndex(int)
     */
    public Zone getZone(int index) {
        return getZoneFromIndex(index);
    }

    /**
     * @return the default zone
     */
    public Zone getDefaultZone() {
        return Zone.ZONE_0;
    }

    /**
     * @return the zone that the controller shows
     */
    public Zone getCurrentZone() {
        return getActiveZone();
    }

    /**
     * @return the name of the zone's speaker, or of the zone when it has none
     */
    public String getZoneName(Zone zone) {
        PlayFiDevice2 device = getZoneDevice(zone);
        return device != null ? device.getName() : String.valueOf(zone);
    }

    /**
     * Indicates whether the specified zone is paired with a speaker.
     */
    public boolean isZonePaired(Zone zone) {
        return isZoneConnected(zone);
    }

    /**
     * Records an error of the zone, e.g. a playback error.
     */
    public void reportError(Zone zone, ErrorCode errorCode) {
        controller.setErrorCode(zoneToIndex(zone), errorCode);
    }

    /**
     * Records a usage event for the analytics.
     */
    public void reportEvent(String category, String action, String label, Object value) {
        controller.trackEvent(category, action, label == null ? String.valueOf(value) : label + " " + value, 0);
    }

    /**
     * Sends a command of the player to the zone.
     * @return the command's result, -1 for an unknown command
     */
    public int sendZoneCommand(int zoneIndex, Object[] args) {
        return controller.handleCommand(zoneIndex, args);
    }

    /**
     * Removes a callback registered for the id.
     */
    public boolean unregisterResultCallback(String id, ResultCallback callback) {
        return controller.unregisterCallback(id, callback);
    }

    /**
     * Adds a listener for the sessions that the speakers play.
     */
    public void addSessionListener(PlayFiSessionListener listener) {
        controller.addListener(listener);
    }

    /**
     * Removes a session listener.
     */
    public boolean removeSessionListener(PlayFiSessionListener listener) {
        return controller.removeQueueListener(listener);
    }

    /**
     * Removes a pairing event listener.
     */
    public void removePairingEventListener(PairingEventListener listener) {
        removeAlert(listener);
    }

    /**
     * @return the sessions that the speakers play
     */
    public List<PlayFiSession> getActiveSessions() {
        return controller.getActiveSessions();
    }

    /**
     * Fills the given lists with the sessions that were added, changed, removed and kept.
     */
    public void getDeviceLists(TreeMap<String, PlayFiSession> sessions, AtomicReference<List<PlayFiSession>> added,
            AtomicReference<List<PlayFiSession>> changed, AtomicReference<List<PlayFiSession>> removed,
            AtomicReference<List<PlayFiSession>> unchanged) {
        fetchLists(sessions, added, changed, removed, unchanged);
    }

    /**
     * Indicates whether the speaker of the channel (0 left, 1 right) is in a zone.
     */
    public boolean isDeviceOnChannel(PlayFiDevice2 device, int channel) {
        try {
            return isDeviceChannelActive(device, channel);
        } catch (DeviceException e) {
            return false;
        }
    }

    /**
     * Indicates whether the app should open the general wireless settings rather than the Wi-Fi
     * settings: on devices whose maker has no Wi-Fi settings of their own.
     */
    public boolean prefersWirelessSettings() {
        return controller.isAmazonDevice();
    }

    /**
     * Indicates whether the app keeps no media session (the lock screen's playback controls), as
     * stored under "media_session_disabled".
     */
    public boolean isMediaSessionDisabled() {
        return Boolean.TRUE.equals(getBooleanForKey("media_session_disabled"));
    }
    /**
     * Adds a pairing event listener.
     */
    public void addPairingEventListener(PairingEventListener listener) {
        setAlertOptions(listener);
    }

    /**
     * @return the average volume of the speakers of the session, 0 for an unknown session
     */
    public int getSessionVolume(String sessionId) {
        return controller.getSessionVolume(sessionId);
    }

    /**
     * Registers a callback for the session, told when the session's values reach the expected
     * ones.
     */
    public void registerSessionListener(String sessionId, ResultCallback callback, int index, Map<String, Integer> expectedValues) {
        controller.registerCallback(sessionId, callback, index, expectedValues);
    }

    /**
     * Removes a callback registered for the session.
     */
    public boolean unregisterSessionListener(String sessionId, ResultCallback callback) {
        return controller.unregisterCallback(sessionId, callback);
    }
    /**
     * Indicates whether the specified zone is paired with a speaker.
     */
    public boolean isZoneInUse(Zone zone) {
        return isZoneConnected(zone);
    }

    /**
     * @return how many zones are paired with a speaker
     */
    public int getNumberOfPairedZones() {
        return getConnectedZoneCount();
    }

    /**
     * @return how many zones are paired with a speaker
     */
    public int getZoneCount() {
        return getConnectedZoneCount();
    }

    /**
     * @return how many zones are paired with a speaker
     */
    public int getPairedZoneCount() {
        return getConnectedZoneCount();
    }

    /**
     * @return how many zones are paired with a speaker
     */
    public int getPairedCount() {
        return getConnectedZoneCount();
    }

    /**
     * @return how many zones are being paired
     */
    public int getActiveOperationCount() {
        return getConnectingZoneCount();
    }

    /**
     * @return the error of the specified zone
     */
    public ErrorCode getError(Zone zone) {
        return getZoneSettings(zone);
    }

    /**
     * Indicates whether a firmware update of the device runs.
     */
    public boolean isDeviceUpdating(PlayFiDevice2 device) {
        return isUpdateInProgress(device);
    }

    /**
     * Indicates whether the device is paired or linked elsewhere, so that it can't be paired here.
     */
    public boolean isUnavailableForPairing(PlayFiDevice2 device) {
        return getDeviceZoneInfo(device, Zone.ZONE_0) != ConnectionStatus.AVAILABLE_TO_PAIR_OR_LINK;
    }

    /**
     * Indicates whether the device can be paired or linked in the specified zone, or what holds it.
     */
    public ConnectionStatus getConnectionStatus(PlayFiDevice2 device, Zone zone) {
        return getDeviceZoneInfo(device, zone);
    }

    /**
     * Takes the device out of the specified zone.
     */
    public void unlinkDevice(PlayFiDevice2 device, Zone zone) throws DeviceException {
        controller.sendUnlinkRequest(device, zoneToIndex(zone), true);
    }

    /**
     * Sets the volume of the device in the specified zone.
     * @return whether each speaker of the device took it
     */
    public boolean setDeviceZoneVolume(PlayFiDevice2 device, int volume, Zone zone) throws DeviceException {
        return setDeviceVolume(device, volume);
    }

    /**
     * Restarts each of the devices.
     */
    public void rebootDevices(List<PlayFiDevice2> devices) {
        for (PlayFiDevice2 device : devices) {
            rebootDevice(device);
        }
    }

    /**
     * @return the network address of the speaker with the id
     */
    public String getIpAddress(String deviceId) {
        return controller.getIpAddressOfDevice(deviceId);
    }

    /**
     * @return the firmware version of the speaker's microcontroller, as numbers
     */
    public int[] getMcuVersionCode(String deviceId) {
        return controller.getMcuVersion(deviceId);
    }

    /**
     * @return the signal strength of the device's speakers
     */
    public int getSignalStrength(PlayFiDevice2 device) {
        return controller.getSignalStrength(device);
    }

    /**
     * Indicates whether the device is powered on (not in standby): the power sleep screen's
     * checked state, which a tap turns the other way through setDeviceStandby.
     */
    public boolean isPowerSleepModeEnabled(PlayFiDevice2 device) throws DeviceException {
        return !controller.isDeviceStandby(device, true);
    }

    /**
     * Sets the delay, in milliseconds, by which the device plays later (to match a TV picture).
     */
    public boolean setDspDelay(PlayFiDevice2 device, int delay) throws DeviceException {
        return controller.setPlaybackDspDelay(device, delay);
    }

    /**
     * @return the service groups of the music service type
     */
    public List<ServiceGroup> getServiceGroups(ServiceGroup.ServiceGroupType type) {
        return getGroupsOfType(type);
    }

    /**
     * Adds a pairing event listener.
     */
    public void addPairingListener(PairingEventListener listener) {
        setAlertOptions(listener);
    }

    /**
     * Removes a pairing event listener.
     */
    public void removePairingListener(PairingEventListener listener) {
        removeAlert(listener);
    }

    /**
     * Sets the zone that the controller shows.
     */
    public void switchZoneMode(Zone zone) {
        setZoneMode(zone);
    }

    /**
     * Indicates whether this phone is made by Amazon.
     */
    public boolean thisIsAnAmazonDevice() {
        return controller.isAmazonDevice();
    }

    /**
     * Indicates whether the volume is raised on a speaker when it joins a zone.
     */
    public boolean isAdjustVolumeOnConnection() {
        return controller.isAdjustVolumeOnConnection();
    }

    public void setAdjustVolumeOnConnection(boolean adjust) {
        controller.setAdjustVolumeOnConnection(adjust);
    }

    /**
     * Switches the volume normalization between speakers on or off.
     */
    public void setVolumeNormalization(boolean enabled) {
        controller.setEighthFlag(enabled);
    }

    /**
     * Indicates whether the enhanced data service is on, as stored under
     * "enhanced_data_service"; it is on unless switched off.
     */
    public boolean isEnhancedDataServiceEnabled() {
        return !Boolean.FALSE.equals(getBooleanForKey("enhanced_data_service"));
    }

    public void setEnhancedDataServiceEnabled(boolean enabled) {
        setStringValue("enhanced_data_service", Boolean.toString(enabled), 0);
    }
    /**
     * @return the session that this phone plays, null when it plays none
     */
    public PlayFiSession getLocalSession() {
        return getStatus();
    }

    /**
     * Indicates whether the phone's Wi-Fi is on and connected.
     */
    public boolean isWifiConnected() {
        return controller.isWifiConnectedAndEnabled();
    }

    /**
     * Indicates whether the phone's Wi-Fi is on.
     */
    public boolean isWifiEnabled() {
        return controller.isWifiEnabled();
    }

    /**
     * Indicates whether a zone is paired with a speaker.
     */
    public boolean isPaired() {
        return controller.countPairedZones(-1) > 0;
    }

    /** Stops pairing the default zone with its speakers (the setup screens give up waiting). */
    public void stopPairing() {
        disconnectZone(Zone.ZONE_0);
    }

    /** Clears the default zone's pairing state, so that a new pairing starts afresh. */
    public void resetPairing() {
        resetZone(Zone.ZONE_0);
    }

    public void resetPairingState() {
        resetPairing();
    }

    /** Releases the default zone. */
    public void unpair() {
        unpair(Zone.ZONE_0);
    }

    /** @return the speakers of the default zone */
    public List<PlayFiDevice2> getDevices() {
        return getDefaultZoneDevices();
    }

    /** The dispatch command of the given action, under the name the setup screens call it. */
    public Object execute(int action, Object... params) {
        return dispatchCommand(action, params);
    }

    public Object callCommand(int action, Object[] params) {
        return dispatchCommand(action, params);
    }

    public InputFilter[] getNameInputFilters() {
        return getInputFilters();
    }

    /** @return the default zone's volume level */
    public int getLevel() {
        return getVolume();
    }

    public void setLevel(int level) {
        setVolume(level);
    }

    /**
     * Plays the identification sound on each speaker of the device, at the given level.
     * @return whether every speaker played it
     */
    public boolean playAudioCue(PlayFiDevice2 device, int level) throws DeviceException {
        return controller.audioCueNegotiationAll(device, String.valueOf(level), 0);
    }

    /**
     * Indicates whether the specified zone is paired with a speaker.
     */
    public boolean isPaired(Zone zone) {
        return isZoneConnected(zone);
    }

    /**
     * Releases the specified zone.
     */
    public void unpair(Zone zone) {
        disconnectZone(zone);
    }

    /**
     * Puts the device into the specified zone.
     * @return whether the device is in the zone
     */
    public boolean linkDevice(PlayFiDevice2 device, Zone zone) throws DeviceException {
        return setDeviceInZone(device, zone);
    }

    /**
     * @return the volume of the device (by its id) in the session (by its id), 0 when either is unknown
     */
    public int compareNames(String name, String other) {
        return controller.getVolume(name, other);
    }

    /**
     * Removes a state listener.
     */
    public void removeStateListener(StateListener listener) {
        removeObserver(listener);
    }

    /**
     * Switches the input of the speaker that a TV audio session streams from; the state listeners
     * hear STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED or _FAILED.
     */
    public void changeSource(PlayFiDevice2 device, String input) throws DeviceException {
        controller.startSource(device, input);
    }

    /**
     * Links the speakers to the TV audio of the source speaker; the state listeners hear one
     * STATE_TV_MULTIROOM_CONNECT_SUCCEED or _FAILED per speaker.
     */
    public void requestLink(PlayFiDevice2 source, List<PlayFiDevice2> devices) throws DeviceException {
        controller.sendGroupCommandWithName(source, devices, source.getPrimaryDeviceId());
    }

    /**
     * Unlinks speakers from the TV audio of the source speaker and links others to it; the state
     * listeners hear one result per speaker.
     */
    public void updateSourceLinks(PlayFiDevice2 source, List<PlayFiDevice2> unlinkDevices, List<PlayFiDevice2> linkDevices)
            throws DeviceException {
        if (!unlinkDevices.isEmpty()) {
            controller.sendGroupCommand(source, unlinkDevices);
        }
        if (!linkDevices.isEmpty()) {
            requestLink(source, linkDevices);
        }
    }

    /** @return the inputs of the device's speaker, split by "," */
    public String getInputSourceList(PlayFiDevice2 device) throws DeviceException {
        NetworkEntry entry = networkOf(device).getDevice(device.getPrimaryDeviceId());
        if (entry == null) {
            throw new DeviceException(device.getName() + " is not on the network");
        }
        return entry.getInputs();
    }

    /**
     * Ends the session of that id: its speakers are unlinked from its source speaker; the state
     * listeners hear one STATE_TV_MULTIROOM_DISCONNECT_SUCCEED or _FAILED per speaker.
     */
    public void removeSession(String sessionId) throws DeviceException {
        for (PlayFiSession session : getActiveSessions()) {
            if (session.getId().equals(sessionId) && session.getPrimaryDevice() != null) {
                List<PlayFiDevice2> linked = new ArrayList<>(session.getDevices());
                linked.remove(session.getPrimaryDevice());
                controller.sendGroupCommand(session.getPrimaryDevice(), linked);
            }
        }
    }

    /**
     * Adds a listener of the surround sets.
     */
    public void registerListener(DeviceListListener listener) {
        controller.addCallback(listener);
    }

    /**
     * Adds a pairing event listener.
     */
    public void registerListener(PairingEventListener listener) {
        addPairingEventListener(listener);
    }

    /**
     * Removes a pairing event listener.
     */
    public void unregisterListener(PairingEventListener listener) {
        removePairingEventListener(listener);
    }

    /**
     * Removes a listener of the surround sets.
     */
    public boolean unregisterListener(DeviceListListener listener) {
        return controller.removeKeepAliveListener(listener);
    }

    /**
     * Fills the given lists with the sessions that were added, changed, removed and kept.
     */
    public void getSessionChanges(TreeMap<String, PlayFiSession> sessions, AtomicReference<List<PlayFiSession>> added,
            AtomicReference<List<PlayFiSession>> changed, AtomicReference<List<PlayFiSession>> removed,
            AtomicReference<List<PlayFiSession>> unchanged) {
        fetchLists(sessions, added, changed, removed, unchanged);
    }
    // ---- the voice assistant of a device, or of one speaker (member) of a stereo pair ----

    /** @return the speaker's voice-assistant product metadata, null when it can't be reached */
    public String[] requestAlexaProductMetadata(PlayFiDevice2 device) throws DeviceException {
        return controller.requestAlexaProductMetadata(device);
    }

    /** @return the product metadata of the member of a stereo pair at the index */
    public String[] requestAlexaProductMetadata(PlayFiDevice2 device, int index) throws DeviceException {
        return controller.getProductMetadata(device, index);
    }

    public boolean authorizeAlexaProduct(PlayFiDevice2 device, String code, String clientId, String redirectUri) throws DeviceException {
        return controller.authorizeAlexaServiceProduct(device, code, clientId, redirectUri);
    }

    public boolean authorizeAlexaProduct(PlayFiDevice2 device, int index, String code, String clientId, String redirectUri)
            throws DeviceException {
        return controller.authorizeAlexaStereoProduct(device, index, code, clientId, redirectUri);
    }

    public boolean isAlexaRegistered(PlayFiDevice2 device) throws DeviceException {
        return controller.isAmazonAlexaRegistered2(device, true);
    }

    public boolean isMemberAlexaRegistered(PlayFiDevice2 device, int index) throws DeviceException {
        return controller.isAlexaRegistered(device, index, true);
    }

    public boolean signOutAlexa(PlayFiDevice2 device) throws DeviceException {
        return controller.requestAlexaLogout(device);
    }

    public boolean signOutMemberAlexa(PlayFiDevice2 device, int index) throws DeviceException {
        return controller.requestLogoutForSpeaker(device, index);
    }

    public String getAlexaLocale(PlayFiDevice2 device) throws DeviceException {
        return controller.getLocale(device);
    }

    public String getMemberAlexaLocale(PlayFiDevice2 device, int index) throws DeviceException {
        return controller.getLocale(device, index);
    }

    public boolean setAlexaLocale(PlayFiDevice2 device, String locale) throws DeviceException {
        return controller.requestAlexaServiceSetLocale(device, locale);
    }

    public boolean setMemberAlexaLocale(PlayFiDevice2 device, int index, String locale) throws DeviceException {
        return controller.requestAlexaStereoSetLocale(device, index, locale);
    }

    public boolean skipAlexaSetup(PlayFiDevice2 device) throws DeviceException {
        return controller.requestAlexaSetupSkip(device);
    }

    public boolean skipMemberAlexaSetup(PlayFiDevice2 device, int index) throws DeviceException {
        return controller.isAlexaSetupSkipped(device, index);
    }

    public boolean isAlexaNotificationSoundsEnabled(PlayFiDevice2 device) throws DeviceException {
        return controller.isAvsNotificationSoundsEnabled2(device, true);
    }

    public boolean isMemberAlexaNotificationSoundsEnabled(PlayFiDevice2 device, int index) throws DeviceException {
        return controller.isAvsNotificationSoundsEnabledAt(device, index, true);
    }

    public boolean isNotificationSoundsEnabled(PlayFiDevice2 device) throws DeviceException {
        return isAlexaNotificationSoundsEnabled(device);
    }

    public boolean isNotificationSoundsEnabledAt(PlayFiDevice2 device, int index) throws DeviceException {
        return isMemberAlexaNotificationSoundsEnabled(device, index);
    }

    public boolean setAlexaNotificationSounds(PlayFiDevice2 device, boolean enabled) throws DeviceException {
        return controller.setAlexaNotificationSounds(device, enabled);
    }

    public boolean setMemberAlexaNotificationSounds(PlayFiDevice2 device, int index, boolean enabled) throws DeviceException {
        return controller.requestAlexaNotificationSounds(device, index, enabled);
    }

    public boolean isAlexaRequestSoundStartEnabled(PlayFiDevice2 device) throws DeviceException {
        return controller.isAvsRequestSoundStartEnabled2(device, true);
    }

    public boolean isMemberAlexaRequestSoundStartEnabled(PlayFiDevice2 device, int index) throws DeviceException {
        return controller.isAvsRequestSoundStartEnabledAt(device, index, true);
    }

    public boolean isRequestSoundStartEnabled(PlayFiDevice2 device) throws DeviceException {
        return isAlexaRequestSoundStartEnabled(device);
    }

    public boolean isRequestSoundStartEnabledAt(PlayFiDevice2 device, int index) throws DeviceException {
        return isMemberAlexaRequestSoundStartEnabled(device, index);
    }

    public boolean setAlexaRequestSoundStart(PlayFiDevice2 device, boolean enabled) throws DeviceException {
        return controller.requestSoundStartEnabled(device, enabled);
    }

    public boolean setMemberAlexaRequestSoundStart(PlayFiDevice2 device, int index, boolean enabled) throws DeviceException {
        return controller.setAlexaRequestSoundStart(device, index, enabled);
    }

    /** The speakers report the end sound together with their other sounds. */
    public boolean isAlexaRequestSoundEndEnabled(PlayFiDevice2 device) throws DeviceException {
        return controller.isAvsSoundsEnabled(device, true);
    }

    public boolean isMemberAlexaRequestSoundEndEnabled(PlayFiDevice2 device, int index) throws DeviceException {
        return isAlexaRequestSoundEndEnabled(device);
    }

    public boolean isRequestSoundEndEnabled(PlayFiDevice2 device) throws DeviceException {
        return isAlexaRequestSoundEndEnabled(device);
    }

    public boolean isRequestSoundEndEnabledAt(PlayFiDevice2 device, int index) throws DeviceException {
        return isMemberAlexaRequestSoundEndEnabled(device, index);
    }

    public boolean setAlexaRequestSoundEnd(PlayFiDevice2 device, boolean enabled) throws DeviceException {
        return controller.requestSoundEndEnabled(device, enabled);
    }

    public boolean setMemberAlexaRequestSoundEnd(PlayFiDevice2 device, int index, boolean enabled) throws DeviceException {
        return controller.setAlexaRequestSoundEnd(device, index, enabled);
    }

    /** Whether the device is registered as a voice assistant's connected speaker. */
    public boolean isConnectedSpeakerRegistered(PlayFiDevice2 device) throws DeviceException {
        return controller.isAmazon3PDARegistered2(device, true);
    }

    public boolean isMemberConnectedSpeakerRegistered(PlayFiDevice2 device, int index) throws DeviceException {
        return controller.isAmazon3PDARegistered3(device, index, true);
    }

    public boolean isAlexaSignedIn(PlayFiDevice2 device) throws DeviceException {
        return isAlexaRegistered(device);
    }

    public boolean isAlexaSignedInAt(PlayFiDevice2 device, int index) throws DeviceException {
        return isMemberAlexaRegistered(device, index);
    }

    /** Whether the voice assistant's skill reaches the device (it is registered as a connected speaker). */
    public boolean hasAlexaSkill(PlayFiDevice2 device) throws DeviceException {
        return isConnectedSpeakerRegistered(device);
    }

    /** Whether a speaker of the device can be controlled from the voice assistant's app. */
    public boolean hasSpeakerSetting(PlayFiDevice2 device) {
        for (int index = 0; index < device.getDeviceIds().size(); index++) {
            if (device.isMemberConnectedSpeakerCapable(index)) {
                return true;
            }
        }
        return false;
    }

    /** The locales the speaker is known to speak: the one it reports now. */
    public String[] getSupportedAlexaLocales(PlayFiDevice2 device) throws DeviceException {
        String locale = getAlexaLocale(device);
        return locale == null || locale.isEmpty() ? new String[0] : new String[]{locale};
    }

    /** Asks the device's speaker for its certificate signing request, with which it registers as a connected speaker. */
    public void setEncryption(PlayFiDevice2 device) {
        controller.setEncryption(device);
    }

    public boolean signOutConnectedSpeaker(PlayFiDevice2 device) throws DeviceException {
        return controller.requestAlexa3PDALogout(device);
    }

    public boolean signOutMemberConnectedSpeaker(PlayFiDevice2 device, int index) throws DeviceException {
        return controller.requestAlexa3PDALogout(device, index);
    }

    // ---- more of the app's names for the operations above ----

    public void play(PlayFiDevice2 device) {
        resumeDevice(device);
    }

    public void pause(PlayFiDevice2 device) {
        pauseDevice(device);
    }

    /** Skips to the next track in the zone of the device. */
    public void skipToNext(PlayFiDevice2 device) {
        int zone = controller.getZoneOf(device);
        controller.nextTrack(zone == -1 ? 0 : zone);
    }

    /** The repeat button of a session: the zone of the device repeats all that it plays. */
    public void performDeviceAction(PlayFiDevice2 device) {
        int zone = controller.getZoneOf(device);
        controller.sendRepeatMode(zone == -1 ? 0 : zone, RepeatMode.REPEAT_ALL);
    }

    /** The shuffle button of a session: the zone of the device plays in shuffled order. */
    public void selectSession(PlayFiDevice2 device) {
        int zone = controller.getZoneOf(device);
        controller.setShuffle(zone == -1 ? 0 : zone, true);
    }

    public boolean isDeviceInZone(PlayFiDevice2 device, Zone zone) {
        return hasDeviceInZone(device, zone);
    }

    /** Puts the device into the zone with the source selected. */
    public void pairDevice(PlayFiDevice2 device, Zone zone, InputSource2 source) throws DeviceException {
        selectSourceInZone(device, zone, source);
    }

    public void pair(PlayFiDevice2 device, Zone zone, InputSource2 source) throws DeviceException {
        selectSourceInZone(device, zone, source);
    }

    /** Selects the source on the device, in the zone that fits the source. */
    public void pair(PlayFiDevice2 device, InputSource2 source) throws DeviceException {
        selectSource(device, source);
    }

    public void pair(PlayFiDevice2 device) throws DeviceException {
        addDeviceToZone(device, Zone.ZONE_0);
    }

    public void unpairZone(Zone zone) {
        disconnectZone(zone);
    }

    /** @return the speakers linked in the zone */
    public List<PlayFiDevice2> getLinkedDevices(Zone zone) {
        return queryZoneDevices(zone, SortOrder.CONNECTED_TO_ZONE, true);
    }

    public List<PlayFiDevice2> getGroupsForZone(Zone zone, SortOrder order) {
        return getZoneDevicesSorted(zone, order);
    }

    /** @return every speaker on the network */
    public List<PlayFiDevice2> getAllDevices() {
        return getDefaultZoneDevices();
    }

    public String getDeviceIp(String deviceId) {
        return getIpAddress(deviceId);
    }

    public boolean isAuxInConnected(PlayFiDevice2 device) {
        return isAuxiliaryPlugged(device);
    }

    /** @return the surround sets on the network */
    public List<GroupEntry> getGroupEntries() {
        return getSources();
    }

    /** @return the surround sets on the network, with their settings */
    public List<HomeTheaterConfig> getHomeTheaterConfigs() {
        return controller.getDevices();
    }

    /** Asks the front speaker that the rear channel zone is paired with to end its surround set. */
    public boolean requestRearChannelDelete() {
        return controller.clearSettings();
    }

    /**
     * @return whether the surround set's speakers haven't all taken its last change yet: a rear
     * speaker of the set that isn't on the network or doesn't play the front's rear channel
     */
    public boolean isSurroundSettingChangePending(HomeTheaterConfig set) throws DeviceException {
        NetworkInfo2 info = networkOf(set);
        String front = null;
        for (ChannelInfo channel : set.getDevices()) {
            if (channel.getChannelType() == ChannelInfo.ChannelType.MASTER_CHANNEL) {
                front = channel.getUuid();
            }
        }
        for (ChannelInfo channel : set.getDevices()) {
            if (channel.getChannelType() != ChannelInfo.ChannelType.MASTER_CHANNEL) {
                NetworkEntry rear = info.getDevice(channel.getUuid());
                if (rear == null || !rear.isRearChannelPaired() || !rear.getPrimary().equals(front)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return whether a speaker of the device is being set up: taking a firmware update, named as
     * a rear speaker that hasn't joined its front yet, or the front of a surround set whose change
     * is pending
     */
    public boolean isDeviceBeingSetup(PlayFiDevice2 device) throws DeviceException {
        NetworkInfo2 info = networkOf(device);
        for (String id : device.getDeviceIds()) {
            NetworkEntry entry = info.getDevice(id);
            if (entry == null) {
                continue;
            }
            if (entry.isUpdateInProgress() || ("rear".equals(entry.getDomRole()) && !entry.isLinked())) {
                return true;
            }
            for (String rearId : entry.getRear().split("[|,]")) {
                NetworkEntry rear = rearId.isEmpty() ? null : info.getDevice(rearId);
                if (!rearId.isEmpty() && (rear == null || !rear.isRearChannelPaired() || !rear.getPrimary().equals(id))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** @return whether the device can be a rear speaker: one speaker, in no stereo pair or surround set */
    public boolean canBeRearDevice(PlayFiDevice2 device) throws DeviceException {
        NetworkInfo2 info = networkOf(device);
        if (device instanceof GroupEntry || device.getDeviceType() != PlayFiDevice2.DeviceType.SINGLE_DEVICE) {
            return false;
        }
        NetworkEntry entry = info.getDevice(device.getPrimaryDeviceId());
        return entry != null && entry.getDomRole().isEmpty() && entry.getDomUdn().isEmpty() && !entry.hasSurroundSpeaker();
    }

    private NetworkInfo2 networkOf(PlayFiDevice2 device) throws DeviceException {
        NetworkInfo2 info = controller.getNetworkInformation();
        if (info == null) {
            throw new DeviceException(device.getName() + " is not on the network");
        }
        return info;
    }

    /** Stops watching the zones' speakers, once no zone needs their notifications. */
    public void stopNotifications() {
        controller.stopDeviceMonitor();
    }

    /**
     * Switches the primary speaker of the redistribution zone to the input; the result comes as
     * an event of the zone.
     */
    public boolean switchRedistributionChannel(String input) {
        int zone = controller.zoneToNumber(Zone.REDISTRIBUTION_ZONE);
        String primary = controller.getCurrentPrimarySpeakerDeviceId(zone);
        boolean switched = primary != null
                && controller.sendToSpeaker(primary, CommandType.SWITCH_INPUT_CHANNEL_REQUEST.getCommand(), input);
        controller.postControllerEvent(switched ? ControllerEvent.STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED
                : ControllerEvent.STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED, primary, zone);
        return switched;
    }

    /**
     * Has the primary speaker of the redistribution zone send its input to the speakers linked to
     * it; the result comes as an event of the zone.
     */
    public boolean startRedistributionSession(String name, String action, String format, int flags) {
        int zone = controller.zoneToNumber(Zone.REDISTRIBUTION_ZONE);
        String primary = controller.getCurrentPrimarySpeakerDeviceId(zone);
        boolean started = primary != null
                && controller.sendToSpeaker(primary, "REDISTRIBUTE", name, action, format, Integer.toString(flags));
        controller.postControllerEvent(started ? ControllerEvent.STATE_REDISTRIBUTION_START_SUCCEED
                : ControllerEvent.STATE_REDISTRIBUTION_START_FAILED, primary, zone);
        return started;
    }

    /** Sets whether the redistributing speaker also plays its input itself. */
    public boolean startRedistributionStream(boolean localStream) {
        String primary = controller.getCurrentPrimarySpeakerDeviceId(controller.zoneToNumber(Zone.REDISTRIBUTION_ZONE));
        return primary != null && controller.sendToSpeaker(primary, "LOCAL_STREAM", localStream ? "1" : "0");
    }

    /**
     * Sends speakers of a surround set their distance from the listener: pairs of speaker name (or
     * full id of a set's channel) and distance. The surround setup sends them, front speaker first,
     * once the rear channel zone is paired with the front speaker: then the speakers named after it
     * become its rear speakers (left, then right) and the rear channel zone hears whether they did.
     */
    public boolean setDeviceDistances(String... namesAndDistances) {
        List<PlayFiDevice2> speakers = new ArrayList<>();
        for (int i = 0; i + 1 < namesAndDistances.length; i += 2) {
            for (PlayFiDevice2 device : getDefaultZoneDevices()) {
                if (device.getName().equals(namesAndDistances[i]) && !(device instanceof GroupEntry)) {
                    speakers.add(device);
                }
            }
        }
        if (isZonePaired(Zone.REAR_CHANNEL_ZONE) && speakers.size() > 1 && speakers.size() == namesAndDistances.length / 2) {
            ControllerEvent result = ControllerEvent.STATE_REAR_CHANNEL_CONNECT_SUCCEED;
            try {
                controller.setDeviceGroups(speakers.get(0), speakers.subList(1, 2), speakers.subList(2, speakers.size()));
            } catch (DeviceException e) {
                result = ControllerEvent.STATE_REAR_CHANNEL_CONNECT_FAILED;
            }
            controller.notifyVolumeEvent(result, null, controller.zoneToNumber(Zone.REAR_CHANNEL_ZONE));
        }
        return sendSurroundSetting("DISTANCE", namesAndDistances);
    }

    /**
     * Sends speakers of a surround set their relative level: pairs of speaker name (or full id of
     * a set's channel) and level.
     */
    public boolean setDeviceLevels(String... namesAndLevels) {
        return sendSurroundSetting("LEVEL", namesAndLevels);
    }

    private boolean sendSurroundSetting(String command, String... namesAndValues) {
        boolean all = true;
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            String id = null;
            for (PlayFiDevice2 device : getDefaultZoneDevices()) {
                if (device.getName().equals(namesAndValues[i])) {
                    id = device.getPrimaryDeviceId();
                }
                if (device instanceof GroupEntry) {
                    for (ChannelInfo channel : ((GroupEntry) device).getDevices()) {
                        if (channel.getFullId().equals(namesAndValues[i])) {
                            id = channel.getUuid();
                        }
                    }
                }
            }
            all &= id != null && controller.sendToSpeaker(id, command, namesAndValues[i + 1]);
        }
        return all;
    }

    public boolean isBeingUpdated(PlayFiDevice2 device) {
        return isUpdateInProgress(device);
    }

    public Object executeCommand(int action, Object[] params) {
        return dispatchCommand(action, params);
    }

    public Object sendMessage(int action, Object[] params) {
        return dispatchCommand(action, params);
    }

    public void switchInputSource(PlayFiDevice2 device, InputSource2 source) throws DeviceException {
        selectSource(device, source);
    }

    public void pairRearChannel(PlayFiDevice2 device, InputSource2 source) throws DeviceException {
        selectSource(device, source);
    }

    /** Indicates whether a name is registered. */
    public boolean hasName(String name) {
        return hasNameRegistered(name);
    }

    /** Records a usage event for the analytics. */
    public void trackEvent(String category, String action, String label, int value) {
        controller.trackEvent(category, action, label, value);
    }

    /** @return the capability bits that the speaker reported */
    public String getCapabilities(String deviceId) {
        return controller.getCapabilities(deviceId);
    }
    public void registerStateListener(StateListener listener) {
        setObserver(listener);
    }

    public void removeListener(StateListener listener) {
        removeObserver(listener);
    }

    /** Lets the source device's audio play on the target device too. */
    public boolean remoteLinkDevice(PlayFiDevice2 source, PlayFiDevice2 target) throws DeviceException {
        return linkDevicesTo(source, target);
    }

    public void remoteUnlinkDevice(PlayFiDevice2 source, PlayFiDevice2 target) throws DeviceException {
        unlinkDevices(source, target);
    }

    public boolean link(PlayFiDevice2 device, Zone zone) throws DeviceException {
        return linkDevice(device, zone);
    }

    public void unlink(PlayFiDevice2 device, Zone zone) throws DeviceException {
        unlinkDevice(device, zone);
    }

    /** Skips to the previous track on the device; the result goes to the state listeners. */
    public void playPrevious(PlayFiDevice2 device) {
        controller.fetchDeviceStatus(device);
    }

    /** Sets the volume of each speaker of the session. */
    public void setSessionVolume(String sessionId, int volume) {
        for (PlayFiSession session : getActiveSessions()) {
            if (sessionId != null && sessionId.equals(session.getSessionId())) {
                for (PlayFiDevice2 device : session.getDevicesSorted()) {
                    try {
                        setDeviceZoneVolume(device, volume, Zone.ZONE_0);
                    } catch (DeviceException e) {
                        Logger.error("sdk.controller", "setSessionVolume - " + e.getMessage());
                    }
                }
            }
        }
    }

    /** @return the input that the device plays, "off" when unknown */
    public String getInputChannel(PlayFiDevice2 device) {
        return getExternalInput(device);
    }

    public String getCurrentInput(PlayFiDevice2 device) {
        return getExternalInput(device);
    }

    public boolean isLineInActive(PlayFiDevice2 device) throws DeviceException {
        if (device == null || !device.isCompatible()) {
            throw new DeviceException("isLineInActive - the device can't be asked");
        }
        return InputSource2.LINE_IN.name().equals(getExternalInput(device));
    }

    /** Indicates whether the device's lead speaker reports that it plays. */
    public boolean isPlaying(PlayFiDevice2 device) {
        return controller.isPlaying(device);
    }

    public void getSessions(TreeMap<String, PlayFiSession> sessions, AtomicReference<List<PlayFiSession>> added,
            AtomicReference<List<PlayFiSession>> changed, AtomicReference<List<PlayFiSession>> removed,
            AtomicReference<List<PlayFiSession>> unchanged) {
        fetchLists(sessions, added, changed, removed, unchanged);
    }

    /** @return the volume that a muted device goes back to: the one its speakers keep */
    public int getDeviceLimit(PlayFiDevice2 device) {
        return controller.getAverageVolume(device);
    }
}
