/*
 * Local broadcast receiver that turns navigation intents into calls on AlexaActivity, one action
 * string per screen or step. While the activity is not resumed, each intent is queued in its
 * pendingIntents list rather than acted on. Otherwise the action selects a case that reads that
 * screen's extras from the intent and calls the matching show or navigation method. Most cases
 * that need a device check the extras for null first and log a Throwable instead of navigating
 * when something required is missing. Unknown actions are ignored.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

class AlexaIntentReceiver extends BroadcastReceiver {

    /**
     * Activity whose resumed flag, pending queue and screen methods every case uses; held for the
     * receiver's whole life.
     */
    final AlexaActivity activity;

    AlexaIntentReceiver(AlexaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Queuing instead of navigating keeps fragment changes from running while the activity is
        // not resumed; the queued intent is stored whole, so its action and extras are unchanged
        // when it is handled later.
        if (!activity.resumed) {
            activity.pendingIntents.add(intent);
        } else {
            switch (intent.getAction()) {
                case "com.solrovia.playfi.alexa.ui.alexa_settings_fragment": {
                    PlayFiDevice2 device = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                    // -1 is the default when no index extra is present; AlexaSoundsFragment treats
                    // -1 as "use the whole device" rather than one paired speaker.
                    int deviceIndex = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
                    if (device != null) {
                        activity.showSettingsFragment(device, deviceIndex);
                    } else {
                        AppLog.logThrowable(new Throwable("device was null on LAUNCH_ALEXA_SETTINGS_FRAGMENT_INTENT_ACTION"));
                    }

                    break;
                }
                case "com.solrovia.playfi.alexa.ui.alexa_sounds_fragment": {
                    PlayFiDevice2 device = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                    int deviceIndex = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);

                    if (device != null) {
                        activity.showSoundsFragment(device, deviceIndex);
                    } else {
                        AppLog.logThrowable(new Throwable("device was null on LAUNCH_ALEXA_SOUNDS_FRAGMENT_INTENT_ACTION"));
                    }

                    break;
                }
                case "com.solrovia.playfi.alexa.ui.alexa_multi_sign_in_fragment": {
                    PlayFiDevice2 device = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                    int deviceIndex = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
                    String localeString = intent.getStringExtra("com.solrovia.playfi.alexa.locale_string_arg");

                    // Both the device and the locale string are required here; if either is
                    // missing nothing is shown and only the Throwable is logged.
                    if (device != null && localeString != null) {
                        activity.showMultiSignInFragment(device, deviceIndex, localeString);
                    } else {
                        AppLog.logThrowable(new Throwable("device or locale was null on LAUNCH_ALEXA_MULTI_SIGN_IN_FRAGMENT_INTENT_ACTION"));
                    }
                    break;
                }
                case "com.solrovia.playfi.alexa.ui.alexa_splash_screen_fragment": {
                    PlayFiDevice2 device = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                    int deviceIndex = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
                    // A missing flag reads as false, meaning the flow is treated as not started
                    // from PlayFi setup.
                    boolean enteredFromPlayFiSetup = intent.getBooleanExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);

                    if (device != null) {
                        activity.showSplashScreenFragment(device, deviceIndex, enteredFromPlayFiSetup);
                    } else {
                        AppLog.logThrowable(new Throwable("device was null on LAUNCH_ALEXA_SPLASH_SCREEN_FRAGMENT_INTENT_ACTION"));
                    }
                    break;
                }
                case "com.solrovia.playfi.alexa.ui.alexa_language_fragment": {
                    PlayFiDevice2 device = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                    int deviceIndex = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
                    boolean enteredFromPlayFiSetup = intent.getBooleanExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);
                    // Unlike the settings, sounds and splash cases there is no null check, so a
                    // missing device extra reaches showLanguageFragment as null.
                    activity.showLanguageFragment(device, deviceIndex, enteredFromPlayFiSetup);
                    break;
                }
                case "com.solrovia.playfi.alexa.ui.alexa_things_to_try_fragment": {
                    boolean enteredFromPlayFiSetup = intent.getBooleanExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);
                    boolean completedAlexaSetup = intent.getBooleanExtra("com.solrovia.playfi.alexa.ui.completed_alexa_setup", false);
                    activity.showThingsToTryFragment(enteredFromPlayFiSetup, completedAlexaSetup);
                    break;
                }
                case "com.solrovia.playfi.alexa.ui.alexa_fragment": {
                    // Needs no extras; the fragment is shown directly.
                    activity.showAlexaFragment();
                    break;
                }
                case "com.solrovia.playfi.alexa.ui.pop_to_specified_tag": {
                    // The tag is passed on as read; a missing extra gives null to popToTag.
                    String tag = intent.getStringExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg");
                    activity.popToTag(tag);
                    break;
                }
                // This action sits under the ifttt namespace but is handled by the same receiver;
                // the base URL extra is not checked and may be null.
                case "com.solrovia.playfi.ifttt.ui.ifttt_custom_base_url_fragment": {
                    String baseUrl = intent.getStringExtra("com.solrovia.playfi.alexa.extra.base_url_option_string_arg");
                    activity.showIftttCustomBaseUrlFragment(baseUrl);
                    break;
                }
                case "com.solrovia.playfi.alexa.ui.alexa_other_app_required_fragment": {
                    // The partner extra is cast from Serializable without a null check, so a
                    // missing extra reaches showOtherAppRequiredFragment as null.
                    AlexaPartner topAppPartner = (AlexaPartner) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.partner_serializable_arg");
                    activity.showOtherAppRequiredFragment(topAppPartner);
                    break;
                }
                case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_setup_fragment": {
                    PlayFiDevice2 device = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                    String token = intent.getStringExtra("com.solrovia.playfi.alexa.extra.token_string_arg");
                    String baseUrlOption = intent.getStringExtra("com.solrovia.playfi.alexa.extra.base_url_option_string_arg");
                    String urlOption = intent.getStringExtra("com.solrovia.playfi.alexa.extra.url_option_string_arg");
                    // The device, token and URL option are required; the base URL option is not
                    // checked and may be passed on as null.
                    if (device != null && token != null && urlOption != null) {
                        activity.showConnectedSpeakerSetupFragment(device, token, baseUrlOption, urlOption);
                    } else {
                        AppLog.logThrowable(new Throwable("device/email was null on LAUNCH_ALEXA_CONNECTED_SPEAKER_SETUP_FRAGMENT_INTENT_ACTION"));
                    }
                    break;
                }
                case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_splash_screen_fragment": {
                    PlayFiDevice2 device = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                    if (device != null) {
                        activity.showConnectedSpeakerSplashScreenFragment(device);
                    } else {
                        AppLog.logThrowable(new Throwable("device was null on LAUNCH_ALEXA_CONNECTED_SPEAKER_SPLASH_SCREEN_FRAGMENT_INTENT_ACTION"));
                    }
                    break;
                }
                case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_test_fragment": {
                    // The test, skill-enabled, tip and skill-disabled cases carry no extras and
                    // only call the matching activity method.
                    activity.showConnectedSpeakerTestFragment();
                    break;
                }
                case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_enabled_fragment": {
                    activity.showConnectedSpeakerSkillEnabledFragment();
                    break;
                }
                case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_tip_fragment": {
                    activity.showConnectedSpeakerTipFragment();
                    break;
                }
                case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_disabled_fragment": {
                    activity.showConnectedSpeakerSkillDisabledFragment();
                    break;
                }
                case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_settings_fragment": {
                    PlayFiDevice2 device = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                    // The device is not checked here, so a missing extra reaches
                    // showConnectedSpeakerSkillFragment as null.
                    activity.showConnectedSpeakerSkillFragment(device);
                    break;
                }
                case "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_stereo_setting_fragment": {
                    PlayFiDevice2 device = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                    // Reads a different key from the other cases (the colour index key) and
                    // defaults to 0, not -1, so a missing extra selects index 0.
                    int deviceIndex = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_color_index_arg", 0);
                    if (device != null) {
                        activity.showStereoSettingFragment(device, deviceIndex);
                    } else {
                        AppLog.logThrowable(new Throwable("device was null on LAUNCH_ALEXA_CONNECTED_SPEAKER_STEREO_SETTING_FRAGMENT_INTENT_ACTION"));
                    }
                    break;
                }
                case "com.solrovia.playfi.alexa.ui.intent_action_setup_device": {
                    PlayFiDevice2 device = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
                    int configuredDeviceIndex = intent.getIntExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
                    String localeString = intent.getStringExtra("com.solrovia.playfi.alexa.locale_string_arg");

                    if (device != null) {
                        // Only the device is checked; the locale string may be null when it
                        // reaches requestAlexaProductMetadata.
                        activity.requestAlexaProductMetadata(device, configuredDeviceIndex, localeString);
                    } else {
                        AppLog.logThrowable(new Throwable("device was null on INTENT_ACTION_SETUP_DEVICE"));
                    }

                    break;
                }
                case "com.solrovia.playfi.alexa.ui.app_main_menu": {
                    // The upgrade flag defaults to false; AlexaSoundsFragment sends this action
                    // with no extra, so it arrives as false from there.
                    boolean systemUpgradeDetected = intent.getBooleanExtra("com.solrovia.playfi.alexa.ui.extra.app_main_menu", false);
                    activity.goToMainMenu(systemUpgradeDetected);
                    break;
                }
                case "com.solrovia.playfi.alexa.ui.clean_up_and_launch_alexa_fragment": {
                    // The setup device list is dropped and the back stack cleared before
                    // showAlexaFragment, so the Alexa fragment is added after the clear rather
                    // than being removed by it.
                    activity.playFiSetupDevices = null;
                    activity.clearFragmentBackStack();
                    activity.showAlexaFragment();
                    break;
                }
                // Actions not listed above fall through here and are dropped without logging.
                default:
                    break;
            }
        }
    }
}
