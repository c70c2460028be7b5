/*
 * The SoundMachine screen host. It asks the user to sign in when no account is signed in, shows
 * the main menu, and the screens and dialogs that the SoundMachine fragments ask for through local
 * broadcasts (com.solrovia.playfi.soundmachine.*): a browse request carries the new screen's
 * arguments as its extras. When the app opens it for a playback error (the exception and the
 * external-launch flag in its extras), it shows that error in a dialog. Broadcasts that arrive
 * while the activity is paused are handled again in onResume.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineFacade;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;

import java.util.ArrayList;

/**
 * Activity of the SoundMachine music service.
 */
public class SoundMachineActivity extends PlayFiAppCompatActivityWithMasterVolume {

    /**
     * Extras of the launch intent that showLaunchError reads: the serialized exception and the
     * flag that asks for it to be shown.
     */
    static final String EXTRA_EXCEPTION = "com.solrovia.playfi.sdk.soundmachine.exception";
    static final String EXTRA_LAUNCHED_EXTERNALLY = "SoundMachineLaunchedErrorDialogExternally";

    /**
     * Every action this activity handles begins with this prefix. handle ignores any action
     * without it and matches on the rest.
     */
    private static final String PREFIX = "com.solrovia.playfi.soundmachine.";
    private static final String TAG_MAIN_MENU = "SoundMachineMainMenuFragment";
    private static final String TAG_ALERT = "SoundMachineAlertDialog";
    /** The screens that are not in the build yet are made by name, so that this host compiles before them. */
    private static final String BROWSE_FRAGMENT = "com.solrovia.playfi.soundmachine.ui.CommonBrowseFragment";
    private static final String SETTINGS_FRAGMENT = "com.solrovia.playfi.soundmachine.ui.d.SoundMachineSettingsFragment";

    /**
     * Action suffixes passed with PREFIX to actionFilter. Each one has a case in handle, so for
     * example "log_out" arrives as "com.solrovia.playfi.soundmachine.log_out".
     */
    private static final String[] ACTIONS = {"common_browse_fragment", "navigate_back_to_main_menu", "login_fragment",
            "login_out_fragment", "log_out", "load_failure_intent_action", "schedules_playback_failed", "alert_dialog_fragment"};

    private FragmentManager fragmentManager;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Broadcasts received while paused, kept in order and handled in onResume.
     */
    private final ArrayList<Intent> pendingIntents = new ArrayList<>();
    private boolean resumed;

    /**
     * Fragment changes and dialogs are not made while the activity is paused. Those requests are
     * queued instead of being lost.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!resumed) {
                pendingIntents.add(intent);
            } else {
                handle(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        fragmentManager = getSupportFragmentManager();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered in onCreate and unregistered in onDestroy, so requests sent during a pause
        // still reach the queue.
        localBroadcastManager.registerReceiver(receiver, actionFilter(PREFIX, ACTIONS));
        SoundMachineFacade.getInstance().init(getApplicationContext());

        // Runs only on a fresh start. After recreation the fragment manager restores the shown
        // screens and dialogs, so adding them again would duplicate them.
        if (savedInstanceState == null) {
            if (SoundMachineFacade.getInstance().hasAccount()) {
                showRootFragment(new SoundMachineMainMenuFragment(), TAG_MAIN_MENU);
            } else {
                showSignIn();
            }
            // Called after the root screen is set, so the error dialog appears over the main menu
            // or the sign-in form.
            showLaunchError(getIntent().getExtras());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it, and not the one that
        // first started the activity.
        setIntent(intent);
        showLaunchError(intent.getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The queue is copied and emptied before handling, so the loop never walks a list that
        // changes during handling.
        ArrayList<Intent> pending = new ArrayList<>(pendingIntents);
        pendingIntents.clear();
        for (Intent intent : pending) {
            handle(intent);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so that broadcasts arriving from now on are queued.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        localBroadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when popBackStackEntry reports that nothing was
        // popped.
        if (!popBackStackEntry()) {
            super.onBackPressed();
        }
    }

    /**
     * The error that the app hands over when it opens this screen for a failed playback.
     */
    private void showLaunchError(Bundle extras) {
        // Without the flag, the extras are ignored. An exception extra that is missing reaches
        // showError as null and produces the generic playback error.
        if (extras != null && extras.getBoolean(EXTRA_LAUNCHED_EXTERNALLY, false)) {
            showError((SoundMachineException) extras.getSerializable(EXTRA_EXCEPTION));
            com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorReporter.getInstance().clearError();
        }
    }

    private void showError(SoundMachineException exception) {
        // Device in use is the only error shown with OK and Cancel. Its DEVICE_IN_USE task tells
        // AlertDialogConstants what the OK button should do.
        if (exception != null && exception.getErrorEnum() == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_DEVICE_IN_USE) {
            showAlert(getString(R.string.SoundMachine), getString(R.string.SoundMachine_Device_In_Use),
                    AlertDialogConstants.AlertDialogTask.DEVICE_IN_USE, getString(R.string.Cancel));
            return;
        }
        // The service's own message is preferred. When it is null or empty, the generic text is
        // used instead; for example, a load failure built in handle has null errors and so gets
        // the generic text.
        String message = null;
        if (exception != null && exception.getErrors() != null) {
            message = exception.getErrors().getErrorMessage();
        }
        if (message == null || message.isEmpty()) {
            message = getString(R.string.SoundMachine_Playback_Error);
        }
        showAlert(getString(R.string.SoundMachine_Error_Title), message, AlertDialogConstants.AlertDialogTask.GENERAL_ERROR, null);
    }

