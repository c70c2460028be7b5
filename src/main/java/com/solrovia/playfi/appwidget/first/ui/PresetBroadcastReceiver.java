/*
 * Routes local broadcasts from the widget configuration fragments to the hosting
 * FirstPlayFiAppWidgetConfigActivity, turning each action string into a single activity call. Each
 * case unpacks the extras its action carries (presets, hardware preset data, callbacks, a repeat
 * mode or a back-stack tag) and passes them on. The action and extra keys must match exactly what
 * senders such as ChoosePresetFragment put into their intents.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetCallback;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.RepeatMode;

import java.util.ArrayList;
import java.util.List;

/**
 * This class extends {@link android.content.BroadcastReceiver} and receives broadcasts triggered
 * by {@link FirstPlayFiAppWidgetConfigActivity} fragments and subfragments - the broadcasts are intents used to
 * communicate between said fragments and activity
 */
class PresetBroadcastReceiver extends BroadcastReceiver {

    /**
     * The activity that all navigation is handed to; it also supplies appWidgetId for the name and
     * create-widget actions.
     */
    final FirstPlayFiAppWidgetConfigActivity activity;

    PresetBroadcastReceiver(FirstPlayFiAppWidgetConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions without a matching case skip the switch and do nothing.
        switch (action) {
            case "com.solrovia.playfi.appwiget.first.ui.choose_preset_fragment":
                // The key is split across two literals, but joined it equals the key
                // ChoosePresetFragment reads from its arguments.
                List<Preset> presets = (ArrayList<Preset>) intent.getExtras().getSerializable("com.solrovia.playfi.appwiget" +
                        ".first.ui.intent_extra_preset_data_list");
                activity.startPreset(presets);
                break;
            case "com.solrovia.playfi.appwiget.first.ui.preset_settings_fragment":
                Preset preset = (Preset) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra");
                activity.showPresetSettings(preset);
                break;
            case "com.solrovia.playfi.appwiget.first.ui.name_fragment":
                // This action carries no extras; the widget id comes from the activity.
                activity.showNameFragment(activity.appWidgetId);
                break;
            case "com.solrovia.playfi.appwiget.first.ui.preset_settings_volume_override_dialog_fragment":
                // preset, hardwarePresetData and callback are declared in earlier cases. Java
                // scopes case locals to the whole switch, so later cases reassign them instead of
                // declaring them again.
                preset = (Preset) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                HardwarePresetData hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra("com.solrovia.playfi.preset" +
                        ".ui.intent_extra_hardware_preset_data");
                HardwarePresetCallback callback = (HardwarePresetCallback) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
                activity.showVolumeOverrideDialog(preset, hardwarePresetData, callback);
                break;
            case "com.solrovia.playfi.appwiget.first.ui.preset_settings_repeat_mode_dialog_fragment":
                // A missing identifier extra yields 0.
                long deviceID = intent.getLongExtra("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra", 0L);
                RepeatMode repeatMode = (RepeatMode) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra");
                HardwarePresetData presetData = (HardwarePresetData) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
                HardwarePresetCallback hardwarePresetCallback = (HardwarePresetCallback) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
                activity.showRepeatModeDialog(deviceID, repeatMode, presetData, hardwarePresetCallback);
                break;
            case "com.solrovia.playfi.appwiget.first.ui.create_widget_fragment":
                Preset presetValueFromReduxData =
                        (Preset) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra");
                // The preset extra key is the same one the preset-settings action uses, so both
                // actions read intents built the same way.
                activity.createWidget(presetValueFromReduxData, activity.appWidgetId);
                break;
            case "com.solrovia.playfi.appwiget.pop_to_specified_tag":
                String tag = intent.getStringExtra("com.solrovia.playfi.appwiget.pop_tag_arg");
                // The back stack is popped to the tag first. handlePopToTag then receives both the
                // tag and the full intent, so it can read any extra follow-up data.
                activity.popToTag(tag);
                activity.handlePopToTag(tag, intent);
                break;
            case "com.solrovia.playfi.appwiget.first.ui.preset_settings_single_speaker_fragment":
                preset = (Preset) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                activity.showSingleSpeakerSettings(preset);
                break;
            case "com.solrovia.playfi.appwiget.first.ui.preset_settings_speakers_fragment":
                preset = (Preset) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
                // The same three extras as the volume-override case, but sent to the speakers
                // settings screen.
                hardwarePresetData = (HardwarePresetData) intent.getSerializableExtra("com.solrovia.playfi.preset" +
                        ".ui.intent_extra_hardware_preset_data");
                callback = (HardwarePresetCallback) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
                activity.showSpeakersSettings(preset, hardwarePresetData, callback);
                break;
        }
    }
}
