/*
 * Runnable that sends a track-data acknowledgement on one channel while holding the singleton
 * lock; a channel without a sender is skipped.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

class SendTrackDataAckTask implements Runnable {
    final PlayFiSingleton singleton;
    final int channel;
    final int ackId;

    SendTrackDataAckTask(PlayFiSingleton singleton, int channel, int ackId) {
        this.singleton = singleton;
        this.channel = channel;
        this.ackId = ackId;
    }
    @Override
    public void run() {
        synchronized(singleton) {
            if(singleton.channels[channel] != null) {
                // The command is sent with count 1, a one-item list holding an empty string, and
                // the ack id as decimal text, so 42 gives "42".
                ArrayList<String> arguments = new ArrayList<String>();
                arguments.add("");
                singleton.channels[channel].sendCommand(CommandType.TRACK_DATA_ACK, 1, arguments, Integer.toString(ackId));
            }
        }
    }

}
