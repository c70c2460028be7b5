/*
 * Connects saved presets to the Deezer playback manager, with one shared instance created at class
 * load. loadPreset initialises DeezerManager, and it is the only place here that does.
 * getPresetSource reads the current playback into a NowPlayingInfo so it can be saved. startPreset
 * turns a saved preset back into either a track list or a radio and plays it on a zone. signIn and
 * showMessage check whether the stored account matches and ask for a login if needed, and
 * matchesPreset decides whether two presets are the same. All playback state is kept in the
 * DeezerManager and DeezerSingleton singletons, not in this object.
 */
package com.solrovia.playfi.deezer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.AppBrand;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.DeezerRadioMode;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.util.HashSet;
import java.util.Locale;

/**
 * PresetPlayback/Singleton implementation for handling Deezer Presets.
 */
public class DeezerPresetHandler implements PresetPlayback, PresetMatcher {
    /**
     * Built during static initialisation, so getInstance never returns null and no locking is
     * needed.
     */
    private static final DeezerPresetHandler instance = new DeezerPresetHandler();

    /**
     * Private, so the only instance is the static one above.
     */
    private DeezerPresetHandler() {
    }

    public static DeezerPresetHandler getInstance() {
        return instance;
    }

    /**
     * Initializes Deezer for preset playback.
     * @return Whether initialization was successful.
     */
    @Override
    public boolean loadPreset(Context context, PlayFiDevice2 device, Preset preset) {
        try {
            // Any DeezerException from initialisation is caught here and reported only as false;
            // the exception itself is not passed on.
            DeezerManager.getInstance().init(context, AppBrand.CURRENT_BRAND);
        } catch (DeezerException de) {
            return false;
        }
        return true;
    }

    /**
    * Determines if the content type currently in use is supported by presets.
    * @return Whether Preset support for the current content type is implemented.
    */
    @Override
    public boolean isPresetSupported() {
        DeezerManager deezerManager = DeezerManager.getInstance();
        // Only a content type that maps to SEARCH turns presets off; every other type returns
        // true.
        if (ContentType.fromValue(deezerManager.getContentType()) == ContentType.SEARCH) {
            return false;
        }

        return true;
    }

    /**
     * Gets a NowPlayingInfo containing the latest now playing information.
     * @return an instance of NowPlayingInfo, or null if it is incomplete.
     */
    @Override
    public NowPlayingInfo getPresetSource() {
        DeezerManager deezerManager = DeezerManager.getInstance();
        DeezerSingleton deezerSingleton = DeezerSingleton.getInstance();

        PlaybackSource source = deezerManager.getCurrentSource();
        if (source != null) {
            // Defaults apply to any source the switch does not handle: an empty uri, repeat off,
            // and all support flags false.
            String uri = "";
            RepeatMode repeatMode = RepeatMode.REPEAT_OFF;
            boolean supportsDeletes = false;
            boolean supportsTrackNumbers = false;
            boolean supportsReorder = false;

            // These values are read once, before the switch, so every branch uses the same values;
            // contentTitle starts as the content type and is replaced for radio.
            String username = deezerManager.getUserName();
            String containerArtUrl = deezerManager.getContainerArtUrl();
            String containerId = deezerManager.getContainerId();
            String containerName = deezerManager.getContainerName();
            String contentTitle = deezerManager.getContentType();

            switch (source) {
                case DEEZER_RADIO:
                    // DEFAULT_RADIO and ARTIST_RADIO build the uri from the current Radio or
                    // Artist. Any other mode, and a null radio or artist, leaves the uri as the
                    // empty string.
                    switch (deezerManager.getRadioType()) {
                        case DEFAULT_RADIO:
                            Radio radio = deezerManager.getCurrentRadio();
                            if (radio != null) {
                                uri = deezerSingleton.getPresetUri(radio);
                            }
                            break;
                        case ARTIST_RADIO:
                            Artist radioArtist = deezerManager.getCurrentArtist();
                            if (radioArtist != null) {
                               uri = deezerSingleton.getPresetUri(radioArtist);
                            }
                            break;
                        default:
                            break;
                    }

                    // The radio mode's string form is stored as the title. startPreset upper-cases
                    // this value and passes it to DeezerRadioMode.valueOf, so the string must
                    // match a constant name, ignoring case.
                    contentTitle = deezerManager.getRadioType().toString();
                    supportsDeletes = false;
                    supportsTrackNumbers = false;
                    break;
                case DEEZER_ARTIST:
                case DEEZER_TRACK:
                    // Track and artist presets store no uri. startPreset rebuilds their tracks
                    // from the content type and container id instead.
                    uri = "";

                    // The manager's repeat mode is copied only when it is not null; otherwise
                    // REPEAT_OFF is kept.
                    if (deezerManager.getRepeatMode() != null) {
                        repeatMode = deezerManager.getRepeatMode();
                    }
                    supportsDeletes = true;
                    supportsTrackNumbers = true;
                    break;
                default:
                    uri = "";
                    break;
            }

            // If any of these is null, the method returns null, which callers treat as incomplete.
            // containerArtUrl is not checked and may be null.
            if (containerId != null && containerName != null && contentTitle != null && uri != null && username != null) {
                // Shuffle is read from the manager at this moment, and reordering is always
                // reported as unsupported.
                return new NowPlayingInfo(source.getId(), containerName, containerArtUrl, contentTitle, containerId, contentTitle, uri, username, supportsDeletes, deezerManager.isShuffleEnabled(), supportsTrackNumbers, repeatMode, supportsReorder);
            }
        }

        return null;
    }

