/*
 * Runnable that sends a certificate-signing request command, with no arguments, on one channel's
 * sender while holding the singleton lock; an empty channel slot is skipped.
 */
package com.solrovia.playfi.sdk.controller;

class SendCertSigningRequestTask implements Runnable {
    final PlayFiSingleton singleton;
    final int channel;

    SendCertSigningRequestTask(PlayFiSingleton singleton, int channel) {
        this.singleton = singleton;
        this.channel = channel;
    }
    @Override
    public void run() {
        synchronized(singleton) {
            if(singleton.channels[channel] != null) {
                singleton.channels[channel].sendCommand(CommandType.ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST, 0, null);
            }
        }
    }

}
