package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceRole;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.MetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.SuccessfulAction;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.widget.InfoWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Module containing the speaker zone UI.
 */
class ZoneModule extends BaseModule implements PairingEventListener, PlayerListener, MetadataListener {

    final Zone zone;
    final Activity activity;

    protected final PlayFiController controller;
    protected final PlayerManager playerManager;

    private ModuleHelper moduleHelper;
    private SlingData slingData;
    boolean switchLoaderInitialized;
    boolean groupLoaderInitialized;
    boolean transitioningToSwitch;
    private boolean pendingPresetPlayback;
    private boolean switchInProgress;
    private boolean attemptingToReconnect;

    private final ArrayList<ControllerEvent> controllerEvents;
    private InfoWidget infoWidget;

    /** Current remaining seconds until the Pairing screen times out. */
    private int pairingCounter;

    /** Countdown timer for the pairing screen. */
    private PairingCounterTask pairingCounterTask;

    private Zone slingZone;
    DeviceGroup currentGroup;
    private DeviceGroup pendingGroup;
    private PlayFiDevice2 pendingDevice;
    private ArrayList<PlayFiDevice2> pendingDevices;

    private View contentView;
    private TextView statusTextView;
    private Button addRemoveButton;
    private Button switchButton;
    private Button doneButton;
    private View buttonHolder;
    private TextView statusText;
    private ProgressBar progressBar;
    private PresetRepository presetData;
    /**
     * Kept as a field so the Create button handler and saveModuleState can read the typed name
     * after the dialog is built.
     */
    private EditText createGroupNameInput; // must be declared here so 'Create' button handler can access it
    private ThemeUtils.BackgroundMode currentTintingOptions;

    // Dialogs
    private AlertDialog defaultDeviceNameDialog;
    private AlertDialog primarySpeakerDialog;
    private AlertDialog maxDeviceDialog;
    private AlertDialog criticalListeningOneDeviceDialog;
    private AlertDialog closeDialog;
    private AlertDialog groupWarningDialog;
    private AlertDialog saveAsGroupDialog;
    private AlertDialog createNewGroupDialog;
    private AlertDialog overwriteGroupDialog;
    private AlertDialog deviceInfoDialog;
    private AlertDialog speakerUpdateDialog;
    private AlertDialog mcuUpdateDialog;
    private AlertDialog saveAsPresetDialog;
    private AlertDialog slingTransferDialog;
    private AlertDialog slingPrimaryUnsupportedDialog;
    private AlertDialog slingNotYetSupportedDialog;
    private AlertDialog slingLocalMediaUnsupportedDialog;
    private AlertDialog slingTransferFailedDialog;

    /** For retrieving 'device' objects when coming back from the background. */
    private final LoaderManager.LoaderCallbacks<Bundle> loaderCallbacks;

    enum ZoneType {
        DEFAULT_ZONE, CRITICAL_LISTENING_ZONE
    }

    enum SectionType {
        SPEAKERS, ADD_REMOVE, SWITCH
    }

    enum SearchState {
        SEARCHING_FOR_DEVICES, RECONNECT, WIFI_IS_OFF, CONNECT_TO_WIFI, START_SEARCHING
    }

