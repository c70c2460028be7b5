/*
 * Groups devices under a name, an account id and a service type, keeping devices in insertion
 * order. Equality uses only type and name, while ordering uses only the name. So two groups of
 * different types with the same name compare as 0 yet are not equal.
 */
package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ServiceGroup implements Serializable, Comparable{

    private String accountId;

    public String getName() {
        return name;
    }

    public enum ServiceGroupType {NONE, SPOTIFY, MAX};
    private String name;
    private final ServiceGroupType type;
    private final ArrayList<PlayFiDevice2> devices;

    ServiceGroup(String name, String accountId, ServiceGroupType type) {
        this.type = type;
        this.name = name;
        this.accountId = accountId;
        this.devices = new ArrayList<>();
    }

    void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        // Account id and devices play no part here; a null name on this group throws when equals
        // is called on it.
        if (other == null || !(other instanceof ServiceGroup)) {
            return false;
        }
        ServiceGroup rhs = (ServiceGroup) other;
        return this.getType() == rhs.getType() && this.getName().equals(rhs.getName());
    }

    public boolean containsDevice(PlayFiDevice2 d) {
        return devices.contains(d);
    }

    public List<PlayFiDevice2> getDevices() {
        return devices;
    }

    public ServiceGroupType getType() {
        return type;
    }

    void addDevice(PlayFiDevice2 e) {
        // A device already present by its equals is skipped, so repeated calls keep one copy.
        if (!devices.contains(e)) {
            devices.add(e);
        }
    }

    @Override
    public int compareTo(Object o) {
        if(o instanceof ServiceGroup) {
            ServiceGroup sg = (ServiceGroup)o;
            return getName().compareTo(sg.getName());
        }
        // Any object that is not a ServiceGroup sorts as equal to this group.
        return 0;
    }

    String getAccountId() {
        return accountId;
    }

    ServiceGroup(String name, String accountId, ServiceGroupType type, ArrayList<PlayFiDevice2> devices) {
        this.type = type;
        this.name = name;
        this.accountId = accountId;
        this.devices = new ArrayList<>();
        // Copies into a fresh list and drops null entries, but unlike addDevice keeps duplicates.
        for(PlayFiDevice2 e: devices){
            if(e!= null) {
                this.devices.add(e);
            }
        }
    }
}
