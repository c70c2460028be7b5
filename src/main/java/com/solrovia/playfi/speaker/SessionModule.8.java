package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.SessionResource;
import com.solrovia.playfi.sdk.controller.StateListener;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.update.UpdateInfo;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.speaker.controls.SpeakerListItem;
import com.solrovia.playfi.speaker.controls.PlaybackControlsSpec;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

class SessionModule extends BaseModule implements ResultCallback, PairingEventListener, StateListener {
    private androidx.appcompat.app.k mLinkDialog;
    private androidx.appcompat.app.k mUnlinkDialog;
    private androidx.appcompat.app.k mUpdateDialog;
    private SolroviaCommand pendingCommand;
    private UpdateInfo mUpdateInfo;
    private androidx.appcompat.app.k mErrorDialog;
    private androidx.appcompat.app.k mConfirmDialog;
    /**
     * Timestamp of the last user action.
     */
    private long lastActionTime;
    PlayFiSession session;
    private boolean controlsEnabled;
    PlayFiDevice2 primaryDevice;
    String selectedInputChannel;
    TextView mTitleTextView;
    private ImageView mIconImageView;
    private androidx.appcompat.app.k mProgressDialog;

    protected final Activity mActivity;
    protected final ApplicationSingleton mApp;

    final PlayFiController controller = PlayFiController.getInstance();
    final UpdateManager mUpdateManager = UpdateManager.getInstance();

    String sessionId;

    /**
     * Listener for the "Change" header text view.
     */
    private final View.OnClickListener clickListener = new HeaderClickListener(this);

    /**
     * Time used to hold off the Spotify next/previous workaround.
     */
    long lastTransportTime = 0;

    /**
     * List of PlayFi devices.
     */
    List<PlayFiDevice2> selectedDevices = new ArrayList<>();

    /**
     * Ids of link/unlink requests still waiting for an acknowledgement. Cleared when the linking
     * counter runs out.
     */
    ArrayList<String> pendingLinkIds = new ArrayList<>();

    /**
     * connecting, disconnecting and active lists hold device ids. One device should sit in at most
     * one of connecting and disconnecting at a time.
     */
    ArrayList<String> connectingNames = new ArrayList<>();
    ArrayList<String> disconnectingNames = new ArrayList<>();
    ArrayList<String> activeNames = new ArrayList<>();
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

    enum ControlMode {
        CONTROL_STATE,
        EDIT_STATE
    }

    /**
     * Shows the view that belongs to the given state.
     */
    private void onStateChanged(ProgressState state, boolean refresh) {
        switch (state) {
            case PAIRING_IN_PROGRESS_STATE:
            case INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE:
            case LINK_UNLINK_IN_PROGRESS_STATE:
            case START_REDISTRIBUTION_IN_PROGRESS_STATE:
            case INPUT_SOURCE_SET_PROGRESS_STATE:
            case INPUT_SOURCE_FETCH_PROGRESS_STATE:
            case WAITING_STATE:
            case LISTENING_STATE:
                showProgressView();
                break;
            case INPUT_CHANNEL_SELECTION_STATE:
                showInputChannelSelection();
                break;
            case LINKED_SPEAKER_SELECTION_STATE:
                showLinkedSpeakerSelection(refresh);
                break;
            case PRIMARY_SPEAKER_SELECTION_STATE:
                showPrimarySpeakerSelection();
                break;
            case INPUT_SOURCE_SELECTION_STATE:
                showInputSourceSelection();
                break;
            case SOURCE_SPEAKER_SELECTION_STATE:
                showSourceSpeakerSelection();
                break;
            case DESTINATION_SPEAKER_SELECTION_STATE:
                showDestinationSpeakerSelection();
                break;
            default:
                break;
        }
    }

    private class RemoteLinkingTask extends BackgroundTask<Void, Void, Boolean> {

        private final boolean linking;
        private final PlayFiDevice2 device, target;

