/*
 * Hosts every Pandora screen by swapping tagged fragments into a single container, driven by
 * launch intents and by local broadcast actions handled by a NowPlayingReceiver built around this
 * activity. onCreate wires up the shared UserSettings instance, the static error message table,
 * the receiver and a phone-state permission gate. It then chooses between the Stations List, login
 * extras or a background LoginTask. LoginTask and LogoutTask run the account calls and hand result
 * intents back to the LocalBroadcastManager, so navigation after login or logout goes through the
 * receiver. Fragment pops only take effect while the activity is resumed, and intents held in the
 * view model's pendingIntents are replayed in onResume.
 */
package com.solrovia.playfi.pandora.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.PandoraInitializer;
import com.solrovia.playfi.pandora.ui.account.CreateAccountFragment;
import com.solrovia.playfi.pandora.ui.account.LoadingProgressFragment;
import com.solrovia.playfi.pandora.ui.account.LoginFragment;
import com.solrovia.playfi.pandora.ui.account.RequestPasswordFragment;
import com.solrovia.playfi.pandora.ui.listeners.StationPlaybackListener;
import com.solrovia.playfi.pandora.ui.genres.BrowseGenresFragment;
import com.solrovia.playfi.pandora.ui.genres.GenreStationsFragment;
import com.solrovia.playfi.pandora.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.pandora.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.pandora.ui.search.PandoraCreateStationFragment;
import com.solrovia.playfi.pandora.ui.search.SearchResultFragment;
import com.solrovia.playfi.pandora.viewmodel.PandoraSearchHolder;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.services.pandora.ErrorNotifier;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraResult;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.Expandable;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.SearchListFragment;
import com.solrovia.playfi.widget.Selectable;

import java.util.ArrayList;

/**
 * Host for all Pandora views, the top level activity.
 */
public class PandoraActivity extends PlayFiAppCompatActivityWithMasterVolume {
    /**
     * Log tag used only by the remote-takeover log lines in onCreate and onNewIntent.
     */
    private static final String TAG = "PandoraActivity";

    /**
     * Kept so onDestroy can unregister the exact instance that onCreate registered.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Package-private so the inner tasks can use it; it stays null until onCreate runs, which is
     * why popNowPlayingFragment and onDestroy check it.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Assigned once in onCreate; every name compared against its entries is one of the tags passed
     * to replaceFragment.
     */
    private FragmentManager fragmentManager;
    /**
     * Supplies the current zone for the PandoraPlaybackState checks in popFragmentIfNotNowPlaying
     * and showErrorToast.
     */
    private ApplicationSingleton sourceManager;
    /**
     * Holds the UserSettings singleton, not a PlayFiController; login state, partner support,
     * refresh, remote takeover and the pop-now-playing request all go through it.
     */
    UserSettings playFiController;

    LogoutTask logoutTask;
    /**
     * At most one login task is tracked: every new one is created right after cancelLoginTask
     * clears the old reference.
     */
    LoginTask loginTask;

    /**
     * True only between onResume and onPause; popFragment ignores every request while it is false.
     */
    boolean resumed;

    /**
     * The sign-out spinner, or null when none is tracked; onSaveInstanceState records whether it
     * was showing so onCreate can rebuild it.
     */
    private ProgressDialog progressDialog;

    /**
     * Gates most of onCreate on READ_PHONE_STATE; its state is saved in onSaveInstanceState and
     * restored on recreation.
     */
    private RuntimePermissionsHelper permissionHelper;

    /**
     * Shows Now Playing unless Pandora media is playing and Now Playing is already on top.
     */
    private void popFragmentIfNotNowPlaying() {
        int index = fragmentManager.getBackStackEntryCount();
        // With an empty stack (index 0) nothing is shown at all, so an external launch onto an
        // empty activity leaves it as is.
        if (index > 0) {
            String fragmentName = fragmentManager.getBackStackEntryAt(index - 1).getName();
            // Either condition is enough to push a fresh NowPlayingFragment: when the zone's
            // source is not PANDORA_MEDIA, a new one is pushed even if Now Playing is already on
            // top. Only when both hold is the existing screen kept.
            if (PandoraPlaybackState.getPlaybackSource(sourceManager.getCurrentZone()) != PlaybackSource.PANDORA_MEDIA
                    || !fragmentName.equals("NowPlayingStationsFragment")) {
                showNowPlayingStations(null);
            }
        }
    }

