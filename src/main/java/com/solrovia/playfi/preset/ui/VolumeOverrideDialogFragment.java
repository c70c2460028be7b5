/*
 * Lets the user edit per-speaker volume overrides, one row per speaker with a switch and a 0 to
 * 100 progress bar, for either a hardware preset or a regular preset. A non-null hardwarePreset
 * selects hardware mode in every method. onCreate reads the preset from the fragment arguments and
 * builds volumeOverrides by matching its device ids against the zone-0 devices. The switch and
 * seek-bar callbacks change those entries in memory only. Nothing reaches a preset until
 * VolumeOverrideClickListener calls saveHardwareVolumeOverrides or savePresetVolumeOverrides. The
 * list, the hardware preset and its callback go into the saved-state Bundle.
 */
package com.solrovia.playfi.preset.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetCallback;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.AbsStaticListViewAdapterFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VolumeOverrideDialogFragment extends AbsStaticListViewAdapterFragment {

    /**
     * Ordered by zone-0 devices (alphabetical), then by each device's own id order, not by the
     * preset's list order; the row positions passed to the list callbacks index straight into it,
     * so getStaticItems must build rows in this same order.
     */
    private ArrayList<VolumeOverride> volumeOverrides;
    private Preset preset;
    private PresetRepository presetRepository;
    /**
     * Package-private so VolumeOverrideClickListener can test it and reach the callback below.
     */
    HardwarePresetData hardwarePreset;
    HardwarePresetCallback hardwarePresetCallback;

    /**
     * In hardware mode the sign of the volume carries the enabled state: an enabled entry of -40
     * is stored as 40, and a disabled entry of 40 is stored as -40; 0 stays 0 either way. The
     * VolumeOverride objects are changed in place, so their signs persist after saving.
     */
    final void saveHardwareVolumeOverrides() {

        List<String> hardwarePresetSelectedDevices = new ArrayList<>();
        List<Integer> hardwarePresetSelectedDeviceVolumes = new ArrayList<>();
        List<Boolean> hardwarePresetSelectedDeviceVolumeOverrideEnabled = new ArrayList<>();

        // Enabled overrides are stored as positive volumes, disabled ones as negative volumes
        for (VolumeOverride override : volumeOverrides) {
            hardwarePresetSelectedDevices.add(override.getDeviceId());

            if(override.isEnabled()){
                if(override.getVolume() < 0){
                    override.setVolume(override.getVolume() * -1);
                }
            }
            else {
                if(override.getVolume() > 0){
                    override.setVolume(override.getVolume() * -1);
                }
            }

            hardwarePresetSelectedDeviceVolumes.add(override.getVolume());
            hardwarePresetSelectedDeviceVolumeOverrideEnabled.add(override.isEnabled());
        }

        // Device ids are collected only to find the main device's position. If the main id is
        // absent, volumeIndex ends at the list size and the get below throws
        // IndexOutOfBoundsException.
        int volumeIndex = 0;
        for (String hardwarePresetSelectedDevice : hardwarePresetSelectedDevices) {
            if (hardwarePreset.getMainDeviceId().equals(hardwarePresetSelectedDevice)) {
                break;
            }
            volumeIndex++;
        }

        // Set the selected main zone devices volume and volume override enabled to the
        // correct values from the lists
        hardwarePreset.setMainVolume(hardwarePresetSelectedDeviceVolumes.get(volumeIndex));
        hardwarePreset.setMainVolumeOverrideEnabled(hardwarePresetSelectedDeviceVolumeOverrideEnabled.get(volumeIndex));

        // Now remove the selected main zone device
        hardwarePresetSelectedDeviceVolumes.remove(volumeIndex);
        hardwarePresetSelectedDeviceVolumeOverrideEnabled.remove(volumeIndex);

        // The linked speakers' values are only stored when the hardware preset's status is 0
        if(hardwarePreset.getStatus() == 0){
            hardwarePreset.setLinkedVolumes(hardwarePresetSelectedDeviceVolumes);
            hardwarePreset.setLinkedVolumeOverrideEnabled(hardwarePresetSelectedDeviceVolumeOverrideEnabled);
        }
    }

    /**
     * Volumes are written unchanged, with no sign encoding. The preset's device list is replaced
     * by the matched entries only, so preset ids that matched no zone-0 device in onCreate are
     * dropped on save.
     */
    final void savePresetVolumeOverrides() {
        List<String> deviceList = new ArrayList<>();
        List<Integer> volumeList = new ArrayList<>();
        List<Boolean> volumeOverrideEnabledList = new ArrayList<>();

        for (VolumeOverride override : volumeOverrides) {
            deviceList.add(override.getDeviceId());
            volumeList.add(override.getVolume());
            volumeOverrideEnabledList.add(override.isEnabled());
        }
        preset.setDeviceIds(deviceList);
        preset.setVolumes(volumeList);
        preset.setVolumeOverrideEnabled(volumeOverrideEnabledList);

        presetRepository.update(preset);
    }

    @Override
    protected List<ListItem> getStaticItems() {
        List<ListItem> items = new ArrayList<>();
        for (VolumeOverride override : volumeOverrides) {
            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SWITCH_PROGRESSBAR);
            item.setText((CharSequence) override.getDeviceName());
            item.setChecked(override.isEnabled());
            item.setMax(100);
            if(hardwarePreset != null){
                if(override.getVolume() < 0){
                    item.setProgress(override.getVolume() * -1);
                }
                else{
                    item.setProgress(override.getVolume());
                }
            }
            else{
                item.setProgress(override.getVolume());
            }
            item.setProgressEnabled(override.isEnabled());
            items.add(item);
        }
        return items;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the dialog window exists, widening it to the full screen width while its
        // height still follows the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Window features must be requested before content is added; the title bar is dropped
            // because the layout has its own title view, filled in onCreateView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        
        return dialog;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(context, container, savedInstanceState);
        ((TextView)view.findViewById(butterknife.R.id.title)).setText(getString(R.string.Volume_Override_on_Connect));
        Button positiveButton = (Button)view.findViewById(com.dish.playfi.R.id.button_positive);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(R.string.OK);
        // Edits stay in memory until this button is pressed; closing the dialog any other way
        // writes nothing to either preset.
        positiveButton.setOnClickListener(new VolumeOverrideClickListener(this));

        return view;
    }

    @Override
    protected void onSaveState(Bundle outState, String prefix) {
        super.onSaveState(outState, prefix);
        // The regular preset isn't saved here; onCreate reads it again from the arguments. Storing
        // the callback with putSerializable needs the callback object itself to be Serializable.
        outState.putSerializable("volume_overrides", volumeOverrides);
        outState.putSerializable("hardware_preset_data", hardwarePreset);
        outState.putSerializable("hardware_preset_data_interface", hardwarePresetCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // volumeOverrides is built only while it is still null, so a list that has already been
        // set is kept rather than rebuilt.
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        this.presetRepository = new PresetRepository(activity.getApplication());
        Bundle arguments = getArguments();
        hardwarePreset = (HardwarePresetData)arguments.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
        hardwarePresetCallback = (HardwarePresetCallback)arguments.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");

        if(hardwarePreset != null) {
            if (volumeOverrides == null) {
                volumeOverrides = new ArrayList<>();
                List<String> deviceList = new ArrayList<>();
                deviceList.add(hardwarePreset.getMainDeviceId());

                // Linked speakers are only included when the hardware preset's status is 0
                if (hardwarePreset.getStatus() == 0) {
                    // Inserting at index 1 after the single main id is the same as appending. When
                    // the status isn't 0, the dialog lists only the main device.
                    deviceList.addAll(1, hardwarePreset.getLinkedDeviceIds());
                }

                List<Integer> volumeList = new ArrayList<>();
                volumeList.add(hardwarePreset.getMainVolume());

                // Linked speaker volumes are only included when the hardware preset's status is 0
                if (hardwarePreset.getStatus() == 0) {
                    volumeList.addAll(1, hardwarePreset.getLinkedVolumes());
                }

                List<Boolean> volumeOverrideEnabledList = new ArrayList<>();
                volumeOverrideEnabledList.add(hardwarePreset.isMainVolumeOverrideEnabled());

                // Linked speaker override flags are only included when the hardware preset's status is 0
                if (hardwarePreset.getStatus() == 0) {
                    volumeOverrideEnabledList.addAll(1, hardwarePreset.getLinkedVolumeOverrideEnabled());
                }

                // Every id of every zone-0 device that appears in deviceList yields one entry,
                // taking its volume and flag from the same index. For example, deviceList [A, B,
                // C] and a device with ids [C, A] give entries C then A, using indexes 2 and 0.
                // Ids that no current device reports are skipped. The three lists are read as
                // parallel, so a shorter volume or flag list makes get throw.
                List<PlayFiDevice2> devices =
                        PlayFiController.getInstance().getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);

                if (devices != null) {
                    for (PlayFiDevice2 d : devices) {
                        List<String> perDeviceDeviceList = d.getDeviceIds();
                        for (String singleDeviceId : perDeviceDeviceList) {
                            int singleDeviceIndex =
                                    deviceList.indexOf(singleDeviceId);
                            if (singleDeviceIndex != -1) {
                                VolumeOverride override = new VolumeOverride(
                                        singleDeviceId,
                                        d.getNameFor(singleDeviceId),
                                        volumeList.get(singleDeviceIndex),
                                        volumeOverrideEnabledList.get(singleDeviceIndex)
                                );

                                volumeOverrides.add(override);
                            }
                        }
                    }
                }
            }
        }
        else {
            // The regular preset's device, volume and flag lists are matched against the current
            // devices by the same index rule as the hardware branch.
            preset = (Preset)arguments.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_preset");
            if(volumeOverrides == null) {
                volumeOverrides = new ArrayList<>();
                List<String> deviceList = preset.getDeviceIds();
                List<Integer> volumeList = preset.getVolumes();
                List<Boolean> volumeOverrideEnabledList = preset.getVolumeOverrideEnabled();
                List<PlayFiDevice2> devices =
                        PlayFiController.getInstance().getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);

                if (devices != null) {
                    for (PlayFiDevice2 d : devices) {
                        List<String> perDeviceDeviceList = d.getDeviceIds();
                        for (String singleDeviceId : perDeviceDeviceList) {
                            int singleDeviceIndex =
                                    deviceList.indexOf(singleDeviceId);
                            if (singleDeviceIndex != -1) {
                                VolumeOverride override = new VolumeOverride(
                                        singleDeviceId,
                                        d.getNameFor(singleDeviceId),
                                        volumeList.get(singleDeviceIndex),
                                        volumeOverrideEnabledList.get(singleDeviceIndex)
                                );

                                volumeOverrides.add(override);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem item) {
        // Intentionally blank
    }

    /**
     * Stores the raw 0 to 100 progress, which is never negative; in hardware mode
     * saveHardwareVolumeOverrides restores the sign from the enabled flag.
     */
    @Override
    protected boolean onListItemSeekBarReleased(ListItem item, int position, int progress) {
        AppLog.log(logTag, String.format(Locale.getDefault(), "onListItemSeekBarReleased - %s - %d", item.getText(), progress));
        VolumeOverride override = volumeOverrides.get(position);
        override.setVolume(progress);
        return true;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String prefix) {
        super.restoreState(savedInstanceState, prefix);
        // Replaces the list outright; the raw ArrayList cast is unchecked, so the Bundle entry
        // must hold VolumeOverride objects.
        volumeOverrides =
                (ArrayList)savedInstanceState.getSerializable("volume_overrides");
        hardwarePreset = (HardwarePresetData)savedInstanceState.getSerializable("hardware_preset_data");
        hardwarePresetCallback =
                (HardwarePresetCallback)savedInstanceState.getSerializable("hardware_preset_data_interface");
    }

    @Override
    protected void onListItemCheckedChanged(ListItem item, int position, CompoundButton buttonView, boolean isChecked) {
        VolumeOverride override = volumeOverrides.get(position);
        boolean wasEnabled = override.isEnabled();

        // Calls that report the state already stored are ignored, so the rows are rebuilt only on
        // a real toggle. The rebuild is what enables or disables that row's progress bar; the
        // volume itself is left unchanged here.
        if (isChecked != wasEnabled) {
            AppLog.log(logTag, String.format(Locale.getDefault(), "onListItemCheckedChanged - %s - %b", item.getText(), isChecked));
            override.setEnabled(isChecked);
            setItems(getStaticItems());
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Presets_VolumeOverride;
    }

    @Override
    protected String getDialogTag() {
        return "SettingsVolumeOverrideDialogFragment";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_list_dialog_with_title_alert_buttons;
    }
}
