/*
 * Sends one audio cue request per address of a device over the command channel in the given slot
 * of the singleton's channel array, holding the singleton's monitor as the other channel tasks
 * here do.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

class AudioCueRequestTask implements Runnable
{
    final PlayFiSingleton singleton;
    final int index;
    final PlayFiDevice2 device;

    AudioCueRequestTask(PlayFiSingleton singleton,
                        int index,
                        PlayFiDevice2 device)
    {
        this.singleton = singleton;
        this.index = index;
        this.device = device;
    }

    @Override public void run()
    {
        synchronized (singleton)
        {
            if (singleton.channels[index] != null)
            {
                for (String ip : device.getIpAddresses())
                {
                    // Each address gets its own one-element list, so each command targets a single
                    // address. A device with no addresses sends nothing.
                    ArrayList<String> ips = new ArrayList<>();
                    ips.add(ip);
                    singleton.channels[index].sendCommand(CommandType.DEVICE_AUDIO_CUE_REQUEST, 1, ips, "");
                }
            }
        }
    }
}
