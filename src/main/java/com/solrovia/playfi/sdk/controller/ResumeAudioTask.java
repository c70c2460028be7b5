/*
 * Runnable that sends a resume-audio command on one channel's command sender while holding the
 * singleton lock; it does nothing if that channel has no sender.
 */
package com.solrovia.playfi.sdk.controller;

class ResumeAudioTask implements Runnable {
    final PlayFiSingleton singleton;
    final int channel;

    ResumeAudioTask(PlayFiSingleton singleton, int channel) {
        this.singleton = singleton;
        this.channel = channel;
    }
    @Override
    public void run() {
        synchronized(singleton) {
            if(singleton.channels[channel] != null) {
                singleton.channels[channel].sendCommand(CommandType.RESUME_THE_AUDIO_REQUEST, 0, null);
            }
        }
    }

}
