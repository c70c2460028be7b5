/*
 * Hosts the QQMusic screens as fragments in one container and drives navigation between them.
 * Every screen goes through showFragment, which replaces the container and adds a back-stack entry
 * whose name is the fragment's tag, so the back handling, popping and refresh code turns entry
 * names into fragments with findFragmentByTag. Other screens and dialogs ask for navigation by
 * local broadcasts, which QQMusicBroadcastReceiver receives from onCreate until onDestroy. Intents
 * queued in the view model's pendingIntents list are sent when the activity resumes. Launch extras
 * for remote takeover are handled in onCreate and onNewIntent, and the external-launch flag in
 * onResumeFragments.
 */
package com.solrovia.playfi.qqmusic.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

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
import com.solrovia.playfi.qqmusic.nowplaying.QQMusicNowPlayingFragment;
import com.solrovia.playfi.qqmusic.nowplaying.QQMusicNowPlayingLoadingFragment;
import com.solrovia.playfi.qqmusic.viewmodel.QQMusicViewModel;
import com.solrovia.playfi.qqmusic.ui.login.Login;
import com.solrovia.playfi.qqmusic.ui.musiclibrary.AlphaPickerDialogFragment;
import com.solrovia.playfi.qqmusic.ui.musiclibrary.ArtistTracksFragment;
import com.solrovia.playfi.qqmusic.ui.musiclibrary.CategoryByFragment;
import com.solrovia.playfi.qqmusic.ui.musiclibrary.CategoryFragment;
import com.solrovia.playfi.qqmusic.ui.mymusic.MyMusicFragment;
import com.solrovia.playfi.qqmusic.ui.mymusic.MyMusicTracksFragment;
import com.solrovia.playfi.qqmusic.ui.newmusic.NewMusicFragment;
import com.solrovia.playfi.qqmusic.ui.search.SearchFragment2;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlaybackUtils;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicResult;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.Expandable;
import com.solrovia.playfi.widget.SearchListFragment;
import com.solrovia.playfi.widget.Selectable;

import java.util.ArrayList;

/**
 * This is the activity that contains the QQMusic service screens.
 */
public class QQMusicActivity extends PlayFiAppCompatActivityWithMasterVolume {
    /**
     * Package-visible; false from the start of onPause until the superclass onResume has returned.
     */
    boolean resumed;
    /**
     * Null until onCreate; clearMyMusicFragments checks for that, the other navigation methods
     * assume it is set.
     */
    FragmentManager fragmentManager;

    private QQMusicManager qqMusicManager;
    private QQMusicUiHelper musicServiceManager;
    private ApplicationSingleton playFiManager;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;
    private final String logTag = "QQMusicActivity - ";

