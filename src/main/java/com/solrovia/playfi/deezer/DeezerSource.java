package com.solrovia.playfi.deezer;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.m.presetinfo.HardwarePresetUtils;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.presets.hardware.service.HardwarePresetService;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.deezer.DeezerManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Deezer's part in a speaker's hardware preset button: the track, artist or radio of the preset,
 * played with the Deezer account that saved it.
 */
public class DeezerSource implements HardwarePresetService {

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public boolean isSourceSupported(PlaybackSource source) {
        return source == PlaybackSource.DEEZER_TRACK || source == PlaybackSource.DEEZER_ARTIST || source == PlaybackSource.DEEZER_RADIO;
    }

    /**
     * Deezer plays only while signed in: when no one is, the user is asked to sign in. The sign-in
     * check follows either way.
     */
    @Override
    public boolean requestSignIn(Context context, PlayFiDevice2 device, Preset preset) {
        if (!DeezerManager.getInstance().isLoggedIn()) {
            launchSignIn(context, device, preset.getAccountName(), null, null, null);
        }
        return true;
    }

    @Override
    public SignInCheckResult checkSignIn(PlayFiDevice2 device, String username) {
        DeezerManager manager = DeezerManager.getInstance();
        if (!manager.isLoggedIn()) {
            return SignInCheckResult.SIGN_IN_FAILED;
        }
        return StringUtils.isEmpty(username) || username.equals(manager.getUserName()) ? SignInCheckResult.SIGNED_IN
                : SignInCheckResult.USER_DIFFERENT;
    }

    /**
     * Opens Deezer's sign-in for the user, which answers with the result action and extras.
     */
    @Override
    public void launchSignIn(Context context, PlayFiDevice2 device, String username, String action, String resultExtra,
                             String usernameExtra) {
        Intent signIn = new Intent("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        signIn.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", username);
        signIn.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", PlaybackSource.DEEZER_TRACK);
        LocalBroadcastManager.getInstance(context).sendBroadcast(signIn);
    }

    /**
     * The button plays the preset's track, artist or radio: its id, name, art and stream, at the volume that the
     * preset keeps for this speaker (25 when it keeps none), with the preset's other speakers.
     */
    @Override
    public HardwarePresetData buildPresetData(Preset preset, PlaybackSource source, String deviceId, int slot) {
        if (!isSourceSupported(source)) {
            return null;
        }
        return HardwarePresetUtils.buildPresetData(preset, source, deviceId, slot, ApplicationSingleton.ServiceType.DEEZER);
    }
}
