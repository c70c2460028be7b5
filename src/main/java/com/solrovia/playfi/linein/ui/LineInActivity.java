/*
 * Hosts every line-in screen and routes between them. onCreate chooses the first screen: a session
 * passed in the SESSION extra, else the last used TV multiroom device, else the first available
 * one, else the no-device screen. It then registers a LineInBroadcastReceiver for the navigation
 * actions that the fragments broadcast. Every screen is added through replaceWithFragment under
 * one string used as both fragment tag and back stack name, which back handling, focus forwarding
 * and popBackStackTo rely on. Broadcasts that arrive while the activity is paused are queued in
 * pendingIntents, kept across saved instance state, and resent in onResume.
 */
package com.solrovia.playfi.linein.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.widget.Expandable;

import java.util.ArrayList;

/**
 * The main Activity for Line-in. This Activity holds all of the Fragments which are part of Line-in.
 */
public class LineInActivity extends PlayFiAppCompatActivityWithOptions {

    private FragmentManager fragmentManager;
    /**
     * Package-visible so the receiver can send follow-up broadcasts through the same local
     * manager.
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;

    /**
     * Read by the receiver to decide whether to handle an intent now or queue it.
     */
    boolean resumed;
    /**
     * Intents received while paused, in arrival order; saved in onSaveInstanceState and replaced
     * in onRestoreInstanceState.
     */
    ArrayList<Intent> pendingIntents = new ArrayList<Intent>();

    /**
     * Extra holding the PlayFiSession to set up.
     */
    public static final String SESSION = "com.solrovia.playfi.linein.ui.session_extra";

    /**
     * Keys below are shared with the receiver and the fragments as intent extras or fragment
     * argument keys.
     */
    static final String MODE = "com.solrovia.playfi.linein.ui.mode_extra";

    static final String SOURCE_DEVICE = "com.solrovia.playfi.linein.ui.source_device_extra";

    static final String OUTPUT_DEVICE_LIST = "com.solrovia.playfi.linein.ui.output_device_list_extra";

    static final String SOURCE_INPUT = "com.solrovia.playfi.linein.ui.source_input_extra";

    static final String POP_TAG = "com.solrovia.playfi.linein.ui.pop_tag_extra";

    /**
     * Read as an activity extra in onCreate and passed on as a fragment argument under the same
     * key.
     */
    private static final String MORE_SPEAKERS_REQUIRED_DIALOG = "com.solrovia.playfi.linein.ui.more_speakers_required_dialog_arg";

    /**
     * Defaults to true when the extra is absent, so a plain launch picks its own first screen.
     */
    static final String LAUNCH_STREAM_FROM = "com.solrovia.playfi.linein.ui.launch_stream_from_arg";

    /**
     * The six action strings from here on are the ones registered in the intent filter in
     * onCreate.
     */
    static final String FINISH_LINE_IN = "com.solrovia.playfi.linein.ui.finish_line_in";

    static final String START_SETUP = "com.solrovia.playfi.linein.ui.start_setup";

    static final String START_EDIT = "com.solrovia.playfi.linein.ui.start_edit";

    static final String POP_TO_SPECIFIED_TAG = "com.solrovia.playfi.linein.ui.pop_to_specified_tag";

    static final String LINE_IN_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE = "com.solrovia.playfi.linein.ui.line_in_transition_to_main_menu_and_start_update";

    static final String LINE_IN_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE = "com.solrovia.playfi.linein.ui.line_in_transition_to_main_menu_and_start_update_available";
    /**
     * Tag value for this Activity instance.
     */
    private final String activityTag = "LineInActivity";

