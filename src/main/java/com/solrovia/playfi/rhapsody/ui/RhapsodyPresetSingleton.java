/*
 * Connects saved presets to the Rhapsody source. It snapshots what is playing as a NowPlayingInfo
 * for saving, checks whether a recalled preset belongs to the stored account, restarts playback
 * from a saved Preset, and decides whether two presets are the same. The class keeps no fields
 * beyond its single instance and works through the shared RhapsodyApi and RhapsodySingleton
 * instances. For track presets, startPreset resolves the saved RhapsodyBrowseState by source key.
 * POST content has its container's tracks fetched directly, and other providers go through
 * loadTracksForPreset, which picks the query by provider. Both paths stamp each track with the
 * preset's container details before playTracks. Other sources are resolved to a RhapsodyStation
 * and played directly.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.AppBrand;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.rhapsody.loader.ContainerTrackLoader.ContainerType;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyItem;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

import org.apache.commons.lang3.StringUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Preset hooks for the Rhapsody source. It captures what is playing as a NowPlayingInfo, checks
 * the account when a preset is recalled, and starts playback of a saved preset.
 */
public class RhapsodyPresetSingleton implements PresetMatcher, PresetPlayback {

    /**
     * Created eagerly in the static initializer, so getInstance never returns null and no lazy
     * initialization is needed.
     */
    private static final RhapsodyPresetSingleton instance;

    static {
        instance = new RhapsodyPresetSingleton();
    }

    private RhapsodyPresetSingleton() {
    }

    public static RhapsodyPresetSingleton getInstance() {
        return instance;
    }

    @Override
    public String[] getRequiredPermissions() {
        // This source asks for no permissions, and the answer is null rather than an empty array.
        return null;
    }

    @Override
    public boolean loadPreset(Context context, PlayFiDevice2 presetDevice, Preset preset) {
        // Sign-in is only started when the API reports no authentication, and true is returned
        // either way, so the result does not say whether sign-in succeeded.
        RhapsodyApi rhapsodyService = RhapsodyApi.getInstance();

        //Do any preset playback initialization here
        if (!rhapsodyService.isAuthenticated()) {
            rhapsodyService.signIn(context, AppBrand.brand);
        }

        return true;
    }

    @Override
    public boolean isPresetSupported() {
        RhapsodyApi rhapsodyService = RhapsodyApi.getInstance();
        // Presets count as supported only while a non-blank user id is stored; isBlank treats
        // null, empty and whitespace-only ids alike as missing.
        return !StringUtils.isBlank(rhapsodyService.getUserId());
    }

