package com.solrovia.playfi.speaker.musicservice;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Finds the music service of a service type and tells whether another zone can start music.
 */
public final class MusicServiceHelper {
    /** The zones that can play music at the same time. */
    private static final Zone[] PLAYBACK_ZONES = {Zone.ZONE_0, Zone.ZONE_1, Zone.ZONE_2, Zone.ZONE_3};
    private static final Map<ApplicationSingleton.ServiceType, Class<?>> ACTIVITIES =
            new EnumMap<>(ApplicationSingleton.ServiceType.class);

    private MusicServiceHelper() { }

    /** Records the first screen of a service's part of the app. */
    public static synchronized void register(ApplicationSingleton.ServiceType serviceType, Class<?> activityClass) {
        ACTIVITIES.put(serviceType, activityClass);
    }

    /** @return the music service of that type, opened by its registered screen (none: null) */
    public static synchronized MusicService get(ApplicationSingleton.ServiceType serviceType) {
        return new MusicService(serviceType, ACTIVITIES.get(serviceType), null);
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
