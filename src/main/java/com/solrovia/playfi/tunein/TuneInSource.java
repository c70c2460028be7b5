package com.solrovia.playfi.tunein;

import android.content.Context;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.m.presetinfo.HardwarePresetUtils;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.presets.hardware.service.HardwarePresetService;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlaybackSource;

/**
 * TuneIn's part in a speaker's hardware preset button: the guide station of the preset.
 */
public class TuneInSource implements HardwarePresetService {

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public boolean isSourceSupported(PlaybackSource source) {
        return source == PlaybackSource.TUNEIN_STATION;
    }

    /**
     * The service needs no account, so there is nothing to sign in to: the sign-in check that
     * follows finds none required.
     */
    @Override
    public boolean requestSignIn(Context context, PlayFiDevice2 device, Preset preset) {
        return true;
    }

    @Override
    public SignInCheckResult checkSignIn(PlayFiDevice2 device, String username) {
        return SignInCheckResult.NO_SIGN_IN_REQUIRED;
    }

    @Override
    public void launchSignIn(Context context, PlayFiDevice2 device, String username, String action, String resultExtra,
                             String usernameExtra) {
    }

    /**
     * The button plays the preset's station: its id, name, art and stream, at the volume that the
     * preset keeps for this speaker (25 when it keeps none), with the preset's other speakers.
     */
    @Override
    public HardwarePresetData buildPresetData(Preset preset, PlaybackSource source, String deviceId, int slot) {
        if (!isSourceSupported(source)) {
            return null;
        }
        return HardwarePresetUtils.buildPresetData(preset, source, deviceId, slot, ApplicationSingleton.ServiceType.TUNEIN);
    }
}