    @Override
    public NowPlayingInfo getPresetSource() {
        RhapsodyApi rhapsodyService = RhapsodyApi.getInstance();
        RhapsodySingleton rhapsodySingleton = RhapsodySingleton.getInstance();

        // With no current source the method falls straight through to returning null.
        PlaybackSource currentSource = rhapsodyService.getCurrentSource();
        if (currentSource != null) {
            String sourceId = null;
            String name = null;
            String imageUrl = "";
            String containerName = null;
            String containerId = null;
            String extra = "";
            // These three flags and the repeat mode keep their false and REPEAT_OFF defaults for
            // radio; only the track case changes them.
            boolean allTracksInContainerGTreatedAsContainer = false;
            boolean isShuffleEnabledGTreatedAsContainer = false;
            boolean isRepeatModeEnabledGTreatedAsContainer = false;
            RepeatMode repeatMode = RepeatMode.REPEAT_OFF;

            switch (currentSource) {
                case RHAPSODY_TRACK: {
                    // A track snapshot records the track's container rather than the track itself:
                    // name, art and container id come from the container, and only sourceId is
                    // derived from the track through RhapsodySingleton.getKey.
                    RhapsodyTrack track = rhapsodyService.getCurrentTrack();
                    if (track != null) {
                        name = track.getContainerName();
                        imageUrl = track.getContainerImageUrl();
                        containerId = track.getContainerId();
                        sourceId = rhapsodySingleton.getKey(track);
                        containerName = name;
                    }

                    // These values are set even when there is no current track; name then stays
                    // null and the check below discards the snapshot anyway.
                    allTracksInContainerGTreatedAsContainer = true;
                    isShuffleEnabledGTreatedAsContainer = rhapsodyService.isShuffleEnabled();
                    repeatMode = rhapsodyService.getRepeatMode();
                    isRepeatModeEnabledGTreatedAsContainer = true;
                    break;
                }
                case RHAPSODY_RADIO: {
                    RhapsodyItem station = rhapsodyService.getCurrentStation();
                    if (station != null) {
                        name = station.getName();
                        imageUrl = rhapsodyService.getStationImageUrl(station.getId());
                        sourceId = rhapsodySingleton.getKey(station);
                    }
                    // A station has no container, so empty strings are stored; they must be
                    // non-null to pass the check below.
                    containerName = "";
                    containerId = "";
                    break;
                }
            }

            String userName = rhapsodyService.getUsername();
            // A snapshot is built only when all five identifying values are non-null; a track
            // without a container id, or no stored username, yields null instead of a partial
            // NowPlayingInfo. imageUrl and extra are not checked.
            if (name != null && containerName != null && containerId != null && sourceId != null &&
                    userName != null) {
                return new NowPlayingInfo(currentSource.getValue(),
                        name, imageUrl,
                        containerName,
                        containerId,
                        sourceId,
                        extra,
                        userName,
                        allTracksInContainerGTreatedAsContainer,
                        isShuffleEnabledGTreatedAsContainer,
                        isRepeatModeEnabledGTreatedAsContainer,
                        repeatMode,
                        false);
            }
        }
        return null;
    }

    @Override
    public SignInState signIn(PlayFiDevice2 presetDevice, String userId) {
        // The checks run in order: a blank stored username fails, a different stored username
        // gives USER_DIFFERENT, an active session succeeds, and only then is a token requested for
        // userId and stored. For example, a preset saved by user "a" and recalled while "b" is
        // stored returns USER_DIFFERENT without requesting a token.
        RhapsodyApi rhapsodyService = RhapsodyApi.getInstance();
        if (StringUtils.isBlank(rhapsodyService.getUsername())) {
            return SignInState.SIGN_IN_FAILED;
        } else if (!rhapsodyService.getUsername().equals(userId)) {
            return SignInState.USER_DIFFERENT;
        } else if (rhapsodyService.isSignedIn()) {
            return SignInState.SIGNED_IN;
        } else {
            try {
                String connectToken = rhapsodyService.getToken(userId);

                if (connectToken != null) {
                    rhapsodyService.storeToken(userId, connectToken);
                    return SignInState.SIGNED_IN;
                }
            } catch (RhapsodyException e) {
                e.printStackTrace();
            }

            return SignInState.SIGN_IN_FAILED;
        }
    }

