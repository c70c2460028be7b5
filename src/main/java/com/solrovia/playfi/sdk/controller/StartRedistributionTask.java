/*
 * Sends a start-redistribution request on the channel at the given index, with the enabled flag
 * sent as the string "1" or "0", while holding the manager's monitor. An empty channel slot means
 * nothing is sent.
 */
package com.solrovia.playfi.sdk.controller;

class StartRedistributionTask implements Runnable
{
    final PlayFiSingleton manager;
    final int index;
    final boolean enabled;

    StartRedistributionTask(PlayFiSingleton manager,
                            int index,
                            boolean enabled)
    {
        this.manager = manager;
        this.index = index;
        this.enabled = enabled;
    }

    @Override public void run()
    {
        synchronized (manager)
        {
            if (manager.channels[index] != null)
            {
                String enabledString = "0";
                if (enabled)
                {
                    enabledString = "1";
                }
                manager.channels[index].sendCommand(CommandType.START_AUDIO_REDISTRIBUTION_REQUEST, 1, null, enabledString);
            }
        }
    }
}
