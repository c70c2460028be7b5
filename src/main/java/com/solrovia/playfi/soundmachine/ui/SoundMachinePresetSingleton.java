package com.solrovia.playfi.soundmachine.ui;

import android.content.Context;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.AbstractPresetSingleton;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineFacade;
import com.solrovia.playfi.sdk.soundmachine.models.Mix;
import com.solrovia.playfi.sdk.soundmachine.models.Playlist;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SoundMachine's part in presets: a preset holds the station that plays (a mix or a playlist, by
 * its id and name), saved from the station that plays and started again for the signed-in account.
 * The content type goes in the preset's media url, a playlist's type in its extras.
 */
public class SoundMachinePresetSingleton extends AbstractPresetSingleton {

    private static final SoundMachinePresetSingleton INSTANCE = new SoundMachinePresetSingleton();

    private SoundMachinePresetSingleton() {
    }

    public static SoundMachinePresetSingleton getInstance() {
        return INSTANCE;
    }

    /**
     * An account is needed: signed in as the preset's user, as another one, or not at all.
     */
    @Override
    public SignInState signIn(PlayFiDevice2 primaryDevice, String username) {
        SoundMachineFacade facade = SoundMachineFacade.getInstance();
        if (!facade.hasAccount()) {
            return SignInState.SIGN_IN_FAILED;
        }
        return compareUser(username, facade.getUsername());
    }

    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        try {
            JSONObject station = new JSONObject().put("id", preset.getMediaId()).put("name", preset.getName());
            ContentType type = ContentType.fromString(preset.getContentType());
            Object item;
            if (type == ContentType.PLAYLIST) {
                item = new Playlist(station.put("type", preset.getExtras()));
            } else {
                type = ContentType.MIX;
                item = new Mix(station);
            }
            return SoundMachineFacade.getInstance().startPlayback(item, type, zone);
        } catch (SoundMachineException | JSONException e) {
            return PlayerError.INVALID_URL;
        }
    }

    @Override
    public boolean loadPreset(Context context, PlayFiDevice2 primaryDevice, Preset preset) {
        SoundMachineFacade.getInstance().init(context);
        return true;
    }

    /**
     * The station that plays, or null when none does.
     */
    @Override
    public NowPlayingInfo getPresetSource() {
        SoundMachineFacade facade = SoundMachineFacade.getInstance();
        Object item = facade.getPlaybackItem();
        String type = item instanceof Playlist ? ContentType.PLAYLIST.getValue() : ContentType.MIX.getValue();
        String playlistType = item instanceof Playlist ? ((Playlist) item).getType() : "";
        if (StringUtils.isEmpty(facade.getStationId())) {
            return null;
        }
        return new NowPlayingInfo(PlaybackSource.SOUNDMACHINE_MEDIA.getId(), facade.getStationName(), "", "",
                facade.getStationId(), type, playlistType == null ? "" : playlistType, facade.getUsername(),
                false, false, false, null, false);
    }
}