    final void dismissProgressDialog() {
        // Setting the field back to null lets showSignOutProgressDialog and onSaveInstanceState
        // treat null as no dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows the BrowseGenres Fragment.
     */
    final void showBrowseGenresFragment() {
        replaceFragment(new BrowseGenresFragment(), "BrowseGenresFragment");
    }

    final void showCreateAccountFragment() {
        replaceFragment(new CreateAccountFragment(), "CreateAccountFragment");
    }

    final void showLoadingProgressFragment() {
        replaceFragment(new LoadingProgressFragment(), "LoadingProgressFragment");
    }

    final void showNoSavedStationsFragment() {
        // The Stations List is popped first so the empty-state screen takes its place instead of
        // stacking above it; popFragment only removes it if it is the top entry and the activity
        // is resumed.
        popFragment("StationsListFragment");
        replaceFragment(new NoSavedStationsFragment(), "NoSavedStationsFragment");
    }

    final void showNowPlayingLoadingFragment() {
        replaceFragment(new NowPlayingLoadingFragment(), "NowPlayingLoadingFragment");
        // The button stays hidden until showNowPlayingButton runs, for example from onBackPressed
        // leaving Now Playing or from showErrorToast.
        hideNowPlayingButton();
    }

    final void showRequestPasswordFragment() {
        replaceFragment(new RequestPasswordFragment(), "RequestPasswordFragment");
    }

    final void showSearchResultFragment() {
        replaceFragment(new SearchResultFragment(), "SearchResultFragment");
    }

    final void showStationsListFragment() {
        replaceFragment(new StationsListFragment(), "StationsListFragment");
    }

    final void hideLoadingAndShowLogin() {
        // Popping first means the login screen replaces the spinner rather than sitting above it;
        // the login fragment gets null extras, so no preset username is filled in.
        popFragment("LoadingProgressFragment");
        showLogin(null);
    }

    final void startLoginTask() {
        // Order matters: the stack is cleared to the root, any running login is cancelled, then a
        // fresh LoginTask starts, and its onPreExecute pushes the loading screen onto the emptied
        // stack.
        popBackStackToRoot();
        cancelLoginTask();
        loginTask = new LoginTask();
        loginTask.execute();
    }

    final void removeNowPlayingFragments() {
        // Each pop checks the top entry in turn, so the loading screen is removed only if it is on
        // top once Now Playing has gone, or if Now Playing was never on top.
        popFragment("NowPlayingStationsFragment");
        popFragment("NowPlayingLoadingFragment");
    }

    final void onPasswordEmailSent() {
        Toast.makeText(this, getString(R.string.Email_Sent), Toast.LENGTH_SHORT).show();
        // The toast shows even when the pop is skipped because the activity is paused or the
        // password screen is not on top.
        popFragment("RequestPasswordFragment");
    }

    final void showSignOutProgressDialog() {
        // Any dialog already tracked is dismissed first, so only one spinner exists at a time.
        // This method is called from LogoutTask.onPreExecute and from onCreate when the saved
        // state says a spinner was showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back cannot dismiss the spinner; key presses go to ProgressDialogKeyListener instead, so
        // it stays until dismissProgressDialog or onDestroy.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));

        this.progressDialog = progressDialog;
        this.progressDialog.show();
    }

    void closeActivity() {
        // Clears the stack before leaving, so nothing from this service stays behind the main
        // menu; used after a preset sign-in finishes.
        popBackStackToRoot();
        returnToMainMenu();
        finish();
    }

    final void cancelLoginTask() {
        // Only a task that is still pending or running is cancelled; cancel(true) allows the
        // background login to be interrupted. A cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so its result is never acted on.
        if (loginTask != null && loginTask.getStatus() != AsyncTask.Status.FINISHED) {
            loginTask.cancel(true);
        }
        // Cleared in every case, including when the task had already finished, so callers can
        // assign a new task right away.
        loginTask = null;
    }

    /**
     * Gets us ready to head back to the main menu.
     */
    final void popBackStackToRoot() {
        // Pop the backstack
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    protected void popNowPlayingFragment() {
        super.popNowPlayingFragment();
        // Skipped if called before onCreate has set up the manager; the base class pop above still
        // runs.
        if (broadcastManager != null) {
            // Notify the MiniNowPlaying Fragment to hide now playing fragment overlapping it
            Intent popNowPlayingFragmentIntent = new Intent();
            // This action is also in the filter registered in onCreate, so this activity's own
            // receiver gets the intent as well as any other listener.
            popNowPlayingFragmentIntent.setAction("com.solrovia.playfi.pandora.pop_now_playing_fragment");
            broadcastManager.sendBroadcast(popNowPlayingFragmentIntent);
        }
    }

    @Override
    protected ApplicationSingleton.ServiceType getServiceType() {
        return ApplicationSingleton.ServiceType.PANDORA;
    }

    @Override
    protected String getServiceName() {
        return ApplicationSingleton.getInstance().getActivityName(ApplicationSingleton.ServiceType.PANDORA);
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // onCreate and onResume cast viewModel to PandoraSearchHolder, so this class and those
        // casts must stay in step.
        return PandoraSearchHolder.class;
    }

    @Override
    public void onBackPressed() {
        int prevFragmentIndex = fragmentManager.getBackStackEntryCount();
        // Only when index is above 1 does this method handle back itself; with one entry or none,
        // the base class behaviour runs instead.
        if (prevFragmentIndex > 1) {
            String fragmentName = fragmentManager.getBackStackEntryAt(prevFragmentIndex - 1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);

            // An Expandable fragment that is not expanded makes back do nothing: there is no pop
            // and no onBroughtToFront. SearchListFragment is left out, so search lists always go
            // on to the branches below.
            if (fragment instanceof Expandable && !(fragment instanceof SearchListFragment)) {
                Expandable expandable = (Expandable) fragment;
                if (!expandable.isExpanded()) {
                    return;
                }
            }

            // Selectable fragments always get a plain pop. When one is selected, the action bar is
            // updated first, which mirrors what replaceFragment does before replacing a selected
            // fragment.
            if (fragment instanceof Selectable) {
                if (((Selectable) fragment).isSelected()) {
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayShowCustomEnabled(false);
                    }
                }
                // Hide the glass effect header
                if (fragmentName.equals("CreateStationFragment")) {
                    // If StationsListFragment is not found, or the cast fails, the exception is
                    // only printed; the pop below still runs either way.
                    try {
                        StationsListFragment stationsListFragment = (StationsListFragment)
                                fragmentManager.findFragmentByTag("StationsListFragment");
                        if (stationsListFragment.hasTransparentHeader() && getSupportActionBar() != null) {
                            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fragmentManager.popBackStack();
            } else if (fragmentName.equals("NowPlayingStationsFragment") && fragment instanceof NowPlayingFragment) {
                // Leaving Now Playing always brings the now playing button back, whichever path
                // follows.
                showNowPlayingButton();
                Bundle nowPlayingBundle = ((NowPlayingFragment) fragment).getArguments();
                if (nowPlayingBundle != null) {
                    // Example: if playback was started from Genre Stations and the flag is true,
                    // back clears the whole stack and shows a new Stations List instead of
                    // returning to Genre Stations.
                    if (nowPlayingBundle.getBoolean("com.solrovia.playfi.pandora.is_new_playback")) {
                        // New playback: go back to the Stations List
                        popBackStackToRoot();
                        showStationsListFragment();
                    } else {
                        fragmentManager.popBackStack();
                    }
                } else {
                    fragmentManager.popBackStack();
                }
            } else if (fragmentName.equals("StationsListFragment")) {
                // Back on the Stations List leaves the service without popping, so the list stays
                // as the root entry.
                returnToMainMenu();
            } else {
                fragmentManager.popBackStack();
            }
            // After any branch here the new top fragment, if it is a StationPlaybackListener, is
            // told it is in front again, as popFragment also does. The early return for a
            // collapsed Expandable skips this.
            if (fragmentManager.getBackStackEntryCount() >= 1) {
                String backStackFragmentName = fragmentManager.
                        getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                Fragment backStackFragment = fragmentManager.findFragmentByTag(backStackFragmentName);
                if (backStackFragment instanceof StationPlaybackListener) {
                    StationPlaybackListener playbackStation = (StationPlaybackListener) backStackFragment;
                    playbackStation.onBroughtToFront();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // Both singletons must be fetched before any branch below uses them, including the early
        // partner-support exit.
        sourceManager = ApplicationSingleton.getInstance();
        playFiController = UserSettings.getInstance();

        setContentView(R.layout.generic_activity_toolbar_overlay);

        // Set Toolbar as action bar
        setupToolbar();

        fragmentManager = getSupportFragmentManager();

        // Used if executing actions on the Activity before it was restored to the foreground
        ((PandoraSearchHolder) viewModel).pendingIntents = new ArrayList<>();

        //Instantiate all the messages
        if (PandoraErrorMessages.messages.size() == 0) {
            new PandoraErrorMessages(getString(R.string.SUCCESS), getString(R.string.ASYNCTASK_CANCELLED),
                    getString(R.string.MAINTENANCE_MODE), getString(R.string.SECURE_PROTOCOL_REQUIRED),
                    getString(R.string.CERTIFICATE_REQUIRED), getString(R.string.API_VERSION_NOT_SUPPORTED),
                    getString(R.string.LICENSING_RESTRICTIONS), getString(R.string.READ_ONLY_MODE),
                    getString(R.string.INVALID_LOGIN), getString(R.string.USER_NOT_ACTIVE),
                    getString(R.string.MAX_STATIONS_REACHED), getString(R.string.Station_Deleted_Message),
                    getString(R.string.CALL_NOT_ALLOWED), getString(R.string.DEVICE_NOT_FOUND),
                    getString(R.string.STATION_NAME_TOO_LONG), getString(R.string.ERROR_DEVICE_DISABLED),
                    getString(R.string.CONNECTION_FAILED), getString(R.string.Login_Failed),
                    getString(R.string.CONNECTION_TIMEOUT), getString(R.string.SOCKET_TIMEOUT));
        }

        // All 36 actions below are handled by one receiver. Registering here is paired with
        // unregistering in onDestroy. LoginTask, LogoutTask, popNowPlayingFragment and onResume
        // hand intents with these actions back to this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.pandora.login_fragment");
        filter.addAction("com.solrovia.playfi.pandora.navigate_back_to_main_menu");
        filter.addAction("com.solrovia.playfi.pandora.login_progress");
        filter.addAction("com.solrovia.playfi.pandora.logout_task");
        filter.addAction("com.solrovia.playfi.pandora.login_success");
        filter.addAction("com.solrovia.playfi.pandora.log_out");
        filter.addAction("com.solrovia.playfi.pandora.log_out_task_complete");
        filter.addAction("com.solrovia.playfi.pandora.request_password_success");
        filter.addAction("com.solrovia.playfi.pandora.login_fail");
        filter.addAction("com.solrovia.playfi.pandora.create_account_fragment");
        filter.addAction("com.solrovia.playfi.pandora.create_station_fragment");
        filter.addAction("com.solrovia.playfi.pandora.station_list_fragment");
        filter.addAction("com.solrovia.playfi.pandora.search_result_fragment");
        filter.addAction("com.solrovia.playfi.pandora.request_password_fragment");
        filter.addAction("com.solrovia.playfi.pandora.now_playing_fragment");
        filter.addAction("com.solrovia.playfi.pandora.now_playing_loading_fragment");
        filter.addAction("com.solrovia.playfi.pandora.pop_now_playing_loading_fragment");
        filter.addAction("com.solrovia.playfi.pandora.pop_now_playing_fragment");
        filter.addAction("com.solrovia.playfi.pandora.logout_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.error_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.skip_limit_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.error_toast");
        filter.addAction("com.solrovia.playfi.pandora.delete_station_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.rename_station_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.goto_main_menu");
        filter.addAction("com.solrovia.playfi.pandora.now_playing_failure");
        filter.addAction("com.solrovia.playfi.pandora.login_error_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.delete_station_success");
        filter.addAction("com.solrovia.playfi.pandora.add_variety_dialog_fragment");
        filter.addAction("com.solrovia.playfi.pandora.show_progress_dialog");
        filter.addAction("com.solrovia.playfi.pandora.hide_progress_dialog");
        filter.addAction("com.solrovia.playfi.pandora.genre_stations_fragment");
        filter.addAction("com.solrovia.playfi.pandora.browse_genres_fragment");
        filter.addAction("com.solrovia.playfi.pandora.no_saved_stations_fragment");
        filter.addAction("com.solrovia.playfi.pandora.permissions_granted");
        filter.addAction("com.solrovia.playfi.pandora.show_saved_preset_dialog");


        broadcastReceiver = new NowPlayingReceiver(this);
        broadcastManager.registerReceiver(broadcastReceiver, filter);

        // Setup request permissions helper
        PermissionCallback callback = new PermissionCallback(this);
        permissionHelper = new RuntimePermissionsHelper(this, Manifest.permission.READ_PHONE_STATE, callback, true,
                "com.solrovia.playfi.pandora.PandoraActivity");
        if (aSavedInstanceState != null) {
            // Restored before checkPermission is called below, so the helper sees any state saved
            // by the previous instance.
            permissionHelper.restoreState(aSavedInstanceState);
        }

        // When permission is missing, onCreate stops here: no remote takeover, partner check,
        // refresh, login or PandoraInitializer runs. Results come back through
        // onRequestPermissionsResult, and the filter includes a permissions_granted action.
        if (!permissionHelper.checkPermission(R.string.Runtime_Permission_Phone_State_Requirement)) {
            // If we need to request permission, return before executing any other logic
            return;
        }

        Intent intent = getIntent();
        // Remote takeover is applied before the partner check and refresh below.
        handleRemoteTakeover(intent);
        boolean externalLoginLaunch = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);

        // Unsupported partner: show the error and stop
        if (!externalLoginLaunch && !playFiController.isPartnerSupported(getApplicationContext())) {
            showAlertDialog(AlertDialogFragment.AlertDialogType.UNSUPPORTED_PARTNER.ordinal(),
                    "DialogFragmentError" + AlertDialogFragment.AlertDialogType.UNSUPPORTED_PARTNER, -1, null);
            return;
        }

        playFiController.refresh();

        // Only perform Login actions if the Activity is not state restoring from a previous instance
        if (aSavedInstanceState == null) {
            boolean externalLaunch = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);

            // If we're signed in show the Stations List, otherwise Login
            if (playFiController.isLoggedIn()) {
                showStationsListFragment();
            } else {
                // A plain external launch without the login flag shows nothing here.
                if (externalLaunch || externalLoginLaunch) {
                    if (externalLoginLaunch) {
                        handleLoginExtras(intent.getExtras());
                        // Clearing the flag on the same intent that handleExternalLaunch reads
                        // keeps that method from handling this login launch a second time.
                        intent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);
                    }
                } else {
                    // Otherwise if we aren't signing in from an External Launch then start the Login Task
                    cancelLoginTask();
                    loginTask = new LoginTask();
                    loginTask.execute();
                }
            }
        } else if (aSavedInstanceState.getBoolean("com.solrovia.playfi.pandora.extra.sign_out_progress_dialog")) {
            showSignOutProgressDialog();
        }

        PandoraInitializer.initialize(getApplication());
    }

    @Override
    public void onDestroy() {
        // Cleanup any left over Progress Dialog
        super.onDestroy();
        // Dismissed after super.onDestroy, so the dialog does not outlive the activity; the saved
        // state, not this object, decides whether a new instance shows it again.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Stored so later getIntent calls, including those in handleExternalLaunch, see this
        // launch's flags rather than the first one.
        setIntent(intent);
        PlayFiDevice2 newPrimary = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<PlayFiDevice2> newDeviceList = (ArrayList<PlayFiDevice2>) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        AppLog.log(TAG, "onNewIntent - Remote Takeover - primaryDevice: " + newPrimary + ", deviceList: " + newDeviceList);

        // Applied without a hasExtra check, unlike handleRemoteTakeover, so absent extras reach
        // setRemoteTakeover as null.
        playFiController.setRemoteTakeover(newPrimary, newDeviceList);

        /*
         * If the Activity wasn't launched externally and the current zone's partner is not supported,
         * report the error.
         */
        boolean externalError = intent.
                getBooleanExtra("PandoraLaunchedGeneralErrorDialogExternally", false);
        boolean externalLaunch = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
        boolean externalLoginLaunch = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);

        // Only ordinary relaunches are checked. The partner error goes to ErrorNotifier, not to a
        // dialog, and only when the current zone has a device.
        if (!externalError && !externalLaunch && !externalLoginLaunch) {
            if (PlayFiController.getInstance().getZoneDevice(sourceManager.getCurrentZone()) != null
                    && !playFiController.isPartnerSupported(getApplicationContext())) {
                ErrorNotifier.getInstance().notifyError(PandoraResult.PARTNER_NOT_SUPPORTED, playFiController.getPartnerName());
            }
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so pops requested during pausing are already ignored.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The helper gets the result after the base class, and may call back into
        // PermissionCallback.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set after super.onResume and before the replay below, so replayed intents that lead to
        // popFragment are not ignored.
        resumed = true;

        // Any actions that were executed while the Activity was in a non-resumed (background) state should be executed now
        for (Intent intent : ((PandoraSearchHolder) viewModel).pendingIntents) {
            // Each held intent is handed to broadcastManager in the order it was added.
            broadcastManager.sendBroadcast(intent);
        }
        ((PandoraSearchHolder) viewModel).pendingIntents.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle aOutBundle) {
        permissionHelper.saveState(aOutBundle);

        // The key is written only when a dialog object exists; otherwise it is absent, and
        // getBoolean in onCreate reads false.
        if (progressDialog != null) {
            aOutBundle.putBoolean("com.solrovia.playfi.pandora.extra.sign_out_progress_dialog", progressDialog.isShowing());
        }
        super.onSaveInstanceState(aOutBundle);
    }

    /**
     * Shows the NowPlaying Fragment.
     *
     * @param aExtras Extras that should be included when we launch the screen.
     */
    void showNowPlayingStations(Bundle aExtras) {
        // The button is hidden before the fragment is pushed; back from this screen brings it
        // back.
        hideNowPlayingButton();

        Fragment fragment = new NowPlayingFragment();
        if (aExtras != null) {
            fragment.setArguments(aExtras);
        }

        replaceFragment(fragment, "NowPlayingStationsFragment");
    }

    void handlePresetSignIn(Bundle extras) {
        // Null extras means an ordinary sign-in: back to a fresh Stations List with the button
        // visible. Otherwise the username is passed on in two result intents, one for playback
        // presets and one for hardware presets, both with result true, and the activity then
        // closes.
        if (extras == null) {
            popBackStackToRoot();
            showNowPlayingButton();
            showStationsListFragment();
        } else {
            // Send broadcast with result for preset playback
            Intent presetSignInResultIntent = new Intent();
            presetSignInResultIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username",
                    extras.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"));
            presetSignInResultIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result",
                    true);
            presetSignInResultIntent.setAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
            broadcastManager.sendBroadcast(presetSignInResultIntent);

            // Send broadcast with result for preset hardware
            Intent hardwarePresetSignInResultIntent = new Intent();
            hardwarePresetSignInResultIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username",
                    extras.getString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username"));
            hardwarePresetSignInResultIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_result",
                    true);
            hardwarePresetSignInResultIntent.setAction("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action");
            broadcastManager.sendBroadcast(hardwarePresetSignInResultIntent);

            closeActivity();
        }
    }

    final void showErrorToast(int messageId) {
        // The loading screen is popped first, so the name read next belongs to the screen the user
        // returns to.
        popFragment("NowPlayingLoadingFragment");
        String prevFragmentName = null;
        int prevFragmentIndex = fragmentManager.getBackStackEntryCount();

        // With index 1 or less, prevFragmentName stays null, so the playback-error case below
        // never shows the button.
        if (prevFragmentIndex > 1) {
            prevFragmentName = fragmentManager.getBackStackEntryAt(prevFragmentIndex - 1).
                    getName();
        }

        // Example: index 3 with StationsListFragment on top and a playback error in the zone, so
        // the button is shown. With NowPlayingStationsFragment on top it stays hidden unless the
        // zone is signed out.
        if (PandoraPlaybackState.isSignedOut(sourceManager.
                getCurrentZone()) ||
                (PandoraPlaybackState.isPlaybackError(sourceManager.
                        getCurrentZone()) && prevFragmentName != null && !prevFragmentName.equals("NowPlayingStationsFragment"))) {
            showNowPlayingButton();
        }
        Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void handleExternalLaunch() {
        super.handleExternalLaunch();

        Intent intent = getIntent();

        // The general error flag is handled before the launch flags below, so an error dialog and
        // a navigation change can both come from one intent.
        boolean displayGeneralErrorDialog = intent.getBooleanExtra("PandoraLaunchedGeneralErrorDialogExternally", false);

        if (displayGeneralErrorDialog) {
            // Display any error dialogs
            PandoraResult pandoraResult = (PandoraResult) intent.getSerializableExtra("com.solrovia.playfi.sdk.pandora.error_enum");

            // Reset the flag so the dialog is shown only once
            intent.putExtra("PandoraLaunchedGeneralErrorDialogExternally", false);
            // The flag is reset and ErrorNotifier cleared before the dialog is shown, so running
            // this again on the same intent does not show it twice.
            ErrorNotifier.getInstance().clear();

            if (pandoraResult == PandoraResult.PARTNER_NOT_SUPPORTED) {
                showAlertDialog(AlertDialogFragment.AlertDialogType.UNSUPPORTED_PARTNER.ordinal(),
                        "DialogFragmentError" + AlertDialogFragment.AlertDialogType.UNSUPPORTED_PARTNER, -1, null);
            } else if (pandoraResult == PandoraResult.PLAYBACK_ERROR) {
                showAlertDialog(AlertDialogFragment.AlertDialogType.PLAYBACK_ERROR.ordinal(),
                        "DialogFragmentError" + AlertDialogFragment.AlertDialogType.PLAYBACK_ERROR, -1, null);
            } else {
                // Any other result becomes a non-cancellable GENERAL_ERROR dialog keyed by that
                // result.
                showErrorDialog(pandoraResult);
            }
        }

        boolean externalLaunch = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
        boolean externalLoginLaunch = intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false);

        // launched_externally takes precedence: when both flags are set, the login flag is left
        // untouched for a later call.
        if (externalLaunch) {
            popFragmentIfNotNowPlaying();

            // Reset our "Launched Externally" flag so that we don't do this every time
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        } else if (externalLoginLaunch) {
            // Force Show Login
            handleLoginExtras(intent.getExtras());
            intent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);
        }
    }

    private void handleRemoteTakeover(Intent intent) {
        // Unlike onNewIntent, nothing is applied unless the primary device extra is present.
        if (intent != null && intent.hasExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device")) {
            PlayFiDevice2 newPrimary = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
            ArrayList<PlayFiDevice2> newDeviceList = (ArrayList<PlayFiDevice2>) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
            AppLog.log(TAG, "onCreate - Remote Takeover - primaryDevice: " + newPrimary + ", deviceList: " + newDeviceList);

            playFiController.setRemoteTakeover(newPrimary, newDeviceList);
        }
    }

    /**
     * Shows the Create a Station Fragment.
     *
     * @param aExtras Extras that should be included when we launch the screen.
     */
    void showCreateStation(Bundle aExtras) {
        Fragment fragment = new PandoraCreateStationFragment();
        if (aExtras != null) {
            fragment.setArguments(aExtras);
        }

        replaceFragment(fragment, "CreateStationFragment");
    }

    /**
     * Shows the Genre Stations Fragment.
     *
     * @param aExtras Extras that should be included when we launch the screen.
     */
    void showGenreStations(Bundle aExtras) {
        Fragment fragment = new GenreStationsFragment();
        if (aExtras != null) {
            fragment.setArguments(aExtras);
        }

        replaceFragment(fragment, "GenreStationsFragment");
    }

    void showLogin(Bundle extras) {
        Fragment loginFragment = new LoginFragment();
        // Extras are set even when null, as hideLoadingAndShowLogin passes.
        loginFragment.setArguments(extras);

        replaceFragment(loginFragment, "LoginFragment");
    }

    private void handleLoginExtras(Bundle extras) {
        int fragIndex = fragmentManager.getBackStackEntryCount();
        // True here only means a new login screen must be pushed; it becomes false when an
        // existing LoginFragment on top can take the extras.
        boolean isSignedIn = true;
        if (fragIndex > 0) {
            String fragmentName = fragmentManager.getBackStackEntryAt(fragIndex - 1).
                    getName();
            if (fragmentName.equals("LoginFragment")) {
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);

                if (fragment != null) {
                    isSignedIn = false;
                    // Reads the playback-preset username key, not the hardware one used in
                    // handlePresetSignIn.
                    String username = extras.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username");
                    LoginFragment loginFragment = (LoginFragment) fragmentManager.findFragmentByTag(fragmentName);
                    // The username is applied only when org.apache.commons.lang3.StringUtils.c accepts it; the extras
                    // replace the fragment's arguments either way.
                    if (org.apache.commons.lang3.StringUtils.isNotBlank(username)) {
                        loginFragment.setUsername(username);
                    }
                    loginFragment.setArguments(extras);
                }
            }
        }

        if (isSignedIn) {
            showLogin(extras);
        }
    }

