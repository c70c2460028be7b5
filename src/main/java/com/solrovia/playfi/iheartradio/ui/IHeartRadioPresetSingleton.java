/*
 * Links one streaming service to the preset system through a single shared instance that both
 * describes and replays presets. getPresetSource reads the manager's current state in a fixed
 * order: live station, then custom radio, then talk station. isPresetSupported is true only when
 * one of these is set. startPreset turns a preset's item data back into an item through
 * FragmentStackManager.getItem, then dispatches on the source to the manager's play calls. Any
 * item that can't be found, and any service exception, becomes INVALID_URL. signIn and showMessage
 * handle presets saved under a user who is not the one signed in.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.PlayedFrom;
import com.solrovia.playfi.sdk.iheartradio.StationType;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Connects iHeartRadio to the presets: describes the live station, custom radio or talk station
 * that plays (its id is the preset's item data) and starts a saved one again on a zone.
 */
public class IHeartRadioPresetSingleton implements PresetPlayback, PresetMatcher {

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to get it.
     */
    private static final IHeartRadioPresetSingleton INSTANCE = new IHeartRadioPresetSingleton();

    private IHeartRadioPresetSingleton() {
    }

    public static IHeartRadioPresetSingleton getInstance() {
        return INSTANCE;
    }

    /** Starts the client unless a user is signed in. */
    @Override
    public boolean loadPreset(Context context, PlayFiDevice2 primaryDevice, Preset preset) {
        IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();
        // The client is initialised only when nobody is signed in, and the method returns true
        // either way, so callers never see a failure from here.
        if (!manager.isLoggedIn()) {
            // The device id is made once and kept in preferences by FragmentStackManager, so every
            // init passes the same id.
            manager.init(context, FragmentStackManager.getDeviceId(), "Play-Fi", "YW5kcm9pZHwzfGpzb258NC4w");
        }
        return true;
    }

    @Override
    public boolean isPresetSupported() {
        return getPresetSource() != null;
    }

    /**
     * @return what plays now (a live station, else custom radio, else a talk station), or null.
     */
    @Override
    public NowPlayingInfo getPresetSource() {
        IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();
        String user = manager.getUsername();
        LiveStation station = manager.getCurrentLiveStation();
        // Order decides the result: if a live station and a custom radio are both current, the
        // live station is described.
        if (station != null) {
            return new NowPlayingInfo(PlaybackSource.IHEARTRADIO_LIVE_RADIO.getId(), station.getName(), "",
                    station.getDescription(), String.valueOf(station.getId()), String.valueOf(station.getId()), "", user,
                    false, false, false, null, false);
        }
        CustomRadioInfo radio = manager.getCurrentCustomRadio();
        if (radio != null) {
            // A missing image URL becomes an empty string rather than null.
            return new NowPlayingInfo(PlaybackSource.IHEARTRADIO_CUSTOM_RADIO.getId(), radio.getName(),
                    radio.getImageUrl() != null ? radio.getImageUrl() : "", "", radio.getId(),
                    String.valueOf(radio.getSeedArtistId()), "", user, false, false, false, null, false);
        }
        TalkStation talk = manager.getTalkStation();
        if (talk != null) {
            // A talk station is identified by its seed show rather than by a station id of its
            // own.
            return new NowPlayingInfo(PlaybackSource.IHEARTRADIO_CUSTOM_TALK.getId(), talk.getName(), "", "",
                    String.valueOf(talk.getSeedShow()), String.valueOf(talk.getSeedShow()), "", user, false, false,
                    true, null, false);
        }
        return null;
    }

    /**
     * The preset's user is the signed-in one, or signs in again with the password kept for them.
     */
    @Override
    public SignInState signIn(PlayFiDevice2 primaryDevice, String username) {
        IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();
        // Checked first because getUsername may be null, and the comparison below would then
        // throw; StringUtils.isEmpty treats null as empty.
        if (StringUtils.isEmpty(manager.getUsername())) {
            return SignInState.SIGN_IN_FAILED;
        }
        // The comparison ignores case, so a preset saved for "Alice" matches a signed-in "alice".
        if (!manager.getUsername().equalsIgnoreCase(username)) {
            return SignInState.USER_DIFFERENT;
        }
        if (manager.isLoggedIn()) {
            return SignInState.SIGNED_IN;
        }
        try {
            // Signs in again with the credential stored for the current user; a service error
            // gives SIGN_IN_FAILED rather than propagating.
            manager.login(manager.getUsername(), manager.getStoredCredential(manager.getUsername()));
            return SignInState.SIGNED_IN;
        } catch (IHeartRadioException e) {
            return SignInState.SIGN_IN_FAILED;
        }
    }

    /** Asks the app to show the iHeartRadio sign-in for the preset's user. */
    @Override
    public void showMessage(Context context, PlayFiDevice2 primaryDevice, String username, String message,
                            String positiveButtonText, String negativeButtonText) {
        Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
        // The source extra is always live radio, whatever source the preset had.
        extras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", PlaybackSource.IHEARTRADIO_LIVE_RADIO);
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
        PlayerManager.getInstance().stopPlayback(zone);
    }

    /**
     * Plays the preset's item again: the station, artist or show that its item data names, or
     * the playlist that it holds.
     */
    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();
        PlaybackSource source = preset.getSource();
        // A null source skips the lookup. getItem also returns null for empty item data or a
        // failed lookup, so every such case ends in INVALID_URL below.
        Object item = source == null ? null : FragmentStackManager.getInstance().getItem(preset.getItemData(), source);
        if (item == null) {
            return PlayerError.INVALID_URL;
        }
        try {
            // source is non-null here, because a null source left item null and returned above.
            switch (source) {
                case IHEARTRADIO_LIVE_RADIO:
                    return manager.playLiveStation((LiveStation) item, zone);
                case IHEARTRADIO_CUSTOM_RADIO:
                    return manager.playCustomRadio((CustomRadioInfo) item, PlayedFrom.PLAYED_FROM_CR_MY_STATION_FAV.getValue(), zone);
                case IHEARTRADIO_CUSTOM_TALK:
                    return manager.playTalkStation((TalkStation) item, preset.getTrackIndex(), zone);
                case IHEARTRADIO_PLAYLIST:
                    PlaylistInfo playlist = (PlaylistInfo) item;
                    // The playlist to play is the preset's playlist id together with the item ids
                    // parsed from the JSON kept in the item data; the count passed is the length
                    // of that same array.
                    StreamingUrlInfo info = manager.getStreamingUrlInfo(preset.getPlaylistId(), StationType.STATION_COLLECTION.ordinal(),
                            PlayedFrom.PLAYED_FROM_TYPE_PLAYLIST_COLLECTION.ordinal(), 1000, playlist.getItemIds(),
                            playlist.getItemIds().length, -1);
                    // Playback starts at the track index stored in the preset.
                    return manager.playTracks(info, preset.getTrackIndex(), true, zone);
                default:
                    return PlayerError.INVALID_URL;
            }
        } catch (IHeartRadioException e) {
            return PlayerError.INVALID_URL;
        }
    }

    /** Two presets match when they play the same item of the same source. */
    @Override
    public boolean matchesPreset(Preset localPreset, Preset testPreset) {
        // StringUtils.equals is null-safe, so two presets of the same source that both lack item
        // data count as a match.
        return localPreset.getSourceCode() == testPreset.getSourceCode()
                && StringUtils.equals(localPreset.getItemData(), testPreset.getItemData());
    }
}
