package com.solrovia.playfi.preset.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Speaker picker for a preset or a hardware preset. The three maps are keyed by each listed
 * device's getDeviceId, but presets store the individual speaker ids from getDeviceIds, so one key
 * can stand for several speakers. Every key put in selectedDevices is put in the other two maps at
 * the same time, and the save paths unbox values from all three.
 */
public class SpeakerSelectionFragment extends BasePresetFragment {
    /**
     * A value of false marks a device that was toggled off. The entry stays so its volume and
     * override flag are kept if it is selected again. A missing key means the device was never
     * selected.
     */
    private final HashMap<String, Boolean> selectedDevices = new HashMap<>();
    private final HashMap<String, Integer> deviceVolumes = new HashMap<>();
    private final HashMap<String, Boolean> deviceVolumeOverrideEnabled = new HashMap<>();

    private AlertDialog speakerExceptionDialog;
    private String speakerExceptionDialogTitle;
    private String speakerExceptionDialogMessage;

    // Determines whether more than 16 speakers are in the selection map and shows a toast if so.
    private boolean isDeviceLimitReached() {
        // Example: entries for devices with 1, 3 and 13 speakers give 17, which is over the limit.
        int devicesSelected = 0;
        List<PlayFiDevice2> devices = controller.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);

        // Loop through all devices and count up the total devices in the selection map
        if (devices != null) {
            for (PlayFiDevice2 aDevice : devices) {

                // Only devices that have an entry in the selection map are counted
                if (selectedDevices.containsKey(aDevice.getDeviceId())) {

                    // Count every speaker found in the current link group
                    devicesSelected += aDevice.getDeviceIds().size();
                }
            }
        }

        // Show a toast message letting the user know they have exceeded the speaker limit if they have selected more than 16
        // speakers.
        if (devicesSelected > 16) {
            // The toast is a side effect of the check, so each call that finds the limit exceeded
            // shows one.
            Toast.makeText(getActivity().getApplicationContext(), R.string.Max_Devices_in_Use, Toast.LENGTH_SHORT).show();
        }

