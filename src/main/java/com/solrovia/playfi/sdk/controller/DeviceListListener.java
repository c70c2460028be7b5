/*
 * Callbacks for the home theater configuration list: one for any change, and one each for
 * additions, removals and updates.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

@Deprecated
public interface DeviceListListener
{
    void onDeviceListChanged(List<HomeTheaterConfig> devices);

    void onDeviceAdded(List<HomeTheaterConfig> devices);

    void onDeviceRemoved(List<HomeTheaterConfig> devices);

    void onDeviceUpdated(List<HomeTheaterConfig> devices);
}
