/*
 * Adapts the Deezer backend to the player's DeezerHandler interface. A lazily created singleton
 * holds the shared SettingsManager instance and forwards each playback call to it. Some interface
 * arguments are dropped: getPlayable and playNow ignore the zone, and resolveUrl ignores the item,
 * so the backend answers those from its own state.
 */
package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.DeezerHandler;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackSource;

class DeezerPlaybackManager implements DeezerHandler {
    /**
     * Assigned once in the private constructor; all playback state lives in the backend, none
     * here.
     */
    private SettingsManager backend;

    private static class PlaybackManagerHolder {
        private static final DeezerPlaybackManager INSTANCE = new DeezerPlaybackManager();
    }

    static DeezerPlaybackManager getInstance() {
        return DeezerPlaybackManager.PlaybackManagerHolder.INSTANCE;
    }

    private DeezerPlaybackManager() {
        backend = SettingsManager.getInstance();
    }

    @Override
    public PlaybackAction getPlayable(PlaybackSource item, Zone zone) {
        return backend.getPlayable(item);
    }

    @Override
    public void stop() {
        backend.stop();
    }

    @Override
    public boolean play(PlaybackSource item, boolean play_now, Zone zone) {
        return backend.play(item, play_now, zone);
    }

    @Override
    public PlaybackAction playNow(PlaybackSource item, boolean play_now, Zone zone) {
        return backend.playNow(item, play_now);
    }

    @Override
    public void clearQueue() {
        backend.clearQueue();
    }

    @Override
    public void next() {
        backend.next();
    }

    @Override
    public boolean playWithOptions(PlaybackSource item, Zone zone, boolean alwaysAddToQueue) {
        return backend.playWithOptions(item, zone, alwaysAddToQueue);
    }

    @Override
    public boolean canPlay(PlaybackSource item, boolean play_now, Zone zone) {
        return backend.canPlay(item, play_now, zone);
    }

    /**
     * Toggling reads the backend flag and writes back its inverse, e.g. false becomes true. No
     * copy of the flag is kept here, so isShuffleEnabled always reflects the backend.
     */
    @Override
    public void toggleShuffle() {
        backend.setShuffleEnabled(!backend.isShuffleEnabled());
    }

    @Override
    public boolean isShuffleEnabled() {
        return backend.isShuffleEnabled();
    }

    @Override
    public RepeatMode getRepeatMode() {
        return backend.getRepeatMode();
    }

    @Override
    public String resolveUrl(String partialUrl, PlaybackSource item) {
        return backend.resolveUrl(partialUrl);
    }
}
