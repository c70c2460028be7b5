/*
 * Singleton Player that forwards each call to the shared StereoChannel and sometimes drops
 * arguments the channel does not take. The Zone parameters are also named controller, so where
 * they clash the field is written as this.controller.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.Player;

/**
 * Player for Dlna media. The class acts as a forwarding adapter
 * that passes player calls on to the {@link StereoChannel}.
 */
class DlnaPlayerAdapter implements Player {
    /**
     * Set once in the constructor from StereoChannel.getInstance(), and every call routes through
     * this one channel.
     */
    private com.solrovia.playfi.sdk.dlna.StereoChannel controller;

    private DlnaPlayerAdapter() {
        controller = StereoChannel.getInstance();
    }

    private static class InstanceHolder {
        private static final DlnaPlayerAdapter instance = new DlnaPlayerAdapter();
    }

    /**
     * The holder class defers construction, and with it the StereoChannel lookup, until the first
     * call.
     */
    static DlnaPlayerAdapter getInstance() {
        return DlnaPlayerAdapter.InstanceHolder.instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PlaybackAction startPlayback(PlaybackSource mediaType, Zone controller) {
        return this.controller.startPlayback(mediaType, controller);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        controller.stopPlayback();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean playFromQueue(PlaybackSource mediaType, boolean resetPosition, Zone controller) {
        // mediaType is dropped, and only resetPosition and the zone are passed on.
        return this.controller.playFromQueue(resetPosition, controller);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean previous(PlaybackSource mediaType, boolean resetPosition, Zone controller) {
        // Both mediaType and resetPosition are dropped, so the channel's playPrevious receives
        // only the zone.
        return this.controller.playPrevious(controller);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PlaybackAction next(PlaybackSource mediaType, boolean resetPosition, Zone controller) {
        return this.controller.playNext(mediaType, resetPosition, controller);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() {
        this.controller.pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resume() {
        controller.resume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void toggleShuffle() {
        // Reads the current shuffle flag and sets its inverse. It passes true as the second
        // argument, as DlnaServerManager.setShuffleEnabled also does.
        controller.setShuffle(!controller.isShuffleOn(),true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isShuffleEnabled() {
        return controller.isShuffleOn();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RepeatMode getRepeatMode() {
        return controller.getRepeatMode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean startSession(PlaybackSource mediaType, Zone controller, boolean display) {
        return this.controller.startSession(mediaType, controller, display);
    }

    /**
     * Returns no stream url.
     *
     * @param streamUrl The streamUrl that will be played, if known.
     * @param mediaType The mediaType containing a stream or data url.
     * @return An empty String.
     */
    @Override
    public String getStreamUrl(String streamUrl, PlaybackSource mediaType) {
        // Both arguments are ignored, so the same result comes back for any input.
        return "";
    }

}
