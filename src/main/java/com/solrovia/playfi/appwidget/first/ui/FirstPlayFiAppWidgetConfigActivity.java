/*
 * The set-up of a placed home-screen widget: lists the saved presets, shows the chosen preset's
 * settings, asks for the widget's name and ties the widget to the preset
 * (FirstPlayFiAppWidgetProvider). The screens talk to it through local broadcasts, which
 * PresetBroadcastReceiver turns into the calls below.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.appwidget.first.FirstPlayFiAppWidgetProvider;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.preset.ui.PresetDialog;
import com.solrovia.playfi.preset.ui.RepeatModeDialogFragment;
import com.solrovia.playfi.preset.ui.SingleSpeakerFragment;
import com.solrovia.playfi.preset.ui.SpeakerSelectionFragment;
import com.solrovia.playfi.preset.ui.VolumeOverrideDialogFragment;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetCallback;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.RepeatMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragments of the set-up share state through this activity's fields: NameFragment reads
 * selectedPreset and writes widgetName, and createWidget reads both. A typical pass runs through
 * the preset list, then the preset's settings, then the name, and ends with createWidget.
 */
public class FirstPlayFiAppWidgetConfigActivity extends AppCompatActivity {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id; in that case onCreate
     * finishes at once.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /** The preset whose settings were opened last, the one that the widget will stand for. */
    Preset selectedPreset;
    /** The name typed in NameFragment. */
    String widgetName;