    private void showAlert(String title, String message, AlertDialogConstants.AlertDialogTask task, String negativeText) {
        // Showing a dialog fragment while the activity is finishing is avoided.
        if (isFinishing()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("alert_dialog_title", title);
        args.putString("alert_dialog_message", message);
        args.putString("alert_dialog_positive_button_text", getString(R.string.OK));
        // Null for the general errors, where no negative button text is given.
        args.putString("alert_dialog_negative_button_text", negativeText);
        args.putSerializable("alert_dialog_taskenum", task);
        AlertDialogConstants dialog = new AlertDialogConstants();
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG_ALERT);
    }

    // ---- screens

    private void showFragment(String className, Bundle args, String tag) {
        if (isFinishing()) {
            return;
        }
        // The screen is made from its class name. FragmentFactory.instantiate throws if that class
        // cannot be found or built.
        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), className);
        // An empty Bundle is passed when the request had no extras, so the new screen never gets
        // null arguments.
        fragment.setArguments(args != null ? args : new Bundle());
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, tag);
        // Each screen goes on the back stack under its tag, so back returns to the screen before
        // it.
        ft.addToBackStack(tag);
        ft.commit();
    }

    private void handle(Intent intent) {
        String action = intent.getAction();
        if (action == null || !action.startsWith(PREFIX)) {
            return;
        }
        Bundle extras = intent.getExtras();
        switch (action.substring(PREFIX.length())) {
            case "common_browse_fragment":
                // With clear_immediate set, every back-stack entry is popped first, so the new
                // browse screen sits directly above the root screen.
                if (extras != null && extras.getBoolean(PREFIX + "extra.clear_immediate", false)) {
                    fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                showFragment(BROWSE_FRAGMENT, extras, "CommonBrowseFragment");
                break;
            case "navigate_back_to_main_menu":
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case "login_out_fragment":
                showFragment(SETTINGS_FRAGMENT, extras, "SoundMachineSettingsFragment");
                break;
            // The order is sign out, then drop every stacked screen, then open the sign-in form.
            case "log_out":
                SoundMachineFacade.getInstance().logout();
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showSignIn();
                break;
            case "login_fragment":
                showSignIn();
                break;
            // Braces give the local code variable its own scope inside the switch.
            case "load_failure_intent_action": {
                SoundMachineErrorCode code = (SoundMachineErrorCode) intent.getSerializableExtra(PREFIX + "extra.error_code_enum");
                // Wraps the broadcast code so the error takes the same path as other errors: the
                // device-in-use check, then the generic message.
                showError(new SoundMachineException(code, null, null));
                break;
            }
            case "schedules_playback_failed":
                // The message extra is passed on as is; it may be null when the broadcast did not
                // include it.
                showAlert(getString(R.string.SoundMachine_Error_Title), intent.getStringExtra(PREFIX + "error_message"),
                        AlertDialogConstants.AlertDialogTask.GENERAL_ERROR, null);
                break;
            case "alert_dialog_fragment":
                // The broadcast's extras become the dialog's arguments directly, so they need the
                // same alert_dialog_* keys that showAlert writes.
                if (!isFinishing() && extras != null) {
                    AlertDialogConstants dialog = new AlertDialogConstants();
                    dialog.setArguments(extras);
                    dialog.show(fragmentManager, TAG_ALERT);
                }
                break;
            default:
                break;
        }
    }

    // ---- sign in

    /**
     * The service's own sign-in page is not part of the app: a dialog asks for the e-mail address
     * and password and signs in with them in the background.
     */
    private void showSignIn() {
        if (!isFinishing()) {
            // signIn is passed as the callback that receives the entered user name and password.
            showSignInForm(true, this::signIn);
        }
    }

    private void signIn(final String userName, final String password) {
        // The login call runs on its own thread. Its result is handed back to the main thread,
        // which makes the fragment change or shows the dialog.
        new Thread(() -> {
            SoundMachineException error = null;
            try {
                SoundMachineFacade.getInstance().login(userName, password);
            } catch (SoundMachineException e) {
                error = e;
            }
            final SoundMachineException result = error;
            runOnUiThread(() -> {
                // The activity may be finishing by the time the login returns, and then nothing is
                // shown.
                if (isFinishing()) {
                    return;
                }
                if (result == null) {
                    showRootFragment(new SoundMachineMainMenuFragment(), TAG_MAIN_MENU);
                } else {
                    // The failure dialog cannot be cancelled, and its OK button opens the sign-in
                    // form again.
                    new AlertDialog.Builder(this).setTitle(R.string.SoundMachine)
                            .setMessage(R.string.SoundMachine_Login_Failed)
                            .setPositiveButton(R.string.OK, (d, which) -> showSignIn())
                            .setCancelable(false)
                            .show();
                }
            });
        }).start();
    }
}
