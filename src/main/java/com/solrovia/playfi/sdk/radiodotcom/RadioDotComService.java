/*
 * Turns each Radio.com catalogue call into a model built from the JSON that RadioDotComHttp
 * returns, and starts station or episode playback on a zone through PlayerManager. The shared
 * instance keeps the zone, the listener and what is playing in volatile fields. A successful
 * station play clears the episode and the now-playing data and starts a daemon timer running
 * NowPlayingUpdateTask; a successful episode play stops that timer and clears the station. Every
 * failed play is recorded in RadioDotComErrorManager and passed to the listener.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.radiodotcom.models.CategoryDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.CurrentEventData;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.Event;
import com.solrovia.playfi.sdk.radiodotcom.models.GenreDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

import java.util.Timer;

/**
 * The service's catalogue calls over HTTP (see {@link RadioDotComHttp}) and playback of its
 * stations and episodes on a zone, with a timer that keeps the station's now-playing data fresh.
 */
class RadioDotComService {

    private static final RadioDotComService INSTANCE = new RadioDotComService();
    /**
     * The first refresh runs at once (delay 0), then one every 15000 ms, that is 15 seconds.
     */
    private static final long METADATA_PERIOD_MS = 15000;

    /**
     * The player that both play methods hand their streams to.
     */
    final PlayerManager controller = PlayerManager.getInstance();
    /**
     * Set by setCallback and by both play methods, whether or not the play succeeds.
     */
    volatile Zone zone;
    volatile RadioDotComListener listener;
    /**
     * Each successful play sets one of currentStation and currentEpisode and clears the other, so
     * at most one of them is set.
     */
    private volatile Station currentStation;
    private volatile Episode currentEpisode;
    private volatile CurrentEventData currentEventData;
    /**
     * Touched only inside the two synchronized timer methods, so this object's lock guards it.
     */
    private Timer metadataTimer;

    static RadioDotComService getInstance() {
        return INSTANCE;
    }

    MarketDataSet getMarkets() throws RadioDotComException {
        return new MarketDataSet(RadioDotComHttp.get("/markets"));
    }

    /**
     * The market ids are joined with commas; a null array leaves the "ids" pair out.
     */
    MarketDataSet getMarketsFor(int limit, int offset, String[] ids) throws RadioDotComException {
        return new MarketDataSet(RadioDotComHttp.get("/markets", "limit", limit, "offset", offset,
                "ids", ids == null ? null : String.join(",", ids)));
    }

    GenreDataSet getGenres(int limit, int offset) throws RadioDotComException {
        return new GenreDataSet(RadioDotComHttp.get("/genres", "limit", limit, "offset", offset));
    }

    CategoryDataSet getCategories(int limit, int offset) throws RadioDotComException {
        return new CategoryDataSet(RadioDotComHttp.get("/categories", "limit", limit, "offset", offset));
    }

    /**
     * The parameter order here is offset then limit, the reverse of getMarketsFor, getGenres and
     * getCategories.
     */
    StationDataSet getStations(int offset, int limit, int[] marketIds, int[] genreIds) throws RadioDotComException {
        return new StationDataSet(RadioDotComHttp.get("/stations", "offset", offset, "limit", limit,
                "marketIds", RadioDotComHttp.ids(marketIds), "genreIds", RadioDotComHttp.ids(genreIds)));
    }

    PodcastDataSet getPodcasts(int offset, int limit, int[] categoryIds, int[] marketIds) throws RadioDotComException {
        return new PodcastDataSet(RadioDotComHttp.get("/podcasts", "offset", offset, "limit", limit,
                "categoryIds", RadioDotComHttp.ids(categoryIds), "marketIds", RadioDotComHttp.ids(marketIds)));
    }

    EpisodeDataSet getEpisodes(int offset, int limit, int[] podcastIds) throws RadioDotComException {
        return new EpisodeDataSet(RadioDotComHttp.get("/episodes", "offset", offset, "limit", limit,
                "podcastIds", RadioDotComHttp.ids(podcastIds)));
    }

    Station getStation(int id) throws RadioDotComException {
        return new Station(RadioDotComHttp.get("/stations/" + id));
    }

    Episode getEpisode(int id) throws RadioDotComException {
        return new Episode(RadioDotComHttp.get("/episodes/" + id));
    }

