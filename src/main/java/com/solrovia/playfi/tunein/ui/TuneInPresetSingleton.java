package com.solrovia.playfi.tunein.ui;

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
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.TuneInManager;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TuneIn's part in presets: a preset holds a guide station (its guide id, title and art), saved
 * from the station that plays and played again through the guide.
 */
public class TuneInPresetSingleton implements PresetPlayback, PresetMatcher {

    private static final TuneInPresetSingleton INSTANCE = new TuneInPresetSingleton();

    private TuneInPresetSingleton() {
    }

    public static TuneInPresetSingleton getInstance() {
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
            Child child = new Child(new JSONObject().put("guideId", preset.getMediaId()).put("title", preset.getName())
                    .put("image", preset.getImageUrl()).put("type", "Station").put("playable", true));
            return TuneInManager.getInstance().playChild(child, zone);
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
        Child child = TuneInManager.getInstance().getCurrentChild();
        if (child == null) {
            return null;
        }
        return new NowPlayingInfo(PlaybackSource.TUNEIN_STATION.getId(), child.getTitle(), child.getImage() != null ? child.getImage() : "",
                "", child.getGuideId(), child.getGuideId(), "", "", false, false, false, null, false);
    }

    @Override
    public boolean isPresetSupported() {
        return true;
    }
}
