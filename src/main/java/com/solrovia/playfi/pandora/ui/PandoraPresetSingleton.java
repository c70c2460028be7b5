package com.solrovia.playfi.pandora.ui;

import android.content.Context;
import android.widget.Toast;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.UserSettings;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pandora's part in presets: a preset holds a station (its id, name and art), saved from the
 * station that plays and played again with the account of the preset.
 */
public class PandoraPresetSingleton implements PresetPlayback, PresetMatcher {

    private static final PandoraPresetSingleton INSTANCE = new PandoraPresetSingleton();

    private PandoraPresetSingleton() {
    }

    public static PandoraPresetSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public int getVersion() {
        return 1;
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
        return StringUtils.isEmpty(username) || username.equals(settings.getCurrentUser()) ? SignInState.SIGNED_IN : SignInState.USER_DIFFERENT;
    }

    @Override
    public void stopZone(Zone zone) {
        PlayerManager.getInstance().stop(zone);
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

    @Override
    public void showMessage(Context context, PlayFiDevice2 primaryDevice, String ssid, String message, String positiveButtonText, String negativeButtonText) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean loadPreset(Context context, PlayFiDevice2 primaryDevice, Preset preset) {
        return true;
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public boolean matchesPreset(Preset localPreset, Preset testPreset) {
        return localPreset.getSourceCode() == testPreset.getSourceCode()
                && StringUtils.equals(localPreset.getMediaId(), testPreset.getMediaId());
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

    @Override
    public boolean isPresetSupported() {
        return true;
    }
}
