/*
 * Timer task that polls now-playing metadata for the current radio station. It pushes a fresh Song
 * to the controller whenever the event title changes. It stops its own timer once no station is
 * set or the zone's source is no longer a radio station. It reads and updates the shared service
 * state: the current station and the last event data.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.radiodotcom.models.CurrentEventData;
import com.solrovia.playfi.sdk.radiodotcom.models.Event;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;

import java.util.TimerTask;

class NowPlayingUpdateTask extends TimerTask {
    final RadioDotComService service;
    NowPlayingUpdateTask(RadioDotComService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // Both checks are needed: a station must be selected and the zone must still be
            // playing a radio station. Otherwise the else branch stops polling.
            if (service.getCurrentStation() != null &&
                    service.controller.getPlaybackSource(service.zone) == PlaybackSource.RADIODOTCOM_STATION) {
                Station station = service.getCurrentStation();
                Event event = service.getEvent(station.getID(), "");

                if (event != null && event.getCurrentEventData() != null){
                    CurrentEventData currentEventData = event.getCurrentEventData();
                    if(!org.apache.commons.lang3.StringUtils.isBlank(currentEventData.getTitle())){
                        // Dispatches on the first fetch or when the title changed. For example, a
                        // stored title "A" and a fetched "B" store the new data and send it; a
                        // fetched "A" again falls through to the debug log.
                        if(service.getCurrentEventData() == null || currentEventData.getTitle() == null ||
                                ! currentEventData.getTitle().equals(service.getCurrentEventData().getTitle())) {
                            //title is valid
                            service.setCurrentEventData(currentEventData);

                            // Keeps the zone's current song URI and combines the station name and
                            // ID with the event's title, artist, album and image.
                            Song currMetaData = new Song(service.controller.getCurrentSong(service.zone).getSongURI(),
                                    station.getName(), "" + station.getID(), "",
                                    currentEventData.getTitle(),currentEventData.getArtist(),
                                    currentEventData.getAlbum(),currentEventData.getImageURL());

                            service.controller.sendEvent(service.zone,
                                    9932694, new Object[]{currMetaData,service.listener});
                            // Returning here skips the "already fetched" debug log below, which is
                            // reached only for a blank or unchanged title.
                            return;
                        }

                    }
                    RadioDotComLog.logDebug("PlayFiRadioDotComSingleton",
                            "Metadata for this track is already fetched. Hope so \uD83E\uDD1E\uD83C\uDFFC");
                }

            } else {
                RadioDotComLog.logInfo("PlayFiRadioDotComSingleton",
                        "stop meta data update timer as now playing station is null or current audio content source is not radio station...");
                service.stopMetadataUpdateTimer();
            }
        } catch (RadioDotComException e) {
            // A failed fetch ends this run without stopping the timer, so the next tick tries
            // again.
            RadioDotComLog.logInfo("PlayFiRadioDotComSingleton", "Unable to fetch nowplaying station metadata...");
        }
    }

}