    /**
     * Flag 0 pops the entries above the named one and leaves the named entry on top. Nothing
     * happens when only one entry exists.
     */
    void popBackStackTo(String tag) {
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack(tag, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The top entry's name is also its fragment tag because replaceWithFragment uses the same
        // string for both.
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 1) {
            String tag = fragmentManager.getBackStackEntryAt(count - 1).getName();
            Fragment current  = fragmentManager.findFragmentByTag(tag);

            // Fragments that are not Expandable always allow the pop.
            boolean shouldPop = true;
            if (current instanceof Expandable) {
                // An Expandable fragment vetoes the pop by returning false; the progress fragments
                // always return false.
                shouldPop = ((Expandable) current).isExpanded();
            }

            if (shouldPop) {
                fragmentManager.popBackStack();
            }
        } else {
            // With one or no back stack entry, Back leaves line-in for the main menu instead of
            // emptying the container.
            goToMainMenu(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(activityTag, "onCreate() + " + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        initToolbar();

        fragmentManager = getSupportFragmentManager();

        // Private preferences file that holds the last used line-in device ID read below.
        SharedPreferences preferences = getSharedPreferences("com.dish.playfi.lineinpreferences", MODE_PRIVATE);

        boolean launchStreamFrom = true;
        boolean moreSpeakersRequired = false;
        // moreSpeakersRequired only matters when LAUNCH_STREAM_FROM is explicitly false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            launchStreamFrom = extras.getBoolean(LAUNCH_STREAM_FROM, true);
            moreSpeakersRequired = extras.getBoolean(MORE_SPEAKERS_REQUIRED_DIALOG, false);
        }

        if (launchStreamFrom) {
            // On recreation the fragment manager restores the back stack, so no first screen is
            // added again.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();

                PlayFiSession session = null;
                if (extras != null) {
                    session = (PlayFiSession) extras.getSerializable(SESSION);
                }

                if (session == null) {
                    PlayFiController.getInstance().trackEvent("line-in", "entry", "com.dish.playfi", 0);

                    // A null ID means no device was remembered, which makes the loop below take
                    // the first available device.
                    String deviceId = preferences.getString("com.solrovia.playfi.preference.line_in_last_used_device_id_preference", null);

                    // Prefer the last used device, otherwise fall back to the first usable one.
                    PlayFiDevice2 device = null;
                    PlayFiDevice2 firstLinedInWithoutSource = null;
                    // Example with A, B and C sorted alphabetically and A unavailable: a stored ID
                    // of C selects C, an ID of D not in the list falls back to B, and no stored ID
                    // selects B.
                    for (PlayFiDevice2 current : PlayFiController.getInstance().getDevicesBySourceSorted(InputSource2.TV_MULTIROOM, SortOrder.ALPHABETICAL)) {

                        // Devices already in line-in or in setup are skipped and can be neither
                        // the choice nor the fallback.
                        if (isDeviceUnavailable(current)) {
                            continue;
                        }

                        if (deviceId == null || current.getId().equals(deviceId)) {
                            device = current;
                            break;
                        } else if (firstLinedInWithoutSource == null) {
                            firstLinedInWithoutSource = current;
                        }
                    }

                    if (device == null) {
                        device = firstLinedInWithoutSource;
                    }

                    if (device != null) {
                        showSetupFragment(device);
                    } else {
                        showNoDeviceFragment(false);
                    }
                }  else {
                    showSessionSetupFragment(session);
                }
            }
        } else if (moreSpeakersRequired) {
            // When both LAUNCH_STREAM_FROM and the more speakers flag are false, no fragment is
            // added here.
            showNoDeviceFragment(true);
        }

        // Registration runs on every creation, including recreation, and is undone in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_LINE_IN);
        filter.addAction(START_SETUP);
        filter.addAction(START_EDIT);
        filter.addAction(POP_TO_SPECIFIED_TAG);
        filter.addAction(LINE_IN_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE);
        filter.addAction(LINE_IN_TRANSITION_TO_MAIN_MENU_AND_START_UPDATE_AVAILABLE);
        receiver = new LineInBroadcastReceiver(this);
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    protected boolean hasNoFooter() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until onResume, incoming broadcasts are queued instead of handled.
        resumed = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pendingIntents = (ArrayList<Intent>)savedInstanceState.get("LineInActivity.pending_intents_key");
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Replay the broadcasts that arrived while paused.
        for (Intent intent : pendingIntents) {
            // LocalBroadcastManager delivers asynchronously on the main thread, so these reach the
            // receiver after this method returns and are then handled, because resumed is already
            // true.
            broadcastManager.sendBroadcast(intent);
        }
        pendingIntents.clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelableArrayList("LineInActivity.pending_intents_key", pendingIntents);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Forwards focus changes only to the top back stack fragment, and only if it implements
        // WindowFocusListener.
        int count = fragmentManager.getBackStackEntryCount();
        if (count < 1) {
            return;
        }

        String tag = fragmentManager.getBackStackEntryAt(count - 1).getName();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof WindowFocusListener) {
            ((WindowFocusListener) fragment).onWindowFocusChanged(hasFocus);
        }
    }

