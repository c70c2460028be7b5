package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.util.SparseIntArray;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the controller's current session list keyed by id, the registered session listeners, and
 * the per-key callback registrations. The maps are guarded by locking on themselves rather than on
 * the shared lock objects.
 */
class PlayFiSingleton {
    private static final  String TAG = "sdk";

    private BluetoothAdapter bluetoothAdapter;

    private DeviceGroupManager settingsStore;

    private Handler handler;
    private final TreeMap<String, DeviceEntry> zonesById;
    private final List<PlayFiSessionListener> callbacks;
    private final HashMap<String, SparseIntArray> channelVolumes;

    private final TreeMap<String, List<DeviceLink>> deviceRecords;
    private static boolean enabled = true;

    private StatusLogger diagnosticListener;

    private Zone currentZone;
    private DeviceEntry activeZone;
    private final Object zoneLock;
    private final Object lock;
    private ReconnectionThread[] reconnectionThreads;
    private List<Map<String, Boolean>> deviceFlagMaps;
    private boolean active2;
    private boolean ready2;
    private final String cacheKey;
    private boolean running2;
    private boolean deviceIdChanged;
    private boolean started;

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

    boolean addGroup(String groupName, List<PlayFiDevice2> devices) throws PlayFiDevice2.PlayFiDeviceException {
        boolean result = false;

        // Find a suitable group leader
        PlayFiDevice2 groupLeader = selectPrimaryDevice(devices);
        Log2.debug(TAG, "addGroup - newLeaderDevice - " + groupLeader + ", name: " + (groupLeader != null ? groupLeader.getName() : null));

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

    void editGroup(DeviceGroup group, List<PlayFiDevice2> devices) throws PlayFiDevice2.PlayFiDeviceException {
        String groupName = group.getName();
        List<PlayFiDevice2> groupDevices = group.getDevices();
        group.trace("editGroup");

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
                                
                Log2.debug(TAG, "editGroup - removeDeviceFromGroup - group: " + groupName + ", device: " + currentDevice.getName());
                settingsStore.removeDevice(groupName, currentDevice);

                // Flags a new leader only when the removed device is a leader and the group
                // reports at most one leader.
                if (group.isLeader(currentDevice) && group.getLeaderCount() <= 1) {
                    bFindNewLeader = true;
                }
            }
        }

        // Find a suitable group leader if required (i.e. last group leader for a group being removed or no group leader)
        PlayFiDevice2 groupLeader = (bFindNewLeader || group.getLeaderCount() == 0) ? selectPrimaryDevice(devices) : null;
        Log2.debug(TAG, "editGroup - newLeaderDevice - " + groupLeader + ", name: " + (groupLeader != null ? groupLeader.getName() : null) + ", bFindNewLeader: " + bFindNewLeader);

        // Add the new leader to the device group
        int numberOfGroupLeaders = group.getLeaderCount();
        if (groupLeader != null) {
            Log2.debug(TAG, "editGroup - addDeviceToGroup(leader) - group: " + groupName + ", device: " + groupLeader.getName());
            settingsStore.addDevice(groupName, groupLeader, 0, true);
        }
        else if (numberOfGroupLeaders > 1) {
            // If more than one group leader then demote the excess
            Log2.warn(TAG, "editGroup - about to remove excess leaders - group: " + groupName + ", numberOfGroupLeaders: " + numberOfGroupLeaders);

            List<PlayFiDevice2> groupLeaders = group.getLeaders();
            // Locks the leaders list while selecting and iterating over it.
            synchronized (groupLeaders) {
                PlayFiDevice2 bestLeader = selectPrimaryDevice(groupLeaders);
                if (bestLeader != null) {
                    Log2.info(TAG, "editGroup - best leader was: " + bestLeader.getName());

                    for (PlayFiDevice2 otherLeader: groupLeaders) {
                        // Leaders being removed are left alone because they were already taken out
                        // above.
                        if (!bestLeader.equals(otherLeader) && !devicesToBeRemoved.contains(otherLeader)) {
                            Log2.info(TAG, "editGroup - removing as a leader: " + otherLeader.getName());
                            settingsStore.addDevice(groupName, otherLeader, 2, true);
                        }
                    }
                }
                else {
                    Log2.error(TAG, "editGroup - best leader returned NULL???");
                }
            }
        }