        return devicesSelected > 16;
    }

    @Override
    protected ListItemLayout createWidgetFactory() {
        return ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String prefix) {
        super.restoreState(savedInstanceState, prefix);
        // The keys read here must match those written in onSaveState. putAll merges into the
        // current maps rather than replacing them.
        HashMap tempMap = (HashMap)savedInstanceState.getSerializable("selected_device_map");
        selectedDevices.putAll(tempMap);

        HashMap tempVolumeMap = (HashMap)savedInstanceState.getSerializable("selected_device_volume_map");
        deviceVolumes.putAll(tempVolumeMap);

        HashMap tempVolumeOverrideEnabledMap =
                (HashMap)savedInstanceState.getSerializable("selected_device_volume_override_enabled_map");
        deviceVolumeOverrideEnabled.putAll(tempVolumeOverrideEnabledMap);

        // Show the speaker exception dialog again if it was showing when the state was saved
        boolean speakerExceptionDialogIsShowing =
                savedInstanceState.getBoolean("speaker_exception_dialog", false);
        if(speakerExceptionDialogIsShowing){
            // Because of the empty-string defaults, the dialog is shown again only when both its
            // title and message were saved.
            String msgTitle = savedInstanceState.getString("speaker_exception_dialog_title", "");
            String msgText = savedInstanceState.getString("speaker_exception_dialog_message", "");
            if(!msgTitle.isEmpty() && !msgText.isEmpty()){
                showExceptionDialog(msgTitle, msgText);
            }
        }
    }

    @Override
    protected void onSaveState(Bundle outState, String prefix) {
        super.onSaveState(outState, prefix);
        outState.putSerializable("selected_device_map", selectedDevices);
        outState.putSerializable("selected_device_volume_map", deviceVolumes);
        outState.putSerializable("selected_device_volume_override_enabled_map", deviceVolumeOverrideEnabled);

        // Remember whether the speaker exception dialog is showing and what it says
        if(speakerExceptionDialog != null){
            outState.putBoolean("speaker_exception_dialog", speakerExceptionDialog.isShowing());
            outState.putString("speaker_exception_dialog_title", speakerExceptionDialogTitle);
            outState.putString("speaker_exception_dialog_message", speakerExceptionDialogMessage);
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Speakers);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference means a later onSaveState records no dialog.
        if(speakerExceptionDialog != null){
            speakerExceptionDialog.dismiss();
            speakerExceptionDialog = null;
        }
    }

    protected void saveSelectionToHardwarePreset(HardwarePresetData hardwarePresetData) {
        // Three parallel lists with one entry per speaker, where index i refers to the same
        // speaker in each. A device's volume and flag are copied once per speaker, so a device
        // with 3 speakers at -25 adds three -25 entries.
        List<String> hardwarePresetSelectedDevices = new ArrayList<>();
        List<Integer> hardwarePresetSelectedDeviceVolumes = new ArrayList<>();
        List<Boolean> hardwarePresetSelectedDeviceVolumeOverrideEnabled = new ArrayList<>();

        List<PlayFiDevice2> devices = controller.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);

        // Collects the speakers, volumes and override flags of every selected device
        if (devices != null) {
            for (PlayFiDevice2 d : devices) {
                // Only true entries are collected. Devices toggled off are skipped but keep their
                // map entries.
                if (selectedDevices.containsKey(d.getDeviceId()) && selectedDevices.get(d.getDeviceId())) {
                    List<String> deviceList = d.getDeviceIds();
                    hardwarePresetSelectedDevices.addAll(deviceList);

                    int volumeToAdd = deviceVolumes.get(d.getDeviceId());
                    boolean volumeOverrideEnabledToAdd = deviceVolumeOverrideEnabled.get(d.getDeviceId());

                    for (int i = 0; i < deviceList.size(); i++) {
                        hardwarePresetSelectedDeviceVolumes.add(volumeToAdd);
                        hardwarePresetSelectedDeviceVolumeOverrideEnabled.add(volumeOverrideEnabledToAdd);
                    }
                }
            }
            // Compares the number of zone devices with the number of speaker entries. It reports
            // false whenever a device has several speakers or some devices are not selected.
            AppLog.log(logTag, String.format(Locale.getDefault(), "Saving speaker list size: %d and lists are equal: %b",
                    devices.size(), devices.size() == hardwarePresetSelectedDeviceVolumes.size()));
        }

        // Device list must not be empty when we are trying to save
        if (hardwarePresetSelectedDevices.size() > 0) {

            // If the main id is not among the collected speakers, volumeIndex ends at the list
            // size and the get calls below throw IndexOutOfBoundsException.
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
            hardwarePresetSelectedDevices.remove(volumeIndex);
            // volumeIndex is an int, so remove(int) removes by position on every list, including
            // the Integer one, rather than by value.
            hardwarePresetSelectedDeviceVolumes.remove(volumeIndex);
            hardwarePresetSelectedDeviceVolumeOverrideEnabled.remove(volumeIndex);

            // Set the rest of the speakers to link to the main zone
            hardwarePreset.setLinkedDeviceIds(hardwarePresetSelectedDevices);
            // The remaining entries, in zone order, become the linked speakers. The main device is
            // kept only in the main fields.
            hardwarePreset.setLinkedVolumes(hardwarePresetSelectedDeviceVolumes);
            hardwarePreset.setLinkedVolumeOverrideEnabled(hardwarePresetSelectedDeviceVolumeOverrideEnabled);

            // Notify the callback of the change
            hardwarePresetCallback.onHardwarePresetUpdated();
        }
    }

    @Override
    protected void applyPreset(Preset preset) {

        // Index i of the three preset lists refers to the same speaker, so the volume and flag
        // lists must be at least as long as the id list.
        List<String> deviceList = preset.getDeviceIds();
        List<Integer> volumeList = preset.getVolumes();
        List<Boolean> volumeOverrideEnabledList = preset.getVolumeOverrideEnabled();

        List<PlayFiDevice2> devices =
            controller.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);
        
        // Select all speakers that are included in the preset
        if (devices != null) {
            // A device is selected when any of its speakers is in the preset. Its volume and flag
            // come from its first matching speaker, and break ignores the rest. Devices not in the
            // preset keep whatever entries they already have.
            for (PlayFiDevice2 d : devices) {
                List<String> perDeviceDeviceList = d.getDeviceIds();
                
                for (String singleDeviceId : perDeviceDeviceList) {
                    int singleDeviceIndex =
                        deviceList.indexOf(singleDeviceId);

                    if (singleDeviceIndex != -1) {
                        selectedDevices.put(d.getDeviceId(), true);
                        deviceVolumes.put(d.getDeviceId(), volumeList.get(singleDeviceIndex));
                        deviceVolumeOverrideEnabled.put(d.getDeviceId(), volumeOverrideEnabledList.get(singleDeviceIndex));
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void applyHardwarePreset(HardwarePresetData hardwarePresetData) {

        // Loads up device list by adding main zone device first, then followed by the rest of the linked speakers
        List<String> deviceList = new ArrayList<>();
        // Index 0 is always the main device. addAll at index 1 on a one-element list appends, so
        // linked entries follow in stored order and all three lists stay aligned by index.
        deviceList.add(hardwarePreset.getMainDeviceId());
        deviceList.addAll(1, hardwarePreset.getLinkedDeviceIds());

        // Loads up volume list by adding main zone device volume first, then followed by the rest of the linked speaker volumes
        List<Integer> volumeList = new ArrayList<>();
        volumeList.add(hardwarePreset.getMainVolume());
        volumeList.addAll(1, hardwarePreset.getLinkedVolumes());

        // Loads up volume override enabled list by adding main zone device flag first, then followed by the rest of the linked
        // speaker flags
        List<Boolean> volumeOverrideEnabledList = new ArrayList<>();
        volumeOverrideEnabledList.add(hardwarePreset.isMainVolumeOverrideEnabled());
        volumeOverrideEnabledList.addAll(1, hardwarePreset.getLinkedVolumeOverrideEnabled());

        List<PlayFiDevice2> devices =
            controller.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);

        // Selects the speakers in the device list
        if (devices != null) {
            for (PlayFiDevice2 d : devices) {
                List<String> perDeviceDeviceList = d.getDeviceIds();

                for (String singleDeviceId : perDeviceDeviceList) {
                    int singleDeviceIndex =
                        deviceList.indexOf(singleDeviceId);

                    if (singleDeviceIndex != -1) {

                        selectedDevices.put(d.getDeviceId(), true);
                        deviceVolumes.put(d.getDeviceId(), volumeList.get(singleDeviceIndex));
                        deviceVolumeOverrideEnabled.put(d.getDeviceId(), volumeOverrideEnabledList.get(singleDeviceIndex));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only one exception dialog exists at a time; any earlier one is dismissed first.
     */
    private void showExceptionDialog(String titleText, String messageText) {
        if(speakerExceptionDialog != null){
            speakerExceptionDialog.dismiss();
            speakerExceptionDialog = null;
        }

        FragmentActivity activity = getActivity();
        // Title and message are kept in fields so onSaveState can write them and restoreState can
        // show the same dialog again.
        speakerExceptionDialogTitle = titleText;
        speakerExceptionDialogMessage = messageText;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(speakerExceptionDialogTitle);
        builder.setMessage(speakerExceptionDialogMessage);
        builder.setCancelable(true);
        builder.setOnKeyListener(new PresetSearchKeyListener(this));
        builder.setPositiveButton(R.string.OK, null);
        speakerExceptionDialog = builder.create();
        speakerExceptionDialog.show();
    }

    @Override
    protected boolean shouldShowDevice(PlayFiDevice2 device) {
        // A missing key reads as not selected. Checking for null first avoids unboxing a null
        // Boolean.
        Boolean enabledDevice = selectedDevices.get(device.getDeviceId());

        return enabledDevice != null && enabledDevice;
    }

    /**
     * Builds the preset's lists from the current selection. A selected device adds all its
     * speakers, each with the device's volume and flag. devicesThatCanStream holds the ids of the
     * selected devices that pass hasSufficientSignal.
     */
    protected void applySpeakerSelection(Preset presetData, PlayFiDevice2 selectedDevice) {

        List<String> deviceList = new ArrayList<>();
        List<Integer> volumeList = new ArrayList<>();
        List<Boolean> volumeOverrideEnabledList = new ArrayList<>();
        List<String> devicesThatCanStream = new ArrayList<>();

        List<PlayFiDevice2> devices = controller.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);

        // Collects the speakers, volumes and override flags of every selected device
        if (devices != null) {
            for (PlayFiDevice2 d : devices) {
                if (selectedDevices.containsKey(d.getDeviceId()) && selectedDevices.get(d.getDeviceId())) {
                    List<String> currentDeviceList = d.getDeviceIds();

                    deviceList.addAll(currentDeviceList);

                    int volumeToAdd = deviceVolumes.get(d.getDeviceId());
                    boolean volumeOverrideEnabledToAdd = deviceVolumeOverrideEnabled.get(d.getDeviceId());

                    for (int i = 0; i < currentDeviceList.size(); i++) {
                        volumeList.add(volumeToAdd);
                        volumeOverrideEnabledList.add(volumeOverrideEnabledToAdd);
                    }

                    if (hasSufficientSignal(d)) {
                        devicesThatCanStream.add(d.getDeviceId());
                    }
                }
            }
            AppLog.log(logTag, String.format(Locale.getDefault(), "Saving speaker list size: %d and lists are equal: %b",
                    devices.size(), devices.size() == volumeList.size()));
        }

        // A preset that requires a newer speaker needs at least one selected speaker that passes hasSufficientSignal;
        // otherwise the selection is saved, as long as at least one speaker is selected.
        if (preset.requiresNewerSpeaker() && devicesThatCanStream.size() == 0 && deviceList.size() > 0) {

            // Restore the selection of the speaker that was just clicked
            selectedDevices.put(selectedDevice.getDeviceId(), true);

            showExceptionDialog(getString(R.string.Newer_Speaker_Required),
                    getString(R.string.Newer_Speaker_Required_Verbose));

        } else if (deviceList.size() > 0) {

            // Set the preset data to the collected lists and store it
            preset.setDeviceIds(deviceList);
            preset.setVolumes(volumeList);
            preset.setVolumeOverrideEnabled(volumeOverrideEnabledList);
            // The repository is updated only here. In the two other branches the stored preset
            // keeps its previous speakers.
            presetRepository.update(preset);
        } else {
            // Restore the selection of the speaker that was just toggled off
            selectedDevices.put(selectedDevice.getDeviceId(), true);
            showExceptionDialog(getString(R.string.Select_At_Least_One_Speaker),
                    getString(R.string.Select_At_Least_One_Speaker_Verbose));
        }
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Each list item carries its PlayFiDevice2 as data.
        PlayFiDevice2 selectedDevice = (PlayFiDevice2) item.getData();

        // The main device of the hardware preset can't be toggled
        if (hardwarePreset != null && hardwarePreset.getMainDeviceId().equals(selectedDevice.getDeviceId())) {
            // Clicks on the hardware preset's main device return before any map change, save or
            // refresh.
            return;
        }

        // Toggle the speaker based on the current selection
        Boolean shouldAdd = selectedDevices.get(selectedDevice.getDeviceId());
        // There are three states. True turns the device off; false turns it back on if under the
        // limit; a missing key adds a new entry if under the limit. Turning a device off is never
        // blocked by the limit.
        if (shouldAdd != null) {
            if (shouldAdd) {
                selectedDevices.put(selectedDevice.getDeviceId(), false);
            } else if (!isDeviceLimitReached()) {
                selectedDevices.put(selectedDevice.getDeviceId(), true);
            }
            else {
                // Over the limit, nothing is saved and the list is not refreshed.
                return;
            }
        }
        else {
            if (isDeviceLimitReached()) {
                return;
            }
            else {
                selectedDevices.put(selectedDevice.getDeviceId(), true);
            }

            // Since this is a new assignment set the default volume to -25 and default volume override enabled as false
            deviceVolumes.put(selectedDevice.getDeviceId(), -25);
            deviceVolumeOverrideEnabled.put(selectedDevice.getDeviceId(), false);
        }

        // Every accepted toggle is saved: to the hardware preset when one is set, otherwise to the
        // preset.
        if (hardwarePreset != null) {
            saveSelectionToHardwarePreset(hardwarePreset);
        }
        else {
            applySpeakerSelection(preset, selectedDevice);
        }

        // Refresh the list
        setItems(getDummyItems());
    }

    @Override
    protected boolean isLinkOnlyAllowed() {
        return true;
    }

    @Override
    protected String getFragmentTag() {
        return "SettingsSpeakersFragment";
    }
}
