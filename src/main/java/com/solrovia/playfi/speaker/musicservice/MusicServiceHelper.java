package com.solrovia.playfi.speaker.musicservice;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * Finds the music service of a service type and tells whether another zone can start music.
 */
public final class MusicServiceHelper {
    /** The zones that can play music at the same time. */
    private static final Zone[] PLAYBACK_ZONES = {Zone.ZONE_0, Zone.ZONE_1, Zone.ZONE_2, Zone.ZONE_3};

    private MusicServiceHelper() { }

    /** @return the music service of that type, opened by its root screen (see ApplicationSingleton; none: null) */
    public static MusicService get(ApplicationSingleton.ServiceType serviceType) {
        return new MusicService(serviceType, ApplicationSingleton.getServiceActivityClass(serviceType), null);
    }

    /** @return whether every zone already plays (or holds paused) music */
    public static boolean isMaxZonesReached() {
        PlayerManager playerManager = PlayerManager.getInstance();
        for (Zone zone : PLAYBACK_ZONES) {
            if (!playerManager.isPlaying(zone) && !playerManager.isPaused(zone)) {
                return false;
            }
        }
        return true;
    }
}
