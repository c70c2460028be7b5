package com.solrovia.playfi.speaker;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.StateListener;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.controls.SpeakerListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drives a redistribution session: it pairs a primary speaker, links and unlinks others, and
 * rebuilds its dialogs and timers from a saved Bundle. It reacts to controller state events for
 * its own zone id.
 */
class SessionModule extends BaseModule implements ResultCallback, PairingEventListener, StateListener {
    /**
     * Bundle keys for saveable state. Each value must be unique, and reads must use the same key
     * as the writes. The dialog device and command keys are shared by several dialogs.
     */
    private static final String SESSION_SPOTIFY_DIALOG_KEY = "SpotifyDialog";
    private static final String SESSION_TAKE_OVER_DEVICE_KEY = "TaveOverDevice";
    private static final String SESSION_STOP_REDISTRIBUTION_KEY = "StopRedistribution";
    private static final String SESSION_LINKED_SPEAKER_MANDATORY_KEY = "LinkedSpeakerMandatory";
    private static final String SESSION_CLOSE_NEW_REDISTRIBUTION_KEY = "CloseNewRedistribution";
    private static final String SESSION_CLOSE_STATUS_KEY = "SessionCloseStatus";
    private static final String SESSION_INPUT_CHANNEL_MANDATORY_KEY = "InputChannelMandatory";
    private static final String SESSION_PAIRING_COUNTER_KEY = "PairingCounter";
    private static final String SESSION_LINKING_COUNTER_KEY = "LinkingCounter";
    private static final String SESSION_DEVICE_NEEDS_UPDATE_KEY = "SpeakerNeedsUpdate";
    private static final String SESSION_LINK_MCU_NEED_UPDATE_KEY = "McuNeedsUpdate";
    private static final String SESSION_APP_NEEDS_UPDATE_KEY = "AppNeedsUpdate";
    private static final String SESSION_REDIST_EDIT_STATUS_KEY = "RedistEditStatus";
    private static final String SESSION_REDIST_EDIT_PROGRESS_STATUS_KEY = "RedistEditProgress";
    private static final String SESSION_DIALOG_DEVICE_KEY = "DialogDevice";
    private static final String SESSION_DIALOG_COMMAND_KEY = "DialogCommand";
    private static final String SESSION_DIALOG_UPDATE_TYPE_KEY = "DialogUpdateType";
    private static final String SESSION_DIALOG_COMPATIBILITY_KEY = "DialogDeviceCompatibility";
    private static final String SESSION_BUNDLE_SESSION_KEY = "RedistSession";
    private static final String SESSION_BUNDLE_PRIMARY_KEY = "RedistPrimaryDevice";
    private static final String SESSION_BUNDLE_PRIMARY_DEVICE_NAME_KEY = "RedistPrimaryDeviceName";
    private static final String SESSION_BUNDLE_ACTIVE_INPUT_CHANNEL_KEY = "RedistSessionActiveInputChannel";
    private static final String SESSION_COMPATIBILITY_CHECK_KEY = "CheckCompatibility";
    private static final String SESSION_EXPLICIT_MODULE_CLOSE_KEY = "ExplicitModuleClose";
    private static final String SESSION_STOP_REMOTE_SESSION_KEY = "StopRemoteSession";
    private static final String SESSION_REDIST_LINK_PROGRESS_DEVICES_KEY = "RedistLinkProgressDeviceIds";
    private static final String SESSION_MAX_LINKED_DEVICES_DIALOG_KEY = "MaxLinkedDevicesDialog";
    private static final String SESSION_DEVICE_INFO_DIALOG_KEY = "DeviceInfo";
    private static final String SESSION_MAX_LINKED_DEVICES_DIALOG_COUNT_KEY = "MaxLinkedDevicesDialogNumber";
    private static final String SESSION_GROUP_BUILDER_STATE_KEY = "GroupBuilderState";
    private static final String SESSION_GROUP_BUILDER_UPDATE_DEVICE_DIALOG_KEY = "GroupBuilderNeedUpdateDialog";
    private static final String SESSION_LIMITED_ONE_SPEAKER_DIALOG_KEY = "LimitedOneSpeakerDialog";
    private static final String SESSION_TRANSFER_UNSUPPORTED_DIRECT_DIALOG_KEY = "transfer_unsupported_direct_dialog";
    private static final String SESSION_TRANSFER_UNSUPPORTED_MOBILE_DIALOG_KEY = "transfer_unsupported_mobile_dialog";
    private static final String SESSION_INPUT_CHANNEL_LIST_KEY = "InputChannelList";
    private static final String SESSION_SELECTED_INPUT_CHANNEL_KEY = "SelectedInputChannel";
    private static final String SESSION_DEVICE_INPUT_CHANNEL_KEY = "DeviceExternalInput";
    private static final String SESSION_SELECTED_SPEAKERS_LIST_KEY = "SelectedSpeakersList";
    private static final String SESSION_LINKED_DEVICES_KEY = "MultiroomLinkedDevices";
    private static final String SESSION_LINKING_DEVICES_KEY = "MultiroomLinkingDevices";
    private static final String SESSION_UNLINKING_DEVICES_KEY = "MultiroomUnlinkingDevices";

