/*
 * Connects the Qobuz service to the preset system, as the playback side (signing in, starting a
 * preset, stopping a zone) and as the matching side (describing what is playing and comparing
 * presets). All state lives in the QobuzSession singleton. startPreset turns a preset's content
 * type and container id into a first page of at most 50 tracks, stamps the preset's container
 * data on each track and plays them on the zone.
 */
package com.solrovia.playfi.qobuz.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * The Qobuz side of the presets.
 */
public class QobuzPresetSingleton implements PresetPlayback, PresetMatcher {

    private static final int PAGE = 50;

    private static final QobuzPresetSingleton INSTANCE = new QobuzPresetSingleton();

    private QobuzPresetSingleton() {
    }

    public static QobuzPresetSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean loadPreset(Context context, PlayFiDevice2 zone, Preset preset) {
        try {
            QobuzSession.getInstance().initialize(context);
            return true;
        } catch (QobuzException e) {
            return false;
        }
    }

    @Override
    public boolean isPresetSupported() {
        return QobuzSession.getInstance().getCurrentTrack() != null;
    }

    /**
     * What is playing now, as a preset describes it; null when no track from a container plays.
     */
    @Override
    public NowPlayingInfo getPresetSource() {
        QobuzSession session = QobuzSession.getInstance();
        Track track = session.getCurrentTrack();
        String userId = session.getUserName();
        if (track == null || track.getContainerName() == null || track.getContainerId() == null
                || track.getContentType() == null || userId == null) {
            return null;
        }
        String imageUrl = track.getContainerImageUrl();
        return new NowPlayingInfo(PlaybackSource.QOBUZ_TRACK.getId(), track.getContainerName(),
                imageUrl != null ? imageUrl : "", track.getContainerName(), track.getContainerId(),
                track.getContentType(), "", userId, true, session.isShuffleOn(), true, session.getRepeatMode(), false);
    }

    /**
     * Signed in when the session's user is the preset's; another user, or none, needs a sign-in.
     */
    @Override
    public SignInState signIn(PlayFiDevice2 zone, String userName) {
        QobuzSession session = QobuzSession.getInstance();
        if (!session.isSignedIn() || StringUtils.isBlank(session.getUserName())) {
            return SignInState.SIGN_IN_FAILED;
        }
        return session.getUserName().equals(userName) ? SignInState.SIGNED_IN : SignInState.USER_DIFFERENT;
    }

    /**
     * Asks for the Qobuz sign-in screen for the preset's user.
     */
    @Override
    public void showMessage(Context context, PlayFiDevice2 zone, String userName, String containerName,
                            String currentTrackName, String containerImage) {
        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", userName);
        extras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", PlaybackSource.QOBUZ_TRACK);
        Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public int getVersion() {
        return -1;
    }

    @Override
    public String[] getRequiredPermissions() {
        return null;
    }

    @Override
    public void stopZone(Zone zone) {
        QobuzSession.getInstance().stop();
    }

    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        AppLog.debug("QobuzPresetSingleton", "startPreset " + preset);
        TrackDataSet tracks = fetchTracks(preset);
        if (tracks == null || tracks.getItems() == null || tracks.getItems().length == 0) {
            return PlayerError.INVALID_URL;
        }
        for (Track track : tracks.getItems()) {
            track.setContainerName(preset.getContainerName());
            track.setContainerId(preset.getContainerId());
            track.setContainerImageUrl(preset.getContainerImageUrl());
            track.setContentTypeString(preset.getContentType());
        }
        int index = Math.max(0, Math.min(preset.getTrackIndex(), tracks.getItems().length - 1));
        try {
            return QobuzSession.getInstance().playTracks(new ArrayList<>(Arrays.asList(tracks.getItems())), index, false, false, zone);
        } catch (QobuzException e) {
            return PlayerError.INVALID_URL;
        }
    }

    @Override
    public boolean matchesPreset(Preset oldPreset, Preset newPreset) {
        return Objects.equals(oldPreset.getSourceName(), newPreset.getSourceName())
                && Objects.equals(oldPreset.getContainerImageUrl(), newPreset.getContainerImageUrl())
                && Objects.equals(oldPreset.getContainerName(), newPreset.getContainerName())
                && Objects.equals(oldPreset.getContainerId(), newPreset.getContainerId())
                && Objects.equals(oldPreset.getTrackId(), newPreset.getTrackId());
    }

    /**
     * The first page of the preset's container: an album, a playlist, or the favourite or
     * purchased tracks; null for other content or when the service fails.
     */
    private TrackDataSet fetchTracks(Preset preset) {
        ContentType type = ContentType.fromString(preset.getContentType());
        if (type == null) {
            return null;
        }
        QobuzSession session = QobuzSession.getInstance();
        try {
            switch (type) {
                case ALBUM:
                    return session.getAlbumTracks(preset.getContainerId(), 0, PAGE).getTrackDataSet();
                case PLAYLIST:
                    return session.getPlaylist(preset.getContainerId(), FeaturedCategory.ExtraType.EXTRA_TRACKS, 0, PAGE).getTrackDataSet();
                case FAVORITE:
                    return session.getFavoriteTracks(0, PAGE);
                case PURCHASED:
                    return session.getUserPurchases("", "", false, FeaturedCategory.ItemType.TRACKS, PAGE, 0).getTrackDataSet();
                default:
                    return null;
            }
        } catch (QobuzException e) {
            AppLog.error("QobuzPresetSingleton", "preset tracks: " + e.getMessage());
            return null;
        }
    }
}
