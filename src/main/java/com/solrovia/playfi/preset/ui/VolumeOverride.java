/*
 * Holds one speaker's volume-override entry: an id fixed at construction, plus a name, a volume
 * and an enabled flag that the dialog's list callbacks change in place. It is Serializable because
 * VolumeOverrideDialogFragment puts an ArrayList of these into its saved-state Bundle through
 * putSerializable.
 */
package com.solrovia.playfi.preset.ui;

import java.io.Serializable;

class VolumeOverride implements Serializable {
    private final String deviceId;
    private String deviceName;
    private int volume;
    private boolean enabled;

    VolumeOverride(String deviceId, String deviceName, int volume, boolean enabled) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.volume = volume;
        this.enabled = enabled;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "VolumeOverride{" +
                "mDeviceId =" + deviceId +
                ", mDeviceName =" + deviceName +
                ", mVolume =" + volume +
                ", mbEnabled= " + enabled +
                '}';
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