    private boolean controlsEnabled;
    private ControlMode controlMode;
    private String headerTitle;
    private String primarySpeakerName;
    ProgressState sessionState;

    private SolroviaCommand pendingCommand;
    private UpdateStatus pendingUpdateType;
    private AlertDialog unpairDialog;
    private boolean disabled;

    private boolean inputSelected;
    private boolean checkCompatibility;
    private boolean explicitModuleClose;

    private AlertDialog linkConfirmDialog;
    private AlertDialog closeDialog;
    private AlertDialog speakerNotSelectedDialog;
    private AlertDialog inputChannelNotSelectedDialog;
    private AlertDialog compatibilityDialog;
    private AlertDialog pendingDialogUpdate;
    private AlertDialog speakerLimitDialog;


    PlayFiDevice2 primaryDevice;
    private PlayFiDevice2 pendingDevice;
    private PlayFiDevice2.CompatibilityState compatibilityState;

    ArrayList<String> inputChannelList = new ArrayList<>();
    String selectedInputChannel;
    private String defaultInputChannel;

    PlayFiSession session;
    List<PlayFiDevice2> selectedDevices = new ArrayList<>();

    String sessionId;
    private ImageView iconView;

    /**
     * These lists hold device ids rather than display names. They are compared with
     * PlayFiDevice2.getId() and saved in the bundle across restarts.
     */
    ArrayList<String> pendingLinkIds = new ArrayList<>();

    ArrayList<String> connectingNames = new ArrayList<>();
    ArrayList<String> disconnectingNames = new ArrayList<>();
    ArrayList<String> activeNames = new ArrayList<>();
    private final HashMap<String, Long> linkTimestamps2 = new HashMap<>();

    /**
     * Wall-clock time in milliseconds of the last list refresh triggered by FOUND_DEVICES.
     */
    private long lastActionTime;

    private final ZoneModuleStore zoneHelper;
    final PlayFiController controller = PlayFiController.getInstance();
    private boolean isRestored;

    final UpdateManager updateManager = UpdateManager.getInstance();
    SwipeLayout metadataSwipeLayout;

    /**
     * Parcels a device by writing it as a Serializable. The CREATOR has to read it back in the
     * same form, or restoring the selected speakers list fails.
     */
    static class PlayFiDeviceWrapper implements Parcelable {
        public static final Parcelable.Creator<PlayFiDeviceWrapper> CREATOR = new PlayFiDeviceWrapperCreator();
        final PlayFiDevice2 device;

        PlayFiDeviceWrapper(PlayFiDevice2 device) {
            this.device = device;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeSerializable(device);
        }

        @Override
        public int describeContents() {
            // Returns 0 because the parcel carries no file descriptors.
            return 0;
        }
    }

    enum SolroviaCommand {
        SOLROVIA_PAIR_COMMAND,
        SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL,
        SOLROVIA_LINK_COMMAND,
        SOLROVIA_UNLINK_COMMAND,
        SOLROVIA_STOP_REDISTRIBUTION,
        SOLROVIA_LINK_SPEAKER_SELECTION,
        SOLROVIA_UNLINK_SPEAKER_SELECTION,
        SOLROVIA_UNPAIR_COMMAND,
        SOLROVIA_REMOTE_LINK_COMMAND,
        SOLROVIA_REMOTE_UNLINK_COMMAND,
        SOLROVIA_MULTIROOM_SOURCE_SPEAKER_COMMAND,
        SOLROVIA_MULTIROOM_DESTINATION_SPEAKER_COMMAND,
        SOLROVIA_STOP_REMOTE_SESSION_COMMAND,
    }

