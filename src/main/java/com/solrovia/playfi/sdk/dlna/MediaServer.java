package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

/**
 * A DLNA media server: its name, its unique device name and the URL of its content directory.
 */
public class MediaServer implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String deviceName;
    private final String deviceUdn;
    private final String controlUrl;

    public MediaServer(String deviceName, String deviceUdn, String controlUrl) {
        this.deviceName = deviceName;
        this.deviceUdn = deviceUdn;
        this.controlUrl = controlUrl;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceUdn() {
        return deviceUdn;
    }

    /** @return the control URL of the server's ContentDirectory service. */
    public String getControlUrl() {
        return controlUrl;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaServer && deviceUdn != null && deviceUdn.equals(((MediaServer) o).deviceUdn);
    }

    @Override
    public int hashCode() {
        return deviceUdn == null ? 0 : deviceUdn.hashCode();
    }

    @Override
    public String toString() {
        return deviceName;
    }
}
