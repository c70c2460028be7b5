package com.solrovia.playfi.preset.hardware;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetCallback;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.widget.RecyclerListFragment;
import com.solrovia.playfi.widget.ItemViewType;
import com.solrovia.playfi.widget.ListItem2;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * UI for specific settings on individual hardware presets.
 */

public class HardwarePresetSettingFragment extends RecyclerListFragment implements HardwarePresetCallback {
    HardwarePresetData presetData;
    private PlayFiDevice2 device;
    private int deviceIndex;
    private AlertDialog criticalListeningDialog;
    private AlertDialog deleteDialog;
    private String returnFragmentTag;
    private boolean shuffleSupported=false;
    private boolean repeatSupported=false;

    /**
     * Checks the state of speaker override flags and returns true if any
     * are turned on.
     * @return true if override in on.
     */
    private boolean isVolumeOverrideOn() {
        boolean volumeOverride = false;
        // The master flag wins; otherwise any single true per-speaker override turns the result
        // on. An empty override list with the master flag off yields false.
        if (presetData.isVolumeOverride()) volumeOverride = true; // master flag
        else {
            for (Boolean flag : presetData.getVolumeOverrides()) {
                if (flag) {
                    volumeOverride = true;
                    break;
                }
            }
        }
        return volumeOverride;
    }

    /**
     * Send intent to pop this fragment.
     */
    private void popToReturnFragment() {
        Intent closeIntent = new Intent();
        // Popping is done by the receiver of this broadcast; this method only sends the target
        // tag.
        closeIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        closeIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        getBroadcastManager().sendBroadcast(closeIntent);
    }

    /**
     * Updates to match the presets data.
     */
    final synchronized void refreshList() {
        List<ListItem2> items = new ArrayList<>();
        buildItems(items);
        setItems(items);
    }

    /**
     * Update speaker active flags.
     */
    private void updateSpeakerFlags() {
        // set master flag
        int speakerState = presetData.getSpeakerState();
        // Any state above 0 counts as active. 0 and the negative values left by
        // setSpeakersInactive count as inactive.
        if (speakerState > 0) presetData.setSpeakersActive(true);
        else presetData.setSpeakersActive(false);

        // set individual speaker state flags
        List<Boolean> flags = new ArrayList<>();
        // Levels are read by the index of the speaker id, so getSpeakerLevels must hold at least
        // as many entries as getSpeakerIds. The flags list is rebuilt with exactly one entry per
        // id.
        for (int i=0; i<presetData.getSpeakerIds().size(); i++) {
            // set override flag for this preset
            int level = presetData.getSpeakerLevels().get(i);
            if (level > 0) flags.add(true);
            else flags.add(false);
        }
        presetData.setSpeakerFlags(flags);
    }

