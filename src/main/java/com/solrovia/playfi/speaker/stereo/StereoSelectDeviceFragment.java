/*
 * Lists the devices of the current zone so the user can pick the two speakers of a stereo pair:
 * first the left one, then, with that device passed in as an argument, the right one. A polling
 * thread posts to a weak handler, and each message rebuilds the list through getDummyItems.
 * getDummyItems gives every single device an icon and a reason it cannot be used, and shows or
 * hides a dialog when there are fewer than two rows. A tap goes through onItemClick, which repeats
 * the blocking checks and shows a toast, an update dialog or a disconnect dialog, or passes the
 * device on to selectDevice and navigateNext. Dialog visibility, the clicked device and the update
 * status are saved, so one open dialog can reappear after the fragment is re-created.
 */
package com.solrovia.playfi.speaker.stereo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.ConnectionStatus;
import com.solrovia.playfi.sdk.controller.DeviceRole;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.InputSource;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.speaker.tasks.AudioCueTask;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StereoSelectDeviceFragment extends AbsDummyListFragment {

    /**
     * Set in onAttach; every device query here goes through it, including zone devices, input
     * source, playing state, line-in, standby and aux-in.
     */
    PlayFiController stereoController;
    /**
     * Supplies each device's UpdateStatus, which is read on taps and on audio cues.
     */
    UpdateManager updateManager;
    /**
     * Gives the current zone and zone lookups; set in onAttach.
     */
    private ApplicationSingleton speakerManager;
    /**
     * Created in onResume and stopped and cleared in onPause and onDestroy, so at most one thread
     * posts refreshes and only while the fragment is resumed.
     */
    private PollingThread pollingThread;
    /**
     * Built in onAttach on the thread running it; the polling thread posts to it, and each message
     * rebuilds the list.
     */
    private WeakHandler mHandler;
    /**
     * Null while the left speaker is being picked; set from the arguments in onAttach when the
     * right one is picked, which changes the description, the check-mark row, the different-device
     * check and where navigateNext goes.
     */
    private PlayFiDevice2 leftDevice = null;

    /**
     * Each field keeps the last dialog built for its case, so onSaveInstanceState can read
     * isShowing and onDestroy can dismiss it; insufficientDevicesDialog is reused, while the
     * others are rebuilt on every show.
     */
    private AlertDialog updateRequiredDialog, differentDeviceDialog, insufficientDevicesDialog, deviceInUseDialog;
    /**
     * Status that the update dialog was last shown for, saved so onRestoreState can rebuild it
     * with the same buttons.
     */
    private UpdateStatus updateRequirement;
    /**
     * Device last passed to the different-device or disconnect dialog; it is saved and restored
     * together with them.
     */
    PlayFiDevice2 clickedDevice;
    /**
     * Created in onCreateView and used by getDummyItems only for devices that no earlier branch
     * matched; null until the view is created.
     */
    private SpeakerIconResolver itemBuilder;

    /**
     * Static, so every instance shares it; passed to itemBuilder.getIconDrawable to switch each
     * icon rule on or off for this list.
     */
    private static final Map<SpeakerIconResolver.ListItemRule, Boolean> ruleEnabledMap = new HashMap<>();

    static {
        // Rules for the update states, the external sources, pairing, linking and the in-update
        // state are off; the line-in, rear-channel, tv-multiroom, name, stereo and default rules
        // are on.
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, false);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, false);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, false);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, false);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, false);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINKED_RULE, false);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINE_IN_RULE, true);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, true);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, true);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, false);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_RULE, true);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleEnabledMap.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }

    @Override
    protected String getFragmentTag() {
        return "StereoSelectDeviceFragment";
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected ApplicationSingleton.PaddingSide getArtworkMode() {
        return ApplicationSingleton.PaddingSide.LEFT;
    }

    @Override
    public void onPause() {
        // Stops the refresh loop before the superclass pauses; clearing the field lets onResume
        // start a new thread.
        AppLog.debug(logTag, "onPause()");

        if (pollingThread != null) {
            pollingThread.stopPolling();
            pollingThread = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        AppLog.debug(logTag, "onResume()");
        super.onResume();

        // The null check stops a second thread from starting if onResume runs twice without
        // onPause in between; mHandler comes from onAttach, so onAttach must run first.
        if (pollingThread == null) {
            pollingThread = new PollingThread(mHandler, 2000L, "StereoSelectDeviceFragment Thread");
            pollingThread.start();
        }
    }

    /**
     * Holds the fragment only weakly, so a queued message does not keep a destroyed fragment
     * reachable; a message that arrives after the fragment is collected is dropped. The message
     * content is ignored, and any message triggers updateList.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<StereoSelectDeviceFragment> fragment;

        @Override
        public void handleMessage(Message msg) {

            StereoSelectDeviceFragment f = fragment.get();
            if (f != null) {
                f.updateList();
            }
        }

        private WeakHandler(StereoSelectDeviceFragment Fragment) {
            fragment = new WeakReference<>(Fragment);
        }
    }

    @Override
    protected void onRestoreState(@NonNull Bundle savedState, @NonNull String keyPrefix) {
        super.onRestoreState(savedState, keyPrefix);

        // These keys carry no keyPrefix and match the ones written in onSaveInstanceState; a key
        // that is absent reads as false.
        boolean tUpdateRequired = savedState.getBoolean("mandatory_update_dialog_showing", false);
        boolean tDifferentDevice = savedState.getBoolean("device_different_dialog_showing", false);
        boolean tInsufficientDevice = savedState.getBoolean("insufficient_device_dialog_showing", false);
        boolean tDeviceInUse = savedState.getBoolean("device_in_use_by_other_user_dialog_showing", false);
        updateRequirement = (UpdateStatus) savedState.getSerializable("update_dialog_requirement");
        clickedDevice = (PlayFiDevice2) savedState.getSerializable("clicked_device");

        // Only one dialog reopens, chosen in this order; for example, if both the update and
        // different-device flags are true, only the update dialog comes back.
        if (tUpdateRequired) {
            showUpdateRequiredDialog(updateRequirement);
        } else if (tDifferentDevice) {
            showDifferentDeviceDialog(clickedDevice);
        } else if (tInsufficientDevice) {
            showInsufficientDialog();
        } else if (tDeviceInUse) {
            showDisconnectDialog(clickedDevice);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState, @NonNull String keyPrefix) {

        // A flag is written only when its dialog was built at least once; otherwise the key is
        // absent and restores as false.
        if (updateRequiredDialog != null) {
            outState.putBoolean("mandatory_update_dialog_showing", updateRequiredDialog.isShowing());
        }

        if (differentDeviceDialog != null) {
            outState.putBoolean("device_different_dialog_showing", differentDeviceDialog.isShowing());
        }

        if (insufficientDevicesDialog != null) {
            outState.putBoolean("insufficient_device_dialog_showing", insufficientDevicesDialog.isShowing());
        }

        if (deviceInUseDialog != null) {
            outState.putBoolean("device_in_use_by_other_user_dialog_showing", deviceInUseDialog.isShowing());
        }

        // Both values are written even when null, so a later restore may read null for either.
        outState.putSerializable("update_dialog_requirement", updateRequirement);
        outState.putSerializable("clicked_device", clickedDevice);

        super.onSaveInstanceState(outState, keyPrefix);
    }

    private void updateList() {
        // Runs on every handler message, so the rows and the insufficient-devices dialog are
        // recomputed on each poll.
        setItems(getDummyItems());
    }

    private void dismissInsufficientDialog() {
        if (insufficientDevicesDialog != null) {
            // Nulling the field makes the next showInsufficientDialog build a new dialog.
            insufficientDevicesDialog.dismiss();
            insufficientDevicesDialog = null;
        }
    }

    final void popToModuleFragment() {
        // Sends a pop request naming "ModuleFragment" as the tag to return to; used after the user
        // chooses Update in the update dialog.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
        getNavigator().navigate(intent);
    }

    /**
     * Needed because the insufficient dialog is not cancelable, so back is handled here; search is
     * consumed so that it does nothing.
     */
    private class InsufficientDialogBackKeyListener implements DialogInterface.OnKeyListener {

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
                return true; // Pretend we processed it
            } else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                // Back may arrive as both key down and key up; after the first, the field is null
                // and the second call does nothing.
                dismissInsufficientDialog();
                return true;
            }

            // Any other key returns false, so the dialog handles it as usual.
            return false;
        }
    }

    private class InsufficientCancelOnClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            dismissInsufficientDialog();
        }
    }

    private void showInsufficientDialog() {
        // Reached on every rebuild that yields zero or one row, so the dialog is built once and
        // show is called only when it is not already visible, which keeps repeated polls from
        // stacking dialogs.
        if (insufficientDevicesDialog == null) {
            FragmentActivity activity = requireHostActivity();
            final AlertDialog.Builder tBuilder = new AlertDialog.Builder(activity);
            tBuilder.setMessage(R.string.At_least_two_speakers_are_required_to_make_a_stereo_pair);
            // Touching outside or the default back handling cannot close it; the key listener and
            // the OK button are the only ways out.
            tBuilder.setCancelable(false);
            tBuilder.setOnKeyListener(new InsufficientDialogBackKeyListener());
            tBuilder.setPositiveButton(android.R.string.ok, new InsufficientCancelOnClickListener());
            insufficientDevicesDialog = tBuilder.create();
        }

        if (!insufficientDevicesDialog.isShowing()) {
            insufficientDevicesDialog.show();
        }
    }

    private class DifferentDeviceDialogBackKeyListener implements DialogInterface.OnKeyListener {

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
                return true; // Pretend we processed it
            } else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                // Dismisses through the field, which still points at the dialog from the last
                // showDifferentDeviceDialog call.
                differentDeviceDialog.dismiss();
                return true;
            }

            return false;
        }
    }

    private class DifferentDeviceCancelOnClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private void showDifferentDeviceDialog(final PlayFiDevice2 selectedDevice) {
        // Records the device for save and restore, then builds a new dialog on every call. The
        // negative button, which disregards the warning, goes on to navigateNext through
        // ConfirmRemoveClickListener; the positive button is Cancel and only dismisses.
        clickedDevice = selectedDevice;
        FragmentActivity activity = requireHostActivity();
        final AlertDialog.Builder tBuilder = new AlertDialog.Builder(activity);
        tBuilder.setTitle(R.string.Are_you_sure);
        tBuilder.setMessage(R.string.Stereo_Pair_Different);
        tBuilder.setCancelable(true);
        tBuilder.setOnKeyListener(new DifferentDeviceDialogBackKeyListener());
        tBuilder.setNegativeButton(R.string.Disregard_Warning, new ConfirmRemoveClickListener(this, selectedDevice));
        final DifferentDeviceCancelOnClickListener tFDifferentDeviceCancelOnClickListener = new DifferentDeviceCancelOnClickListener();
        tBuilder.setPositiveButton(android.R.string.cancel, tFDifferentDeviceCancelOnClickListener);
        differentDeviceDialog = tBuilder.create();
        differentDeviceDialog.show();
    }

    private class UpdateRequiredDialogBackKeyListener implements DialogInterface.OnKeyListener {

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
                return true; // Pretend we processed it
            } else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                updateRequiredDialog.dismiss();
                return true;
            }

            return false;
        }
    }

    private class UpdateRequiredCancelOnClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private class UpdateRequiredOnClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            // Dismisses before asking for navigation, so the dialog does not outlive the move back
            // to the module screen.
            dialog.dismiss();
            popToModuleFragment();
        }
    }

    private void showUpdateRequiredDialog(UpdateStatus status) {
        updateRequirement = status;
        FragmentActivity activity = requireHostActivity();
        final AlertDialog.Builder tBuilder = new AlertDialog.Builder(activity);
        tBuilder.setIcon(R.drawable.warning_icon_yellow);
        tBuilder.setTitle(R.string.Update_Required);
        tBuilder.setMessage(R.string.Update_Required_Verbose);
        tBuilder.setCancelable(true);
        tBuilder.setOnKeyListener(new UpdateRequiredDialogBackKeyListener());
        // The Update button is left out for the two NO_LONGER_SUPPORTED statuses, which leaves
        // only Cancel; MANDATORY_UPDATE and RECOVERY_UPDATE get both buttons.
        if (status != UpdateStatus.NO_LONGER_SUPPORTED && status != UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY) {
            tBuilder.setPositiveButton(R.string.Update, new UpdateRequiredOnClickListener());
        }
        final UpdateRequiredCancelOnClickListener tUpdateRequiredCancelOnClickListener = new UpdateRequiredCancelOnClickListener();
        tBuilder.setNegativeButton(android.R.string.cancel, tUpdateRequiredCancelOnClickListener);

        updateRequiredDialog = tBuilder.create();
        updateRequiredDialog.show();
    }

    private class DeviceInUseBackKeyListener implements DialogInterface.OnKeyListener {

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
                return true; // Pretend we processed it
            } else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                deviceInUseDialog.dismiss();
                return true;
            }

            return false;
        }
    }

    private class DeviceInUseCancelOnClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private void showDisconnectDialog(@NonNull PlayFiDevice2 selectedDevice) {
        clickedDevice = selectedDevice;
        FragmentActivity activity = requireHostActivity();
        final AlertDialog.Builder tBuilder = new AlertDialog.Builder(activity);
        // Title and message are formatted with the clicked device's display name.
        tBuilder.setTitle(getFormattedString(R.string.Disconnect_Device_Name, clickedDevice.getDisplayName()));
        tBuilder.setMessage(getFormattedString(R.string.This_action_will_stop_playback_and_disconnect_speaker_name_and_any_linked_PlayFi_devices, clickedDevice.getDisplayName()));
        tBuilder.setCancelable(true);
        tBuilder.setOnKeyListener(new DeviceInUseBackKeyListener());
        final DeviceInUseCancelOnClickListener tDevicesInUseCancelOnClickListener = new DeviceInUseCancelOnClickListener();
        tBuilder.setNegativeButton(R.string.No, tDevicesInUseCancelOnClickListener);
        // Yes goes to StereoDeleteClickListener, which runs selectDevice again for the device; No
        // only dismisses.
        tBuilder.setPositiveButton(R.string.Yes, new StereoDeleteClickListener(this, selectedDevice));
        deviceInUseDialog = tBuilder.create();
        deviceInUseDialog.show();
    }

    /**
     * Builds one row for each non-null SINGLE_DEVICE in the current zone, sorted alphabetically;
     * other device types and nulls get no row. The first matching condition in the chain below
     * sets the icon and subtext, so the order matters: a device that is both playing and in
     * line-in shows the critical-listening text.
     */
    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> dummyItems = new ArrayList<>();

        List<PlayFiDevice2> devices = stereoController.getZoneDevicesSorted(speakerManager.getCurrentZone(), SortOrder.ALPHABETICAL);

        // A null device list leaves the rows empty, which then shows the insufficient-devices
        // dialog below.
        if (devices != null) {
            final Context context = getHostContext();
            int colorCount = 0;

            ListItem currentItem;
            for (PlayFiDevice2 device : devices) {
                if (device != null && device.getType() == PlayFiDevice2.DeviceType.SINGLE_DEVICE) {

                    currentItem = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT_AUDIO_CUE);
                    Drawable icon;
                    boolean selectable = true;
                    String subtext = null;

                    // Matched by hostKey. The left device stays in the list, marked with a check,
                    // so the first choice stays visible during the right-speaker pass.
                    if (leftDevice != null && leftDevice.getHostKey().contentEquals(device.getHostKey())) {
                        icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_check_mark);
                        subtext = getStringRes(R.string.Stereo_Left);
                        currentItem.setIconTint(false, ContextCompat.getColor(context, android.R.color.black));
                    } else if (!ApplicationSingleton.isStereoPairSupported(device)) {
                        icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
                        subtext = getStringRes(R.string.Device_Not_Compatible);
                    } else if (stereoController.isPlaying(device)) {
                        icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
                        subtext = getStringRes(R.string.Critical_Listening_Mode);
                    } else if (isLineInActive(device) && isLineInDisconnectable(device)) {
                        subtext = getStringRes(R.string.LineIn_Disconnect_Line_To_Use);
                        icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_line_in);
                        currentItem.setIconTint(false, ContextCompat.getColor(context, android.R.color.black));
                    } else if (isTvMultiroomDevice(device)) {
                        subtext = getStringRes(R.string.LineIn_Disconnect_Line_To_Use);
                        icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_tv_multiroom);
                        currentItem.setIconTint(false, ContextCompat.getColor(context, android.R.color.black));
                    } else if (device.isTvDevice()) {
                        icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
                        subtext = getStringRes(R.string.Unsupported_Device);
                    } else if (isSurroundCapable(device) && isSurroundSetupBlocking((HomeTheaterConfig) device)) {
                        subtext = getStringRes(R.string.Delete_Surround_Setup_To_Use);
                        icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_surround_sound);
                        currentItem.setIconTint(false, ContextCompat.getColor(context, android.R.color.black));
                    } else if (isBluetoothOrSpotifySource(device)) {
                        icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
                        subtext = getFormattedString(R.string.Disconnect_source_to_use_here, getSourceName(device));
                    } else if (isPairedOrLinked(device)) {
                        icon = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_available);
                        subtext = getStringRes(R.string.Select_to_disconnect_and_use_here);
                        // Paired or linked devices that belong to no zone get the available icon
                        // and are marked not selectable.
                        selectable = false;
                    } else {

                        // colorCount grows only for rows whose icon used a color, so colored rows
                        // cycle through publicIconColorIds without gaps; for example, with four
                        // colors the fifth colored row gets 4 % 4 = 0, the first color again.
                        int colorIndex = colorCount % SpeakerIconResolver.publicIconColorIds.size();
                        final int colorId = SpeakerIconResolver.publicIconColorIds.get(colorIndex);

                        // getIconDrawable reports through these out-parameters: whether the color
                        // was used, whether a subtext was written into subtextString, whether to
                        // tint, and whether that tint is the alert one.
                        final AtomicBoolean colorAtomicBoolean = new AtomicBoolean();
                        final AtomicBoolean subtextAtomicBoolean = new AtomicBoolean();
                        final StringBuilder subtextString = new StringBuilder();
                        final AtomicBoolean tintAtomicBoolean = new AtomicBoolean();
                        final AtomicBoolean alertAtomicBoolean = new AtomicBoolean();

                        icon = itemBuilder.getIconDrawable(device,
                                colorId,
                                colorAtomicBoolean,
                                subtextAtomicBoolean,
                                subtextString,
                                tintAtomicBoolean,
                                alertAtomicBoolean,
                                ruleEnabledMap
                        );

                        // With a null icon, all flags are ignored, the subtext stays null and
                        // colorCount does not advance.
                        if (icon != null) {
                            if (colorAtomicBoolean.get()) {
                                colorCount++;
                            }

                            // -666 is passed only when no tint is requested, and then the first
                            // argument is true; when a tint is requested, the first argument is
                            // false and the color is dark red for an alert and black otherwise.
                            int iconTint = -666;
                            if (tintAtomicBoolean.get()) {
                                iconTint = alertAtomicBoolean.get() ? ContextCompat.getColor(context, android.R.color.holo_red_dark) : ContextCompat.getColor(context, android.R.color.black);
                            }
                            currentItem.setIconTint(!tintAtomicBoolean.get(), iconTint);

                            if (subtextAtomicBoolean.get()) {
                                subtext = subtextString.toString();
                            }
                        }
                        // Rows from the resolver branch are also marked not selectable, like the
                        // paired or linked ones; every other branch keeps selectable true.
                        selectable = false;
                    }

                    currentItem.setTitle(device.getDisplayName());
                    currentItem.setSubtext(subtext);
                    currentItem.setSubtextVisible(true);
                    currentItem.setSelectable(selectable);
                    currentItem.setIcon(icon);
                    // The device is stored as the row's data; onItemClick and onAudioCueClicked
                    // read it back from there.
                    currentItem.setData(device);

                    dummyItems.add(currentItem);
                }
            }
        }

        // The left device's own row is counted, so on the right-speaker pass a single row means no
        // partner is left; a zone with one single device gives 1 row and shows the dialog, while
        // two rows close it.
        if (dummyItems.size() <= 1) {
            showInsufficientDialog();
        } else {
            dismissInsufficientDialog();
        }

        return dummyItems;
    }

    private boolean isBluetoothOrSpotifySource(PlayFiDevice2 selectedDevice) {
        // The source is read again on every call; true only for BLUETOOTH or the one other source
        // constant compared here.
        InputSource deviceSource = stereoController.getInputSource(selectedDevice);
        return deviceSource == InputSource.BLUETOOTH ||
                deviceSource == InputSource.SPOTIFY;
    }

    private boolean isPairedOrLinked(PlayFiDevice2 selectedDevice) {
        InputSource deviceSource = stereoController.getInputSource(selectedDevice);
        // True only when the source is PAIRED or LINKED and findZoneIndex returns -1; for example,
        // LINKED with a zone index of 0 gives false.
        boolean isPairedOrLinked = deviceSource == InputSource.PAIRED || deviceSource == InputSource.LINKED;
        int zoneIndex = speakerManager.findZoneIndex(selectedDevice);
        return isPairedOrLinked && zoneIndex == -1;
    }

    /**
     * Reports stereoController.isLineInActive for the device (isDeviceOn, called here before, tells
     * whether it is powered), and false if it throws DeviceException.
     */
    private boolean isLineInActive(PlayFiDevice2 selectedDevice) {
        // The empty catch leaves false, so a device whose query throws is treated as not in
        // line-in.
        boolean isLineInOn = false;
        try {
            isLineInOn = stereoController.isLineInActive(selectedDevice);
        } catch (PlayFiDevice2.DeviceException e) {
        }
        return isLineInOn;
    }

    /**
     * Returns true unless the selected device reports standby.
     *
     * @param selectedDevice selected device
     * @return false, if the device is in standby
     */
    private boolean isLineInDisconnectable(PlayFiDevice2 selectedDevice) {
        boolean isLineInStandby = false;

        try {
            isLineInStandby = stereoController.isDeviceStandby(selectedDevice);
        } catch (PlayFiDevice2.DeviceException e) {
            // An exception counts as not in standby, so the method then returns true.
            isLineInStandby = false;
        }

        return !isLineInStandby;
    }

    /**
     * The result of stereoController.isTvMultiroomActive is used as the flag, and false if it throws.
     */
    private boolean isTvMultiroomDevice(PlayFiDevice2 device) {
        // If the query throws, the flag stays false and the device is not treated as multiroom.
        boolean tIsTvMultiroomDevice = false;
        try {
            tIsTvMultiroomDevice = stereoController.isTvMultiroomActive(device);
        } catch (PlayFiDevice2.DeviceException e) {
        }
        return tIsTvMultiroomDevice;
    }

    /**
     * Returns the negation of what stereoController.setSourceEnabled reports for the device; if
     * that throws, surroundEnabled stays false and the result is true, the blocking case.
     */
    private boolean isSurroundSetupBlocking(@NonNull HomeTheaterConfig selectedDevice) {
        boolean surroundEnabled = false;
        try {
            surroundEnabled = stereoController.setSourceEnabled(selectedDevice);
        } catch (PlayFiDevice2.DeviceException e) {
        }

        return !surroundEnabled;
    }

    private String getSourceName(PlayFiDevice2 selectedDevice) {
        // The source is read again here; BLUETOOTH and the one other constant listed get their own
        // strings, and every other value gets External_Source.
        InputSource deviceSource = stereoController.getInputSource(selectedDevice);
        String tSourceName;
        switch (deviceSource) {
            case BLUETOOTH:
                tSourceName = getStringRes(R.string.Bluetooth);
                break;
            case SPOTIFY:
                tSourceName = getStringRes(R.string.Spotify);
                break;
            default:
                tSourceName = getStringRes(R.string.External_Source);
                break;
        }

        return tSourceName;
    }

    private boolean isAuxIn(PlayFiDevice2 selectedDevice) {
        // True only when all three hold: the connection status in the current zone is not
        // AVAILABLE_TO_PAIR_OR_LINK, the role is SPEAKER, and aux-in is connected; evaluation
        // stops at the first false.
        return stereoController.getConnectionStatus(selectedDevice, speakerManager.getCurrentZone()) != ConnectionStatus.AVAILABLE_TO_PAIR_OR_LINK && DeviceRole.SPEAKER == selectedDevice.getRole() && stereoController.isAuxInConnected(selectedDevice);
    }

    private boolean isSurroundCapable(PlayFiDevice2 selectedDevice) {
        return selectedDevice instanceof HomeTheaterConfig;
    }

    private boolean isSelectedDeviceDifferent(PlayFiDevice2 selectedDevice) {
        // Compares deviceKey, while the other left-device checks compare hostKey. With no left
        // device the result is false, so the left pass never shows this prompt; with keys "A" and
        // "B", contentEquals is false and the method returns true.
        if (leftDevice != null) {
            String leftKey = leftDevice.getDeviceKey();
            String rightKey = selectedDevice.getDeviceKey();
            AppLog.debug(logTag, "selectedDevicesAreDifferent - Left: " + leftDevice.getDisplayName() + " = " + leftKey + ", Right: " + selectedDevice.getDisplayName() + " = " + rightKey);
            return !leftKey.contentEquals(rightKey);
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only logs before delegating; no state is set here.
        AppLog.debug(logTag, "onActivityCreated()");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context activity) {
        // Runs before the view exists, so the fields that onResume and getDummyItems use are
        // ready; leftDevice is reset to null first, so an attach without the argument starts at
        // the left step.
        super.onAttach(activity);
        stereoController = PlayFiController.getInstance();
        updateManager = UpdateManager.getInstance();
        speakerManager = ApplicationSingleton.getInstance();
        mHandler = new WeakHandler(this);
        leftDevice = null;

        Bundle tArguments = getArguments();
        if (tArguments != null) {
            // Same key that navigateNext writes when it moves on from the left pass.
            leftDevice = (PlayFiDevice2) tArguments.getSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
        }

        AppLog.debug(logTag, "onAttach() - " + leftDevice);

    }

    @Override
    public void onDestroy() {
        AppLog.debug(logTag, "onDestroy()");

        // Stops polling and dismisses and clears every dialog, so no dialog window stays on screen
        // after the fragment is destroyed.
        if (pollingThread != null) {
            pollingThread.stopPolling();
            pollingThread = null;
        }

        if (updateRequiredDialog != null) {
            updateRequiredDialog.dismiss();
            updateRequiredDialog = null;
        }

        if (differentDeviceDialog != null) {
            differentDeviceDialog.dismiss();
            differentDeviceDialog = null;
        }

        if (insufficientDevicesDialog != null) {
            insufficientDevicesDialog.dismiss();
            insufficientDevicesDialog = null;
        }

        if (deviceInUseDialog != null) {
            deviceInUseDialog.dismiss();
            deviceInUseDialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected CharSequence getDescription() {
        Spanned tDescription;
        // Puts the Left or Right word into Select_Channel_Speaker with String.format, then
        // Html.fromHtml turns the markup in the string into styled spans.
        if (leftDevice == null) {
            String tLeft = getStringRes(R.string.Left);
            tDescription = Html.fromHtml(String.format(getStringRes(R.string.Select_Channel_Speaker), tLeft));
        } else {
            String tRight = getStringRes(R.string.Right);
            tDescription = Html.fromHtml(String.format(getStringRes(R.string.Select_Channel_Speaker), tRight));
        }

        return tDescription;
    }

    @Override
    protected View onCreateView(@NonNull Context hostContext, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created before the superclass builds the view, so the resolver exists for the list rows.
        itemBuilder = new SpeakerIconResolver(hostContext);
        return super.onCreateView(hostContext, container, savedInstanceState);
    }

    @Override
    protected Drawable getIcon() {
        Drawable combinedDrawable;
        // mutate gives the combined drawable its own state, so the tint below does not change
        // other drawables that share its constant state.
        combinedDrawable = ApplicationSingleton.combineArtDrawables(
                getResources(),
                ApplicationSingleton.getThemeResourceId(getHostContext(),
                        R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_stereo_pair).mutate();

        // Wrapping through DrawableCompat lets setTint apply the menu icon color across platform
        // versions.
        final Drawable wrappedListeningModeDrawable = DrawableCompat.wrap(combinedDrawable);
        DrawableCompat.setTint(wrappedListeningModeDrawable, ContextCompat.getColor(getHostContext(),
                R.color.modular_menu_icon_color));
        return wrappedListeningModeDrawable;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    protected boolean onAudioCueClicked(ListItem clickedItem, int position) {
        // Returns true in every case, including when the row has no device.
        PlayFiDevice2 device = (PlayFiDevice2) clickedItem.getData();

        if (device != null) {
            AppLog.debug(logTag, "audio cue clicked " + position + ", volume: " + stereoController.getVolumeLevel(speakerManager.getCurrentZone()));

            UpdateStatus requirement = updateManager.getUpdateStatus(device);
            // Blocks the cue for the same four update statuses that onItemClick routes to the
            // update dialog, logging an error instead; any other status runs AudioCueTask on the
            // device.
            if (requirement == UpdateStatus.MANDATORY_UPDATE || requirement == UpdateStatus.NO_LONGER_SUPPORTED || requirement == UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY || requirement == UpdateStatus.RECOVERY_UPDATE) {
                AppLog.error(logTag, "audio cue clicked for MANDATORY_UPDATE device!");
            } else {
                AudioCueTask task = new AudioCueTask(logTag, stereoController);
                task.execute(device);
            }
        }
        return true;
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View v, int position, long id, ListItem clickedItem) {
        // Each check below shows a toast and stops at the first match. The order differs from
        // getDummyItems: aux-in comes first, the tv-device check comes after the external sources,
        // and the update status comes last. Only a device that passes every check reaches the
        // disconnect dialog, if paired or linked, or selectDevice.
        final PlayFiDevice2 selectedDevice = (PlayFiDevice2) clickedItem.getData();
        Activity activity = requireHostActivity();

        // Tapping the left device shows a toast and returns before any other check.
        if (leftDevice != null && selectedDevice.getHostKey().contentEquals(leftDevice.getHostKey())) {
            Toast.makeText(activity.getApplicationContext(), R.string.Stereo_Pair_Left_Already_Selected, Toast.LENGTH_SHORT).show();
            return;
        }

        AppLog.debug(logTag, "onItemClick " + position + ", selectedDevice: " + selectedDevice.getDisplayName() + ", Left Device: " + leftDevice);

        UpdateStatus updateStatus = updateManager.getUpdateStatus(selectedDevice);

        if (isAuxIn(selectedDevice)) {
            AppLog.info(logTag, "item clicked is Aux-In");
            Toast.makeText(activity.getApplicationContext(), R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
        } else if (!ApplicationSingleton.isStereoPairSupported(selectedDevice)) {
            AppLog.info(logTag, "item clicked is in !isStereoPairSupported");
            Toast.makeText(activity.getApplicationContext(), R.string.Device_Not_Compatible, Toast.LENGTH_SHORT).show();
        } else if (stereoController.isPlaying(selectedDevice)) {
            AppLog.info(logTag, "item clicked is in Critical Listening");
            Toast.makeText(activity.getApplicationContext(), R.string.Critical_Listening_Stereo_Pair, Toast.LENGTH_SHORT).show();
        } else if (isLineInActive(selectedDevice)) {
            if (isLineInDisconnectable(selectedDevice)) {
                Toast.makeText(getHostContext(), R.string.LineIn_Disconnect_Line_To_Use, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getHostContext(), R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
            }
        } else if (isTvMultiroomDevice(selectedDevice)) {
            Toast.makeText(getHostContext(), R.string.LineIn_Disconnect_Line_To_Use, Toast.LENGTH_SHORT).show();
        } else if (isSurroundCapable(selectedDevice)) {
            if (isSurroundSetupBlocking((HomeTheaterConfig) selectedDevice)) {
                Toast.makeText(getHostContext(), R.string.Delete_Surround_Setup_To_Use, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getHostContext(), R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
            }
        } else if (isBluetoothOrSpotifySource(selectedDevice)) {
            String tSourceName = getSourceName(selectedDevice);
            String tText = getFormattedString(R.string.Disconnect_source_to_use_here, tSourceName);
            Toast.makeText(getHostContext(), tText, Toast.LENGTH_SHORT).show();
        } else if (selectedDevice.isTvDevice()) {
            Toast.makeText(getHostContext(), R.string.AndroidTV_Not_Supported_Stereo_Pair, Toast.LENGTH_SHORT).show();
        } else if (updateStatus == UpdateStatus.MANDATORY_UPDATE || updateStatus == UpdateStatus.NO_LONGER_SUPPORTED || updateStatus == UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY || updateStatus == UpdateStatus.RECOVERY_UPDATE) {
            showUpdateRequiredDialog(updateStatus);
        } else {
            if (isPairedOrLinked(selectedDevice)) {
                showDisconnectDialog(selectedDevice);
            } else {
                selectDevice(selectedDevice);
            }
        }
    }

    void selectDevice(final PlayFiDevice2 selectedDevice) {
        // On the right-speaker pass, a device whose deviceKey differs from the left one's gets a
        // confirmation dialog first; otherwise the flow goes straight to navigateNext.
        if (isSelectedDeviceDifferent(selectedDevice)) {
            showDifferentDeviceDialog(selectedDevice);
        } else {
            navigateNext(selectedDevice);
        }
    }

    void navigateNext(final PlayFiDevice2 selectedDevice) {
        // On the left pass, the chosen device is sent under the key that onAttach reads into
        // leftDevice; on the right pass, both devices go to the naming step.
        if (leftDevice == null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_select_device_fragment");
            intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", selectedDevice);
            getNavigator().navigate(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_choose_name_fragment");
            intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra", leftDevice);
            intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra", selectedDevice);

            getNavigator().navigate(intent);
        }
    }

    /**
     * Callback for when the Different Device confirm listener is clicked.
     */
    class ConfirmRemoveClickListener implements DialogInterface.OnClickListener {
        /**
         * Device captured when the dialog was built, kept alongside an explicit fragment
         * reference.
         */
        private final PlayFiDevice2 device;
        private final StereoSelectDeviceFragment fragment;

        ConfirmRemoveClickListener(final StereoSelectDeviceFragment fragment, final PlayFiDevice2 device) {
            this.fragment = fragment;
            this.device = device;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            fragment.navigateNext(device);
        }

    }

    /**
     * Callback for when the disconnect confirmation is accepted.
     */
    class StereoDeleteClickListener implements DialogInterface.OnClickListener {
        /**
         * Device captured when the disconnect dialog was built.
         */
        private final PlayFiDevice2 device;
        private final StereoSelectDeviceFragment fragment;

        StereoDeleteClickListener(final StereoSelectDeviceFragment fragment, final PlayFiDevice2 device) {
            this.fragment = fragment;
            this.device = device;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            fragment.selectDevice(device);
        }

    }
}
