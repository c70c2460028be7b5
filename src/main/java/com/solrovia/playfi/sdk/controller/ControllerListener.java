package com.solrovia.playfi.sdk.controller;

/**
 * The interface registered with the PlayFiSingleton to receive updates about network population and state.
 */
public interface ControllerListener {

    /**
     * Triggered when device discovery has completed.
     */
    void onSearchComplete();

    /**
     * Triggered when a new device has been found during discovery.
     *
     * @param deviceUuid the UUID of the found device
     */
    void onDeviceFound(String deviceUuid);

    /**
     * Triggered when any attribute of the device has changed.
     *
     * @param deviceUuid the UUID of the updated device
     * @param attributeName the name of the attribute that has changed
     */
    void onDeviceUpdated(String deviceUuid, String attributeName);

    /**
     * Triggered when a device error occurs.
     *
     * @param deviceUuid the UUID of the device having the error
     * @param message an error description
     */
    void onDeviceError(String deviceUuid, String message);
}
