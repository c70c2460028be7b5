/*
 * State that the Rhapsody screens share: the speaker that the next playback goes to (with the
 * other speakers of its group), and what was browsed for each container or station that plays,
 * kept under a key so that a preset of it can load the same tracks again.
 */
package com.solrovia.playfi.rhapsody.ui;

import com.solrovia.playfi.rhapsody.loader.ContainerTrackLoader;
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
