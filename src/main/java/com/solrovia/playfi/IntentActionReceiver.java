/*
 * Routes the app's internal broadcast intents to screens, dialogs and actions on the one
 * MainActivity that owns the receiver. Each broadcast's action string selects one case of a single
 * switch. That case reads only the extras it needs, getting null for a missing object and the
 * stated default for a missing primitive, and passes them to one or more activity methods. While
 * the activity is not resumed, nothing is dispatched: the intent is added to the activity's
 * pending list instead. Some cases also pop the fragment back stack, write a preference, clear an
 * activity flag or disconnect a zone before calling into the activity, and each case keeps that
 * order.
 */
package com.solrovia.playfi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetCallback;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ErrorCode;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.musicservice.MusicService;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.SpeakerType;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A receiver bound to one MainActivity instance. It holds no state of its own beyond that
 * reference. It reads and writes the activity's fields directly (mResumed, mPendingIntents,
 * mFragmentManager, mAppSettings, mControllerSdk, mSettingsPending) and calls the activity's
 * methods for every action it handles.
 */
class IntentActionReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor and never reassigned. Every case dispatches through it, so the
     * receiver keeps a strong reference to the activity for as long as the receiver itself is
     * reachable.
     */
    final MainActivity activity;

    /**
     * Takes the activity whose resumed flag gates dispatch and whose methods each case calls. The
     * reference is stored without a null check.
     */
    IntentActionReceiver(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Called for each broadcast that reaches this receiver. The switch compares action strings
     * with String equality, so a sender must use the exact literal. An action that matches no case
     * reaches default and is dropped without a log line. The context parameter is never used;
     * every call goes through the stored activity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // The resumed flag is read afresh for each broadcast. Any intent that arrives while it is
        // false is only appended to the pending list, so no activity method below runs then. This
        // method never replays the queued intents itself.
        if (!activity.mResumed) {

            //Queue the intent to be handled later
            activity.mPendingIntents.add(intent);

        } else {

            // Missing extras do not throw here. getSerializableExtra and getStringExtra return
            // null for an absent key, and getBooleanExtra, getIntExtra and getLongExtra return the
            // default written at each call. A sender that omits an extra therefore has null or
            // that default forwarded to the activity.
            switch (intent.getAction()) {

                /*
                 * == Home Theater Speaker Fragments ==
                 */
                case "com.solrovia.playfi.surround_sound.setup_fragment":
                    // Cases like this one take no extras; nothing from the intent beyond its
                    // action is used.
                    activity.showSurroundSetupFragment();
                    break;
                case "com.solrovia.playfi.surround_sound.speaker_setup_fragment": {
                    activity.showSurroundSpeakerSetupFragment();
                    break;
                }
                case "com.solrovia.playfi.surround_sound.select_speaker_setup_fragment": {
                    // Nine values are read for this screen. The four position devices (front,
                    // left, right, rear) may each be null on their own, because each comes from a
                    // separate key.
                    SpeakerType speakerType = (SpeakerType) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.device_type_serializable_arg");
                    SetupType setupType = (SetupType) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.setup_type_serializable_arg");
                    PlayFiDevice2 surroundFrontDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.front_device_serializable_arg");
                    PlayFiDevice2 surroundLeftDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.left_device_serializable_arg");
                    PlayFiDevice2 surroundRightDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.right_device_serializable_arg");
                    PlayFiDevice2 surroundRearDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.rear_device_serializable_arg");
                    String currentLevel = intent.getStringExtra("com.solrovia.playfi.surround_sound.distance_string_arg");
                    // These two keys are short literals rather than the package-prefixed form the
                    // other keys use. They default to false and 0, and the one-rear and
                    // setup-progress cases read the same two keys.
                    boolean rearReceiverDevice = intent.getBooleanExtra("RearReceiverDevice", false);
                    int rearDeviceCount = intent.getIntExtra("RearDeviceCount", 0);
                    // The call order differs from the read order: rearReceiverDevice is passed
                    // before currentLevel, and rearDeviceCount is passed last.
                    activity.showSurroundSelectSpeakerFragment(speakerType, setupType, surroundFrontDevice, surroundLeftDevice, surroundRightDevice, surroundRearDevice, rearReceiverDevice, currentLevel, rearDeviceCount);
                    break;
                }
                case "com.solrovia.playfi.surround_sound.receiver_setup_fragment": {
                    activity.showSurroundReceiverSetupFragment();
                    break;
                }
                case "com.solrovia.playfi.surround_sound.two_rear_setup_fragment": {
                    activity.showSurroundRearSetupFragment();
                    break;
                }
                case "com.solrovia.playfi.surround_sound.one_rear_setup_fragment": {
                    // Same two short keys and defaults as the select-speaker case. A sender that
                    // omits both shows the rear screen with false and index 0.
                    boolean rearReceiverDevice = intent.getBooleanExtra("RearReceiverDevice", false);
                    int rearDeviceCount = intent.getIntExtra("RearDeviceCount", 0);
                    activity.showSurroundSpeakerSetupRearFragmentWithIndex(rearReceiverDevice, rearDeviceCount);
                    break;
                }
                case "com.solrovia.playfi.surround_sound.select_distance_setup_fragment": {
                    // The device type and the display type come from separate keys, so they can
                    // differ or either can be null. The distance string uses the same key as the
                    // select-speaker case.
                    PlayFiDevice2 surroundDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.device_serializable_arg");
                    String currentLevel = intent.getStringExtra("com.solrovia.playfi.surround_sound.distance_string_arg");
                    SpeakerType speakerType = (SpeakerType) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.device_type_serializable_arg");
                    SpeakerType displayType = (SpeakerType) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.display_device_type_serializable_arg");
                    SetupType setupType = (SetupType) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.setup_type_serializable_arg");
                    // Defaults to false when the sender leaves it out. The fragment tag on the
                    // next line is a free string forwarded as is, or null if absent.
                    boolean rearSetupPreviewProceed = intent.getBooleanExtra("RearProceedToSetupPreview", false);
                    String fragmentTag = intent.getStringExtra("com.solrovia.playfi.surround_sound.distance_fragment_tag_string_arg");
                    // This is the seven-argument overload of the method called with no arguments
                    // in the speaker_setup case. The signature chooses which one runs.
                    activity.showSurroundSpeakerSetupFragment(surroundDevice, speakerType, displayType, setupType, currentLevel, rearSetupPreviewProceed, fragmentTag);
                    break;
                }
                case "com.solrovia.playfi.surround_sound.switch_left_right_speaker_fragment": {
                    activity.showSurroundSwitchLeftRightFragment();
                    break;
                }
                case "com.solrovia.playfi.surround_sound.check_left_speaker_fragment": {
                    // This extra is itself an Intent read with getParcelableExtra, so a complete
                    // launch intent travels inside this broadcast. It is handed on unopened,
                    // together with the device.
                    Intent distanceLaunchIntent = intent.getParcelableExtra("com.solrovia.playfi.surround_sound.distance_launch_intent_arg");
                    PlayFiDevice2 device = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.device_serializable_arg");
                    activity.showSurroundCheckLeftSpeakerFragment(distanceLaunchIntent, device);
                    break;
                }

                /*
                 * == Home Theater Setup Fragments ==
                 */
                case "com.solrovia.playfi.surround_sound.setup_progress_fragment": {
                    // Each speaker position has its own device key and, below, its own distance
                    // key, unlike the single distance key of the select-speaker case. Any of the
                    // eight values may be null.
                    PlayFiDevice2 surroundFrontDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.front_device_serializable_arg");
                    PlayFiDevice2 surroundLeftDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.left_device_serializable_arg");
                    PlayFiDevice2 surroundRightDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.right_device_serializable_arg");
                    PlayFiDevice2 surroundRearDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.rear_device_serializable_arg");
                    String frontLevel = intent.getStringExtra("com.solrovia.playfi.surround_sound.front_distance_string_arg");
                    String leftLevel = intent.getStringExtra("com.solrovia.playfi.surround_sound.left_distance_string_arg");
                    String rightLevel = intent.getStringExtra("com.solrovia.playfi.surround_sound.right_distance_string_arg");
                    String rearLevel = intent.getStringExtra("com.solrovia.playfi.surround_sound.rear_distance_string_arg");
                    SetupType setupType = (SetupType) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.setup_type_serializable_arg");
                    boolean rearReceiverDevice = intent.getBooleanExtra("RearReceiverDevice", false);
                    // Same key and default of 0 as the RearDeviceCount reads above. Here it is
                    // held as rearSpeakerPosition and passed as the final argument.
                    int rearSpeakerPosition = intent.getIntExtra("RearDeviceCount", 0);
                    activity.showSurroundSetupProgressFragment(setupType, surroundFrontDevice, surroundLeftDevice, surroundRightDevice, surroundRearDevice, frontLevel, leftLevel, rightLevel, rearLevel, rearReceiverDevice, rearSpeakerPosition);
                    break;
                }

                /*
                 * == Home Theater Management Fragments ==
                 */
                case "com.solrovia.playfi.surround_sound.delete_fragment": {
                    // UpdateEntry defaults to false. The delete and list cases read this same
                    // short key.
                    HomeTheaterConfig setup = (HomeTheaterConfig) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg");
                    boolean updateEntry = intent.getBooleanExtra("UpdateEntry", false);
                    activity.showSurroundDeleteFragment(setup, updateEntry);
                    break;
                }
                case "com.solrovia.playfi.surround_sound.edit_level_fragment": {
                    // The edit-level, edit-distance and edit-intro cases all read the
                    // configuration from the same setup_info key.
                    HomeTheaterConfig setup = (HomeTheaterConfig) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg");
                    activity.showSurroundEditLevelFragment(setup);
                    break;
                }
                case "com.solrovia.playfi.surround_sound.edit_distance_fragment": {
                    HomeTheaterConfig setup = (HomeTheaterConfig) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg");
                    activity.showSurroundEditDistanceFragment(setup);
                    break;
                }
                case "com.solrovia.playfi.surround_sound.edit_intro_fragment": {
                    HomeTheaterConfig setup = (HomeTheaterConfig) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.setup_info_serializable_arg");
                    activity.showSurroundEditIntroFragment(setup);
                    break;
                }
                case "com.solrovia.playfi.surround_sound.list_fragment": {
                    boolean updateEntry = intent.getBooleanExtra("UpdateEntry", false);
                    activity.showSurroundListFragment(updateEntry);
                    break;
                }
                case "com.solrovia.playfi.surround_sound.rename_fragment": {
                    // Rename reads a different key from the other management cases. A
                    // configuration sent under the setup_info key arrives here as null.
                    HomeTheaterConfig setup = (HomeTheaterConfig) intent.getSerializableExtra("com.solrovia.playfi.surround_sound.rename_serializable_arg");
                    activity.showSurroundRenameFragment(setup);
                    break;
                }

                /*
                 * == Add Music Service Fragments ==
                 */
                case "com.solrovia.playfi.speaker.module_fragment":
                    // Takes no extras; the target screen is chosen only by the action.
                    activity.showModuleFragment();
                    break;

                /*
                 * == Firmware Update Fragments ==
                 */
                case "com.solrovia.playfi.speaker.ui.update.update_available_fragment": {
                    // No extras; this screen is shown on top of whatever stack is present.
                    activity.showUpdateAvailableFragment();
                    break;
                }
                case "com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment": {
                    // More than one entry means other screens are stacked above the first, so the
                    // stack is popped back to the entry tagged ModuleFragment first. Example: with
                    // three entries the pop happens and the update screen lands above the module
                    // screen. With one or zero entries the pop is skipped and the update screen is
                    // pushed onto the stack as it is.
                    if (activity.mFragmentManager.getBackStackEntryCount() > 1) {
                    /* Pop back to the module fragment. */
                        activity.popFragmentTo("ModuleFragment");
                    }
                    activity.showUpdatePlayFiDeviceSoftwareFragment();
                    break;
                }

                /*
                 * == Music Service Fragments ==
                 */
                case "com.solrovia.playfi.speaker.music_service_fragment":
                    // No extras; the music service list screen is chosen by the action alone.
                    activity.showMusicServiceFragment();
                    break;
                case "com.solrovia.playfi.speaker.action.launch_music_service_activity": {
                    MusicService musicService = (MusicService) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity");
                    PlayFiDevice2 primaryDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
                    // The session device list is cast to a raw ArrayList with no check on its
                    // elements. This differs from the device-list case under the settings section,
                    // which filters by type.
                    ArrayList sessionDevices = (ArrayList) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
                    // Only the music service is required. The primary device and the device list
                    // may be null and are passed on as they are. A null service is logged under
                    // the ModularUI tag, and nothing is launched.
                    if (musicService != null) {
                        activity.launchMusicServiceActivity(musicService, primaryDevice, sessionDevices);
                        break;
                    }
                    AppLog.e("ModularUI", "LAUNCH_MUSIC_SERVICE_ACTIVITY_INTENT_ACTION - musicService was NULL!");
                    break;
                }
                case "com.solrovia.playfi.speaker.action.launch_music_service_activity_now_playing": {
                    PlaybackSource playbackSource = (PlaybackSource) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_now_playing");
                    if (playbackSource != null) {
                        // This launch goes through mAppSettings rather than an activity method,
                        // with the activity passed as the context. A null source only logs.
                        activity.mAppSettings.launchMusicServiceActivity(activity, playbackSource);
                        break;
                    }
                    AppLog.e("ModularUI", "LAUNCH_MUSIC_SERVICE_ACTIVITY_NOW_PLAYING_INTENT_ACTION - AudioContentSourceEnum was NULL!");
                    break;
                }
                case "com.solrovia.playfi.speaker.action.launch_music_service_activity_login": {
                    // The extras Bundle is fetched once. It supplies the playback source and is
                    // also handed whole to the launcher with a zoom-in transition, so every extra
                    // the sender attached goes along with the source.
                    Bundle extras = intent.getExtras();
                    PlaybackSource playbackSource = (PlaybackSource) extras.getSerializable("com.solrovia.playfi.speaker.extra.launch_music_service_activity_login");
                    if (playbackSource != null) {
                        activity.mAppSettings.launchMusicServiceActivity(activity, playbackSource, ActivityLauncher.TransitionType.ZOOM_IN, extras);
                        break;
                    }
                    AppLog.e("ModularUI", "LAUNCH_MUSIC_SERVICE_ACTIVITY_LOGIN_INTENT_ACTION - AudioContentSourceEnum was NULL!");
                    break;
                }

                /*
                 * == PlayFi Device Groups Fragments ==
                 */
                case "com.solrovia.playfi.speaker.playfi_groups_fragment": {
                    // No extras; the groups list screen is chosen by the action alone.
                    activity.showPlayFiGroupsFragment();
                    break;
                }
                case "com.solrovia.playfi.speaker.playfi_group_name_fragment": {
                    // The group comes from the rename key and is forwarded even when absent, so
                    // the screen may receive null.
                    DeviceGroup playFiGroup = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.playfi_group_rename_serializable_arg");
                    activity.showPlayFiGroupNameFragment(playFiGroup);
                    break;
                }
                case "com.solrovia.playfi.speaker.playfi_group_select_device_fragment": {
                    String groupName = intent.getStringExtra("com.solrovia.playfi.speaker.playfi_group_name_string_arg");
                    // The name and the group come from different keys, and either may be null. The
                    // DeviceGroup held in the variable uuid is passed as the second argument.
                    DeviceGroup uuid = (DeviceGroup) intent.getSerializableExtra("com.solrovia.playfi.speaker.playfi_group_edit_serializable_arg");
                    activity.showPlayFiGroupSelectDeviceFragment(groupName, uuid);
                    break;
                }

                /*
                 * == Stereo Pair Setup Fragments ==
                 */
                case "com.solrovia.playfi.speaker.ui.stereo.stereo_setup_fragment": {
                    // No extras; starts the stereo pair flow at its first screen.
                    activity.showStereoSetupFragment();
                    break;
                }
                case "com.solrovia.playfi.speaker.ui.stereo.stereo_select_device_fragment": {
                    // The device is forwarded even when null; this case does not guard it.
                    PlayFiDevice2 deviceToPost = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
                    activity.showStereoSelectDeviceFragment(deviceToPost);
                    break;
                }
                case "com.solrovia.playfi.speaker.ui.stereo.stereo_name_fragment": {
                    PlayFiDevice2 playFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
                    // The left and right devices come from their own keys, separate from the main
                    // device. All three can be null independently.
                    PlayFiDevice2 leftPlayFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra");
                    PlayFiDevice2 rightPlayFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra");
                    // The return tag is a fragment tag the sender supplies, forwarded unchanged or
                    // as null. The choose-name case below reads the same four keys.
                    String returnFragment = intent.getStringExtra("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra");
                    activity.showStereoNameFragment(playFiDevice, leftPlayFiDevice, rightPlayFiDevice, returnFragment);
                    break;
                }
                case "com.solrovia.playfi.speaker.ui.stereo.stereo_choose_name_fragment": {
                    PlayFiDevice2 playFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
                    PlayFiDevice2 leftPlayFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra");
                    PlayFiDevice2 rightPlayFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra");
                    String returnFragment = intent.getStringExtra("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra");
                    // The same four extras as the stereo name case go to the choose-name screen;
                    // no value is checked for null.
                    activity.showStereoChooseNameFragment(playFiDevice, leftPlayFiDevice, rightPlayFiDevice, returnFragment);
                    break;
                }
                case "com.solrovia.playfi.speaker.ui.stereo.stereo_edit_fragment": {
                    PlayFiDevice2 playFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");

                    // Unlike the name screens above, the edit screen opens only when a device is
                    // present. A missing device ends the case silently, with no log.
                    if (playFiDevice != null) {
                        activity.showStereoEditFragment(playFiDevice);
                    }
                    break;
                }

                /*
                 * == Rename Fragments ==
                 */
                case "com.solrovia.playfi.speaker.ui.rename.rename_select_device_fragment": {
                    // No extras; opens the device list from which a device to rename is picked.
                    activity.showRenameSelectDeviceFragment();
                    break;
                }
                case "com.solrovia.playfi.speaker.ui.rename.rename_choose_name_fragment": {
                    PlayFiDevice2 playFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra");
                    String returnFragmentTag = intent.getStringExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra");

                    // A missing device skips the screen without logging. The return tag may still
                    // be null when a device is present.
                    if (playFiDevice != null) {
                        activity.showRenameChooseNameFragment(playFiDevice, returnFragmentTag);
                    }
                    break;
                }
                case "com.solrovia.playfi.speaker.ui.rename.rename_custom_name_fragment": {
                    PlayFiDevice2 playFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra");
                    String returnFragmentTag = intent.getStringExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra");

                    // Same null guard and the same two keys as the choose-name case.
                    if (playFiDevice != null) {
                        activity.showRenameCustomNameFragment(playFiDevice, returnFragmentTag);
                    }
                    break;
                }
                case "com.solrovia.playfi.speaker.ui.rename.rename_alexa_fragment": {
                    String returnFragmentTag = intent.getStringExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra");
                    // Only the return tag is read; no device is needed for this rename screen.
                    activity.showRenameAlexaFragment(returnFragmentTag);
                    break;
                }
                case "com.solrovia.playfi.speaker.ui.rename.stereo_device_rename_fragment": {
                    PlayFiDevice2 playFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra");
                    String returnFragmentTag = intent.getStringExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra");

                    if (playFiDevice != null) {
                        // Renaming a stereo device reuses the stereo name screen with both side
                        // devices passed as null. Only the device and the return tag come from the
                        // intent.
                        activity.showStereoNameFragment(playFiDevice, null, null, returnFragmentTag);
                    }
                    break;
                }

                /*
                 * == Add Music Service Dialogs
                 */
                case "com.solrovia.playfi.speaker.playfi_error_dialog_fragment": {
                    // The error code and the zone both come from keys under
                    // com.solrovia.playfi.extra, and either may be null when the dialog is shown.
                    ErrorCode errorCode = (ErrorCode) intent.getSerializableExtra("com.solrovia.playfi.extra.playfi_error_enum");
                    Zone zone = (Zone) intent.getSerializableExtra("com.solrovia.playfi.extra.playfi_zone_enum");
                    activity.showPlayFiErrorDialog(errorCode, zone);
                    break;
                }
                case "com.solrovia.playfi.speaker.partner_service": {
                    AlexaPartner partner = (AlexaPartner) intent.getSerializableExtra("com.solrovia.playfi.speaker.partner_service_extra");

                    // A missing partner skips the call silently.
                    if (partner != null) {
                        activity.openPartnerWebsite(partner);
                    }
                    break;
                }
                case "com.solrovia.playfi.speaker.show_saved_preset_dialog": {
                    PlaybackSource playbackSource = (PlaybackSource) intent.getSerializableExtra("audio_content_source_enum");
                    String albumArtUrl = intent.getStringExtra("album_art_url_string");
                    // These keys have no package prefix. The icon default of 0 means no resource,
                    // since 0 is never a valid Android resource ID. The strings and the source may
                    // each be null.
                    int serviceIconRes = intent.getIntExtra("service_icon_drawable_res", 0);
                    String titleText = intent.getStringExtra("title_text_string");
                    String subText = intent.getStringExtra("sub_text_string");
                    activity.showSavePresetDialog(playbackSource, albumArtUrl, serviceIconRes, titleText, subText);
                    break;
                }

                /*
                 * == Preset Fragments ==
                 */
                case "com.solrovia.playfi.preset.ui.recent_fragment": {
                    // The three preset screens below take no extras.
                    activity.showRecentFragment();
                    break;
                }
                case "com.solrovia.playfi.preset.ui.preset_fragment": {
                    activity.showPresetFragment();
                    break;
                }
                case "com.solrovia.playfi.preset.ui.playfi_preset_fragment": {
                    activity.showPlayFiPresetFragment();
                    break;
                }

                /*
                 * == Setting Fragments ==
                 */
                case "com.solrovia.playfi.settings.settings_fragment":
                    // The settings cases take no extras. Two of them use the prefix
                    // com.solrovia.playfi.setting. (singular) instead of
                    // com.solrovia.playfi.settings., so senders must match that spelling exactly.
                    activity.showSettingsFragment();
                    break;
                case "com.solrovia.playfi.settings.about_fragment":
                    activity.showAboutFragment();
                    break;
                case "com.solrovia.playfi.setting.learn_more_fragment":
                    activity.showLearnMoreFragment();
                    break;
                case "com.solrovia.playfi.setting.dts_video_dialog_fragment":
                    // Although its action names a dialog fragment, this case calls an
                    // activity-launching method.
                    activity.showDtsVideoActivity();
                    break;
                case "com.solrovia.playfi.settings.licenses_fragment":
                    activity.showLicensesFragment();
                    break;
                case "com.solrovia.playfi.settings.power_sleep_mode_fragment":
                    activity.showPowerSleepModeFragment();
                    break;
                case "com.solrovia.playfi.settings.advanced_settings_fragment":
                    activity.showAdvancedSettingsFragment();
                    break;
                case "com.solrovia.playfi.settings.troubleshooting_fragment":
                    activity.showTroubleshootingFragment();
                    break;
                case "com.solrovia.playfi.settings.dsp_delay_fragment":
                    activity.showDspDelayFragment();
                    break;

                /*
                 * == Auto Delay Calibration Fragments ==
                 */
                case "com.solrovia.playfi.autodelaycalibration.auto_delay_calibration_fragment":
                    // No extras; opens the calibration entry screen.
                    activity.showAutoDelayCalibrationFragment();
                    break;
                case "com.solrovia.playfi.autodelaycalibration.auto_delay_calibration_progress_fragment": {
                    // The device is forwarded even when null; calibration is not guarded here.
                    PlayFiDevice2 device = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.autodelaycalibration.device_serializable_arg");
                    activity.showDeviceAutoDelayCalibration(device);
                    break;
                }

                /*
                 * == Alexa Settings Fragments ==
                 */
                case "com.solrovia.playfi.settings.amazon_alexa": {
                    // The entry flag defaults to false when the sender is not the setup flow.
                    boolean enteredFromPlayFiSetup = intent.getBooleanExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);
                    ArrayList<PlayFiDevice2> devicesList = new ArrayList<>();
                    // The extra is checked at two levels: it must be an ArrayList, and each
                    // element must be a PlayFiDevice2. Anything else is skipped. The result is
                    // always a new non-null list. Example: a list holding two devices and one
                    // String yields a two-element list, while a missing extra or a non-list value
                    // yields an empty list.
                    Object arrayListObject = intent.getSerializableExtra("com.solrovia.playfi.alexa.ui.playfi_setup_device_list");
                    if (arrayListObject instanceof ArrayList) {
                        // size() is read on each pass and indices run from 0 to size minus 1, so
                        // the elements keep their order in the filtered list.
                        for (int i = 0; i < ((ArrayList) arrayListObject).size(); i++) {
                            Object device = ((ArrayList) arrayListObject).get(i);
                            if (device instanceof PlayFiDevice2) {
                                devicesList.add((PlayFiDevice2) device);
                            }
                        }
                    }
                    activity.proceedToAlexaActivity2(enteredFromPlayFiSetup, devicesList);
                    break;
                }

                /*
                 * ==========================================
                 */
                case "com.solrovia.playfi.settings.add_device_activity": {
                    // The search-screen add-device case further down reaches this same method
                    // after popping the search screen.
                    activity.proceedToAddDevice();
                    break;
                }
                case "com.solrovia.playfi.preset.hardware_preset_activity": {
                    // The send-mode key is shared with the hardware preset select cases below. It
                    // defaults to false, and the preset may be null.
                    Preset preset = (Preset) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                    boolean proceedToSend = intent.getBooleanExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", false);
                    activity.forwardHardwarePreset(preset, proceedToSend);
                    break;
                }
                case "com.solrovia.playfi.settings.update_system": {
                    activity.showSoftwareUpdateOrDevices();
                    break;
                }
                case "com.solrovia.playfi.settings.privacy_policy": {
                    activity.showPrivacyPolicy();
                    break;
                }
                case "com.solrovia.playfi.settings.terms_and_conditions": {
                    activity.showTermsAndConditions();
                    break;
                }
                case "com.solrovia.playfi.settings.faq": {
                    activity.showFaq();
                    break;
                }
                case "com.solrovia.playfi.settings.exit_application": {
                    // Exit goes through the same resumed check as every other action, so while the
                    // activity is paused it is queued like the rest rather than run at once.
                    activity.exitApplication();
                    break;
                }

                /*
                 * == Presets Fragments ==
                 */
                case "com.solrovia.playfi.preset.ui.preset_settings_fragment": {
                    // This case reads the preset from its own key, not the intent_extra_preset key
                    // used by the later preset cases.
                    Preset preset = (Preset) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra");
                    activity.showPresetSettingsFragment(preset);
                    break;
                }
                case "com.solrovia.playfi.preset.ui.hardware_preset_select_fragment": {
                    PlayFiDevice2 playFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device");
                    Preset preset = (Preset) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                    String returnTag = intent.getStringExtra("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag");
                    // The index defaults to -1 when absent. The stereo select case below reads a
                    // different color-index key with a default of 0.
                    int playFiDeviceIndex = intent.getIntExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", -1);
                    boolean sendMode = intent.getBooleanExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", false);
                    // The cast to a typed list is unchecked. The element types are not verified
                    // here and would only surface when the list is used.
                    ArrayList<HardwarePresetData> hardwarePresetDataList = (ArrayList<HardwarePresetData>) intent.getExtras().getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_list");

                    // Nothing is shown without a device. The preset, tag, index, mode and list are
                    // forwarded even if they are null or default.
                    if (playFiDevice != null) {
                        activity.showHardwarePresetSelectFragment(playFiDevice, preset, returnTag, playFiDeviceIndex, sendMode, hardwarePresetDataList);
                    }
                    break;
                }
                case "com.solrovia.playfi.preset.ui.hardware_preset_stereo_select_fragment": {
                    PlayFiDevice2 playFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device");
                    Preset preset = (Preset) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                    String returnTag = intent.getStringExtra("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag");
                    // This index comes from the color-index key and defaults to 0, where the
                    // neighbouring cases default to -1.
                    int playFiDeviceIndex = intent.getIntExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_color_index", 0);
                    boolean sendMode = intent.getBooleanExtra("com.solrovia.playfi.preset.ui.intent_extra_send_mode", false);
                    if (playFiDevice != null) {
                        activity.showHardwarePresetStereoSelectFragment(playFiDevice, preset, returnTag, playFiDeviceIndex, sendMode);
                    }
                    break;
                }
                case "com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_dialog_fragment": {
                    // The identifier defaults to 0 when absent. The callback arrives as a
                    // Serializable extra and is cast to HardwarePresetCallback.
                    long identifier = intent.getLongExtra("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra", 0);
                    RepeatMode repeatMode = (RepeatMode) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra");
                    HardwarePresetData hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
                    HardwarePresetCallback hardwarePresetCallback = (HardwarePresetCallback)intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
                    activity.showRepeatModeDialog(identifier, repeatMode, hardwarePresetData, hardwarePresetCallback);
                    break;
                }
                case "com.solrovia.playfi.preset.ui.hardware_preset_setting_fragment": {
                    PlayFiDevice2 playFiDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device");
                    HardwarePresetData hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
                    String returnTag = intent.getStringExtra("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag");
                    // Default of -1, matching the hardware preset select case; a missing device
                    // again skips the screen.
                    int playFiDeviceIndex = intent.getIntExtra("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", -1);

                    if (playFiDevice != null) {
                        activity.showHardwarePresetSettingFragment(playFiDevice, hardwarePresetData, returnTag, playFiDeviceIndex);
                    }
                    break;
                }
                case "com.solrovia.playfi.preset.ui.preset_settings_single_speaker_fragment": {
                    // Only the preset is read; it may be null.
                    Preset preset = (Preset) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                    activity.showPresetSettingsSingleSpeaker(preset);
                    break;
                }
                case "com.solrovia.playfi.preset.ui.preset_settings_speakers_fragment": {
                    Preset preset = (Preset) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                    // The speakers screen and the volume override dialog below read the same three
                    // keys: preset, hardware preset data and callback.
                    HardwarePresetData hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
                    HardwarePresetCallback hardwarePresetCallback = (HardwarePresetCallback)intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
                    activity.showSpeakersSettingsFragment(preset, hardwarePresetData, hardwarePresetCallback);
                    break;
                }
                case "com.solrovia.playfi.preset.ui.preset_settings_volume_override_dialog_fragment": {
                    Preset preset = (Preset) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                    HardwarePresetData hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
                    HardwarePresetCallback hardwarePresetCallback = (HardwarePresetCallback)intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
                    activity.showVolumeOverrideDialog(preset, hardwarePresetData, hardwarePresetCallback);
                    break;
                }

                /*
                 * == Preset Migration Fragments ==
                 */
                case "com.solrovia.playfi.preset.migration.preset_migration_fragment":
                    // The action names the migration fragment, and the case pops that fragment; no
                    // extras are read.
                    activity.popPresetMigrationFragment();
                    break;

                /*
                 * == Preset Playback Fragments ==
                 */
                case "com.solrovia.playfi.preset.preset_playback_notification_service_complete": {
                    // The error and the zone may be null, and the %s format then prints the text
                    // null in the debug log.
                    PlayerError playerError = (PlayerError) intent.getSerializableExtra("com.solrovia.playfi.preset.preset_playback_notification_service_error_enum");
                    Zone zone = (Zone) intent.getSerializableExtra("com.solrovia.playfi.preset.preset_playback_notification_service_zone");
                    Bundle bundle = intent.getExtras();
                    // The sling flag is read from the extras Bundle with a default of false and is
                    // boxed into a Boolean before being passed on.
                    Boolean isSling = bundle.getBoolean("com.solrovia.playfi.preset.preset_playback_notification_service_sling", false);
                    AppLog.d("ModularUI", String.format(Locale.getDefault(), "mPresetPlaybackReceiver received %s on %s", playerError, zone));
                    activity.handlePresetPlaybackResult(playerError, zone, isSling);
                    break;
                }


                /*
                 * == Spotify, Line In, Stereo, Settings Screen Handler ==
                 */
                case "com.solrovia.playfi.speaker.spotify_activity": {
                    // Defaults to false when the sender leaves the flag out.
                    boolean showGroups = intent.getBooleanExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", false);
                    activity.launchSpotifyGroups(showGroups);
                    break;
                }
                case "com.solrovia.playfi.speaker.line_in_setup_activity": {
                    // The whole extras Bundle is forwarded; getExtras returns null when the intent
                    // carries no extras.
                    activity.launchLineInActivity(intent.getExtras());
                    break;
                }
                case "com.solrovia.playfi.speaker.line_in_edit_activity": {
                    PlayFiSession playFiSession = (PlayFiSession) intent.getSerializableExtra("com.solrovia.playfi.linein.ui.session_extra");
                    // The session may be null if the sender omits it.
                    activity.launchLineInSession(playFiSession);
                    break;
                }
                case "com.solrovia.playfi.speaker.stereo_setup_activity": {
                    activity.launchStereoSetup();
                    break;
                }
                case "com.solrovia.playfi.speaker.settings_activity": {
                    // The pending flag is cleared before the call, so the call sees it as false.
                    activity.mSettingsPending = false;
                    activity.showSettingsFragmentIfAllowed();
                    break;
                }

                /*
                 * == Startup Fragments ==
                 */
                case "com.solrovia.playfi.speaker.startup.wifi_fragment_complete": {
                    // FragmentManager.popBackStack is asynchronous: the pop is queued, so
                    // handleStartupFlow runs before the finished startup screen is actually
                    // removed. The three completion cases pass different flag patterns: Wi-Fi
                    // passes true, true, true, true, false; EULA passes true followed by four
                    // false values; the nag cases pass true, true, true, false, false.
                    activity.mFragmentManager.popBackStack();
                    activity.handleStartupFlow(true, true, true, true, false);
                    break;
                }
                case "com.solrovia.playfi.speaker.startup.eula_fragment_complete": {
                    activity.mFragmentManager.popBackStack();
                    activity.handleStartupFlow(true, false, false, false, false);
                    break;
                }
                case "com.solrovia.playfi.speaker.startup.nag_fragment_complete":
                case "com.solrovia.playfi.speaker.startup.dish_music_instruction_complete": {
                    // Two actions share this case through fallthrough. The preference is written
                    // first, so it is stored before the pop and the startup flow continue.
                    activity.mAppSettings.putBoolean("com.solrovia.playfi.preference.PROMOTIONAL_UI_FOR_DISH_OR_PHILIPS", true);
                    activity.mFragmentManager.popBackStack();
                    activity.handleStartupFlow(true, true, true, false, false);
                    break;
                }
                case "com.solrovia.playfi.speaker.ui.startup.dish_music_instruction_fragment": {
                    // The current fragment is popped only when the close flag is true. The
                    // instruction screen is shown in either case.
                    if (intent.getBooleanExtra("com.solrovia.playfi.speaker.extra.close_current_fragment", false)) {
                        activity.mFragmentManager.popBackStack();
                    }
                    activity.showMusicInstructionFragment();
                    break;
                }
                case "com.solrovia.playfi.speaker.startup.search_fragment_complete": {
                    // The search screen is popped first. Then exactly one of two paths runs,
                    // depending on the extra: showCapricaSetup when it is true, or
                    // refreshUpdateStatus when it is false or absent.
                    activity.popSearchFragment();
                    if (intent.getBooleanExtra("com.solrovia.playfi.speaker.startup.search_fragment_complete.extra", false)) {
                        activity.showCapricaSetup();
                        break;
                    }
                    activity.refreshUpdateStatus();
                    break;
                }
                case "com.solrovia.playfi.speaker.startup.search_fragment_add_device": {
                    // Pops the search screen and then enters the same add-device path as the
                    // settings add-device case.
                    activity.popSearchFragment();
                    activity.proceedToAddDevice();
                    break;
                }
                case "com.solrovia.playfi.speaker.ui.startup.search_fragment": {
                    activity.showSearchFragment();
                    break;
                }

                /*
                 * == Other Intents ==
                 */
                case "com.solrovia.playfi.speaker.rename_activity": {
                    Bundle extras = intent.getExtras();
                    // The extras are checked for null before the lookup, so an intent with no
                    // extras passes a null device rather than failing.
                    PlayFiDevice2 playFiDevice = extras != null ? (PlayFiDevice2) extras.getSerializable("DeviceToSetup") : null;
                    activity.proceedToDeviceSelection(playFiDevice);
                    break;
                }
                case "com.solrovia.playfi.speaker.finish_current_fragment": {
                    // Goes through onBackPressed, so closing here follows the same path as
                    // pressing the back button.
                    activity.onBackPressed();
                    break;
                }
                case "com.solrovia.playfi.spotify.pop_to_specified_tag": {
                    // The same tag is used to pop and to refresh the drawer, and the whole intent
                    // goes to the drawer refresh. A missing tag is passed on as null to both
                    // calls.
                    String fragmentTag = intent.getStringExtra("com.solrovia.playfi.spotify.pop_tag_arg");
                    activity.popFragmentTo(fragmentTag);
                    activity.refreshDrawerForTag(fragmentTag, intent);
                    break;
                }
                case "com.solrovia.playfi.speaker.action.primary_device_power_off": {
                    Zone zone = (Zone) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.primary_device_power_off");
                    // The first argument is false for this power-off case. The zone may be null.
                    activity.showPowerTransitionDialogForZone(false, zone);
                    break;
                }
                case "com.solrovia.playfi.speaker.action.primary_device_source_switch": {
                    Zone zone = (Zone) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.primary_device_source_switch");

                    // The zone is disconnected before the source-switch handling runs, so that
                    // handling starts with the zone already disconnected.
                    activity.mControllerSdk.disconnectZone(zone);

                    activity.handlePrimarySourceSwitch2();
                    break;
                }
                case "com.solrovia.playfi.speaker.action.primary_device_remote_closed": {
                    Zone zone = (Zone) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.primary_device_remote_closed");

                    // Same order as the source switch: disconnect first, then show the
                    // remote-closed dialog.
                    activity.mControllerSdk.disconnectZone(zone);

                    activity.showPrimaryRemoteClosedDialog2();
                    break;
                }
                case "com.solrovia.playfi.speaker.action.primary_device_taken_over": {
                    Zone zone = (Zone) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.primary_device_taken_over");

                    // Takeover only disconnects the zone; no dialog is shown.
                    activity.mControllerSdk.disconnectZone(zone);
                    break;
                }
                case "com.solrovia.playfi.speaker.action.communication_lost": {
                    Zone zone = (Zone) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.communication_lost");
                    // Unlike the three primary-device cases above, a lost connection only shows a
                    // dialog and does not disconnect the zone.
                    activity.showWifiLostDialogForZone(zone);
                    break;
                }
                // Any other action is ignored without logging.
                default:
                    break;
            }
        }
    }
}
