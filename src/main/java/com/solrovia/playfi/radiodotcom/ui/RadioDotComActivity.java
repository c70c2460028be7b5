/*
 * Hosts the radio station and podcast screens in one fragment container. Each screen is added to
 * the back stack under a string tag, and most navigation arrives as local broadcasts whose actions
 * are registered in onCreate and handed to RadioDotComReceiver. On a fresh start the activity asks
 * for location permissions, then runs LocationVerificationTask. That task broadcasts a loading
 * action and then a verification result, which leads either to the main menu or to a
 * location-unsupported alert. Back presses skip over any now-playing entries and refresh the page
 * left on top, and remote-takeover devices from each launch intent are passed to PlaybackLauncher.
 */
package com.solrovia.playfi.radiodotcom.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.playback.PlaybackLauncher;
import com.solrovia.playfi.common.RadioDotComAlertDialogFragment;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioPageListener;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.radiodotcom.ui.base.RadioDotComBaseFragment;
import com.solrovia.playfi.radiodotcom.ui.genres.GenresFragment;
import com.solrovia.playfi.radiodotcom.ui.misc.GenreSelectionFragment;
import com.solrovia.playfi.radiodotcom.ui.misc.LoadingProgressFragment;
import com.solrovia.playfi.radiodotcom.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.radiodotcom.ui.nowplaying.NowPlayingPodcastFragment;
import com.solrovia.playfi.radiodotcom.ui.nowplaying.NowPlayingStationsFragment;
import com.solrovia.playfi.radiodotcom.ui.podcasts.CategoriesFragment;
import com.solrovia.playfi.radiodotcom.ui.podcasts.CategoryPodcastFragment;
import com.solrovia.playfi.radiodotcom.ui.podcasts.EpisodesFragment;
import com.solrovia.playfi.radiodotcom.ui.podcasts.LocalPodcastFragment;
import com.solrovia.playfi.radiodotcom.ui.stations.AllStationsFragment;
import com.solrovia.playfi.radiodotcom.ui.stations.GenreStationsFragment;
import com.solrovia.playfi.radiodotcom.ui.stations.LocalStationsFragment;
import com.solrovia.playfi.radiodotcom.ui.stations.LocationStationsFragment;
import com.solrovia.playfi.radiodotcom.ui.viewmodel.RadioDotComViewModel;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComErrorManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComResult;
import com.solrovia.playfi.sdk.radiodotcom.models.Error;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.tunein.ui.TuneInPageListener;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.Selectable;
import com.solrovia.playfi.widget.Expandable;
import com.solrovia.playfi.widget.BaseAsyncTask;
import com.solrovia.playfi.widget.SearchListFragment;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

public class RadioDotComActivity extends PlayFiAppCompatActivityWithMasterVolume implements PermissionCallbacks {

    private static final String TAG = "RadioDotComActivity";

    /**
     * Set in onCreate. It is shared with LocationVerificationTask, onPopNowPlaying and onResume,
     * so none of them may run before onCreate.
     */
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver launchReceiver;
    private FragmentManager fragmentManager;
    private ApplicationSingleton sessionManager;
    /**
     * True between onResume and onPause. popBackStackIfMatches does nothing while it is false.
     */
    boolean resumed;

    /**
     * Stays null until requestLocationPermission builds it, so every use checks for null first.
     */
    private RuntimePermissionsHelper permissionHelper;

    /**
     * Reads the name of the entry at index stackCount - 1, the tag that showFragment passed to
     * addToBackStack. Returns an empty string rather than null when stackCount is zero or less, so
     * callers can call equals on the result.
     */
    private String getCurrentFragmentTag() {
        String tag = "";
        int stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 0) {
            tag = fragmentManager.getBackStackEntryAt(stackCount - 1).getName();
        }

