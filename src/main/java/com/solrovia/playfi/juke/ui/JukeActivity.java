/*
 * Hosts the music service's screens in one activity, swapping fragments in a single container on a
 * back stack whose entry names equal the fragment tags, so any method can fetch the top fragment
 * from the top entry. Navigation requests arrive as local broadcasts on the actions registered in
 * onCreate and go to a JukeActionReceiver constructed with this activity; the package-level open,
 * show and handle methods are the calls open to it. onBackPressed, popNowPlayingBackStack and
 * popFragmentIfTop unwind now-playing and loading screens and refresh a Refreshable fragment left
 * on top. The resumed flag gates popping, and pending intents and the logout dialog state survive
 * recreation through the saved-state bundle.
 */
package com.solrovia.playfi.juke.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.juke.ui.artist.ArtistTabsFragment;
import com.solrovia.playfi.juke.ui.charts.ChartsFragment;
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.juke.ui.discover.DiscoverFragment;
import com.solrovia.playfi.juke.ui.genres.GenreDetailsFragment;
import com.solrovia.playfi.juke.ui.genres.GenresFragment;
import com.solrovia.playfi.juke.ui.login.LoadingProgressFragment;
import com.solrovia.playfi.juke.ui.login.LoginFragment;
import com.solrovia.playfi.juke.ui.mymusic.MyMusicPagerFragment;
import com.solrovia.playfi.juke.ui.playlists.PlaylistsPagerFragment;
import com.solrovia.playfi.juke.ui.nowplaying.JukeNowPlayingQueueFragment;
import com.solrovia.playfi.juke.ui.nowplaying.JukeRadioNowPlayingFragment;
import com.solrovia.playfi.juke.ui.nowplaying.JukeTrackNowPlayingFragment;
import com.solrovia.playfi.juke.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.juke.ui.playlists2.JukePlaylistsFragment;
import com.solrovia.playfi.juke.ui.radio.JukeRadioFragment;
import com.solrovia.playfi.juke.ui.search.JukeSearchFragment;
import com.solrovia.playfi.juke.ui.settings.SettingsFragment;
import com.solrovia.playfi.juke.ui.settings.SoundQualityFragment;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeManager2;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlaybackUtils;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.widget.Selectable;
import com.solrovia.playfi.widget.Expandable;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.SearchListFragment;

import java.util.ArrayList;

public class JukeActivity extends PlayFiAppCompatActivityWithMasterVolume {
    /**
     * Intents waiting to be rebroadcast locally; onResume sends each one once and empties the
     * list, and the list is written to and read back from the saved-state bundle so the queue
     * outlives recreation of the activity.
     */
    ArrayList<Intent> pendingIntents = new ArrayList<>();
    private BroadcastReceiver receiver;
    /**
     * True between onResume and onPause; popFragmentIfTop does nothing while it is false, so no
     * back stack change is attempted after the state may already have been saved.
     */
    boolean resumed;
    /**
     * Assigned in onCreate before any fragment is shown; every back stack helper below reads and
     * pops through it, so calling them before onCreate would end in a NullPointerException.
     */
    FragmentManager fragmentManager;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Obtained and initialized in onCreate, pointed at the current zone in onNewIntent, and handed
     * to LogoutTask for the background call.
     */
    private JukeManager jukeSdk;
    /**
     * Supplies the current zone, which decides which now-playing screen fits and whether playback
     * counts as running or paused.
     */
    private ApplicationSingleton playFiSettings;

    /**
     * Progress dialog for showing logout progress.
     */
    private ProgressDialog progressDialog;


    /**
     * Nulling the field after dismissing matters: showLogoutProgressDialog, onSaveInstanceState
     * and onDestroy all test it for null to decide whether a dialog exists.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Leaves Juke: its screens close, and the screen that opened it shows again.
     */
    protected void onLeaveService() {
        finish();
    }

    /**
     * Called on the way back to the app's main screen, before this activity finishes.
     */
    protected void onNavigateBackToMainMenu() {
        onLeaveService();
    }

    /**
     * The open methods are the package-level entry points into navigation; each only forwards to a
     * private show method or to showFragment, so every screen goes through the same back stack
     * handling.
     */
    final void openDiscoverFragment() {
        showDiscoverFragment();
    }

    final void openGenresFragment() {
        showGenresFragment();
    }

    final void openMyMusicFragment() {
        showMyMusicFragment();
    }

    final void openMyPlaylistsFragment() {
        showMyPlaylistsFragment();
    }

    final void openNowPlayingQueueFragment() {
        showNowPlayingQueueFragment();
    }

    final void openPlaylistsFragment() {
        showPlaylistsFragment();
    }

    final void openRadioFragment() {
        showRadioFragment();
    }

    final void openSubscriptionPage() {
        // After the browser is launched the stack is emptied and a fresh main menu pushed, so
        // coming back to the activity lands on the main menu instead of the screen that asked for
        // the subscription page.
        ApplicationSingleton.openBrowser(this, Uri.parse("https://juke.com/de/de/subscriptions"));

        clearBackStack();
        showMainMenuFragment();
    }

    final void openSearchFragment() {
        showSearchFragment();
    }

    final void openSettingsFragment() {
        // Settings and sound quality have no private show method and call showFragment directly
        // with their tags.
        showFragment(new SettingsFragment(), "SettingsFragment");
    }

    final void openSoundQualityFragment() {
        showFragment(new SoundQualityFragment(), "SoundQualityFragment");
    }

    /**
     * Responsible for launching the LoadingFragment onto the backstack.
     */
    final void openLoadingFragment() {
        showLoadingFragment();
    }

    final void openLoadingProgressFragment() {
        showLoadingProgressFragment();
    }

    final void openNowPlayingLoadingFragment() {
        showNowPlayingLoadingFragment();
    }