    @Override
    public void showMessage(Context context, PlayFiDevice2 presetDevice, String sourceId, String containerId, String itemId, String associatedInfo) {
        // Sends a local broadcast with the music-service login action for the Rhapsody track
        // source. Only sourceId is forwarded, under the username extra; presetDevice, containerId,
        // itemId and associatedInfo are not used.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", sourceId);
        bundle.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", PlaybackSource.RHAPSODY_TRACK);
        intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void stopZone(Zone zone) {
        RhapsodyApi rhapsodyService = RhapsodyApi.getInstance();
        // The zone is passed to RhapsodyApi.setZone and nothing else is done here.
        rhapsodyService.setZone(zone);
    }

    @SuppressLint("MissingPermission")
    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        AppLog.logDeveloper("RhapsodyPresetSingleton",
                String.format(Locale.getDefault(), "startPlaybackOfService - preset %s", preset));
        RhapsodyApi rhapsodyService = RhapsodyApi.getInstance();
        // Track paths that cannot start playback return this INVALID_URL default: an unknown
        // browse state, an empty POST track list, a failed load, or a caught RhapsodyException.
        PlayerError playerError = PlayerError.INVALID_URL;

        PlaybackSource source = preset.getSource();

        try {
            if (source == PlaybackSource.RHAPSODY_TRACK) {
                // The preset's source key is resolved back into the browse state saved with it;
                // without it or its provider the preset cannot be replayed.
                RhapsodyBrowseState contentInfo = ((RhapsodyBrowseState) RhapsodySingleton.getInstance()
                        .getItem(preset.getSourceKey(), source));

                if (contentInfo == null || contentInfo.getProvider() == null) {
                    return playerError;
                }

                // POST content fetches up to the first 1000 tracks of the preset's container:
                // getPlaylistTracks for playlists and getAlbumTracks for anything else, with the
                // ALBUM content type string in both cases.
                if (contentInfo.getProvider() == ContentType.POST) {
                    RhapsodyTrackResultSet resultSet;
                    String contentTypeValue;
                    if (contentInfo.getSortType() == ContainerType.PLAYLIST) {
                        resultSet = rhapsodyService.getPlaylistTracks(preset.getContainerId(), 0, 1000);
                        contentTypeValue = com.solrovia.playfi.sdk.player.ContentType.ALBUM.getValue();
                    } else {
                        // Albums only
                        resultSet = rhapsodyService.getAlbumTracks(preset.getContainerId(), 0, 1000);
                        contentTypeValue = com.solrovia.playfi.sdk.player.ContentType.ALBUM.getValue();
                    }

                    // Each fetched track gets the provider's source, the preset's container id,
                    // name and art, and the content type string; these container fields are the
                    // ones getPresetSource reads back from the current track. An empty or missing
                    // list falls through to INVALID_URL.
                    if (resultSet != null && resultSet.getTracks() != null && resultSet.getTracks().length > 0) {
                        for (RhapsodyTrack track : resultSet.getTracks()) {
                            track.setSource(contentInfo.getProvider().getProvider());
                            track.setContainerId(preset.getContainerId());
                            track.setContainerName(preset.getContainerName());
                            track.setContainerImageUrl(preset.getContainerImageUrl());
                            track.setContentTypeString(contentTypeValue);
                        }

                        // Shuffle is switched off before play, and playTracks' result is returned
                        // unchanged.
                        rhapsodyService.setShuffle(false);
                        return rhapsodyService.playTracks(new ArrayList<>(Arrays.asList(resultSet.getTracks())), 0, zone, false);
                    }

                } else {
                    // For other providers, shuffle and repeat mode are applied only after
                    // playTracks reports NO_ERROR; a null result set or any other result leaves
                    // the INVALID_URL default.
                    RhapsodyTrackResultSet resultSet = loadTracksForPreset(preset, source);
                    if (resultSet != null
                            && rhapsodyService.playTracks(new ArrayList<>(Arrays.asList(resultSet.getTracks())), 0, zone, preset.isShuffle()) == PlayerError.NO_ERROR) {
                        rhapsodyService.setShuffle(preset.isShuffle());
                        rhapsodyService.setRepeatMode(preset.getRepeatMode());
                        return PlayerError.NO_ERROR;
                    }
                }
            } else {
                //RHAPSODY_RADIO ONLY
                RhapsodyStation station = ((RhapsodyStation) RhapsodySingleton.getInstance()
                        .getItem(preset.getSourceKey(), source));

                // Any source other than RHAPSODY_TRACK takes this branch, and playStation's result
                // is returned directly.
                return rhapsodyService.playStation(station, zone);
            }

        } catch (RhapsodyException e) {
            // The exception is printed and the method returns the INVALID_URL default.
            e.printStackTrace();
        }
        return playerError;
    }