    void popFragment(String fragmentTagToPop) {
        // Only the top entry is ever removed, and only while resumed. Example: with
        // StationsListFragment below NowPlayingStationsFragment,
        // popFragment("StationsListFragment") changes nothing.
        if (resumed) {
            int index = fragmentManager.getBackStackEntryCount();
            if (index >= 1) {
                String currentFragmentTag = fragmentManager.getBackStackEntryAt(index - 1).getName();
                if (currentFragmentTag.equals(fragmentTagToPop)) {
                    fragmentManager.popBackStackImmediate();
                    fragmentManager.executePendingTransactions();
                    // As in onBackPressed, the fragment now on top is told it is in front again if
                    // it is a StationPlaybackListener.
                    if (fragmentManager.getBackStackEntryCount() >= 1) {
                        String topFragmentName = fragmentManager.
                                getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                        Fragment backStackFragment = fragmentManager.findFragmentByTag(topFragmentName);
                        if (backStackFragment instanceof StationPlaybackListener) {
                            StationPlaybackListener playbackStation = (StationPlaybackListener) backStackFragment;
                            playbackStation.onBroughtToFront();
                        }
                    }
                }
            }
        }
    }

    /**
     * Pop the Now Playing fragment if specified in the bundle.
     *
     * @param aBundle Bundle that may request popping Now Playing.
     */
    void popNowPlayingIfRequested(Bundle aBundle) {
        // The pop request is cleared before popping, so it is used up even if popFragment then
        // does nothing because the activity is paused or Now Playing is not on top.
        if (aBundle != null && aBundle.getBoolean("com.solrovia.playfi.pandora.pop_now_playing", false)) {
            // Clear the pop Now Playing request
            playFiController.
                    clearPopNowPlaying();
            popFragment("NowPlayingStationsFragment");
        }
    }