    /**
     * Removes the LoadingFragment from the top of the backstack
     * if it is there.
     */
    final void popLoadingFragment() {
        removeLoadingFromBackStack();
    }

    /**
     * Removes the NowPlayingFragment and the NowPlayingQueueFragment
     * from the backstack if they are present.
     */
    final void popNowPlayingFragments() {
        popNowPlayingBackStack();
    }


    /*
        These methods are used internally to handle the backstack.
     */

    /**
     * Determines if the LoadingFragment is at the top
     * of the backstack and removes it if it is.
     */
    private void removeLoadingFromBackStack() {
        // Only the top entry is inspected, so a LoadingFragment lower in the stack is left in
        // place; entry names are never null because showFragment names each entry after its tag.
        int stackSize = fragmentManager.getBackStackEntryCount();
        if (stackSize > 0) {
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
            String tag = backEntry.getName();

            if (tag.equals("LoadingFragment")) {
                // Remove the LoadingFragment from the backstack
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Pops the Now Playing fragments from the top of the back stack,
     * shows the now playing button again and refreshes the fragment
     * that ends up at the top.
     */
    private void popNowPlayingBackStack() {
        int stackSize = fragmentManager.getBackStackEntryCount();
        if (stackSize > 0) {
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
            String tag = backEntry.getName();

            // A queue screen is popped together with the entry under it, the now playing screen
            // the queue was opened from, so both leave in one call.
            if (tag.equals("NowPlayingQueueFragment")) {
                //Remove the top NowPlayingQueueFragment
                fragmentManager.popBackStack();
                //Remove the top NowPlayingFragment
                fragmentManager.popBackStack();
            }

            // A tracks or radio now playing screen on top is popped alone.
            if (tag.equals("NowPlayingTracksFragment")
                    || tag.equals("NowPlayingRadioFragment")) {
                //Remove the top NowPlayingFragment
                fragmentManager.popBackStack();
            }

            // Determine if the NowPlayingLoadingFragemnt is beneath
            stackSize = fragmentManager.getBackStackEntryCount();
            if (stackSize > 0) {
                backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
                tag = backEntry.getName();

                // A NowPlayingLoadingFragment found on top at this point is popped as well, so the
                // user does not come back to a loading screen.
                if (tag.equals("NowPlayingLoadingFragment")) {
                    fragmentManager.popBackStack();
                }
            }

            // The button is shown again after the now-playing screens go, undoing the hide done
            // when the show methods below pushed them.
            showNowPlayingButton();

            // finally make sure that the previous fragment is refreshed
            stackSize = fragmentManager.getBackStackEntryCount();
            if (stackSize > 0) {
                backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
                tag = backEntry.getName();
                // The entry name doubles as the fragment tag, which is why findFragmentByTag can
                // fetch the fragment for the new top entry; fragments that are not Refreshable are
                // left alone.
                Fragment fragment = fragmentManager.findFragmentByTag(tag);

                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }
        }
    }


    /*
        The following methods are used to launch fragments.
     */

    private void showDiscoverFragment() {
        showFragment(new DiscoverFragment(), "DiscoverFragment");
    }

    private void showGenresFragment() {
        showFragment(new GenresFragment(), "GenresFragment");
    }

    private void showLoadingFragment() {
        showFragment(new LoadingFragment(), "LoadingFragment");
    }

    private void showLoadingProgressFragment() {
        showFragment(new LoadingProgressFragment(), "LoadingProgressFragment");
    }

    /**
     * Tagged LoginFragment so onBackPressed leaves the service from this screen instead of popping
     * it.
     */
    final void showLoginFragment() {
        showFragment(new LoginFragment(), "LoginFragment");
    }

    /**
     * The entry is named MainMenuFragment, the tag onBackPressed checks to leave the service and
     * finish.
     */
    final void showMainMenuFragment() {
        showFragment(new JukeMainMenuFragment(), "MainMenuFragment");
    }

    private void showMyMusicFragment() {
        showFragment(new MyMusicPagerFragment(), "MyMusicFragment");
    }

    private void showMyPlaylistsFragment() {
        showFragment(new PlaylistsPagerFragment(), "MyPlaylistsFragment");
    }

    private void showNowPlayingLoadingFragment() {
        showFragment(new NowPlayingLoadingFragment(), "NowPlayingLoadingFragment");
        // Now-playing screens hide the now playing button while they are up;
        // popNowPlayingBackStack and onBackPressed show it again.
        hideNowPlayingButton();
    }

    private void showNowPlayingQueueFragment() {
        showFragment(new JukeNowPlayingQueueFragment(), "NowPlayingQueueFragment");
        hideNowPlayingButton();

    }

    private void showNowPlayingRadioFragment() {
        showFragment(new JukeRadioNowPlayingFragment(), "NowPlayingRadioFragment");
        hideNowPlayingButton();
    }

    private void showNowPlayingTracksFragment() {
        // If the queue screen is on top, it is popped and nothing is pushed, returning to the
        // screen under it instead of stacking a second tracks screen over the queue; the button
        // stays hidden in that branch.
        int stackSize = fragmentManager.getBackStackEntryCount();
        if (stackSize >= 1) {
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
            String tag = backEntry.getName();

            if (tag.equals("NowPlayingQueueFragment")) {
                //remove the NowPlayingQueueFragment
                fragmentManager.popBackStack();
                return;
            }
        }

        showFragment(new JukeTrackNowPlayingFragment(), "NowPlayingTracksFragment");
        hideNowPlayingButton();
    }

    private void showPlaylistsFragment() {
        showFragment(new JukePlaylistsFragment(), "PlaylistsFragment");
    }

    private void showRadioFragment() {
        showFragment(new JukeRadioFragment(), "RadioFragment");
    }

    private void showSearchFragment() {
        showFragment(new JukeSearchFragment(), "SearchFragment");
    }

    final void showLogoutProgressDialog() {
        // Any earlier dialog is dismissed first so at most one logout dialog is held in the field.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // No dialog is built for a finishing activity, since showing a window on it can fail; the
        // field then stays null.
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so back and outside taps do not close it; key events go to
            // JukeDialogKeyListener, and the dialog stays until dismissProgressDialog or onDestroy
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new JukeDialogKeyListener(this));
            progressDialog.show();
        }
    }

    /**
     * Responsible for removing all fragments from the backstack
     */
    final void clearBackStack() {
        int stackSize = fragmentManager.getBackStackEntryCount();

        if (stackSize > 0) {
            // A null name with flag 1, POP_BACK_STACK_INCLUSIVE, pops every entry; the size check
            // skips the call on an empty stack.
            fragmentManager.popBackStack(null, 1);
        }
    }

    /**
     * Launches the NowPlayingRadioFragment or the NowPlayingTracksFragment depending
     * on what is currently playing for the player.
     */
    private void openNowPlayingForPlayer() {
        // Nothing happens if a tracks or radio now playing screen is already on top. Otherwise the
        // current zone's playback source picks the screen: JUKE_TRACK opens tracks, JUKE_RADIO
        // opens radio, and any other source opens neither.
        boolean openNowPlaying = true;
        int stackSize = fragmentManager.getBackStackEntryCount();
        if (stackSize > 0) {
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
            String tag = backEntry.getName();
            if (tag.equals("NowPlayingTracksFragment") || tag.equals("NowPlayingRadioFragment")) {
                openNowPlaying = false;
            }
        }

        if (openNowPlaying) {
            if (PlaybackUtils.getPlaybackSource(playFiSettings.getCurrentZone()) == PlaybackSource.JUKE_TRACK) {
                showNowPlayingTracksFragment();
            } else if (PlaybackUtils.getPlaybackSource(playFiSettings.getCurrentZone()) == PlaybackSource.JUKE_RADIO) {
                showNowPlayingRadioFragment();
            }
        }
    }

    @Override
    protected void onPopNowPlaying() {
        super.onPopNowPlaying();
        // The superclass hook is passed on as a local broadcast whose action is in the filter
        // registered in onCreate, so this activity's own receiver gets it; the null check covers a
        // call before onCreate created the manager.
        if (localBroadcastManager != null) {
            Intent popNowPlayingIntent = new Intent();
            popNowPlayingIntent.setAction("com.solrovia.playfi.juke.pop_now_playing");
            localBroadcastManager.sendBroadcast(popNowPlayingIntent);
        }
    }

    @Override
    protected ApplicationSingleton.ServiceType getServiceType() {
        return ApplicationSingleton.ServiceType.JUKE;
    }

    @Override
    protected String getServiceActivityName() {
        // Looks the name up under ServiceType.JUKE, the same type getServiceType returns.
        return ApplicationSingleton.getInstance().getActivityName(ApplicationSingleton.ServiceType.JUKE);
    }

    @Override
    public void onBackPressed() {
        //capture the current fragment
        int stackSize = fragmentManager.getBackStackEntryCount();

        // With one entry or none the default back behavior in the else branch runs; the custom
        // unwinding below only runs when at least two entries are stacked.
        if(stackSize > 1) {
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
            String tag = backEntry.getName();
            Fragment currentFragment = fragmentManager.findFragmentByTag(tag);
            // An Expandable fragment that reports not expanded swallows the back press entirely
            // and nothing is popped; search list fragments are excluded from this rule.
            if ((currentFragment instanceof Expandable)
                    && !(currentFragment instanceof SearchListFragment)) {
                Expandable expandable = (Expandable) currentFragment;
                if (!expandable.isExpanded()) {
                    return;
                }
            }

            // A selected Selectable fragment has its custom action bar view hidden before the pop,
            // as showFragment does when navigating forward.
            if (currentFragment instanceof Selectable) {
                Selectable selectable = (Selectable) currentFragment;
                if(selectable.isSelected()) {
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayShowCustomEnabled(false);
                    }
                }
            }

            switch(tag) {
                // Back from the login-progress, login or main menu screen leaves the service
                // instead of popping the entry.
                case "LoadingProgressFragment":
                    onLeaveService();
                    return;

                case "LoginFragment":
                    onLeaveService();
                    return;

                case "MainMenuFragment":
                    onLeaveService();
                    finish();
                    return;

                // Back from a now playing screen shows the button, pops the screen and also pops a
                // NowPlayingLoadingFragment found on top afterwards.
                case "NowPlayingTracksFragment":
                case "NowPlayingRadioFragment":
                    //Get the Now Playing Button on the screen
                    showNowPlayingButton();

                    //pop the NowPlayingTrackFragment OR NowPlayingRadioFragment
                    fragmentManager.popBackStack();

                    //Determine if we are at the NowPlaying Loading Screen
                    stackSize = fragmentManager.getBackStackEntryCount();
                    backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
                    tag = backEntry.getName();
                    if (tag.equals("NowPlayingLoadingFragment")) {
                        AppLog.log("JukeActivity", "JukeActivity - " + "NOW_PLAYING_LOADING_FRAGMENT_TAG after NOW_PLAYING_FRAGMENT_TAG");
                        fragmentManager.popBackStack();
                    }
                    break;

                case "NowPlayingLoadingFragment":
                    //Get the Now Playing Button on the screen
                    showNowPlayingButton();
                    fragmentManager.popBackStack();
                    break;

                // Detail and artist screens may sit over a loading entry; when the top is then
                // LoadingFragment or ArtistLoadingFragment it is popped too so back does not stop
                // on a loading screen.
                case "GenresDetailsFragment":
                case "ArtistFragment":
                    fragmentManager.popBackStack();

                    //Determine if we are at the Loading Screen
                    stackSize = fragmentManager.getBackStackEntryCount();
                    backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
                    tag = backEntry.getName();
                    if (tag.equals("LoadingFragment") || tag.equals("ArtistLoadingFragment")) {
                        AppLog.log("JukeActivity", "JukeActivity - " + "LOADING_FRAGMENT_TAG after GENRES_DETAILS_FRAGMENT_TAG");
                        fragmentManager.popBackStack();
                    }
                    break;

                case "NowPlayingQueueFragment":
                // These cases pop one entry, refresh the Refreshable fragment on top and return at
                // once, skipping the cleanup loop below.
                case "LoadingFragment":
                    //pop the NowPlayingQueueFragment
                    fragmentManager.popBackStack();
                    if (fragmentManager.getBackStackEntryCount() >= 1) {
                        backEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                        tag = backEntry.getName();

                        Fragment fragment = fragmentManager.findFragmentByTag(tag);
                        if (fragment instanceof Refreshable) {
                            ((Refreshable) fragment).refresh();
                        }
                    }

                    return;
                default:
                    // Any other tag pops only itself, and the loop below then clears leftover
                    // now-playing and loading entries.
                    fragmentManager.popBackStack();
                    break;
            }

            // pop any now playing or loading fragments that are left on top
            popLoop:
            do {
                //determine the current fragment
                stackSize = fragmentManager.getBackStackEntryCount();
                backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
                tag = backEntry.getName();

                // Each pass checks the top entry: a queue pops two entries as in
                // popNowPlayingBackStack, now playing and loading screens pop one, and the first
                // other tag ends the loop through the label.
                switch (tag) {
                    case "NowPlayingQueueFragment":
                        fragmentManager.popBackStack();
                        fragmentManager.popBackStack();
                        break;
                    case "NowPlayingTracksFragment":
                    case "NowPlayingRadioFragment":
                    case "NowPlayingLoadingFragment":
                    case "LoadingFragment":
                        //pop the fragment
                        fragmentManager.popBackStack();
                        break;
                    default:
                        break popLoop;
                }
            } while (fragmentManager.getBackStackEntryCount() > 0);

            // Whatever ends up on top is refreshed if it is Refreshable.
            if (fragmentManager.getBackStackEntryCount() >= 1) {
                backEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                tag = backEntry.getName();

                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("JukeActivity", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        findViews();

        // get the Juke SDK
        jukeSdk = JukeManager.getInstance();

        playFiSettings = ApplicationSingleton.getInstance();

        // Initialize the Juke SDK
        try {
            // A failed initialization is rethrown as an unchecked exception, so creation stops
            // before any screen is shown or the receiver is registered.
            jukeSdk.initialize(getApplicationContext(), "YOUR_JUKE_APP_ID");
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize Juke Music SDK");
        }

        Intent intent = getIntent();
        // The primary device and device list come from the launch intent and go to JukeSingleton;
        // either is null when its extra is absent, and onNewIntent repeats this for later intents.
        PlayFiDevice2 primaryDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<PlayFiDevice2> deviceList = (ArrayList<PlayFiDevice2>) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        AppLog.log("JukeActivity", "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        JukeSingleton.getInstance().setPlaybackQueue(primaryDevice, deviceList);

        // Must be set before the first showFragment call below, which reads it.
        fragmentManager = getSupportFragmentManager();

        // Only a fresh start pushes a first screen; on recreation the fragment manager restores
        // the back stack itself. When not logged in and launched externally nothing is pushed here
        // and onResumeFragments opens now playing instead; if the login check throws, the login
        // screen is shown.
        if (savedInstanceState == null) {
            boolean launchedExternally = getIntent().getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);
            try {
                //check if logged in
                if(jukeSdk.isLoggedIn()) {
                    //show main menu fragment.
                    showMainMenuFragment();
                } else if (!launchedExternally) {
                    // launch Juke log-in fragment
                    showLoginFragment();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showLoginFragment();
            }
        } else {
            //show the logout progress dialog again if it was showing before
            if (savedInstanceState.getBoolean("com.solrovia.playfi.juke.logout_progress_dialog")) {
                showLogoutProgressDialog();
            }
        }

        // Every action the receiver handles must be added here; a local broadcast with an action
        // not listed is not delivered to it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.juke.login_fail");
        intentFilter.addAction("com.solrovia.playfi.juke.search_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.my_music_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.discover_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.playlists_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.charts_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.genres_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.suggested_and_albums_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.my_playlists_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.login_success");
        intentFilter.addAction("com.solrovia.playfi.juke.login_progress");
        intentFilter.addAction("com.solrovia.playfi.juke.log_out");
        intentFilter.addAction("com.solrovia.playfi.juke.album_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.now_playing_tracks_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.now_playing_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.nowplaying_loading_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.loading_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.now_playing_failure");
        intentFilter.addAction("com.solrovia.playfi.juke.artist_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.playlist_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.pop_login_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.launch_alert_dialog_intent_action");
        intentFilter.addAction("com.solrovia.playfi.juke.add_to_playlist_dialog_fragment");
        intentFilter.addAction("com.solrovia.playfi.pop_album_content");
        intentFilter.addAction("com.solrovia.playfi.pop_playlist_content");
        intentFilter.addAction("com.solrovia.playfi.pop_artist_album");
        intentFilter.addAction("com.solrovia.playfi.pop_artist_tracks");
        intentFilter.addAction("com.solrovia.playfi.juke.navigate_back_to_main_menu");
        intentFilter.addAction("com.solrovia.playfi.juke.pop_artist_fragment_intent_action");
        intentFilter.addAction("com.solrovia.playfi.juke.now_playing_queue");
        intentFilter.addAction("com.solrovia.playfi.pop_now_playing_queue");
        intentFilter.addAction("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
        intentFilter.addAction("com.solrovia.playfi.juke.renew_subscription");
        intentFilter.addAction("com.solrovia.playfi.juke.add_to_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.juke.launch_main_menu");
        intentFilter.addAction("com.solrovia.playfi.juke.pop_now_playing");
        intentFilter.addAction("com.solrovia.playfi.juke.launch_login_fragment_on_logout");
        intentFilter.addAction("com.solrovia.playfi.juke.show_progress");
        intentFilter.addAction("com.solrovia.playfi.juke.launch_sound_quality_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.launch_settings_fragment");
        intentFilter.addAction("com.solrovia.playfi.juke.load_failure_intent_action");

        // get the local broadcast manager for in app
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        // create a receiver for the actions required
        receiver = new JukeActionReceiver(this);
        // register action receivers
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Pairs with registerReceiver in onCreate; without it the local broadcast manager would keep
     * delivering to a receiver built for a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //cancel progress dialog, if still active.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Unregisters the listener to broadcast events.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is stored with setIntent because onResumeFragments reads getIntent for
        // its one-shot extras; otherwise the new error and launched-externally flags would be
        // missed.
        super.onNewIntent(intent);

        // set the activity intent
        setIntent(intent);

        //update the juke sdk to the current zone
        jukeSdk.setSource(playFiSettings.getCurrentZone());

        //Handle Remote Takeover primary device and device list
        PlayFiDevice2 primaryDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<PlayFiDevice2> deviceList = (ArrayList<PlayFiDevice2>) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");
        AppLog.log("JukeActivity", "onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        JukeSingleton.getInstance().setPlaybackQueue(primaryDevice, deviceList);
    }

    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Rebuilds the queue from the saved value, keeping only Intent elements; a missing or
        // non-list value leaves it empty. This runs before onResume, which sends the restored
        // intents.
        ArrayList<Intent> pendingIntents = new ArrayList<>();
        Object pendingIntentsObject = savedInstanceState.getSerializable("com.solrovia.playfi.juke.pending_intent_key");
        if (pendingIntentsObject instanceof ArrayList) {
            for (int i = 0; i < ((ArrayList<?>) pendingIntentsObject).size(); i++) {
                Object obj = ((ArrayList<?>) pendingIntentsObject).get(i);
                if (obj instanceof Intent) {
                    pendingIntents.add((Intent) obj);
                }
            }
        }

        this.pendingIntents = pendingIntents;

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        // Each queued intent is rebroadcast once, then the list is cleared so the next resume does
        // not repeat them.
        for (Intent pendingIntent : pendingIntents) {
            localBroadcastManager.sendBroadcast(pendingIntent);
        }
        pendingIntents.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The dialog flag is stored only when a dialog object exists, recording whether it is
        // still showing; onCreate reads it to show the dialog again.
        if (progressDialog != null) {
            savedInstanceState.putBoolean("com.solrovia.playfi.juke.logout_progress_dialog", progressDialog.isShowing());
        }

        savedInstanceState.putSerializable("com.solrovia.playfi.juke.pending_intent_key", pendingIntents);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Intent intent = getIntent();
        // show an error dialog requested from outside of the activity
        if (intent.getBooleanExtra("JukeLaunchedErrorDiaogExternally", false)) {
            JukeErrorCode errorCode = (JukeErrorCode) intent.getSerializableExtra("com.solrovia.playfi.sdk.juke.error_enum");
            intent.putExtra("JukeLaunchedErrorDiaogExternally", false);
            JukeManager2.getInstance().clearError();
            showErrorDialog(errorCode);
        }
        // The launched-externally flag is consumed the same way after the matching now playing
        // screen is opened.
        if (intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false)) {
            openNowPlayingForPlayer();
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);
        }
    }

    /*
        The following methods are used to parse and handle incoming Intents.
     */

    /**
     * Responsible for processing the Intent containing
     * information about the login failure and launching
     * methods to alert the user to the login failure and
     * allow them to try to log in again if necessary.
     */
    final void handleLoginFailure(Bundle extras) {
        // Without extras or the error-code key no toast is shown, but the stack is still cleared
        // and the login screen shown. Codes in the listed request-error group show the generic
        // login-failed title; any other code shows its enum name, e.g. COULD_NOT_RESOLVE_HOST
        // shows that text. Stored credentials are cleared only when a code is present.
        if (extras != null && extras.containsKey("com.solrovia.playfi.juke.extra.login_fail_error_code")) {
            JukeErrorCode errorCode = (JukeErrorCode) extras.getSerializable("com.solrovia.playfi.juke.extra.login_fail_error_code");

            //show a Toast with login error
            if (errorCode != null) {
                String message = errorCode.name();
                if (errorCode == JukeErrorCode.PLAYFI_JUKE_JSON_ERROR
                        || errorCode == JukeErrorCode.JUKEBOX_REQ_ERROR_BAD_REQ
                        || errorCode == JukeErrorCode.JUKEBOX_REQ_ERROR_UNAUTH
                        || errorCode == JukeErrorCode.JUKEBOX_REQ_ERROR_FAILED
                        || errorCode == JukeErrorCode.JUKEBOX_REQ_ERROR_FORBIDDEN
                        || errorCode == JukeErrorCode.JUKEBOX_REQ_ERROR_NOT_FIND
                        || errorCode == JukeErrorCode.JUKEBOX_REQ_METHOD_NOT_ALLOWED
                        || errorCode == JukeErrorCode.JUKEBOX_REQ_ERROR_SERV_ERR) {
                    message = getString(R.string.Login_Failed_Title);
                }

                // clear saved preferences
                PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext());
                preferenceStore.putString("juke_username", null);
                preferenceStore.putString("juke_password", null);

                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }

        clearBackStack();
        showLoginFragment();
    }

    private void showArtistFragment(Bundle extras) {
        Fragment fragment = new ArtistTabsFragment();
        fragment.setArguments(extras);
        showFragment(fragment, "ArtistFragment");
    }

    private void showChartsFragment(Bundle extras) {
        Fragment fragment = new ChartsFragment();
        if (extras != null) {
            fragment.setArguments(extras);
        }

        showFragment(fragment, "ChartsFragment");
    }

    void showContextMenuDialog(Bundle extras) {
        // Create the context menu dialog and show it
        ContextMenuFragment contextMenuFragment = new ContextMenuFragment();
        if (extras != null) {
            contextMenuFragment.setArguments(extras);
        }
        contextMenuFragment.show(getSupportFragmentManager(), "ContextMenuDialogFragment");
    }

    private void showGenresDetailsFragment(Bundle extras) {
        Fragment fragment = new GenreDetailsFragment();
        fragment.setArguments(extras);
        showFragment(fragment, "GenresDetailsFragment");
    }


    /*
        The following methods launch a particular Fragment or Dialog.
     */

    final void showAddToPlaylistDialog(Bundle extras) {
        AddToPlaylistDialogFragment dialog = new AddToPlaylistDialogFragment();
        if (extras != null) {
            dialog.setArguments(extras);
        }
        // Not cancelable, so back and outside taps do not dismiss the dialog.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "AddToPlaylistDialogFragment");
    }

    private void showAlbumContentsFragment(Bundle extras, boolean launchedFromRadio) {
        if (launchedFromRadio) {
            // The now playing button comes back only when launched from radio; openAlbumContents
            // always passes false.
            showNowPlayingButton();
        }
        Fragment fragment = new AlbumContentsFragment();
        fragment.setArguments(extras);
        showFragment(fragment, "AlbumContentsFragment");
    }

    void showAlertDialog(Bundle extras) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        if (extras != null) {
            dialog.setArguments(extras);
        }
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    /**
     * Picks one toast in order: the first Error's message if not blank; otherwise, when no error
     * array was given, the error code's enum name unless it is COULD_NOT_RESOLVE_HOST; otherwise
     * the generic load-failure text. An array whose first message is blank goes straight to the
     * generic text without looking at the code, and a null intent does too.
     */
    void showErrorFromIntent(Intent intent) {
        String errorMessage = null;
        if (intent != null) {
            // if the error list has been set
            if (intent.hasExtra("com.solrovia.playfi.juke.extra.error_object")
                    && intent.getSerializableExtra("com.solrovia.playfi.juke.extra.error_object") != null) {
                // get the list of errors
                com.solrovia.playfi.sdk.juke.Error[] errors =
                        (com.solrovia.playfi.sdk.juke.Error[]) intent.getSerializableExtra("com.solrovia.playfi.juke.extra.error_object");
                //check if the first error has been set
                if (errors != null && errors.length > 0 && org.apache.commons.lang3.StringUtils.isNotBlank(errors[0].getMessage())) {
                    errorMessage = errors[0].getMessage();
                }

                if (errorMessage != null) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (intent.hasExtra("com.solrovia.playfi.juke.extra.error_code_enum")
                    && intent.getSerializableExtra("com.solrovia.playfi.juke.extra.error_code_enum") != null) {
                JukeErrorCode errorCode = (JukeErrorCode) intent.getSerializableExtra("com.solrovia.playfi.juke.extra.error_code_enum");

                if (errorCode != JukeErrorCode.COULD_NOT_RESOLVE_HOST) {
                    //Display Error Code toast
                    errorMessage = errorCode.name();

                    if (errorMessage != null) {
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }

        errorMessage = getString(R.string.Load_Failure);
        if (errorMessage != null) {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void showErrorDialog(JukeErrorCode errorCode) {

        // The dialog tag includes errorCode, so a second request for the same code while its
        // dialog is registered shows nothing, while a different code gets its own dialog;
        // fragmentShowing is true when no such dialog exists.
        Fragment errorDialogFragment = fragmentManager.findFragmentByTag("ErrorDialog" + errorCode);

        boolean fragmentShowing = errorDialogFragment == null;

        // only one instance of an error dialog
        if (fragmentShowing) {
            // create the fragment
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();

            Bundle extras = new Bundle();

            extras.putString("alert_dialog_title", getString(R.string.Amazon_Error));

            String message = errorCode.name();
            // check for COULD_NOT_RESOLVE_HOST error and display generic message
            if (errorCode == JukeErrorCode.COULD_NOT_RESOLVE_HOST) {
                message = getResources().getString(R.string.Juke_Generic_Error_String);
            }
            extras.putString("alert_dialog_message", message);

            extras.putString("alert_dialog_positive_button_text", getString(R.string.OK));

            extras.putSerializable(
                    "alert_dialog_taskenum",
                    AlertDialogFragment.AlertType.GENERAL_ERROR);
            alertDialogFragment.setArguments(extras);
            alertDialogFragment.setCancelable(false);

            // show the dialog
            alertDialogFragment.show(fragmentManager, "ErrorDialog" + errorCode);
        }
    }

    /**
     * Every screen is pushed through here: the fragment replaces the container content and its
     * back stack entry is named with the same tag, the rule all stack helpers rely on when they
     * pass an entry name to findFragmentByTag. A selected Selectable on top first has its search
     * view unfocused and the custom action bar view hidden.
     */
    private void showFragment(Fragment fragment, String tag) {

        // Get the current on screen fragment in the backstack
        int currentBackStackHeight = fragmentManager.getBackStackEntryCount();
        if (currentBackStackHeight > 0) {
            FragmentManager.BackStackEntry previousBackStackEntry = fragmentManager.getBackStackEntryAt(currentBackStackHeight - 1);
            String name = previousBackStackEntry.getName();
            Fragment currentFragment = fragmentManager.findFragmentByTag(name);
            if (currentFragment instanceof Selectable) {
                Selectable selectable = (Selectable) currentFragment;
                if (selectable.isSelected()) {
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        final View searchViewLayout = actionBar.getCustomView();
                        if (searchViewLayout instanceof SearchView) {
                            searchViewLayout.clearFocus();
                        }
                        actionBar.setDisplayShowCustomEnabled(false);

                    }
                }
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // commit is carried out later on the main thread rather than at once, so the new entry is
        // not counted by getBackStackEntryCount right after this call.
        fragmentTransaction.commit();

    }

    /**
     * Pops the current fragment if it matches the Tag passed in
     */
    void popFragmentIfTop(String tag) {
        // Ignored unless resumed. Only the top entry is compared, so a matching fragment lower in
        // the stack stays; after a pop the new top is refreshed if Refreshable.
        if (resumed) {
            int stackSize = fragmentManager.getBackStackEntryCount();
            if (stackSize >= 1) {
                FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
                String currentTag = backEntry.getName();

                if (currentTag.equals(tag)) {
                    fragmentManager.popBackStack();

                    if (fragmentManager.getBackStackEntryCount() >= 1) {
                        backEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                        currentTag = backEntry.getName();

                        Fragment fragment = fragmentManager.findFragmentByTag(currentTag);
                        if (fragment instanceof Refreshable) {
                            ((Refreshable) fragment).refresh();
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a player error to the string resource describing it.
     */
    public static int getFileFormatErrorMessageRes(PlayerError error) {
        // A null error makes the switch throw NullPointerException. Example: FILE_SIZE_TOO_SMALL
        // and AUDIO_DURATION_TOO_SHORT both map to File_Format_Error_Too_Short, while an unlisted
        // value falls to Server_Temporarily_Unavailable.
        int messageResId;
        switch (error) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                messageResId = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                messageResId = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                messageResId = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                messageResId = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                messageResId = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                messageResId = R.string.File_Format_Error_Unsupported;
                break;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                messageResId = R.string.File_Format_Error_Server_Issue;
                break;
            default:
                messageResId = R.string.Server_Temporarily_Unavailable;
                break;
        }
        return messageResId;
    }

    void showPlaylistUpdateToast(boolean newPlaylistCreated, Playlist updatedPlaylist) {

        // Display 'New playlist created' or 'Added to playlist' text on a Toast
        Toast addToPlaylistToast;
        // A new playlist gets a short toast, an addition to an existing one a long toast.
        if (newPlaylistCreated) {
            addToPlaylistToast = Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.New_Playlist_Created),
                    Toast.LENGTH_SHORT);
        } else {
            addToPlaylistToast = Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.Added_To_Playlist), Toast.LENGTH_LONG);
        }
        addToPlaylistToast.show();

        // send an intent to the currently opened playlist, if any, to notify
        // the creation of a new playlist/track added.
        Intent localIntent = new Intent();
        // The updated playlist is broadcast on an action that this activity's own filter does not
        // include, so it is meant for other receivers.
        localIntent.putExtra("com.solrovia.playfi.juke.extra.playlist_object", updatedPlaylist);
        localIntent.setAction("com.solrovia.playfi.juke.update_playlist_track_intent_action");
        localBroadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Shows the tracks now playing fragment if a now playing fragment is on top of the back stack,
     * or if {@code playNowPlaying} is false.
     */
    void openNowPlayingTracksIfNeeded(boolean playNowPlaying) {
        // The stack must hold at least two entries for now playing to count as on top. Example:
        // playNowPlaying true with SearchFragment on top does nothing, while
        // NowPlayingLoadingFragment on top pushes the tracks screen; with false the tracks screen
        // is requested whatever is on top.
        int stackSize = fragmentManager.getBackStackEntryCount();
        boolean nowPlayingVisible = false;
        if (stackSize > 1) {
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
            String tag = backEntry.getName();
            if (tag.equals("NowPlayingLoadingFragment") || tag.equals("NowPlayingRadioFragment") ||
                    tag.equals("NowPlayingTracksFragment")) {
                nowPlayingVisible = true;
            }
        }

        if (nowPlayingVisible || !playNowPlaying) {
            showNowPlayingTracksFragment();
        }
    }

    /**
     * Shows the radio now playing fragment if a now playing fragment is on top of the back stack,
     * or if {@code playNowPlaying} is false.
     */
    void openNowPlayingRadioIfNeeded(boolean playNowPlaying) {
        // Same test as openNowPlayingTracksIfNeeded, ending in the radio screen instead.
        int stackSize = fragmentManager.getBackStackEntryCount();
        boolean nowPlayingVisible = false;
        if (stackSize > 1) {
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
            String tag = backEntry.getName();
            if (tag.equals("NowPlayingLoadingFragment") || tag.equals("NowPlayingRadioFragment") ||
                    tag.equals("NowPlayingTracksFragment")) {
                nowPlayingVisible = true;
            }
        }

        if (nowPlayingVisible || !playNowPlaying) {
            showNowPlayingRadioFragment();
        }
    }

    /**
     * Used to show the proper error toast based on the the error code.
     */
    void showLoadError(int messageResId, JukeErrorCode code) {
        // The topmost fragment of the queue or back stack
        String topFragmentTag = null;

        // check if Loading fragment exists
        int stackSize = fragmentManager.getBackStackEntryCount();
        // popBackStackImmediate runs synchronously, so the loading screen is gone before the
        // button check and toast below. topFragmentTag keeps the name read before that pop and
        // stays null when the stack holds one entry or none.
        if (stackSize > 1) {
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(stackSize - 1);
            topFragmentTag = backEntry.getName();
            if (topFragmentTag.equals("NowPlayingLoadingFragment")) {
                fragmentManager.popBackStackImmediate();
            }
        }

        // The button returns when playback is running, or when paused and the top before any pop
        // was not a now playing screen. Example: paused with NowPlayingLoadingFragment on top
        // shows it; paused with NowPlayingTracksFragment on top does not.
        if (PlaybackUtils.isPlaying(playFiSettings.getCurrentZone())
                || (PlaybackUtils.isPaused(playFiSettings.getCurrentZone()) && topFragmentTag != null
                && !topFragmentTag.equals("NowPlayingRadioFragment") && !topFragmentTag.equals("NowPlayingTracksFragment"))) {
            showNowPlayingButton();
        }

        String errorText = null;

        // A non-null code overrides messageResId with the generic server error; otherwise -1 means
        // no toast, and a resource lookup that throws is logged and also gives no toast.
        if (code != null) {
            // Redirect all server errors to a generic server error message
            errorText = getResources().getString(R.string.Server_Error_Please_Try_Again_Later) + "";
        } else if (messageResId != -1) {
            try {
                errorText = getString(messageResId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (errorText != null && !isFinishing()) {
            Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Responsible for determining if the user should renew their subscription or go to the Juke Main Menu.
     *
     * @param showRenewSubscription If true, show the renew subscription dialog. If false, go to the Juke Main Menu.
     */
    void showRenewSubscriptionOrMainMenu(boolean showRenewSubscription) {
        if (showRenewSubscription) {
            // show a dialog asking if they want to renew their subscription
            Bundle extras = new Bundle();
            extras.putString("alert_dialog_title", getResources().getString(R.string.Renew_Subscription));
            // The message format has its placeholder filled with the session token from jukeSdk;
            // the positive button reuses the title text in upper case.
            extras.putString("alert_dialog_message", String.format(
                    getString(R.string.Renew_Subscription_Message),
                    jukeSdk.getSessionToken()));
            extras.putString(
                    "alert_dialog_positive_button_text",
                    getResources().getString(R.string.Renew_Subscription).toUpperCase());
            extras.putString(
                    "alert_dialog_negative_button_text",
                    getResources().getString(R.string.Cancel));
            extras.putSerializable(
                    "alert_dialog_taskenum",
                    AlertDialogFragment.AlertType.RENEW_SUBSCRIPTION);
            showAlertDialog(extras);
        } else {
            // go to the main menu
            clearBackStack();
            showMainMenuFragment();
        }
    }

    /**
     * Runs the SDK call off the main thread and reports back only through local broadcasts; being
     * a static nested class it holds no implicit reference to the activity.
     */
    private static class LogoutTask extends BackgroundTask<Void, Void, JukeErrorCode> {

        private final LocalBroadcastManager broadcaster;
        private final JukeManager jukeManager;

        LogoutTask(LocalBroadcastManager broadcaster, JukeManager jukeManager) {
            this.broadcaster = broadcaster;
            this.jukeManager = jukeManager;
        }

        @Override
        protected void onPreExecute() {
            // Broadcasts show_progress before the background work starts; that action is in the
            // activity's registered filter.
            Intent localIntent = new Intent("com.solrovia.playfi.juke.show_progress");
            broadcaster.sendBroadcast(localIntent);
        }

        @Override
        protected JukeErrorCode doInBackground(Void... params) {
            // Starts as SUCCESS and is replaced by the exception's error enum only if refresh
            // throws a JukeException; other exceptions are not caught here.
            JukeErrorCode result = JukeErrorCode.SUCCESS;

            try {
                jukeManager.refresh();
            } catch (JukeException exception) {
                exception.printStackTrace();
                result = exception.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(JukeErrorCode dataFetchErrorEnum) {
            Intent localIntent = new Intent();
            // SUCCESS broadcasts the launch-login-on-logout action; any other result broadcasts
            // logout_failed.
            if (dataFetchErrorEnum == JukeErrorCode.SUCCESS) {
                localIntent = new Intent("com.solrovia.playfi.juke.launch_login_fragment_on_logout");
            } else {
                localIntent.setAction("com.solrovia.playfi.juke.logout_failed");
            }
            broadcaster.sendBroadcast(localIntent);
        }
    }

    @Override
    protected boolean isMusicService() {
        return true;
    }

    /**
     * Shows the PlaylistTracksFragment with the given arguments.
     */
    final void openPlaylistContents(Bundle extras) {
        showPlaylistTracksFragment(extras);
    }

    private void showPlaylistTracksFragment(Bundle extras) {
        Fragment fragment = new PlaylistTracksFragment();
        fragment.setArguments(extras);
        showFragment(fragment, "PlaylistTracksFragment");
    }

    final void handleLogOut(Bundle extras) {
        // The expiry toast is only a warning; the background task starts whether or not the flag
        // is set or extras is null.
        if (extras != null && extras.getBoolean("com.solrovia.playfi.juke.extra.refresh_token_expired", false)) {
            //The refresh token has expired, we need to inform the user with a toast that they'll be
            //forcibly logged out.
            Toast.makeText(getApplicationContext(), getString(R.string
                    .Refresh_Token_Expired_Message), Toast.LENGTH_LONG).show();
        }
        //log out the user on a background thread
        new LogoutTask(localBroadcastManager, jukeSdk).execute(new Void[0]);
    }

    void openChartsFragment(Bundle extras) {
        showChartsFragment(extras);
    }

    void openSuggestedAndAlbums(Bundle extras) {
        // Suggested-and-albums requests open the genre details screen with the given arguments.
        showGenresDetailsFragment(extras);
    }

    void openArtistFragment(Bundle extras) {
        showArtistFragment(extras);
    }

    void openAlbumContents(Bundle extras) {
        showAlbumContentsFragment(extras, false);
    }
}