        return tag;
    }

    private void launchNowPlaying() {
        getCurrentFragmentTag();
        // Picks the now-playing screen from the active zone's playback source: RADIODOTCOM_STATION
        // shows the stations screen, and any other source, including null, shows the podcast
        // screen.
        PlaybackSource playbackSource = PlaybackStateUtils.getPlaybackSource(sessionManager.getActiveZone());
        hideNowPlayingButton();
        if (playbackSource == PlaybackSource.RADIODOTCOM_STATION) {
            showNowPlayingStations();
        } else {
            showNowPlayingPodcast();
        }
    }

    private void startLocationVerification() {
        new LocationVerificationTask(localBroadcastManager).execute();
    }

    /**
     * The tags are checked from the top down: first a stations or podcast now-playing tag, then a
     * loading tag under it. This matches the order in which showNowPlayingLoading and the other
     * now-playing show methods add their entries. Each step reads the count again because the
     * previous step may have changed it.
     */
    final void handlePlaybackError() {
        int stackIndex = fragmentManager.getBackStackEntryCount();
        if (stackIndex > 0) {
            String tag = fragmentManager.getBackStackEntryAt(stackIndex - 1).getName();
            if (tag.equals("NowPlayingStationsFragmentTag") ||
                    tag.equals("NowPlayingPodcastFragmentTag")) {
                fragmentManager.popBackStack();
            }

            stackIndex = fragmentManager.getBackStackEntryCount();
            if (stackIndex > 0) {
                tag = fragmentManager.getBackStackEntryAt(stackIndex - 1).getName();
                if (tag.equals("NowPlayingLoadingFragmentTag")) {
                    fragmentManager.popBackStack();
                }
            }

            stackIndex = fragmentManager.getBackStackEntryCount();
            if (stackIndex > 0) {
                tag = fragmentManager.getBackStackEntryAt(stackIndex - 1).getName();
                // The fragment is found by the same string used as its back-stack name, which
                // works because showFragment uses one tag for both.
                Fragment currentFragment = fragmentManager.findFragmentByTag(tag);
                if (currentFragment instanceof TuneInPageListener) {
                    TuneInPageListener pageListener = (TuneInPageListener) currentFragment;
                    pageListener.onPageShown();
                }
            }
        }
    }

    final void showAllStations() {
        Fragment fragment = new AllStationsFragment();
        showFragment(fragment, "AllStationsFragmentTag");
    }

    final void showGenres() {
        Fragment fragment = new GenresFragment();
        showFragment(fragment, "GenresFragmentTag");
    }

    final void showLoadingProgress() {
        Fragment fragment = new LoadingProgressFragment();
        showFragment(fragment, "LoadingProgressFragmentTag");
    }

    final void showLocalPodcasts() {
        Fragment fragment = new LocalPodcastFragment();
        showFragment(fragment, "LocalPodcstFragmentTag");
    }

    final void showLocalStations() {
        Fragment fragment = new LocalStationsFragment();
        showFragment(fragment, "LocalStationsFragmentTag");
    }

    final void showGenreSelection() {
        Fragment fragment = new GenreSelectionFragment();
        showFragment(fragment, "GenresFragmentTag");
    }

    /**
     * Both this method and showLocationSelector copy the caller's extras into the new fragment
     * through n before adding it.
     */
    void showLocationBrowser(Bundle extras) {
        Fragment fragment = new CategoryPodcastFragment();
        fragment.setArguments(extras);
        showFragment(fragment, "LocationStationsFragmentTag");
    }

    void showLocationSelector(Bundle extras) {
        Fragment fragment = new EpisodesFragment();
        fragment.setArguments(extras);
        showFragment(fragment, "LocationStationsFragmentTag");
    }

    private void showMainMenu() {
        Fragment fragment = new RadioMainMenuFragment();
        showFragment(fragment, "MainMenuFragment");
    }

    /**
     * Any alert under AlertDialogFragmentTag is dismissed first, so a now-playing screen never
     * opens beneath an episode-details or location alert.
     */
    final void showNowPlayingPodcast() {
        dismissAlertDialog();
        Fragment fragment = new NowPlayingPodcastFragment();
        showFragment(fragment, "NowPlayingPodcastFragmentTag");
        hideNowPlayingButton();
    }

    final void showNowPlayingLoading() {
        dismissAlertDialog();
        Fragment fragment = new NowPlayingLoadingFragment();
        showFragment(fragment, "NowPlayingLoadingFragmentTag");
        hideNowPlayingButton();
    }

    final void showNowPlayingStations() {
        dismissAlertDialog();
        Fragment fragment = new NowPlayingStationsFragment();
        showFragment(fragment, "NowPlayingStationsFragmentTag");
        hideNowPlayingButton();
    }

    final void showSavePresetDialog(Bundle args) {
        SavePresetDialogFragment fragment = new SavePresetDialogFragment();
        fragment.setArguments(args);
        // Shown under its own tag, separate from AlertDialogFragmentTag. So dismissAlertDialog and
        // the duplicate checks in the alert methods never affect this dialog.
        fragment.show(fragmentManager, "RadioDotCom.SavedPresetsAlertDialogFragmentTag");
    }

    final void showPodcastCategories() {
        Fragment fragment = new CategoriesFragment();
        showFragment(fragment, "PodcastCategoriesFragmentTag");
    }

    private void showLocationUnsupportedAlert() {
        // A new alert is created only when none is registered under AlertDialogFragmentTag, so
        // repeated verification failures open a single dialog. The dialog type travels as the enum
        // ordinal.
        RadioDotComAlertDialogFragment alertDialogFragment = (RadioDotComAlertDialogFragment) fragmentManager.findFragmentByTag("AlertDialogFragmentTag");
        if (alertDialogFragment == null) {
            alertDialogFragment = new RadioDotComAlertDialogFragment();
            Bundle dialogBundle = new Bundle();
            dialogBundle.putInt("com.solrovia.playfi.radiodotcom.extra.alert_dialog_type", RadioDotComAlertDialogFragment.DialogType.LOCATION_UNSUPPORTED.ordinal());
            alertDialogFragment.setArguments(dialogBundle);
            alertDialogFragment.show(fragmentManager, "AlertDialogFragmentTag");
        }
    }

    /**
     * Handles exiting RadioDotComActivity. First performs some clean-up duties then executes finish.
     */
    final void exitActivity() {
        clearBackStack();
        releaseService();
        finish();
    }

    private void requestLocationPermission() {
        // Asks for coarse and fine location together, with the activity passed as the callback
        // target. If checkPermissions returns false, verification is left to onPermissionsGranted.
        // Otherwise it starts at once.
        String[] permissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        permissionHelper = new RuntimePermissionsHelper(this, permissions, this, true, "com.solrovia.playfi.radiodotcom.RadioDotComActivity");

        if (!permissionHelper.checkPermissions(R.string.RadioDotCom_Runtime_Permission_Stations_Podcasts_Location_Requirement)) {
            return;
        }
        AppLog.debug(TAG, "Network Location is enabled.");
        startLocationVerification();
    }

    private void clearBackStack() {
        // Passing null with POP_BACK_STACK_INCLUSIVE covers every entry. The count check skips the
        // call when the stack is already empty.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void dismissAlertDialog() {
        RadioDotComAlertDialogFragment alertDialogFragment = (RadioDotComAlertDialogFragment) fragmentManager.findFragmentByTag("AlertDialogFragmentTag");
        if (alertDialogFragment != null) {
            alertDialogFragment.dismiss();
        }
    }

    @Override
    protected void onPopNowPlaying() {
        super.onPopNowPlaying();
        // Null only if called before onCreate. The pop_now_playing action is one of those
        // registered in onCreate, so this activity's own receiver gets it.
        if (localBroadcastManager != null) {
            Intent launchIntent = new Intent();
            launchIntent.setAction("com.solrovia.playfi.radiodotcom.pop_now_playing");
            localBroadcastManager.sendBroadcast(launchIntent);
        }
    }

    @Override
    protected ApplicationSingleton.ServiceType getSourceType() {
        return ApplicationSingleton.ServiceType.RADIODOTCOM;
    }

    @Override
    protected String getServiceTitle() {
        return ApplicationSingleton.getInstance().getActivityName(ApplicationSingleton.ServiceType.RADIODOTCOM);
    }

    @Override
    protected boolean hasMasterVolume() {
        return true;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // onCreate and onResume cast the base class's viewModel to RadioDotComViewModel, and that
        // cast relies on this class being returned here.
        return RadioDotComViewModel.class;
    }

    @Override
    public void onBackPressed() {
        int stackIndex = fragmentManager.getBackStackEntryCount();
        // Custom handling applies only with two or more entries. With one entry or none, the
        // default back behaviour runs.
        if (stackIndex > 1) {
            String currentFragment = getCurrentFragmentTag();

            Fragment topFragment = fragmentManager.findFragmentByTag(currentFragment);
            if (topFragment != null) {
                // An Expandable page other than a SearchListFragment can consume the press. When
                // canNavigateBack is false, the method returns with the stack untouched.
                if (topFragment instanceof Expandable && !(topFragment instanceof SearchListFragment)) {
                    boolean konsumer = !((Expandable) topFragment).canNavigateBack();
                    if (konsumer) return;
                }
                // An expanded search is collapsed first, so its custom SearchView loses focus
                // before the page under it changes.
                if (topFragment instanceof Selectable && ((Selectable) topFragment).isSearchExpanded()) {
                    ActionBar supportActionBar = getSupportActionBar();
                    if (supportActionBar != null) {
                        View customView = supportActionBar.getCustomView();
                        if (customView instanceof SearchView) customView.clearFocus();
                        supportActionBar.setDisplayShowCustomEnabled(false);
                    }
                }

                // Now-playing stations and podcast pages bring back the now-playing button before
                // g is called. The loading page only restores the button, and the loop below
                // handles its entry. The main menu ends the activity. For example, with
                // MainMenuFragment, AllStationsFragmentTag and NowPlayingLoadingFragmentTag on the
                // stack, the loading case fires, the loop calls g once and stops at
                // AllStationsFragmentTag, and that page is refreshed.
                switch (currentFragment) {
                    case "NowPlayingStationsFragmentTag":
                    case "NowPlayingPodcastFragmentTag":
                        showNowPlayingButton();
                        fragmentManager.popBackStack();
                        break;
                    case "NowPlayingLoadingFragmentTag":
                        showNowPlayingButton();
                        break;
                    case "MainMenuFragment":
                        releaseService();
                        finish();
                        return;
                    default:
                        fragmentManager.popBackStack();
                        break;
                }

                // Pop any now playing fragments left on top of the back stack
                do {
                    currentFragment = getCurrentFragmentTag();
                    if (!currentFragment.equals("NowPlayingStationsFragmentTag")
                            && !currentFragment.equals("NowPlayingPodcastFragmentTag")
                            && !currentFragment.equals("NowPlayingLoadingFragmentTag")) {
                        break;
                    }
                    fragmentManager.popBackStack();
                } while (fragmentManager.getBackStackEntryCount() > 0);

                // The page left on top is refreshed only if it extends RadioDotComBaseFragment.
                currentFragment = getCurrentFragmentTag();
                topFragment = fragmentManager.findFragmentByTag(currentFragment);
                if (topFragment instanceof RadioDotComBaseFragment) {
                    RadioDotComBaseFragment pageFragment = (RadioDotComBaseFragment) topFragment;
                    pageFragment.refresh();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);

        setupToolbar();

        sessionManager = ApplicationSingleton.getInstance();

        Intent launchIntent = getIntent();
        // Remote-takeover devices come from the launch intent and go to PlaybackLauncher. Either
        // one may be null if the extra is absent. onNewIntent repeats this for later intents.
        PlayFiDevice2 primaryDevice = (PlayFiDevice2) launchIntent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<PlayFiDevice2> deviceList = (ArrayList<PlayFiDevice2>) launchIntent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        AppLog.debug(TAG, "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        PlaybackLauncher.getInstance().setRemoteTakeoverDevices(primaryDevice, deviceList);

        fragmentManager = getSupportFragmentManager();
        ((RadioDotComViewModel) viewModel).pendingIntents = new ArrayList<>();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.radio.LaunchPodcastCategoriesFragment");
        filter.addAction("com.solrovia.playfi.radio.Launch_Local_Stations_Fragment");
        filter.addAction("com.solrovia.playfi.radio.Launch_all_Stations_Fragment");
        filter.addAction("com.solrovia.playfi.radio.Launch_genres_Fragment");
        filter.addAction("com.solrovia.playfi.radio.locations_Fragment");
        filter.addAction("com.solrovia.playfi.radio.local_podcast_Fragment");
        filter.addAction("com.solrovia.playfi.radio.genre_station_Fragment");
        filter.addAction("com.solrovia.playfi.radio.market_station_Fragment");
        filter.addAction("com.solrovia.playfi.radio.category_podcast_Fragment");
        filter.addAction("com.solrovia.playfi.radio.episodes_Fragment");
        filter.addAction("com.solrovia.playfi.radiodotcom.ui.launch_now_playing_loading_intent_action");
        filter.addAction("com.solrovia.playfi.radiodotcom.ui.launch_loading_progress_intent_action");
        filter.addAction("com.solrovia.playfi.radio.LocationVerification");
        filter.addAction("com.solrovia.playfi.radiodotcom.ui.launch_station_now_playing_intent_action");
        filter.addAction("com.solrovia.playfi.radiodotcom.ui.launch_episode_now_playing_intent_action");
        filter.addAction("com.solrovia.playfi.radiodotcom.now_playing_failure");
        filter.addAction("com.solrovia.playfi.radiodotcom.episode_details_intent_action");
        filter.addAction("com.solrovia.playfi.radiodotcom.show_saved_preset_dialog");
        filter.addAction("com.solrovia.playfi.radiodotcom.pop_now_playing");
        filter.addAction("com.solrovia.playfi.radiodotcom_load_failure");
        filter.addAction("com.solrovia.playfi.radiodotcom.navigate_back_to_main_menu");

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        launchReceiver = new RadioDotComReceiver(this);
        // Registered here and unregistered in onDestroy, so broadcasts reach this activity only
        // between those two calls.
        localBroadcastManager.registerReceiver(launchReceiver, filter);

        // After a restore, permission state is restored instead of asked for again. A fresh start
        // always begins the permission request, which leads to location verification.
        if (savedInstanceState != null) {
            if (permissionHelper != null) {
                permissionHelper.restoreState(savedInstanceState);
                // Ask for location permissions if not fulfilled, else continue.
                if (!permissionHelper.checkPermissions(R.string.RadioDotCom_Runtime_Permission_Stations_Podcasts_Location_Requirement)) {
                    return;
                }
            }
        } else {
            requestLocationPermission();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(launchReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later reads of getIntent, such as the one in
        // handleLaunchExtras, see the new extras.
        setIntent(intent);

        // Points the RadioDotComManager callback at the active zone each time a new intent
        // arrives.
        com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager.getInstance().setCallback(sessionManager.getActiveZone());

        PlayFiDevice2 primaryDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<PlayFiDevice2> deviceList = (ArrayList<PlayFiDevice2>) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        AppLog.debug(TAG, "onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);

        PlaybackLauncher.getInstance().setRemoteTakeoverDevices(primaryDevice, deviceList);
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        RadioDotComViewModel vm = (RadioDotComViewModel) viewModel;
        // Each queued intent is passed to the broadcast manager's a method, then the list is
        // cleared so nothing is sent twice.
        for (Intent intent : vm.pendingIntents) {
            localBroadcastManager.sendBroadcast(intent);
        }
        vm.pendingIntents.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void handleLaunchExtras() {
        super.handleLaunchExtras();
        Intent launchIntent = getIntent();
        // Both flags are reset to false once handled, so a later call with the same intent does
        // not show the error handling or now playing again.
        boolean launchedExternally = launchIntent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
        boolean handledEvent = launchIntent.getBooleanExtra("RadioDotComLaunchedErrorDialogExternally", false);
        if (handledEvent) {
            RadioDotComResult result = (RadioDotComResult) launchIntent.getSerializableExtra("com.solrovia.playfi.sdk.radiodotcom.error_enum");
            launchIntent.putExtra("RadioDotComLaunchedErrorDialogExternally", false);
            // The stored error is cleared before any action. Only PLAYBACK_ERROR also unwinds the
            // now-playing screens.
            RadioDotComErrorManager.getInstance().clearError();
            if (result == RadioDotComResult.PLAYBACK_ERROR) {
                handlePlaybackError();
            }
        }

        if (launchedExternally) {
            launchNowPlaying();
            launchIntent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        }
    }

    /**
     * g is called before the bundle is inspected, so it runs even when the bundle is null or
     * carries no result. Only PLAYFI_RADIO_DOT_COM_SUCCESS opens the main menu. Any other
     * RadioDotComResult shows the location-unsupported alert, and a missing or non-enum value
     * shows nothing.
     */
    void handleVerificationResult(Bundle bundle) {
        //Remove Loading Progress fragment
        fragmentManager.popBackStack();
        if (bundle != null) {
            Object obj = bundle.getSerializable("com.solrovia.playfi.radiodotcom.error_code_enum");
            if (obj instanceof RadioDotComResult) {
                RadioDotComResult result = (RadioDotComResult) bundle.getSerializable("com.solrovia.playfi.radiodotcom.error_code_enum");
                if (result == RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS) {
                    showMainMenu();
                } else {
                    showLocationUnsupportedAlert();
                }
            }
        }
    }

    /**
     * Chooses the message in this order: an Error title that passes StringUtils.c, then the name
     * of a RadioDotComResult, then the Load_Failure string. If both extras are present, only the
     * Error is read.
     */
    void showLoadFailureToast(Intent launchReceived) {
        String errorMessage = getString(R.string.Load_Failure);

        if (launchReceived != null) {
            if (launchReceived.hasExtra("com.solrovia.playfi.radiodotcom.error_code") &&
                    launchReceived.getSerializableExtra("com.solrovia.playfi.radiodotcom.error_code") != null) {

                Error error = (Error) launchReceived.getSerializableExtra("com.solrovia.playfi.radiodotcom.error_code");

                if (StringUtils.isNotBlank(error.getTitle())) {
                    errorMessage = error.getTitle();
                }
            } else if (launchReceived.hasExtra("com.solrovia.playfi.radiodotcom.error_code_enum") &&
                    launchReceived.getSerializableExtra("com.solrovia.playfi.radiodotcom.error_code_enum") != null) {
                RadioDotComResult result = (RadioDotComResult) launchReceived.getSerializableExtra("com.solrovia.playfi.radiodotcom.error_code_enum");

                // The two network codes, the unknown-error code and the invalid-params code keep
                // the Load_Failure text. Any other result, for example a code outside these four,
                // shows its enum name.
                if (result != RadioDotComResult.LIBCURLE_OPERATION_TIMEDOUT &&
                        result != RadioDotComResult.LIBCURLE_COULDNT_RESOLVE_HOST &&
                        result != RadioDotComResult.PLAYFI_RADIO_DOT_COM_UNKNOWN_ERROR &&
                        result != RadioDotComResult.PLAYFI_RADIO_DOT_COM_INVALID_PARAMS) {
                    errorMessage = result.name();
                }
            }
        }
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Acts only while resumed and only when the top entry's name equals backStackTag. After g, the
     * new top fragment is refreshed if it implements IHeartRadioPageListener.
     */
    private void popBackStackIfMatches(String backStackTag) {
        if (resumed) {
            int backStackCount = fragmentManager.getBackStackEntryCount();
            if (backStackCount >= 1) {
                String backStackName = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();

                if (backStackName.equals(backStackTag)) {
                    fragmentManager.popBackStack();
                    backStackCount = fragmentManager.getBackStackEntryCount();
                    if (backStackCount >= 1) {
                        backStackTag = fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
                        Fragment currentFragment = fragmentManager.findFragmentByTag(backStackTag);

                        if (currentFragment instanceof IHeartRadioPageListener) {
                            RadioDotComBaseFragment pageFragment = (RadioDotComBaseFragment) currentFragment;
                            pageFragment.refresh();
                        }
                    }
                }
            }
        }
    }

    void showGenreStations(Bundle extras) {
        Fragment fragment = new GenreStationsFragment();
        fragment.setArguments(extras);
        showFragment(fragment, "GenreStationsFragmentTag");
    }

    void showLocationStations(Bundle extras) {
        Fragment fragment = new LocationStationsFragment();
        fragment.setArguments(extras);
        showFragment(fragment, "LocationStationsFragmentTag");
    }

    void showEpisodeDetailsAlert(Bundle extras) {
        RadioDotComAlertDialogFragment alertDialogFragment = (RadioDotComAlertDialogFragment) fragmentManager.findFragmentByTag("AlertDialogFragmentTag");
        if (alertDialogFragment == null) {
            if (extras != null) {
                alertDialogFragment = new RadioDotComAlertDialogFragment();
                // The type key is written into the caller's own extras bundle before it is
                // attached. Null extras or an existing alert under the same tag means nothing is
                // shown.
                extras.putInt("com.solrovia.playfi.radiodotcom.extra.alert_dialog_type", RadioDotComAlertDialogFragment.DialogType.EPISODE_DETAILS.ordinal());
                alertDialogFragment.setArguments(extras);
                alertDialogFragment.show(fragmentManager, "AlertDialogFragmentTag");
            }
        }
    }

    /**
     * Returns the error message for the specified playback error.
     *
     * @param result Specified playback error.
     */
    public static int getFileFormatErrorResId(PlayerError result) {
        // Starts at -1, which is kept for UNSUPPORTED and INVALID_URL. onStationCreateFailed
        // treats -1 as "no message". FILE_SIZE_TOO_SMALL and AUDIO_DURATION_TOO_SHORT share one
        // string, and any unlisted error maps to Server_Temporarily_Unavailable. A null argument
        // throws NullPointerException at the switch.
        int message = -1;
        switch (result) {
            case SAMPLE_RATE_NOT_SUPPORTED:
                message = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                message = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                message = R.string.File_Format_Error_Channels;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                message = R.string.File_Format_Error_Unsupported;
                break;
            case UNKNOWN_FILE_FORMAT:
                message = R.string.File_Format_Error_Unknown;
                break;
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                message = R.string.File_Format_Error_Too_Short;
                break;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                message = R.string.File_Format_Error_Server_Issue;
                break;
            case CHECKTYPE_FORBIDDEN_URL:
                message = R.string.File_Format_Error_File_Forbidden;
                break;
            case UNSUPPORTED:
            case INVALID_URL:
                break;
            default:
                message = R.string.Server_Temporarily_Unavailable;
                break;
        }

        return message;
    }

    /**
     * An open search on the current page is collapsed before the new fragment goes in. The tag is
     * used both as the fragment tag and as the back-stack name, which lets getCurrentFragmentTag
     * and the lookups by tag find this entry later.
     */
    private void showFragment(Fragment fragment, String tag) {
        String currentFragment = getCurrentFragmentTag();

        Fragment topFragment = fragmentManager.findFragmentByTag(currentFragment);
        if (topFragment instanceof Selectable && ((Selectable) topFragment).isSearchExpanded()) {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                View customView = supportActionBar.getCustomView();
                if (customView instanceof SearchView) customView.clearFocus();
                supportActionBar.setDisplayShowCustomEnabled(false);
            }
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.addToBackStack(tag);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    @Override
    public void onRationaleShown() {
        AppLog.debug(TAG, "Permission - onRuntimePermissionsRationaleCanceled");
        Toast.makeText(this, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        exitActivity();
    }

    @Override
    public void onPermissionsDenied() {
        AppLog.debug(TAG, "Permission - onRuntimePermissionsRationaleCanceled");
        Toast.makeText(this, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        exitActivity();
    }

    @Override
    public void onPermissionsGranted() {
        AppLog.debug(TAG, "Permission - onRuntimePermissionsGranted");
        startLocationVerification();
    }

    public void onStationCreateFailed(int errorResource, RadioDotComResult result) {
        String currentFragment;
        String errorMessage = null;
        // Clears a leftover loading screen first, so the tag read next belongs to the page under
        // it.
        popBackStackIfMatches("NowPlayingLoadingFragmentTag");

        currentFragment = getCurrentFragmentTag();

        // A non-null result always gives the generic station-creation message, even if
        // errorResource is set. Otherwise errorResource is used unless it is -1, the sentinel
        // returned by getFileFormatErrorResId.
        if (result != null) {
            errorMessage = getResources().getString(R.string.IHeartRadio_Could_not_Create_Station_Error);
        } else if (errorResource != -1) {
            errorMessage = getString(errorResource);
        }

        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }

        if (PlaybackStateUtils.isPlaybackActive(sessionManager.getActiveZone())
                || PlaybackStateUtils.isPlaybackPending(sessionManager.getActiveZone())) {
            // The now-playing button is shown only while playback is active or pending and no
            // now-playing or loading screen is on top. That keeps the button from showing over the
            // screen it would open.
            if (currentFragment != null &&
                    !currentFragment.equals("NowPlayingLoadingFragmentTag") &&
                    !currentFragment.equals("NowPlayingPodcastFragmentTag") &&
                    !currentFragment.equals("NowPlayingStationsFragmentTag")) {
                showNowPlayingButton();
            }
        }
    }

    public static class LocationVerificationTask extends BaseAsyncTask<Void, Void, RadioDotComResult> {

        private LocalBroadcastManager broadcastManager;

        LocationVerificationTask(LocalBroadcastManager broadcastManager) {
            this.broadcastManager = broadcastManager;
        }

        @Override
        protected void onPreExecute() {
            // The loading-progress action is sent before the background work starts.
            // handleVerificationResult later calls g before it reads the result.
            Intent progressLaunch = new Intent("com.solrovia.playfi.radiodotcom.ui.launch_loading_progress_intent_action");
            broadcastManager.sendBroadcast(progressLaunch);
            super.onPreExecute();
        }

        @Override
        protected RadioDotComResult doInBackground(Void... arg0) {
            // Success is the default. A null market set or null market IDs become
            // LOCATION_UNSUPPORTED, and a RadioDotComException gives its own error enum.
            RadioDotComResult result = RadioDotComResult.PLAYFI_RADIO_DOT_COM_SUCCESS;
            try {
                MarketDataSet marketDataSet = RadioDotComManager.getInstance().getMarkets();
                if (marketDataSet == null || marketDataSet.getMarketIDs() == null) {
                    result = RadioDotComResult.PLAYFI_RADIO_DOT_COM_LOCATION_UNSUPPORTED;
                }
            } catch (RadioDotComException e) {
                result = e.getErrorEnum();
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(RadioDotComResult result) {
            super.onPostExecute(result);
            Intent locationVerificationIntent = new Intent("com.solrovia.playfi.radio.LocationVerification");
            // The result goes under error_code_enum, the same key that handleVerificationResult
            // reads.
            locationVerificationIntent.putExtra("com.solrovia.playfi.radiodotcom.error_code_enum", result);
            broadcastManager.sendBroadcast(locationVerificationIntent);
        }
    }
}
