package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Interface to facilitate Playback of sources.
 *
 */
@Deprecated
public interface DeprecatedPlaybackController extends BasePlayerListener {

    /**
     * Plays a source on the provided {@link Zone}.
     *
     * @return true if playback was started.
     */
    boolean playSource(PlaybackSource source, Zone zone, boolean resume);

    /**
     * @return true if playing.
     */
    boolean isPlaying();

}
