/*
 * Builds a set of two or three speaker channels from one delimited string, parsing each record
 * into a ChannelInfo. The setup type is chosen from the record count and from repeated names. The
 * constructor parses first, so the lists are full before the switch classifies them, and any other
 * count throws. The first channel stands for the set: its full id serves as the identifier, as
 * getId and in equality, and its name as the master name. Lookups scan the channels in order by
 * full id.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

@Deprecated
public class GroupEntry extends PlayFiDevice2 {

    private final boolean grouped;
    private final SetupType setupType;
    /**
     * Every parsed record in input order, repeats included; getDevices hands out this live list,
     * and setupType is not recomputed if the list changes.
     */
    private List<ChannelInfo> devices = new ArrayList<>();
    /**
     * Holds only records whose name was not seen before, so a repeated name keeps just its first
     * record here.
     */
    private List<ChannelInfo> uniqueDevices = new ArrayList<>();

    GroupEntry(String devices, boolean grouped) {
        super(PlayFiDevice2.DeviceType.SINGLE_DEVICE);
        this.grouped = grouped;
        parseDevices(devices);
        // Example: names A, B, B give three devices but two unique ones, so 3 != 2 selects
        // SINGLE_RECEIVER_TWO_REAR_SETUP. Names A, B, C select TWO_REAR_SETUP, and one or four
        // records throw.
        switch (this.devices.size()) {
            case 2:
                setupType = SetupType.SINGLE_REAR_SETUP;
                break;
            case 3:
                if (this.devices.size() != uniqueDevices.size()) {
                    setupType = SetupType.SINGLE_RECEIVER_TWO_REAR_SETUP;
                } else {
                    setupType = SetupType.TWO_REAR_SETUP;
                }
                break;
            default:
                throw new IllegalStateException("No of Devices [" +
                        this.devices.size() + "] not supported");
        }
    }

    /**
     * Fields are positional: mac, name, ip, public ip, alias, type, capability, status, wifi pass,
     * salt, mcs index, distance, level. Tokens past the thirteenth are ignored, missing ones stay
     * null (distance and level "0").
     */
    private void parseDevices(String devices) {
        List<String> temp = new ArrayList<>();
        // StringTokenizer skips empty tokens, so a doubled or leading '$' yields no empty record.
        StringTokenizer all = new StringTokenizer(devices,
                "$");
        while (all.hasMoreTokens()) {
            String device = all.nextToken();
            StringTokenizer one = new StringTokenizer(device,
                    ":");
            String mac = null;
            String ipAddress = null;
            String publicIpAddress = null;
            String name = null;
            String alias = null;
            String type = null;
            String capability = null;
            String connectionStatus = null;
            String encryptedWIFIPass = null;
            String salt = null;
            String mcsIndex = null;
            String distance = "0";
            String level = "0";
            int index = 0;
            while (one.hasMoreTokens()) {
                String token = one.nextToken();
                switch (index) {
                    case 0:
                        mac = token;
                        break;
                    case 1:
                        name = token;
                        break;
                    case 2:
                        ipAddress = token;
                        break;
                    case 3:
                        publicIpAddress = token;
                        break;
                    case 4:
                        alias = token;
                        break;
                    case 5:
                        type = token;
                        break;
                    case 6:
                        capability = token;
                        break;
                    case 7:
                        connectionStatus = token;
                        break;
                    case 8:
                        encryptedWIFIPass = token;
                        break;
                    case 9:
                        salt = token;
                        break;
                    case 10:
                        mcsIndex = token;
                        break;
                    case 11:
                        distance = token;
                        break;
                    case 12:
                        level = token;
                        break;
                }
                index++;
            }
            ChannelInfo device2 =
                    new ChannelInfo(mac, name, ipAddress,
                            publicIpAddress, alias,
                            type, capability, connectionStatus, encryptedWIFIPass, salt, mcsIndex,
                            "", "");
            device2.setSettings(distance, level);
            // Only the first device with a given name is kept in the unique list
            if (!temp.contains(name)) {
                // A record with no name has a null name; ArrayList.contains matches null, so only
                // the first nameless record reaches this line.
                temp.add(name);
                uniqueDevices.add(device2);
            }
            // Every record is added here whether or not its name repeated, which lets the
            // constructor spot repeats by comparing list sizes.
            this.devices.add(device2);
        }

    }

    public List<ChannelInfo> getDevices() {
        return devices;
    }

    public SetupType getSetupType() {
        return setupType;
    }

    public List<ChannelInfo> getUniqueDevices() {
        return uniqueDevices;
    }

    /**
     * Equal only for the same runtime class, equal superclass state, both channel lists equal in
     * order, the same identifier and the same grouped flag.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        GroupEntry that = (GroupEntry) o;

        return uniqueDevices.equals(that.uniqueDevices) && devices.equals(that.devices)
                && getIdentifier().equals(that.getIdentifier()) && (grouped == that.grouped);
    }

    /**
     * Returns the first channel whose full id equals id, or null when none does; id must not be
     * null, since equals is called on it.
     */
    ChannelInfo findDevice(String id) {
        ChannelInfo info = null;
        for(ChannelInfo i:devices) {
            if(id.equals(i.getFullId())) {
                info = i;
                break;
            }
        }
        return info;
    }

    String getDeviceAddress(String id) {
        String address=null;
        for(ChannelInfo i:devices) {
            if(id.equals(i.getFullId())) {
                address = i.getName();
                break;
            }
        }
        return address;
    }

    String getDeviceName(String id) {
        String name=null;
        for(ChannelInfo i:devices) {
            if(id.equals(i.getFullId())) {
                name = i.getAddress();
                break;
            }
        }
        return name;
    }

    /**
     * Stops at the first channel whose full id equals fullId; no match gives false.
     */
    boolean hasDevice(String fullId) {
        boolean hasDevice=false;
        for(ChannelInfo i: devices){
            if(i.getFullId().equals(fullId)){
                hasDevice=true;
                break;
            }
        }
        return hasDevice;
    }

    /**
     * Returns the same live list as getDevices.
     */
    public List<ChannelInfo> getChannels() {
        return getDevices();
    }

    /** @return whether the set's speakers are grouped */
    public boolean isGrouped() {
        return grouped;
    }

    /** @return the name of the set's front speaker */
    public String getMasterName() {
        return devices.isEmpty() ? "" : devices.get(0).getName();
    }

    /** @return the id of the set: the full id of its first (front) speaker */
    String getIdentifier() {
        // A constructed set starts with two or three channels, so the empty string appears only if
        // the list from getDevices was emptied later.
        return devices.isEmpty() ? "" : devices.get(0).getFullId();
    }

    @Override
    public String getId() {
        return getIdentifier();
    }

    public enum SetupType {
        SINGLE_REAR_SETUP,
        TWO_REAR_SETUP,
        SINGLE_RECEIVER_TWO_REAR_SETUP
    }

}
