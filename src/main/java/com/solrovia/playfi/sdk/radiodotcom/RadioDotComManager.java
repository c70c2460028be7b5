/*
 * Public entry point for the radio service. Every browse, lookup and playback call is forwarded
 * unchanged to the RadioDotComService singleton. Error queries go to the RadioDotComErrorManager
 * singleton. The manager itself holds only the list of audio sources it registers in its
 * constructor.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.AudioSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.radiodotcom.models.CategoryDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.CurrentEventData;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.GenreDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class providing an interface to the RadioDotCom service
 */
public class RadioDotComManager {
    /**
     * Filled in the constructor with the station source first, then the episode source; getPlayers
     * returns this list itself, so callers see and change the same instance.
     */
    private final List<AudioSource> players = new ArrayList<>();
    /**
     * Captured once at construction, so all forwarding methods share one service object and its
     * current station, episode and event state.
     */
    private final RadioDotComService service = RadioDotComService.getInstance();
    /**
     * Used for the thread safe singleton process.
     * @return A thread safe instance of this Singleton class.
     */
    public static RadioDotComManager getInstance() {
        return SingletonHolder.instance;
    }
    /**
     * Arguments pass through as given; any range checks or exceptions come from the service.
     */
    public EpisodeDataSet getEpisodes(int stationId, int limit, int[] offsets) throws RadioDotComException {
        return service.getEpisodes(stationId, limit, offsets);
    }
    public MarketDataSet getMarkets() throws RadioDotComException {
        return service.getMarkets();
    }
    public List<AudioSource> getPlayers() {
        return players;
    }
    public Episode getCurrentEpisode() {
        return service.getCurrentEpisode();
    }

    public Station getCurrentStation() {
        return service.getCurrentStation();
    }

    /**
     * Holder class for singleton instance of RadioDotComManager class.
     */
    private static class SingletonHolder {
        private static final RadioDotComManager instance = new RadioDotComManager();
    }

    /**
     * Private, so instances come only from the holder; registration order fixes the order of
     * getPlayers.
     */
    private RadioDotComManager() {
        players.add(RadioDotComStationSource.getInstance());
        players.add(RadioDotComEpisodeSource.getInstance());
    }

    public Episode getEpisode(int id) throws RadioDotComException {
        return service.getEpisode(id);
    }

    public Station getStation(int id) throws RadioDotComException {
        return service.getStation(id);
    }

    public GenreDataSet getGenres(int limit, int offset) throws RadioDotComException {
        return service.getGenres(limit, offset);
    }

    public StationDataSet getStations(int max, int count, int[] ids, int[] genreIds) throws RadioDotComException {
        return service.getStations(max, count, ids, genreIds);
    }

    public MarketDataSet getMarketsFor(int limit, int offset, String[] ids) throws RadioDotComException {
        return service.getMarketsFor(limit, offset, ids);
    }

    public CategoryDataSet getCategories(int limit, int offset) throws RadioDotComException {
        return service.getCategories(limit, offset);
    }

    public PodcastDataSet getPodcasts(int limit, int offset, int[] categoryIds, int[] marketIds) throws RadioDotComException {
        return service.getPodcasts(limit, offset, categoryIds, marketIds);
    }

    /**
     * playStation, playEpisode and setListener are synchronized on the manager, so they cannot run
     * at the same time through it; the other forwarding methods are not synchronized.
     */
    public synchronized PlayerError playStation(Station station, Zone zone) {
        return service.playStation(station, zone);
    }

    public synchronized PlayerError playEpisode(Episode episode, Zone zone) {
        return service.playEpisode(episode, zone);
    }

    public synchronized void setListener(RadioDotComListener listener) {
        service.setListener(listener);
    }

    public CurrentEventData getCurrentEventData() {
        return service.getCurrentEventData();
    }

    public void setCallback(Zone z) {
        service.setCallback(z);
    }

    /**
     * Goes through setListener, so the error listener and the general listener are set by the same
     * service call.
     */
    public void setErrorListener(RadioDotComListener listener) {
        setListener(listener);
    }

    /**
     * Error state lives in the error manager singleton, not the service; getErrorZone reads from
     * the same place.
     */
    public RadioDotComResult getError() {
        return RadioDotComErrorManager.getInstance().getError();
    }

    public Zone getErrorZone() {
        return RadioDotComErrorManager.getInstance().getErrorZone();
    }
}
