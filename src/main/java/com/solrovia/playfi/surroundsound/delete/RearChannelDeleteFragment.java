/*
 * Runs the screen that removes a rear-channel setup. onCreate starts pairing with the rear setup
 * and arms a 150-second timeout. Controller events in onStateChanged move the flow to a complete
 * or troubleshoot result, and showState redraws the image, text and buttons for currentState.
 * Subclasses supply the setup, speaker list, drawables and strings, and readArguments must fill
 * the setup before getRearSetup is used. Results that arrive while isResumed() is false are either queued
 * in pendingActions or left in currentState for onResume to draw. cancelDelete(false) is the
 * shared teardown used by the result, failure and redraw paths.
 */
package com.solrovia.playfi.surroundsound.delete;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.surroundsound.SpeakerType;
import com.solrovia.playfi.surroundsound.SurroundUtils;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.Expandable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class RearChannelDeleteFragment extends Fragment implements PairingEventListener, Expandable {
    /**
     * Set while the object is being constructed, so getLogTag() runs before any subclass field
     * exists. This works because both subclasses return string constants.
     */
    final String tag = getLogTag();

    enum DeleteState {
        DELETE_PROGRESS_STATE,
        DELETE_TROUBLESHOOT_STATE,
        DELETE_COMPLETE_STATE
    }

    /**
     * Timeout per state, in seconds. startProgress reads the progress entry: 150 × 1000 = 150000
     * ms before progressTimeout runs. The terminal states hold -1 and have no entry in nextStates.
     */
    static final Map<DeleteState, Integer> stateDelays = new HashMap<>();
    static final Map<DeleteState, DeleteState> nextStates = new HashMap<>();

    static {
        stateDelays.put(DeleteState.DELETE_PROGRESS_STATE, 150);
        stateDelays.put(DeleteState.DELETE_TROUBLESHOOT_STATE, -1);
        stateDelays.put(DeleteState.DELETE_COMPLETE_STATE, -1);
        nextStates.put(DeleteState.DELETE_PROGRESS_STATE, DeleteState.DELETE_TROUBLESHOOT_STATE);
    }

    /**
     * Themed wrapper created in onCreateView. Toasts and drawable building use it, so they depend
     * on the view having been created.
     */
    Context context;
    ImageView setupImage;
    private TextView setupText;
    private Button doneButton;
    private View buttonCheckContainer;
    private View doneCheckMark;
    private ActionBar actionBar;

    /**
     * Starts in progress and is set to a terminal state by onDeleteResult. onResume redraws from
     * it, so it must hold the screen to show when the fragment comes back.
     */
    DeleteState currentState = DeleteState.DELETE_PROGRESS_STATE;
    List<SpeakerType> speakers;
    /**
     * One pulse drawable per speaker, rebuilt on each progress redraw. Keys come only from
     * speakers, so the map holds at most one entry per speaker.
     */
    Map<SpeakerType, Drawable> speakerDrawables = new HashMap<>();

    /**
     * Bound to the main looper, so progressTimeout runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private PlayFiController controller;

    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
    private PairingCounterTask pairingTask;
    /**
     * Actions queued while isResumed() is false. onResume runs each one once and then clears the list.
     */
    private List<Runnable> pendingActions = new ArrayList<>();

    abstract protected void readArguments(Bundle args);

    abstract protected String getLogTag();

    abstract protected int getSpeakerDrawableRes(SpeakerType speakerType);

    abstract protected int getAnimationBaseRes();

    abstract protected int getProgressStringRes();

    abstract protected int getCompleteStringRes();

    abstract protected int getTroubleshootStringRes();

    abstract protected List<SpeakerType> getSpeakers();

    abstract protected HomeTheaterConfig getRearSetup();

    abstract protected boolean isUpdateEntry();

    @Override
    public void onAttach(Context context) {
        AppLog.log(tag, "onAttach [" + this + "]");
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        AppLog.log(tag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        // The subclasses ignore this bundle and read getArguments() instead. This call must come before
        // startProgress, whose pairing uses getRearSetup().
        readArguments(savedInstanceState);
        setRetainInstance(true);

        controller = PlayFiController.getInstance();
        // Undone by removeAlert(this) in onDestroy and in cancelDelete(false).
        controller.setAlertOptions(this);

        speakers = getSpeakers();

        // Pairing and the timeout start here, before any view exists; the first drawing waits for
        // onResume.
        startProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log(tag, "onCreateView [" + this + "]");
        context = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_RearChannel);
        LayoutInflater themeInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = themeInflater.inflate(R.layout.rearchannel_surround_delete_layout, container, false);
        setupImage = (ImageView) rootView.findViewById(R.id.setup_image);
        setupText = (TextView) rootView.findViewById(R.id.setup_text);
        doneButton = (Button) rootView.findViewById(R.id.done_button);
        buttonCheckContainer = rootView.findViewById(R.id.button_check_container);
        doneCheckMark = rootView.findViewById(R.id.done_check_mark);

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        }
        // showState uses actionBar without a null check, so the fragment refuses to run without
        // one.
        if (actionBar == null) {
            throw new UnsupportedOperationException("Fragment not supported without ActionBar");
        }

        doneButton.setOnClickListener(new DeleteClickListener(this));
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.log(tag, "onPause [" + this + "]");
        // Stops the pulse loop and rewinds every pulse transition, so the next redraw starts the
        // animation from its first layer.
        setupImage.removeCallbacks(animationRunnable);
        setupImage.setTag(false);
        for(SpeakerType type : speakers) {
            Drawable d = speakerDrawables.get(type);
            if(d instanceof TransitionDrawable) {
                ((TransitionDrawable) d).resetTransition();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.log(tag, "onResume [" + this + "]");
        // Each queued action runs exactly once; the list is cleared only after all of them have
        // run.
        for(Runnable action : pendingActions) {
            action.run();
        }
        pendingActions.clear();
        showState(currentState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.log(tag, "onDestroyView [" + this + "]");
        // Stops the polling task if the view goes away mid-pairing. cancelPairing does nothing
        // when no task exists.
        cancelPairing();
    }

    @Override
    public final boolean isExpanded() {
        AppLog.log(tag, "onBackPressed [" + this + "]");
        // Passing true stops only the timeout and the animation. The rear setup, the alert
        // registration and the surround state are left as they are.
        cancelDelete(true);
        return true;
    }

    @Override
    public void onStateChanged(ControllerEvent controllerEvent, String ipAddress, Zone zone) {
        switch (zone) {
            case REAR_CHANNEL_ZONE:
                switch (controllerEvent) {
                    // Pairing succeeded: stop polling, mark the delete as in progress, then call
                    // clearSettings on the controller.
                    case STATE_PAIRED:
                        AppLog.log(tag, "Pairing successfully, Setup [" + getRearSetup() + "]");
                        cancelPairing();
                        showRearState(SurroundUtils.SurroundState.REAR_CHANNEL_DELETE_IN_PROGRESS_STATE);
                        controller.clearSettings();
                        break;
                    case STATE_REAR_CHANNEL_DELETE_SUCCEED:
                        AppLog.log(tag, "RCN Delete Successful, Setup [" + getRearSetup() + "]");
                        onDeleteResult(true);
                        break;
                    case STATE_REAR_CHANNEL_DELETE_FAILED:
                        AppLog.log(tag, "RCN Delete Failed, Setup [" + getRearSetup() + "]");
                        onDeleteResult(false);
                        break;
                    case TAKEN_OVER:
                        throw new IllegalStateException("Master while being deleted can't be taken over");
                    // A lost link is not treated as a failure. If every non-master device of the
                    // setup is seen again on PLAY_FI, the delete counts as successful. Otherwise
                    // nothing changes here and the pending timeout still applies.
                    case COMMUNICATION_LOST:
                    case STATE_UNPAIRED:
                        AppLog.log(tag, "Communication Lost [" + controllerEvent + "], Setup [" + getRearSetup() + "] in State [" + currentState + "]");
                        checkRestoredRearDevices();
                        break;
                    case POWER_OFF:
                        AppLog.log(tag, "Device Connection Lost [" + controllerEvent + "], Setup [" + getRearSetup() + "]");
                        onDeviceConnectionLost();
                        break;
                    case TAKEN_OVER_MCU:
                        AppLog.log(tag, "MCU Take Over [" + controllerEvent + "], Setup [" + getRearSetup() + "]");
                        AppLog.logThrowable(new Throwable("Source switch during delete"));
                        break;
                }
                break;
            default:
                switch (controllerEvent) {
                    case FOUND_DEVICES:
                    case NETWORK_HAS_CHANGED:
                        // Device discovery and network changes run the same restore check, but
                        // only while still in progress with the rear zone inactive, so a finished
                        // screen is not changed again.
                        if(!controller.isZoneActive(Zone.REAR_CHANNEL_ZONE) && currentState == DeleteState.DELETE_PROGRESS_STATE) {
                            checkRestoredRearDevices();
                        }
                        break;
                }
                break;
        }
    }

    private void cancelPairing() {
        // Null-guarded, so every call after the first is a no-op. The counter passed on is how
        // many polling passes the task made, or 0 if onPostExecute has already reset it.
        if(pairingTask != null) {
            pairingTask.cancel(true);
            SurroundUtils.setActiveChannel(pairingTask.getCounter());
            pairingTask = null;
        }
    }

    private void startProgress() {
        currentState = DeleteState.DELETE_PROGRESS_STATE;
        startPairing(getRearSetup());
        // Unboxes the map value, so 150 becomes a 150000 ms delay.
        int delaySeconds = stateDelays.get(DeleteState.DELETE_PROGRESS_STATE);
        handler.postDelayed(progressTimeout, delaySeconds * 1000);
    }

    void showState(DeleteState state) {
        int progressTitleText = R.string.Done;
        int checkText = -1;
        boolean showButtonContainer = false;
        boolean showButtonCheckMark = false;
        int progressButtonText = -1;
        switch (state) {
            case DELETE_PROGRESS_STATE:
                checkText = getProgressStringRes();
                progressTitleText = R.string.Resetting_Rear_Speakers_Ellipsis;
                // Builds one pulse drawable per speaker. A speaker the subclass has no drawable
                // for (-1) stops the flow with an exception.
                for(SpeakerType type : speakers) {
                    int drawable = getSpeakerDrawableRes(type);
                    if(drawable == -1) {
                        throw new IllegalStateException("Speaker Resource Needed for [" + type + "]");
                    }
                    TransitionDrawable transitionDrawable = SurroundUtils.createPulseTransition(context, drawable);
                    speakerDrawables.put(type, transitionDrawable);
                }
                // The base image sits below one layer per speaker
                Drawable[] layers = new Drawable[speakers.size() + 1];
                layers[0] = ContextCompat.getDrawable(context, getAnimationBaseRes());
                int index = 1;
                // After the base layer, the order of layers follows HashMap iteration, not the
                // order of speakers. Two speakers give three layers: the base, then both pulses.
                for(Drawable d : speakerDrawables.values()) {
                    layers[index++] = d;
                }
                LayerDrawable combinedDrawable = new LayerDrawable(layers);
                setupImage.setImageDrawable(combinedDrawable);
                setupImage.setTag(false);
                // The first pulse step runs one second after drawing. The tag is set to false,
                // matching the reset in onPause.
                setupImage.postDelayed(animationRunnable, 1000);
                break;
            case DELETE_TROUBLESHOOT_STATE:
                // Reaching a terminal state tears the delete down before the result is shown. When
                // onDeleteResult led here, this is a second call.
                cancelDelete(false);
                checkText = getTroubleshootStringRes();
                progressTitleText = R.string.Rears_Not_Found;
                progressButtonText = R.string.Troubleshooting;
                setupImage.setImageResource(getAnimationBaseRes());
                showButtonContainer = true;
                break;
            case DELETE_COMPLETE_STATE:
                cancelDelete(false);
                checkText = getCompleteStringRes();
                setupImage.setImageResource(getAnimationBaseRes());
                showButtonContainer = true;
                showButtonCheckMark = true;
                progressButtonText = R.string.Done;
                break;
            default:
                progressTitleText = -1;
                break;
        }
        Drawable drawable = ApplicationSingleton.createIcon(getResources(),
                ApplicationSingleton.resolveAttribute(context,
                        R.attr.ic_arrow_back_small),
                R.drawable.modular_icon_surround_sound);
        Drawable metaDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable.mutate());
        androidx.core.graphics.drawable.DrawableCompat.setTint(metaDrawable, getResources().getColor(R.color.modular_menu_icon_color));
        actionBar.setHomeAsUpIndicator(metaDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(progressTitleText);

        setupText.setText(checkText);
        buttonCheckContainer.setVisibility(showButtonContainer ? View.VISIBLE : View.GONE);
        doneCheckMark.setVisibility(showButtonCheckMark ? View.VISIBLE : View.GONE);
        // -1 means the button keeps its current text, which is what happens in the progress state.
        if(progressButtonText != -1) {
            doneButton.setText(progressButtonText);
        }
    }

    private void showRearState(SurroundUtils.SurroundState state) {
        SurroundUtils.setSurroundState(state);
    }

    private void startPairing(HomeTheaterConfig setup) {
        cancelPairing();
        pairingTask = new PairingCounterTask(setup);
        pairingTask.execute(new Void[0]);
    }

    private void cancelDelete(boolean returnResult) {
        // false is the full teardown: it resets the rear channel, returns the surround state to
        // idle, calls removeAlert(this) and clears the stored rear setup.
        if(!returnResult) {
            resetRearChannel();
            showRearState(SurroundUtils.SurroundState.IDLE_STATE);
            controller.removeAlert(this);
            SurroundUtils.setRearChannelDevice((HomeTheaterConfig) null);
        }
        // Both modes remove the pending timeout and the pulse loop.
        handler.removeCallbacks(progressTimeout);
        setupImage.removeCallbacks(animationRunnable);
    }

    private void resetRearChannel() {
        controller.setZoneActive(Zone.REAR_CHANNEL_ZONE);
        cancelPairing();
        // Searching is stopped only when the controller reports zero devices.
        if(controller.getDeviceCount() == 0) {
            controller.stopSearch();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.log(tag, "onDestroy [" + this + "]");
        controller.removeAlert(this);
    }

    final void returnToModuleFragment() {
        popToTag("ModuleFragment");
    }

    final void returnToSurroundSoundList() {
        popToTag("SurroundSoundListFragment");
    }

    /**
     * The parameter shadows the tag field. It holds the fragment tag to return to, sent as an
     * extra on the intent passed to localBroadcastManager.
     */
    private void popToTag(String tag) {
        Intent returnIntent = new Intent();
        returnIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        returnIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", tag);
        localBroadcastManager.sendBroadcast(returnIntent);
    }

    private void onDeviceConnectionLost() {
        cancelDelete(false);
        // When isResumed() is false, the failure is queued and handled by DeleteFailedRunnable on the
        // next onResume.
        if(isResumed()) {
            Toast.makeText(context, "Rear Channel Delete Failed", Toast.LENGTH_SHORT).show();
            returnToSurroundSoundList();
        } else {
            pendingActions.add(new DeleteFailedRunnable(this));
        }
    }

    boolean checkRestoredRearDevices() {
        boolean isRestored = false;
        List<String> deviceIds = new ArrayList<>();
        // The group ids of all PLAY_FI devices are compared with the setup's non-master devices;
        // RearRestoreChecker applies the all-present rule.
        List<PlayFiDevice2> devices = controller.getDevicesBySource(InputSource2.PLAY_FI);
        for(PlayFiDevice2 device : devices) {
            deviceIds.add(device.getGroupId());
        }
        if(RearRestoreChecker.isRestored(deviceIds, getRearSetup())) {
            AppLog.log(tag, "checkForRestoredRearDevices - Rear devices have been restored");
            onDeleteResult(true);
            isRestored = true;
        }
        return isRestored;
    }

    private void onDeleteResult(boolean success) {
        if(success) {
            currentState = DeleteState.DELETE_COMPLETE_STATE;
        } else {
            currentState = DeleteState.DELETE_TROUBLESHOOT_STATE;
        }
        // currentState is recorded first, so when isResumed() is false, onResume later redraws the
        // correct result.
        resetRearChannel();
        cancelDelete(false);
        showRearState(SurroundUtils.SurroundState.REAR_CHANNEL_DELETE_COMPLETE_STATE);
        if(isResumed()) {
            showState(currentState);
        }
    }

    boolean resetOnTerminalState(DeleteState state) {
        switch (state) {
            case DELETE_TROUBLESHOOT_STATE:
            case DELETE_COMPLETE_STATE:
                cancelDelete(false);
                break;
        }
        return false;
    }

    private Runnable animationRunnable = new AnimationRunnable(this);

    /**
     * Requests rear pairing, then polls in the background for up to 25 one-second passes. Its
     * counter is passed to clearRearChannelDevice when cancelPairing ends the task.
     */
    private class PairingCounterTask extends BackgroundTask<Void, Void, Void> {
        private int counter = 0;

        private HomeTheaterConfig rearSetup;

        PairingCounterTask(HomeTheaterConfig rearSetup) {
            this.rearSetup = rearSetup;
        }

        @Override
        protected void onPreExecute() {
            try {
                controller.pairRearChannel(rearSetup, InputSource2.REAR_CHANNEL);
            } catch (PlayFiDevice2.DeviceException e) {
            }
            showRearState(SurroundUtils.SurroundState.PAIRING_IN_PROGRESS_STATE);
        }

        // Polls once a second, for at most 25 seconds, until the rear channel zone is paired
        @Override
        protected Void doInBackground(Void... params) {
            while(!isCancelled() && counter < 25) {
                try {
                    AppLog.trace(tag, "PairingCounterTask - Counter [" + counter + "]");
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
                // Cancelling itself ends the loop at the next check, but counter still increments
                // for this pass. Pairing seen on the third pass leaves counter at 3.
                if (controller.isZoneActive(Zone.REAR_CHANNEL_ZONE)) {
                    AppLog.log(tag, "Paired to device [" + rearSetup + "], Cancel PairingCounterTask");
                    super.cancel(true);
                }

                counter++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The end of polling is treated as a pairing failure: a toast, the full teardown, then
            // a return to the surround sound list.
            AppLog.log(tag, "Pairing failed [" + this + "]");
            Toast.makeText(context, R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();
            // Reset before resetRearChannel, whose cancelPairing cancels this same task and passes
            // 0 to clearRearChannelDevice. The following cancelPairing then finds pairingTask null
            // and does nothing.
            counter = 0;
            resetRearChannel();
            cancelDelete(false);
            cancelPairing();
            returnToSurroundSoundList();
        }

        int getCounter() {
            return counter;
        }
    }

    /**
     * Posted by startProgress and removed by cancelDelete. It is built at construction, so it
     * already exists when onCreate posts it.
     */
    private final Runnable progressTimeout = new StateTransitionTask(this);
}
