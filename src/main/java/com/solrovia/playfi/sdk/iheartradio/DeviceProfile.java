package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: DeviceProfile.
 */
public class DeviceProfile implements java.io.Serializable {
}
