/*
 * Runnable that, under the singleton lock, terminates one channel's command sender, then clears
 * that channel's slot and resets its zone flags and primary speaker id.
 */
package com.solrovia.playfi.sdk.controller;

class TerminateCommandSenderTask implements Runnable {
    final PlayFiSingleton singleton;
    final int channel;

    TerminateCommandSenderTask(PlayFiSingleton singleton, int channel) {
        this.singleton = singleton;
        this.channel = channel;
    }
    @Override
    public void run() {
        synchronized(singleton) {
            try {
                singleton.channels[channel].terminate();
                // Checks isActive up to 300 times with no pause between checks; the slot is
                // cleared afterwards even if the sender is still active.
                int attemptsLeft = 300;
                while(singleton.channels[channel] != null && singleton.channels[channel].isActive() && attemptsLeft-- > 0) {
                    Logger.e("sdk", "PlayFiSingleton - waiting for CommandSenderReceiverThread to finish terminating...");
                }
                singleton.channels[channel] = null;
                singleton.clearZoneFlags(channel, true);
                singleton.setCurrentPrimarySpeakerDeviceId2((String) null, channel);
            }
            catch(Exception e) {
                Logger.b("sdk", "PlayFiSingleton - caught exception on mCommandSenderReceiver.terminate()", e);
            }
        }
    }

}
