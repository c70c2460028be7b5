package com.solrovia.playfi.dlna.ui.callbacks;

import com.solrovia.playfi.sdk.player.PlayerError;

/**
 * Told how a DLNA play request ended, with the container that the first item came from (for a
 * preset of it).
 */
public interface PlaybackResultCallback {

    void onPlaybackResult(PlayerError error, String containerName, String containerPath, String containerArtUrl);
}
