package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControlResult;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.SessionResource;
import com.solrovia.playfi.sdk.controller.StateListener;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.speaker.controls.SpeakerListItem;
import com.solrovia.playfi.speaker.service.MusicService;
import com.solrovia.playfi.speaker.service.PlaybackControlsSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Module for a single play session and the speakers that take part in it.
 */
class SessionModule extends BaseModule implements ResultCallback, PairingEventListener, StateListener {

    // A device offered for primary speaker selection, with its icon color.
    private static class DeviceEntry {
        private final int colorRes;
        private final PlayFiDevice2 device;

        DeviceEntry(PlayFiDevice2 device, int colorRes) {
            this.device = device;
            this.colorRes = colorRes;
        }
    }

    TextView statusText;
    private ImageView iconView;

    /**
     * Static, so the counts are shared by every SessionModule instance. Index i counts how often
     * the color at publicIconColorIds index i has been given to a primary speaker.
     */
    private static final List<Integer> colorCounts = new ArrayList<>();
    /**
     * Keeps this initial value until a primary speaker is chosen.
     */
    private int defaultColor = -666;

    @Override
    protected void onItemClick(ViewGroup parent, View view, int position, long id, final SpeakerListItem clickedItem) {
        // disabled means the module is in a selection or progress flow; otherwise clicks only act
        // in edit mode.
        if (disabled) {
            switch (sessionState) {
                case PRIMARY_SPEAKER_SELECTION_STATE:
                    // While redistribution is active no primary can be picked. The toast only
                    // tells the user whether this particular speaker is the one being edited.
                    if (controller.isRedistributionActive()) {
                        DeviceEntry deviceEntry = (DeviceEntry) clickedItem.getData();
                        if (isBeingEdited(deviceEntry.device)) {
                            Toast.makeText(themedContext, R.string.This_Speaker_Line_In_Session_Is_Being_Edited, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(themedContext, R.string.Redistribution_Edit_Progress, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    DeviceEntry deviceEntry = (DeviceEntry) clickedItem.getData();
                    PlayFiDevice2 device = deviceEntry.device;

                    // The checks run in order and the first one that fails shows its toast and
                    // stops the click.
                    if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                        Toast.makeText(themedContext, R.string.Break_Stereo_Pair_To_Use_Here, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (application.isSettingChangeInProgress(device)) {
                        Toast.makeText(themedContext, R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (controller.isUpdateInProgress(device)) {
                        Toast.makeText(themedContext, R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (isBeingEdited(device)) {
                        Toast.makeText(themedContext, R.string.This_Speaker_Line_In_Session_Is_Being_Edited, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Only a successfully chosen primary updates defaultColor and its color
                        // count.
                        defaultColor = ContextCompat.getColor(themedContext, deviceEntry.colorRes);
                        int colorId = deviceEntry.colorRes;
                        int finalPos = SpeakerIconResolver.publicIconColorIds.indexOf(colorId);
                        // Precondition: colorCounts must already hold one count per entry of
                        // SpeakerIconResolver.publicIconColorIds, in the same order. A colorRes
                        // missing from that list gives index -1, and set then throws.
                        colorCounts.set(finalPos, colorCounts.get(finalPos) + 1);
                    }

                    startPairing(device, true, true, SolroviaCommand.SOLROVIA_PAIR_COMMAND);
                    break;
                case LINKED_SPEAKER_SELECTION_STATE:
                    PlayFiDevice2 device2 = (PlayFiDevice2) clickedItem.getData();

                    if (ApplicationSingleton.isSpeakerReady(device2)) {
                        Toast.makeText(themedContext, R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (application.isSettingChangeInProgress(device2)) {
                        Toast.makeText(themedContext, R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (controller.isUpdateInProgress(device2)) {
                        Toast.makeText(themedContext, R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    boolean isSelected = selectedDevices.contains(device2);
                    boolean isLinkedInRedistributionSession = device2.equals(primaryDevice) || getRedistributionDevices().contains(device2);
                    if (isSelected) {
                        // Deselecting the primary, or a device outside the redistribution session,
                        // is immediate. Deselecting another redistribution member goes through
                        // checkLinkAllowed and may wait on a confirm dialog.
                        if (!isLinkedInRedistributionSession || device2.equals(primaryDevice)
                                || checkLinkAllowed(device2, false, true, SolroviaCommand.SOLROVIA_UNLINK_SPEAKER_SELECTION)) {
                            selectedDevices.remove(device2);
                        }
                    } else if (isLinkedInRedistributionSession || checkLinkAllowed(device2, true, true, SolroviaCommand.SOLROVIA_LINK_SPEAKER_SELECTION)) {
                        selectedDevices.add(device2);
                    }

                    // The list is rebuilt even when the selection did not change.
                    setListItems(buildListItems());
                    break;
                case INPUT_SOURCE_SELECTION_STATE:
                case INPUT_CHANNEL_SELECTION_STATE:
                    /* Set selection state of channel */
                    selectedInputChannel = (String) clickedItem.getData();
                    setListItems(buildListItems());
                    break;
            }
        } else if (getControlMode() == ControlMode.EDIT_STATE) {
            AppLog.debug("SessionModule", sessionId + " - onClick - " + position);

            final PlayFiDevice2 tempDevice = (PlayFiDevice2) clickedItem.getData();
            if (ApplicationSingleton.isSpeakerReady(tempDevice)) {
                Toast.makeText(themedContext, R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
                return;
            } else if (controller.isUpdateInProgress(tempDevice)) {
                Toast.makeText(themedContext, R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
                return;
            } else if (session.getType() == PlaySessionType.PLAYFI_SPOTIFY_SESSION && isOldGenDevice(tempDevice)) {
                Toast.makeText(themedContext.getApplicationContext(), R.string.Old_Gen_Device_Spotify_Not_Supported, Toast.LENGTH_SHORT).show();
                return;
            } else if (tempDevice.equals(primaryDevice)) {
                // Primary device may not be un-selected
                AppLog.info("SessionModule", sessionId + " theDevice " + tempDevice.getName() + " is the primary device");
                Toast.makeText(themedContext.getApplicationContext(), R.string.Primary_Speaker_May_Not_Be_Deselected, Toast.LENGTH_LONG).show();
            } else {
                // A device both recently paired and recently linked is still linking remotely, so
                // the click is ignored apart from the list rebuild.
                if (isRecentlyPaired(tempDevice) && isRecentlyLinked(tempDevice)) {
                    // Device is still being remotely linked
                    AppLog.info("SessionModule", sessionId + " theDevice " + tempDevice.getName() + " is currently remotely linking");
                } else {
                    boolean isLinked = session.getDevices().contains(tempDevice);
                    AppLog.info("SessionModule", sessionId + " theDevice " + tempDevice.getName() + " is linked: " + isLinked);
                    // With needCheck false, checkLinkAllowed always returns true, so a linked
                    // device is always unlinked. The else branch runs only for devices not yet in
                    // the session.
                    if (isLinked && checkLinkAllowed(tempDevice, false, false, SolroviaCommand.SOLROVIA_REMOTE_UNLINK_COMMAND)) {
                        remoteUnlinkDevice(tempDevice);
                    } else {
                        // For a redistributable device this opens a confirm dialog and returns
                        // false. The link then waits on that dialog's listener.
                        if (checkLinkAllowed(tempDevice, false, true, SolroviaCommand.SOLROVIA_REMOTE_LINK_COMMAND)) {
                            // Linking devices count as linked and unlinking devices are
                            // subtracted. For example, 12 linked plus 5 linking minus 1 unlinking
                            // gives 16, which shows the dialog and links nothing.
                            int numberOfLinkedDevices = session.getDevices().size();
                            int numberOfLinkingDevices = linkTimestamps.size();
                            int numberOfUnlinkingDevices = linkTimestamps2.size();
                            numberOfLinkedDevices += numberOfLinkingDevices;
                            AppLog.debug("SessionModule", sessionId + " numberOfLinkedDevices: " + numberOfLinkedDevices
                                    + ", numberOfUnlinkingDevices: " + numberOfUnlinkingDevices);
                            // At most 16 devices per session
                            if (numberOfLinkedDevices - numberOfUnlinkingDevices >= 16) {
                                showMaxDevicesDialog(16);
                                // Returning here also skips the list rebuild at the end of the
                                // method.
                                return;
                            } else {
                                remoteLinkDevice(tempDevice);
                            }
                        }
                    }
                }
            }

            setListItems(buildListItems());
        }
    }

    /** Helper for play/pause button */
    private boolean canTogglePlayPause(PlayFiSession playSession, boolean refresh) {
        // Every session type takes the default branch: toggling is allowed only when not
        // refreshing and the module is editable.
        switch (playSession.getType()) {
            default:
                // Every session type follows the same rule
                return !refresh && isEditable();
        }
    }

    // Cases are ordinal positions of PlaySessionType.
    private boolean hasPlayPauseControl(PlayFiSession playSession, PlaybackControlsSpec specialization) {
        final PlaySessionType type = playSession.getType();
        // These cases depend on the declaration order of PlaySessionType. Reordering or inserting
        // constants changes which types land in each branch.
        switch (type.ordinal()) {
            case 0:
            case 6:
            case 7:
                // Only Alexa and Spotify sessions that use resource commands decide by resources.
                // They show play/pause only if some resource is named "playpause", ignoring case.
                // An empty resource list gives false.
                if ((type == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION || type == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION
                        || type == PlaySessionType.PLAYFI_SPOTIFY_SESSION) && playSession.usesResourceCommands()) {
                    for (SessionResource sessionResource : playSession.getResources()) {
                        if ("playpause".equalsIgnoreCase(sessionResource.getName())) {
                            return true;
                        }
                    }
                    return false;
                }
                return specialization.hasPlayPause();
            case 9:
            case 10:
            case 11:
            case 12:
                return true;
            default:
                return specialization.hasPlayPause();
        }
    }

    // Cases are ordinal positions of PlaySessionType.
    private boolean hasPreviousControl(PlayFiSession playSession, PlaybackControlsSpec specialization) {
        final PlaySessionType type = playSession.getType();
        switch (type.ordinal()) {
            // Sessions at ordinal 0 never show a previous button, whatever the specialization
            // says.
            case 0:
                return false;
            case 6:
            case 7:
                if ((type == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION || type == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION
                        || type == PlaySessionType.PLAYFI_SPOTIFY_SESSION) && playSession.usesResourceCommands()) {
                    for (SessionResource sessionResource : playSession.getResources()) {
                        if ("previous".equalsIgnoreCase(sessionResource.getName())) {
                            return true;
                        }
                    }
                    return false;
                }
                return specialization.hasPrevious();
            case 9:
            case 10:
            case 11:
            case 12:
                return true;
            default:
                return specialization.hasPrevious();
        }
    }

    private boolean hasSessionChanged(PlayFiSession playSession) {
        // Check the session status and redraw the screen only if there's a change.
        return !TextUtils.equals(playSession.getName(), lastSessionName) || playSession.getState() != lastSessionType;
    }

    private boolean togglePlayPause(PlayFiSession playSession, boolean refresh) {
        return isActionEnabled(playSession, refresh, "playpause");
    }

    /**
     * A DeviceException is dropped here and in the two helpers below, so callers get no sign that
     * the request failed.
     */
    private void requestDeviceCommand(PlayFiDevice2 device, String command) {
        try {
            controller.setDeviceLabelName(device, command);
        } catch (PlayFiDevice2.DeviceException e) {
        }
    }

    private void requestCommandOnPrimary(PlayFiDevice2 device, String command) {
        try {
            controller.setDeviceLink(primaryDevice, device, command);
        } catch (PlayFiDevice2.DeviceException e) {
        }
    }

    private void groupWithPrimary(PlayFiDevice2 device) {
        try {
            controller.unlinkDevices(primaryDevice, device);
        } catch (PlayFiDevice2.DeviceException e) {
        }
    }

    private void showMaxDevicesDialog(int maxDeviceCount) {
        this.maxDevices = maxDeviceCount;
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setIcon(ContextCompat.getDrawable(themedContext, R.drawable.warning_icon_yellow));
        builder.setTitle(R.string.Max_Devices_in_Use);
        String warningMessage = themedContext.getText(R.string.Max_Devices_in_Use_Verbose).toString();
        // The verbose text is a format string that receives the device limit, e.g. 16.
        builder.setMessage(String.format(warningMessage, maxDevices));
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, null);
        // Dismissing the earlier dialog keeps a single max-devices warning on screen.
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
        }
        alertDialog2 = builder.create();
        alertDialog2.show();
    }

    private AlertDialog confirmDialog2;
    private PlayFiDevice2 pendingDevice;
    private SolroviaCommand pendingCommand;

    private void showConfirmDialog(final PlayFiDevice2 device, final SolroviaCommand command) {
        AlertDialog dialog = application.buildConfirmDialog(activity, device, new SessionCommandConfirmListener(this, device, command));
        // Only one confirm dialog is kept open at a time.
        if (confirmDialog2 != null) {
            confirmDialog2.dismiss();
        }

        // buildConfirmDialog may return null. The previous dialog is still dismissed, but
        // pendingDevice and pendingCommand keep their earlier values.
        confirmDialog2 = dialog;
        if (confirmDialog2 != null) {
            pendingDevice = device;
            pendingCommand = command;
            confirmDialog2.show();
        }
    }

    private boolean checkLinkAllowed(PlayFiDevice2 device, boolean skipRdCheck, boolean needCheck, SolroviaCommand command) {
        // needCheck false skips every check and allows the action. A redistributable device never
        // proceeds directly: the confirm dialog is shown and false is returned.
        if (needCheck) {
            if (isRedistributable(device)) {
                showConfirmDialog(device, command);
                return false;
            } else {
                return canLink(device);
            }
        }
        return true;
    }

    private void unlinkDevice(PlayFiDevice2 device, boolean needCheck) {
        if (checkLinkAllowed(device, false, needCheck, SolroviaCommand.SOLROVIA_UNLINK_COMMAND)) {
            // Runs only when checkLinkAllowed allows it; a confirm dialog leaves the device
            // unchanged for now.
            try {
                controller.addDeviceToZone(device, Zone.REDISTRIBUTION_ZONE);
            } catch (PlayFiDevice2.DeviceException e1) {
            }
        }
    }

    private void onLinkUnlinkResponse(String additioanlInfo) {
        AppLog.debug("SessionModule", "Link/Unlink Response received for device [" + additioanlInfo + "] in State [" + sessionState + "]");
        switch (sessionState) {
            case LINK_UNLINK_IN_PROGRESS_STATE:
            case START_REDISTRIBUTION_IN_PROGRESS_STATE:
                pendingLinkIds.remove(additioanlInfo);
                // remove is a no-op for an unknown or repeated id. If the list is already empty, a
                // stray response therefore runs the stop, unpair and wait steps again.
                if (pendingLinkIds.size() == 0) {
                    AppLog.debug("SessionModule", "Received Link/Unlink Response for all devices, about to unpair to facilitate re-edit");
                    stopLinkUnlinkTimer();
                    // Unpairing only after every pending response has arrived keeps the session
                    // paired while any link or unlink is still outstanding.
                    unpair2();
                    enterWaitingState();
                }
                break;
        }
    }

    @Override
    protected void onMasterVolumeChanged(int volume) {
        // The base class handles its part first; the new volume is then sent to the controller for
        // the whole session.
        super.onMasterVolumeChanged(volume);
        AppLog.debug("SessionModule",
                "onMasterVolumeChanged Volume [" + volume + "] Session Id [" + sessionId + "] Instance [" + this + "]");
        controller.setSessionVolume(sessionId, volume);
    }

    @Override
    protected void onSpeakerVolumeChanged(PlayFiDevice2 device, int volume) {
        super.onSpeakerVolumeChanged(device, volume);
        AppLog.debug("SessionModule",
                "onSpeakerVolumeChanged Volume [" + volume + "] Session Id [" + sessionId + "] Instance [" + this + "]");
        controller.setDeviceVolume(sessionId, device.getId(), volume);
    }

    @Override
    protected int getPreviousVolumeOfDevice(PlayFiDevice2 device) {
        AppLog.debug("SessionModule", "getPreviousVolumeOfDevice Session Id [" + sessionId + "] Instance [" + this + "]");
        return controller.getDeviceVolume(sessionId, device.getId());
    }

    @Override
    public void onSessionsUpdated(String id, String info) {
        refreshUi(false);
        refreshControls();
    }

    void updateSession(PlayFiSession playSession) {
        PlayFiSession currentSession = session;
        // && binds tighter than ||, so each type test pairs only with the state test right after
        // it. This must be computed before setSession below replaces the current session, because
        // it compares against the old one.
        boolean redraw = currentSession == null || currentSession.getType() != playSession.getType()
                || playSession.getType() == PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION
                && sessionState == ProgressState.WAITING_STATE
                || playSession.getType() == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION
                && sessionState == ProgressState.LISTENING_STATE
                || (playSession.getType() == PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION
                || playSession.getType() == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION
                || playSession.getType() == PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION)
                && isSessionActive(playSession) != isSessionActive(session);
        if (hasSessionChanged(playSession)) {
            onSessionDetailsChanged();
        }
        setSession(playSession);
        refreshUi(redraw);
    }

    private void toggleSwipeLayout(SwipeLayout layout) {
        // Other statuses, such as mid-swipe, are left alone. Posting defers the change until after
        // the current layout pass.
        if (layout.getOpenStatus() == SwipeLayout.Status.Close) {
            layout.post(new SwipeLayoutOpener(this, layout));
        } else if (layout.getOpenStatus() == SwipeLayout.Status.Open) {
            layout.post(new SwipeLayoutCloser(this, layout));
        }
    }

    @Override
    protected boolean enableMusicServiceButton(MusicService service) {
        Zone playingZone = application.getZoneForService(service.getServiceId());
        AppLog.debug(getLogTag(), "enableMusicServiceButton - " + service.getName() + ", zoneServiceIsPlaying: " + playingZone);
        // The service button is enabled only while that service is not playing in any zone.
        return playingZone == null;
    }

    @Override
    public void onStateChanged(ControlResult state, String deviceId) {
        switch (state) {
            case STATE_REDISTRIBUTION_STOP_SUCCEED:
                // The listener is removed on both success and failure of stopping redistribution.
                controller.removeStateListener((StateListener) this);
                break;
            case STATE_REDISTRIBUTION_STOP_FAILED:
                Toast.makeText(themedContext, "Stop Redistribution failed", Toast.LENGTH_SHORT).show();
                controller.removeStateListener((StateListener) this);
                handleStopRedistributionFailure();
                break;
            case STATE_RTC_PLAY_SUCCEED:
            case STATE_RTC_PAUSE_SUCCEED:
            case STATE_RTC_NEXT_TRACK_SUCCEED:
            case STATE_RTC_PREVIOUS_TRACK_SUCCEED:
            case STATE_RTC_REPEAT_SUCCEED:
            case STATE_RTC_SHUFFLE_SUCCEED:
                AppLog.debug("SessionModule", "Command [" + state + "] Succeed [" + this + "]");
                break;
            case STATE_RTC_PAUSE_FAILED:
            case STATE_RTC_PLAY_FAILED:
            case STATE_RTC_NEXT_TRACK_FAILED:
            case STATE_RTC_PREVIOUS_TRACK_FAILED:
            case STATE_RTC_REPEAT_FAILED:
            case STATE_RTC_SHUFFLE_FAILED:
                AppLog.debug("SessionModule", "Command [" + state + "] Failed [" + this + "]");
                // A failed command refreshes the playback controls so they show the real player
                // state again.
                refreshPlaybackControls(false, true);
                break;
            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED:
                // Input source results count only while this module is disabled and waiting on
                // that change; otherwise they are ignored.
                if (disabled && sessionState == ProgressState.INPUT_SOURCE_SET_PROGRESS_STATE) {
                    onInputSourceSetSucceeded();
                }
                break;
            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_FAILED:
                if (disabled && sessionState == ProgressState.INPUT_SOURCE_SET_PROGRESS_STATE) {
                    onInputSourceSetFailed();
                }
                break;
            case STATE_TV_MULTIROOM_CONNECT_FAILED:
                if (disabled) {
                    // The failed device is dropped from the connecting list. While an input source
                    // is being set, the failure handler runs instead of a plain list rebuild.
                    connectingNames.remove(deviceId);
                    if (sessionState == ProgressState.INPUT_SOURCE_SET_PROGRESS_STATE) {
                        onInputSourceSetFailed();
                        break;
                    }
                    setListItems(buildListItems());
                }
                break;
            case STATE_TV_MULTIROOM_CONNECT_SUCCEED:
                if (disabled && sessionState == ProgressState.INPUT_SOURCE_SET_PROGRESS_STATE) {
                    onInputSourceSetSucceeded();
                }
                break;
            case STATE_TV_MULTIROOM_DISCONNECT_FAILED:
                if (disabled) {
                    disconnectingNames.remove(deviceId);
                    setListItems(buildListItems());
                }
                break;
            default:
                break;
        }
    }

    enum ControlMode {
        CONTROL_STATE,
        EDIT_STATE,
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
        SOLROVIA_STOP_REMOTE_SESSION_COMMAND
    }

    protected final ApplicationSingleton application;
    private int maxDevices;
    final PlayFiController controller = PlayFiController.getInstance();
    PlayFiSession session;
    PlayFiDevice2 primaryDevice;
    String sessionId;
    protected final Activity activity;
    ProgressState sessionState;
    private String lastSessionName;
    private int lastSessionType;
    private boolean disabled;
    private AlertDialog alertDialog2;
    private AlertDialog infoDialog;
    private AlertDialog promptDialog;
    private LinkingCounterTask linkTimer;
    ArrayList<String> connectingNames = new ArrayList<>();
    ArrayList<String> disconnectingNames = new ArrayList<>();
    ArrayList<String> pendingLinkIds = new ArrayList<>();
    /**
     * Entries count as devices currently linking when the session size is checked.
     */
    private final HashMap<String, Long> linkTimestamps = new HashMap<>();
    /**
     * Entries count as devices currently unlinking when the session size is checked.
     */
    private final HashMap<String, Long> linkTimestamps2 = new HashMap<>();
    ArrayList<String> inputChannelList = new ArrayList<>();
    /**
     * contains and remove match devices by equals, so a device appears at most once through the
     * click toggle.
     */
    List<PlayFiDevice2> selectedDevices = new ArrayList<>();
    private final View.OnClickListener clickListener = new SessionVaClickListener(this);
    private SpeakerIconResolver editDialog;
    /** Selected input channel. */
    String selectedInputChannel;
}
