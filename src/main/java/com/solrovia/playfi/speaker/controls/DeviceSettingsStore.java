package com.solrovia.playfi.speaker.controls;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * Interface used to store settings related to a PlayFi device
 */
public interface DeviceSettingsStore {

    /**
     * Gets a status to check for against a given device
     * @param device device
     * @return the status as an integer value
     */
    int getStatus(PlayFiDevice2 device);

    /**
     * Sets a status to a given device
     * @param device device
     * @param statusType status type
     */
    void setStatus(PlayFiDevice2 device, int statusType);

    /**
     * Gets a default status for a given device
     * @param device device
     * @return the default status
     */
    int getDefaultStatus(PlayFiDevice2 device);
}
