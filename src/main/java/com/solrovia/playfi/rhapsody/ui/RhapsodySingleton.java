/*
 * State that the Rhapsody screens share: the speaker that the next playback goes to (with the
 * other speakers of its group), and what was browsed for each container or station that plays,
 * kept under a key so that a preset of it can load the same tracks again.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.rhapsody.loader.ContainerTrackLoader;
import com.solrovia.playfi.rhapsody.loader.RadioStationLoader;
import com.solrovia.playfi.rhapsody.loader.TrackListLoader;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyEnums;
import com.solrovia.playfi.searchhistory.SearchHistoryStore;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyItem;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RhapsodySingleton {

    private static final RhapsodySingleton INSTANCE = new RhapsodySingleton();

    /** Browse states (tracks) and stations (radio), under their keys. */
    private final Map<String, Object> items = new ConcurrentHashMap<>();

    private final FragmentNavigator fragmentNavigator = new FragmentNavigator();

    /** The results tab last selected in the search: 0 artists, 1 albums, 2 tracks. */
    private int searchTabIndex;
    private int popularTab;
    private SearchHistoryStore searchHistory;

    private PlayFiDevice2 outputDevice;
    private List<PlayFiDevice2> outputGroupDevices;

    private RhapsodySingleton() {
    }

    public static RhapsodySingleton getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps how the track's container was browsed (its list kind, container kind and whether it is
     * an album of the user's library) under the container's id.
     *
     * @return the key, or null for a track without a container
     */
    public String getKey(RhapsodyTrack track) {
        String key = track.getContainerId();
        if (key == null) {
            return null;
        }
        RhapsodyBrowseState state = new RhapsodyBrowseState();
        state.setProviderName(track.getSource());
        state.setSortType(ContainerTrackLoader.ContainerType.fromValue(track.getContentTypeString()));
        state.setEnabled(track.isUserLibALbum());
        items.put(key, state);
        return key;
    }

    /**
     * Keeps the station under its id.
     *
     * @return the key, or null for a station without an id
     */
    public String getKey(RhapsodyItem station) {
        String key = station.getId();
        if (key == null) {
            return null;
        }
        RhapsodyStation kept;
        if (station instanceof RhapsodyStation) {
            kept = (RhapsodyStation) station;
        } else {
            kept = new RhapsodyStation();
            kept.setId(station.getId());
            kept.setName(station.getName());
        }
        items.put(key, kept);
        return key;
    }

    /**
     * @return what is kept under the key: a {@link RhapsodyStation} for radio, a
     * {@link RhapsodyBrowseState} for tracks; null when nothing of that kind is kept
     */
    public Object getItem(String key, PlaybackSource source) {
        Object item = key == null ? null : items.get(key);
        if (source == PlaybackSource.RHAPSODY_RADIO) {
            return item instanceof RhapsodyStation ? item : null;
        }
        return item instanceof RhapsodyBrowseState ? item : null;
    }

    /** @return which screens must load their data again */
    public FragmentNavigator getFragmentNavigator() {
        return fragmentNavigator;
    }

    /** @return the album actions (queue, playlist, library) of a screen in the given context */
    public RhapsodyMyMusicActions getMyMusicActions(Context context) {
        return new RhapsodyMyMusicActions(context);
    }

    /** @return the track actions (queue, playlist, library, favourites) of a screen in the given context */
    public TracksContextMenuManager getTrackActions(Context context) {
        return new TracksContextMenuManager(context);
    }

    /** @return the task that loads a page of a track list, set up through its WidgetCallback calls */
    public Class<?> getLoadTaskClass() {
        return TrackListLoadTask.class;
    }

    /** @return the zone that the current playback goes to */
    public Zone getTargetZone() {
        return ApplicationSingleton.getInstance().getCurrentZone();
    }

    /**
     * Plays the tracks on the current zone (or the chosen output speaker) from startIndex; the
     * loader tells the screens through the broadcaster.
     *
     * @param playFromStart whether a shuffled play starts from the first track
     * @param popNowPlayingQueue whether the now playing screen closes the queue it was opened from
     */
    public void playTrackList(LocalBroadcastManager broadcaster, List<RhapsodyTrack> tracks, boolean playFromStart,
                              int startIndex, boolean popNowPlayingQueue) {
        new TrackListLoader(tracks, broadcaster, null, popNowPlayingQueue, playFromStart).execute(startIndex);
    }

    /** Plays the station as radio on the current zone (or the chosen output speaker). */
    public void playStation(LocalBroadcastManager broadcaster, RhapsodyStation station, Zone zone, RhapsodyEnums.PlaybackType type) {
        new RadioStationLoader(station, broadcaster, null).execute(0);
    }

    /** @return the tab of the popular screen last selected */
    public int getPopularTab() {
        return popularTab;
    }

    public void setPopularTab(int popularTab) {
        this.popularTab = popularTab;
    }

    public int getSearchTabIndex() {
        return searchTabIndex;
    }

    /** Keeps the results tab last selected. @return this, for a call that follows */
    public RhapsodySingleton setSearchTabIndex(int searchTabIndex) {
        this.searchTabIndex = searchTabIndex;
        return this;
    }

    /** @return the store of the searches that the users made, opened on first use */
    public synchronized SearchHistoryStore getSearchHistoryDataSource(Context context) {
        if (searchHistory == null) {
            searchHistory = new SearchHistoryStore(context.getApplicationContext());
        }
        return searchHistory;
    }

    /** Keeps the search of the user under the results tab; nothing is kept before the store was opened. */
    public synchronized void addSearchHistory(String query, int tabIndex, String userId) {
        if (searchHistory != null) {
            searchHistory.addSearch(query, tabIndex, userId);
        }
    }

    /** Forgets the searches of the user. */
    public synchronized void clearSearchHistory(String userId) {
        if (searchHistory != null) {
            searchHistory.clearHistory(userId);
        }
    }

    /** @return the station actions (library) of a screen in the given context */
    public LibraryManager getLibraryManager(Context context) {
        return new LibraryManager(context);
    }

    /** @return the speaker that the next playback goes to, null for the current zone */
    public PlayFiDevice2 getOutputDevice() {
        return outputDevice;
    }

    /** @return the speakers grouped with the output speaker, or null */
    public List<PlayFiDevice2> getOutputGroupDevices() {
        return outputGroupDevices;
    }

    /** Chooses the speaker (and its group) for the next playback; nulls go back to the current zone. */
    public void setOutputDevices(PlayFiDevice2 device, List<PlayFiDevice2> groupDevices) {
        outputDevice = device;
        outputGroupDevices = groupDevices;
    }
}
