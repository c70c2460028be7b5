/*
 * A speaker known to the Amazon client: its MAC address and its player URL.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

public class DeviceEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String macAddress;
    private String playerUrl;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(final String macAddress) {
        this.macAddress = macAddress;
    }

    public String getPlayerUrl() {
        return playerUrl;
    }

    public void setPlayerUrl(final String playerUrl) {
        this.playerUrl = playerUrl;
    }
}
