package com.solrovia.playfi.juke.ui.common;

import com.solrovia.playfi.sdk.juke.JukeConstants;
import com.solrovia.playfi.sdk.player.PlayerError;

/**
 * Interface to be implemented by entities interested in Juke playback
 * callback.
 */
public interface PlaybackCallback {

    /**
     * Notification indicating that playback has changed
     *
     * @param newMode New play mode
     * @param error Error associated with playback if any
     */
    void onPlaybackChanged(JukeConstants.PlayMode newMode, PlayerError error);

}
