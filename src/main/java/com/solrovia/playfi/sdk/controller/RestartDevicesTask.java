/*
 * Sends the restart command for a list of devices through the channel at the given index, holding
 * the manager's monitor. Nothing is sent when that channel slot is empty.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

class RestartDevicesTask implements Runnable
{
    final PlayFiSingleton manager;
    final int index;
    final ArrayList devices;

    RestartDevicesTask(PlayFiSingleton manager,
                       int index,
                       ArrayList devices)
    {
        this.manager = manager;
        this.index = index;
        this.devices = devices;
    }

    @Override public void run()
    {
        synchronized (manager)
        {
            if (manager.channels[index] != null)
            {
                manager.channels[index].sendCommand(CommandType.RESTART_THE_DEVICES_REQUEST_COMMAND, 2, devices, "");
            }
        }
    }
}