    enum ControlMode {
        CONTROL_STATE,
        EDIT_STATE
    }

    @Override
    public void onStateChanged(ControllerEvent event, String deviceId, Zone zone) {
        // While isRestored is true, every controller event is ignored, including found-device
        // refreshes.
        if (isRestored) {
            return;
        }

        // Redistribution events are handled only for this module's own session. That requires
        // sessionId to be non-null and the zone helper's current zone id to equal it, which
        // startPairing sets up. Events for other zones, or for another session, fall through to
        // the list-refresh branch.
        if (zone == Zone.REDISTRIBUTION_ZONE && sessionId.equalsIgnoreCase(zoneHelper.getCurrentZoneId())) {
            // This local shadows the field. The logs below print this.sessionId, while the dismiss
            // and notify calls use the value from getSessionId().
            final String sessionId = getSessionId();
            switch (event) {
                case STATE_UNPAIRED: {
                    cancelRedistributionSetup();
                    break;
                }

                case COMMUNICATION_LOST: {
                    AppLog.log("SessionModule", "Communication Lost, Dismiss Redistribution Module [" + event + "]");
                    dismissOnCommunicationLost(sessionId);
                    break;
                }

                case STATE_PAIRED: {
                    Diagnostics.trackZone(Zone.REDISTRIBUTION_ZONE);
                    onPairedForRedistribution();
                    break;
                }

                case STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED: {
                    onRedistributionSuccessful();
                    break;
                }
                case STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED: {
                    onRedistributionFailed();
                    break;
                }

                case STATE_REDISTRIBUTION_START_SUCCEED: {
                    onRedistributionStarted();
                    break;
                }

                case STATE_REDISTRIBUTION_START_FAILED: {
                    onStartRedistributionFailed();
                    break;
                }

                case TAKEN_OVER_MCU: {
                    AppLog.log("SessionModule", "Redistribution stopped by MCU, Dismiss Redistribution Module [" + event + "]");
                    notifyRedistribution(sessionId);
                    break;
                }

                case TAKEN_OVER: {
                    AppLog.log("SessionModule", "Speaker Taken Over, Dismiss Redistribution Module [" + event + "]");
                    notifyUnpaired(sessionId);
                    break;
                }

                case POWER_OFF: {
                    AppLog.log("SessionModule", "Speaker Powered Off, Dismiss Redistribution Module [" + event + "]");
                    showToastAndNotify(sessionId);
                    break;
                }

                case REDISTRIBUTION_STOPPED: {
                    AppLog.log("SessionModule", "Redistribution stopped, Dismiss Redistribution Module [" + event + "]");
                    dismissOnRedistributionStopped(sessionId);
                    break;
                }

                case SET_DEVICE_NAME:
                case NETWORK_HAS_CHANGED: {
                    // A rename or network change during linked-speaker selection leaves edit mode.
                    if (sessionState == ProgressState.LINKED_SPEAKER_SELECTION_STATE) {
                        setEditMode(false);
                    }
                    break;
                }

                case LINK_ATTEMPT_COMPLETE: {
                    AppLog.log("SessionModule", "Link attempt success [" + this.sessionId + "]");
                    if (deviceId != null) {
                        onLinkUnlinkResponse(deviceId);
                    }
                    break;
                }

                case LINKED_DEVICE_TAKE_OVER: {
                    AppLog.log("SessionModule", "Linked device taken over [" + this.sessionId + "]");
                    if (sessionState == ProgressState.LINKED_SPEAKER_SELECTION_STATE) {
                        if(deviceId != null){
                            for (PlayFiDevice2 device :
                                 selectedDevices) {
                                if(device.getId().equals(deviceId)){
                                    // The break is required: removing from selectedDevices inside
                                    // its own for-each loop and then continuing to iterate would
                                    // throw ConcurrentModificationException. Only the first device
                                    // with a matching id is removed.
                                    selectedDevices.remove(device);
                                    break;
                                }
                            }
                        }
                        setEditMode(false);
                    }
                    break;
                }

                case UNLINK_ATTEMPT_COMPLETE: {
                    AppLog.log("SessionModule", "Unlink attempt success [" + this.sessionId + "]");
                    if (deviceId != null) {
                        onLinkUnlinkResponse(deviceId);
                    }
                    break;
                }
                default: break;
            }
        } else {
            switch(event) {
                case FOUND_DEVICES:
                case SET_DEVICE_NAME:
                case NETWORK_HAS_CHANGED: {
                    if (sessionState == ProgressState.PRIMARY_SPEAKER_SELECTION_STATE ||
                            sessionState == ProgressState.SOURCE_SPEAKER_SELECTION_STATE ||
                            sessionState == ProgressState.DESTINATION_SPEAKER_SELECTION_STATE) {
                        boolean shouldUpdate = true;
                        // FOUND_DEVICES refreshes the list at most once every 3 seconds
                        if (event == ControllerEvent.FOUND_DEVICES) {
                            final long now = System.currentTimeMillis();
                            // The comparison is strictly greater. If the last refresh was at 10000
                            // ms, an event at 12000 is skipped, one at exactly 13000 is still
                            // skipped, and one at 13001 refreshes. lastActionTime starts at 0, so
                            // the first event always passes.
                            if (now - lastActionTime > 3000) {
                                shouldUpdate = true;
                            } else {
                                shouldUpdate = false;
                            }

                            // Skipped events do not move the window forward, so a steady stream of
                            // FOUND_DEVICES still refreshes about every 3 seconds instead of
                            // never.
                            if (shouldUpdate) {
                                lastActionTime = now;
                            }
                        }

                        // The id bookkeeping below runs even when the refresh is throttled, so the
                        // lists stay current and only the list rebuild is deferred.
                        boolean found = false;
                        if (sessionState == ProgressState.DESTINATION_SPEAKER_SELECTION_STATE) {
                            final List<PlayFiSession> sessions = getRedistributionSessions();
                            final String id = primaryDevice.getId();
                            if (sessions != null) {
                                for (PlayFiSession session: sessions) {
                                    // The session is matched against the primary device id
                                    // ignoring case, so primaryDevice must be set before this
                                    // state is entered.
                                    if (session.getSessionType() == SessionType.PLAYFI_TV_MULTIROOM_SESSION
                                            && session.getPrimaryDeviceId().equalsIgnoreCase(id)) {
                                        activeNames.clear();
                                        for (PlayFiDevice2 device : session.getDevices()) {
                                            connectingNames.remove(device.getId());
                                            activeNames.add(device.getId());
                                        }

                                        // Stale entries are collected first and removed
                                        // afterwards, because removing from disconnectingNames
                                        // while iterating over it would throw. An entry is dropped
                                        // once its id no longer appears among the session's
                                        // devices.
                                        final List<String> cleared = new ArrayList<String>();
                                        for (String name: disconnectingNames) {
                                            if (!activeNames.contains(name)) {
                                                cleared.add(name);
                                            }
                                        }
                                        disconnectingNames.removeAll(cleared);
                                        found = true;
                                        break;
                                    }
                                }
                            }

                            // With no matching multiroom session, the active and disconnecting
                            // lists are emptied, but connectingNames keeps its entries.
                            if (!found) {
                                activeNames.clear();
                                disconnectingNames.clear();
                            }
                        }

                        if (shouldUpdate) {
                            setListItems(buildListItems());
                        }
                    }
                    break;
                }
            }
        }

    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        inputSelected = savedInstanceState.getBoolean(SESSION_CLOSE_STATUS_KEY);
        disabled = savedInstanceState.getBoolean(SESSION_REDIST_EDIT_STATUS_KEY);

        // The session fields are restored only when disabled was saved as true, meaning a
        // redistribution setup had started. Otherwise they keep their current values.
        if (disabled) {
            selectedInputChannel = savedInstanceState.getString(SESSION_SELECTED_INPUT_CHANNEL_KEY);
            headerTitle = savedInstanceState.getString(SESSION_BUNDLE_PRIMARY_DEVICE_NAME_KEY);
            primaryDevice = (PlayFiDevice2) savedInstanceState.getSerializable(
                    SESSION_BUNDLE_PRIMARY_KEY);
            AppLog.log("SessionModule", "restoreModuleState Primary Device [" + primaryDevice + "]");
            session = (PlayFiSession) savedInstanceState.getSerializable(
                    SESSION_BUNDLE_SESSION_KEY);
            defaultInputChannel = savedInstanceState.getString(
                    SESSION_DEVICE_INPUT_CHANNEL_KEY);
            ArrayList<String> list = savedInstanceState.getStringArrayList(SESSION_INPUT_CHANNEL_LIST_KEY);
            if (list != null) {
                inputChannelList = list;
            }

            // getStringArrayList returns null for an absent key. pendingLinkIds and the three id
            // lists below are assigned without a null check, so they can become null.
            // inputChannelList, by contrast, keeps its existing list.
            pendingLinkIds = savedInstanceState.getStringArrayList(SESSION_REDIST_LINK_PROGRESS_DEVICES_KEY);

            ArrayList<PlayFiDeviceWrapper> wrappers = savedInstanceState.getParcelableArrayList(SESSION_SELECTED_SPEAKERS_LIST_KEY);
            if(wrappers != null){
                selectedDevices.clear();
                for (PlayFiDeviceWrapper wrapper :
                        wrappers) {
                    selectedDevices.add(wrapper.device);
                }
            }

            int pairingCounter = savedInstanceState.getInt(
                    SESSION_PAIRING_COUNTER_KEY);
            // The pairing countdown resumes only if time was left and the redistribution zone is
            // not already paired. The link countdown resumes whenever time was left.
            if (pairingCounter > 0 && !controller.isPaired(Zone.REDISTRIBUTION_ZONE)) {
                startPairingTimer(pairingCounter);
            }

            int linkingCounter = savedInstanceState.getInt(
                    SESSION_LINKING_COUNTER_KEY);
            if (linkingCounter > 0) {
                startLinkTimer(linkingCounter);
            }

            final ArrayList<String> linked = savedInstanceState.getStringArrayList(SESSION_LINKED_DEVICES_KEY);
            activeNames = linked;

            final ArrayList<String> connecting = savedInstanceState.getStringArrayList(SESSION_LINKING_DEVICES_KEY);
            connectingNames = connecting;

            final ArrayList<String> disconnecting = savedInstanceState.getStringArrayList(SESSION_UNLINKING_DEVICES_KEY);
            disconnectingNames = disconnecting;

            // The restored module registers itself as the controller's observer again so that
            // controller callbacks reach it after recreation.
            controller.setObserver(this);

        }

        checkCompatibility = savedInstanceState.getBoolean(SESSION_COMPATIBILITY_CHECK_KEY);
        explicitModuleClose = savedInstanceState.getBoolean(SESSION_EXPLICIT_MODULE_CLOSE_KEY);
        primarySpeakerName = savedInstanceState.getString(
                SESSION_BUNDLE_ACTIVE_INPUT_CHANNEL_KEY);

        // resume state from dialogs
        controlMode = (ControlMode) savedInstanceState.getSerializable(SESSION_GROUP_BUILDER_STATE_KEY);
        // Missing flags read as false and missing counts as 0, so a bundle without these keys
        // reopens no dialog.
        final boolean speakerNeedsUpdate = savedInstanceState.getBoolean(SESSION_DEVICE_NEEDS_UPDATE_KEY);
        final boolean takeOverDevice = savedInstanceState.getBoolean(SESSION_TAKE_OVER_DEVICE_KEY);
        final boolean mcuNeedsUpdate = savedInstanceState.getBoolean(SESSION_LINK_MCU_NEED_UPDATE_KEY);
        final boolean stopRedistribution = savedInstanceState.getBoolean(SESSION_STOP_REDISTRIBUTION_KEY);
        final boolean stopRemote = savedInstanceState.getBoolean(SESSION_STOP_REMOTE_SESSION_KEY);
        final boolean linkedSpeakerMandatory = savedInstanceState.getBoolean(SESSION_LINKED_SPEAKER_MANDATORY_KEY);
        final boolean inputChannelMandatory = savedInstanceState.getBoolean(SESSION_INPUT_CHANNEL_MANDATORY_KEY);
        final boolean appNeedsUpdate = savedInstanceState.getBoolean(SESSION_APP_NEEDS_UPDATE_KEY);
        final boolean redistEditProgress = savedInstanceState.getBoolean(SESSION_REDIST_EDIT_PROGRESS_STATUS_KEY);
        final boolean maxLinkedDevicesDialog = savedInstanceState.getBoolean(SESSION_MAX_LINKED_DEVICES_DIALOG_KEY);
        final int maxLinkedDevicesDialogCount = savedInstanceState.getInt(SESSION_MAX_LINKED_DEVICES_DIALOG_COUNT_KEY);
        final boolean deviceInfo = savedInstanceState.getBoolean(SESSION_DEVICE_INFO_DIALOG_KEY);
        final boolean groupBuilderNeedUpdateDialog = savedInstanceState.getBoolean(SESSION_GROUP_BUILDER_UPDATE_DEVICE_DIALOG_KEY);
        final boolean limitedOneSpeakerDialog = savedInstanceState.getBoolean(SESSION_LIMITED_ONE_SPEAKER_DIALOG_KEY);
        final boolean spotifyDialog = savedInstanceState.getBoolean(SESSION_SPOTIFY_DIALOG_KEY);
        final boolean closeNewRedist = savedInstanceState.getBoolean(SESSION_CLOSE_NEW_REDISTRIBUTION_KEY);
        final boolean unsupportedDirectDialog = savedInstanceState.getBoolean(SESSION_TRANSFER_UNSUPPORTED_DIRECT_DIALOG_KEY);
        final boolean unsupportedMobileDialog = savedInstanceState.getBoolean(SESSION_TRANSFER_UNSUPPORTED_MOBILE_DIALOG_KEY);


        if (speakerNeedsUpdate) {
            // Several dialogs read the same device and command keys, so the saved values belong to
            // whichever of those dialogs was open.
            final PlayFiDevice2 device = (PlayFiDevice2) savedInstanceState.getSerializable(SESSION_DIALOG_DEVICE_KEY);
            final SolroviaCommand command = (SolroviaCommand) savedInstanceState.getSerializable(SESSION_DIALOG_COMMAND_KEY);
            final UpdateStatus updateStatus = (UpdateStatus) savedInstanceState.getSerializable(SESSION_DIALOG_UPDATE_TYPE_KEY);
            showUpdateDialog(device, updateStatus, command);
        }

        // A saved take-over flag resends the command directly instead of showing a dialog again.
        if (takeOverDevice) {
            final PlayFiDevice2 device = (PlayFiDevice2) savedInstanceState.getSerializable(SESSION_DIALOG_DEVICE_KEY);
            final SolroviaCommand command = (SolroviaCommand) savedInstanceState.getSerializable(SESSION_DIALOG_COMMAND_KEY);
            sendSolroviaCommand(device, command);
        }

        if (mcuNeedsUpdate) {
            final PlayFiDevice2 device = (PlayFiDevice2) savedInstanceState.getSerializable(SESSION_DIALOG_DEVICE_KEY);
            final SolroviaCommand command = (SolroviaCommand) savedInstanceState.getSerializable(SESSION_DIALOG_COMMAND_KEY);
            showConfirmDialog(device, command);
        }

        if (stopRedistribution) {
            restoreStopRedistribution(checkCompatibility);
        }

        if (stopRemote) {
            closeModuleExplicitly(explicitModuleClose);
        }

        if (closeNewRedist) {
            final PlayFiDevice2 device = (PlayFiDevice2) savedInstanceState.getSerializable(SESSION_DIALOG_DEVICE_KEY);
            final SolroviaCommand command = (SolroviaCommand) savedInstanceState.getSerializable(SESSION_DIALOG_COMMAND_KEY);
            showCloseConfirmDialog(device, checkCompatibility, command);
        }

        if (appNeedsUpdate) {
            final PlayFiDevice2.CompatibilityState state = (PlayFiDevice2.CompatibilityState) savedInstanceState.getSerializable(SESSION_DIALOG_COMPATIBILITY_KEY);
            showCompatibilityDialog(state);
        }

        if (linkedSpeakerMandatory) {
            showSpeakerNotSelectedDialog();
        }

        if (inputChannelMandatory) {
            showInputChannelNotSelectedDialog();
        }

        if (redistEditProgress) {
            showSessionBeingEditedDialog();
        }

        if (maxLinkedDevicesDialog) {
            showMaxDevicesDialog(maxLinkedDevicesDialogCount);
        }

        if (deviceInfo) {
            final PlayFiDevice2 device = (PlayFiDevice2) savedInstanceState.getSerializable(SESSION_DIALOG_DEVICE_KEY);
            showDeviceInfoDialog(device);
        }

        if (groupBuilderNeedUpdateDialog) {
            showUpdateRequiredDialog();
        }

        if (limitedOneSpeakerDialog) {
            showLimitedToOneSpeakerDialog();
        }

        if (spotifyDialog) {
            showLoadingDialog();
        }

        if (unsupportedDirectDialog) {
            showPairingProgress();
        }

        if (unsupportedMobileDialog) {
            showLinkingProgress();
        }
    }

