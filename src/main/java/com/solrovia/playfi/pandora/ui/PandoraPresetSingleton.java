package com.solrovia.playfi.pandora.ui;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.AbstractPresetSingleton;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.UserSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pandora's part in presets: a preset holds a station (its id, name and art), saved from the
 * station that plays and played again with the account of the preset.
 */
public class PandoraPresetSingleton extends AbstractPresetSingleton {

    private static final PandoraPresetSingleton INSTANCE = new PandoraPresetSingleton();

    private PandoraPresetSingleton() {
    }

    public static PandoraPresetSingleton getInstance() {
        return INSTANCE;
    }

    /**
     * Signed in as the preset's user, or signs the linked account in when nobody is.
     */
    @Override
    public SignInState signIn(PlayFiDevice2 primaryDevice, String username) {
        UserSettings settings = UserSettings.getInstance();
        if (!settings.isLoggedIn()) {
            try {
                settings.login();
            } catch (PandoraException e) {
                return SignInState.SIGN_IN_FAILED;
            }
        }
        return compareUser(username, settings.getCurrentUser());
    }

    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        try {
            PandoraStation station = new PandoraStation(new JSONObject().put("id", preset.getMediaId())
                    .put("name", preset.getName()).put("image", preset.getImageUrl()));
            return UserSettings.getInstance().playItem(station, zone);
        } catch (PandoraException | JSONException e) {
            return PlayerError.INVALID_URL;
        }
    }

    /**
     * The station that plays, or null.
     */
    @Override
    public NowPlayingInfo getPresetSource() {
        UserSettings settings = UserSettings.getInstance();
        PandoraStation station = settings.getCurrentStation();
        if (station == null) {
            return null;
        }
        return new NowPlayingInfo(PlaybackSource.PANDORA_MEDIA.getId(), station.getName(), station.getArtUrl() != null ? station.getArtUrl() : "",
                "", station.getStationId(), station.getStationId(), "", settings.getUserName(), false, false, false, null, false);
    }
}
