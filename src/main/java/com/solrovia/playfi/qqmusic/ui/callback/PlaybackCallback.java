package com.solrovia.playfi.qqmusic.ui.callback;

import com.solrovia.playfi.sdk.player.PlayerError;

/**
 * Told how a play request of the QQ Music screens ended.
 */
public interface PlaybackCallback {

    void onPlayResult(PlayerError error);
}
