/*
 * A music service's part in sending a preset to a speaker's hardware preset button: whether it
 * serves the source, signing the speaker in to the service, and building the button's data.
 */
package com.solrovia.playfi.presets.hardware.service;

import android.content.Context;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlaybackSource;

public interface HardwarePresetService {

    /** Whether the speaker is signed in to the service as the preset's user. */
    enum SignInCheckResult {
        NO_SIGN_IN_REQUIRED,
        SIGNED_IN,
        SIGN_IN_FAILED,
        USER_DIFFERENT
    }

    String[] getRequiredPermissions();

    boolean isSourceSupported(PlaybackSource source);

    /** Starts signing the speaker in where the service needs it; true when the sign-in check may follow. */
    boolean requestSignIn(Context context, PlayFiDevice2 device, Preset preset);

    SignInCheckResult checkSignIn(PlayFiDevice2 device, String username);

    void launchSignIn(Context context, PlayFiDevice2 device, String username, String action, String resultExtra,
                      String usernameExtra);

    HardwarePresetData buildPresetData(Preset preset, PlaybackSource source, String deviceId, int slot);
}
