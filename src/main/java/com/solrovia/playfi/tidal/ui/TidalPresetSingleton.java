/*
 * Connects the TIDAL service to the preset system, acting both as the playback side (loading,
 * signing in, starting a preset, handing a zone to the manager) and as the matching side
 * (describing what is playing and comparing presets). All state lives in the shared TidalManager
 * instance, fetched afresh in every method; this class holds nothing but its single instance.
 * startPreset turns a preset's stored content type and container id into a first page of at most
 * 50 tracks through fetchTracks, stamps the preset's container data onto each track and hands the
 * list to the manager. getPresetSource goes the other way, building a NowPlayingInfo from the
 * manager's current track.
 */
package com.solrovia.playfi.tidal.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.AppBrand;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.sdk.tidal.LoginData;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalFilter;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalSortField;
import com.solrovia.playfi.sdk.tidal.TidalSortOrder;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;

import org.apache.commons.lang3.StringUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class TidalPresetSingleton implements PresetPlayback, PresetMatcher {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final TidalPresetSingleton INSTANCE = new TidalPresetSingleton();

    /**
     * Private constructor
     */
    private TidalPresetSingleton() {
    }

    public static TidalPresetSingleton getInstance() {
        return INSTANCE;
    }

    /**
     * Initializes the TIDAL SDK if needed
     *
     * @param context The Context in which the SDK is initialized
     * @param zone    The device that will be playing the preset
     * @param preset  The {@link Preset} to load
     * @return Always true
     */
    @Override
    public boolean loadPreset(Context context, PlayFiDevice2 zone, Preset preset) {
        // The manager is initialised only when not logged in, so an existing session is left
        // alone. The method returns true whether or not init was needed.
        TidalManager tidalManager = TidalManager.getInstance();
        if (!tidalManager.isLoggedIn()) {
            tidalManager.init(context, AppBrand.TIDAL);
        }
        return true;
    }

    /**
     * Returns true if the {@link TidalManager} instance has content loaded
     *
     * @return true if the {@link TidalManager} instance has content other than NO_CONTENT, false otherwise
     */
    @Override
    public boolean isPresetSupported() {
        // Support is decided solely by comparing the manager's getMediaPlayer result with
        // ContentType.NO_CONTENT.
        return TidalManager.getInstance().getMediaPlayer() != ContentType.NO_CONTENT;
    }

    /**
     * Returns a {@link NowPlayingInfo} based on the track currently playing
     *
     * @return A {@link NowPlayingInfo} based on the track currently playing, or null if there is no playing track
     */
    @Override
    public NowPlayingInfo getPresetSource() {
        TidalManager tidalManager = TidalManager.getInstance();
        int sourceServiceId = PlaybackSource.TIDAL_MEDIA.getId();

        Track currentTrack = tidalManager.getCurrentTrack();
        if (currentTrack != null) {
            String sourceName = currentTrack.getContainerName();
            String containerName = currentTrack.getContainerName();
            String contentId = currentTrack.getContainerId();
            String type = currentTrack.getContentType();
            String imageUrl = currentTrack.getContainerImageUrl();
            String userId = tidalManager.getUserId();

            // Container name, source name, container id, content type and user id must all be
            // non-null; the image url alone is optional and becomes an empty string. Any other gap
            // falls through to return null.
            if (containerName != null && sourceName != null && contentId != null && type != null && userId != null) {

                // Connection state and repeat mode are read from the manager at the moment of the
                // call, so the result reflects playback state only at that instant.
                return new NowPlayingInfo(
                        sourceServiceId,
                        containerName,
                        imageUrl != null ? imageUrl : "",
                        sourceName,
                        contentId,
                        type,
                        "",
                        userId,
                        true,
                        tidalManager.isConnected(),
                        true,
                        tidalManager.getRepeatMode(),
                        false);
            }
        }


        return null;
    }

    /**
     * Returns a {@link PresetPlayback.SignInState} based on whether the TIDAL instance is logged in or streaming
     *
     * @param zone     The device that will be signed in to
     * @param serverId The user id to compare with the signed in user
     * @return The signed in state as an {@link PresetPlayback.SignInState}
     */
    @Override
    public PresetPlayback.SignInState signIn(PlayFiDevice2 zone, String serverId) {

        TidalManager tidalManager = TidalManager.getInstance();

        // When f_2.a accepts the manager's user id, sign-in fails at once, before any comparison
        // with serverId.
        if (StringUtils.isBlank(tidalManager.getUserId())) {
            return PresetPlayback.SignInState.SIGN_IN_FAILED;
        }

        // A different user returns USER_DIFFERENT without checking tokens. For the same user,
        // active streaming is enough to count as signed in; otherwise the stored login data is
        // examined.
        if (tidalManager.getUserId().equals(serverId)) {
            if (tidalManager.isStreaming()) {
                return PresetPlayback.SignInState.SIGNED_IN;
            }

            else {
                try {
                    LoginData loginData = tidalManager.getLoginData();

                    // A TidalException while reading login data is only printed, and control falls
                    // through to SIGN_IN_FAILED.
                    if (loginData != null && StringUtils.isNotBlank(loginData.getRefreshToken())) {
                        return PresetPlayback.SignInState.SIGNED_IN;
                    }
                } catch (TidalException e) {
                    e.printStackTrace();
                }
            }
        }

        else {
            return PresetPlayback.SignInState.USER_DIFFERENT;
        }

        // Reached for the same user when neither streaming nor the login-data check succeeds.
        return PresetPlayback.SignInState.SIGN_IN_FAILED;
    }

    /**
     * Broadcasts a request to launch the TIDAL login for the preset's user
     *
     * @param zone             The device that will be playing the preset
     * @param serverId         The username to sign in with
     * @param containerName    The Name of the container that originated the preset
     * @param currentTrackName The Name of the current track being played in the preset
     * @param containerImage   The url for the container's image
     */
    @Override
    public void showMessage(Context context, PlayFiDevice2 zone, String serverId, String containerName,
                            String currentTrackName, String containerImage) {

        Intent messageIntent = new Intent();
        Bundle extras = new Bundle();

        // Only serverId and the TIDAL source are put in the intent, under the keys the login
        // launcher reads; the container and track details are not sent.
        extras.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", serverId);
        extras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", PlaybackSource.TIDAL_MEDIA);
        messageIntent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");

        messageIntent.putExtras(extras);

        LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
    }

    @Override
    public int getVersion() {
        return -1;
    }

    @Override
    public String[] getRequiredPermissions() {
        return null;
    }

    /**
     * Hands the given {@link Zone} to the current {@link TidalManager} instance
     *
     * @param zone The {@link Zone} to pass on
     */
    @Override
    public void stopZone(Zone zone) {
        // The manager stops what plays in the zone; this method does no other work.
        TidalManager.getInstance().stop(zone);
    }

    /**
     * Starts playback of a {@link Preset}
     *
     * @param preset The preset to start playing
     * @param zone   The Zone to be played
     * @return A {@link PlayerError} outlining whether the preset started playing successfully
     */
    @SuppressLint("MissingPermission")
    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {

        AppLog.debug("TidalPresetSingleton", String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", preset));

        TidalManager tidalManager = TidalManager.getInstance();

        // Starts as INVALID_URL and is returned unchanged when the content type is rejected by
        // f_2.c, when no tracks come back, or when a TidalException is thrown.
        PlayerError error = PlayerError.INVALID_URL;

        try {
            String contentType = preset.getContentType();
            if (StringUtils.isNotBlank(contentType)) {

                TrackResultSet newTracks = fetchTracks(preset);
                // An empty or missing track page leaves the error as INVALID_URL and nothing is
                // played.
                if (newTracks != null && newTracks.getTracks() != null && newTracks.getTracks().length > 0) {

                    // Overwrite container info of each track with the preset's data
                    for (Track track : newTracks.getTracks()) {
                        track.setContainerName(preset.getContainerName());
                        track.setContainerId(preset.getContainerId());
                        track.setContainerImageUrl(preset.getContainerImageUrl());
                        track.setContentTypeString(preset.getContentType());
                    }

                    // Playback always begins at index 0 of a fresh list copy; the preset's own
                    // position is applied only afterwards. Example: a preset with track index 3
                    // starts at 0, and once NO_ERROR is returned the current index is set to 3.
                    error = tidalManager.playTracks(new ArrayList<>(Arrays.asList(newTracks.getTracks())), 0, zone);

                    if (error == PlayerError.NO_ERROR) {

                        // The user id is switched to the preset's owner only after a successful
                        // start, so a failed start leaves the previous user in place.
                        tidalManager.setUserId(preset.getUserId());

                        tidalManager.setCurrentIndex(preset.getTrackIndex());
                    }
                }
            }
        } catch (TidalException e) {
            e.printStackTrace();
        }

        return error;
    }

    @Override
    public boolean matchesPreset(Preset oldPreset, Preset newPreset) {
        // All four string fields are compared with equals, read from oldPreset, and then the
        // stored track id.
        return oldPreset.getSourceName().equals(newPreset.getSourceName()) &&
                oldPreset.getContainerImageUrl().equals(newPreset.getContainerImageUrl()) &&
                oldPreset.getContainerName().equals(newPreset.getContainerName()) &&
                oldPreset.getContainerId().equals(newPreset.getContainerId()) &&
                java.util.Objects.equals(oldPreset.getTrackId(), newPreset.getTrackId());
    }

    /**
     * Fetches a list of {@link Track}s based on the given preset
     *
     * @param preset The preset for which to load the track list
     * @return The {@link TrackResultSet} containing the pertinent tracks based on the preset
     */
    private TrackResultSet fetchTracks(Preset preset) {

        TidalManager tidalManager = TidalManager.getInstance();

        // An unrecognised content type string gives null here, and the method then returns null
        // without any request.
        ContentType contentType = ContentType.fromString(preset.getContentType());

        TrackResultSet newTracks = null;
        if (contentType != null) {
            try {
                switch (contentType) {
                    case ARTIST:
                        // Artist and album ids are parsed with Long.valueOf; a non-numeric
                        // container id throws NumberFormatException, which the TidalException
                        // catch here and in startPreset does not handle.
                        newTracks = tidalManager.getArtistTracks(Long.valueOf(preset.getContainerId()), 0, 50);
                        break;
                    case ALBUM:
                        newTracks = tidalManager.getAlbumTracks(Long.valueOf(preset.getContainerId()), 0, 50);
                        break;
                    case PLAYLIST:
                        // Playlist ids stay strings; tracks are fetched in ascending playlist
                        // order, first 50 only.
                        newTracks = tidalManager.getPlaylistTracks(preset.getContainerId(), TidalSortOrder.ASC, TidalSortField.INDEX, 0, 50);
                        break;
                    case FAVORITE:
                        // Favourites ignore the preset's container id and return the first 50
                        // tracks sorted ascending by name with no filter.
                        newTracks = tidalManager.getFavoriteTracks(TidalSortOrder.ASC, TidalSortField.NAME, TidalFilter.ALL, 0, 50);
                        break;
                    case RISING:
                    case DISCOVERY:
                    case GENRE:
                    case FEATURED: {
                        // These four types share one request; the sort is derived from the content
                        // type's value, and the container id selects the content.
                        ContentSort contentSort = ContentSort.fromValue(contentType.getValue());
                        newTracks = tidalManager.getContentTracks(preset.getContainerId(), contentSort, 0, 50);
                    }
                    break;
                    // NO_CONTENT and any other type leave the result null, which startPreset
                    // treats as nothing to play.
                    case NO_CONTENT:
                    default:
                        break;
                }
            } catch (TidalException e) {
                e.printStackTrace();
            }
        }

        return newTracks;
    }
}