    private boolean isSessionAllowed(final PlayFiSession session, final boolean log) {
        return canTogglePlayPause(session, log);
    }

    private void showDeviceMessage(final PlayFiDevice2 device) {
        toggleDeviceLink(device, "");
    }

    @Override
    protected boolean onItemMenuSelected(final androidx.appcompat.widget.S menu, final MenuItem item, final SpeakerListItem listItem, final int position) {
        final Object data = listItem.getData();

        // Only the info action on device rows is handled here. Returning false lets other handlers
        // process any other item.
        if (data instanceof PlayFiDevice2) {
            final PlayFiDevice2 device = (PlayFiDevice2) data;
            final int id = item.getItemId();
            if (id == R.id.action_info) {
                showDeviceInfoDialog(device);
                return true;
            }
        }

        return false;
    }

    /**
     * The theme is applied after the state is stored, so it reflects the new state.
     */
    private void setOptionSelectState(final ProgressState state) {
        sessionState = state;
        applyPlayingTheme();
    }

    private void showCloseConfirmDialog(PlayFiDevice2 deviceForSetup, boolean checkCompatibility, SolroviaCommand command) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.c(R.string.Are_you_sure);
        dialogBuilder.b(R.string.Closing_This_Would_Stop_Redistribution);
        dialogBuilder.a(true);
        dialogBuilder.a(new SessionModuleKeyListener(this));
        dialogBuilder.c(android.R.string.ok, new SessionModuleActionClickListener(this, command, deviceForSetup, checkCompatibility));
        dialogBuilder.a(android.R.string.cancel, null);

