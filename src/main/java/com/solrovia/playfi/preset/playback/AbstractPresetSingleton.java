package com.solrovia.playfi.preset.playback;

import android.content.Context;
import android.widget.Toast;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.PresetMatcher;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.apache.commons.lang3.StringUtils;

/**
 * What the music services' parts in presets do alike: version 1, no account needed, the zone
 * stopped through the player, a message shown as a toast, nothing to load and no permissions
 * before playing, a preset matched by its source and media id, and presets supported. A service
 * keeps its own singleton and overrides only what it does otherwise.
 */
public abstract class AbstractPresetSingleton implements PresetPlayback, PresetMatcher {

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

    /**
     * For a service with an account that is signed in: SIGNED_IN when the preset names no user or
     * the signed-in one, else USER_DIFFERENT.
     */
    protected static SignInState compareUser(String username, String signedInUser) {
        return StringUtils.isEmpty(username) || username.equals(signedInUser) ? SignInState.SIGNED_IN : SignInState.USER_DIFFERENT;
    }

    @Override
    public void stopZone(Zone zone) {
        PlayerManager.getInstance().stop(zone);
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

    @Override
    public boolean isPresetSupported() {
        return true;
    }
}
