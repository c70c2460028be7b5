/*
 * Starts playback of a tapped queue track in the current zone and reloads the queue.
 */
package com.solrovia.playfi.mediabrowser.ui.nowplaying;

import com.solrovia.playfi.media.MediaController;
import android.view.View;

import com.solrovia.playfi.sdk.controller.Song;

/**
 * Click listener that selects the clicked queue track for playback, only once, and reloads the queue.
 */
class TrackClickListener extends butterknife.internal.DebouncingOnClickListener {
    final Song track;
    final int position;
    final NowPlayingQueueFragment owner;
    /**
     * Per-instance flag: after the first click, later clicks on this listener do nothing, even
     * after the debounce window has passed.
     */
    private boolean clicked = false;

    TrackClickListener(NowPlayingQueueFragment owner, Song track, int position) {
        this.owner = owner;
        this.track = track;
        this.position = position;
    }

    @Override
    public void doClick(View v) {
        if (!clicked) {
            clicked = true;
            // The position is passed along with the track, so the controller knows which queue
            // entry was tapped.
            MediaController.getInstance().selectTrack(track, position, owner.appSettings.getCurrentZone());
            owner.loadQueue();
        }
    }
}
