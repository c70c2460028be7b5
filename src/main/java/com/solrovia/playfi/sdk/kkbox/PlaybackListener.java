/*
 * Told when a KKBOX play request (tracks or a station) has been carried out.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.player.PlayerError;

public interface PlaybackListener {

    void onPlaybackComplete(KKBoxPlayRequest.PlayRequestType requestType, PlayerError error);
}
