/*
 * Connects the SiriusXM manager to the player through the SiriusXmHandler interface.
 * Most calls pass straight to SiriusXMManager. Playback actions are always the default policy
 * whatever the source or zone. Zone support is judged from the device the zone resolves to.
 * Rejecting a zone posts two player events and records an UNSUPPORTED_PARTNER error against that
 * zone.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackPolicy;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.SiriusXmHandler;

class SiriusXmPlayerProvider implements SiriusXmHandler {

    private SiriusXMManager manager;

    /**
     * The constructor is private, so the holder's instance is the only one, and it binds to the
     * shared SiriusXMManager when it is created.
     */
    private SiriusXmPlayerProvider() {
        manager = SiriusXMManager.getInstance();
    }

    private static class ProviderHolder {
        private static final SiriusXmPlayerProvider instance = new SiriusXmPlayerProvider();

    }

    static SiriusXmPlayerProvider getInstance() {
        return ProviderHolder.instance;
    }

    /**
     * A null item returns false without asking the manager; the zone argument is never consulted.
     */
    @Override
    public boolean canHandleItem(PlayFiDevice2 item, Zone controller) {
        boolean success = false;
        if (item != null) {
            success = manager.canHandleItem(item);
        }
        return success;
    }

    @Override
    public PlaybackAction getPlaybackAction(PlaybackSource source, Zone controller) {
        return PlaybackPolicy.DEFAULT;
    }

    @Override
    public PlaybackAction getOnlinePlaybackAction(PlaybackSource source, boolean isOnline, Zone controller) {
        return PlaybackPolicy.DEFAULT;
    }

    @Override
    public void release() {
        manager.release();
    }

    @Override
    public void stop(Zone controller) {
        manager.stop(controller);
    }

    @Override
    public int getStatus(Zone controller) {
        return manager.getStatus(controller);
    }

    /**
     * Resolves the zone to a device through PlayFiController; a zone with no device counts as
     * unsupported.
     */
    @Override
    public boolean isZoneSupported(Zone controller) {
        boolean success = false;
        PlayFiDevice2 device = PlayFiController.getInstance().getZoneDevice(controller);
        if (device != null) {
            success = manager.canPlayItem(device);
        }
        // On rejection, both events are posted before the error is stored, and reportError also
        // queues the listener notifier if a listener is set.
        if (!success) {
            PlayerManager.getInstance().dispatch(391808, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", controller});
            PlayerManager.getInstance().sendEvent(controller, 9932681, new Object[0]);
            ErrorManager.getInstance().reportError(new SiriusXMException(SiriusXMErrorCode.UNSUPPORTED_PARTNER), controller);
        }
        return success;
    }

    @Override
    public boolean matchesSource(PlaybackSource source, Zone controller, boolean ignoreSource) {
        return manager.matchesSource(source, controller, ignoreSource);
    }

    /**
     * The source argument is ignored; only the identity string is passed on.
     */
    @Override
    public String resolveIdentity(String identity, PlaybackSource source) {
        return manager.resolveIdentity(identity);
    }
}