    @Override
    public ViewGroup createModule() {
        AppLog.e("StateChanged", "ZoneModule createModule " + this);
        AppLog.i(getModuleTag(), "createModule() called");

        ViewGroup parent = super.createModule();

        LayoutInflater inflater = LayoutInflater.from(themedContext);
        View progressView = inflater.inflate(com.dish.playfi.R.layout.generic_emptyview_progressbar_textview, getListContainer(), false);
        statusText = (TextView) progressView.findViewById(butterknife.R.id.text);
        progressBar = (ProgressBar) progressView.findViewById(com.dish.playfi.R.id.progress);
        // statusText and progressBar are looked up before this call, and the progress view is
        // added as the empty view right after it.
        checkWifiState();
        addEmptyView(progressView);

        contentView = inflater.inflate(com.dish.playfi.R.layout.modular_speaker_option_switch_edit, getOptionContainer(), false);

        statusTextView = (TextView) contentView.findViewById(butterknife.R.id.text);
        buttonHolder = contentView.findViewById(com.dish.playfi.R.id.button_holder);
        switchButton = (Button) contentView.findViewById(com.dish.playfi.R.id.switch_button);
        switchButton.setOnClickListener(new SwitchButtonClickListener(this));
        addRemoveButton = (Button) contentView.findViewById(com.dish.playfi.R.id.add_remove_button);
        addRemoveButton.setOnClickListener(new AddRemoveButtonClickListener(this));
        doneButton = (Button) contentView.findViewById(com.dish.playfi.R.id.done_button);
        doneButton.setOnClickListener(new DoneButtonClickListener(this));

        addOptionView(contentView);

        controller.setAlertOptions(this);

        // Called after the option view is attached, so the source-dependent UI has its views in
        // place.
        onZoneSourceChanged();

        // The preset playback state is published once the module's views exist. The flag is then
        // cleared so a later createModule does not publish it again.
        if (pendingPresetPlayback) {
            SpeakerStateStore.setState(SpeakerViewState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS, getModuleTag());
            pendingPresetPlayback = false;
        }
        return parent;
    }

    @Override
    protected int getZoneDeviceCount() {
        return controller.getVolumeLevel(zone);
    }

    @Override
    public String getModuleTag() {
        return ZoneModuleStore.describeZone(zone);
    }

    @Override
    protected int getConnectedDeviceCount() {
        return controller.getZoneVolume(zone);
    }

    @Override
    public void onPlayPauseClicked(View view) {
        super.onPlayPauseClicked(view);

        AppLog.i(getModuleTag(), "onPlayPauseButtonClicked()");
        // Checked in order: playing pauses, paused resumes, and ready starts playback. Any other
        // state is only logged.
        if (playerManager.isPlaying(zone)) {
            AppLog.d(getModuleTag(), "sending pause since we are playing");
            playerManager.pause(zone);
        } else if (playerManager.isPaused(zone)) {
            AppLog.d(getModuleTag(), "sending resume since we are paused");
            playerManager.resume(zone);
        } else if (playerManager.isReady(zone)) {
            startPlaybackFromReady(true);
        } else {
            AppLog.w(getModuleTag(), "onPlayPauseButtonClicked did not handle anything. Playing: " + playerManager.isPlaying(zone) + ", Paused: " + playerManager.isPaused(zone) + ", Ready: " + playerManager.isReady(zone));
        }
        // Runs whatever branch was taken, so the option row reflects the new playback state.
        refreshOptionSelect();

        com.solrovia.playfi.settings.AppSettings.onPlaybackToggled(activity);
    }

