/*
 * Handles the end of an episode. It sends an END consume event, stops the consume timer, clears
 * the episode state and current episode, and then asks the manager to play the next episode on the
 * current zone.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.ConsumeEvent;
import com.solrovia.playfi.sdk.siriusxm.models.ConsumeEventAction;

class EpisodeCompletionTask implements Runnable {
    final SiriusXMManager manager;

    EpisodeCompletionTask(SiriusXMManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        SiriusXmLog.logWarning(SiriusXMManager.TAG, SiriusXMManager.LOG_PREFIX + " Episode Has fully played ..... ");

        // The END event is sent before the timer stops and the state is cleared, using the
        // manager's consumeInfo as it stands at that moment.
        this.manager.sendConsumeEvent(ConsumeEvent.END, ConsumeEventAction.TUNE_OUT, this.manager.consumeInfo);
        this.manager.stopConsumeTimer();
        this.manager.clearEpisodeState();
        this.manager.currentEpisode = null;

        this.manager.playNextEpisode(false, this.manager.currentController);
    }
}
