/*
 * Runs one failover step for a live channel. While the manager still has stream URLs it has not
 * tried, the task restarts the same channel on the same zone. Once all URLs have been tried, it
 * gives up and reports a server error.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;

class ChannelFailoverTask implements Runnable {
    final SiriusXMManager manager;
    final Channel channel;
    final Zone controller;

    ChannelFailoverTask(SiriusXMManager manager, Channel channel, Zone controller) {
        this.manager = manager;
        this.channel = channel;
        this.controller = controller;
    }

    @Override
    public void run() {
        if(!this.manager.allUrlsTried) {
            SiriusXmLog.logInfo(SiriusXMManager.TAG, "FAILOVER_TEST : About to start secondary playback....");
            // Reads the bitrate and playback mode from the manager when the task runs. The live
            // flag is true only when the mode is LIVE, and the fourth argument is always true on
            // this path.
            this.manager.startChannelPlayback(this.channel, this.manager.bitrate, this.manager.getPlaybackMode() == SiriusXMPlaybackState.LIVE, true, controller);
        } else {
            // Every stream URL has failed: stop playback and report a server error
            SiriusXmLog.logInfo(SiriusXMManager.TAG, "FAILOVER_TEST :Stop the playback as we have tried all the urls...");
            // The zone event is posted before the error is stored, the same order isZoneSupported
            // uses when it rejects a zone.
            this.manager.playerManager.sendEvent(controller, 9932681, new Object[0]);
            ErrorManager.getInstance().reportError(new SiriusXMException(SiriusXMErrorCode.SERVER_ERROR), controller);
        }
    }
}
