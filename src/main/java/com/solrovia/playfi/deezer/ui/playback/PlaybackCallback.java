package com.solrovia.playfi.deezer.ui.playback;

import com.solrovia.playfi.sdk.player.PlayerError;

/**
 * Told of the result of a Deezer play request once it has finished.
 */
public interface PlaybackCallback {
    void onPlaybackResult(PlayerError result);
}
