/*
 * Defines the steps one playback implementation supplies to start a preset on a zone. It extends
 * Serializable so an implementation can travel as an intent extra, which
 * StartPresetPlaybackNotificationService reads back and later calls as stopZone followed by
 * startPreset.
 */
package com.solrovia.playfi.preset.playback;

import android.content.Context;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.io.Serializable;

/**
 * Interface for playing back presets. Used by {@link StartPresetPlaybackNotificationService}
 */
public interface PresetPlayback extends Serializable {

    enum SignInState {
        NO_SIGN_IN_REQUIRED, SIGNED_IN, SIGN_IN_FAILED, USER_DIFFERENT
    }

    int getVersion();

    SignInState signIn(final PlayFiDevice2 primaryDevice, final String spotifyNameFromPreset);

    void stopZone(final Zone zoneToPlay);

    /**
     * The PlayerError returned here becomes the background task's result and is placed in the
     * completion intent.
     */
    PlayerError startPreset(final Preset preset, final Zone zoneToPlay);

    void showMessage(final Context context, final PlayFiDevice2 primaryDevice, final String ssid, final String message, final String positiveButtonText, final String negativeButtonText);

    boolean loadPreset(Context context, final PlayFiDevice2 primaryDevice, final Preset preset);

    String[] getRequiredPermissions();

    // The names that the preset screens give the steps above.

    /** Gets the service ready to play the preset: {@link #loadPreset}. */
    default boolean startPlayback(Context context, PlayFiDevice2 primaryDevice, Preset preset) {
        return loadPreset(context, primaryDevice, preset);
    }

    /** Asks the app to sign in to the service as the preset's user: {@link #showMessage}. */
    default void requestSignIn(Context context, PlayFiDevice2 primaryDevice, String username, String action,
                               String resultExtra, String usernameExtra) {
        showMessage(context, primaryDevice, username, action, resultExtra, usernameExtra);
    }

    default String[] getPermissions() {
        return getRequiredPermissions();
    }

    /** The text that explains the permissions asked for, -1 for the generic one. */
    default int getPermissionMessageRes() {
        return -1;
    }

}
