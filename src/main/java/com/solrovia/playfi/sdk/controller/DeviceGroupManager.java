/*
 * Tracks up to 20 named device groups and rebuilds them from what the devices report. Local edits
 * call touch, and updateGroups only rebuilds once 10 seconds have passed since the last touch, so
 * reports are ignored for 10 seconds after any local edit. A rebuild keeps groups that have no
 * devices and replaces the rest with groups built from the reports. It then trims each group to 16
 * devices and sorts groups and devices by name. Network changes go through DeviceGroup or directly
 * through SSLSocketJNI.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class DeviceGroupManager
{
    /**
     * addDevice applies this limit to addresses, counting each device once per IP address, while
     * updateGroups applies it to the number of devices.
     */
    private final int maxDevicesPerGroup = 16;
    private final int maxGroups = 20;
    /**
     * clear, removeGroup, updateGroups and getGroups lock this list; the other methods read and
     * change it without that lock.
     */
    private final ArrayList<DeviceGroup> groups = new ArrayList<>();
    /**
     * touch sets this value. It is zero until the first edit, so the first updateGroups call
     * always passes the expiry check.
     */
    private long lastUpdateTime;

    void clear()
    {
        synchronized (groups)
        {
            touch();
            groups.clear();
        }
    }

    /**
     * Linear scan that compares group names by characters.
     */
    boolean containsGroup(String name)
    {
        for (DeviceGroup group : groups)
        {
            if (group.getName().contentEquals(name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the first member device to delete the group on the network, then drops the group
     * locally even when there was no member or no resolved address. touch runs first, even when no
     * group matches.
     */
    boolean removeGroup(String groupName)
    {
        touch();
        synchronized (groups)
        {
            for (int i = 0; i < groups.size(); i++)
            {
                DeviceGroup group = groups.get(i);
                if (group.getName().contentEquals(groupName))
                {
                    List<PlayFiDevice2> devices = group.getDevices();

                    Logger.info("temp4", "Remove group: devices are - " + devices);

                    if (devices != null && devices.size() > 0)
                    {
                        PlayFiDevice2 device = devices.get(0);

                        Logger.info("temp4", "Remove group: sending to device - " + device.getName());

                        String serial = device.getSerialNumber();
                        String deviceIp = PlayFiSingleton.getInstance().getIpAddressOfDevice(serial);

                        if (deviceIp != null && serial != null)
                        {
                            SSLSocketJNI socketJNI = new SSLSocketJNI();
                            socketJNI.groupDelete(
                                    deviceIp,
                                    PlayFiSingleton.getInstance().isReady(),
                                    serial,
                                    groupName);
                        }
                    }

                    groups.remove(i);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Finds the group by name and adds the device if its addresses fit. Returns false when no
     * group matches or when the group would exceed 16 addresses.
     */
    boolean addDevice(String groupName, PlayFiDevice2 device, int leaderMode, boolean isRefresh)
    {
        touch();
        for (int i = 0; i < groups.size(); i++)
        {
            DeviceGroup group = groups.get(i);
            if (group.getName().contentEquals(groupName))
            {
                String leaderNameTag = null;
                boolean isLeader;
                // Mode 0 always makes the device a group leader; mode 1 does so only when
                // the group has no leader yet and the device has a suitable address
                if (leaderMode == 0)
                {
                    leaderNameTag = findLeaderName(device);
                    isLeader = true;
                }
                else if (leaderMode == 1 && group.getLeaderCount() == 0)
                {
                    leaderNameTag = findLeaderName(device);
                    if (leaderNameTag != null)
                    {
                        isLeader = true;
                    }
                    else {
                        isLeader = false;
                    }
                }
                else
                {
                    isLeader = false;
                }

                // Keep the total number of addresses in the group within the group limit
                int addressesToAdd = device.getIpAddresses().size();
                int devicesInGroup = 0;
                List<PlayFiDevice2> devices = group.getDevices();
                for (PlayFiDevice2 groupDevice : devices)
                {
                    devicesInGroup += groupDevice.getIpAddresses().size();
                }
                // With 14 addresses already in the group and a device with 2, 14 <= 16 - 2 holds,
                // so the device is added; with 15 already present it is refused. A device already
                // in the group is counted in devicesInGroup too, so a refresh needs room for its
                // addresses twice.
                if (devicesInGroup <= (maxDevicesPerGroup - addressesToAdd))
                {
                    group.addDevice(device, isLeader, leaderNameTag, isRefresh);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first of the device's addresses whose attribute parses as an integer of at least
     * 3, or null. Integer.parseInt throws NumberFormatException for null as well as for
     * non-numbers, so those addresses are skipped.
     */
    private String findLeaderName(PlayFiDevice2 device)
    {
        List<String> ips = device.getIpAddresses();
        Iterator<String> i = ips.iterator();
        while (i.hasNext())
        {
            String ip = i.next();
            try
            {
                String networkId = device.getAttribute(ip);
                int netId = Integer.parseInt(networkId);
                if (netId >= 3)
                {
                    return ip;
                }
            }
            catch (NumberFormatException e)
            {
                // not a number; skip this address
            }
        }
        return null;
    }

    /**
     * deviceGroupLists holds one list per device: serial number, group count, then a name and a
     * leader serial for each group. For example, [S1, 2, Kitchen, S1, Den, S9] puts S1 in Kitchen
     * as leader and in Den as a plain member. Returns false, changing nothing, while the 10-second
     * window since the last touch is still open.
     */
    boolean updateGroups(ArrayList<ArrayList<String>> deviceGroupLists, List<PlayFiDevice2> devices)
    {
        if (isExpired())
        {
            synchronized (groups)
            {
                ArrayList<DeviceGroup> keepGroup = new ArrayList<DeviceGroup>();
                // Remember groups that have no devices yet
                for (DeviceGroup group : groups)
                {
                    // Reports only produce groups that contain a reporting device, so groups
                    // without devices would otherwise be lost in the rebuild.
                    if (group.getDevices().size() == 0)
                    {
                        keepGroup.add(group);
                    }
                }

                ArrayList<DeviceGroup> tempGroups = new ArrayList<>();
                for (ArrayList<String> deviceInfo : deviceGroupLists)
                {
                    String serialNumber = deviceInfo.get(0);
                    String numberGroups = deviceInfo.get(1);

                    // Get the device that these groups correspond with
                    PlayFiDevice2 currentDevice = null;
                    for (PlayFiDevice2 device : devices)
                    {
                        if (device.getSerialNumber().contentEquals(serialNumber))
                        {
                            currentDevice = device;
                            break;
                        }
                    }

                    // A report whose serial number matches no device in devices is dropped.
                    if (currentDevice != null)
                    {
                        // Add each group to the device
                        int groupNumber = 0;
                        try
                        {
                            // If the count does not parse, groupNumber stays 0 and no group is
                            // read for that device.
                            groupNumber = Integer.parseInt(numberGroups);
                        }
                        catch (Exception e)
                        {
                            Logger.warn("temp4", "PlayFiDeviceGroups - numberGroups wasn't a number!  It's: " + numberGroups + ", the error is: " + e);
                        }

                        // Every group takes two entries: the group name and the leader's serial number.
                        // Since we have two entries per group, we need to multiply by 2.
                        for (int i = 2; i < (groupNumber * 2) + 2; i += 2)
                        {
                            // A count larger than the entries present makes get throw
                            // IndexOutOfBoundsException.
                            String groupName = deviceInfo.get(i);
                            String leaderNameTag = deviceInfo.get(i + 1);

                            boolean isLeader = false;
                            if (leaderNameTag != null && leaderNameTag.contentEquals(currentDevice.getSerialNumber()))
                            {
                                isLeader = true;
                            }

                            addDeviceToGroup(tempGroups, groupName, currentDevice, isLeader);
                        }
                    }
                }
                // Remove all groups
                groups.clear();

                // Add back the groups without devices
                for (DeviceGroup devGroup : keepGroup)
                {
                    groups.add(devGroup);
                }

                // Add the groups reported by the devices
                for (DeviceGroup tempGroup : tempGroups)
                {
                    groups.add(tempGroup);
                }


                for (DeviceGroup group : groups)
                {
                    List<PlayFiDevice2> groupDevices = group.getDevices();
                    // With 18 devices, d is 2, and the last two entries are removed. Each removal
                    // also sends a network remove through DeviceGroup.removeDevice.
                    if (groupDevices.size() > maxDevicesPerGroup)
                    {
                        // remove the last devices until we're within limits
                        int d = groupDevices.size() - maxDevicesPerGroup;
                        for (int i = groupDevices.size() - 1; i >= 0; i--)
                        {
                            group.removeDevice(groupDevices.get(i));
                            d--;
                            if (d <= 0)
                            {
                                break;
                            }
                        }
                    }
                    // Sorts the group's live list in place, ignoring case in device names.
                    sortDevices(groupDevices);
                }

                // Group names sort case-sensitively, unlike device names.
                sortGroups(groups);

                return true;
            }
        }
        return false;
    }

    void sortGroups(ArrayList<DeviceGroup> groups)
    {
        Collections.sort(groups, new GroupNameComparator());
    }

    void sortDevices(List<PlayFiDevice2> devices)
    {
        Collections.sort(devices, new DeviceNameComparator());
    }

    /**
     * Returns a copy of the list, so callers can iterate without the lock; the DeviceGroup objects
     * themselves are shared.
     */
    List<DeviceGroup> getGroups()
    {
        List<DeviceGroup> currentGroups = new ArrayList<DeviceGroup>();
        synchronized (groups)
        {
            currentGroups.addAll(groups);
        }
        return currentGroups;
    }

    boolean isExpired()
    {
        // With the last touch at 1000 ms and now at 11000 ms, the difference is 10000, which is
        // not above 10000, so the window is still open; one millisecond later it has expired.
        return ((System.currentTimeMillis() - lastUpdateTime) > 10000);
    }

    void touch()
    {
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Refuses a 21st group or a duplicate name by returning false, yet touch has already run and
     * so still holds off updateGroups. A new group is created only locally, with no network call.
     */
    boolean addGroup(String groupName)
    {
        touch();
        if (groups.size() >= maxGroups)
        {
            return false;
        }
        if (containsGroup(groupName))
        {
            return false;
        }

        DeviceGroup group = new DeviceGroup(groupName);
        groups.add(group);

        return true;
    }

    boolean renameGroup(String oldGroupName, String newGroupName)
    {
        touch();
        for (int i = 0; i < groups.size(); i++)
        {
            DeviceGroup group = groups.get(i);
            if (group.getName().contentEquals(oldGroupName))
            {
                // Only the first group with the old name is renamed, because the method returns
                // right after.
                group.renameGroup(newGroupName);
                return true;
            }
        }
        return false;
    }

    /**
     * Works on the rebuild's temporary list and creates a group the first time its name appears.
     * DeviceGroup.addDevice skips a device that is already present by id.
     */
    private void addDeviceToGroup(ArrayList<DeviceGroup> groups, String groupName, PlayFiDevice2 device, boolean isLeader)
    {
        for (DeviceGroup group : groups)
        {
            if (group.getName().contentEquals(groupName))
            {
                group.addDevice(device, isLeader);
                return;
            }
        }
        // Group doesn't exist
        DeviceGroup group = new DeviceGroup(groupName);
        groups.add(group);
        group.addDevice(device, isLeader);
    }


    /**
     * Every group with this name is visited, so the result comes from the last matching group.
     */
    boolean removeDevice(String groupName, PlayFiDevice2 device)
    {
        touch();
        boolean response = false;
        for (int g = 0; g < groups.size(); g++)
        {
            DeviceGroup group = groups.get(g);
            if (group.getName().contentEquals(groupName))
            {
                response = group.removeDevice(device);
            }
        }

        return response;
    }

    class GroupNameComparator implements Comparator<DeviceGroup>
    {
        @Override
        public int compare(DeviceGroup a, DeviceGroup b)
        {
            // The comparison is case-sensitive, so uppercase names sort before lowercase ones.
            return a.getName().compareTo(b.getName());
        }
    }

    class DeviceNameComparator implements Comparator<PlayFiDevice2>
    {
        @Override
        public int compare(PlayFiDevice2 a, PlayFiDevice2 b)
        {
            return a.getName().compareToIgnoreCase(b.getName());
        }
    }
}
