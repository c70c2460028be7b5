package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: DeviceProfile.
 */
public class DeviceProfile implements java.io.Serializable {
    boolean success;

    /** Whether the device's activation went through (the user signed the device in). */
    public boolean isSuccess() {
        return success;
    }
}
