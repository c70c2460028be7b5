/*
 * Implements the hardware preset service for the SOUNDMACHINE_MEDIA source only. The sign-in steps
 * use the shared SoundMachineFacade: requestSignIn initializes it, checkSignIn compares its
 * account with the preset's user, and launchSignIn asks the app to show the login. buildPresetData
 * then turns a preset into the data for one speaker's button slot, taking that speaker's volume
 * from the preset.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.m.presetinfo.HardwarePresetUtils;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.presets.hardware.service.HardwarePresetService;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineFacade;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * SoundMachine's part in sending a preset to a speaker's hardware preset button: the station of
 * the preset, for the signed-in account.
 */
public class SoundMachinePresetHandler implements HardwarePresetService {

    @Override
    public String[] getRequiredPermissions() {
        // No permissions are listed; the result is null, not an empty array.
        return null;
    }

    @Override
    public boolean isSourceSupported(PlaybackSource source) {
        return source == PlaybackSource.SOUNDMACHINE_MEDIA;
    }

    @Override
    public boolean requestSignIn(Context context, PlayFiDevice2 device, Preset preset) {
        // The facade is initialized with the given context, and the method reports success without
        // checking the result of init.
        SoundMachineFacade.getInstance().init(context);
        return true;
    }

    @Override
    public SignInCheckResult checkSignIn(PlayFiDevice2 device, String username) {
        SoundMachineFacade facade = SoundMachineFacade.getInstance();
        // With no account, sign-in fails before any username is compared.
        if (!facade.hasAccount()) {
            return SignInCheckResult.SIGN_IN_FAILED;
        }
        // A null or empty username accepts whichever account is signed in; otherwise the match is
        // exact and case-sensitive, so "user1" against "User1" gives USER_DIFFERENT.
        return StringUtils.isEmpty(username) || username.equals(facade.getUsername()) ? SignInCheckResult.SIGNED_IN : SignInCheckResult.USER_DIFFERENT;
    }

    /** Asks the app to open SoundMachine's sign-in for the user. */
    @Override
    public void launchSignIn(Context context, PlayFiDevice2 device, String username, String action, String resultExtra,
                             String usernameExtra) {
        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username", username);
        extras.putSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login", PlaybackSource.SOUNDMACHINE_MEDIA);
        Intent intent = new Intent("com.solrovia.playfi.speaker.action.launch_music_service_activity_login");
        intent.putExtras(extras);
        // The request goes through LocalBroadcastManager, so only receivers inside this app's
        // process get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The preset's station for the button of the speaker with the id; the preset's other speakers
     * become the button's linked speakers, with their volumes. Null for another source.
     */
    @Override
    public HardwarePresetData buildPresetData(Preset preset, PlaybackSource source, String deviceId, int slot) {
        if (!isSourceSupported(source)) {
            return null;
        }
        // The index is -1 when the preset does not list this device.
        int index = preset.getDeviceIds().indexOf(deviceId);
        List<Integer> volumes = preset.getVolumes();
        // The volume falls back to 25 when the device is missing or the volume list is shorter
        // than the id list; with ids [A, B] and volumes [40], device B has index 1 and size 1, so
        // it gets 25.
        int volume = index >= 0 && index < volumes.size() ? volumes.get(index) : 25;
        // A null image url or account id becomes an empty string through defaultString.
        return new HardwarePresetData(deviceId, 1, slot, source.getName(), preset.getName(), "", "", "", "",
                StringUtils.defaultString(preset.getImageUrl()), "", "", "", volume, 0, 0, 0,
                StringUtils.defaultString(preset.getAccountId()), 0,
                HardwarePresetUtils.removeIndex(preset.getDeviceIds(), index),
                HardwarePresetUtils.removeIndex2(volumes, index),
                HardwarePresetUtils.toBooleanFlags(volumes, index));
    }
}
