package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.StateListener;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

class SessionModule extends BaseModule implements ResultCallback,
        PairingEventListener, StateListener {

    private static final String TAG = "SessionModule";

    private static final String RESTORE_STATE_SELECTED_INPUT_CHANNEL = "SelectedInputChannel";
    private static final String RESTORE_STATE_REDIST_PRIMARY_DEVICE_NAME = "RedistPrimaryDeviceName";
    private static final String RESTORE_STATE_REDIST_PRIMARY_DEVICE = "RedistPrimaryDevice";
    private static final String RESTORE_STATE_REDIST_SESSION = "RedistSession";
    private static final String RESTORE_STATE_INPUT_CHANNEL_LIST = "InputChannelList";
    private static final String RESTORE_STATE_SELECTED_SPEAKERS_LIST = "SelectedSpeakersList";
    private static final String RESTORE_STATE_REDIST_EDIT_STATUS = "RedistEditStatus";
    private static final String RESTORE_STATE_REDIST_EDIT_PROGRESS = "RedistEditProgress";
    private static final String RESTORE_STATE_REDIST_LINK_PROGRESS_DEVICE_IDS = "RedistLinkProgressDeviceIds";
    private static final String RESTORE_STATE_DEFAULT_INPUT_CHANNEL = "DeviceExternalInput";
    private static final String RESTORE_STATE_DIALOG_DEVICE = "DialogDevice";
    private static final String RESTORE_STATE_DIALOG_COMMAND = "DialogCommand";
    private static final String RESTORE_STATE_DIALOG_UPDATE_TYPE = "DialogUpdateType";
    private static final String RESTORE_STATE_DIALOG_DEVICE_COMPATIBILITY = "DialogDeviceCompatibility";
    private static final String RESTORE_STATE_SESSION_CLOSE_STATUS = "SessionCloseStatus";
    private static final String RESTORE_STATE_EXPLICIT_MODULE_CLOSE = "ExplicitModuleClose";
    private static final String RESTORE_STATE_SESSION_ACTIVE_INPUT_CHANNEL = "RedistSessionActiveInputChannel";
    private static final String RESTORE_STATE_NEEDS_UPDATE_SPEAKER = "SpeakerNeedsUpdate";
    private static final String RESTORE_STATE_TAKE_OVER_DEVICE = "TaveOverDevice";
    private static final String RESTORE_STATE_NEEDS_UPDATE_MCU = "McuNeedsUpdate";
    private static final String RESTORE_STATE_STOP_REMOTE_SESSION = "StopRemoteSession";
    private static final String RESTORE_STATE_STOP_REDISTRIBUTION = "StopRedistribution";
    private static final String RESTORE_STATE_CLOSE_REDISTRIBUTION = "CloseNewRedistribution";
    private static final String RESTORE_STATE_PAIRING_COUNTER = "PairingCounter";
    private static final String RESTORE_STATE_LINKING_COUNTER = "LinkingCounter";
    private static final String RESTORE_STATE_GROUP_BUILDER_STATE = "GroupBuilderState";
    private static final String RESTORE_STATE_LINKED_SPEAKER_MANDATORY = "LinkedSpeakerMandatory";
    private static final String RESTORE_STATE_CHECK_DEVICE_COMPATIBILITY = "CheckCompatibility";
    private static final String RESTORE_STATE_APP_NEEDS_UPDATE = "AppNeedsUpdate";
    private static final String RESTORE_STATE_INPUT_CHANNEL_MANDATORY = "InputChannelMandatory";
    private static final String RESTORE_STATE_GROUP_BUILDER_NEED_UPDATE_DIALOG = "GroupBuilderNeedUpdateDialog";
    private static final String RESTORE_STATE_DEVICE_INFO = "DeviceInfo";
    private static final String RESTORE_STATE_MULTIROOM_LINKED_DEVICES = "MultiroomLinkedDevices";
    private static final String RESTORE_STATE_MULTIROOM_UNLINKING_DEVICES = "MultiroomUnlinkingDevices";
    private static final String RESTORE_STATE_MULTIROOM_LINKING_DEVICES = "MultiroomLinkingDevices";
    private static final String RESTORE_STATE_MAX_LINKED_DEVICES = "MaxLinkedDevicesDialog";
    private static final String RESTORE_STATE_MAX_LINKED_DEVICES_NUMBER = "MaxLinkedDevicesDialogNumber";
    private static final String RESTORE_STATE_LIMITED_ONE_SPEAKER = "LimitedOneSpeakerDialog";

    private static final String TRANSFER_UNSUPPORTED_DIRECT_DIALOG = "transfer_unsupported_direct_dialog";
    private static final String TRANSFER_UNSUPPORTED_MOBILE_DIALOG = "transfer_unsupported_mobile_dialog";
    private static final String SPOTIFY_DIALOG = "SpotifyDialog";

    PlayFiSession session;
    PlayFiDevice2 primaryDevice;
    private String headerTitle;
    private ControlMode controlMode;
    private String primarySpeakerName;
    private String defaultInputChannel;
    String selectedInputChannel;

    final PlayFiController controller = PlayFiController.getInstance();
    private AlertDialog sessionEditingDialog;
    private AlertDialog speakerLimitDialog;
    private AlertDialog unpairDialog;
    private AlertDialog confirmDialog2;
    private AlertDialog compatibilityDialog;
    private ConfirmDialog loadingDialog;
    private AlertDialog destinationDialog;
    private AlertDialog inputChannelDialog;
    private AlertDialog inputSelectionDialog;

    ArrayList<String> inputChannelList = new ArrayList<>();
    List<PlayFiDevice2> selectedDevices = new ArrayList<>();
    ArrayList<String> pendingLinkIds = new ArrayList<>();

    private boolean isRestored;
    private boolean explicitModuleClose;
    private AlertDialog alertDialog;
    private boolean checkCompatibility;
    private PlayFiDevice2.CompatibilityState compatibilityState;
    private AlertDialog speakerNotSelectedDialog;
    private AlertDialog inputChannelNotSelectedDialog;
    private int maxDevices;
    private AlertDialog alertDialog2;
    private AlertDialog confirmDialog;
    private PairingCounterTask pairingTimer;
    private LinkingCounterTask linkTimer;
    private PlayFiDevice2 pendingDevice;
    private SolroviaCommand pendingCommand;
    private AlertDialog pendingDialog;
    private AlertDialog linkConfirmDialog;
    private AlertDialog closeDialog;
    private boolean inputSelected;
    private boolean disabled;

    private final HashMap<String, Long> linkTimestamps = new HashMap<>();
    private final HashMap<String, Long> linkTimestamps2 = new HashMap<>();

    private final View.OnClickListener clickListener = new SessionVaClickListener(this);
    private UpdateStatus pendingUpdateType;
    ArrayList<String> connectingNames = new ArrayList<>();
    ArrayList<String> disconnectingNames = new ArrayList<>();
    ArrayList<String> activeNames = new ArrayList<>();
    protected final ApplicationSingleton applicationSingleton;
    String sessionId;
    long lastTransportTime = 0;

    @Override
    protected int getDeviceCode(PlayFiDevice2 device) {
        // The code is whatever the controller's name comparison gives for this session id and the
        // device id.
        return controller.compareNames(sessionId, device.getDeviceId());
    }

    private class LinkingCounterTask extends
            BackgroundTask<Void, Void, Void> {
        private int count = 0;

        LinkingCounterTask(int counter) {
            this.count = counter;
        }

        int getCount() {
            return count;
        }

        // Counts the seconds spent waiting for link/unlink acknowledgements, up to 60.
        @Override
        protected Void doInBackground(Void... params) {
            // The loop starts from the count passed to the constructor, so a timer rebuilt from a
            // saved count of 45 waits only about 15 more seconds before giving up at 60.
            while (!isCancelled() && count < 60) {
                try {
                    AppLog.d(SessionModule.this.getTag(), "LinkingCounterTask - Thread.sleep: " + count);
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // keep counting
                }

                count++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AppLog.log(TAG,
                    "Didn't receive ack for all link/unlink requests, force unpair to enable redistribution");

            // The count and pending link ids are reset before the timer is stopped and the link
            // state refreshed, so the refresh no longer sees any request as outstanding when the
            // devices are force-unpaired.
            count = 0;
            pendingLinkIds.clear();
            stopLinkUnlinkTimer();
            updateLinkState();
            forceUnpairDevices();
        }
    }

    enum SolroviaCommand {
        SOLROVIA_PAIR_COMMAND, SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL, SOLROVIA_LINK_COMMAND, SOLROVIA_UNLINK_COMMAND, SOLROVIA_STOP_REDISTRIBUTION, SOLROVIA_LINK_SPEAKER_SELECTION, SOLROVIA_UNLINK_SPEAKER_SELECTION, SOLROVIA_UNPAIR_COMMAND, SOLROVIA_REMOTE_LINK_COMMAND, SOLROVIA_REMOTE_UNLINK_COMMAND, SOLROVIA_MULTIROOM_SOURCE_SPEAKER_COMMAND, SOLROVIA_MULTIROOM_DESTINATION_SPEAKER_COMMAND, SOLROVIA_STOP_REMOTE_SESSION_COMMAND
    }

    /**
     * Returns the index of the icon color matching the given color, or the number of icon colors when none matches.
     */
    private static int findColorIndex(Context context, int colorId) {
        int i = 0;

        // With five icon colors and no match the loop ends with i equal to 5, one past the last
        // valid index, so callers must compare the result with the list size before indexing.
        for (Integer colorResId : SpeakerIconResolver.publicIconColorIds) {
            int color = ContextCompat.getColor(context, colorResId);
            if (color == colorId) {
                return i;
            }

            i++;
        }

        return i;
    }

    /**
     * Carries a device through a Parcel by writing it as a Serializable; the creator has to read
     * it back the same way.
     */
    static class PlayFiDeviceWrapper implements Parcelable {
        final PlayFiDevice2 device;

        public static final Parcelable.Creator<PlayFiDeviceWrapper> CREATOR = new PlayFiDeviceWrapperCreator();

        PlayFiDeviceWrapper(PlayFiDevice2 device) {
            this.device = device;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(device);
        }

    }

    /**
     * Same as checking with a null command.
     */
    private boolean canProceedWithoutCommand(PlayFiDevice2 device) {
        return canProceedWithDevice(device, (SolroviaCommand) null);
    }

    private boolean isAnyFlagSet(PlayFiDevice2 device) {
        // An empty id list returns false. Each listed id must have a non-null value, since equals
        // is called on it.
        for (String mcuID : device.getMcuIds()) {
            String mcuValue = device.getMcuValue(mcuID);

            if (mcuValue.equals("1")) {
                return true;
            }
        }
        return false;
    }

    private boolean isPreviousEnabled(PlayFiSession session, boolean useCurrentSession) {
        return isActionEnabled(session, useCurrentSession, "previous");
    }

    private boolean isTogglePlayPauseAllowed(PlayFiSession session, boolean useCurrentSession) {
        return canTogglePlayPause(session, useCurrentSession);
    }

    private void switchInputSource(String selectedInput) {
        boolean progress = true;

        // With no active input name the device link is toggled; a case-insensitive match with the
        // active input needs no request and completes at once; any other input is requested from
        // the primary device.
        if (primarySpeakerName == null) {
            toggleDeviceLink(primaryDevice, selectedInput);
        } else if (primarySpeakerName.equalsIgnoreCase(selectedInput)) {
            onInputSourceSet();
            progress = false;
        } else {
            requestDeviceCommand(primaryDevice, selectedInput);
        }

        // The progress state is shown only when a request is outstanding, never when the selected
        // input is already active.
        if (progress) {
            setOptionSelectState(ProgressState.INPUT_SOURCE_SET_PROGRESS_STATE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The edit session state, timer counts and multiroom name lists are saved only while
        // disabled is set; otherwise only the flags and dialog states below are kept.
        if (disabled) {
            outState.putString(RESTORE_STATE_SELECTED_INPUT_CHANNEL, selectedInputChannel);
            outState.putString(RESTORE_STATE_REDIST_PRIMARY_DEVICE_NAME, headerTitle);
            outState.putStringArrayList(RESTORE_STATE_INPUT_CHANNEL_LIST, inputChannelList);
            outState.putSerializable(RESTORE_STATE_REDIST_PRIMARY_DEVICE, primaryDevice);
            outState.putSerializable(RESTORE_STATE_REDIST_SESSION, session);
            // Inside this block disabled is always true, so this key is only ever saved as true.
            outState.putBoolean(RESTORE_STATE_REDIST_EDIT_STATUS, disabled);
            outState.putStringArrayList(RESTORE_STATE_REDIST_LINK_PROGRESS_DEVICE_IDS, pendingLinkIds);
            outState.putString(RESTORE_STATE_DEFAULT_INPUT_CHANNEL, defaultInputChannel);

            // The bundle list needs Parcelable elements, so each device is wrapped; the wrapper
            // writes the device as a Serializable.
            ArrayList<PlayFiDeviceWrapper> selectedDeviceWrappers = new ArrayList<>();
            for (PlayFiDevice2 device : selectedDevices) {
                selectedDeviceWrappers.add(new PlayFiDeviceWrapper(device));
            }
            outState.putParcelableArrayList(RESTORE_STATE_SELECTED_SPEAKERS_LIST, selectedDeviceWrappers);
            // The count is read before the timer is stopped, so a restored module can resume from
            // the elapsed count instead of restarting at zero.
            if (pairingTimer != null) {
                outState.putInt(RESTORE_STATE_PAIRING_COUNTER, pairingTimer.getCount());
                stopPairingTimer();
            }
            if (linkTimer != null) {
                outState.putInt(RESTORE_STATE_LINKING_COUNTER, linkTimer.getCount());
                stopLinkUnlinkTimer();
            }
            outState.putStringArrayList(RESTORE_STATE_MULTIROOM_LINKING_DEVICES, connectingNames);
            outState.putStringArrayList(RESTORE_STATE_MULTIROOM_UNLINKING_DEVICES, disconnectingNames);
            outState.putStringArrayList(RESTORE_STATE_MULTIROOM_LINKED_DEVICES, activeNames);
        }
        // Saved whether or not disabled is set.
        outState.putBoolean(RESTORE_STATE_SESSION_CLOSE_STATUS, inputSelected);

        outState.putBoolean(RESTORE_STATE_CHECK_DEVICE_COMPATIBILITY, checkCompatibility);
        outState.putBoolean(RESTORE_STATE_EXPLICIT_MODULE_CLOSE, explicitModuleClose);
        outState.putString(RESTORE_STATE_SESSION_ACTIVE_INPUT_CHANNEL, primarySpeakerName);
        outState.putSerializable(RESTORE_STATE_GROUP_BUILDER_STATE, controlMode);

        // Several dialogs write the same device and command keys; they all copy the same
        // pendingDevice and pendingCommand fields, so whichever writes last stores the same
        // values.
        if (speakerLimitDialog != null) {
            outState.putBoolean(RESTORE_STATE_NEEDS_UPDATE_SPEAKER, speakerLimitDialog.isShowing());
            outState.putSerializable(RESTORE_STATE_DIALOG_DEVICE, pendingDevice);
            outState.putSerializable(RESTORE_STATE_DIALOG_COMMAND, pendingCommand);
            outState.putSerializable(RESTORE_STATE_DIALOG_UPDATE_TYPE, pendingUpdateType);
        }
        if (unpairDialog != null) {
            outState.putBoolean(RESTORE_STATE_TAKE_OVER_DEVICE, unpairDialog.isShowing());
            outState.putSerializable(RESTORE_STATE_DIALOG_DEVICE, pendingDevice);
            outState.putSerializable(RESTORE_STATE_DIALOG_COMMAND, pendingCommand);
        }
        if (confirmDialog2 != null) {
            outState.putBoolean(RESTORE_STATE_NEEDS_UPDATE_MCU, confirmDialog2.isShowing());
            outState.putSerializable(RESTORE_STATE_DIALOG_DEVICE, pendingDevice);
            outState.putSerializable(RESTORE_STATE_DIALOG_COMMAND, pendingCommand);
        }
        if (pendingDialog != null) {
            outState.putBoolean(RESTORE_STATE_STOP_REDISTRIBUTION, pendingDialog.isShowing());
        }
        if (linkConfirmDialog != null) {
            outState.putBoolean(RESTORE_STATE_STOP_REMOTE_SESSION, linkConfirmDialog.isShowing());
        }
        if (closeDialog != null) {
            outState.putBoolean(RESTORE_STATE_CLOSE_REDISTRIBUTION, closeDialog.isShowing());
            outState.putSerializable(RESTORE_STATE_DIALOG_DEVICE, pendingDevice);
            outState.putSerializable(RESTORE_STATE_DIALOG_COMMAND, pendingCommand);
        }
        if (sessionEditingDialog != null) {
            outState.putBoolean(RESTORE_STATE_REDIST_EDIT_PROGRESS, sessionEditingDialog.isShowing());
        }
        if (speakerNotSelectedDialog != null) {
            outState.putBoolean(RESTORE_STATE_LINKED_SPEAKER_MANDATORY, speakerNotSelectedDialog.isShowing());
        }
        if (inputChannelNotSelectedDialog != null) {
            outState.putBoolean(RESTORE_STATE_INPUT_CHANNEL_MANDATORY, inputChannelNotSelectedDialog.isShowing());
        }
        if (compatibilityDialog != null) {
            outState.putBoolean(RESTORE_STATE_APP_NEEDS_UPDATE, compatibilityDialog.isShowing());
            outState.putSerializable(RESTORE_STATE_DIALOG_DEVICE_COMPATIBILITY, compatibilityState);
        }
        if (alertDialog2 != null) {
            outState.putBoolean(RESTORE_STATE_MAX_LINKED_DEVICES, alertDialog2.isShowing());
            outState.putInt(RESTORE_STATE_MAX_LINKED_DEVICES_NUMBER, maxDevices);
        }
        if (destinationDialog != null) {
            outState.putBoolean(RESTORE_STATE_DEVICE_INFO, destinationDialog.isShowing());
            outState.putSerializable(RESTORE_STATE_DIALOG_DEVICE, pendingDevice);
        }
        if (inputChannelDialog != null) {
            outState.putBoolean(RESTORE_STATE_GROUP_BUILDER_NEED_UPDATE_DIALOG, inputChannelDialog.isShowing());
        }
        if (inputSelectionDialog != null) {
            outState.putBoolean(RESTORE_STATE_LIMITED_ONE_SPEAKER, inputSelectionDialog.isShowing());
        }
        if (loadingDialog != null) {
            outState.putBoolean(SPOTIFY_DIALOG, loadingDialog.isShowing());
        }
        if (confirmDialog != null) {
            outState.putBoolean(TRANSFER_UNSUPPORTED_DIRECT_DIALOG, confirmDialog.isShowing());
        }
        if (alertDialog != null) {
            outState.putBoolean(TRANSFER_UNSUPPORTED_MOBILE_DIALOG, alertDialog.isShowing());
        }
    }

    private void showStopRedistributionDialog(boolean checkCompat) {
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setTitle(com.dish.playfi.R.string.Are_you_sure)
                .setMessage(com.dish.playfi.R.string.Closing_This_Would_Stop_Redistribution)
                .setCancelable(true)
                .setOnKeyListener(new SessionModuleMenuKeyListener(this))
                .setPositiveButton(android.R.string.ok, new SessionModuleConfirmClickListener(this, checkCompat))
                .setNegativeButton(android.R.string.cancel, null);

        // Only one such dialog is tracked at a time, so a previous one is dismissed before the
        // field is replaced.
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }

        // Stored in a field before showing so onSaveInstanceState can persist it along with the
        // dialog's showing state.
        this.checkCompatibility = checkCompat;
        this.pendingDialog = builder.create();
        pendingDialog.show();
    }

    private void recordLinkTimestamp(PlayFiDevice2 device) {
        // Each timestamp map is guarded by its own lock. A repeated device id replaces the earlier
        // timestamp.
        synchronized (linkTimestamps) {
            linkTimestamps.put(device.getDeviceId(), System.currentTimeMillis());
        }
    }

    private void recordPairTimestamp(PlayFiDevice2 device) {
        synchronized (linkTimestamps2) {
            linkTimestamps2.put(device.getDeviceId(), System.currentTimeMillis());
        }
    }

    private void trackDevice(String deviceId) {
        Diagnostics.register(deviceId);

        // Every device is registered, but it is reported active only while inputSelected is false.
        if (!inputSelected) {
            Diagnostics.notifyActive(deviceId);
        }
    }

    private void refreshDevice(String deviceId) {
        // Unregistering first and then registering leaves the device registered afresh; reversing
        // the order would leave it unregistered.
        Diagnostics.unregister(deviceId);
        Diagnostics.register(deviceId);
    }

    private void showStopPlaybackDialog(boolean closed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setTitle(com.dish.playfi.R.string.Are_you_sure)
                .setMessage(com.dish.playfi.R.string.Closing_will_stop_playback)
                .setCancelable(true)
                .setOnKeyListener(new SessionMenuKeyListener(this))
                .setPositiveButton(android.R.string.ok, new SessionUnlinkDialogClickListener(this, closed))
                .setNegativeButton(android.R.string.cancel, null);

        if (linkConfirmDialog != null) {
            linkConfirmDialog.dismiss();
        }

        // Kept in a field so the choice survives a saved instance state together with the dialog.
        this.explicitModuleClose = closed;
        this.linkConfirmDialog = builder.create();
        linkConfirmDialog.show();
    }

    private void forgetPrimaryDevice(boolean destroy) {
        try {
            // If forgetting the device throws, the theme and inputSelected are left unchanged
            // because they follow the call inside the try block.
            controller.forgetDevice(primaryDevice);

            if (destroy) {
                applyPlayingTheme();
                inputSelected = true;
            }
        } catch (PlayFiDevice2.DeviceException e) {
            //ignored
        }
    }

    @Override
    protected boolean isRemovable() {
        // Needs a non-null session. The first group defers to the session's own removable flag,
        // the second group is never removable, and any other type is always removable.
        switch (session.getSessionType()) {
            case PLAYFI_REMOTE_VOLUME_SESSION:
            case PLAYFI_SPOTIFY_SESSION:
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
            case PLAYFI_QPLAY_DMR_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_AIRPLAY2_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION: {
                return session.isRemovable();
            }
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_DIRECT_STREAM_SESSION:
            case PLAYFI_EXTERNAL_SOURCE_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
                return false;
            default:
                return true;
        }
    }

    private void showDeviceInUseDialog(PlayFiDevice2 device, SolroviaCommand command) {
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setIcon(ContextCompat.getDrawable(themedContext, com.dish.playfi.R.drawable.warning_icon_yellow))
                .setTitle(com.dish.playfi.R.string.Device_In_Use)
                .setMessage(com.dish.playfi.R.string.Device_In_Use_Verbose)
                .setCancelable(true)
                .setOnKeyListener(new SessionModuleBackKeyListener(this))
                .setPositiveButton(android.R.string.cancel, null)
                .setNegativeButton(com.dish.playfi.R.string.Take_Control, new SessionModulePairClickListener(this, command, device));

        if (unpairDialog != null) {
            unpairDialog.dismiss();
        }

        // The device and command are kept so the dialog can be rebuilt with them after state is
        // restored.
        pendingDevice = device;
        pendingCommand = command;
        this.unpairDialog = builder.create();
        unpairDialog.show();
    }

    private void setPrimaryDevice(PlayFiDevice2 device) {
        // Only without a session is a different previous device released and its input and
        // multiroom names cleared before the new device is adopted.
        if (session == null) {
            if (primaryDevice != null  && !primaryDevice.equals(device)) {
                Diagnostics.release(primaryDevice.getDeviceId());
                forgetPrimaryDevice(false);
                primarySpeakerName = null;
                activeNames.clear();
                connectingNames.clear();
                disconnectingNames.clear();
            }
        }

        // The default input and the primary device are both assigned before startEditSession runs.
        this.defaultInputChannel = controller.getExternalInput(device);

        this.primaryDevice = device;
        startEditSession(device);
    }

    private boolean checkDeviceStandby(PlayFiDevice2 device) {
        try {
            // A failed query is treated as not in standby.
            return controller.isDeviceStandby(device);
        } catch (PlayFiDevice2.DeviceException e) {
            //ignored
        }

        return false;
    }

    private void parseInputChannelList(String externalInputNames) {
        // The list is cleared first, so each call replaces the channels rather than appending to
        // them.
        inputChannelList.clear();

        // StringTokenizer skips empty tokens and keeps surrounding spaces: "A,,B" gives [A, B],
        // "A, B" gives "A" and " B", and an empty string gives an empty list.
        StringTokenizer channelTokenizer = new StringTokenizer(externalInputNames, ",");

        while (channelTokenizer.hasMoreTokens()) {
            String channelName = channelTokenizer.nextToken();
            inputChannelList.add(channelName);
        }
    }

    private void sendRemoteSessionAnalytic(String deviceId) {
        // The analytic reports the number of devices currently in the session.
        int speakers = session.getDevices().size();
        String inputName = "Unknown";

        switch (session.getSessionType()) {
            case PLAYFI_REMOTE_VOLUME_SESSION: {
                PlaybackSource source = PlaybackSource.fromValue(session.getSource());

                // If the source or its service type cannot be resolved, the input name stays
                // "Unknown", as it does for any type not listed below.
                if (source == null) {

                    break;
                }

                ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceForSource(source);
                if (serviceType == null) {

                    break;
                }

                inputName = applicationSingleton.buildServiceInfo(serviceType).getName();
                break;
            }

            case PLAYFI_ALEXA_AVS_SESSION:
                inputName = "Alexa Avs";
                break;

            case PLAYFI_ALEXA_3PDA_SESSION:
                inputName = "Alexa 3pda";
                break;

            case PLAYFI_REDISTRIBUTION_SESSION:
                inputName = "Line In";
                break;

            case PLAYFI_SPOTIFY_SESSION:
                inputName = "Spotify Connect";
                break;

            case PLAYFI_TV_MULTIROOM_SESSION:
                inputName = "TV Multiroom";
                break;

            case PLAYFI_DIRECT_STREAM_SESSION:
                inputName = "Direct Stream";
                break;

            case PLAYFI_EXTERNAL_SOURCE_SESSION:
                inputName = "External Source";
                break;

            case PLAYFI_WINDOWS_VIDEO_SESSION:
                inputName = "Video";
                break;

            case PLAYFI_QPLAY_DMR_SESSION:
                inputName = "QPLAY-DMR";
                break;

            case PLAYFI_DMR_SESSION:
                inputName = "DMR";
                break;

            case PLAYFI_AIRPLAY2_SESSION:
                inputName = "AirPlay2";
                break;

            case PLAYFI_GOOGLE_CAST_SESSION:
                inputName = "GooegleCast";
                break;

            default:
                //do nothing
        }

        AppLog.d(TAG, sessionId + " sendRemoteSessionAnalytic for " + deviceId + " and " + inputName + " with "
                + speakers + " devices.");
        controller.setStringIntValue("remote-session", deviceId, inputName, speakers);
    }

    @Override
    public void destroyModule(boolean destroy) {
        super.destroyModule(destroy);

        AppLog.log(TAG, "destroyModule Session Id [" + sessionId + "] Instance [" + this + "]");

        // Marked before the teardown below runs.
        isRestored = true;

        // The observer is removed before the dialogs are dismissed, so no state callback reaches
        // this module while it is being torn down.
        controller.removeObserver((StateListener) this);

        stopPairingTimer();

        dismissDialogs();

        if (speakerNotSelectedDialog != null) {
            speakerNotSelectedDialog.dismiss();
            speakerNotSelectedDialog = null;
        }
        if (speakerLimitDialog != null) {
            speakerLimitDialog.dismiss();
            speakerLimitDialog = null;
        }
        if (unpairDialog != null) {
            unpairDialog.dismiss();
            unpairDialog = null;
        }
        if (confirmDialog2 != null) {
            confirmDialog2.dismiss();
            confirmDialog2 = null;
        }
        if (inputChannelNotSelectedDialog != null) {
            inputChannelNotSelectedDialog.dismiss();
            inputChannelNotSelectedDialog = null;
        }
        if (compatibilityDialog != null) {
            compatibilityDialog.dismiss();
            compatibilityDialog = null;
        }
        if (destinationDialog != null) {
            destinationDialog.dismiss();
            destinationDialog = null;
        }
        if (inputChannelDialog != null) {
            inputChannelDialog.dismiss();
            inputChannelDialog = null;
        }
        if (inputSelectionDialog != null) {
            inputSelectionDialog.dismiss();
            inputSelectionDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        // The primary device is released only on a full destroy, and only while disabled is set or
        // for TV multiroom and Windows video sessions; other session types keep it.
        if (destroy && (primaryDevice != null)) {
            // The session field is read once into a local so the type check uses a single value.
            PlayFiSession session = this.session;
            PlaySessionType type = null;

            if (session != null) {
                type = session.getSessionType();
            }

            if (disabled || (type == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION)
                    || (type == PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION)) {
                Diagnostics.release(primaryDevice.getDeviceId());
            }
        }
    }

    private void onSpeakerCountChanged(boolean appUpdateRequired, boolean speakers) {
        // An app update takes priority over the no-speakers toast, which in turn takes priority
        // over the one-speaker dialog; only one of the three is shown.
        if (appUpdateRequired) {
            showUpdateRequiredDialog();
            return;
        }

        if (speakers) {
            Toast.makeText(themedContext.getApplicationContext(), com.dish.playfi.R.string.Add_Remove_No_Speakers,
                    Toast.LENGTH_LONG).show();

            return;
        }

        showLimitedToOneSpeakerDialog();
    }

    SessionModule(Activity activity, ViewGroup viewGroup, SpeakerView speakerView, PlayFiSession session, Integer paletteColor, Bundle savedInstanceState) {
        // The session id is passed on and the module state is then updated from the full session.
        this(activity, viewGroup, speakerView, session.getSessionId(), null, savedInstanceState, paletteColor);

        updateModuleState(session);
    }
}
