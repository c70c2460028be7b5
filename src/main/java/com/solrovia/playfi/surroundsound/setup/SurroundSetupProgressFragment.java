package com.solrovia.playfi.surroundsound.setup;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.DeviceListListener;
import com.solrovia.playfi.sdk.controller.GroupEntry;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundUtils;
import com.solrovia.playfi.surroundsound.SurroundUtils.SurroundDialogType;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.Expandable;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common functionality across surround sound setup page.
 */
public abstract class SurroundSetupProgressFragment extends Fragment implements PairingEventListener, DeviceListListener, PlayerListener, PlayerStateListener, Expandable {

    /** Enumerated setup states. */
    enum SetupState {
        /** Setting up, first state with 0 to 90% progress. */
        SETUP_INITIAL_0_90_PROGRESS_STATE,
        /** Setting up, second progress state. */
        SETUP_INITIAL_90_PROGRESS_STATE,
        /** Setup is taking longer than expected. */
        SETUP_CONGESTED_STATE,
        /** Retry state with a restarted progress bar. */
        SETUP_RETRY_STATE_0_90_STATE,
        /** Failed state, first error state. */
        SETUP_FAIL_REAR_RESET_STATE,
        /** Troubleshooting page error state. */
        SETUP_TROUBLESHOOT_STATE,
        /** Successfully finished setup state. */
        SETUP_COMPLETE_STATE,
        /** Failed state, final error state. */
        SETUP_FAIL_ABORT_RETRY_STATE,
    }

    /** Map containing, state and time in seconds before moving to the next state, -1 for none. **/
    static final Map<SetupState, Integer> stateDelays = new HashMap<>();
    static {
        // Seconds each state lasts before timeoutRunnable moves on. Along the whole chain that is
        // 60 + 15 + 15 + 60 + 60 = 210 seconds from setup start to SETUP_TROUBLESHOOT_STATE. The
        // first value matches the 60000 ms default of pendingDuration used by the progress
        // animation.
        stateDelays.put(SetupState.SETUP_INITIAL_0_90_PROGRESS_STATE, 60);
        stateDelays.put(SetupState.SETUP_INITIAL_90_PROGRESS_STATE, 15);
        stateDelays.put(SetupState.SETUP_CONGESTED_STATE, 15);
        stateDelays.put(SetupState.SETUP_RETRY_STATE_0_90_STATE, 60);
        stateDelays.put(SetupState.SETUP_FAIL_REAR_RESET_STATE, 60);
        stateDelays.put(SetupState.SETUP_COMPLETE_STATE, -1);
        stateDelays.put(SetupState.SETUP_FAIL_ABORT_RETRY_STATE, -1);
        stateDelays.put(SetupState.SETUP_TROUBLESHOOT_STATE, -1);
    }

    /** Map containing, state and corresponding next state. **/
    static final Map<SetupState, SetupState> nextStates = new HashMap<>();
    static {
        // Linear chain of automatic transitions. SETUP_FAIL_ABORT_RETRY_STATE is never reached
        // through it; only a restored rear channel in handleConnectState enters it.
        nextStates.put(SetupState.SETUP_INITIAL_0_90_PROGRESS_STATE, SetupState.SETUP_INITIAL_90_PROGRESS_STATE);
        nextStates.put(SetupState.SETUP_INITIAL_90_PROGRESS_STATE, SetupState.SETUP_CONGESTED_STATE);
        nextStates.put(SetupState.SETUP_CONGESTED_STATE, SetupState.SETUP_RETRY_STATE_0_90_STATE);
        nextStates.put(SetupState.SETUP_RETRY_STATE_0_90_STATE, SetupState.SETUP_FAIL_REAR_RESET_STATE);
        nextStates.put(SetupState.SETUP_FAIL_REAR_RESET_STATE, SetupState.SETUP_TROUBLESHOOT_STATE);

    }

    /** Logging tag. */
    final String logTag = getLogTag();

    /** Handler for thread callbacks. */
    Handler handler = new Handler(Looper.getMainLooper());

    /** Broadcast manager for sending broadcasts. */
    private LocalBroadcastManager broadcastManager;

    /** Play-Fi controller. */
    private PlayFiController controller;

    /** Player manager used to perform audio playback. */
    private PlayerManager player;

    /** Actions to run on the next resume. */
    private List<Runnable> pendingActions = new ArrayList<>();

    /** True while pairing is in progress. */
    private boolean setupInProgress;

    /** Background task for pairing. */
    private PairingCounterTask pairingTask;

    /** List of speakers. **/
    List<SpeakerType> speakers;

    /** Map for loading Pulse Speaker drawables. */
    Map<SpeakerType, Drawable> speakerDrawables = new HashMap<>();

    /** View Elements. */
    ImageView setupImage;
    private TextView setupText;
    private TextView setupBottomText;
    private View progressBarContainer;
    private ProgressBar progressBar;
    private View buttonCheckContainer;
    Button doneButton;
    private View doneCheckMark;

    /** Property animation for progress bar. */
    private ObjectAnimator progressAnimator;

    /** Setup screen action bar. */
    private ActionBar actionBar;

    /** Current Setup State. */
    SetupState currentState = SetupState.SETUP_INITIAL_0_90_PROGRESS_STATE;

    /** Alert Dialog for leave setup and source switch warning dialog. */
    private AlertDialog alertDialog;

    /** Saved dialog type for rotation. */
    private SurroundDialogType dialogType;

    /** True if we show the source switch warning dialog during setup. */
    private boolean sourceSwitchWarningShown;

    /** True if source switch operation happened during setup. */
    private boolean sourceSwitchPending;

    /** Time in milliseconds when the property animation was playing, it can be restored across device rotations. **/
    private long playAnimationTime;

    /** Value showing the current amount of progress. */
    private int progressValue;

    /** Pending duration for the progress bar. */
    private long pendingDuration;

    /** Pulse highlight animation color. */
    int pulseColor;

    /** Icon drawables, the first one holds the default icon. */
    Drawable[] iconDrawables = new Drawable[2];

    /** Themed context for view. */
    Context themedContext;

    /** Soft reference to cached bitmap. */
    private SoftReference<Bitmap> cachedBitmap = new SoftReference<>(null);