    /**
     * Stays null when onCreate finishes early, which is why onDestroy checks it before
     * unregistering.
     */
    private PresetBroadcastReceiver receiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving the set-up early removes the widget again.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.appwidget_first_config);
        // An intent with no extras leaves the id invalid and ends the set-up below.
        if (getIntent().getExtras() != null) {
            appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // RESULT_CANCELED is already set, so finishing here leaves the widget host with a
        // cancelled set-up.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        // The receiver is registered before the loader thread below starts, so the
        // choose_preset_fragment broadcast that thread sends is received.
        receiver = new PresetBroadcastReceiver(this);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.appwiget.first.ui.choose_preset_fragment");
        filter.addAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_fragment");
        filter.addAction("com.solrovia.playfi.appwiget.first.ui.name_fragment");
        filter.addAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_volume_override_dialog_fragment");
        filter.addAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_repeat_mode_dialog_fragment");
        filter.addAction("com.solrovia.playfi.appwiget.first.ui.create_widget_fragment");
        filter.addAction("com.solrovia.playfi.appwiget.pop_to_specified_tag");
        filter.addAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_single_speaker_fragment");
        filter.addAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_speakers_fragment");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // Runs only on first creation; after recreation the fragment manager restores the screen
        // that was shown, so the preset list is not loaded again.
        if (savedInstanceState == null) {
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            // The Room query runs off the main thread, which Room requires by default.
            // LocalBroadcastManager then hands the result to the receiver on the main thread.
            new Thread(() -> {
                // The query result is copied into an ArrayList because putExtra needs a
                // Serializable value and List is not Serializable.
                final ArrayList<Preset> presets =
                        new ArrayList<>(PresetRoomDatabase.getDatabase(getApplicationContext()).presetDao().getPresetListByGroup(0));
                final Intent intent = new Intent("com.solrovia.playfi.appwiget.first.ui.choose_preset_fragment");
                intent.putExtra("com.solrovia.playfi.appwiget.first.ui.intent_extra_preset_data_list", presets);
                broadcastManager.sendBroadcast(intent);
            }, "WidgetPresetList").start();
        }
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Replaces whatever the container shows. With addToBackStack, the entry is named by the tag,
     * so popToTag can return to it later.
     */
    private void showFragment(final Fragment fragment, final String tag, final boolean addToBackStack) {
        final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.appwidget_first_config_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * Dialogs appear over the current screen rather than in the container, and this method adds no
     * back stack entry of its own.
     */
    private void showDialog(final DialogFragment dialog, final Bundle args, final String tag) {
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * Shown without a back stack entry, so the preset list is the root screen, and Back from it
     * leaves the activity with the cancelled result. A null list becomes an empty one.
     */
    final void startPreset(final List<Preset> presets) {
        final Fragment fragment = new ChoosePresetFragment();
        final Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.appwiget.first.ui.intent_extra_preset_data_list",
                presets == null ? new ArrayList<Preset>() : new ArrayList<>(presets));
        fragment.setArguments(args);
        showFragment(fragment, "ChoosePresetFragment", false);
    }

    /**
     * Records the preset before showing its settings, so that NameFragment and createWidget later
     * act on it. The widget flag and the pop tag tell the settings screen that it runs inside the
     * widget set-up.
     */
    final void showPresetSettings(final Preset preset) {
        selectedPreset = preset;
        final Fragment fragment = new PresetDialog();
        final Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", preset);
        args.putBoolean("com.solrovia.playfi.appwiget.first.ui.intent_extra_widget", true);
        args.putString("com.solrovia.playfi.appwiget.pop_tag_arg", "ChoosePresetFragment");
        fragment.setArguments(args);
        showFragment(fragment, "preset.ui.PresetSettingsFragment", true);
    }

    /**
     * The id goes into the fragment's arguments under AppWidgetManager's own extra key.
     */
    final void showNameFragment(final int widgetId) {
        final Fragment fragment = new NameFragment();
        final Bundle args = new Bundle();
        args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        fragment.setArguments(args);
        showFragment(fragment, "NameFragment", true);
    }

    /**
     * The preset, the hardware preset data and the callback all travel in the dialog's arguments,
     * so each of them must be Serializable.
     */
    final void showVolumeOverrideDialog(final Preset preset, final HardwarePresetData hardwarePresetData,
                                        final HardwarePresetCallback callback) {
        final Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePresetData);
        args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", callback);
        showDialog(new VolumeOverrideDialogFragment(), args, "preset.ui.SettingsVolumeOverrideDialogFragment");
    }

    /**
     * Passes only the identifier and the current repeat mode, not the whole preset, together with
     * the same hardware data and callback as the volume dialog.
     */
    final void showRepeatModeDialog(final long identifier, final RepeatMode repeatMode,
                                    final HardwarePresetData hardwarePresetData, final HardwarePresetCallback callback) {
        final Bundle args = new Bundle();
        args.putLong("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra", identifier);
        args.putSerializable("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra", repeatMode);
        args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePresetData);
        args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", callback);
        showDialog(new RepeatModeDialogFragment(), args, "preset.ui.SettingsRepeatModeDialogFragment");
    }

    /**
     * The only screen shown here that gets the preset alone, without hardware data or a callback.
     */
    final void showSingleSpeakerSettings(final Preset preset) {
        final Fragment fragment = new SingleSpeakerFragment();
        final Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        fragment.setArguments(args);
        showFragment(fragment, "preset.ui.SettingsSingleSpeakerFragment", true);
    }

    /**
     * Added to the back stack like the other settings screens, so Back returns to the preset
     * settings.
     */
    final void showSpeakersSettings(final Preset preset, final HardwarePresetData hardwarePresetData,
                                    final HardwarePresetCallback callback) {
        final Fragment fragment = new SpeakerSelectionFragment();
        final Bundle args = new Bundle();
        args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset", preset);
        args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", hardwarePresetData);
        args.putSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", callback);
        fragment.setArguments(args);
        showFragment(fragment, "preset.ui.SettingsSpeakersFragment", true);
    }

    /** Ties the widget to the preset under the typed name, shows it and ends the set-up. */
    final void createWidget(final Preset preset, final int widgetId) {
        // With no preset, nothing is saved and the set-up stays open.
        if (preset == null) {
            return;
        }
        // Must run before the update broadcast, because the provider's buildViews reads these
        // preferences. widgetName may be null, or empty after trimming; for example, a typed "  "
        // becomes "". In either case the widget shows the preset's own name.
        FirstPlayFiAppWidgetProvider.saveWidget(this, widgetId, preset, widgetName);
        // An explicit broadcast to the provider with only this widget's id, so only this widget is
        // redrawn.
        final Intent update = new Intent(this, FirstPlayFiAppWidgetProvider.class);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
        sendBroadcast(update);
        // RESULT_OK with the id keeps the widget on the home screen; without it, the
        // RESULT_CANCELED set in onCreate would apply.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }

    final void popToTag(final String tag) {
        // With flags 0, the entries above the named one are popped and the named entry stays. The
        // pop is carried out asynchronously by the fragment manager.
        getSupportFragmentManager().popBackStack(tag, 0);
    }

    /** A preset picked on the settings screen becomes the widget's preset. */
    final void handlePopToTag(final String tag, final Intent intent) {
        // Only a preset in the intent replaces the selection; an intent without one leaves
        // selectedPreset as it was.
        final Preset preset = (Preset) intent.getSerializableExtra("com.solrovia.playfi.preset.ui.intent_extra_preset");
        if (preset != null) {
            selectedPreset = preset;
        }
    }

}
