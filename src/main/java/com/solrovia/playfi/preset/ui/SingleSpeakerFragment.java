/*
 * Preset settings screen for choosing exactly one speaker. applyPreset takes the first device,
 * volume and override from the stored preset. Tapping an allowed device makes it selectedDevice
 * and, through presetViewModel, rewrites editedPreset's device, volume and override lists to that
 * single speaker. The original device, its volume and override flag, and the current selection are
 * kept across recreation by onSaveState and onRestoreState.
 */
package com.solrovia.playfi.preset.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class SingleSpeakerFragment extends BasePresetFragment {
    /**
     * Together with initialVolume and deviceName, these hold the preset's original speaker
     * settings, which are restored if that speaker is picked again.
     */
    private Boolean volumeOverrideEnabled;
    private Integer initialVolume;
    private String deviceName;
    private String selectedDevice;

    @Override
    protected String getFragmentTag() {
        return "SettingsSingleSpeakerFragment";
    }

    @Override
    protected ListItemLayout createWidgetFactory() {
        return ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_RADIO_BUTTON;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String prefix) {
        super.onRestoreState(savedInstanceState, prefix);
        this.deviceName = savedInstanceState.getString("initial_device");
        this.initialVolume = savedInstanceState.getInt("initial_volume");
        this.volumeOverrideEnabled = savedInstanceState.getBoolean("initial_volume_override_enabled", false);
        this.selectedDevice = savedInstanceState.getString("selected_device");
    }

    @Override
    protected void onSaveState(Bundle outState, String prefix) {
        super.onSaveState(outState, prefix);
        outState.putString("initial_device", this.deviceName);
        outState.putInt("initial_volume", this.initialVolume);
        outState.putBoolean("initial_volume_override_enabled", this.volumeOverrideEnabled);
        outState.putString("selected_device", this.selectedDevice);
    }

    @Override
    protected boolean isLinkOnlyAllowed() {
        return false;
    }

    @Override
    protected void applyHardwarePreset(HardwarePresetData hardwarePresetData) {
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Speaker);
    }

    @Override
    protected void applyPreset(Preset preset) {
        List<String> deviceNames = preset.getDeviceIds();
        // A preset with no devices leaves all fields untouched; missing volume or override entries
        // fall back to 25 and false.
        if (deviceNames.size() > 0) {
            this.deviceName = deviceNames.get(0);
            this.selectedDevice = this.deviceName;
            List<Integer> volumes = preset.getVolumes();
            if (volumes.size() > 0) {
                this.initialVolume = volumes.get(0);
            } else {
                this.initialVolume = 25;
            }
            List<Boolean> overrides = preset.getVolumeOverrides();
            if (overrides.size() > 0) {
                this.volumeOverrideEnabled = overrides.get(0);
            } else {
                this.volumeOverrideEnabled = false;
            }
        }
    }

    @Override
    protected boolean shouldShowDevice(PlayFiDevice2 device) {
        // True only for the device matching selectedDevice; while nothing is selected, no device
        // matches.
        return device.getDeviceId()
                .equals(this.selectedDevice);
    }

    @Override
    protected void onListItemClick(AdapterView<?> adapterView, View view, int position, long id,
            ListItem item) {
        String errorString;
        PlayFiDevice2 device = (PlayFiDevice2) item.getTag();
        // Checks run in order, and the first failing one supplies the toast text: a stereo pair,
        // then a device whose property looked up by its own id equals "1", then a device that is
        // neither preset compatible nor listed by lower-cased model name in supportedModels.
        if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
            errorString = getString(R.string.Critical_Listening_Stereo_Pair);
        } else if (device.getThirdPartyState(device.getDeviceId()).equals("1")) {
            errorString = getString(R.string.Device_Not_Compatible);
        } else if (!device.supportsCriticalListening() && !ApplicationSingleton.supportedModels.contains(device.getModelName()
                .toLowerCase())) {
            errorString = getString(R.string.Device_Not_Compatible);
        } else {
            errorString = null;
        }
        if (errorString != null) {
            Toast.makeText(getActivity().getApplicationContext(), errorString, Toast.LENGTH_SHORT)
                    .show();
            // Rejected taps return before selectedDevice changes, so the preset stays as it was.
            return;
        }
        this.selectedDevice = device.getDeviceId();
        updatePresetSpeaker(this.preset, device);
        updateItems(getDummyItems());
    }

    protected void updatePresetSpeaker(Preset preset, PlayFiDevice2 newDevice) {
        if (this.selectedDevice != null) {
            List<String> utidList = new ArrayList<>();
            utidList.add(this.selectedDevice);
            List<Integer> volumes = new ArrayList<>();
            // Only the original speaker keeps its stored volume and override; any other gets 25
            // and false. Example: loaded from "A" at volume 40, picking "B" writes [25], and
            // picking "A" again writes [40].
            volumes.add(this.selectedDevice.equals(this.deviceName) ? this.initialVolume : 25);
            List<Boolean> overrides = new ArrayList<>();
            overrides.add(this.selectedDevice.equals(this.deviceName) ? this.volumeOverrideEnabled : false);
            // Each list holds one entry, replacing whatever devices the preset had before.
            this.preset.setDeviceIds(utidList);
            this.preset.setVolumes(volumes);
            this.preset.setVolumeOverrides(overrides);
            this.presetRepository.update(this.preset);
            return;
        }
        // Reached only when no speaker is selected; the preset is then left unchanged.
        Toast.makeText(getActivity().getApplicationContext(), R.string.Select_At_Least_One_Speaker, Toast.LENGTH_SHORT)
                .show();
    }
}
