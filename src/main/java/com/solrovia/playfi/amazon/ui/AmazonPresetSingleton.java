package com.solrovia.playfi.amazon.ui;

import android.content.Context;
import android.widget.Toast;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Amazon Music's part in presets. The Amazon Music client of this build offers no call that plays
 * a saved track or station by its id, so Amazon Music saves no presets and plays none
 * (isPresetSupported is false, and a stored one answers UNSUPPORTED).
 */
public class AmazonPresetSingleton implements PresetPlayback, PresetMatcher {

    private static final AmazonPresetSingleton INSTANCE = new AmazonPresetSingleton();

    private AmazonPresetSingleton() {
    }

    public static AmazonPresetSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public SignInState signIn(PlayFiDevice2 primaryDevice, String username) {
        return SignInState.SIGN_IN_FAILED;
    }

    @Override
    public void stopZone(Zone zone) {
        PlayerManager.getInstance().stop(zone);
    }

    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        return PlayerError.UNSUPPORTED;
    }

    @Override
    public void showMessage(Context context, PlayFiDevice2 primaryDevice, String ssid, String message, String positiveButtonText, String negativeButtonText) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean loadPreset(Context context, PlayFiDevice2 primaryDevice, Preset preset) {
        return false;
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

    @Override
    public NowPlayingInfo getPresetSource() {
        return null;
    }

    @Override
    public boolean isPresetSupported() {
        return false;
    }
}