    /**
     * Signs in to Deezer with the given username.
     * @param username to sign in to.
     * @return the resulting sign in state.
     */
    @Override
    public SignInState signIn(PlayFiDevice2 device, String username) {
        DeezerManager deezerManager = DeezerManager.getInstance();

        // Both the check and the comparison use the username the manager already has. The argument
        // only decides whether that stored account is the one being asked for.
        if (org.apache.commons.lang3.StringUtils.isBlank(deezerManager.getUserName())) {
            // Can not log in with an empty username
            return PresetPlayback.SignInState.SIGN_IN_FAILED;
        } else if (deezerManager.getUserName().equalsIgnoreCase(username)) {
            // Logging in returning user.
            try {
                // The stored credential is looked up by the username argument. A DeezerException
                // from signing in becomes SIGN_IN_FAILED rather than being thrown.
                deezerManager.signIn(username, deezerManager.getStoredCredential(username));
                return PresetPlayback.SignInState.SIGNED_IN;
            } catch (DeezerException e) {
                return PresetPlayback.SignInState.SIGN_IN_FAILED;
            }
        } else {
            // Different user.
            return PresetPlayback.SignInState.USER_DIFFERENT;
        }
    }

    /**
     * Broadcasts a request to launch the Deezer login activity for the given username.
     * @param line1 of the dialog.
     * @param line2 of the dialog.
     * @param line3 of the dialog.
     */
    @Override
    public void showMessage(Context context, PlayFiDevice2 device, String username, String line1, String line2, String line3) {
        //All Login for Deezer is handled by launching its login activity.
        Intent protocolLoginIntent = new Intent();
        Bundle extras = new Bundle();
        // The intent carries the username and DEEZER_TRACK as the service to log in to, under the
        // keys that go with the launch-login action.
        extras.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
        extras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", PlaybackSource.DEEZER_TRACK);
        protocolLoginIntent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        protocolLoginIntent.putExtras(extras);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(protocolLoginIntent);
    }

    /**
     * @param zone Zone to stop Deezer on.
     */
    @Override
    public void stopZone(Zone zone) {
        // Stopping is passed straight to the manager; this object keeps no state for each zone.
        DeezerManager.getInstance().stopZone(zone);
    }

