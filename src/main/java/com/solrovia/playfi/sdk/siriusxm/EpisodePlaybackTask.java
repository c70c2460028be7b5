/*
 * Starts one episode on a zone. The bitrate and resume position are read from the manager when the
 * task runs, not when it is built, so later changes to them take effect.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;

class EpisodePlaybackTask implements Runnable {
    final SiriusXMManager manager;
    final Episode episode;
    final Zone controller;

    EpisodePlaybackTask(SiriusXMManager manager, Episode episode, Zone controller) {
        this.manager = manager;
        this.episode = episode;
        this.controller = controller;
    }

    @Override
    public void run() {
        this.manager.startEpisodePlayback(episode, this.manager.bitrate, this.manager.resumePosition, controller);
    }
}
