/*
 * Keeps two maps in AppSession in step as the player reports that a zone's audio source has
 * changed. zoneToService maps a zone to its service, and serviceZones maps a service to its zone.
 * Each source is turned into a service type, the change is logged, and the old pairing of that
 * zone is replaced by the new one.
 */
package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerCallback;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * PlayerCallback implementation that keeps the zone and service maps of the AppSession up to date
 * when the audio content source of a zone changes.
 */
class AudioSourceChangeListener implements PlayerCallback {

    /**
     * AppSession whose zone and service maps are updated
     */
    final AppSession playerHub;

    /**
     * Construct an instance of the PlayerCallback to listen for audio content source changes.
     * @param playerHub AppSession whose zone and service maps are updated.
     */
    AudioSourceChangeListener(AppSession playerHub) {
        this.playerHub = playerHub;
    }

    @Override
    public void onAudioContentSourceChanged(Zone controller, PlaybackSource previousSource, PlaybackSource source) {
        AppSession.ServiceType previousService = AppSession.getServiceForSource(previousSource);
        AppSession.ServiceType service = AppSession.getServiceForSource(source);

        AppLog.logInfo("com.solrovia.playfi", "PlayingService - onAudioContentSourceChanged - zone: " + controller +
                ", previousSource: " + previousSource + ", previousService: " + previousService + ", currentSource: " +
                source + ", currentService: " + service);

        // The maps are updated for any real source. For NO_MUSIC_SOURCE they are updated only when
        // the player reports no current source for the zone; otherwise the existing pairing is
        // kept.
        if (source != PlaybackSource.NO_MUSIC_SOURCE || PlayerManager.getInstance().getCurrentSource(controller) == null) {
            // Removes the zone's old service from zoneToService, then removes that service from
            // serviceZones. For example, zone A moving from PANDORA to DEEZER drops A→PANDORA and
            // PANDORA→A before DEEZER→A and A→DEEZER are added.
            playerHub.serviceZones.remove(playerHub.zoneToService.remove(controller));
            // put overwrites, so serviceZones holds one zone per service; a second zone on the
            // same service replaces the first there.
            playerHub.serviceZones.put(service, controller);
            playerHub.zoneToService.put(controller, service);
        }
    }

}
