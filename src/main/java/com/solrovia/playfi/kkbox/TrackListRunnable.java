/*
 * Runnable that hands a list of tracks to the shared KKBoxManager queue for the current zone. It
 * is built with the singleton and is started on its own thread, so queueing never blocks the
 * caller.
 */
package com.solrovia.playfi.kkbox;

import com.solrovia.playfi.AppSession;

import java.util.List;

class TrackListRunnable implements Runnable {
    final KKBoxSingleton singleton;
    final List tracks;

    TrackListRunnable(KKBoxSingleton kkBoxSingleton, List list) {
        this.singleton = kkBoxSingleton;
        this.tracks = list;
    }

    @Override
    public void run() {
        // The false flag and the zone from AppSession are passed as they are; the tracks are
        // queued without any filtering.
        this.singleton.kkboxApi.queueTracks(this.tracks, false, AppSession.getInstance().getCurrentZone());
    }
}