    /**
     * Resolves the PlaybackSource and ContentType of the preset and starts its playback.
     * @param preset to play.
     * @param zone to play on.
     * @return the playback result.
     */
    @SuppressLint("MissingPermission")
    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        AppLog.log("PandoraPresetSingleton", String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", preset));
        // The preset's source picks the path: DEEZER_TRACK and DEEZER_ARTIST rebuild a track list,
        // and every other source is played as a radio.
        PlaybackSource playbackSource = PlaybackSource.fromId(preset.getSourceId());
        TrackDataSet trackDataSet = null;
        PlayerError error = null;
        try {
            DeezerManager deezerManager = DeezerManager.getInstance();
            if (playbackSource == PlaybackSource.DEEZER_TRACK || playbackSource == PlaybackSource.DEEZER_ARTIST) {
                //Resolve ContentType
                ContentType contentType = ContentType.fromValue(preset.getType());
                // Each case fetches one page starting at offset 0 with up to 1000 tracks. A
                // content type not listed here leaves trackDataSet null, which leads to
                // INVALID_URL below.
                switch (contentType) {
                    case CHARTS:
                        trackDataSet = deezerManager.getTopTracks(0, 1000);
                        break;
                    case ALBUM:
                        // Types that depend on a container check the container id with f_2.c
                        // before parsing it as a long; if the check fails, trackDataSet stays
                        // null.
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(preset.getContainerId())) {
                            trackDataSet = deezerManager.getAlbumTracks(Long.parseLong(preset.getContainerId()), 0, 1000);
                        }
                        break;
                    case LIBRARY:
                        trackDataSet = deezerManager.getTracks(0, 1000);
                        break;
                    case ARTIST:
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(preset.getContainerId())) {
                            trackDataSet = deezerManager.getArtistTracks(Long.parseLong(preset.getContainerId()), 0, 1000);
                        }
                        break;
                    case PLAYLIST:
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(preset.getContainerId())) {
                            trackDataSet = deezerManager.getPlaylistTracks(Long.parseLong(preset.getContainerId()), 0, 1000);
                        }
                        break;
                    default:
                        break;
                }
                if (trackDataSet != null && trackDataSet.getTracks() != null) {
                    // The ContainerInfo is rebuilt from the saved preset fields, so the new
                    // playback describes the same container that was saved.
                    ContainerInfo containerInfo = new ContainerInfo(preset.getContainerId(), preset.getContainerName(), preset.getContainerArtUrl(), contentType.getValue());
                    // Playback starts at track index 0. The LIBRARY flag and the preset's shuffle
                    // setting are passed in with the tracks.
                    error = deezerManager.playTracks(trackDataSet.getTracks(), containerInfo, 0, true, contentType == ContentType.LIBRARY, zone, preset.isShuffle());
                    // Shuffle and repeat are written to the manager only after playback has
                    // started without error.
                    if (error == PlayerError.NO_ERROR) {
                        deezerManager.setShuffleEnabled(preset.isShuffle());
                        deezerManager.setRepeatMode(preset.getRepeatMode());
                    }
                } else {
                    error = PlayerError.INVALID_URL;
                }
            } else {
                // The stored type is upper-cased in the default locale to match a constant, so for
                // example "user_radio" becomes USER_RADIO. A type that matches no constant makes
                // valueOf throw IllegalArgumentException.
                DeezerRadioMode mode = DeezerRadioMode.valueOf(preset.getType().toUpperCase());
                Radio r = DeezerSingleton.getInstance().getRadio(preset.getMediaId(), mode, playbackSource);
                error = deezerManager.playRadio(r, zone);
            }
        } catch (DeezerException e) {
            // A DeezerException from any fetch or play call becomes INVALID_URL.
            error = PlayerError.INVALID_URL;
        }
        return error;
    }

    @Override
    public String[] getRequiredPermissions() {
        // Returns null, not an empty array.
        return null;
    }

    @Override
    public int getVersion() {
        return -1;
    }

    @Override
    public boolean matchesPreset(Preset preset1, Preset preset2) {
        // Only the first preset's source chooses which fields are compared.
        int presetSource1 = preset1.getSourceId();

        // The speakers are compared as sets, so order and duplicates do not matter; for example
        // [a, b, a] matches [b, a].
        HashSet<String> searchWords1 = new HashSet<>(preset1.getZoneUdns());
        HashSet<String> searchWords2 = new HashSet<>(preset2.getZoneUdns());

        PlaybackSource playbackSource = PlaybackSource.fromId(presetSource1);
        if (playbackSource == PlaybackSource.DEEZER_TRACK || playbackSource == PlaybackSource.DEEZER_ARTIST) {
            // Track and artist presets match on type and container id, the same fields startPreset
            // uses to rebuild them. Radio presets match on container name and art URL.
            return searchWords1.equals(searchWords2) && preset1.getType().equals(preset2.getType()) && preset1.getContainerId().equals(preset2.getContainerId());
        } else {
            return searchWords1.equals(searchWords2) && preset1.getContainerName().equals(preset2.getContainerName()) && preset1.getContainerArtUrl().equals(preset2.getContainerArtUrl());
        }
    }
}