    /**
     * Displays a dialog to confirm deletion of the hardware preset.
     */
    private void showDeleteDialog() {
        // Any earlier dialog is dismissed first, so at most one exists and deleteDialog refers to
        // the one on screen, which onSaveInstanceState checks.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        FragmentActivity activity = getHostActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Are_you_sure)
                .setMessage(getFormattedString(R.string.This_will_remove_preset_from_your_presets, presetData.getPresetName()))
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        deleteDialog = null;
                    }
                })
                .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // delete this preset
                        new Thread() {
                            @Override
                            public void run() {
                                savePresetToDevice();
                            }
                        }.start();
                    }
                })
                .setNegativeButton(R.string.Cancel, null);
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    /**
     * Transitions to volume override dialog.
     */
    private void showVolumeOverrideDialog() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.preset.ui.preset_settings_volume_override_dialog_fragment");
        intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", presetData);
        intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", this);
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Displays the repeat mode options dialog.
     */
    private void showRepeatModeDialog() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_dialog_fragment");
        intent.putExtra("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra", getRepeatMode());
        intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", presetData);
        intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", this);
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Displays settings list fragment for updating speaker state.
     */
    private void showSpeakersFragment() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.preset.ui.preset_settings_speakers_fragment");
        intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data", presetData);
        intent.putExtra("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback", this);
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Sets the value of repeat mode (SOLROVIA API value).
     * @param level Repeat mode value.
     */
    private void setRepeatMode(int level) {
        presetData.setRepeatMode(level);
    }

    /**
     * Sets critical listening mode enabled/disabled.
     * @param enabled the state of critical listening mode state.
     */
    void setCriticalListeningEnabled(boolean enabled) {
        presetData.setCriticalListeningMode(enabled?1:0);
    }

    /**
     * Updates shuffle and repeat supported for the source.
     */
    private void updateSupportedModes() {
        // reset
        shuffleSupported = false;
        repeatSupported = false;

        // input source config
        PlaybackSource source = PlaybackSource.fromName(presetData.getSource());
        // Both flags always change together. Only the listed sources get shuffle and repeat rows;
        // every other source gets neither.
        switch (source) {
            case DEEZER_TRACK:
            case RHAPSODY_TRACK:
            case AMAZON_TRACK:
            case KKBOX_TRACK:
            case QOBUZ_TRACK:
            case LOCAL_MEDIA:
            case DLNA_MEDIA:
            case TIDAL_MEDIA:
            case IHEARTRADIO_PLAYLIST:
            case DEEZER_ARTIST: {
                shuffleSupported = true;
                repeatSupported = true;
                break;
            }
            default: {
                shuffleSupported = false;
                repeatSupported = false;
            }
        }
    }

    /**
     * Writes an empty preset configuration to the device and returns to the invoking
     * fragment unless the call fails.
     */
    final void savePresetToDevice() {
        // This runs on the worker thread started by the delete dialog and waits for the
        // controller's result before deciding whether to leave.
        int result = PlayFiController.getInstance().configureDeviceBasic(presetData.getDeviceId(), presetData.getChannel(), 0, 0, 0,0,0);
        AppLog.logInfo(logTag, "doInBackground - response: " + result);
        // -1 is the failure result; the preset data is kept and the screen stays open. Any other
        // value counts as success.
        if (result != -1) {
            // Nulled before popping so the onPause that runs as this screen closes skips the write
            // and does not send back the preset that was just cleared.
            presetData = null;
            popToReturnFragment();
        }
    }

    /**
     * Turns volume override off by negating the speaker levels and clearing the flags.
     */
    private void setSpeakersInactive() {
        // Negating keeps each magnitude: 5 becomes -5, -3 stays -3, 0 stays 0. The same rule
        // applies to the speaker state. updateSpeakerFlags treats only values above 0 as active,
        // so a negated entry reads as off.
        List<Boolean> flags = new ArrayList<>();
        List<Integer> speakerLevels = new ArrayList<>();
        for (int i=0; i<presetData.getSpeakerIds().size(); i++) {
            flags.add(false);
            // make each speaker level negative
            speakerLevels.add((presetData.getSpeakerLevels().get(i)<0)?presetData.getSpeakerLevels().get(i):presetData.getSpeakerLevels().get(i)*-1);
        }
        // modify the master level
        presetData.setSpeakerState((presetData.getSpeakerState()<0)?presetData.getSpeakerState():presetData.getSpeakerState()*-1);
        presetData.setSpeakersActive(false);
        presetData.setSpeakerLevels(speakerLevels);
        presetData.setSpeakerFlags(flags);
    }

    /**
     * Helper function for building a summary phrase for the preset linked speakers.
     * @return string.
     */
    private String getLinkedSpeakersSummary() {
        // No linked ids means an empty subtitle, without querying the controller.
        if (presetData.getSpeakerIds().size() == 0) return "";

        StringBuilder summaryBuilder = new StringBuilder();
        List<PlayFiDevice2> members = PlayFiController.getInstance().getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);
        // compile list of member speakers names for subtitle
        if (members != null) {
            // Walks the zone devices in alphabetical order, so names appear in that order rather
            // than the preset's id order. Each match appends "name,", with a space before every
            // entry after the first, e.g. "Den, Kitchen,".
            for (PlayFiDevice2 microphoneDevice : members) {
                for (String id : microphoneDevice.getMemberIds()) {
                    // match the member with the assigned speaker Id
                    for (int j=0; j<presetData.getSpeakerIds().size(); j++) {
                        if (id.equals(presetData.getSpeakerIds().get(j))) {
                            if (summaryBuilder.length() != 0)
                                summaryBuilder.append(" ");
                            summaryBuilder.append(microphoneDevice.getMemberName(presetData.getSpeakerIds().get(j)));
                            summaryBuilder.append(",");
                        }
                    }
                }
            }
            // Drops the trailing comma: "Den, Kitchen," becomes "Den, Kitchen". With no match or a
            // null member list the result is "".
            if (summaryBuilder.length() > 0 && summaryBuilder.lastIndexOf(",") != -1)
                summaryBuilder.deleteCharAt(summaryBuilder.lastIndexOf(","));
        }
        return summaryBuilder.toString();
    }

    /**
     * Gets the repeat mode text.
     * @return repeat mode string (ex. repeat mode label).
     */
    private String getRepeatModeText() {
        String repeatModeString;
        // 2 is repeat all and 1 is repeat one; 0 and any unexpected value show as off. Keep this
        // in step with getRepeatMode.
        switch(presetData.getRepeatMode()) {
            case 2:
                repeatModeString = getStringById(R.string.Repeat_All);
                break;
            case 1:
                repeatModeString = getStringById(R.string.Repeat_One);
                break;
            default:
                repeatModeString = getStringById(R.string.Repeat_Off);
        }
        return repeatModeString;
    }

    /**
     * Converts repeat mode state to playfi sdk value (0-2).
     * @return RepeatMode value.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode repeatMode;
        // Same 0/1/2 mapping as getRepeatModeText; values outside it map to REPEAT_OFF.
        switch (presetData.getRepeatMode()) {
            case 1: repeatMode = RepeatMode.REPEAT_ONE; break;
            case 2: repeatMode = RepeatMode.REPEAT_ALL; break;
            default: repeatMode = RepeatMode.REPEAT_OFF;
        }
        return repeatMode;
    }

    /**
     * Checks the enabled state of critical listening mode.
     * @return Boolean.
     */
    private boolean isCriticalListeningOn() {
        // Only exactly 1 means on, matching the 1/0 written by setCriticalListeningEnabled.
        return presetData.getCriticalListeningMode()==1;
    }

    /**
     * Checks the enabled state of repeat mode.
     * @return Boolean.
     */
    private boolean isRepeatOn() {
        // Any nonzero value counts as on, including values that the label and enum mappings treat
        // as off.
        return presetData.getRepeatMode()!=0;
    }

    /**
     * Checks the enabled state of shuffle mode.
     * @return Boolean.
     */
    private boolean isShuffleOn() {
        return presetData.getShuffleMode()==1;
    }

    /**
     * Updates the device to reflect the latest preset settings.
     */
    @Override
    public void onPause() {
        // Every pause writes the full current preset to the device. The only skip is a null
        // presetData, which savePresetToDevice sets after a successful clear.
        if (presetData != null) {
            int result = PlayFiController.getInstance().configureDeviceExtended(presetData.getDeviceId(), presetData.getSpeakerState(), presetData.getChannel(),
                    presetData.getSpeakerLabel(),presetData.getSpeakerName(), presetData.getSpeakerModel(),
                    presetData.getSpeakerSerial(), presetData.getSpeakerVersion(), presetData.getSource(), presetData.getPresetName(), presetData.getTrackName(),
                    presetData.getTrackId(), presetData.getPlaylistId(), presetData.getVolumeLevel(), presetData.getBalance(),
                    presetData.getShuffleMode(), presetData.getRepeatMode(), presetData.getAccount(),
                    presetData.getSpeakerIds().toArray(new String[0]),
                    presetData.getSpeakerNames().toArray(new String[0]),
                    presetData.getCriticalListeningMode());
            AppLog.logInfo(logTag, "doInBackground - response: " + result);
            AppLog.logInfo(logTag, "HardwarePresetData: "+presetData.toString());
        }
        super.onPause();
    }

    /**
     * Gets the subtitle description text for the action bar.
     *
     * @return Text of the home indicator or the subtitle description text.
     */
    @Override
    protected CharSequence getSubtitle() {
        if(device != null) {
            // -1 selects the whole device's display name. Any other value indexes into
            // getMemberIds and must be within its range.
            if(deviceIndex != -1) {
                return device.getMemberName(device.getMemberIds().get(deviceIndex));
            } else {
                return device.getDisplayName();
            }
        } else {
            return getAppContext().getString(R.string.Hardware_Presets);
        }
    }

    /**
     * Creates the home indicator drawable.
     *
     * @return Drawable to use for the home indicator.
     */
    @Override
    protected Drawable createHomeIndicatorDrawable() {
        Drawable themedDrawable = ApplicationSingleton.getThemedDrawable(getAppContext(), ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_presets);
        // mutate() gives this drawable its own state, so the tint does not change other users of
        // the same resource. wrap() lets DrawableCompat apply the tint on all API levels.
        Drawable backDrawable = DrawableCompat.wrap(themedDrawable.mutate());
        DrawableCompat.setTint(backDrawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return backDrawable;
    }

    /**
     * Saves settings and dialog state.
     * @param outState Bundle to hold saved data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("hardware_preset", presetData);

        // A dialog flag is written only if that dialog was created; restoreState treats a missing
        // flag as false.
        if (criticalListeningDialog != null) {
            outState.putBoolean("critical_listening_disable_linked_speakers_dialog", criticalListeningDialog.isShowing());
        }
        if (deleteDialog != null) {
            outState.putBoolean("delete_dialog", deleteDialog.isShowing());
        }
    }

    /*
     * ============== RECYCLER LIST FRAGMENT IMPLEMENTATION =================
     */

    /**
     * Gets log tag string.
     *
     * @return String of log tag.
     */
    @Override
    protected String getLogTag() {
        return "HardwarePresetSettingFragment";
    }

    /**
     * Determines how to add items to the recycler view.
     *
     * @return Method to use to add items to the recycler view adapter.
     */
    @Override
    protected AddMode getAddMode() {
        return AddMode.NO_ADD;
    }

    /**
     * Gets list of items to initially populate the view with.
     *
     * @return Initial list of items.
     */
    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList<>();
        buildItems(items);
        return items;
    }

    /**
     * Gets the layout type for the recycler view.
     *
     * @return Type of layout manager to use for the recycler view.
     */
    @Override
    protected LayoutType getLayoutType() {
        return LayoutType.LIST_VERTICAL;
    }

    /**
     * Gets the theme used by this fragment.
     *
     * @return Style resource id.
     */
    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Presets;
    }

    /**
     * Reloads the state of the view.
     *
     * @param savedInstanceState Saved instance state data.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        presetData = (HardwarePresetData)savedInstanceState.getSerializable("hardware_preset");
        boolean showCriticalListeningDialog = savedInstanceState.getBoolean("critical_listening_disable_linked_speakers_dialog", false);
        boolean showDeleteDialog = savedInstanceState.getBoolean("delete_dialog", false);

        // Only one dialog is restored, and critical listening takes precedence. It is rebuilt with
        // no switch widget, so No has no switch to reset.
        if (showCriticalListeningDialog) showCriticalListeningDialog(null);
        else if (showDeleteDialog) showDeleteDialog();
    }

    /**
     * Dismisses dialogs used with fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dialogs are dismissed so they do not outlive the view. Nulling the fields means a later
        // save writes no flag for them.
        if (criticalListeningDialog != null) {
            criticalListeningDialog.dismiss();
            criticalListeningDialog = null;
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }


    /**
     * Toggles volume override.
     * @param switchWidget Switch widget to reset when the override dialog is shown, may be null.
     */
    private void onVolumeOverrideToggled(CompoundButton switchWidget) {
        if (isVolumeOverrideOn()) {
            setSpeakersInactive();
            refreshList();
        } else {
            // Turning the override on is left to the volume override dialog screen. The switch
            // goes back to off here because presetData has not changed yet.
            showVolumeOverrideDialog();
            if (switchWidget != null) {
                switchWidget.setChecked(false);
            }
        }
    }

    /**
     * Called when the hosting activity is created and attached to. Loads arguments
     * from the hosting activity.
     *
     * @param context Context which is the hosting activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        device = null;

        Bundle extras = getFragmentArgs();
        if (extras != null) {
            device = (PlayFiDevice2) extras.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_playfi_device");
            presetData = (HardwarePresetData) extras.get("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
            // When the arguments omit them, the return tag defaults to
            // "preset.ui.HardwarePresetFragment" and the device index to -1 (whole device).
            returnFragmentTag = extras.getString("com.solrovia.playfi.preset.ui.intent_extra_return_fragment_tag", "preset.ui.HardwarePresetFragment");
            deviceIndex = extras.getInt("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", -1);
        }

        AppLog.logInfo(logTag, "onAttach - mDevice: " + device);

        // abandon ship if no device
        if (device == null) {
            // The pop is only requested by broadcast and the method continues, so the updates
            // below still run.
            Toast deviceNameToast = Toast.makeText(getHostActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT);
            deviceNameToast.show();
            popToReturnFragment();
        }

        // Derives the speaker flags and supported modes from presetData before the list is built,
        // since buildItems reads both.
        updateSpeakerFlags();
        updateSupportedModes();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param itemView      The clicked view.
     * @param position      Position of the view in the list.
     * @param listItem2 The item associated with the view.
     */
    @Override
    protected void onBindItemView(final View itemView, final int position, final ListItem2 listItem2) {
        switch (listItem2.getKey()) {
            // The preset and account rows have no click action.
            case "preset_item":
                break;
            case "speakers_item":
                // Speakers cannot be edited while critical listening is on; a toast is shown
                // instead.
                if (isCriticalListeningOn()) {
                    // Temporarily disable speakers settings when Critical Listening mode is on.
                    Toast.makeText(getHostActivity().getApplicationContext(), R.string.Critical_Listening_Mode_Is_On,
                            Toast.LENGTH_SHORT).show();
                } else {
                    showSpeakersFragment();
                }
                break;
            case "repeat_item":
                showRepeatModeDialog();
                break;
            case "shuffle_item":
                setShuffleEnabled(!isShuffleOn());
                break;

            case "volume_override_item":
                showVolumeOverrideDialog();
                break;

            case "critical_listening_mode_item":
                toggleCriticalListening(null);
                break;

            case "account_item":
                break;

            case "delete_item":
                showDeleteDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Populate items list.
     * @param items List to modify.
     */
    private void buildItems(List<ListItem2> items) {
        // preset item ====================
        ListItem2 presetItem = new ListItem2(ItemViewType.LIST_ITEM_TEXT_SUBTEXT, "preset_item");

        ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceForSource(PlaybackSource.fromName(presetData.getSource()));
        SpeakerInfo serviceInfo = ApplicationSingleton.getInstance().buildServiceInfo(serviceType);
        // An empty preset name shows the error title and text instead of the name and service.
        if (presetData.getPresetName().isEmpty()) {
            presetItem.setTitle(getStringById(R.string.Hardware_Presets_Error));
            presetItem.setSubtitle(getStringById(R.string.Hardware_Presets_Error_Verbose));
        } else {
            presetItem.setTitle(StringUtils.defaultString(presetData.getPresetName()));
            presetItem.setSubtitle(serviceInfo.getDisplayName());
        }
        items.add(presetItem);

        // speakers button ====================
        ListItem2 speakersItem = new ListItem2(ItemViewType.LIST_ITEM_TEXT_SUBTEXT, "speakers_item");
        speakersItem.setTitle(getStringRes(R.string.Linked_Speakers));
        items.add(speakersItem);

        // critical listening mode ====================
        if (isCriticalListeningOn()) {
            speakersItem.setChecked(true);
            speakersItem.setSubtitle(getStringRes(R.string.Critical_Listening_Mode_Is_On));
            speakersItem.setSwitch(true, Color.BLACK);
        } else {
            speakersItem.setSubtitle(getLinkedSpeakersSummary());
        }
        speakersItem.setExpanded(true);

        // shuffle toggle ===================
        if (shuffleSupported) {
            ListItem2 shuffleItem = new ListItem2(ItemViewType.SETTINGS_LIST_ITEM_TEXT_SWITCH, "shuffle_item");
            shuffleItem.setTitle(getStringRes(R.string.Shuffle));
            shuffleItem.setEnabled(isShuffleOn());
            items.add(shuffleItem);
         }

        // repeat mode button ===================
        if (repeatSupported) {
            ListItem2 repeatItem = new ListItem2(ItemViewType.LIST_ITEM_TEXT_SUBTEXT, "repeat_item");
            repeatItem.setTitle(isRepeatOn()?getRepeatModeText():getStringRes(R.string.Repeat_Off));
            repeatItem.setEnabled(isRepeatOn());
            repeatItem.setExpanded(true);
            items.add(repeatItem);
        }

        // volume override button =====================
        ListItem2 volumeItem = new ListItem2(ItemViewType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SWITCH, "volume_override_item");
        volumeItem.setTitle(getStringRes(R.string.Volume_Override));
        volumeItem.setSubtitle(getStringRes(R.string.Volume_Override_Description));
        volumeItem.setEnabled(isVolumeOverrideOn());
        items.add(volumeItem);

        // critical listening mode toggle ===================
        ListItem2 criticalListeningToggleItem = new ListItem2(ItemViewType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SWITCH, "critical_listening_mode_item");
        criticalListeningToggleItem.setTitle(getStringRes(R.string.Critical_Listening_Mode));
        criticalListeningToggleItem.setSubtitle(getStringRes(R.string.Critical_Listening_Mode_Description_Short));
        criticalListeningToggleItem.setEnabled(isCriticalListeningOn());
        items.add(criticalListeningToggleItem);

        // account button (when account present) ====================
        ListItem2 accountItem = new ListItem2(ItemViewType.LIST_ITEM_TEXT_SUBTEXT, "account_item");
        // The account row is added only for a non-empty account; the item is built either way.
        if (presetData.getAccount().length() > 0) {
            accountItem.setTitle(getStringRes(R.string.Account));
            accountItem.setSubtitle(presetData.getAccount());
            accountItem.setExpanded(true);
            items.add(accountItem);
        }

        // delete button ====================
        ListItem2 deleteItem = new ListItem2(ItemViewType.LIST_ITEM_TEXT_SUBTEXT, "delete_item");
        deleteItem.setTitle(getStringRes(R.string.Delete));
        deleteItem.setSubtitle(getStringRes(R.string.Clear_this_preset));
        items.add(deleteItem);
    }

    private void setShuffleEnabled(boolean enabled) {
        // Turning shuffle on while repeat is set to one switches repeat to all (2). Turning
        // shuffle off leaves repeat as it is. The repeat check is made before shuffle is changed.
        boolean modifyRepeat = enabled && getRepeatMode()== RepeatMode.REPEAT_ONE;
        // modify the shuffle state
        presetData.setShuffle(enabled?1:0);
        if (modifyRepeat) setRepeatMode(2);
        refreshList();
    }
    /**
     * Called when a switch widget on a list item is given a new value.
     *
     * @param switchWidget Switch widget that was changed.
     * @param listItem2    ListItem2 associated with the switch widget.
     * @param isChecked    The new checked value of the switch widget.
     */
    @Override
    protected void onSwitchChanged(CompoundButton switchWidget, ListItem2 listItem2, boolean isChecked) {
        switch(listItem2.getKey()) {
            case "shuffle_item": {
                // Acts only when the switch disagrees with the preset data. The volume and
                // critical listening handlers flip the current state, so calling them when both
                // already match would invert it.
                if (isChecked != isShuffleOn()) {
                    setShuffleEnabled(isChecked);
                }
                break;
            }
            case "volume_override_item": {
                if (isChecked != isVolumeOverrideOn()) {
                    onVolumeOverrideToggled(switchWidget);
                }
                break;
            }
            case "critical_listening_mode_item": {
                if (isChecked != isCriticalListeningOn()) {
                    toggleCriticalListening(switchWidget);
                }
                break;
            }
            default: {
                // nothing to see here, move along
                break;
            }
        }
    }

    /**
     * Displays a dialog to confirm disabling of linked speakers for critical listening mode.
     */
    private void showCriticalListeningDialog(final CompoundButton switchWidget) {
        // Same single-dialog rule as showDeleteDialog.
        if (criticalListeningDialog != null) {
            criticalListeningDialog.dismiss();
            criticalListeningDialog = null;
        }
        FragmentActivity activity = getHostActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Critical_Listening_Disable_Linked_Speakers);
        builder.setMessage(R.string.Critical_Listening_Disable_Linked_Speakers_Verbose);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                criticalListeningDialog = null;
            }
        });
        // Yes turns the mode on. No resets the switch only when one was passed; cancelling leaves
        // it unchanged.
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setCriticalListeningEnabled(true);
            }
        });
        builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (switchWidget != null) {
                    switchWidget.setChecked(false);
                }
            }
        });

        criticalListeningDialog = builder.create();
        criticalListeningDialog.show();
    }

    /**
     * Also compares the enabled state and subtitle of the items.
     *
     * @param listItem2 ListItem2
     * @param item2 ListItem2
     * @return boolean
     */
    @Override
    protected boolean isDuplicateItem(ListItem2 listItem2, ListItem2 item2) {
        boolean sameTitleSubtitle = super.isDuplicateItem(listItem2, item2);
        boolean sameEnabled = listItem2.isEnabled() == item2.isEnabled();
        // Subtitles match when both are null or equal. Identity is checked first, so two null
        // subtitles compare equal without calling equals.
        boolean sameSubtitle = listItem2.getSubtitle() == item2.getSubtitle() || (listItem2.getSubtitle() != null && listItem2.getSubtitle().equals(item2.getSubtitle()));
        return sameTitleSubtitle && sameEnabled && sameSubtitle;
    }

    /**
     * Toggles critical listening mode.
     * @param switchWidget Switch widget to update.
     */
    private void toggleCriticalListening(CompoundButton switchWidget) {
        // true when no linked speakers are assigned
        boolean micPresent = (presetData.getSpeakerIds().size()+1) == 1;
        // The sum equals 1 only with zero linked speakers: 0 ids gives 0+1 == 1, true; 2 ids give
        // 3, false. With linked speakers, turning the mode on goes through the confirmation
        // dialog. Without them, it is turned on directly if the device passes the model check.
        // Turning it off never asks.
        if (isCriticalListeningOn()) {
            setCriticalListeningEnabled(false);
            if (switchWidget != null) refreshList();
        } else if (micPresent) {
            if (device == null) return;

            String id = device.getModelName();

            // A device that supports critical listening is always accepted; otherwise the lowercased model name must be
            // in compatibleModelNames. A rejected request only toasts and resets the switch, so
            // the mode stays off.
            if (!device.supportsCriticalListening() && !ApplicationSingleton.compatibleModelNames.contains(id.toLowerCase())) {
                Toast deviceNameToast = Toast.makeText(getHostActivity().getApplicationContext(), R.string.Device_Not_Compatible, Toast.LENGTH_SHORT);
                deviceNameToast.show();
                if (switchWidget != null) switchWidget.setChecked(false);
            } else {
                setCriticalListeningEnabled(true);
                if (switchWidget != null) refreshList();
            }
        } else {
            showCriticalListeningDialog(switchWidget);
        }
    }

    /**
     * Refreshes the list if the view has been created.
     */
    @Override
    public void onRefresh() {
        // The list is refreshed only once the view exists; earlier calls do nothing.
        if (getView() != null) refreshList();
    }

    /**
     * Gets whether or not the fragment has an action bar visible or not.
     *
     * @return True if action bar is used, otherwise false.
     */
    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

}
