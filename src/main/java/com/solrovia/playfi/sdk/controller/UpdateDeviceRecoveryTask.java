/*
 * Sends an update-recovery request for one device on the channel at the given index, holding the
 * manager's monitor, with both extra strings passed on unchanged. An empty slot sends nothing.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

class UpdateDeviceRecoveryTask implements Runnable
{
    final PlayFiSingleton manager;
    final int index;
    final String deviceId;
    final String extra1;
    final String extra2;

    UpdateDeviceRecoveryTask(PlayFiSingleton manager,
                             int index,
                             String deviceId,
                             String extra1,
                             String extra2)
    {
        this.manager = manager;
        this.index = index;
        this.deviceId = deviceId;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    @Override public void run()
    {
        synchronized (manager)
        {
            if (manager.channels[index] != null)
            {
                ArrayList<String> ips = new ArrayList<>();
                // The device id is the single entry of the list that the other tasks fill with
                // addresses.
                ips.add(deviceId);
                manager.channels[index].sendCommand(CommandType.UPDATE_THE_DEVICE_RECOVERY_REQUEST, 1, ips, this.extra1, this.extra2);
            }
        }
    }
}
