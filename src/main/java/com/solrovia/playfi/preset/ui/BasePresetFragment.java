/*
 * Builds the selectable device list used when a preset is assigned to speakers. onAttach reads the
 * controller, the repository and either a hardware preset or a regular preset from the arguments.
 * onCreate then passes that one object to applyHardwarePreset or applyPreset, but only on first
 * creation. createView makes the icon resolver that getDummyItems needs, so items can only be
 * built once the view exists. getDummyItems lists zone 0 devices alphabetically and filters them
 * by preset kind, by signal strength and by the subclass hooks shouldShowDevice and
 * isLinkOnlyAllowed.
 */
package com.solrovia.playfi.preset.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetCallback;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base presets fragment that lists the devices a preset can be assigned to.
 * <p>
 * Allows subclasses to configure how devices are shown and which ones can be used.
 */

public abstract class BasePresetFragment extends AbsDummyListFragment {
    /**
     * Set in onAttach from the singleton; getDummyItems reads the zone device list from it.
     */
    protected PlayFiController controller;
    /**
     * Created in createView and dereferenced for every row in getDummyItems, so items must not be
     * built before the view is created.
     */
    private SpeakerIconResolver iconProvider;

    // Preset being edited; only read when no hardware preset was passed
    protected Preset preset;
    /**
     * Built in onAttach from the hosting activity's application; this class does not read it, so
     * it is there for subclasses.
     */
    protected PresetRepository presetRepository;
    // Hardware preset being registered, if any
    protected HardwarePresetData hardwarePreset;
    /**
     * Read from the arguments in onAttach together with hardwarePreset; this class does not use it
     * itself.
     */
    protected HardwarePresetCallback hardwarePresetCallback;

    /**
     * Rule-enable table passed twice to the icon resolver for every device. Only the name-based,
     * stereo, stereo-missing-speaker and default rules are on; all the status rules, such as
     * update, Bluetooth, line-in and external source, are off. It is static and filled once at
     * class load, so every instance shares it.
     */
    private static final Map<SpeakerIconResolver.ListItemRule, Boolean> ruleDefaults = new HashMap<>();

    static {
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINKED_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINE_IN_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }

