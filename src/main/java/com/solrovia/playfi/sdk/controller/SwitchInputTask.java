/*
 * Sends a switch-input request naming the input channel string on the channel at the given index,
 * holding the manager's monitor. Nothing is sent when that slot is empty.
 */
package com.solrovia.playfi.sdk.controller;

class SwitchInputTask implements Runnable
{
    final PlayFiSingleton manager;
    final int index;
    final String inputChannel;

    SwitchInputTask(PlayFiSingleton manager,
                    int index,
                    String inputChannel)
    {
        this.manager = manager;
        this.index = index;
        this.inputChannel = inputChannel;
    }

    @Override public void run()
    {
        synchronized (manager)
        {
            if (manager.channels[index] != null)
            {
                manager.channels[index].sendCommand(CommandType.SWITCH_INPUT_CHANNEL_REQUEST, 1, null, this.inputChannel);
            }
        }
    }
}
