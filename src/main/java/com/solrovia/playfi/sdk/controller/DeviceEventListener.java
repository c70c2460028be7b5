/*
 * Callback that receives one home theater configuration together with a flags string.
 */
package com.solrovia.playfi.sdk.controller;

@Deprecated
public interface DeviceEventListener
{
    void onDeviceEvent(HomeTheaterConfig device, String flags);
}