    /** Pulses the setup image while setup is in progress. */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Toggle the pulse highlight on the default icon
            boolean highlighted = Boolean.TRUE.equals(setupImage.getTag());
            // mutate() gives this drawable its own state, so the color filter does not change
            // other drawables loaded from the same resource.
            Drawable icon = iconDrawables[0].mutate();
            if(highlighted) {
                icon.clearColorFilter();
            } else {
                icon.setColorFilter(pulseColor, PorterDuff.Mode.SRC_IN);
            }
            setupImage.setImageDrawable(icon);
            // The view tag holds the highlight flag, shared with failureRunnable. Flipping every
            // 1000 ms gives one on/off cycle every 2 seconds.
            setupImage.setTag(!highlighted);
            setupImage.postDelayed(this, 1000);
        }
    };

    /** Pulses the speaker highlights while the rear speakers are reset. */
    private final Runnable failureRunnable = new Runnable() {
        @Override
        public void run() {
            boolean highlighted = Boolean.TRUE.equals(setupImage.getTag());
            for(Drawable drawable : speakerDrawables.values()) {
                if(highlighted) {
                    ((TransitionDrawable) drawable).reverseTransition(1000);
                } else {
                    ((TransitionDrawable) drawable).startTransition(1000);
                }
            }
            setupImage.setTag(!highlighted);
            setupImage.postDelayed(this, 1000);
        }
    };

    /** Moves to the next setup state when the current one times out. */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Terminal states (complete, abort-retry, troubleshoot) have no entry in nextStates,
            // so a late timeout leaves them unchanged.
            SetupState nextState = nextStates.get(currentState);
            if(nextState == null) {
                return;
            }
            currentState = nextState;

            // Entering the state may already end the setup
            if(handleStateEntered(currentState)) {
                // If entering the rear reset state finds the rear channel already restored,
                // handleConnectState has already moved to SETUP_FAIL_ABORT_RETRY_STATE and drawn
                // it. Returning here keeps that view and schedules no further timeout.
                return;
            }

            // While not resumed the view is left alone; onResume redraws currentState.
            if(isResumed()) {
                updateStateView(currentState, -1, false);
            }

            // Every state needs an entry in stateDelays, because the value is unboxed to int and a
            // missing one would throw. -1 ends the chain. Otherwise the next timeout is scheduled
            // even while not resumed, so the timeline keeps running and onResume draws whichever
            // state was reached.
            int delay = stateDelays.get(currentState);
            if(delay != -1) {
                handler.postDelayed(this, delay * 1000);
            }
        }
    };

    /**
     * AsyncTask to handle Pairing execution.
     */
    private class PairingCounterTask extends BackgroundTask<Void, Void, Void> {
        private final int maxAttempts;
        private final InputSource2 source;
        private PlayFiDevice2 device;
        private int counter = 0;

        PairingCounterTask(PlayFiDevice2 device, InputSource2 source, int timeoutInSeconds) {
            this.device = device;
            this.source = source;
            // Polling runs once per second, so the timeout in seconds doubles as the attempt
            // count: 25 polls for the rear channel, 6 for Zone 3.
            this.maxAttempts = timeoutInSeconds;
        }

        @Override
        protected void onPreExecute() {
            setupInProgress = true;
            AppLog.info(logTag, "Pair request for Source [" + source + "], Device [" + device.getDisplayName() + "]");
            try {
                switch (source) {
                    case REAR_CHANNEL:
                        controller.pair(device, InputSource2.REAR_CHANNEL);
                        break;
                    case PLAY_FI:
                        controller.pair(device, Zone.ZONE_3, InputSource2.PLAY_FI);
                        break;
                    default:
                        // Only REAR_CHANNEL and PLAY_FI are handled; any other source fails here
                        // before polling starts.
                        throw new UnsupportedOperationException("Source [" + source + "not supported");
                }
            } catch (PlayFiDevice2.DeviceException ex) {
                // Ignored, a failed pairing is reported when the counter runs out
            }
        }

        @Override
        protected Void doInBackground(final Void... params) {
            boolean success = false;

            // Check every 1 second has RearChannel or Play Fi been successfully paired
            while (!isCancelled() && counter < maxAttempts) {
                try {
                    AppLog.debug(logTag, "PairingCounterTask - Source [" + source + "] Counter [" + counter + "]");
                    // If the sleep is interrupted, the loop condition still re-checks isCancelled
                    // and the poll count.
                    Thread.sleep(1000);
                } catch (InterruptedException ignore) {
                }

                switch (source) {
                    case REAR_CHANNEL:
                        success = controller.isZonePaired(Zone.REAR_CHANNEL_ZONE);
                        break;
                    case PLAY_FI:
                        success = controller.isZonePaired(Zone.ZONE_3);
                        break;
                    default:
                        break;
                }
                if (success) {
                    // Once paired, cancel task
                    AppLog.debug(logTag, "Paired to device [" + device + "] Source [" + source + "] Cancel PairingCounterTask");
                    cancel(true);
                }
                counter++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid) {
            AppLog.debug(logTag, "Pairing failed [" + this + "]");
            // Reset Counter
            counter = 0;

            cancelPairingTask();

            switch (source) {
                case REAR_CHANNEL:
                    // Pairing failed, navigate back to the surround sound list.
                    Toast.makeText(themedContext, R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();
                    // A failed rear pairing drops the zone and leaves the page. It also clears
                    // setupInProgress, so back navigation works again.
                    unpairZoneAndSearch(Zone.REAR_CHANNEL_ZONE);
                    popToSurroundSoundList();
                    stopProgressCallbacks();
                    break;
                case PLAY_FI:
                    // A failed Zone 3 pairing still ends in the complete state. The rear channel
                    // has already connected at this point, so only the play test is skipped.
                    AppLog.debug(logTag, "Pair to Play failed, move to final state");
                    completeSetup();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks whether all required devices are back on the network.
     *
     * @return true if the rear channel has been restored.
     */
    private boolean checkRestoredPairing() {
        // Retrieve all PlayFi devices
        List<PlayFiDevice2> devices = controller.getDevicesBySource(InputSource2.PLAY_FI);

        // Get Names of the discovered devices
        List<String> names = new ArrayList<>();
        for(PlayFiDevice2 serverDevice : devices) {
            // getName() values, not display names, are compared against getRequiredNames().
            names.add(serverDevice.getName());
        }

        if(containsAllRequiredNames(names)) {
            // All required devices are back
            handleConnectState(ControllerEvent.STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED);
            return true;
        }
        return false;
    }

    /**
     * Checks whether the group of the current device holds all required channels.
     *
     * @param groups the groups currently known by the controller.
     *
     * @return true if all required channels are paired to the current device.
     */
    private boolean checkPairedDevices(List<? extends GroupEntry> groups) {
        for(GroupEntry entry : groups) {
            // Only the group named after the current device is checked, and only the first such
            // group.
            if(entry.getName().equals(getCurrentDevice().getName())) {
                List<ChannelInfo> channelInfos = entry.getChannels();
                List<String> deviceNames = new ArrayList<>();

                // Fill in a List of the Channels paired to that Player
                for(ChannelInfo channelInfo : channelInfos) {
                    deviceNames.add(channelInfo.getName());
                }

                // Check if all the required channels are present
                if(containsAllRequiredNames(deviceNames)) {
                    // Stop listening for device list updates
                    controller.unregisterListener((DeviceListListener) this);
                    handleConnectState(ControllerEvent.STATE_REAR_CHANNEL_CONNECT_SUCCEED);
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Checks whether all the required names are in nameList.
     *
     * @param nameList list of one or more names.
     *
     * @return true if {@code nameList} contains all items of the non-empty {@code requiredNames} list.
     */
    private boolean containsAllRequiredNames(List<String> nameList) {
        List<String> requiredNames = getRequiredNames();

        int intersectCount = 0;
        for(String str : requiredNames) {
            if(nameList.contains(str)) {
                intersectCount++;
            }
        }

        // An empty required list returns false rather than true, so success then can never be
        // reported. Example: required [A, B] against names [A, C] counts 1 of 2 and returns false.
        return intersectCount > 0 && intersectCount == requiredNames.size();
    }

    @Override
    public void onAttach(final Activity activity) {
        AppLog.debug(logTag, "onAttach [" + this + "]");
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        super.onAttach(activity);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        AppLog.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        // Initialize variables from saved instance state
        restoreState(savedInstanceState);

        setRetainInstance(true);
        player = PlayerManager.getInstance();

        this.controller = PlayFiController.getInstance();
        // Detect when devices are paired.
        controller.registerListener((PairingEventListener) this);

        speakers = getSpeakerList();

        // Start setup progress
        startSetup();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        AppLog.debug(logTag, "onCreateView [" + this + "]");
        playAnimationTime = -1;
        progressValue = 0;
        pendingDuration = 60000;
        if(savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState. Without saved state,
            // the defaults start a fresh 60000 ms animation from 0.
            playAnimationTime = savedInstanceState.getLong("RearChannelSetupProgressPlayAnimationKey");
            progressValue = savedInstanceState.getInt("RearChannelSetupProgressBarKey");
            pendingDuration = savedInstanceState.getLong("RearChannelSetupPendingDurationAnimationKey");
        }

        // Views are inflated through this themed context so theme attributes such as pulse_color
        // resolve.
        themedContext = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_RearChannel);

        // Inflate layout
        final LayoutInflater themedInflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = themedInflater.inflate(R.layout.rearchannel_surround_setup_progress_layout, container, false);

        // Set UI components
        setupImage = (ImageView) view.findViewById(R.id.setup_image);
        setupText = (TextView) view.findViewById(R.id.setup_text);
        setupBottomText = (TextView) view.findViewById(R.id.setup_bottom_text);
        progressBarContainer = view.findViewById(R.id.progress_bar_container);
        progressBar = (ProgressBar) view.findViewById(R.id.setup_progress_bar);
        doneButton = (Button) view.findViewById(R.id.done_button);
        buttonCheckContainer = view.findViewById(R.id.button_check_container);
        doneCheckMark = view.findViewById(R.id.done_check_mark);

        // Get resources
        final TypedValue typedValue = new TypedValue();
        themedContext.getTheme().resolveAttribute(R.attr.pulse_color, typedValue, true);
        // pulse_color resolves to a color resource id, whose color is read here.
        pulseColor = getResources().getColor(typedValue.resourceId);

        // Default device icon
        iconDrawables[0] = ContextCompat.getDrawable(themedContext, getDefaultIconId());

        // Set ActionBar
        final FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity) {
            actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        }

        if(actionBar == null) {
            // Title, up indicator and back arrow are all set through the action bar, so a host
            // without a support action bar is rejected here.
            throw new UnsupportedOperationException("Fragment not supported without ActionBar");
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the complete state leaves the page. The Try Again and Troubleshooting
                // buttons both restart setup from the first state.
                if(currentState == SetupState.SETUP_COMPLETE_STATE) {
                    // Setup completed.
                    resetSetup();
                } else {
                    // Restart setup from beginning.
                    resetProgress();
                    // resetProgress runs first so updateStateView builds a new animator from 0
                    // over the full 60000 ms. startSetup sets the first state before the view is
                    // redrawn.
                    startSetup();
                    updateStateView(currentState, -1, false);
                }
            }
        });

        return view;
    }

    @Override
    public final boolean isExpanded() {
        AppLog.debug(logTag, "onBackPressed [" + this + "]");
        // setupInProgress stays true from the first pairing request until stopProgressCallbacks,
        // so back is blocked for the whole progress phase. Returning false keeps the fragment on
        // screen.
        if(setupInProgress) {
            // Do not allow backpressed if setup is in progress.
            Toast.makeText(themedContext, R.string.Setup_In_Progress, Toast.LENGTH_SHORT).show();
        } else if(currentState == SetupState.SETUP_FAIL_ABORT_RETRY_STATE) {
            // Show alert dialog to confirm.
            showDialog(SurroundDialogType.LEAVE_SETUP_DIALOG);
        } else {
            popToSurroundSoundList();
            return true;
        }

        // Do not pop out of the Fragment
        return false;
    }

    /**
     * Pops to surround sound list.
     */
    final void popToSurroundSoundList() {
        // Navigate to the SurroundSound List Screen.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "SurroundSoundListFragment");
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug(logTag, "onResume [" + this + "]");
        // Actions queued while not resumed (dialogs, popping the page) run here, before the view
        // is redrawn. The list is cleared afterwards so each runs once.
        for(Runnable action : pendingActions) {
            action.run();
        }
        pendingActions.clear();

        // Update view with current state
        updateStateView(currentState, playAnimationTime, true);
        playAnimationTime = -1;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        AppLog.debug(logTag, "onViewStateRestored [" + this + "]");
        // Create dialog upon rotation if alert dialog is active
        if(savedInstanceState != null && savedInstanceState.getBoolean("ActiveDialog", false)) {
            dialogType = (SurroundDialogType) savedInstanceState.getSerializable("DialogType");
            showDialog(dialogType);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.debug(logTag, "onSaveInstanceState [" + this + "]");

        // Save property animator current play time
        long time = -1;
        if(progressAnimator != null && progressAnimator.isRunning()) {
            time = progressAnimator.getCurrentPlayTime();
        }
        // -1 when no animation is running, so the restored view does not subtract a stale play
        // time from pendingDuration.
        outState.putLong("RearChannelSetupProgressPlayAnimationKey", time);
        // The saved progress becomes the start value of the next animator.
        outState.putInt("RearChannelSetupProgressBarKey", progressBar.getProgress());
        outState.putLong("RearChannelSetupPendingDurationAnimationKey", pendingDuration);

        // Preserve fact that dialog is showing
        if(alertDialog != null) {
            // Saved only when a dialog exists. onViewStateRestored shows it again from DialogType
            // after rotation.
            outState.putBoolean("ActiveDialog", alertDialog.isShowing());
            outState.putSerializable("DialogType", dialogType);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.debug(logTag, "onPause [" + this + "]");
        // The pulse runnables are posted on the view, so they stop here and updateStateView
        // restarts them on resume. timeoutRunnable runs on handler and is not affected.
        setupImage.removeCallbacks(progressRunnable);
        setupImage.removeCallbacks(failureRunnable);
    }

    @Override
    public void onDestroyView() {
        AppLog.debug(logTag, "onDestroyView [" + this + "]");
        // A running animator targets this view's progress bar. Dropping it lets the next view
        // build a new one.
        if(progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
            progressAnimator = null;
        }

        // Dismiss dialog
        if (alertDialog != null) {
            // The dialog is dismissed with the view; the saved ActiveDialog flag brings it back
            // after rotation.
            alertDialog.dismiss();
            alertDialog = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        AppLog.debug(logTag, "onDestroy [" + this + "]");
        super.onDestroy();
        controller.unregisterListener((PairingEventListener) this);
        controller.unregisterListener((DeviceListListener) this);

        // Stop listening for player events
        player.unregisterListener((PlayerListener) this, Zone.ZONE_3);
        player.unregisterListener((PlayerStateListener) this, Zone.ZONE_3);
    }

    /**
     * @return the device being set up.
     */
    protected abstract PlayFiDevice2 getCurrentDevice();

    @Override
    public void onDeviceAdded(final List<HomeTheaterConfig> devices) {
        // No-op
    }

    @Override
    public void onDeviceUpdated(final List<HomeTheaterConfig> updatedDeviceList) {
        checkPairedDevices(updatedDeviceList);
    }

    @Override
    public void onDeviceListChanged(final List<HomeTheaterConfig> devices) {
        // No-op
    }

    @Override
    public void onDeviceRemoved(final List<HomeTheaterConfig> devices) {
        // No-op
    }

    @Override
    public void onStateChanged(final ControllerEvent newState, final String deviceName, final Zone zone) {
        switch (zone) {
            case REAR_CHANNEL_ZONE:
                switch (newState) {
                    case COMMUNICATION_LOST:
                    case STATE_UNPAIRED:
                        handleStateChange(newState);
                        break;
                    case TAKEN_OVER_MCU:
                        // Unexpected during setup
                        AppLog.report(new Throwable("Source switch during setup"));
                        break;
                    case TAKEN_OVER:
                        // Should never get taken over state.
                        PlayFiDevice2 device = getCurrentDevice();
                        AppLog.debug(logTag, "Device Taken Over, Master while being setup can't be taken over");
                        throw new IllegalStateException("Master while being setup can't be taken over, Caprica Version ["
                                + device.getCapricaVersion() + "] Redist Status [" + device.getRedistStatus() + "]");
                    case POWER_OFF:
                        AppLog.debug(logTag, "Device Powered Off");
                        Toast.makeText(themedContext, R.string.Speaker_Powered_Off, Toast.LENGTH_SHORT).show();
                        resetSetup();
                        break;
                    case STATE_PAIRED:
                        AppLog.debug(logTag, "Device Paired");
                        // Cancel pairing task.
                        cancelPairingTask();

                        // Let the subclass continue with the paired controller
                        initController(controller);

                        break;
                    case STATE_REAR_CHANNEL_CONNECT_SUCCEED:
                    case STATE_REAR_CHANNEL_CONNECT_FAILED:
                    case STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED:
                        AppLog.debug(logTag, "RCN Connect Status [" + newState + "]");
                        handleConnectState(newState);
                        break;
                    default:
                        break;
                }
                break;
            case ZONE_3:
                switch(newState) {
                    case COMMUNICATION_LOST:
                    case STATE_UNPAIRED:
                    case TAKEN_OVER_MCU:
                    case TAKEN_OVER:
                    case POWER_OFF:
                        AppLog.debug(logTag, "Zone3 - Connection lost [" + newState + "]");
                        // Setup complete
                        completeSetup();
                        break;
                    case STATE_PAIRED:
                        AppLog.debug(logTag, "Zone3 - Pair Successful, Start Audio Playback");
                        // Start audio playback.
                        startPlaybackTest();
                        break;
                    default:
                        break;
                }
                break;
            default:
                switch (newState) {
                    case NETWORK_HAS_CHANGED:
                    case FOUND_DEVICES:
                        // Network events trigger the restore check only while waiting in the rear
                        // reset state with the rear zone unpaired.
                        if(!controller.isZonePaired(Zone.REAR_CHANNEL_ZONE)
                                && currentState == SetupState.SETUP_FAIL_REAR_RESET_STATE) {
                            // If still in failed state, check if zone is restored
                            checkRestoredPairing();
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Handles a lost connection to the rear channel zone.
     *
     * @param state the reported state.
     */
    private void handleStateChange(ControllerEvent state) {
        AppLog.debug(logTag, "State change to [" + state + "] during [" + currentState + "] ");
        // If the group list already shows every required channel, checkPairedDevices reports a
        // successful connect and nothing else happens here.
        if(!checkPairedDevices(controller.getGroupEntries())) {
            boolean sourceSwitched = state == ControllerEvent.TAKEN_OVER_MCU;
            switch (currentState) {
                case SETUP_TROUBLESHOOT_STATE:
                case SETUP_FAIL_ABORT_RETRY_STATE:
                case SETUP_FAIL_REAR_RESET_STATE:
                    // The warning is shown at most once, because showDialog sets
                    // sourceSwitchWarningShown.
                    if(!sourceSwitchWarningShown && sourceSwitched) {
                        if(isResumed()) {
                            showDialog(SurroundDialogType.SOURCE_SWITCH_WARNING_DIALOG);
                        } else {
                            pendingActions.add(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog(SurroundDialogType.SOURCE_SWITCH_WARNING_DIALOG);
                                }
                            });
                        }
                    }
                    // In failure states, a lost zone may mean the rear speakers are back on the
                    // network.
                    checkRestoredPairing();
                    break;
                case SETUP_INITIAL_0_90_PROGRESS_STATE:
                case SETUP_INITIAL_90_PROGRESS_STATE:
                case SETUP_CONGESTED_STATE:
                case SETUP_RETRY_STATE_0_90_STATE:
                    if(sourceSwitched) {
                        sourceSwitchPending = true;
                    }
                    // Wait for the device list to show the paired channels
                    controller.registerListener((DeviceListListener) this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Performs the work needed when entering {@code state}.
     *
     * @param state the state being entered.
     *
     * @return true if the rear channel was restored while entering the state.
     */
    boolean handleStateEntered(SetupState state) {
        switch (state) {
            case SETUP_TROUBLESHOOT_STATE:
            case SETUP_FAIL_ABORT_RETRY_STATE:
                unpairZoneAndSearch(Zone.REAR_CHANNEL_ZONE);
                stopProgressCallbacks();
                break;
            case SETUP_RETRY_STATE_0_90_STATE:
                if(progressAnimator != null) {
                    // The running animator is ended before its reference is dropped. resetProgress
                    // only nulls the reference, so without end() the old animator would keep
                    // writing progress over the reset bar.
                    progressAnimator.end();
                }
                resetProgress();
                break;
            case SETUP_FAIL_REAR_RESET_STATE:
                // Leaving the progress phase stops the search for channels in device list updates.
                controller.unregisterListener((DeviceListListener) this);
                if(!controller.isZonePaired(Zone.REAR_CHANNEL_ZONE)) {
                    // The restore check runs right away, because the speakers may already be back
                    // before any network event arrives.
                    boolean restored = checkRestoredPairing();
                    if(sourceSwitchPending && !sourceSwitchWarningShown) {
                        if(isResumed()) {
                            showDialog(SurroundDialogType.SOURCE_SWITCH_WARNING_DIALOG);
                        } else {
                            pendingActions.add(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog(SurroundDialogType.SOURCE_SWITCH_WARNING_DIALOG);
                                }
                            });
                        }
                        // The pending flag is cleared even when the dialog is deferred to
                        // onResume.
                        sourceSwitchPending = false;
                    }
                    return restored;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onEvent(final Zone zone, final PlaybackSource source, final PlayerEvent state) {
        switch (zone) {
            case ZONE_3:
                AppLog.debug(logTag, "onSystemStateChanged [" + state + "]");
                switch (state) {
                    case END_OF_TRACK:
                        AppLog.debug(logTag, "Playback finished");
                        completeSetup();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(final Zone zone, final PlaybackSource source, final MediaErrorCode error) {
        switch (zone) {
            case ZONE_3:
                // If play test fails, complete setup flow
                AppLog.error(logTag, "Playback failed due to [" + error + "]");
                completeSetup();
                break;
            default:
                break;
        }
    }

    /**
     * Resets progress directly.
     */
    final void resetProgress() {
        progressAnimator = null;
        progressBar.setProgress(0);
        progressValue = 0;
        playAnimationTime = -1;
        pendingDuration = 60000;
    }

    /**
     * Starts rear speaker pairing and running pairing timeout handler.
     */
    final void startSetup() {

        // Initial state
        currentState = SetupState.SETUP_INITIAL_0_90_PROGRESS_STATE;

        // Pairing to rear channel with timeout.
        startPairingTask(getCurrentDevice(), InputSource2.REAR_CHANNEL, 25);

        // The first timeout is 60 seconds, longer than the 25 one-second polls of the rear pairing
        // task started above. Each timeoutRunnable run schedules the next.
        int progressTimeout = stateDelays.get(SetupState.SETUP_INITIAL_0_90_PROGRESS_STATE);
        handler.postDelayed(timeoutRunnable, progressTimeout * 1000);
    }

    /**
     * Starts a pairing task that pairs the {@code device} to the {@code source} within {@code timeoutInSeconds}.
     */
    private void startPairingTask(PlayFiDevice2 device, InputSource2 source, int timeoutInSeconds) {
        // Cancel previous pairing task
        cancelPairingTask();

        pairingTask = new PairingCounterTask(device, source, timeoutInSeconds);
        pairingTask.execute();
    }

    /**
     * Cancels the {@link #pairingTask} repeating job and nulls out reference to it.
     */
    private void cancelPairingTask() {
        if(pairingTask != null) {
            pairingTask.cancel(true);
            pairingTask = null;
        }
    }

    /**
     * Starts the play test.
     */
    private void startPlaybackTest() {
        // Stops anything on Zone 3 and registers both listeners before play, so END_OF_TRACK or a
        // playback error reaches this fragment and finishes setup.
        player.stop(Zone.ZONE_3);
        player.registerListener((PlayerStateListener) this, Zone.ZONE_3);
        player.registerListener((PlayerListener) this, Zone.ZONE_3);

        String setupTitle = getString(R.string.Surround_Setup);

        Song song = new Song(setupTitle, null, "", null, "",
                null, null, 1L,
                setupTitle, ApplicationSingleton.getInstance().getPlayTestUri());

        PlayerError error = player.play(song, Zone.ZONE_3);
        if(error != PlayerError.NO_ERROR) {
            AppLog.error(logTag, "Playback failed due to [" + error + "]");
            // A play test that cannot start still completes setup.
            completeSetup();
        }
    }

    /**
     * Common setup completion stuff.
     */
    private void completeSetup() {
        // Final event state
        currentState = SetupState.SETUP_COMPLETE_STATE;

        // Update State view
        if(isResumed()) {
            // While not resumed, onResume draws the complete state.
            updateStateView(currentState, -1, false);
        }

        // Stop listening for player events
        player.unregisterListener((PlayerStateListener) this, Zone.ZONE_3);
        player.unregisterListener((PlayerListener) this, Zone.ZONE_3);

        // Unpairing Zone 3 also cancels a pairing task that is still running, and starts a search
        // once nothing is paired.
        unpairZoneAndSearch(Zone.ZONE_3);

        // Stop setup
        stopProgressCallbacks();
    }

    /**
     * Leaves setup: unpairs the rear channel zone and returns to the surround sound list.
     */
    private void resetSetup() {
        // Unpairing from rear channel
        unpairZoneAndSearch(Zone.REAR_CHANNEL_ZONE);

        stopProgressCallbacks();

        if(isResumed()) {
            // Popping waits for onResume when the fragment is not resumed.
            popToSurroundSoundList();
        } else {
            // Pop once resumed.
            pendingActions.add(new Runnable() {
                public void run() {
                    popToSurroundSoundList();
                }
            });
        }
    }

    /**
     * Handles changes to the connection state.
     *
     * @param state the connection state to handle.
     */
    private void handleConnectState(ControllerEvent state) {
        boolean stopSetup = false;
        switch (state) {
            case STATE_REAR_CHANNEL_CONNECT_SUCCEED:
                // Rear channel connected successfully
                AppLog.debug(logTag, "RCN Connect Successful");
                // Cancel timeout from initial start
                handler.removeCallbacks(timeoutRunnable);

                AppLog.debug(logTag, "Unpair from rear channel zone");
                // Remove paired rear speaker zone
                unpairZone(Zone.REAR_CHANNEL_ZONE, false);

                AppLog.debug(logTag, "Attempt to pair & play setup done");
                // Pair and Play to Zone 3
                if(getCurrentDevice().skipsPlayTest()) {
                    completeSetup();
                } else {
                    startPairingTask(getCurrentDevice(), InputSource2.PLAY_FI, 6);
                }
                break;
            case STATE_REAR_CHANNEL_CONNECT_FAILED:
                // Rear channel connection failed
                AppLog.debug(logTag, "RCN Connect Failed in State [" + currentState + "]");
                if(currentState == SetupState.SETUP_RETRY_STATE_0_90_STATE) {
                    // Refresh current timeout and post callback with failure state.
                    handler.removeCallbacks(timeoutRunnable);
                    // A connect failure during the retry state skips the rest of its 60 seconds.
                    // The pending timeout is removed so only one runs, and posting it now moves
                    // straight to SETUP_FAIL_REAR_RESET_STATE. Failures reported in earlier states
                    // are ignored, and the normal timeline continues.
                    handler.post(timeoutRunnable);
                }
                break;
            case STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED:
                // Rear Channel Restored
                AppLog.debug(logTag, "RCN Connect Restored in State [" + currentState + "]");
                // Cancel timeout from initial start
                handler.removeCallbacks(timeoutRunnable);

                // No next state follows this one, so setup waits for the user to retry or leave.
                currentState = SetupState.SETUP_FAIL_ABORT_RETRY_STATE;
                if(isResumed()) {
                    updateStateView(currentState, -1, false);
                }

                stopSetup = true;
                break;
            default:
                break;
        }

        // Only the restored case tears down pairing here. Success continues with Zone 3, and
        // failure is handled by the timeline.
        if(stopSetup) {
            // Unpair from RearChannels
            unpairZoneAndSearch(Zone.REAR_CHANNEL_ZONE);
            // stop setup
            stopProgressCallbacks();
        }
    }

    /**
     * Clears any pending callbacks associated with the class.
     */
    private void stopProgressCallbacks() {
        setupInProgress = false;
        // Clearing setupInProgress lets back navigation leave the page. The pulse and the state
        // timeout stop together.
        setupImage.removeCallbacks(progressRunnable);
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Unpairs a provided zone from the current device and if all devices are now unpaired, kicks off
     * a new search for devices.
     *
     * @param zone the zone being unpaired from.
     */
    private void unpairZoneAndSearch(Zone zone) {
        unpairZone(zone, true);
    }

    /**
     * Unpairs a provided zone from the current device and, if indicated, starts searching for
     * devices if there are no currently paired devices.
     *
     * @param zone          the zone to unpair.
     * @param shouldSearch  true if a new search should be commenced after all devices are unpaired.
     */
    private void unpairZone(Zone zone, boolean shouldSearch) {
        controller.unpair(zone);

        // Cancel any running pairing task
        cancelPairingTask();

        // Search again once nothing is paired.
        if(shouldSearch && controller.getPairedCount() == 0) {
            // Restart Searching for Devices
            AppLog.debug(logTag, "Unpair request for [" + zone + "] startSearchingForPlayFiDevices");
            // Searching restarts only once getPairedCount() reports 0.
            controller.startSearchingForPlayFiDevices();
        }
    }

    /**
     * Updates the state of the speaker view according to the {@code state}.
     *
     * @param state      the state being updated.
     * @param duration   amount of time in milliseconds of a previously played animation.
     * @param fastFlip   true if the image animation has to be started again, as after a resume.
     */
    void updateStateView(SetupState state, long duration, boolean fastFlip) {
        // Initialize default values
        int delay = 0;

        boolean showProgressBar = false;
        boolean animateProgress = false;

        boolean showDoneCheckMark = false;
        int imageId = -1;
        Runnable imageRunnable = null;
        int messageId = -1;
        int titleTextId = -1;
        int buttonId = -1;
        boolean backArrow = false;
        int bottomTextId = -1;

        switch (state) {
            case SETUP_INITIAL_0_90_PROGRESS_STATE:
                titleTextId = R.string.Setting_Up;
                messageId = R.string.Please_Wait_While_We_Setup_Your_Surround_Sound;
                showProgressBar = true;
                animateProgress = true;
                imageRunnable = progressRunnable;
                break;
            case SETUP_INITIAL_90_PROGRESS_STATE:
                titleTextId = R.string.Setting_Up;
                messageId = R.string.Please_Wait_While_We_Setup_Your_Surround_Sound;
                showProgressBar = true;
                // fastFlip is true only from onResume. In states reached by timeout, the pulse
                // from the first state is still looping, so it is reposted only after onPause
                // removed it. Posting it again otherwise would run two loops.
                if(fastFlip) {
                    imageRunnable = progressRunnable;
                }
                break;
            case SETUP_CONGESTED_STATE:
                titleTextId = R.string.Setting_Up;
                messageId = R.string.Setup_Is_Taking_Longer_Than_Expected;
                if(fastFlip) {
                    imageRunnable = progressRunnable;
                }
                break;
            case SETUP_RETRY_STATE_0_90_STATE:
                titleTextId = R.string.Setting_Up;
                messageId = R.string.We_Are_Trying_Something_Else_Please_Wait;
                showProgressBar = true;
                animateProgress = true;
                if(fastFlip) {
                    imageRunnable = progressRunnable;
                }
                break;
            case SETUP_FAIL_REAR_RESET_STATE:
                titleTextId = R.string.Resetting_Rear_Speakers_Ellipsis;
                messageId = R.string.Setup_Failed_This_Time;
                imageRunnable = failureRunnable;
                bottomTextId = R.string.Once_The_Rear_Speakers_Reconnect_To_Your_WiFi_Network_We_Can_Try;

                // Initially reset icon to circle
                setupImage.removeCallbacks(progressRunnable);
                // failureRunnable starts one second after the layered image is shown.
                delay = 1000;
                // Creating Background Illustration Drawables
                for(SpeakerType speaker : speakers) {
                    int speakerIconId = getSpeakerResourceId(speaker);

                    if(speakerIconId == -1) {
                        // Every speaker in the list needs an icon; -1 marks none.
                        throw new IllegalStateException("Speaker Resource Needed for [" + speaker + "]");
                    }

                    TransitionDrawable drawable = SurroundUtils.createPulseTransition(themedContext, speakerIconId);
                    // put replaces any drawable from an earlier entry into this state, so the map
                    // holds one per speaker type.
                    speakerDrawables.put(speaker, drawable);
                }

                // Layer 0 is the default icon. The speaker highlights are drawn over it in the
                // map's iteration order, not in the order of speakers.
                Drawable[] transitionArray = new Drawable[speakers.size() + 1];
                transitionArray[0] = ContextCompat.getDrawable(themedContext, getDefaultIconId());

                int i = 1;
                for(Drawable drawable : speakerDrawables.values()) {
                    transitionArray[i] = drawable;
                    i++;
                }
                // The tag is set to false so the first failureRunnable tick starts the transitions
                // forward.
                setupImage.setTag(false);
                setupImage.setImageDrawable(new LayerDrawable(transitionArray));
                break;
            case SETUP_FAIL_ABORT_RETRY_STATE:
                setupImage.removeCallbacks(failureRunnable);
                titleTextId = R.string.Surround_Setup;
                messageId = getFailureImageId();
                imageId = getDefaultIconId();
                buttonId = R.string.Try_Again;
                backArrow = true;
                break;
            case SETUP_TROUBLESHOOT_STATE:
                setupImage.removeCallbacks(failureRunnable);
                titleTextId = R.string.Surround_Setup;
                messageId = getTroubleshootImageId();
                imageId = getDefaultIconId();
                buttonId = R.string.Troubleshooting;
                backArrow = true;
                break;
            case SETUP_COMPLETE_STATE:
                titleTextId = R.string.Setup_Complete;
                messageId = R.string.You_Can_Now_Listen_To_Your_Surround_Speakers;
                imageId = getCompleteImageId();
                buttonId = R.string.Done;
                showDoneCheckMark = true;
                setupImage.removeCallbacks(progressRunnable);
                backArrow = true;
                break;
            default:
                break;

        }

        // Update setup image
        if(imageId != -1) {
            setupImage.setImageResource(imageId);
        }

        // Start the image animation
        if(imageRunnable != null) {
            setupImage.postDelayed(imageRunnable, delay);
        }

        // Update setup message and title
        setupText.setText(messageId);
        actionBar.setTitle(titleTextId);
        actionBar.setDisplayHomeAsUpEnabled(true);

        Drawable drawable;
        if(backArrow) {
            // Set up icon with back arrow
            drawable = ApplicationSingleton.combineArtDrawables(getResources(),
                    ApplicationSingleton.getThemeResourceId(themedContext, R.attr.ic_arrow_back_small),
                    R.drawable.modular_icon_surround_sound);
        } else {
            drawable = ContextCompat.getDrawable(themedContext, R.drawable.modular_icon_surround_sound);
        }
        drawable = DrawableCompat.wrap(drawable.mutate());
        // mutate() keeps the tint from applying to other uses of the same drawable.
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.modular_menu_icon_color));

        // Set home indicator
        actionBar.setHomeAsUpIndicator(drawable);

        // buttonId -1 selects the progress layout. Any button state switches to the button layout
        // and ends the animator.
        if(buttonId == -1) {
            // Show progress bar container, Hide button container.
            progressBarContainer.setVisibility(View.VISIBLE);
            buttonCheckContainer.setVisibility(View.GONE);

            // Animation should not be canceled here to allow it to continue
            if(bottomTextId == -1) {
                // In the 90% and congested states the animator is not restarted. It continues, or
                // has already finished, from the previous state.
                progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
                setupBottomText.setVisibility(View.GONE);
                if (animateProgress) {
                    // Animate progressBar
                    if(progressAnimator == null) {
                        // Animates from the saved or current progress up to 900 over what is left
                        // of pendingDuration. After a rotation at 20000 ms of play,
                        // pendingDuration drops from 60000 to 40000, and the bar continues from
                        // its saved value instead of starting again at 0.
                        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", progressValue, 900);
                        if(duration != -1) {
                            // duration is the play time saved before a rotation. onResume resets
                            // playAnimationTime to -1 right after this call, so it is subtracted
                            // once. A new animator counts play time from its own start, so each
                            // rotation subtracts only its own share.
                            pendingDuration -= duration;
                        }
                        progressAnimator.setDuration(pendingDuration);
                        progressAnimator.setInterpolator(new LinearInterpolator());
                    }

                    if(!progressAnimator.isStarted()) {
                        progressAnimator.start();
                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
                setupBottomText.setVisibility(View.VISIBLE);
                setupBottomText.setText(bottomTextId);
            }
        } else {
            // Show button container, Hide progress bar container.
            buttonCheckContainer.setVisibility(View.VISIBLE);
            progressBarContainer.setVisibility(View.GONE);

            // Update button text and done check mark
            doneButton.setText(buttonId);
            doneCheckMark.setVisibility(showDoneCheckMark ? View.VISIBLE : View.GONE);

            if(progressAnimator != null && progressAnimator.isRunning()) {
                progressAnimator.end();
            }
        }
    }

    /**
     * Attempts to decode into the cached bitmap and create a bitmap drawable from the
     * provided {@code resourceId}.
     *
     * @param resourceId the resource to decode into a bitmap drawable.
     *
     * @return a bitmap drawable built from the resource, reusing the cached bitmap when possible.
     */
    BitmapDrawable decodeBitmapDrawable(int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inBitmap = cachedBitmap.get();
        options.inMutable = true;
        Bitmap bitmap;

        try {
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId, options);
        } catch (IllegalArgumentException e1) {
            // Fallback
            options.inBitmap = null;
            options.inMutable = true;
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId, options);
        }

        cachedBitmap = new SoftReference<>(bitmap);
        return new BitmapDrawable(bitmap);
    }

    /**
     * Displays the provided {@code dialogType}.
     *
     * @param dialogType the type of dialog to display.
     */
    protected final void showDialog(SurroundDialogType dialogType) {
        DialogInterface.OnClickListener listener = null;
        int title = -1;
        CharSequence message = null;
        int positiveButton = -1;
        int negativeButton = -1;
        switch(dialogType) {
            case LEAVE_SETUP_DIALOG:
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        resetSetup();
                    }
                };

                title = R.string.Leave_Setup;
                message = getString(R.string.Leaving_This_Page_Will_Delete_Any_Speaker_Selection);
                positiveButton = R.string.Yes;
                negativeButton = R.string.No;
                break;
            case SOURCE_SWITCH_WARNING_DIALOG:
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Stop setup
                        stopProgressCallbacks();
                        // The source switch dialog stops callbacks and leaves without unpairing.
                        // The leave dialog goes through resetSetup, which also unpairs the rear
                        // zone.
                        popToSurroundSoundList();
                    }
                };

                title = R.string.Surround_Setup;
                message = getString(R.string.Leaving_This_Page_Will_Delete_Any_Speaker_Selection);
                positiveButton = R.string.OK;
                // Set when the dialog is built, so handleStateChange and handleStateEntered do not
                // show the warning again.
                sourceSwitchWarningShown = true;
                break;
            default:
                break;
        }

        // title stays -1 for any other dialog type, and nothing is shown.
        if(title != -1) {
            showAlertDialog(dialogType, title, message, positiveButton, listener, negativeButton, null);
        }
    }

    /**
     * Displays the provided alert dialog.
     *
     * @param type the type of alert dialog.
     * @param titleId the id for the dialog title.
     * @param message the CharSequence message.
     * @param positiveMessageId the id for the positive button message.
     * @param positiveClickListener the listener for positive button click.
     * @param negativeMessageId the id for the negative button message.
     * @param negativeClickListener the listener for negative button click.
     */
    private void showAlertDialog(
            SurroundDialogType type,
            int titleId,
            CharSequence message,
            int positiveMessageId,
            DialogInterface.OnClickListener positiveClickListener,
            int negativeMessageId,
            DialogInterface.OnClickListener negativeClickListener)
    {
        FragmentActivity activity = getActivity();

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setCancelable(true);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling clears the reference so onSaveInstanceState does not record the
                // dialog. A button click dismisses without cancelling; the reference then stays,
                // but isShowing() is false, so rotation does not bring the dialog back.
                alertDialog = null;
            }
        });

        if(positiveMessageId != -1) {
            builder.setPositiveButton(positiveMessageId, positiveClickListener);
        }

        if(negativeMessageId != -1) {
            builder.setNegativeButton(negativeMessageId, negativeClickListener);
        }

        // Only one dialog is kept; the previous one is dismissed before the reference is replaced.
        if(alertDialog != null) {
            alertDialog.dismiss();
        }

        // Show dialog
        dialogType = type;
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * @return the resource id of the image shown when setup is complete.
     */
    protected abstract int getCompleteImageId();

    /**
     * @return the resource id of the message shown when setup failed and can be tried again.
     */
    protected abstract int getFailureImageId();

    /**
     * @return the resource id of the message shown on the troubleshooting state.
     */
    protected abstract int getTroubleshootImageId();


    /**
     * @return the resource id of the default icon drawable.
     */
    protected abstract int getDefaultIconId();

    /**
     * @return the resource id of the drawable to use for display of the passed in {@code speaker}.
     */
    protected abstract int getSpeakerResourceId(SpeakerType speaker);

    /**
     * @return the logging tag for the class.
     */
    protected abstract String getLogTag();

    /**
     * @return the list of names required to consider a rear channel surround setup successful.
     */
    protected abstract List<String> getRequiredNames();

    /**
     * @return the list of {@link SpeakerType}s required to draw in a rear channel surround setup
     *          display.
     */
    protected abstract List<SpeakerType> getSpeakerList();

    /**
     * Initializes any variables needed for the class based on the {@code savedInstanceState}.
     *
     * @param savedInstanceState the saved instance state to restore from, null if there is no
     *                           state to restore.
     */
    protected abstract void restoreState(Bundle savedInstanceState);

    /**
     * Called once the rear channel zone has been paired.
     *
     * @param controller the controller.
     */
    protected abstract void initController(PlayFiController controller);

    /**
     * @return the title text.
     */
    protected abstract String getTitleText();

}
