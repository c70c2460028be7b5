/*
 * Timer task that, on each run, sends a PASSIVE UPDATE consume event only while the manager's
 * current zone is playing or buffering; otherwise it sends nothing.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.ConsumeEvent;
import com.solrovia.playfi.sdk.siriusxm.models.ConsumeEventAction;

import java.util.TimerTask;

class PlaybackUpdateTimerTask extends TimerTask {
    final SiriusXMManager manager;

    PlaybackUpdateTimerTask(SiriusXMManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (this.manager.playerManager.isPlaying(this.manager.currentController) || this.manager.playerManager.isBuffering(this.manager.currentController)) {
            this.manager.sendConsumeEvent(ConsumeEvent.UPDATE, ConsumeEventAction.PASSIVE, this.manager.consumeInfo);
        }
    }
}