        RemoteLinkingTask(boolean linking, PlayFiDevice2 device, PlayFiDevice2 target) {
            this.linking = linking;
            this.device = device;
            this.target = target;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean success = false;
            if (linking) {
                try {
                    success = controller.remoteLinkDevice(device, target);
                    AppLog.debug("SessionModule", sessionId + " - remoteLinkDevice success: " + success);
                    // clear it out if fails
                    if (!success) clearPairedTimestamp(target);
                } catch (PlayFiDevice2.DeviceException e) {
                    AppLog.error("SessionModule", sessionId + " - Exception on RemoteLinkingTask - remoteLinkDevice",  e);
                }
            } else {
                try {
                    success = controller.remoteUnlinkDevice(device, target);
                    AppLog.debug("SessionModule", sessionId + " - remoteUnlinkDevice success: " + success);
                    // clear it out if fails
                    if (!success) clearLinkedTimestamp(target);
                } catch (PlayFiDevice2.DeviceException e) {
                    AppLog.error("SessionModule", sessionId + " - Exception on RemoteLinkingTask - remoteUnlinkDevice",  e);
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // refresh the list when the request failed
            if (!success) setListItems(buildListItems());
        }
    }

    private static class DeviceEntry {
        private final PlayFiDevice2 device;
        private final int colorRes;

        DeviceEntry(PlayFiDevice2 device, int colorRes) {
            this.device = device;
            this.colorRes = colorRes;
        }
    }

    static class PlayFiDeviceWrapper implements Parcelable {

        final PlayFiDevice2 device;

        PlayFiDeviceWrapper(PlayFiDevice2 device) {
            this.device = device;
        }

        @Override
        public int describeContents() {
            // 0 because the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The device is written with writeSerializable, so reading it back relies on
            // PlayFiDevice2 staying serializable and on the creator reading the same single value.
            dest.writeSerializable(device);
        }

        public final static Creator<PlayFiDeviceWrapper> CREATOR = new PlayFiDeviceWrapperCreator();
    }

    /**
     * Arrays of active / selected input channels.
     */
    ArrayList<String> inputChannelList = new ArrayList<>();

    private boolean isSessionActive(PlaybackSource playbackSource, PlaySessionType playSessionType) {
        // && binds tighter than ||, so a session counts as active with any real source (not null,
        // not NO_MUSIC_SOURCE), or with one of the listed types whatever its source.
        return playbackSource != null && playbackSource != PlaybackSource.NO_MUSIC_SOURCE
                || playSessionType == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION
                || playSessionType == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION
                || playSessionType == PlaySessionType.PLAYFI_QPLAY_DMR_SESSION
                || playSessionType == PlaySessionType.PLAYFI_DMR_SESSION
                || playSessionType == PlaySessionType.PLAYFI_AIRPLAY2_SESSION
                || playSessionType == PlaySessionType.PLAYFI_GOOGLE_CAST_SESSION;
    }

    /**
     * Returns whether the next control is shown for this session.
     * @param spec PlaybackControlsSpec for this app session
     * @return is this control is available
     */
    private boolean canSkipForward(PlayFiSession activeSession, PlaybackControlsSpec spec) {
        PlaySessionType playSessionType = activeSession.getSessionType();
        int ordinal = playSessionType.ordinal();
        // The cases are PlaySessionType ordinals, not named constants, so reordering or inserting
        // enum values silently changes which branch a session type takes. Ordinal 0 never shows
        // next, and 9 to 12 always show it.
        switch (ordinal) {
            case 0:
                return false;
            case 6:
            case 7:
                // Inside the ordinal 6/7 branch, the three named session types with resources show
                // next only if some resource's action equals "next", ignoring case. Any other type
                // here, or one with no resources, falls back to the spec.
                if ((playSessionType == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION ||
                        playSessionType == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION ||
                        playSessionType == PlaySessionType.PLAYFI_SPOTIFY_SESSION) && activeSession.hasSessionResources()) {
                    for (SessionResource sessionResource : activeSession.getSessionResources()) {
                        if ("next".equalsIgnoreCase(sessionResource.getAction())) {
                            return true;
                        }
                    }
                    return false;
                }
                return spec.supportsNext();
            case 9:
            case 10:
            case 11:
            case 12:
                return true;
            default:
                return spec.supportsNext();
        }
    }

    private boolean isNextEnabled(PlayFiSession session, boolean isControlled) {
        return isActionEnabled(session, isControlled, "next");
    }

    private boolean isActionEnabled(PlayFiSession session, boolean isControlled, String action) {
        PlaySessionType playSessionType = session.getSessionType();
        boolean isActionEnabled = true;
        // Only Spotify and the two Alexa types consult session resources; every other type skips
        // the switch and keeps isActionEnabled true.
        switch (playSessionType) {
            case PLAYFI_SPOTIFY_SESSION:
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
                if ((playSessionType == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION ||
                        playSessionType == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION ||
                        playSessionType == PlaySessionType.PLAYFI_SPOTIFY_SESSION) && session.hasSessionResources()) {
                    for (SessionResource sessionResource : session.getSessionResources()) {
                        if (action.equalsIgnoreCase(sessionResource.getAction())) {
                            isActionEnabled = sessionResource.isEnabled();
                            break;
                        }
                    }
                }
        }
        // The action is disabled whenever isControlled is true, the module is not editable, or a
        // matching resource reports it disabled. With no matching resource the flag stays true, so
        // the first two tests decide.
        return isControlled || !isEditable() || !isActionEnabled ? false : true;
    }

    @Override
    protected boolean isRedistributionSupported() {
        return false;
    }

    private int getButtonColorRes(PlaySessionType playSessionType, boolean isEnabled) {
        // Spotify buttons are white when enabled, and every other type's are black; each has its
        // own disabled color.
        switch (playSessionType) {
            case PLAYFI_SPOTIFY_SESSION:
                return isEnabled ? android.R.color.white : R.color.modular_spotify_transport_control_disabled;
            default:
                return isEnabled ? android.R.color.black : R.color.modular_remote_transport_control_disabled;
        }
    }

    /**
     * Updates transport controls to latest state and sets correct click listeners.
     * @param view Current main view
     * @param isControlled Passed on to the checks that enable each control
     */
    private void updateTransportControls(View view, final boolean isControlled) {
        boolean should_hide = false;
        View playbackControlLayout = view.findViewById(R.id.playback_controls_layout);
        // Controls stay visible when the session is not playback-controllable only for the QPlay
        // DMR, DMR, AirPlay 2 and Google Cast types; every other uncontrollable session hides the
        // whole layout.
        if (!session.isPlaybackControllable() && session.getSessionType() != PlaySessionType.PLAYFI_QPLAY_DMR_SESSION && session.getSessionType() != PlaySessionType.PLAYFI_DMR_SESSION && session.getSessionType() != PlaySessionType.PLAYFI_AIRPLAY2_SESSION && session.getSessionType() != PlaySessionType.PLAYFI_GOOGLE_CAST_SESSION) {
            should_hide = true;
        } else {
            controlsEnabled = isControlled;
            // This runs on every refresh that reaches this branch, so the listener is registered
            // again each time.
            controller.registerStateListener((StateListener) this);
            String source = session.getAudioSource();
            PlaybackSource playbackSource;
            // A source string PlaybackSource does not recognise is treated as
            // EXTERNAL_STREAMING_MEDIA, so such sessions still get a spec and controls.
            if (PlaybackSource.fromString(source) != null) {
                playbackSource = PlaybackSource.fromString(source);
            } else {
                playbackSource = PlaybackSource.EXTERNAL_STREAMING_MEDIA;
            }

            AppLog.debug("SessionModule", "Audio Source [" + playbackSource + "], Str [" + source +"], Session Type [" + session.getSessionType() + "]");

            if (isSessionActive(playbackSource, session.getSessionType())) {
                final PlayFiDevice2 selectedDevice = session.getPrimaryDevice();

                final PlaySessionType playSessionType = session.getSessionType();

                final ImageButton prev = (ImageButton) playbackControlLayout.findViewById(R.id.previous_button);
                final ImageButton next = (ImageButton) playbackControlLayout.findViewById(R.id.forward_button);
                final ImageButton playPause = (ImageButton) playbackControlLayout.findViewById(R.id.play_pause_button);
                ImageButton repeat = (ImageButton) playbackControlLayout.findViewById(R.id.repeat_button);
                ImageButton shuffle = (ImageButton) playbackControlLayout.findViewById(R.id.shuffle_button);
                // Forward is always disabled for iHeartRadio live radio, whatever the session
                // resources say.
                final boolean forwardEnabled = (playbackSource != PlaybackSource.IHEARTRADIO_LIVE_RADIO && isNextEnabled(session, isControlled));
                final boolean playPauseEnabled = togglePlayPause(session, isControlled);
                final boolean prevEnabled = isPrevEnabled(session, isControlled);
                final boolean shuffleEnabled = isShuffleEnabled(session, isControlled);
                final boolean repeatEnabled = isSessionAllowed(session, isControlled);

                // set enabled/disabled status for buttons
                next.setEnabled(forwardEnabled);
                playPause.setEnabled(playPauseEnabled);
                prev.setEnabled(prevEnabled);
                shuffle.setEnabled(shuffleEnabled);
                repeat.setEnabled(repeatEnabled);

                // Spotify: keep next / previous pressable once a second has passed since the last transport action
                if (!forwardEnabled && !prevEnabled && session.getSessionType() == PlaySessionType.PLAYFI_SPOTIFY_SESSION
                        && SystemClock.elapsedRealtime() - lastTransportTime > 1000L) {
                    next.setEnabled(true);
                    prev.setEnabled(true);
                }

                next.setColorFilter(ContextCompat.getColor(themedContext, getButtonColorRes(playSessionType, forwardEnabled)));
                playPause.setColorFilter(ContextCompat.getColor(themedContext, getButtonColorRes(playSessionType, playPauseEnabled)));
                prev.setColorFilter(ContextCompat.getColor(themedContext, getButtonColorRes(playSessionType, prevEnabled)));
                shuffle.setColorFilter(ContextCompat.getColor(themedContext, getButtonColorRes(playSessionType, shuffleEnabled)));
                repeat.setColorFilter(ContextCompat.getColor(themedContext, getButtonColorRes(playSessionType, repeatEnabled)));

                final PlaybackControlsSpec spec = mApp.getPlaybackControlsSpec(playbackSource, true, playSessionType);

                if (hasPreviousControl(session, spec)) {
                    prev.setImageResource(spec.getPreviousIconRes());
                    prev.setVisibility(View.VISIBLE);
                } else {
                    prev.setVisibility(View.GONE);
                }
                if (canSkipForward(session, spec)) {
                    next.setImageResource(spec.getNextIconRes());
                    next.setVisibility(View.VISIBLE);
                } else {
                    next.setVisibility(View.GONE);
                }
                if (hasPlayPauseControl(session, spec)) {
                    playPause.setImageResource(spec.getPlayPauseIconRes());
                    playPause.setVisibility(View.VISIBLE);
                    playPause.setSelected(session.getPlaybackState() == PlayFiSession.PlaybackState.PLAYING);
                } else {
                    playPause.setVisibility(View.GONE);
                }
                // Repeat and shuffle are always hidden here, though their enabled state, tint and
                // listeners are still set above and below.
                repeat.setVisibility(View.GONE);
                shuffle.setVisibility(View.GONE);

                prev.setOnClickListener(new SessionTouchListener(this, forwardEnabled, prevEnabled, selectedDevice, view));
                next.setOnClickListener(new SessionNextClickListener(this, forwardEnabled, prevEnabled, selectedDevice, view));
                playPause.setOnClickListener(new PlayPauseClickListener(this, selectedDevice, playPause, view));
                repeat.setOnClickListener(new DeviceActionClickListener(this, selectedDevice, view));
                shuffle.setOnClickListener(new SessionClickListener(this, selectedDevice, view));
            } else {
                should_hide = true;
            }
        }

        if (should_hide) {
            playbackControlLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSessionEnded() {
    }

    @Override
    protected boolean supportsMultiroom() {
        return false;
    }

    @Override
    protected boolean isMultiroomAllowed() {
        return true;
    }

    @Override
    protected boolean supportsPairing() {
        return false;
    }

    /**
     * Waits up to 60 seconds for link/unlink acknowledgements. When the time runs out,
     * forces unpairing and enters the waiting state (see {@link #enterWaitingState()}).
     */
    private class LinkingCounterTask extends BackgroundTask<Void, Void, Void> {

        /**
         * Elapsed ticks, set at construction so a restarted counter can resume from an earlier
         * count.
         */
        private int count = 0;

        LinkingCounterTask(int i) {
            this.count = i;
        }

        int getCount(){
            return this.count;
        }

        @Override
        protected Void doInBackground(Void... v) {
            // The count starts at the constructor value and ticks about once a second up to 60.
            // Starting at 0 waits about 60 s, starting at 45 about 15 s.
            while (!this.isCancelled() && this.count < 60) {
                try {
                    AppLog.verbose(getSessionId(), "LinkingCounterTask - Thread.sleep: " + this.count);
                    Thread.sleep(1000L);
                } catch(InterruptedException e)
                {}
                this.count +=1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // if still didnt receive a response on any of the link/unlink requests, force unpair/enter waiting state
            AppLog.debug("SessionModule", "Didn't receive ack for all link/unlink requests, force unpair to enable redistribution");
            // Order matters: pending ids are dropped and the timer stopped before unpairing, so no
            // late acknowledgement is matched against the old requests.
            this.count = 0;
            pendingLinkIds.clear();
            stopLinkUnlinkTimer();
            unpair2();
            enterWaitingState();
        }
    }

    /**
     * Waits up to 25 seconds for pairing. When the time runs out, pairing is reported as failed
     * and the module returns to primary speaker selection or to the waiting state.
     */
    private class PairingCounterTask extends BackgroundTask<Void, Void, Void> {

        private int count = 0;

        PairingCounterTask(int i) {
            this.count = i;
        }

        int getCount(){
            return this.count;
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Same scheme as the linking counter with a limit of 25 ticks, about 25 s from a start
            // of 0.
            while (!this.isCancelled() && this.count < 25) {
                try {
                    AppLog.verbose(getSessionId(), "PairingCounterTask - Counter [" + this.count +"] Instance [" + SessionModule.this +"]");
                    Thread.sleep(1000L);
                } catch(InterruptedException e)
                {}
                this.count +=1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Show pairing failed toast
            AppLog.debug("SessionModule", "Pairing failed [" + sessionId+ "], Instance [" + this +"], Object [" + this + "]");
            Toast.makeText(themedContext,
                    R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();
            this.count = 0; // safeguard to ensure counter is set to 0
            stopPairingTimer(); // canceling any pending pairing timers
            unpair2();
            selectedInputChannel = null;
            inputChannelList.clear();
            // With no session there is nothing to wait on, so the primary device is cleared and
            // selection starts over; otherwise the module waits.
            if (session == null) {
                primaryDevice = null;
                onStateChanged(ProgressState.PRIMARY_SPEAKER_SELECTION_STATE, false);
            } else {
                enterWaitingState();
            }
        }
    }

    /**
     * Screen states; each one carries the theme used while it is shown.
     */
    enum ProgressState {

        PRIMARY_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Redistribution),

        PAIRING_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),

        INPUT_CHANNEL_SELECTION_STATE(R.style.Theme_Modular_Redistribution),

        INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),

        LINKED_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Redistribution),

        START_REDISTRIBUTION_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),
        LINK_UNLINK_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),

        WAITING_STATE(R.style.Theme_Modular_Redistribution),

        DISCOVERED_STATE(R.style.Theme_Modular_Redistribution),

        SOURCE_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Multiroom),