    @Override
    protected void onPopNowPlaying() {
        super.onPopNowPlaying();
        // localBroadcastManager is only set in onCreate, so before that the superclass handling
        // runs but no broadcast goes out.
        if (localBroadcastManager != null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.qqmusic.pop_now_playing_fragment");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Returns the service type of this activity
     */
    @Override
    protected ApplicationSingleton.ServiceType getServiceType() {
        return ApplicationSingleton.ServiceType.QQMUSIC;
    }

    /**
     * Returns the activity name of this activity
     */
    @Override
    protected String getServiceActivityName() {
        return ApplicationSingleton.getInstance().getActivityName(ApplicationSingleton.ServiceType.QQMUSIC);
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return QQMusicViewModel.class;
    }

    /**
     * The tag given to show is the one showNowPlayingFragment looks up to dismiss this dialog.
     */
    final void showAlphaPickerDialog() {
        AlphaPickerDialogFragment newFragment = new AlphaPickerDialogFragment();
        newFragment.show(getSupportFragmentManager(), "AlphaPickerDialogFragment");
    }

    final void showCategory() {
        showCategoryFragment();
    }

    /**
     * Pops every My Music entry and then pushes a login screen in their place.
     */
    final void clearMyMusicFragments() {
        // The fragment manager is only set once onCreate has run.
        if (fragmentManager != null) {
            // Walking from the top entry down, each matching name queues one popBackStack of the
            // current top; for the stack MainMenuFragment, MyMusicFragment, MyMusicTracksFragment,
            // two pops are queued.
            for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
                String fragmentTag = fragmentManager.getBackStackEntryAt(i).getName();
                if (fragmentTag.equals("MyMusicTracksFragment") || fragmentTag.equals("MyMusicFragment")) {
                    fragmentManager.popBackStack();
                }
            }
            // popBackStack and commit both enqueue on the fragment manager and run in the order
            // queued, so the login screen is pushed after those pops.
            showLogin(null);
        }
    }

    final void showNewMusic() {
        showNewMusicFragment();
    }

    final void showSearch() {
        showSearchFragment();
    }

    /**
     * The SDK logout runs in LogoutTask, which reports back only on success.
     */
    final void logout() {
        new LogoutTask().execute();
    }

    final void popNowPlayingAndRefresh() {
        popNowPlayingAndRefresh2();
    }

    /**
     * Carries SUCCESS or INTERNAL_ERROR from doInBackground to onPostExecute.
     */
    private class LogoutTask extends BackgroundTask<Void, Void, QQMusicResult> {
        @Override
        protected QQMusicResult doInBackground(Void... inputs) {
            // Any exception from the SDK logout turns into INTERNAL_ERROR instead of propagating.
            QQMusicResult qqMusicResult = QQMusicResult.SUCCESS;
            try {
                qqMusicManager.logout();
            } catch (Exception e) {
                qqMusicResult = QQMusicResult.INTERNAL_ERROR;
            }
            return qqMusicResult;
        }

        @Override
        protected void onPostExecute(QQMusicResult qqMusicResult) {
            // Only a successful logout is broadcast; on failure nothing is shown to the user.
            if (qqMusicResult == QQMusicResult.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.qqmusic.logout_completed_launch_mymusic_fragment");
                localBroadcastManager.sendBroadcast(intent);
            }
        }
    }

    private void popNowPlayingAndRefresh2() {
        // Pops at most one NowPlayingFragment and then at most one NowPlayingLoadingFragment from
        // the top, then refreshes the new top if it is Refreshable; with an empty back stack
        // nothing happens.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();

            // Only a now playing entry exactly on top is popped; one lower in the stack stays.
            if (topFragmentTag.equals("NowPlayingFragment")) {
                fragmentManager.popBackStack();
            }

            // Also pop the loading fragment, if any.
            backStackEntryCount = fragmentManager.getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
                if (topFragmentTag.equals("NowPlayingLoadingFragment")) {
                    fragmentManager.popBackStack();
                }
            }

            // Now refresh the top fragment.
            backStackEntryCount = fragmentManager.getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
                // This lookup works because showFragment names each entry with the fragment's tag.
                Fragment topFragment = fragmentManager.findFragmentByTag(topFragmentTag);
                if (topFragment instanceof Refreshable) {
                    ((Refreshable) topFragment).refresh();
                }
            }
        }
    }

    private void showMainMenu() {
        showFragment(new MainMenuFragment(), "MainMenuFragment");
    }

    void showCategoryBy(Bundle bundle) {
        showCategoryByFragment(bundle);
    }

    private void showMyMusic(Bundle bundle) {
        // popBackStackImmediate runs the pop before the next transaction is committed, so a login
        // screen on top is swapped for My Music: MainMenuFragment, LoginFragment becomes
        // MainMenuFragment, MyMusicFragment.
        popIfTop("LoginFragment");
        Fragment myMusicFragment = new MyMusicFragment();
        if (bundle != null) {
            myMusicFragment.setArguments(bundle);
        }
        showFragment(myMusicFragment, "MyMusicFragment");
    }

    private void showLogin(Bundle bundle) {
        // When the fragment manager still holds a now playing fragment, its button is shown so now
        // playing stays reachable from the login screen.
        if (fragmentManager.findFragmentByTag("NowPlayingFragment") != null) {
            showNowPlayingButton();
        }
        Login login = new Login();
        if (bundle != null) {
            login.setArguments(bundle);
        }
        showFragment(login, "LoginFragment");
    }

    private void showCategoryFragment() {
        showFragment(new CategoryFragment(), "CategoryFragment");
    }

    private void showNewMusicFragment() {
        showFragment(new NewMusicFragment(), "NewMusicFragment");
    }

    private void showNowPlayingFragment() {
        // The button is hidden because the now playing screen itself is about to be shown; of the
        // two dialogs checked next, only the first one found is dismissed, the alert dialog taking
        // precedence.
        hideNowPlayingButton();

        // Pops AlertDialogFragment or AlphaPickerDialogFragment if those dialogs are being shown.
        if (fragmentManager.findFragmentByTag("AlertDialogFragment") != null) {
            ((AlertDialogFragment) fragmentManager.findFragmentByTag("AlertDialogFragment")).dismiss();
        } else if (fragmentManager.findFragmentByTag("AlphaPickerDialogFragment") != null) {
            ((AlphaPickerDialogFragment) fragmentManager.findFragmentByTag("AlphaPickerDialogFragment")).dismiss();
        }

        showFragment(new QQMusicNowPlayingFragment(), "NowPlayingFragment");
    }

    private void showNowPlayingLoadingFragment() {
        showFragment(new QQMusicNowPlayingLoadingFragment(), "NowPlayingLoadingFragment");
        hideNowPlayingButton();
    }

    private void showSearchFragment() {
        SearchFragment2 searchFragment2 = new SearchFragment2();
        showFragment(searchFragment2, "SearchFragment");
    }

    /**
     * Returns true only when the top entry's name equals fragmentName and it was popped.
     */
    boolean popIfTop(String fragmentName) {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount >= 1) {
            String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            if (topFragmentTag.equals(fragmentName)) {
                // Unlike popBackStack, the immediate pop has already changed the stack when this
                // method returns, which callers that commit a transaction right after rely on.
                fragmentManager.popBackStackImmediate();
                return true;
            }
        }
        return false;
    }

    private void clearBackStack() {
        // The count is read once and one pop is queued per entry, names read from the top down;
        // popBackStack only enqueues, so the indexes still match the unchanged stack while the
        // loop runs.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        for (int i = 0; i < backStackEntryCount; i++) {
            String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1 - i).getName();
            Fragment topFragment = fragmentManager.findFragmentByTag(topFragmentTag);

            // Handle SelectableFragment popping.
            if (topFragment instanceof Selectable && ((Selectable) topFragment).isSelected()) {
                if (getSupportActionBar() != null) {
                    // Turning off the custom action-bar view for a selected Selectable is the same
                    // step showFragment and onBackPressed take when leaving one.
                    getSupportActionBar().setDisplayShowCustomEnabled(false);
                }
            }
            fragmentManager.popBackStack();
        }
    }

    /**
     * Shows the now playing fragment after an external launch, unless QQMusic is already playing and the now playing
     * fragment is on top.
     */
    private void showNowPlayingOnExternalLaunch() {
        // With an empty back stack nothing is shown.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            // Now playing is shown when the zone's source is not QQMusic or the top entry is
            // another screen; for example, QQMusic media playing with CategoryFragment on top
            // still shows it, while QQMusic media with now playing on top shows nothing new.
            if (PlaybackUtils.getPlaybackSource(playFiManager.getCurrentZone()) != PlaybackSource.QQMUSIC_MEDIA
                    || !topFragmentTag.equals("NowPlayingFragment")) {
                showNowPlayingFragment();
            }
        }
    }

    /**
     * Used to handle the behavior for the DROID (or Android key) Back button
     */
    @Override
    public void onBackPressed() {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // With one entry or none, the superclass handles the press.
        if (backStackEntryCount > 1) {
            String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            Fragment topFragment = fragmentManager.findFragmentByTag(topFragmentTag);

            // Stay on an expandable fragment that does not let the back press through
            boolean expanded = false;
            if (topFragment instanceof Expandable && !(topFragment instanceof SearchListFragment)) {
                // expanded holds the negation of isExpanded, so the method returns without popping
                // when the fragment reports false; a SearchListFragment is never held back this
                // way.
                expanded = !((Expandable) topFragment).isExpanded();
            }
            if (expanded) {
                return;
            }

            // Handle SelectableFragment popping.
            if (topFragment instanceof Selectable) {
                if (((Selectable) topFragment).isSelected()) {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setDisplayShowCustomEnabled(false);
                    }
                }
                fragmentManager.popBackStack();
            } else if (topFragmentTag.equals("MainMenuFragment")) {
                // Back from the main menu leaves the service and finishes; the return skips the
                // refresh step below.
                exitService();
                finish();
                return;
            } else if (topFragmentTag.equals("MyMusicFragment")) {
                // Back from My Music, at any depth, drops the whole stack and pushes a fresh main
                // menu instead of returning to the previous entry.
                clearBackStack();
                showMainMenu();
                return;
            } else if (topFragmentTag.equals("NowPlayingFragment")) {
                // The button is shown first so now playing stays reachable once its screen is
                // gone.
                showNowPlayingButton();
                // Pops the now playing fragment out.
                fragmentManager.popBackStack();
                // Checks if there is a loading fragment being shown afterwards, and if so, pops it too.
                backStackEntryCount = fragmentManager.getBackStackEntryCount();
                topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
                if (topFragmentTag.equals("NowPlayingLoadingFragment")) {
                    AppLog.log("QQMusicActivity", logTag + "NOW_PLAYING_LOADING_FRAGMENT_TAG after NOW_PLAYING_FRAGMENT_TAG");
                    fragmentManager.popBackStack();
                }
            } else {
                fragmentManager.popBackStack();
            }

            // Reached only by the branches that did not return: the Selectable pop, the now
            // playing pop and the default pop.
            if (fragmentManager.getBackStackEntryCount() >= 1) {
                // Refresh the new Top object
                String topObject = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                Fragment topFragment2 = fragmentManager.findFragmentByTag(topObject);
                if (topFragment2 instanceof Refreshable) {
                    ((Refreshable) topFragment2).refresh();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when the activity is created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("QQMusicActivity", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);

        initViews();
        qqMusicManager = QQMusicManager.getInstance();
        musicServiceManager = QQMusicUiHelper.getInstance();

        // The pending-intent list below is replaced on every onCreate, so intents queued before a
        // recreation are dropped; the cast relies on viewModel being the QQMusicViewModel class
        // that getViewModelClass returns.
        playFiManager = ApplicationSingleton.getInstance();

        ((QQMusicViewModel) viewModel).pendingIntents = new ArrayList<>();

        // Initialize QQMusic
        try {
            // A failed SDK init is rethrown unchecked with a fixed message, so creation of the
            // activity does not go on.
            qqMusicManager.init(getApplicationContext());
        } catch (Exception ex) {
            throw new RuntimeException("Failed to initialize QQMusic SDK");
        }

        fragmentManager = getSupportFragmentManager();
        // Only a fresh start pushes the main menu; on restore the fragment manager brings back the
        // saved back stack itself.
        if (savedInstanceState == null) {
            showMainMenu();
        }

        // These are the only actions the receiver is registered for; a local broadcast with any
        // other action does not reach it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.qqmusic.search_fragment");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.my_music_fragment");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.my_music_tracks_fragment");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.new_music_fragment");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.music_library_fragment");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.categoryby_fragment");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.alpha_picker_dialog_fragment");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.music_library_artist_tracks_fragment");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.log_out");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.now_playing_fragment");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.nowplaying_progress_fragment");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.now_playing_failure");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.pop_now_playing_fragment");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.pop_login_fragment");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.alert_dialog_fragment");
        intentFilter.addAction("com.solrovia.playfi.qqmusic.logout_completed_launch_mymusic_fragment");

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Implementation of a broadcast receiver to execute intent actions
        receiver = new QQMusicBroadcastReceiver(this);
        localBroadcastManager.registerReceiver(receiver, intentFilter);

        Intent launchIntent = getIntent();
        // Either extra is null when the launching intent lacks it, and both are passed to
        // handleRemoteTakeover as they are.
        PlayFiDevice2 playFiDevice = (PlayFiDevice2) launchIntent.getSerializableExtra
                ("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<PlayFiDevice2> group = (ArrayList<PlayFiDevice2>) launchIntent.getSerializableExtra
                ("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");

        AppLog.log("QQMusicActivity", "onCreate - Remote Takeover - primaryDevice: " + playFiDevice + ", deviceList: " + group);
        // Handle Remote Takeover
        QQMusicUiHelper.getInstance().handleRemoteTakeover(playFiDevice, group);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Called when the activity receives a new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Sets newly received intent as the activity's intent
        setIntent(intent);
        // Replacing the intent matters because onResumeFragments, which runs after onNewIntent,
        // reads the external-launch flag from getIntent(); the SDK zone is then resynced to the
        // current zone before the takeover is handled.
        qqMusicManager.setZone(playFiManager.getCurrentZone());
        // Handle Remote Takeover for the devices given in the intent extras
        PlayFiDevice2 playFiDevice = (PlayFiDevice2) intent.getSerializableExtra
                ("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<PlayFiDevice2> group = (ArrayList<PlayFiDevice2>) intent.getSerializableExtra
                ("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        AppLog.log("QQMusicActivity", "onCreate - Remote Takeover - primaryDevice: " + playFiDevice + ", deviceList: " + group);
        QQMusicUiHelper.getInstance().handleRemoteTakeover(playFiDevice, group);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * When the activity is paused
     */
    @Override
    protected void onPause() {
        // resumed goes false before the superclass pause runs.
        resumed = false;
        super.onPause();
    }

    /**
     * Called when the activity will start interacting with the user using onResume().
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Send the broadcast intents that were queued, then clear the queue.
        for (Intent intent : ((QQMusicViewModel) viewModel).pendingIntents) {
            localBroadcastManager.sendBroadcast(intent);
        }
        ((QQMusicViewModel) viewModel).pendingIntents.clear();
    }

    /**
     * Handles an external launch once, then clears its flag on the intent.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        Intent intent = getIntent();
        // Defaults to false, so a normal launch skips this branch.
        if (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
            showNowPlayingOnExternalLaunch();
            // Writing false back onto the intent means a later resume, such as returning from
            // another activity, does not show now playing again.
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        }
    }

    /**
     * Shows the now playing fragment.
     */
    public void updatePlayControls() {
        showNowPlayingFragment();
    }

    /**
     * Shows the now playing loading screen.
     */
    public void pollSpeakers() {
        showNowPlayingLoadingFragment();
    }

    void showStationTracks(int stationId, String stationName) {
        showStationTracks2(stationId, stationName);
    }

    /**
     * The station id and name travel to the tracks screen as fragment arguments under the station
     * extra keys.
     */
    private void showStationTracks2(int stationId, String stationName) {
        MyMusicTracksFragment myMusicTracksFragment = new MyMusicTracksFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("com.solrovia.playfi.qqmusic.extra.station_id", stationId);
        bundle.putString("com.solrovia.playfi.qqmusic.extra.station_name", stationName);
        myMusicTracksFragment.setArguments(bundle);
        showFragment(myMusicTracksFragment, "MyMusicTracksFragment");
    }

    private void showArtistTracks(Bundle bundle) {
        Fragment artistTrackFragment = new ArtistTracksFragment();
        if (bundle != null) {
            artistTrackFragment.setArguments(bundle);
        }
        showFragment(artistTrackFragment, "ArtistTracksFragment");
    }

    void showArtistTracksFragment(Bundle bundle) {
        showArtistTracks(bundle);
    }

    private void showCategoryByFragment(Bundle bundle) {
        Fragment categoryFragment = new CategoryByFragment();
        if (bundle != null) {
            categoryFragment.setArguments(bundle);
        }
        showFragment(categoryFragment, "CategoryByFragment");
    }

    /**
     * Starts the login process for QQMusic or shows MyMusic fragment if client is already logged in.
     *
     * @param bundle Bundle of arguments passed in as the payload of the event.
     */
    void showLoginOrMyMusic(Bundle bundle) {
        // An error message in the bundle is toasted whatever the login state, and the same bundle
        // becomes the next screen's arguments; QQMusicLoginAuthActivity sends this key with a
        // failed login.
        if (bundle != null && bundle.containsKey("com.solrovia.playfi.qqmusic.extra.error_message")) {
            Toast.makeText(this, bundle.getString("com.solrovia.playfi.qqmusic.extra.error_message"), Toast.LENGTH_LONG).show();
        }
        if (qqMusicManager.isLoggedIn()) {
            showMyMusic(bundle);
        } else {
            showLogin(bundle);
        }
    }

    void showAlertDialog(Bundle bundle) {
        AlertDialogFragment newFragment = new AlertDialogFragment();
        if (bundle != null) {
            newFragment.setArguments(bundle);
        }
        // Makes the dialog non-cancelable
        newFragment.setCancelable(false);
        // With setCancelable(false) the back key and outside touches do not close the dialog, only
        // its buttons do; the tag is the one showNowPlayingFragment looks up to dismiss it.
        newFragment.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    private void showFragment(Fragment fragment, String fragmentName) {
        // The back-stack entry name and the fragment tag are both fragmentName, and every lookup
        // in this class that turns getName() into findFragmentByTag depends on that.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            String topFragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            Fragment topFragment = fragmentManager.findFragmentByTag(topFragmentTag);
            // Clear focus from a search view in the action bar before the top fragment is replaced
            if (topFragment instanceof Selectable && ((Selectable) topFragment).isSelected()) {
                if (getSupportActionBar() != null) {
                    View view = getSupportActionBar().getCustomView();
                    if (view instanceof SearchView) {
                        ((SearchView) view).clearFocus();
                    }
                    getSupportActionBar().setDisplayShowCustomEnabled(false);
                }
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes the fragment currently in the container, while the back-stack entry lets
        // a later pop bring it back.
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentName);

        fragmentTransaction.addToBackStack(fragmentName);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // commit only schedules the transaction, so the new entry is not in the back stack until
        // it runs.
        fragmentTransaction.commit();
    }

    /**
     * Maps a player error to a message resource; the file-size and duration errors share one
     * message, and any value not listed gets the server-unavailable message.
     */
    public static int getErrorMessageResId(PlayerError error) {
        int resId;
        switch (error) {
            case FILE_SIZE_TOO_SMALL: // fall-through
            case AUDIO_DURATION_TOO_SHORT:
                resId = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                resId = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                resId = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                resId = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                resId = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                resId = R.string.File_Format_Error_Unsupported;
                break;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                resId = R.string.File_Format_Error_Server_Issue;
                break;
            default:
                resId = R.string.Server_Temporarily_Unavailable;
                break;
        }
        return resId;
    }

    public void showError(int errorId, QQMusicResult errorResult) {
        // Pop loading screen if currently being shown
        String currentFragment = null;
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // The top name is read only when at least two entries exist, so with a single entry
        // currentFragment stays null and a paused zone gets no button below.
        if (backStackEntryCount > 1) {
            currentFragment = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            if (currentFragment.equals("NowPlayingLoadingFragment")) {
                // The immediate pop means the loading screen is gone before the button check and
                // the toast.
                fragmentManager.popBackStackImmediate();
            }
        }
        // Restore the now playing button, for a paused zone only when now playing is not on top
        if (PlaybackUtils.isPlaying(playFiManager.getCurrentZone()) ||
                PlaybackUtils.isPaused(playFiManager.getCurrentZone()) && currentFragment != null &&
                        !currentFragment.equals("NowPlayingFragment")) {
            // Because && binds tighter than ||, a playing zone always gets the button. A paused
            // zone gets it only when currentFragment is set and is not NowPlayingFragment.
            showNowPlayingButton();
        }

        // Display Toast
        String message = null;
        // errorResult takes precedence over errorId: QQMUSIC_UNAVAILABLE gets its own message and
        // every other result a generic server error, while errorId is used only when errorResult
        // is null and errorId is not -1.
        if (errorResult != null) {
            int messageId = errorResult == QQMusicResult.QQMUSIC_UNAVAILABLE ? R.string
                    .QQMusic_Unavailable_Message : R.string.Server_Error_Please_Try_Again_Later;
            message = getResources().getString(messageId);
        } else if (errorId != -1) {
            try {
                // getString throws for an id it cannot resolve; that is logged here and message
                // stays null, so no toast appears.
                message = getString(errorId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // No toast is shown once the activity is finishing.
        if (message != null && !isFinishing()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected boolean isMusicServiceActivity() {
        return true;
    }
}
