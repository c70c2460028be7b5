package com.solrovia.playfi.sdk.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds the shared group list and listener registry, and sends service-group and device
 * negotiation commands over SSLSocketJNI, trying each group command twice at most.
 */
class PlayFiSingleton {
    private static boolean enabled = true;

    private boolean running2;
    private boolean active2;
    private boolean ready2;

    private NetworkInfo2 backupNetworkInformation;

    private final TreeMap<String, PlayFiSession> zonesById;

    /*
     * Listeners notified of changes through the handler
     */
    private final List<Handler2> actions;

    private BluetoothAdapter bluetoothAdapter;

    /*
     * Handler used to post listener callbacks
     */
    private Handler handler;

    /*
     * Service groups
     */
    private final List<MusicSource> groups;

    private Context context;
    private com.google.android.apps.analytics.j analyticsTracker;

    private final HashMap<String, SparseIntArray> channelVolumes;
    private final String cacheKey;

    private boolean[] flagSlots;
    private long[] timeouts;
    private boolean[] pendingFlags;
    private boolean[] keepAliveLost;
    String[] deviceNames;

    /**
     * This function is called whenever we get the complete list of devices on the network. It takes
     * the device and all group information and figures out which devices are in which groups and
     * creates MusicSource objects out of them.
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
        MusicSource.SourceType[] sourceEnumArray = MusicSource.SourceType.values();

        //Groups rebuilt from the received information, used for comparing against the current groups
        HashMap<String, MusicSource> fakeMusicSources = new HashMap<>();
        //Loop through every device in the list, creating a fake MusicSource when we find a group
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
            //For every group found on the current device, create a MusicSource object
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
                    MusicSource.SourceType currentGroupType = serviceGroupType < sourceEnumArray.length ? sourceEnumArray[serviceGroupType] : MusicSource.SourceType.NONE;

                    // Devices are merged into one group by the raw string key name plus type text,
                    // for example name "Kitchen" with type "3" gives "Kitchen3". The name and
                    // leader ID come from the first device seen with that key.
                    MusicSource fakeGroup;

                    //If we've already created a music source with the name and type...
                    if (fakeMusicSources.containsKey(groupName + serviceGroupTypeString)) {
                        //Grab the existing fake group
                        fakeGroup = fakeMusicSources.get(groupName + serviceGroupTypeString);
                    } else {
                        //This group doesn't exist yet, create a new one
                        fakeGroup = new MusicSource(groupName, groupLeaderId, currentGroupType);
                    }

                    //Add the device to the group
                    fakeGroup.addDevice(currentDevice);

                    //Add the music source to the fake music source map
                    fakeMusicSources.put(groupName + serviceGroupTypeString, fakeGroup);
                }
            }
        }

        //A new group list to keep the new groups
        List<MusicSource> newGroupList;

        // The rebuild is built without holding the lock on groups. The lock is held only while
        // comparing against the current list and replacing it.
        synchronized (groups) {
            //A new group list to keep the new groups
            newGroupList = new ArrayList<>();

            /*
             * The groups that are new or have changed since the last update. If there are any,
             * the listeners are notified with the type of the first one.
             */
            List<MusicSource> listOfDeletedGroups = new ArrayList<>();

            /*
             * A group is unchanged when the first old group equal to it has the same devices,
             * which is checked by doing A-B and B-A on the two device sets: if both are empty,
             * nothing has changed.
             */
            for (String currentGroupKey : fakeMusicSources.keySet()) {
                //Group which has been just received
                MusicSource currentFakeMusicSource = fakeMusicSources.get(currentGroupKey);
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
                for (MusicSource oldGroups : groups) {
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
        boolean addServiceGroup(MusicSource.SourceType groupSourceType,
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
                for (MusicSource currentGroup : groups) {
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
                        if (spotifyLeaderId == null && groupSourceType == MusicSource.SourceType.SPOTIFY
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
                MusicSource newGroup = new MusicSource(groupName, groupLeaderId, groupSourceType, checkedDeviceList);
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
     * @param groupToRemove      The MusicSource for the group being removed.
     * @param speakerStandbyMode The standby mode for the speaker.
     * @return The status so client apps will know if the call succeeded or not.
     */
    NegotiationResultEnum removeServiceGroup(MusicSource groupToRemove,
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
        for (MusicSource originalGroup : groups) {
            //Once we've found the group...
            if (originalGroup.equals(groupToRemove)) {
                //Remove it from the group list
                groups.remove(originalGroup);

                //Initialize group properties
                String groupName = originalGroup.getName();
                String groupLeaderId = originalGroup.getAccountId();
                MusicSource.SourceType groupSourceType = originalGroup.getType();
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
    boolean editServiceGroup(MusicSource groupToEdit,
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
            for (MusicSource currentGroup : groups) {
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

        for (MusicSource originalGroup : groups) {
            if (originalGroup.equals(groupToEdit)) {
                String groupName = originalGroup.getName();
                String groupLeaderId = originalGroup.getAccountId();
                MusicSource.SourceType groupSourceType = originalGroup.getType();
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
                        if (groupSourceType == MusicSource.SourceType.SPOTIFY) {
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
                    MusicSource newGroup = new MusicSource(groupName, groupLeaderId, groupSourceType, checkedDeviceList);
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
    boolean renameServiceGroup(MusicSource groupToRename,
                               String newGroupName,
                               int speakerStandbyMode)
            throws PlayFiDevice2.DeviceException {

        for(PlayFiDevice2 currentDevice : groupToRename.getDevices()) {
            checkCompatibility(currentDevice);
        }
        markAnnounceTime();

        //Rename group
        for (MusicSource currentGroup : groups) {
            if (currentGroup.equals(groupToRename)) {
                boolean success = false;

                MusicSource.SourceType groupSourceType = currentGroup.getType();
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
                DeviceInfo deviceInfo = activeNetwork.getDeviceInfo(device.getDeviceIds().get(index));
                if(null != deviceInfo) {
                    amazon3pDaRegistered = deviceInfo.isAmazon3PDARegistered();
                }
            } else {
                for (String deviceId : device.getDeviceIds()) {
                    DeviceInfo deviceInfo = activeNetwork.getDeviceInfo(deviceId);
                    // An ID with no DeviceInfo counts as not registered.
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

}