    private void goToMainMenu(boolean updateAvailable) {
        Bundle bundle = new Bundle();
        // The argument is stored under the reset key for the main menu screen.
        bundle.putBoolean("com.solrovia.playfi.ResetToMainMenu", updateAvailable);
        launchMainMenu(ActivityLauncher.TransitionType.ZOOM_OUT, bundle);
        // Skips a second finish if the activity is already finishing.
        if (!isFinishing()) {
            finishWithReason("goToMainMenu()");
        }
    }

    /**
     * The flag tells MoreSpeakersNeededFragment whether the more speakers case applies.
     */
    private void showNoDeviceFragment(boolean moreSpeakers) {
        Fragment fragment = MoreSpeakersNeededFragment.newInstance();

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putBoolean(MORE_SPEAKERS_REQUIRED_DIALOG, moreSpeakers);
        fragment.setArguments(fragmentArgs);

        replaceWithFragment(fragment, "LineInNoDeviceFragment");
    }

    /**
     * Each screen replaces the current one in the single container and is pushed on the back
     * stack, so Back returns to the previous screen. Transition 0 means no transition animation.
     */
    private void replaceWithFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.setTransition(0);
        transaction.commit();
    }

    /**
     * A device is unavailable if line-in is already active on it or it is being set up; a
     * DeviceException counts as available.
     */
    private boolean isDeviceUnavailable(PlayFiDevice2 current) {
        try {
            return PlayFiController.getInstance().isLineInActive(current) || PlayFiController.getInstance().isDeviceBeingSetup(current);
        } catch (PlayFiDevice2.DeviceException ex) {
            return false;
        }
    }

    /**
     * Uses the same tag that the progress fragments later pop back to.
     */
    private void showSetupFragment(PlayFiDevice2 device) {
        Fragment fragment = LineInSetupFragment.newInstanceForDevice(device);
        replaceWithFragment(fragment, "LineInSetupFragment");
    }

    /**
     * Chooses the setup progress screen by mode; any other mode throws, and a null mode throws
     * NullPointerException at the enum switch.
     */
    final void showSetupProgress(PlayFiDevice2 sourceDevice, PlayFiSession session, LineInModeEnum mode, String
            streamFrom, ArrayList<PlayFiDeviceWrapper> outputDeviceList) {

        LineInSetupBaseFragment fragment;
        switch (mode) {
            case LINE_IN_MODE_MUSIC:
                fragment = LineInMusicSetupProgressFragment.newInstance(sourceDevice, session, streamFrom, outputDeviceList, mode);
                break;
            case LINE_IN_MODE_TV_AUDIO:
                fragment = LineInTvAudioSetupProgressFragment.newInstance(sourceDevice, session, streamFrom, outputDeviceList, mode);
                break;
            default:
                throw new IllegalStateException("Unknown stream from mode");
        }
        replaceWithFragment(fragment, "LineInSetupProgressFragment");
    }

    /**
     * Edit counterpart of showSetupProgress; it passes no source device, so the fragment takes it
     * from the session.
     */
    void showEditProgress(PlayFiSession session, LineInModeEnum mode, String sourceInput, ArrayList<PlayFiDeviceWrapper> outputDeviceList) {
        LineInEditProgressBaseFragment fragment;
        switch (mode) {
            case LINE_IN_MODE_MUSIC:
                fragment = LineInMusicEditProgressFragment.newInstance(session, sourceInput, outputDeviceList);
                break;
            case LINE_IN_MODE_TV_AUDIO:
                fragment = LineInTvAudioEditProgressFragment.newInstance(session, sourceInput, outputDeviceList);
                break;
            default:
                throw new IllegalStateException("Unknown stream from mode");
        }
        replaceWithFragment(fragment, "LineInEditProgressFragment");
    }

    /**
     * Opens the setup screen for an existing session under the same tag as the device variant.
     */
    private void showSessionSetupFragment(PlayFiSession device) {
        Fragment fragment = LineInSetupFragment.newInstanceForSession(device);
        replaceWithFragment(fragment, "LineInSetupFragment");
    }
}