    public static int getFileErrorMessage(PlayerError error) {
        int errorMessageId;
        // A null error throws here, since switching on a null enum fails; every value not listed
        // falls to the default message.
        switch (error) {
            // These two errors share one message.
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                errorMessageId = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                errorMessageId = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                errorMessageId = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                errorMessageId = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                errorMessageId = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                errorMessageId = R.string.File_Format_Error_Unsupported;
                break;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                errorMessageId = R.string.File_Format_Error_Server_Issue;
                break;
            default:
                errorMessageId = R.string.Server_Temporarily_Unavailable;
                break;
        }

        return errorMessageId;
    }

    final void showSavePresetDialog(PlaybackSource playbackSource, String albumArtUrl, int serviceIconRId, String trackDurationString, String stationName) {
        SavePresetDialogFragment savePresetDialogFragment;
        savePresetDialogFragment = new SavePresetDialogFragment();
        Bundle savePresetBundle = new Bundle();
        // The keys pair trackDurationString with the title and stationName with the sub text.
        savePresetBundle.putSerializable("audio_content_source_enum", playbackSource);
        savePresetBundle.putString("album_art_url_string", albumArtUrl);
        savePresetBundle.putInt("service_icon_drawable_res", serviceIconRId);
        savePresetBundle.putString("title_text_string", trackDurationString);
        savePresetBundle.putString("sub_text_string", stationName);
        savePresetDialogFragment.setArguments(savePresetBundle);
        savePresetDialogFragment.show(fragmentManager, "pandora.SavePresetDialogFragment");
    }