    /**
     * The title and up arrow are set only when the host is a PlayFiAppCompatActivity with a
     * support action bar; any other host keeps its bar unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity instanceof PlayFiAppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getTitle());
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> items = new ArrayList<>();
        // Only zone 0 devices are offered, already sorted by name; a null list gives an empty item
        // list.
        List<PlayFiDevice2> devices = controller.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);
        if (devices != null) {
            int colorIndex = 0;
            for (PlayFiDevice2 device : devices) {
                // Colors cycle through the resolver's public palette by modulo. For example, with
                // 4 colors and a colorIndex of 6, the device gets palette entry 2.
                int iconDisplayColor = SpeakerIconResolver.publicIconColorIds.get(colorIndex % SpeakerIconResolver.publicIconColorIds.size());
                // These are out-parameters that the resolver fills in; only the ignore bit is read
                // afterwards.
                AtomicBoolean atomicIgnoreBit = new AtomicBoolean(false);
                AtomicBoolean atomicHideAdded = new AtomicBoolean(false);
                StringBuilder statusText = new StringBuilder();
                AtomicBoolean atomicHasUpdateBackground = new AtomicBoolean(false);
                AtomicBoolean atomicIsNextUpdateBackground = new AtomicBoolean(false);
                Drawable iconDrawable = iconProvider.getIconDrawable(device, iconDisplayColor, atomicIgnoreBit, atomicHideAdded, statusText, atomicHasUpdateBackground,
                        atomicIsNextUpdateBackground, null, ruleDefaults, ruleDefaults);
                // Advance to the next color only when the resolver flags it
                if (atomicIgnoreBit.get()) {
                    colorIndex++;
                }

                // Each row gets its own layout from the subclass factory.
                ListItem item = new ListItem(createWidgetFactory());
                item.setIcon(iconDrawable);
                item.setTitle(device.getName());

                // Hardware preset: only the primary speaker and, on channel 0, the other speakers are listed
                if (hardwarePreset != null) {
                    // Every row in the hardware-preset case is shown with a switch.
                    item.setSwitch(true, -1);
                    // Set primary speaker
                    if (device.getId().equals(hardwarePreset.getDeviceId())) {
                        // The preset's own device is pre-checked and labelled as primary, but it
                        // is still disabled if shouldShowDevice rejects it.
                        item.setSubtitle(getString(R.string.Primary_Speaker));
                        item.setChecked(true);
                        item.setSelectable(true);
                        item.setTitleStyle(false, Color.BLACK);
                        item.setEnabled(shouldShowDevice(device));
                        item.setPayload(device);
                        items.add(item);
                    }
                    // Other devices are listed only for channel index 0. For any other channel the
                    // list holds just the primary device, or nothing if that device is not in zone
                    // 0. The two conditions exclude each other, so no row is added twice.
                    if (!device.getId().equals(hardwarePreset.getDeviceId()) && hardwarePreset.getChannelIndex() == 0) {
                        item.setEnabled(shouldShowDevice(device));
                        item.setSelectable(true);
                        item.setPayload(device);
                        items.add(item);
                    }
                } else {
                    // This branch reads preset, which onAttach loads only when no hardware preset
                    // was given. For a stereo preset, stereo-pair devices are left out entirely.
                    if (preset.isStereo() && device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                        continue;
                    }
                    // Devices with a weak signal are only listed as "Link Only" where allowed
                    if (!hasSufficientSignal(device)) {
                        if (isLinkOnlyAllowed()) {
                            item.setSubtitle(getString(R.string.Link_Only));
                        } else {
                            continue;
                        }
                    }
                    // Rows that pass the filters are added even when shouldShowDevice returns
                    // false; such rows appear disabled rather than hidden.
                    item.setSelectable(true);
                    item.setEnabled(shouldShowDevice(device));
                    item.setPayload(device);
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Created before delegating to super.createView, so the resolver is ready whenever
        // getDummyItems runs.
        iconProvider = new SpeakerIconResolver(context);
        return super.createView(context, container, savedInstanceState);
    }

    /**
     * Signal strings are parsed to ints and compared against a threshold of 3. A stereo pair
     * passes as soon as any member reaches it: members with signals "1" and "4" pass on the second
     * member. A pair with no members, or with no member at 3 or above, fails.
     */
    protected boolean hasSufficientSignal(PlayFiDevice2 device) {
        if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
            boolean bSignal = false;
            // check if any of the member signals is greater than 2, if yes then this stereo pair should show up
            for (int i = 0; i < device.getMemberIds().size(); i++) {
                bSignal = ApplicationSingleton.parseIntOrDefault(device.getMemberSignal(device.getMemberIds().get(i))) >= 3;
                if (bSignal) {
                    return bSignal; // true
                }
            }
            return bSignal;
        } else {
            // A single device uses its own signal with the same threshold.
            return ApplicationSingleton.parseIntOrDefault(device.getSignal()) >= 3;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so these fields are already set when onCreate applies the
        // preset.
        controller = PlayFiController.getInstance();

        Activity activity = getActivity();
        presetRepository = new PresetRepository(activity.getApplication());

        // The fragment must be created with an arguments bundle; the reads below dereference it
        // without a check.
        Bundle arguments = getArguments();

        hardwarePreset = (HardwarePresetData) arguments.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
        hardwarePresetCallback = (HardwarePresetCallback) arguments.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");

        // Preset to modify
        if (hardwarePreset == null) {
            // When a hardware preset is present, preset stays null and getDummyItems takes the
            // hardware branch instead.
            preset = (Preset) arguments.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) { // Do once to initialize the fragment
            if (hardwarePreset != null) {
                applyHardwarePreset(hardwarePreset);
            } else {
                applyPreset(preset);
            }
        }
    }

    @Override
    protected int getThemeStyle() {
        return R.style.Theme_Brandable_Presets;
    }

    @Override
    protected boolean isMultiSelectEnabled() {
        // Lets several devices be selected at once.
        return true;
    }

    /**
     * Called once from onCreate, on first creation only, with the preset read in onAttach.
     */
    protected abstract void applyPreset(Preset presetId);

    /**
     * Called once from onCreate, in place of applyPreset, when a hardware preset was passed.
     */
    protected abstract void applyHardwarePreset(HardwarePresetData dataId);

    /**
     * Decides whether a listed row is enabled; it does not decide whether the row appears.
     */
    protected abstract boolean shouldShowDevice(PlayFiDevice2 device);

    /**
     * Called once for each device row built in getDummyItems.
     */
    protected abstract ListItemLayout createWidgetFactory();

    /**
     * When this returns false, devices with a weak signal are left out of the list; when it
     * returns true, they appear with a Link Only subtitle.
     */
    protected abstract boolean isLinkOnlyAllowed();
}
