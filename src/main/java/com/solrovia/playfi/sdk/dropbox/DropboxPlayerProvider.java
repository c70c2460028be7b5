/*
 * Adapts the Dropbox controller to the PlayerProvider interface that the player layer uses.
 * Support, resume, player creation, preparation and release calls are passed straight to the
 * DropboxController captured at construction. The PlaybackSource argument is dropped wherever the
 * controller method does not take it. The holder class makes the provider a lazily created
 * singleton.
 */
package com.solrovia.playfi.sdk.dropbox;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerProvider;

/**
 * Class used for handling Dropbox music source playback.
 *
 */
class DropboxPlayerProvider implements PlayerProvider {

    private DropboxController controller;

    /**
     * Gets a singleton instance.
     *
     * @return A singleton instance of DropboxPlayerProvider.
     */
    static DropboxPlayerProvider getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private constructor for singleton.
     */
    private DropboxPlayerProvider() {
        // The controller is captured once here, and because this class is a singleton, all
        // provider calls go through that one reference.
        controller = DropboxController.getInstance();
    }

    @Override
    public boolean isSupported(PlaybackSource source, boolean isGroup, Zone session) {
        // The source argument is ignored, so support depends only on the group flag and the
        // session.
        return controller.isSupported(isGroup, session);
    }

    @Override
    public boolean canResume(PlaybackSource source, boolean isGroup, Zone session) {
        // As with isSupported, resumability is decided without looking at the source.
        return controller.canResume(isGroup, session);
    }

    @Override
    public PlaybackAction createPlayer(PlaybackSource source, Zone session) {
        return controller.createPlayer(source, session);
    }

    @Override
    public PlaybackAction createPlayerWithFlag(PlaybackSource source, boolean firstConnect, Zone session) {
        return controller.createPlayerWithFlag(source, firstConnect, session);
    }

    @Override
    public void release() {
        controller.release();
    }

    @Override
    public String getSessionId(String applicationName, PlaybackSource mediaSessionComponent) {
        return "";
    }

    @Override
    public boolean prepare(PlaybackSource source, Zone session, boolean isGroup) {
        // The argument order changes here: the controller receives source, session, then isGroup.
        return controller.prepare(source, session, isGroup);
    }

    /**
     * Holder class for the instance.
     */
    private static class InstanceHolder {
        private static final DropboxPlayerProvider instance = new DropboxPlayerProvider();
    }
}
