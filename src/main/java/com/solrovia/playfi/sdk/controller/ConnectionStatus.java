package com.solrovia.playfi.sdk.controller;

/**
 * Indicates the current pairing status of a PlayFi device.
 */
public enum ConnectionStatus {

    /**
     * The PlayFi devices is not currently a member of any link or pair. Indicates that the device is available to
     * form a new link or pair.
     */
    AVAILABLE_TO_PAIR_OR_LINK,

    /**
     * The PlayFi device is linked to another device.
     */
    LINKED_TO_OTHER_DEVICE,

    /**
     * The PlayFi device is paired to another device.
     */
    PAIRED_TO_OTHER_DEVICE,

    /**
     * Bluetooth is connected between the PlayFi device and its originally paired Bluetooth source device.
     */
    CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE,

    /**
     * Bluetooth is connected between the PlayFi device and another Bluetooth source device.
     */
    CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE,

    /**
     * The auxiliary input is connected to the speaker.
     */
    AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER,

    COMMUNICATION_LOST

}