        if (closeDialog != null) {
            closeDialog.dismiss();
        }

        // The device, command and compatibility flag are kept in fields so the open dialog can be
        // rebuilt from saved state. Any previous close dialog is dismissed first, so at most one
        // is open.
        pendingDevice = deviceForSetup;
        pendingCommand = command;
        this.checkCompatibility = checkCompatibility;

        closeDialog = dialogBuilder.a();
        closeDialog.show();
    }

    private void showUpdateDialog(final PlayFiDevice2 deviceForSetup, final UpdateStatus type, final SolroviaCommand command) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        dialogBuilder.c(R.string.Update_Required);
        // The stop-remote-session command gets its own explanation of why an update is needed.
        // Every other command uses the generic text.
        if (command == SolroviaCommand.SOLROVIA_STOP_REMOTE_SESSION_COMMAND) {
            dialogBuilder.b(R.string.A_Speaker_Update_Is_Needed_For_Close_Button_To_Work);
        } else {
            dialogBuilder.b(R.string.Update_Required_Verbose);
        }
        dialogBuilder.a(true);
        dialogBuilder.a(new SessionModuleHomeKeyListener(this));
        dialogBuilder.c(android.R.string.cancel, null);
        dialogBuilder.a(R.string.Update, new SessionUpdateClickListener(this, type));

        // Connect is offered only when there is a command to run and the update status is not
        // mandatory, recovery or any no-longer-supported variant. In those cases the dialog offers
        // only Update or Cancel.
        if (command != null && type != UpdateStatus.MANDATORY_UPDATE && type != UpdateStatus.NO_LONGER_SUPPORTED &&
                type != UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY && type != UpdateStatus.RECOVERY_UPDATE) {
            dialogBuilder.b(R.string.Connect, new SessionCommandDialogClickListener(this, command, deviceForSetup));
        }

        if (pendingDialogUpdate != null) {
            pendingDialogUpdate.dismiss();
        }

        // As with the close dialog, a previous update dialog is dismissed and the pending values
        // are stored for restoring.
        pendingDevice = deviceForSetup;
        pendingCommand = command;
        pendingUpdateType = type;

        pendingDialogUpdate = dialogBuilder.a();
        pendingDialogUpdate.show();
    }

    private void showCompatibilityDialog(PlayFiDevice2.CompatibilityState compatibilityState) {
        int msgId;

        // compatibilityState must be non-null, because switching on a null enum throws
        // NullPointerException. Unlisted states fall back to the generic not-compatible message.
        switch (compatibilityState){
            case INCOMPATIBLE_SDK_NEEDS_UPDATE:
                msgId = R.string.Please_Update_Application_To_Latest_Version;
                break;
            case INCOMPATIBLE_DEVICE_NO_LONGER_SUPPORTED:
                msgId = R.string.Device_No_Longer_Supported_By_This_App_Version;
                break;
            default:
                msgId = R.string.Device_Not_Compatible;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        dialogBuilder.c(R.string.Device_Not_Compatible);
        dialogBuilder.b(msgId);
        dialogBuilder.a(true);
        dialogBuilder.a(new SessionMenuKeyListener2(this));
        dialogBuilder.c(android.R.string.ok, null);

        if (compatibilityDialog != null) {
            compatibilityDialog.dismiss();
        }

        // The state is remembered so the same dialog can be shown again after the module is
        // restored.
        this.compatibilityState = compatibilityState;

        compatibilityDialog = dialogBuilder.a();
        compatibilityDialog.show();
    }


    /**
     * Returns false and shows the update dialog when the device needs a mandatory update. Returns
     * true otherwise, with no dialog.
     */
    private boolean canProceedWithDevice(final PlayFiDevice2 device, final SolroviaCommand command) {
        boolean needsUpdate = ApplicationSingleton.needsMandatoryUpdate(device);

        if (needsUpdate) {
            final UpdateStatus status = updateManager.getUpdateStatus(device);
            showUpdateDialog(device, status, command);
        }

        return !needsUpdate;
    }

    private void startPairing(final PlayFiDevice2 pairedSpeaker, final boolean dismissOnPairingFailed,
                              final boolean dismissOnAlreadyPaired, final SolroviaCommand command) {
        // Pairing proceeds only for the two pair commands, and only when checkLinkAllowed passes.
        // Any other command makes this a no-op.
        boolean pairSpeaker = ((command == SolroviaCommand.SOLROVIA_PAIR_COMMAND || command == SolroviaCommand.SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL) && (checkLinkAllowed(pairedSpeaker, dismissOnPairingFailed,
                dismissOnAlreadyPaired, command)));

        if (pairSpeaker) {
            disabled = true;
            // The current zone id must be set to this session before alerts are registered,
            // because onStateChanged ignores redistribution events unless that id matches
            // sessionId.
            zoneHelper.setCurrentZoneId(this.sessionId);
            controller.setAlertOptions(this);
            headerTitle = pairedSpeaker.getName();
            startPairingTimer(0);

            try {
                AppLog.log("SessionModule", "Pair with Device [" + pairedSpeaker.getName() + "] ID [" + pairedSpeaker.getId() + "] Command ["
                        + command + "] Module [" + pairedSpeaker.getModule() + "] Caprica " + pairedSpeaker.getCaprica() +
                        "] Product [" + pairedSpeaker.getProduct() + "] Partner [" + pairedSpeaker.getPartner() + "]");

                // Only the plain pair command records the speaker's current input channel in
                // defaultInputChannel before switching to LINE_IN. The without-cancel variant
                // leaves defaultInputChannel untouched.
                if (command == SolroviaCommand.SOLROVIA_PAIR_COMMAND) {
                    defaultInputChannel = controller.getInputChannel(pairedSpeaker);
                    controller.selectSource(pairedSpeaker, InputSource2.LINE_IN);
                } else {
                    controller.setLineInSource(pairedSpeaker);
                }
            } catch (PlayFiDevice2.DeviceException e) {

            }
            // This runs even if the source switch above threw DeviceException, because that
            // exception is caught and ignored.
            setOptionSelectState(ProgressState.PAIRING_IN_PROGRESS_STATE);
        }
    }

    private void linkDevice(final PlayFiDevice2 device, final boolean dismissOnLaunchFailed, final boolean dismissOnPlaybackFailed) {
        if (checkLinkAllowed(device, dismissOnLaunchFailed, dismissOnPlaybackFailed, SolroviaCommand.SOLROVIA_LINK_COMMAND)) {
            try {
                controller.linkDevice(device, Zone.REDISTRIBUTION_ZONE);
            } catch (PlayFiDevice2.DeviceException e) {
            }
        }
    }

    private void stopRedistribution(PlayFiDevice2 deviceForSetup, final boolean checkCompatibility) {
        if (checkLinkAllowed(deviceForSetup, false, checkCompatibility, SolroviaCommand.SOLROVIA_STOP_REDISTRIBUTION)) {
            try {
                // inputSelected is set only after updateDevice returns without throwing. It is
                // saved under the close-status key.
                controller.setObserver(this);
                controller.updateDevice(deviceForSetup);
                applyPlayingTheme();
                inputSelected = true;
            } catch (PlayFiDevice2.DeviceException e) {

            }
        }
    }
}
