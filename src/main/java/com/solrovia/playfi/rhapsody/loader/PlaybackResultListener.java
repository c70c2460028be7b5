/*
 * Declares the single callback the loaders here call from onPostExecute with their playback type
 * and final PlayerError.
 */
package com.solrovia.playfi.rhapsody.loader;

import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyEnums;

/**
 * Callback to be notified when the playback is triggered with the result.
 */
public interface PlaybackResultListener {

    public void onPlaybackResult(RhapsodyEnums.PlaybackType playbackType, PlayerError error);
}