    /**
     * Shows a Toast for the error, if any, and finishes the Activity.
     *
     * @param errorIndex Index of the error
     */
    void handleErrorAndFinish(int errorIndex) {
        // Passing -1 skips the toast; any other index must exist in PandoraErrorMessages.messages.
        if (errorIndex != -1) {
            // The toast uses the application context, and the activity finishes right after
            // returnToMainMenu.
            Toast.makeText(getApplicationContext(), "" + PandoraErrorMessages.messages.get(errorIndex), Toast.LENGTH_SHORT).show();
        }
        returnToMainMenu();
        finish();
    }

    /**
     * Shows an Alert Dialog.
     *
     * @param aDialogType Type of the Error Dialog to display.
     * @param aFragmentTag the fragment tag that can be used to find and interact with the fragment after it's created.
     * @param aErrorMessageIndex the index of the string resource message to display
     * @param aExtras Bundle of extra information for the error dialog.
     */
    void showAlertDialog(int aDialogType, String aFragmentTag, int aErrorMessageIndex, Bundle aExtras) {
        // Nothing is created while a fragment with this tag exists, so repeated requests for the
        // same dialog do not stack.
        if (fragmentManager.findFragmentByTag(aFragmentTag) == null) {
            AlertDialogFragment alertDialog = new AlertDialogFragment();

            // A caller's bundle is reused and has the type and index written into it, not copied.
            Bundle args = aExtras;
            if (aExtras == null) {
                args = new Bundle();
            }

            args.putInt("com.solrovia.playfi.pandora.extra.alert_dialog_type", aDialogType);
            args.putInt("com.solrovia.playfi.pandora.extra.error_message_index", aErrorMessageIndex);

            alertDialog.setArguments(args);

            if (aDialogType == AlertDialogFragment.AlertDialogType.ERROR_IN_LOGIN.ordinal() || aDialogType == AlertDialogFragment.AlertDialogType.GENERAL_ERROR.ordinal() || aDialogType == AlertDialogFragment.AlertDialogType.ADD_VARIETY.ordinal()) {
                // These dialogs are not cancellable
                alertDialog.setCancelable(false);
            }

            alertDialog.show(fragmentManager, aFragmentTag);
        }
    }