        INPUT_SOURCE_FETCH_PROGRESS_STATE(R.style.Theme_Modular_Multiroom),

        INPUT_SOURCE_SELECTION_STATE(R.style.Theme_Modular_Multiroom),

        INPUT_SOURCE_SET_PROGRESS_STATE(R.style.Theme_Modular_Multiroom),

        DESTINATION_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Multiroom),

        LISTENING_STATE(R.style.Theme_Modular_Multiroom);

        private final int themeRes;

        ProgressState (int resId) {
            themeRes = resId;
        }

        int getThemeResId() {
            return themeRes;
        }
    }

    /**
     * Shows the control view or the edit view for the given mode.
     */
    private void onViewModeChanged(ControlMode mode) {
        switch (mode) {
            case CONTROL_STATE:
                showControlState();
                break;
            case EDIT_STATE:
                showEditState();
                break;
        }
    }

    private void updateHeaderText(ControlMode mode, TextView playerNameTextView, TextView changeTextView, TextView headerTextView, boolean isConnecting, boolean hasSelectedDevice, boolean shouldShowUpdate, int normalColorRes) {
        // A null mode is handled as control mode.
        if (mode == null) mode = ControlMode.CONTROL_STATE;
        switch (mode) {
            case CONTROL_STATE:
                changeTextView.setVisibility(View.VISIBLE);
                headerTextView.setVisibility(View.GONE);
                setEditMode(false);
                if (isConnecting) {
                    if (shouldShowUpdate)
                        changeTextView.setTextColor(ContextCompat.getColor(themedContext, R.color.modular_remote_linking_update_required));
                    else
                        changeTextView.setTextColor(ContextCompat.getColor(themedContext, normalColorRes));
                } else if (hasSelectedDevice) {
                    changeTextView.setTextColor(ContextCompat.getColor(themedContext, normalColorRes));
                }
                break;
            case EDIT_STATE:
                playerNameTextView.setText(R.string.Add_Remove_Speakers);
                changeTextView.setVisibility(View.GONE);
                headerTextView.setVisibility(View.VISIBLE);
                setEditMode(true);
                break;
        }
    }

    /**
     * In edit mode only the primary device and the devices linked to the session are selectable.
     * @param item Item to check.
     * @param position Position to check.
     * @return True if selectable, either false.
     */
    @Override
    protected boolean isSelectable(SpeakerListItem item, int position) {

        if (getControlMode() == ControlMode.EDIT_STATE) {
            PlayFiDevice2 device = (PlayFiDevice2) item.getData();
            // A null device, or any mode other than edit, falls back to the base rule. In edit
            // mode with a device, session must not be null here.
            if (device != null)
                return device.equals(primaryDevice) || session.getLinkedDevices().contains(device);
        }

        return super.isSelectable(item, position);
    }

    private void toggleDeviceLink(PlayFiDevice2 device, String server){

        // The tracking lists are keyed by device id, not display name, despite their names.
        String deviceName = device.getDeviceId();

        // An unlink in flight is checked before a link in flight, and both are checked before the
        // active list, so a device in flux ignores further taps.
        if (disconnectingNames.contains(deviceName)){
            Toast.makeText(themedContext, "Device [" + device.getName() + "] " + "is being unlinked", Toast.LENGTH_SHORT).show();
            return;
        }

        if (connectingNames.contains(deviceName)){
            Toast.makeText(themedContext, "Device [" + device.getName() + "] " + "is being linked", Toast.LENGTH_SHORT).show();
            return;
        }

        if (activeNames.contains(deviceName)) {
            // currently linked: request the unlink and track the device as disconnecting
            groupWithPrimary(device);
            disconnectingNames.add(device.getDeviceId());
            setListItems(buildListItems());
        }
        else {
            // request the link and track the device as connecting
            if (activeNames.size() + connectingNames.size() >= 4) {
                Toast.makeText(themedContext, "Tv Multiroom feature supports only 4 devices", Toast.LENGTH_SHORT).show();
                return;
            }

            requestCommandOnPrimary(device, server);
            connectingNames.add(deviceName);
            setListItems(buildListItems());
        }
    }
}
