package com.solrovia.playfi.pandora;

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
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.UserSettings;

import org.apache.commons.lang3.StringUtils;

/**
 * Pandora's part in a speaker's hardware preset button: the station of the preset, played with
 * the signed-in account.
 */
public class PandoraSource implements HardwarePresetService {

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public boolean isSourceSupported(PlaybackSource source) {
        return source == PlaybackSource.PANDORA_MEDIA;
    }

    /**
     * Signs the linked account in when nobody is; the sign-in check follows either way.
     */
    @Override
    public boolean requestSignIn(Context context, PlayFiDevice2 device, Preset preset) {
        if (!UserSettings.getInstance().isLoggedIn()) {
            new Thread(() -> {
                try {
                    UserSettings.getInstance().login();
                } catch (PandoraException e) {
                    // checkSignIn then tells that the sign-in failed
                }
            }, "PandoraPresetSignIn").start();
        }
        return true;
    }

    @Override
    public SignInCheckResult checkSignIn(PlayFiDevice2 device, String username) {
        UserSettings settings = UserSettings.getInstance();
        if (!settings.isLoggedIn()) {
            return SignInCheckResult.SIGN_IN_FAILED;
        }
        return StringUtils.isEmpty(username) || username.equals(settings.getCurrentUser()) ? SignInCheckResult.SIGNED_IN
                : SignInCheckResult.USER_DIFFERENT;
    }

    /**
     * Opens Pandora's sign-in for the user, which answers with the result action and extras.
     */
    @Override
    public void launchSignIn(Context context, PlayFiDevice2 device, String username, String action, String resultExtra,
                             String usernameExtra) {
        Intent signIn = new Intent("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        signIn.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", username);
        signIn.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", PlaybackSource.PANDORA_MEDIA);
        LocalBroadcastManager.getInstance(context).sendBroadcast(signIn);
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
        return HardwarePresetUtils.buildPresetData(preset, source, deviceId, slot, ApplicationSingleton.ServiceType.PANDORA);
    }
}