    /**
     * Display a general error dialog if error isn't already being displayed.
     *
     * @param pandoraResult The {@link PandoraResult} to be displayed.
     */
    void showErrorDialog(PandoraResult pandoraResult) {
        // The tag includes the result, so each distinct PandoraResult shows at most one dialog at
        // a time, while different results can be shown together.
        String fragmentTag = "ErrorDialog" + pandoraResult;
        if (fragmentManager.findFragmentByTag(fragmentTag) == null) {
            AlertDialogFragment alertDialog = new AlertDialogFragment();

            Bundle args = new Bundle();

            args.putInt("com.solrovia.playfi.pandora.extra.alert_dialog_type",
                    AlertDialogFragment.AlertDialogType.GENERAL_ERROR.ordinal());

            // The message index comes from the result, so it must match an entry in the
            // PandoraErrorMessages list built in onCreate.
            args.putInt("com.solrovia.playfi.pandora.extra.error_message_index",
                    pandoraResult.getErrorIndex());

            alertDialog.setArguments(args);

            // Not cancellable
            alertDialog.setCancelable(false);

            alertDialog.show(fragmentManager, fragmentTag);
        }
    }

    /**
     * Replace the current Fragment with the newly provided one.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        int index = fragmentManager.getBackStackEntryCount();
        if (index > 0) {
            String currentFragmentTag = fragmentManager.getBackStackEntryAt(index - 1).getName();
            Fragment currentFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
            // A selected fragment is deselected before it is replaced: any SearchView focus is
            // cleared, then the action bar is reset.
            if (currentFragment instanceof Selectable && ((Selectable) currentFragment).isSelected()) {
                // Fragment that's being replaced is selected, deselect it before replacing it.
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    View customNav = actionBar.getCustomView();
                    if (customNav instanceof SearchView) {
                        SearchView searchView = (SearchView) customNav;
                        searchView.clearFocus();
                    }
                    actionBar.setDisplayShowCustomEnabled(false);
                }
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The same tag is passed twice below; popFragment, onBackPressed and handleLoginExtras
        // compare entry names against these tag strings.
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.setTransition(0);
        transaction.commit();
    }

    @Override
    protected boolean usesMasterVolume() {
        return true;
    }

    // Async Task used to handle our logout.
    class LogoutTask extends BackgroundTask<Void, Void, PandoraResult> {

        @Override
        protected PandoraResult doInBackground(Void... voids) {
            try {
                // A PandoraException is turned into its result instead of escaping the background
                // call.
                UserSettings.getInstance().logout();
                return PandoraResult.SUCCESS;
            } catch (PandoraException e) {
                return e.getResult();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner before the logout call starts, replacing any spinner already
            // shown.
            showSignOutProgressDialog();
        }

        @Override
        protected void onPostExecute(PandoraResult pandoraResult) {
            super.onPostExecute(pandoraResult);
            // This intent is always handed on first, whatever the result, before the success or
            // error handling below.
            Intent logoutIntent = new Intent("com.solrovia.playfi.pandora.log_out_task_complete");
            broadcastManager.sendBroadcast(logoutIntent);

            // If the Result is a Success
            if (pandoraResult == PandoraResult.SUCCESS) {
                Intent logout2Intent = new Intent();
                logout2Intent.setAction("com.solrovia.playfi.pandora.log_out");
                broadcastManager.sendBroadcast(logout2Intent);
            } else if (pandoraResult == PandoraResult.MAINTENANCE_MODE || pandoraResult == PandoraResult.READ_ONLY_MODE
                    || pandoraResult == PandoraResult.LICENSING_RESTRICTIONS || pandoraResult == PandoraResult.ERROR_DEVICE_DISABLED
                    || pandoraResult == PandoraResult.USER_NOT_ACTIVE || pandoraResult == PandoraResult.CONNECTION_TIMEOUT) {
                ErrorNotifier.getInstance().notifyError(pandoraResult, UserSettings.getInstance().getPartnerName());
            } else {
                Toast.makeText(getApplicationContext(), PandoraErrorMessages.messages.get(pandoraResult.getErrorIndex()), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Login in background
     */
    class LoginTask extends AsyncTask<Void, Void, PandoraResult> {

