/*
 * When run, sends the now-playing song of the current live station to the zone. A given track name
 * is used with the given album and an empty artist; otherwise a new DataClient is asked for the
 * station's now-playing track, and its title, artist and album are taken, with null names turned
 * into empty strings. A given cover URL is used, else a medium live-station image URL is built
 * from the station id. With no current live station, or a failed lookup, nothing is sent.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * Shows the track that a live station plays now: the names given, else the track that the
 * service tells for the station, go to the zone's metadata.
 */
class TrackReporter implements Runnable {

    private final IHeartRadioPlayback playback;
    private final String albumName;
    private final String coverUrl;
    private final String trackName;
    private final String stationName;
    private final Zone zone;

    TrackReporter(IHeartRadioPlayback playback, String albumName, String coverUrl, String trackName, String stationName, Zone zone) {
        this.playback = playback;
        this.albumName = albumName;
        this.coverUrl = coverUrl;
        this.trackName = trackName;
        this.stationName = stationName;
        this.zone = zone;
    }

    @Override
    public void run() {
        LiveStation station = playback.getCurrentLiveStation();
        if (station == null) {
            return;
        }
        String title = trackName;
        String artist = "";
        String album = albumName != null ? albumName : "";
        // An empty track name counts as none, so the service lookup runs for it too.
        if (title == null || title.isEmpty()) {
            try {
                Track track = new DataClient().getNowPlaying(station.getId());
                title = track.getTitle();
                artist = track.getArtist() != null ? track.getArtist() : "";
                album = track.getAlbum() != null ? track.getAlbum() : "";
            } catch (RuntimeException e) {
                // A RuntimeException from the lookup drops this update; no event goes to the zone.
                return;
            }
        }
        // Example: no cover and station id 123 asks ImageUtils for the medium live-station image
        // of "123".
        String image = coverUrl != null ? coverUrl : ImageUtils.getScaledImageUrl(String.valueOf(station.getId()),
                ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_MEDIUM);
        Song song = new Song(station.getNowPlayingUrl(), stationName, String.valueOf(station.getId()), playback.getUserName(),
                title, artist, album, image);
        PlayerManager.getInstance().sendEvent(zone, 9932694, new Object[]{song, PlaybackSource.IHEARTRADIO_LIVE_RADIO});
    }
}
