package com.solrovia.playfi.vtuner.ui;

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
import com.solrovia.playfi.sdk.vtuner.VtunerManager;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * vTuner's part in presets: a preset holds a radio station (its id, name, art and stream), saved
 * from the station that plays and played again from its stream.
 */
public class VTunerPresetSingleton implements PresetPlayback, PresetMatcher {

    private static final VTunerPresetSingleton INSTANCE = new VTunerPresetSingleton();

    private VTunerPresetSingleton() {
    }

    public static VTunerPresetSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * The service plays without an account.
     */
    @Override
    public SignInState signIn(PlayFiDevice2 primaryDevice, String username) {
        return SignInState.NO_SIGN_IN_REQUIRED;
    }

    @Override
    public void stopZone(Zone zone) {
        PlayerManager.getInstance().stop(zone);
    }

    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        try {
            VtunerStation station = new VtunerStation(new JSONObject().put("id", preset.getMediaId()).put("name", preset.getName())
                    .put("imageUrl", preset.getImageUrl()).put("streamUrl", preset.getMediaUrl()).put("playable", true));
            return VtunerManager.getInstance().playStation(station, zone);
        } catch (JSONException | NumberFormatException e) {
            return PlayerError.INVALID_METADATA;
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
        VtunerStation station = VtunerManager.getInstance().getCurrentStation();
        if (station == null) {
            return null;
        }
        return new NowPlayingInfo(PlaybackSource.VTUNER_RADIO.getId(), station.getName(), station.getImageUrl() != null ? station.getImageUrl() : "",
                "", station.getId(), station.getStreamUrl(), "", "", false, false, false, null, false);
    }

    @Override
    public boolean isPresetSupported() {
        return true;
    }
}