        for (PlayFiDevice2 currentDevice: devicesToBeAdded) {
            if (currentDevice != null) {            
                checkCompatibility(currentDevice); 

                // Identity comparison skips the leader just added with role 0, so it is not added
                // again as role 2.
                if (currentDevice != groupLeader) {
                    Log2.debug(TAG, "editGroup - addDeviceToGroup - group: " + groupName + ", device: " + currentDevice.getName());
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
     * @throws PlayFiDevice2.PlayFiDeviceException if the {@link PlayFiDevice2} is not compatible with this API call
     */
    @Deprecated
    boolean addDevice(String groupName, PlayFiDevice2 device, boolean shouldCheckCompatibility) throws PlayFiDevice2.PlayFiDeviceException {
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
    private void notifySessions(final List<DeviceEntry> snapshot, final String zoneId) {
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
            DeviceInfo current;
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
    void refreshSessions(List<PlayFiDevice2> devices, NetworkInfo2 info, AtomicReference<List<DeviceEntry>> refAdd,
                         AtomicReference<List<DeviceEntry>> refRemove, AtomicReference<List<DeviceEntry>> refUpdate,
                         AtomicReference<List<DeviceEntry>> refKeep) {
        TreeMap<String, DeviceEntry> zones = new TreeMap<>();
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
                DeviceInfo info1 = info.getDeviceInfo(address);
                String announceHost = info1.getAnnounceIp();

                if (locals.contains(address)) {
                    Log2.debug(TAG, "Ignore speaker [" + device.getName() + "] as it is paired to this device");
                    if (enabled && diagnosticListener != null && !announceHost.equalsIgnoreCase("null")
                            && !announceHost.equalsIgnoreCase(hostAddress)) {
                        Log2.debug(TAG, "Inconsistent announce pulse for [" + device.getName() + "]");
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
                            Log2.debug(TAG, "Ignore speaker [" + device.getName() + "] as it is a linked to a primary speaker paired to this device");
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
                    	DeviceEntry session = zones.get(mappingGroupId);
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
                            	session = new DeviceEntry(mappingGroupId);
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
                            MusicSource zone = findZoneGroup(device);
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
                        session.addDevice(device, true, markAsAggregated, hideByPeerIndicator);
                        session.setDetails(zoneId, mdXml, streamSource, rear, domRole, domUdn, sets);
                        session.setGroupingAllowed(groupingAllowed);
                        session.setSingleSpeaker(isSingleZone);
                        session.setMultiroomCapable(multiroomCapable);

                        if (tvMultiroom) {
                            // Move the sessions of speakers attached to this one into its session
                        	List<String> removal = new ArrayList<>();
                        	for (DeviceEntry child : zones.values()) {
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
                    	DeviceEntry session = zones.get(systemId);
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
                        DeviceEntry session = zones.get(zoneToFillSecondary);
                        if (session == null) {
                            session = new DeviceEntry(candidate);
                            zones.put(candidate, session);
                        }

                        session.addDevice(device, false, true, hideByPeerIndicator);
                        break;
                    }
                }
            }
        }

        // Only keep the valid sessions which are linked to fully identified primary speakers
        Iterator<Map.Entry<String, DeviceEntry>> iter = zones.entrySet().iterator();
        // Sessions without a primary are dropped, but their devices are not taken out of
        // candidates, so they end up in the external source session.
        while (iter.hasNext()) {
            DeviceEntry session = iter.next().getValue();
            if (session.hasPrimary()) {
                Iterator<PlayFiDevice2> iter2 = session.getDevices().iterator();
                while (iter2.hasNext()) {
                    candidates.remove(iter2.next().getAddress());
                }
            } else {
                Log2.debug(TAG, "Ignoring session [" + session + "] as its Primary Speaker isn't known");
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
        	DeviceEntry domain = null;
            Iterator<Map.Entry<String, PlayFiDevice2>> iter3 = candidates.entrySet().iterator();
            while (iter3.hasNext()) {
                PlayFiDevice2 item = iter3.next().getValue();
                boolean current = false;
                if (domain == null) {
                    domain = new DeviceEntry(item.getGroupId());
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
}
