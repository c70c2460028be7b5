/*
 * Runs one attempt to start TuneIn playback for a zone, using the controller's shared state. It
 * reads pendingItems, playbackType and fallbacks from the TuneInPlayback instance and starts the
 * item through TuneInPlayback.playItem. If that fails, or nothing is pending, it hands over to the
 * controller's fallback path. Only when there are no fallbacks either does it post PLAYBACK_ERROR
 * and report a failed result.
 */
package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;

class PlaybackStartTask implements Runnable {

    final TuneInPlayback controller;

    final Zone callback;

    PlaybackStartTask(TuneInPlayback controller, Zone callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void run() {
        PlayerError result = PlayerError.NO_ERROR;
        // Check to see if any items were loaded
        if (controller.pendingItems != null && !controller.pendingItems.isEmpty()) {
            try {
                // Podcast playback is built from the now-playing station data set: its header
                // title, the secondary entry's guide id and title, and the primary entry's title
                // and image. Station playback is built from the now-playing podcast's primary
                // entry.
                if (controller.playbackType == PlaybackSource.TUNEIN_PODCAST) {
                    // Podcasts
                    result = TuneInPlayback.playItem(
                            controller,
                            controller.getNowPlayingPodcast().getHeaderTitle(),
                            controller.getNowPlayingPodcast().getSecondary().getGuideId(),
                            controller.getNowPlayingPodcast().getSecondary().getTitle(),
                            controller.getNowPlayingPodcast().getPrimary().getTitle(),
                            controller.getNowPlayingPodcast().getPrimary().getImage(),
                            PlaybackSource.TUNEIN_PODCAST,
                            callback);
                } else {
                    // Stations
                    result = TuneInPlayback.playItem(
                            controller,
                            controller.getNowPlayingStation().getPrimary().getTitle(),
                            controller.getNowPlayingStation().getPrimary().getGuideId(),
                            controller.getNowPlayingStation().getPrimary().getTitle(),
                            controller.getNowPlayingStation().getPrimary().getSubtitle(),
                            controller.getNowPlayingStation().getPrimary().getImage(),
                            PlaybackSource.TUNEIN_STATION,
                            callback);
                }
            } catch (TuneInException e) {
                e.printStackTrace();
                // A TuneInException while starting becomes INVALID_URL, so the fallback check
                // below still runs.
                result = PlayerError.INVALID_URL;
            }

            // A failure with no fallbacks returns quietly. For example, a result of INVALID_URL
            // with an empty fallbacks list returns here and posts no event.
            if (result == PlayerError.NO_ERROR || controller.fallbacks == null || controller.fallbacks.isEmpty()){
                return;
            }
            controller.startFallback(controller.getCurrentStation(), callback);
        } else if (controller.fallbacks != null && !controller.fallbacks.isEmpty()) {
            controller.startFallback(controller.getCurrentStation(), callback);
        } else {
            // Reached only when nothing was pending and no fallbacks exist.
            TuneInEventDispatcher.getInstance().postEvent(TuneInEvent.PLAYBACK_ERROR, callback);
            TuneInPlayback.notifyPlaybackResult(controller, false, callback);
        }
    }
}
