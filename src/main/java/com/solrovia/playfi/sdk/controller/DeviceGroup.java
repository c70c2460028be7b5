/*
 * Keeps a named group's device list and a separate list of its leaders. Both are synchronized
 * lists that the methods also lock explicitly while iterating, or while checking and then changing
 * them. Membership is decided by device id, but leader checks use the list's contains, that is
 * equals. Adding, removing and renaming first update the local state and then send the change
 * through SSLSocketJNI to each address that PlayFiSingleton resolves to a network address. An
 * address that does not resolve is skipped without error.
 */
package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device Group represents a named group of devices, some of which may be group leaders.
 *
 */
public class DeviceGroup implements Serializable
{
    private String name;

    /**
     * This list holds all members; leaderDevices holds the subset marked as leaders.
     */
    private final List<PlayFiDevice2> devices = Collections.synchronizedList(new ArrayList<PlayFiDevice2>());
    private final List<PlayFiDevice2> leaderDevices = Collections.synchronizedList(new ArrayList<PlayFiDevice2>());

    DeviceGroup(String name)
    {
        this.name = name;
    }

    boolean containsDevice(PlayFiDevice2 device)
    {
        synchronized (devices)
        {
            for (PlayFiDevice2 groupDevice : devices)
            {
                // contentEquals compares characters, so two instances with the same id count as
                // the same device.
                if (groupDevice.getDeviceId().contentEquals(device.getDeviceId()))
                {
                    return true;
                }
            }
            return false;
        }
    }

    boolean isGroupLeader(PlayFiDevice2 device)
    {
        synchronized (leaderDevices)
        {
            return leaderDevices.contains(device);
        }
    }

    int getLeaderCount()
    {
        synchronized (leaderDevices)
        {
            return leaderDevices.size();
        }
    }

    @SuppressWarnings("unused")
    void printLeaderLogs(String functionName)
    {
        synchronized (leaderDevices) {
            Logger.debug("PlayFiDeviceGroup", functionName + " - printGroupLeaderDebugLogs - size: " + leaderDevices.size());
            for (PlayFiDevice2 device : leaderDevices)
            {
                if (device != null)
                {
                    Logger.debug("PlayFiDeviceGroup", functionName + " - printGroupLeaderDebugLogs - name: " + device.getName());
                }
            }
        }
    }

    void addDevice(PlayFiDevice2 device, boolean isLeaderDevice)
    {
        // A duplicate id is ignored entirely, leader flag included. Only the four-argument
        // overload can change an existing member's leader role.
        if (!containsDevice(device))
        {
            synchronized(devices)
            {
                devices.add(device);
            }

            if (isLeaderDevice)
            {
                synchronized (leaderDevices)
                {
                    leaderDevices.add(device);
                }
            }
        }
    }

    /**
     * Removes the first member with the device's id, then goes through the device's addresses,
     * dropping it from the leaders and sending a network remove for each. For a leader with two
     * addresses, the first is sent with the serial number as leader tag and the second with "0",
     * because the leader entry is already gone by then. Returns false when no member matched.
     */
    boolean removeDevice(PlayFiDevice2 device)
    {
        synchronized (devices)
        {
            for (int i = 0; i < devices.size(); i++)
            {
                PlayFiDevice2 groupDevice = devices.get(i);
                if (groupDevice.getDeviceId().contentEquals(device.getDeviceId()))
                {
                    // The method returns right after this removal, so the loop never runs on past
                    // the shifted indexes.
                    devices.remove(i);

                    List<String> ips = device.getIpAddresses();
                    for (String ip : ips)
                    {
                        String networkIP = PlayFiSingleton.getInstance().getIpAddressOfDevice(ip);
                        String leaderNameTag = null;
                        synchronized (leaderDevices) {
                            if (leaderDevices.contains(device)) {
                                leaderNameTag = device.getSerialNumber();
                                leaderDevices.remove(device);
                            }
                            Logger.verbose("PlayFiDeviceGroup", "editGroup - remove - mListOfGroupLeaderDevices.size(): " + leaderDevices.size());
                        }
                        // A null address or an unresolved network address skips only the network
                        // call; the local removal has already happened.
                        if (networkIP != null && ip != null)
                        {
                            SSLSocketJNI socketJNI = new SSLSocketJNI();
                            socketJNI.groupRemoveDevice(
                                    networkIP,
                                    PlayFiSingleton.getInstance().isReady(),
                                    ip,
                                    name,
                                    leaderNameTag != null ? leaderNameTag : "0");
                        }
                    }

                    return true;
                }
            }
            return false;
        }
    }

    void renameGroup(String name)
    {
        // The old name is kept because the network rename needs both names. The local name changes
        // even when no device is told.
        String oldName = this.name;
        this.name = name;
        synchronized (devices)
        {
            if (devices.size() > 0) // At least one speaker required to rename group
            {
                // Get device for this group
                PlayFiDevice2 device = devices.get(0);
                // The first member's serial number is resolved to an address, and only that one
                // device is sent the rename.
                String serial = device.getSerialNumber();
                String deviceIp = PlayFiSingleton.getInstance().getIpAddressOfDevice(serial);

                if (deviceIp != null && serial != null)
                {
                    SSLSocketJNI socketJNI = new SSLSocketJNI();
                    socketJNI.groupRename(
                            deviceIp,
                            PlayFiSingleton.getInstance().isReady(),
                            serial,
                            oldName,
                            name);
                }
            }
        }
    }

    /**
     * A new member is appended. With isRefresh, an existing member instead has its leader role set
     * or cleared to match isLeaderDevice. In either case every address of the device is announced
     * to the network again. With neither a new device nor isRefresh, nothing happens.
     */
    void addDevice(PlayFiDevice2 device, boolean isLeaderDevice, String leaderNameTag, boolean isRefresh)
    {
        boolean containsDevice = containsDevice(device);

        if (!containsDevice || isRefresh)
        {
            if (!containsDevice)
            {
                synchronized (devices)
                {
                    devices.add(device);
                }
            }

            if (isLeaderDevice)
            {
                synchronized (leaderDevices)
                {
                    // This prevents duplicate leader entries when an existing leader is refreshed.
                    if (!leaderDevices.contains(device))
                    {
                        leaderDevices.add(device);
                    }
                    Logger.verbose("PlayFiDeviceGroup", "editGroup - add - mListOfGroupLeaderDevices.size(): " + leaderDevices.size());
                }
            }
            else
            {
                synchronized (leaderDevices)
                {
                    if (leaderDevices.contains(device))
                    {
                        leaderDevices.remove(device);
                    }
                }
            }

            List<String> ips = device.getIpAddresses();
            for (String ip : ips)
            {
                String networkIP = PlayFiSingleton.getInstance().getIpAddressOfDevice(ip);
                if (networkIP != null && ip != null)
                {
                    SSLSocketJNI socketJNI = new SSLSocketJNI();
                    socketJNI.groupAddDevice(
                            networkIP,
                            PlayFiSingleton.getInstance().isReady(),
                            ip,
                            name,
                            leaderNameTag != null ? leaderNameTag : "0");
                }
            }
        }
    }

    public String getName()
    {
        return this.name;
    }

    List<PlayFiDevice2> getLeaderDevices()
    {
        // This is the live synchronized list, not a copy. Callers iterating it must lock on it, as
        // Collections.synchronizedList requires.
        return this.leaderDevices;
    }

    public List<PlayFiDevice2> getDevices()
    {
        // This is also the live synchronized list. DeviceGroupManager sorts and trims it in place.
        return this.devices;
    }
}
