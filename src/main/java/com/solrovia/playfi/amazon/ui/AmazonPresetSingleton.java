package com.solrovia.playfi.amazon.ui;

import android.content.Context;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.AbstractPresetSingleton;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;

/**
 * Amazon Music's part in presets. The Amazon Music client of this build offers no call that plays
 * a saved track or station by its id, so Amazon Music saves no presets and plays none
 * (isPresetSupported is false, and a stored one answers UNSUPPORTED).
 */
public class AmazonPresetSingleton extends AbstractPresetSingleton {

    private static final AmazonPresetSingleton INSTANCE = new AmazonPresetSingleton();

    private AmazonPresetSingleton() {
    }

    public static AmazonPresetSingleton getInstance() {
        return INSTANCE;
    }

    @Override
    public SignInState signIn(PlayFiDevice2 primaryDevice, String username) {
        return SignInState.SIGN_IN_FAILED;
    }

    @Override
    public PlayerError startPreset(Preset preset, Zone zone) {
        return PlayerError.UNSUPPORTED;
    }

    @Override
    public boolean loadPreset(Context context, PlayFiDevice2 primaryDevice, Preset preset) {
        return false;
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