    @Override
    public boolean matchesPreset(Preset preset1, Preset preset2) {
        // Only preset1's source chooses the comparison, so a track preset compared with a radio
        // preset is judged by the track rules.
        PlaybackSource source = preset1.getSource();
        // The speakers are compared as sets of ids, so their order and duplicates do not matter.
        Set<?> tags1 = new HashSet<>(preset1.getDeviceIds());
        Set<?> tags2 = new HashSet<>(preset2.getDeviceIds());

        if (source == PlaybackSource.RHAPSODY_TRACK) {
            // Both should have the same containerId (playlistId / albumId), itemId (trackId), and speakers
            return (tags1.equals(tags2)) &&
                    (preset1.getItemId().equals(preset2.getItemId())) &&
                    (preset1.getContainerId().equals(preset2.getContainerId()));
        } else {
            // Both should have the same containerName (stationName) and containerImageUrl (stationArt).
            // Station id is encoded (embedded) in imageUrl
            return (tags1.equals(tags2)) &&
                    (preset1.getContainerName().equals(preset2.getContainerName())) &&
                    (preset1.getContainerImageUrl().equals(preset2.getContainerImageUrl()));
        }
    }

    /**
     * Picks the track query from the browse state's provider, each one capped at the first 1000
     * tracks. It then stamps every track with the provider's source, the library flag, the
     * preset's container details and the provider's type string. A provider without a case here
     * leaves the result null, and a RhapsodyException is printed before whatever result set exists
     * is returned.
     */
    private RhapsodyTrackResultSet loadTracksForPreset(Preset preset, PlaybackSource source) {
        RhapsodyTrackResultSet resultSet = null;

        RhapsodyBrowseState contentInfo = (RhapsodyBrowseState) RhapsodySingleton.getInstance().getItem(preset.getSourceKey(), source);
        RhapsodyApi rhapsodyService = RhapsodyApi.getInstance();
        try {
            switch (contentInfo.getProvider()) {
                case ALBUM:
                    // isEnabled chooses between the user-library album query and the catalog album
                    // query, and the same flag is stored on each track through setUserLibALbum
                    // below.
                    if (contentInfo.isEnabled()) {
                        resultSet = rhapsodyService.getUserAlbumTracks(0, 1000, preset.getContainerId());
                    } else {
                        resultSet = rhapsodyService.getAlbumTracks(preset.getContainerId(), 0, 1000);
                    }
                    break;
                case ARTIST:
                    resultSet = rhapsodyService.getArtistTracks(preset.getContainerId(), 0, 1000);
                    break;
                case GENRE:
                    resultSet = rhapsodyService.getGenreTracks(preset.getContainerId(), 0, 1000);
                    break;
                case PLAYLIST:
                    resultSet = rhapsodyService.getPlaylistTracks(preset.getContainerId(), 0, 1000);
                    break;
                // Favorites, user library and top tracks take no container id, but the preset's
                // container id is still stamped onto their tracks below.
                case FAVORITE:
                    resultSet = rhapsodyService.getFavoriteTracks(0, 1000);
                    break;
                case USER_LIBRARY:
                    resultSet = rhapsodyService.getUserLibraryTracks(0, 1000);
                    break;
                case TOP:
                    resultSet = rhapsodyService.getTopTracks(0, 1000);
                    break;
            }
            if (resultSet != null && resultSet.getTracks() != null) {
                for (RhapsodyTrack track : resultSet.getTracks()) {
                    track.setSource(contentInfo.getProvider().getProvider());
                    track.setUserLibALbum(contentInfo.isEnabled());
                    track.setContainerId(preset.getContainerId());
                    track.setContainerName(preset.getContainerName());
                    track.setContainerImageUrl(preset.getContainerImageUrl());
                    track.setContentTypeString(ContentType.getTypeString(contentInfo.getProvider()));
                }
            }
        } catch (RhapsodyException e) {
            e.printStackTrace();
        }

        return resultSet;
    }

    @Override
    public int getVersion() {
        return -1;
    }
}