    @Override
    public void onPreviousClicked(View view) {
        super.onPreviousClicked(view);

        boolean isReady = playerManager.isReady(zone);

        AppLog.i(getModuleTag(), "onPreviousButtonClicked() - ready: " + isReady);

        // Ready but neither playing nor paused means there is nothing to step back in, so playback
        // is started instead. The false argument differs from the forward path, which passes true.
        if (!playerManager.isPlaying(zone) && !playerManager.isPaused(zone) && isReady) {
            startPlaybackFromReady(false);
        } else if (isReady && playerManager.dispatch(391803,
                new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zone}) instanceof SuccessfulAction) {
            Thread checkThread = new Thread(new PreviousTrackRunnable(this));
            checkThread.start();
        }
    }

    /**
     * Check whether the current zone has connected devices, none of which uses absolute volume.
     *
     * @return True if there are connected devices and none of them uses absolute volume, false otherwise.
     */
    @Override
    protected boolean hasNoAbsoluteVolumeDevices() {
        List<PlayFiDevice2> devicesList = controller.getDevicesBySource(getZone(), SortOrder.CONNECTED_TO_ZONE);
        boolean result = false;
        // Returns true only when the zone has at least one connected device and none of them uses
        // ABSOLUTE volume. A null or empty list returns false.
        if (devicesList != null && devicesList.size() > 0) {
            Iterator<PlayFiDevice2> iterator = devicesList.iterator();
            // Walks the list until it finds an ABSOLUTE device, which leaves the loop and returns
            // false. Running out of devices first returns true.
            do {
                if (!iterator.hasNext()) {
                    return true;
                }
            } while (iterator.next().getVolumeType() != PlayFiDevice2.VolumeType.ABSOLUTE);
        }
        return result;
    }

    /**
     * Helper to create the dialog used to display the device info
     *
     * @param myDevice Device to show the info for
     */
    private void showDeviceInfoDialog(PlayFiDevice2 myDevice) {

        // Stored so restoreModuleState can rebuild this dialog after recreation.
        pendingDevice = myDevice;
        int signalStrength = controller.getSignalStrength(myDevice);

        AppLog.d(getModuleTag(), "showDeviceInfoDialog " + myDevice.getName() + ", signalStrength: " + signalStrength);

        int signalStrengthIconResId = ThemeUtils.getConnectivityIconRes(signalStrength);
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.a(signalStrengthIconResId);
        builder.b(myDevice.getName());

        // Expects the device to report at least one id. The ID line shows the first id without its
        // first six characters, for example a 12-character id shows its last 6. A null first id
        // shows an empty ID.
        String firstId = myDevice.getDeviceIds().get(0);
        String shortId = firstId != null ? firstId.substring(6) : "";
        String message = activity.getString(com.dish.playfi.R.string.IP_Address) + ": "
                + controller.getIpAddress(myDevice) + "\n"
                + activity.getString(com.dish.playfi.R.string.ID) + ": "
                + shortId + "\n"
                + controller.getDeviceName(myDevice);
        builder.a(message);
        builder.a(true);

        builder.c(android.R.string.ok, null);
        deviceInfoDialog = builder.a();
        deviceInfoDialog.show();
    }

    @Override
    public void onForwardClicked(View view) {
        super.onForwardClicked(view);

        boolean isReady = playerManager.isReady(zone);

        AppLog.i(getModuleTag(), "onForwardButtonClicked() - ready: " + isReady);
        if (!playerManager.isPlaying(zone) && !playerManager.isPaused(zone) && isReady) {
            startPlaybackFromReady(true);
        } else if (isReady) {

            // Same request as canSkipTrack. On a non-successful result the returned action is
            // passed to applyAudioSetting instead of starting the next-track check.
            PlaybackAction action = (PlaybackAction) playerManager.dispatch(391802,
                    new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zone, true});
            if (action instanceof SuccessfulAction) {
                Thread checkThread = new Thread(new NextTrackRunnable(this));
                checkThread.start();
            } else {
                AppLog.e(getModuleTag(), "onForwardButtonClicked() - cannot skip track");
                applyAudioSetting(action);
            }
        }
    }

    /**
     * Check whether the provided device is the same as the current device.
     *
     * @param myDevice Device to compare
     *
     * @return Boolean telling whether the provided device is currently assigned to the zone.
     */
    private boolean isCurrentDevice(PlayFiDevice2 myDevice) {

        PlayFiDevice2 currentDevice = null;
        // An inactive zone never has a current device, so this returns false without asking for
        // the zone's device.
        if (controller.isZoneActive(zone)) {
            currentDevice = controller.getZoneDevice(zone);
        }

        return currentDevice != null && myDevice.equals(currentDevice);
    }

    /**
     * Helper to save the speaker state
     *
     * @param outState Bundle to store the state in
     */
    @Override
    public void saveModuleState(Bundle outState) {
        AppLog.i(getModuleTag(), "saveModuleState() called");
        super.saveModuleState(outState);

        // Keys are suffixed with the zone so that several zone modules can save into the same
        // Bundle without overwriting each other.
        outState.putInt("pairing_counter" + zone, pairingCounter);
        outState.putBoolean("group_loader_initialized" + zone, groupLoaderInitialized);
        outState.putBoolean("switch_loader_initialized" + zone, switchLoaderInitialized);
        outState.putBoolean("transitioning_to_switch" + zone, transitioningToSwitch);

        // Only whether a countdown task existed is saved. restoreModuleState starts a new task
        // from the saved pairingCounter.
        if (pairingCounterTask != null) {
            outState.putBoolean("pairing_counter_task" + zone, true);
        } else {
            outState.putBoolean("pairing_counter_task" + zone, false);
        }

        // save dialogs
        if (primarySpeakerDialog != null) {
            outState.putBoolean("primary_speaker_dialog_showing" + zone, primarySpeakerDialog.isShowing());
        }
        if (closeDialog != null) {
            outState.putBoolean("close_dialog_showing" + zone, closeDialog.isShowing());
        }
        if (maxDeviceDialog != null) {
            outState.putBoolean("max_device_dialog_showing" + zone, maxDeviceDialog.isShowing());
        }
        if (deviceInfoDialog != null) {
            outState.putBoolean("device_info_dialog_showing" + zone, deviceInfoDialog.isShowing());
        }
        if (criticalListeningOneDeviceDialog != null) {
            outState.putBoolean("critical_listening_one_device_dialog_showing" + zone, criticalListeningOneDeviceDialog.isShowing());
        }
        if (defaultDeviceNameDialog != null) {
            outState.putBoolean("default_device_name_dialog_showing" + zone, defaultDeviceNameDialog.isShowing());
        }
        if (groupWarningDialog != null) {
            outState.putBoolean("group_warning_dialog_showing" + zone, groupWarningDialog.isShowing());
        }
        if (saveAsGroupDialog != null) {
            outState.putBoolean("save_as_group_dialog_showing" + zone, saveAsGroupDialog.isShowing());
        }
        if (createNewGroupDialog != null) {
            outState.putBoolean("create_new_group_dialog_showing" + zone, createNewGroupDialog.isShowing());
            // The typed group name is saved with the dialog so the reopened dialog keeps the
            // user's input. It is null if the input field was never created.
            String input = null;
            if (createGroupNameInput != null) {
                input = createGroupNameInput.getText().toString();
            }
            outState.putString("create_new_group_dialog_current_name" + zone, input);
        }
        if (overwriteGroupDialog != null) {
            outState.putBoolean("overwrite_group_dialog_showing" + zone, overwriteGroupDialog.isShowing());
            // The group being overwritten is stored next to the dialog flag. restoreModuleState
            // reopens the dialog only when this group comes back non-null.
            outState.putSerializable("overwrite_group_dialog_showing_current_group" + zone, currentGroup);
        }

        outState.putBoolean("switch_was_playing_or_paused" + zone, switchInProgress);
        outState.putBoolean("attempting_to_reconnect" + zone, attemptingToReconnect);

        // Pending device, group and device list are saved even when no dialog is showing, because
        // the update and info dialogs are rebuilt from them.
        outState.putSerializable("device_being_handled" + zone, pendingDevice);
        outState.putSerializable("group_being_handled" + zone, pendingGroup);
        outState.putSerializable("group_devices_to_link" + zone, pendingDevices);
        if (speakerUpdateDialog != null) {
            outState.putBoolean("speaker_update_dialog_showing" + zone, speakerUpdateDialog.isShowing());
        }

        if (mcuUpdateDialog != null) {
            outState.putBoolean("mcu_update_dialog_showing" + zone, mcuUpdateDialog.isShowing());
        }

        AppLog.d(getModuleTag(), "saveModuleState - mSwipeLayout.getOpenStatus(): " + isSwipeOpen());
        outState.putBoolean("service_selector_open" + zone, isSwipeOpen());

        // Save state for sling transfer module
        if (saveAsPresetDialog != null) {
            outState.putBoolean("save_as_preset_dialog", saveAsPresetDialog.isShowing());
        }
        outState.putSerializable("sling_data", slingData);
        if (slingTransferDialog != null) {
            outState.putBoolean("sling_transfer_dialog", slingTransferDialog.isShowing());
            outState.putSerializable("sling_zone_enum", slingZone);
        }
        if (slingPrimaryUnsupportedDialog != null) {
            outState.putBoolean("sling_primary_unsupported_dialog", slingPrimaryUnsupportedDialog.isShowing());
        }
        if (slingNotYetSupportedDialog != null) {
            outState.putBoolean("sling_not_yet_supported_dialog", slingNotYetSupportedDialog.isShowing());
        }
        if (slingLocalMediaUnsupportedDialog != null) {
            outState.putBoolean("sling_local_media_unsupported_dialog", slingLocalMediaUnsupportedDialog.isShowing());
        }
        if (slingTransferFailedDialog != null) {
            outState.putBoolean("sling_transfer_failed_dialog", slingTransferFailedDialog.isShowing());
        }
    }

    /**
     * Check whether the current zone is playing or paused.
     *
     * @return Boolean telling whether the zone is playing or paused.
     */
    @Override
    protected boolean isPlaybackActive() {
        // True while the zone is either playing or paused. A zone that is only ready does not
        // count.
        return playerManager.isPlaying(zone) || playerManager.isPaused(zone);
    }

    /**
     * Set the flag for if CL is activated or not
     *
     * @param isActivated Boolean of if CL is currently in use
     */
    private void setCriticalListeningActivated(boolean isActivated) {
        // Stored as an application-wide preference, so it is shared across all zones rather than
        // kept per module.
        ApplicationSingleton.getInstance().putBooleanPreference("com.solrovia.playfi.user_critical_listening_activated", isActivated);
    }

    /**
     * Check whether the given speaker is part of this module's zone.
     *
     * @param myDevice Connected device
     * @return Boolean of if zone has speaker
     */
    private boolean canHandleDevice(PlayFiDevice2 myDevice) {
        return controller.hasDeviceInZone(myDevice, zone);
    }

    /**
     * Helper to determine if the provided device requires a mandatory update
     *
     * @param newDevice Device to check
     *
     * @return True if the provided device requires a mandatory update
     */
    private boolean needsMandatoryUpdate(PlayFiDevice2 newDevice) {
        return ApplicationSingleton.needsMandatoryUpdate(newDevice);
    }

    /**
     * Checks whether the provided device is plugged in and has the speaker role.
     *
     * @param device Device to check for
     *
     * @return Whether the device is a speaker
     */
    private boolean isSpeakerDevice(PlayFiDevice2 device) {
        // Both conditions must hold: the device reports the auxiliary input as plugged and has the
        // SPEAKER role.
        return controller.isAuxiliaryPlugged(device) && DeviceRole.SPEAKER == device.getDeviceRole();
    }

    /**
     * Adds the provided device to this zone, or shows the max device dialog if it could not be added.
     *
     * @param newDevice Device to be linked with the zone
     */
    private void linkWithDevice(PlayFiDevice2 newDevice) {
        AppLog.d(getModuleTag(), "linkWithDevice - " + newDevice.getName());
        try {
            // Device ids are recorded in SpeakerStateStore only when the controller accepts the
            // device. A rejected device shows the max device dialog instead.
            if (controller.setDeviceInZone(newDevice, zone)) {
                for (String id : newDevice.getDeviceIds()) {
                    SpeakerStateStore.addDeviceId(id);
                }
                checkViewsCreated();
            } else {
                showMaxDeviceDialog();
            }
        } catch (PlayFiDevice2.DeviceException e) {
            // ignored
        }
    }

    /**
     * Helper to restore the speaker state
     *
     * @param savedInstanceState Bundle containing the view state
     */
    @Override
    public void restoreModuleState(Bundle savedInstanceState) {
        AppLog.i(getModuleTag(), "restoreModuleState() called");
        super.restoreModuleState(savedInstanceState);

        switchInProgress = savedInstanceState.getBoolean("switch_was_playing_or_paused" + zone);
        transitioningToSwitch = savedInstanceState.getBoolean("transitioning_to_switch" + zone, false);
        attemptingToReconnect = savedInstanceState.getBoolean("attempting_to_reconnect" + zone);
        pendingDevice = (PlayFiDevice2) savedInstanceState.getSerializable("device_being_handled" + zone);
        pendingGroup = (DeviceGroup) savedInstanceState.getSerializable("group_being_handled" + zone);
        pendingDevices = (ArrayList<PlayFiDevice2>) savedInstanceState.getSerializable("group_devices_to_link" + zone);

        // Refresh the loaders if required
        groupLoaderInitialized = savedInstanceState.getBoolean("group_loader_initialized" + zone);
        AppLog.i(getModuleTag(), "restoreModuleState() - mbGroupLoaderInitialized: " + groupLoaderInitialized);
        if (groupLoaderInitialized) {
            initGroupLoader();
        }
        switchLoaderInitialized = savedInstanceState.getBoolean("switch_loader_initialized" + zone);
        AppLog.i(getModuleTag(), "restoreModuleState() - mbSwitchLoaderInitialized: " + switchLoaderInitialized);
        if (switchLoaderInitialized) {
            // The loader id is the zone index plus 3002, so each zone index gets its own switch
            // loader. It must match the id used wherever the loader is first started, or the
            // restored loader will not reconnect to its callbacks.
            fragment.getLoaderManager().a(SpeakerUtils.getZoneIndex(zone) + 3002, null, loaderCallbacks);
        }

        // Sling transfer module
        boolean bSaveAsPresetDialogIsShowing = savedInstanceState.getBoolean("save_as_preset_dialog", false);
        boolean bSlingTransferIsShowing = savedInstanceState.getBoolean("sling_transfer_dialog", false);
        slingData = (SlingData) savedInstanceState.getSerializable("sling_data");
        slingZone = (Zone) savedInstanceState.getSerializable("sling_zone_enum");
        boolean bPrimaryNotSupportedIsShowing = savedInstanceState.getBoolean("sling_primary_unsupported_dialog", false);
        boolean bNotYetSupportedIsShowing = savedInstanceState.getBoolean("sling_not_yet_supported_dialog", false);
        boolean bLocalMediaNotSupportedIsShowing = savedInstanceState.getBoolean("sling_local_media_unsupported_dialog", false);
        boolean bTransferIssueIsShowing = savedInstanceState.getBoolean("sling_transfer_failed_dialog", false);

        // restore dialogs
        boolean bPrimarySpeakerDialogIsShowing = savedInstanceState.getBoolean("primary_speaker_dialog_showing" + zone);
        boolean bCloseDialogIsShowing = savedInstanceState.getBoolean("close_dialog_showing" + zone);
        boolean bMaxDeviceDialogIsShowing = savedInstanceState.getBoolean("max_device_dialog_showing" + zone);
        boolean bDeviceInfoDialogIsShowing = savedInstanceState.getBoolean("device_info_dialog_showing" + zone);
        boolean bCriticalListeningDialogIsShowing = savedInstanceState.getBoolean("critical_listening_one_device_dialog_showing" + zone);
        boolean bDefaultDeviceNameDialogIsShowing = savedInstanceState.getBoolean("default_device_name_dialog_showing" + zone);
        boolean bGroupWarningDialogIsShowing = savedInstanceState.getBoolean("group_warning_dialog_showing" + zone);
        boolean bSaveAsGroupDialogIsShowing = savedInstanceState.getBoolean("save_as_group_dialog_showing" + zone);
        boolean bNewGroupNameIsShowing = savedInstanceState.getBoolean("create_new_group_dialog_showing" + zone);
        String newGroupName = savedInstanceState.getString("create_new_group_dialog_current_name" + zone);
        boolean bOverwriteGroupIsShowing = savedInstanceState.getBoolean("overwrite_group_dialog_showing" + zone);
        currentGroup = (DeviceGroup) savedInstanceState.getSerializable("overwrite_group_dialog_showing_current_group" + zone);
        boolean bSpeakerFirmwareIsShowing = savedInstanceState.getBoolean("speaker_update_dialog_showing" + zone);
        boolean bMcuFirmwareIsShowing = savedInstanceState.getBoolean("mcu_update_dialog_showing" + zone);
        // Only one dialog is reopened: the first flag that is set in this order wins. The pending
        // device and group must already be restored above, because several branches read them.
        if (bPrimarySpeakerDialogIsShowing) {
            showPrimarySpeakerDialog();
        } else if (bCloseDialogIsShowing) {
            showCloseDialog();
        } else if (bMaxDeviceDialogIsShowing) {
            showMaxDeviceDialog();
        } else if (bDeviceInfoDialogIsShowing && pendingDevice != null) {
            showDeviceInfoDialog(pendingDevice);
        } else if (bCriticalListeningDialogIsShowing) {
            showCriticalListeningOneDeviceDialog();
        } else if (bDefaultDeviceNameDialogIsShowing) {
            showDefaultDeviceNameDialog();
        } else if (bGroupWarningDialogIsShowing) {
            showGroupWarningDialog();
        } else if (bSaveAsGroupDialogIsShowing) {
            showSaveAsGroupDialog();
        } else if (bNewGroupNameIsShowing) {
            showCreateNewGroupDialog(newGroupName);
        } else if (bOverwriteGroupIsShowing && currentGroup != null) {
            showOverwriteGroupDialog(currentGroup);
        } else if (bSpeakerFirmwareIsShowing) {
            boolean isSwitching = SpeakerStateStore.isPairingPending(getModuleTag());
            if (pendingGroup != null) {
                showGroupSpeakerUpdateDialog(pendingGroup, isSwitching);
            } else if (pendingDevice != null) {
                showDeviceSpeakerUpdateDialog(pendingDevice, isSwitching);
            }
        } else if (bMcuFirmwareIsShowing) {
            boolean isSwitching = SpeakerStateStore.isPairingPending(getModuleTag());
            if (pendingGroup != null) {
                showGroupMcuUpdateDialog(pendingGroup, isSwitching);
            } else if (pendingDevice != null) {
                showDeviceMcuUpdateDialog(pendingDevice, isSwitching);
            }
        } else if (bSaveAsPresetDialogIsShowing) {
            showSaveAsPresetDialog();
        } else if (bSlingTransferIsShowing && slingZone != null) {
            // Sling transfer dialogs
            showSlingTransferDialog(slingZone);
        } else if (bPrimaryNotSupportedIsShowing) {
            showSlingPrimaryUnsupportedDialog();
        } else if (bNotYetSupportedIsShowing) {
            showSlingNotYetSupportedDialog();
        } else if (bLocalMediaNotSupportedIsShowing) {
            showSlingLocalMediaUnsupportedDialog();
        } else if (bTransferIssueIsShowing) {
            showSlingTransferFailedDialog();
        }

        // The remaining seconds are restored with a default of 0. The countdown task is restarted
        // only if one was running when the state was saved.
        pairingCounter = savedInstanceState.getInt("pairing_counter" + zone, 0);
        if (savedInstanceState.getBoolean("pairing_counter_task" + zone)) {
            startPairingCounterTask();
        }

        boolean bServiceSelectorIsOpen = savedInstanceState.getBoolean("service_selector_open" + zone);
        AppLog.d(getModuleTag(), "restoreModuleState - bServiceSelectorIsOpen: " + bServiceSelectorIsOpen);
        // The service selector open state is applied last, after loaders and dialogs are restored.
        expandListIfNeeded(bServiceSelectorIsOpen, true);
    }

    /**
     * Check whether the current zone is able to skip tracks.
     *
     * @return Boolean telling whether the zone is able to skip tracks.
     */
    @Override
    protected boolean canSkipTrack() {
        // Reports only whether the dispatch result is a SuccessfulAction. Any other result,
        // including null, means the track cannot be skipped.
        return playerManager.dispatch(391802,
                new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zone, true}) instanceof SuccessfulAction;
    }

    /**
     * Helper to show the header view for a speaker whose playback will resume shortly
     *
     * @param zoneSpeaker Speaker to display the icon for
     */
    private void showResumeHeader(SpeakerInfo zoneSpeaker) {
        Drawable artworkDrawable = ContextCompat.getDrawable(themedContext, com.dish.playfi.R.drawable.modular_icon_speaker_custom_name);

        // Falls back to the default custom-name speaker icon when there is no speaker info or its
        // icon id is -1.
        if (zoneSpeaker != null && zoneSpeaker.getIconId() != -1) {
            artworkDrawable = ContextCompat.getDrawable(themedContext, zoneSpeaker.getIconResource());
        }

        View headerView = LayoutInflater.from(themedContext).inflate(com.dish.playfi.R.layout.modular_header_art_text, getHeaderContainer(), false);
        ImageView artwork = (ImageView) headerView.findViewById(com.dish.playfi.R.id.art);
        ((TextView) headerView.findViewById(butterknife.R.id.text)).setText(com.dish.playfi.R.string.Playback_will_resume_shortly);
        artwork.setImageDrawable(artworkDrawable);

        addHeaderView(headerView);
    }
}
