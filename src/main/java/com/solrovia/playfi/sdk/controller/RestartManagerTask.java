/*
 * Shuts down the channel at the given index under the manager's lock, then clears its slot,
 * reports the termination with the restart flag and clears the slot's primary speaker id.
 */
package com.solrovia.playfi.sdk.controller;

class RestartManagerTask implements Runnable
{
    final PlayFiSingleton manager;
    final int index;
    final boolean restartFlag;

    RestartManagerTask(PlayFiSingleton manager,
                       int index,
                       boolean restartFlag)
    {
        this.manager = manager;
        this.index = index;
        this.restartFlag = restartFlag;
    }

    @Override
    public void run()
    {
        synchronized (manager)
        {
            try
            {
                // A null slot makes terminate throw; the catch below logs it and skips the
                // clearing and callbacks.
                manager.channels[index].terminate();
                int i = 0;
                // Check up to 300 times whether the CommandSenderReceiverThread has finished terminating
                while (manager.channels[index] != null && manager.channels[index].isRunning() && i < 300)
                {
                    // Each pass only counts and logs, with no pause; after 300 passes the slot is
                    // cleared whether or not the thread has stopped.
                    i++;
                    Logger.warn("sdk", "PlayFiSingleton - waiting for CommandSenderReceiverThread to finish terminating...");
                }
                manager.channels[index] = null;
                manager.onCommandSenderReceiverTerminated(index, restartFlag);
                manager.setCurrentPrimarySpeakerDeviceId2((String) null, index);
            }
            catch (Exception e)
            {
                Logger.error("sdk", "PlayFiSingleton - caught exception on mCommandSenderReceiver.terminate()", e);
            }
        }
    }
}