    /**
     * An empty filter is turned into null, so it is left out of the query just like no filter.
     */
    Event getEvent(int stationId, String filter) throws RadioDotComException {
        return new Event(RadioDotComHttp.get("/stations/" + stationId + "/event", "filter",
                filter == null || filter.isEmpty() ? null : filter));
    }

    Station getCurrentStation() {
        return currentStation;
    }

    Episode getCurrentEpisode() {
        return currentEpisode;
    }

    CurrentEventData getCurrentEventData() {
        return currentEventData;
    }

    /**
     * playStation resets this to null on success, so data of the station played before isn't kept.
     */
    void setCurrentEventData(CurrentEventData data) {
        currentEventData = data;
    }

    void setListener(RadioDotComListener listener) {
        this.listener = listener;
    }

    void setCallback(Zone zone) {
        this.zone = zone;
    }

    /**
     * Starts the station's stream on the zone; on success the station becomes current and the
     * now-playing timer starts, on failure the listener hears PLAYBACK_ERROR.
     */
    PlayerError playStation(Station station, Zone zone) {
        this.zone = zone;
        // A station model without a stream address costs one more request: station 42 asks
        // /stream/42 and takes the "url" field, which is null when the answer has none.
        String url = station.getStreamUrl();
        if (url == null) {
            try {
                url = RadioDotComHttp.get("/stream/" + station.getID()).optString("url", null);
            } catch (RadioDotComException e) {
                // A failed lookup is reported as a playback error and returned as INVALID_URL, and
                // the player is not called.
                reportError(zone);
                return PlayerError.INVALID_URL;
            }
        }
        // Same argument order as RhapsodyApi.playAt: the station name fills both the container and
        // the title slots, its id as text is the container id, and the small square logo is the
        // artwork.
        PlayerError error = controller.play(url, station.getName(), String.valueOf(station.getID()),
                "", station.getName(), "", "", station.getSquareLogoSmall(), PlaybackSource.RADIODOTCOM_STATION, zone);
        if (error == PlayerError.NO_ERROR) {
            // State changes only after the player took the stream, so a failed play leaves the
            // earlier station or episode current.
            currentStation = station;
            currentEpisode = null;
            currentEventData = null;
            // The timer method cancels any earlier timer first, so playing a second station never
            // leaves two timers running.
            startMetadataUpdateTimer();
        } else {
            reportError(zone);
        }
        return error;
    }

    PlayerError playEpisode(Episode episode, Zone zone) {
        this.zone = zone;
        // The podcast's id, not the episode's, goes into the id slot.
        PlayerError error = controller.play(episode.getMediaUrl(), episode.getTitle(), String.valueOf(episode.getPodcastID()),
                "", episode.getTitle(), "", "", episode.getImage(), PlaybackSource.RADIODOTCOM_PODCAST, zone);
        if (error == PlayerError.NO_ERROR) {
            // Stopping the timer keeps station refreshes from running while an episode plays.
            stopMetadataUpdateTimer();
            currentEpisode = episode;
            currentStation = null;
        } else {
            reportError(zone);
        }
        return error;
    }

    /**
     * The error is recorded before the listener hears of it, so a listener reading
     * RadioDotComErrorManager sees it; the listener is read once into a local so a concurrent
     * setListener(null) can't clear it between the check and the call.
     */
    private void reportError(Zone zone) {
        RadioDotComErrorManager.getInstance().setError(RadioDotComResult.PLAYBACK_ERROR, zone);
        RadioDotComListener l = listener;
        if (l != null) {
            l.onPlaybackError(RadioDotComResult.PLAYBACK_ERROR, zone);
        }
    }

    synchronized void startMetadataUpdateTimer() {
        // A cancelled Timer takes no new tasks, so each start builds a fresh one after stopping
        // the old.
        stopMetadataUpdateTimer();
        // A daemon thread, so the timer doesn't keep the process alive.
        metadataTimer = new Timer("RadioDotComMetadata", true);
        // With a period, schedule runs at fixed delay: each run is timed from when the previous
        // one actually ran, so a late run pushes the later ones back.
        metadataTimer.schedule(new NowPlayingUpdateTask(this), 0, METADATA_PERIOD_MS);
    }

    synchronized void stopMetadataUpdateTimer() {
        if (metadataTimer != null) {
            // cancel drops runs not yet started; a run already under way is left to finish.
            metadataTimer.cancel();
            metadataTimer = null;
        }
    }
}