        @Override
        protected PandoraResult doInBackground(Void... aArg0) {
            try {
                // With no connection, login is never attempted, and the result takes the same path
                // as a real CONNECTION_TIMEOUT.
                if (!UserSettings.getInstance().isConnected()) {
                    return PandoraResult.CONNECTION_TIMEOUT;
                }

                UserSettings.getInstance().login();
                return PandoraResult.SUCCESS;
            } catch (PandoraException exception) {
                return exception.getResult();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work; the loading screen shown here is
            // removed by later navigation, for example hideLoadingAndShowLogin.
            hideNowPlayingButton();
            showLoadingProgressFragment();
        }

        @Override
        protected void onPostExecute(PandoraResult pandoraResult) {
            // If the Result is a Success
            if (pandoraResult == PandoraResult.SUCCESS) {
                Intent loginIntent = new Intent();
                loginIntent.setAction("com.solrovia.playfi.pandora.login_success");
                broadcastManager.sendBroadcast(loginIntent);
            } else if (pandoraResult == PandoraResult.MAINTENANCE_MODE || pandoraResult == PandoraResult.ERROR_DEVICE_DISABLED) {
                handleErrorAndFinish(pandoraResult.getErrorIndex());
            } else if (pandoraResult == PandoraResult.LICENSING_RESTRICTIONS) {
                Intent errorDialogIntent = new Intent();
                errorDialogIntent.putExtra("com.solrovia.playfi.pandora.extra.error_message_index", pandoraResult.getErrorIndex());
                errorDialogIntent.setAction("com.solrovia.playfi.pandora.login_error_dialog_fragment");
                broadcastManager.sendBroadcast(errorDialogIntent);
            } else if (pandoraResult == PandoraResult.CONNECTION_TIMEOUT) {
                Intent alertDialogIntent = new Intent();
                alertDialogIntent.putExtra("com.solrovia.playfi.pandora.extra.error_message_index", pandoraResult.getErrorIndex());
                alertDialogIntent.putExtra("com.solrovia.playfi.pandora.extra.alert_dialog_title", getString(R.string.Network_Problems));
                alertDialogIntent.putExtra("com.solrovia.playfi.pandora.extra.alert_dialog_icon", R.drawable.warning_icon_yellow);
                alertDialogIntent.setAction("com.solrovia.playfi.pandora.login_error_dialog_fragment");
                broadcastManager.sendBroadcast(alertDialogIntent);
            } else {
                // Every result not listed above, including INVALID_LOGIN, falls through to
                // login_fail.
                Intent showLoginIntent = new Intent();
                showLoginIntent.setAction("com.solrovia.playfi.pandora.login_fail");
                broadcastManager.sendBroadcast(showLoginIntent);
            }
        }
    }
}
