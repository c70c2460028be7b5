package com.solrovia.playfi.kkbox.ui.callbacks;

import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.PlaybackListener;
import com.solrovia.playfi.sdk.player.PlayerError;

/**
 * Told by the KKBOX play tasks how a play request went; {@link #release()} lets go of what the
 * callback holds for playback.
 */
public interface PlaybackCallback extends PlaybackListener {

    /** A play request was carried out, with the given result. */
    default void onPlaybackResult(KKBoxPlayRequest.PlayRequestType requestType, PlayerError error) {
        onPlaybackComplete(requestType, error);
    }

    void release();
}
