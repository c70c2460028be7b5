/*
 * Saves and replays presets for the KKBox service through one eagerly built shared instance.
 * getPresetSource snapshots the current track or station from KKBoxManager into a NowPlayingInfo,
 * with metadata serialized by KKBoxSingleton. startPreset later deserializes that metadata and
 * either refetches a container's tracks through fetchTracks and fetchPlaylistTracks, or replays a
 * station. isPresetSupported reports false for track playback whose provider is missing or search,
 * and startPreset likewise skips search track lists. signIn checks the stored username against the
 * preset's and tries a credential refresh. showMessage sends an intent asking for the
 * music-service login screen.
 */
package com.solrovia.playfi.kkbox.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.ui.widgets.TrackListDataSource;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.Album;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackPlaylistDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Preset implementation for saving and playing back KKBox media.
 */

public class KKBoxPresetPlayback implements PresetPlayback, PresetMatcher {
    /**
     * Built once at class load; the private constructor below ensures getInstance always returns
     * this object.
     */
    private static final KKBoxPresetPlayback instance = new KKBoxPresetPlayback();

    private KKBoxPresetPlayback(){}

    public static KKBoxPresetPlayback getInstance() {
        return instance;
    }


    @Override
    public int getVersion(){
        return -1;
    }

    /**
     * Method that rebuilds and replays a KKBox preset on the specified {@link Zone}. Track presets are rebuilt
     * by fetching the saved container's tracks; other presets are played back as a station.
     *
     * @param preset The {@link Preset} to be played on the specified {@link Zone}.
     * @param zone The {@link Zone} where the preset should be played.
     * @return the {@link PlayerError} of the playback request, {@link PlayerError#NO_ERROR} if nothing was started
     */
    @Override
    @SuppressLint("MissingPermission")
    public PlayerError startPreset(Preset preset, Zone zone) {
        AppLog.debug("KKBoxPresetSingleton", String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", preset));
        KKBoxManager kkBoxManager = KKBoxManager.getInstance();
        PlayerError playerError = PlayerError.NO_ERROR;

        // The preset's stored type decides the branch: only KKBOX_TRACK rebuilds a track list, and
        // every other type is treated as a station.
        PlaybackSource savedPlaybackType = PlaybackSource.fromValue(preset.getType());

        try {
            if (savedPlaybackType == PlaybackSource.KKBOX_TRACK) {
                // Track presets carry a serialized PlaylistRef, whose data source picks the fetch
                // path and whose playlist type is stamped onto every fetched track.
                PlaylistRef list = (PlaylistRef)KKBoxSingleton.getInstance().deserializeMetadata(preset.getMetadata(), savedPlaybackType);
                // Search-sourced lists are skipped, so playerError stays NO_ERROR and nothing
                // plays; isPresetSupported applies the same rule when deciding whether the current
                // playback qualifies.
                if (list != null && list.getDataSource() != null && list.getDataSource() != TrackListDataSource.SEARCH) {
                    TrackDataSet tracks = fetchTracks(preset, list);
                    if (tracks != null && tracks.getTracks() != null) {
                        // Playback starts at index 0 of the fetched tracks, and the preset's
                        // shuffle flag is passed along.
                        playerError = kkBoxManager.playTracks(new ArrayList<>(Arrays.asList(tracks.getTracks())), 0, true, zone, preset.isShuffle());
                        // Shuffle and repeat mode are applied to the manager only after playTracks
                        // reports NO_ERROR, so a failed start leaves the previous settings
                        // untouched.
                        if (playerError == PlayerError.NO_ERROR) {
                            kkBoxManager.setShuffled(preset.isShuffle());
                            kkBoxManager.setRepeatMode(preset.getRepeatMode());
                        }
                    }
                }
            } else {
                // Any non-track type, including a null from fromValue, is cast to Station;
                // playStation receives whatever the deserializer returns.
                Station kkBoxStation = (Station)KKBoxSingleton.getInstance().deserializeMetadata(preset.getMetadata(), savedPlaybackType);
                playerError = kkBoxManager.playStation(kkBoxStation, zone);
            }
        } catch (KKBoxException e) {
            // The exception is printed and swallowed, and the caller gets the last value assigned
            // to playerError, which is NO_ERROR if no play call had returned.
            e.printStackTrace();
        }

        return playerError;
    }

    @Override
    public boolean loadPreset(Context context, PlayFiDevice2 device, Preset preset) {
       // The preset argument is not read. The shared KKBoxManager is initialized with the context
       // and a fixed package string only when not already initialized, and the method returns true
       // either way.
       KKBoxManager kkBoxManager = KKBoxManager.getInstance();
        if( !kkBoxManager.isInitialized()) {
            kkBoxManager.initialize(context, "com.dish.playfi");
        }
        return true;
    }

    /**
     * Method that stops playback for the given {@link Zone}.
     *
     * @param zone {@link Zone} where playback should be stopped.
     */
    @Override
    public void stopZone(Zone zone) {
        KKBoxManager.getInstance().stop(zone);
    }


    @Override
    public boolean isPresetSupported() {
        KKBoxManager kkBoxManager = KKBoxManager.getInstance();
        // Returns false only for track playback whose provider is null or decodes to SEARCH. For
        // example, KKBOX_TRACK with a SEARCH provider gives false, KKBOX_TRACK with an ALBUM
        // provider gives true, and any radio playback gives true.
        return !(kkBoxManager.getPlaybackType() == PlaybackSource.KKBOX_TRACK && (kkBoxManager.getTracksProvider() == null ||  TrackListDataSource.fromValue(kkBoxManager.getTracksProvider()) == TrackListDataSource.SEARCH));
    }


    /**
     * Method that uses KKBoxSingleton and KKBoxManager to fill out NowPlayingInfo.
     *
     * @return NowPlayingInfo object containing data extracted from KKBoxManager
     * and KKBoxSingleton, or null if the data is incomplete
     */
    @Override
    public NowPlayingInfo getPresetSource() {
        KKBoxManager kkBoxManager = KKBoxManager.getInstance();
        KKBoxSingleton kkBoxSingleton = KKBoxSingleton.getInstance();

        String nowPlayingInfoTl1 = null;
        String nowPlayingInfoTl2 = null;
        // The image path starts as an empty string rather than null, unlike the other text fields.
        String nowPlayingInfoImagePath = "";
        String nowPlayingInfoContainerId = null;
        String nowPlayingInfoMetadata = null;
        String nowPlayingInfoUsername = null;
        boolean nowPlayingInfoIsShuffled = false;
        boolean nowPlayingInfoIsSkipAllowed = false;
        boolean nowPlayingInfoIsPlaying = false;
        RepeatMode nowPlayingInfoRepeatMode = RepeatMode.REPEAT_OFF;
        boolean nowPlayingInfoIsForwardSkipAllowed = false;

        //getPlaybackType could return null if the preset was never started
        PlaybackSource savedPlaybackType = kkBoxManager.getPlaybackType();
        if (savedPlaybackType != null){
            switch (savedPlaybackType) {
            case KKBOX_TRACK: {
                Track track = kkBoxManager.getCurrentTrack();
                if (track != null) {
                    nowPlayingInfoTl1 = track.getContainerName();
                    nowPlayingInfoImagePath = track.getContainerArtUrl();
                    Album album = track.getAlbum();
                    // For a track, the container art URL is preferred; only when the track has an
                    // album and the f_2.b check on that path passes is the album's MEDIUM image
                    // used instead.
                    if (album != null && org.apache.commons.lang3.StringUtils.isEmpty(nowPlayingInfoImagePath)) {
                        nowPlayingInfoImagePath = ImageUtility.getImageUrl(album.getImages(),
                                ImageSize.MEDIUM);
                    }
                    // The second text line repeats the container name, so both lines show the same
                    // value for tracks.
                    nowPlayingInfoTl2 = track.getContainerName();
                    nowPlayingInfoContainerId = track.getContainerId();
                    // The serialized track becomes the preset metadata. Its container id, name,
                    // art URL, playlist type and provider are the fields fetchTracks restamps on
                    // replay.
                    nowPlayingInfoMetadata = kkBoxSingleton.serializeMetadata(track);
                    nowPlayingInfoIsShuffled = kkBoxManager.isShuffled();
                    nowPlayingInfoRepeatMode = kkBoxManager.getRepeatMode() != null ? kkBoxManager.getRepeatMode() : RepeatMode.REPEAT_OFF;
                    // Only track playback allows skipping; radio leaves both skip flags, shuffle
                    // and repeat at their false or REPEAT_OFF defaults.
                    nowPlayingInfoIsSkipAllowed = true;
                    nowPlayingInfoIsForwardSkipAllowed = true;
                    }
                }
                break;
            case KKBOX_RADIO: {
                Station currentStation = kkBoxManager.getCurrentStation();
                if (currentStation != null) {
                    nowPlayingInfoTl1 = currentStation.getName();
                    nowPlayingInfoImagePath = ImageUtility.getImageUrl(currentStation
                            .getImages(), ImageSize.MEDIUM);
                    if (nowPlayingInfoImagePath == null) {
                        // A station without a MEDIUM image falls back to the empty string, so
                        // radio presets never carry a null image path.
                        nowPlayingInfoImagePath = "";
                        }
                    nowPlayingInfoTl2 = currentStation.getName();
                    nowPlayingInfoContainerId = currentStation.getId();
                    nowPlayingInfoMetadata = kkBoxSingleton.serializeMetadata(currentStation);
                    }
                }
                break;
            }
            // The username is read for any non-null playback type, even when no current track or
            // station was found.
            nowPlayingInfoUsername = kkBoxManager.getUsername();
        }
        NowPlayingInfo nowPlayingInfo = null;
        // A result is built only when every text field, the container id, the metadata and the
        // username are present; otherwise null is returned, as it is when nothing has been played.
        if (nowPlayingInfoTl1 != null && nowPlayingInfoTl2 != null &&
            nowPlayingInfoContainerId != null && nowPlayingInfoMetadata != null && nowPlayingInfoUsername != null){
            // The literal empty string fills one constructor slot, and isPlaying is always false
            // here.
            nowPlayingInfo = new NowPlayingInfo(savedPlaybackType.getValue(), nowPlayingInfoTl1,
                    nowPlayingInfoImagePath, nowPlayingInfoTl2, nowPlayingInfoContainerId,
                    nowPlayingInfoMetadata, "", nowPlayingInfoUsername,
                    nowPlayingInfoIsForwardSkipAllowed, nowPlayingInfoIsShuffled,
                    nowPlayingInfoIsSkipAllowed, nowPlayingInfoRepeatMode,
                    nowPlayingInfoIsPlaying);
        }
        return nowPlayingInfo;
    }

    private  TrackDataSet fetchTracks(Preset preset, PlaylistRef list ){
        KKBoxManager kkBoxManager = KKBoxManager.getInstance();
        TrackDataSet tracks = null;
        try {
            // Only ALBUM, PLAYLIST and SONG fetch anything; any other data source leaves tracks
            // null and startPreset plays nothing. Each fetch asks for up to 500 tracks from offset
            // 0, so longer containers are cut at 500.
            switch (list.getDataSource()) {
                case ALBUM :
                    tracks = kkBoxManager.getAlbumTracks(preset.getContainerId(), 500, 0);
                    break;
                case PLAYLIST :
                    tracks = fetchPlaylistTracks(list.getPlaylistType(), preset.getContainerId(), 500, 0);
                    break;
                case SONG:
                    // The SONG path ignores the preset's container id and loads the user's
                    // collected tracks.
                    tracks = kkBoxManager.getCollectedTracks( 500, 0);
                    break;
            }

            if(tracks != null && tracks.getTracks() != null) {
                // Each track is stamped with the preset's container details so that
                // getPresetSource, which reads them back from the current track, reports the same
                // container after a replay.
                for (Track track : tracks.getTracks()) {
                    track.setContainerId(preset.getContainerId());
                    track.setContainerName(preset.getContainerName());
                    track.setPlaylistTrackType(list.getPlaylistType().getValue());
                    // The data source is stored in the same getValue form that isPresetSupported
                    // later decodes with TrackListDataSource.fromValue.
                    track.setTracksProvider(list.getDataSource().getValue());
                    track.setContainerArtUrl(preset.getContainerArtUrl());
                }
            }
        } catch (KKBoxException e) {
            // Fetch failures are printed and turned into a null result, which startPreset treats
            // as nothing to play.
            e.printStackTrace();
        }
        return tracks;
    }

    private TrackDataSet fetchPlaylistTracks(KKBoxPlayRequest.PlaylistSortType sortType,
                                               String playListId, int limit, int offset) throws KKBoxException {
        KKBoxManager kkBoxManager = KKBoxManager.getInstance();
        TrackDataSet playlistDataSet = null;
        // Sort types not listed here leave the result null. SEARCHED_PLAYLISTS,
        // COLLECTED_PLAYLISTS and DEFAULT all share the plain playlist fetch.
        switch (sortType) {
            case MY_PLAYLIST:
                // User's Playlist
                playlistDataSet = kkBoxManager.getMyPlaylistTracks(playListId, limit, offset);
                break;
            case SEARCHED_PLAYLISTS:
            case COLLECTED_PLAYLISTS:
            case DEFAULT:
                playlistDataSet = kkBoxManager.getPlaylistTracks(playListId, limit, offset);
                break;
            case NEW_HITS_PLAYLIST:
                // New Hits Playlist
                TrackPlaylistDataSet dataSet = kkBoxManager.getNewHitsPlaylist(playListId);
                if (dataSet != null) {
                    playlistDataSet = dataSet.getTrackDataSet();
                }
                break;
        }
        return playlistDataSet;
    }


    /**
     * Compares two presets by container name, container id and entries.
     *
     * @param preset a Preset object
     * @param currentPreset the Preset to compare with
     * @return boolean indicating if both presets match
     */
    @Override
    public boolean matchesPreset(Preset preset, Preset currentPreset) {
        // The speakers are compared as sets, so order and repeats do not matter. For example, entries
        // [a, b, a] and [b, a] match when name and id also match. A null container name or id on
        // the first preset throws.
        return (preset.getContainerName().equals(currentPreset.getContainerName()) &&
                preset.getContainerId().equals(currentPreset.getContainerId()) &&
                new HashSet<>(preset.getZoneUdns()).equals(new HashSet<>(currentPreset.getZoneUdns())));

    }

    /**
     * Validates whether the given user name belongs to the current user.
     *
     * @param device the current device
     * @param username full user name
     * @return the resulting sign-in state
     */
    @Override
    public PresetPlayback.SignInState signIn(PlayFiDevice2 device, String username) {
        SignInState state;

        KKBoxManager kkBoxManager = KKBoxManager.getInstance();

        // The branch depends on the f_2.a check applied to the stored username; when it passes,
        // the preset's username is not examined at all.
        if(org.apache.commons.lang3.StringUtils.isBlank(kkBoxManager.getUsername())) {
            // No user signed into KKBox service
            state = SignInState.SIGN_IN_FAILED;
        } else if (kkBoxManager.getUsername().equals(username)) {
            // Already signed in
            if(kkBoxManager.isLoggedIn()) {
                // Already logged into KKBox
                state = SignInState.SIGNED_IN;
            } else {
                // Try to refresh user's credentials
                try {
                    // A refresh counts as success only if it returns a data set whose refresh
                    // token passes the f_2.c check; a KKBoxException is mapped to SIGN_IN_FAILED
                    // and never reaches the caller.
                    LoginDataSet loginDataSet = kkBoxManager.refreshLogin();
                    if(loginDataSet != null && org.apache.commons.lang3.StringUtils.isNotBlank(loginDataSet.getRefreshToken())) {
                        state = SignInState.SIGNED_IN;
                    } else {
                        state = SignInState.SIGN_IN_FAILED;
                    }
                } catch (KKBoxException e) {
                    e.printStackTrace();
                    state = SignInState.SIGN_IN_FAILED;
                }
            }

        } else {
            // Different user name
            state = SignInState.USER_DIFFERENT;
        }
        return state;
    }

    @Override
    public void showMessage(Context context, PlayFiDevice2 device, String username, String titleText,
                            String subText, String albumArtUrl) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username",
                username);
        // The music-service extra is always KKBOX_RADIO, whatever kind of preset triggered the
        // message.
        bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", PlaybackSource.KKBOX_RADIO);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(bundle);
        // The login request is handed to the b_2 object obtained for this context, and this method
        // does nothing else.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getRequiredPermissions() {
        return null;
    }
}
