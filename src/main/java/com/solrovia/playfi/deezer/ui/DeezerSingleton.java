/*
 * Holds what the Deezer screens share: the navigator with its refresh flags, the context-menu
 * action helpers, the search tab last shown, the speaker that a remote takeover chose, and the
 * playback entry points (play a list of tracks or a radio on the current zone).
 */
package com.solrovia.playfi.deezer.ui;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.deezer.tasks.PlayRadioTask;
import com.solrovia.playfi.deezer.tasks.PlayTracksTask;
import com.solrovia.playfi.deezer.ui.actions.ContentActionHandler;
import com.solrovia.playfi.deezer.ui.actions.NavigationActions;
import com.solrovia.playfi.deezer.ui.actions.RadioActions;
import com.solrovia.playfi.deezer.ui.actions.TrackActions;
import com.solrovia.playfi.deezer.ui.browse.TrackListOptions;
import com.solrovia.playfi.deezer.ui.browse.TrackLoaderTask;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.deezer.DeezerRadioMode;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import java.util.List;

public class DeezerSingleton {

    private static final DeezerSingleton INSTANCE = new DeezerSingleton();

    private final DeezerNavigator navigator = new DeezerNavigator();
    private int searchTabIndex;
    private PlayFiDevice2 speakerDevice;
    private List<PlayFiDevice2> speakerGroup;

    public static DeezerSingleton getInstance() {
        return INSTANCE;
    }

    /** Gives the navigator the context that its broadcasts need. */
    void init(Context context) {
        navigator.setContext(context);
    }

    public DeezerNavigator getNavigator() {
        return navigator;
    }

    public DeezerNavigator getCacheManager() {
        return navigator;
    }

    public DeezerNavigator getMenuHelper() {
        return navigator;
    }

    public ContentActionHandler getActionHandler(Context context) {
        return new ContentActionHandler(context);
    }

    public NavigationActions getNavigationActions(Context context) {
        return new NavigationActions(context);
    }

    public RadioActions getRadioActions(Context context) {
        return new RadioActions(context);
    }

    public TrackActions getTrackActions(Context context) {
        return new TrackActions(context);
    }

    public int getSearchTabIndex() {
        return searchTabIndex;
    }

    public void setSearchTabIndex(int searchTabIndex) {
        this.searchTabIndex = searchTabIndex;
    }

    public synchronized PlayFiDevice2 getSpeakerDevice() {
        return speakerDevice;
    }

    public synchronized List<PlayFiDevice2> getSpeakerGroup() {
        return speakerGroup;
    }

    /** The speaker (and its group) that the next play request joins first; null, null clears it. */
    public synchronized void setSpeakerDevice(PlayFiDevice2 device, List<PlayFiDevice2> group) {
        speakerDevice = device;
        speakerGroup = group;
    }

    /** A preset keeps a radio, or an artist's radio, by its id. */
    public String getPresetUri(Radio radio) {
        return String.valueOf(radio.getRadioId());
    }

    public String getPresetUri(Artist artist) {
        return String.valueOf(artist.getArtistId());
    }

    /** The radio that a preset's URI names; the user's own radio has none. */
    public Radio getRadio(String uri, DeezerRadioMode mode, PlaybackSource source) {
        if (mode == DeezerRadioMode.USER_RADIO || uri == null || uri.isEmpty()) {
            return DeezerManager.getInstance().getDefaultRadio();
        }
        Radio radio = new Radio();
        radio.setRadioId(Long.parseLong(uri));
        return radio;
    }

    /** Plays the artist's radio on the current zone. */
    public void startArtistRadio(Artist artist, LocalBroadcastManager broadcaster) {
        new PlayRadioTask(artist, broadcaster, null).execute();
    }

    public void playRadio(Artist artist, DeezerNavigator navigator) {
        if (navigator.context != null) {
            startArtistRadio(artist, LocalBroadcastManager.getInstance(navigator.context));
        }
    }

    /** Plays the artist's radio; the screen's navigator carries the broadcaster that hears the result. */
    public void playRadio(Artist artist, com.solrovia.playfi.widget.Navigator navigator) {
        startArtistRadio(artist, navigator.getBroadcastManager());
    }

    /** The task that loads a page of a track list. */
    public static Class<?> getLoaderTaskClass() {
        return TrackLoaderTask.class;
    }

    public static Class<?> getTaskClass() {
        return TrackLoaderTask.class;
    }

    public static DeezerSingleton getPlaybackHelper() {
        return INSTANCE;
    }

    public static DeezerSingleton getPlaybackLauncher() {
        return INSTANCE;
    }

    /** Plays the radio on the current zone. */
    public void playRadio(Radio radio, LocalBroadcastManager broadcaster) {
        new PlayRadioTask(radio, broadcaster, null).execute();
    }

    /** Plays the tracks on the current zone from the options' start index. */
    public void playTracks(List<Track> tracks, ContainerInfo containerInfo, LocalBroadcastManager broadcaster,
                           Class<?> loaderTaskClass, TrackListOptions options) {
        // the task hands its fifth flag on as the play flag: the tracks start at once
        new PlayTracksTask(tracks, containerInfo, options.isShuffle(), false, true, broadcaster, null)
                .execute(options.getStartIndex());
    }
}
