/*
 * Hosts the iHeartRadio screens as fragments in one container and navigates by local broadcasts.
 * NowPlayingReceiver maps each action to a show, pop or dialog method, and intents that arrive
 * while the activity is not resumed wait in pendingIntents until onResume replays them.
 * replaceFragment names each back stack entry after its fragment tag, so currentFragmentTag
 * combined with findFragmentByTag reaches the top screen. Login runs as LoginSubscriptionTask,
 * whose broadcasts show the loading screen and then either the login screen or a location alert. A
 * preset sign-in request is held in fields through GET_CODE, an activation page and a GET_STATUS
 * check on resume, and these fields survive recreation through the saved instance state.
 */
package com.solrovia.playfi.iheartradio.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.iheartradio.ui.livebrowse.BrowseByLocationFragment;
import com.solrovia.playfi.iheartradio.ui.livebrowse.CityContentsFragment;
import com.solrovia.playfi.iheartradio.ui.livebrowse.GenreContentsFragment;
import com.solrovia.playfi.iheartradio.ui.livebrowse.LiveRadioFragment;
import com.solrovia.playfi.iheartradio.ui.livebrowse.MusicAndEntertainmentFragment;
import com.solrovia.playfi.iheartradio.ui.livebrowse.StationsNearYouFragment;
import com.solrovia.playfi.iheartradio.ui.browse.TalkRadioFragment;
import com.solrovia.playfi.iheartradio.ui.common.HeaderListFragment;
import com.solrovia.playfi.iheartradio.ui.search2.CreateStationFragment;
import com.solrovia.playfi.iheartradio.ui.foryou.ForYouFragment;
import com.solrovia.playfi.iheartradio.ui.login.LoadingProgressFragment;
import com.solrovia.playfi.iheartradio.ui.login.LoginFragment;
import com.solrovia.playfi.iheartradio.ui.mystations.MyStationsFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.NowPlayingCustomRadioFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.NowPlayingLiveRadioFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.NowPlayingTalkFragment;
import com.solrovia.playfi.iheartradio.ui.nowplaying.NowPlayingTracksFragment;
import com.solrovia.playfi.iheartradio.ui.playlist.AddToPlaylistDialogFragment;
import com.solrovia.playfi.iheartradio.ui.playlist.MyPlaylistDetailsEditFragment;
import com.solrovia.playfi.iheartradio.ui.playlist.MyPlaylistDetailsFragment;
import com.solrovia.playfi.iheartradio.ui.playlist.MyPlaylistsFragment;
import com.solrovia.playfi.iheartradio.ui.playlist.PlaylistTaskDialogFragment;
import com.solrovia.playfi.iheartradio.ui.podcast.PodcastContentsFragment;
import com.solrovia.playfi.iheartradio.ui.podcast.PodcastDetailsFragment;
import com.solrovia.playfi.iheartradio.ui.podcast.PodcastsFragment;
import com.solrovia.playfi.iheartradio.ui.searchhistory.MoreSearchResultsFragment;
import com.solrovia.playfi.iheartradio.ui.searchhistory.SearchFragment2;
import com.solrovia.playfi.iheartradio.ui.settings.SettingsFragment;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.CodeDataSet;
import com.solrovia.playfi.sdk.iheartradio.DeviceProfile;
import com.solrovia.playfi.sdk.iheartradio.Error;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.PresetAction;
import com.solrovia.playfi.sdk.iheartradio.UserSubscriptionInfo;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.Expandable;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.SearchListFragment;
import com.solrovia.playfi.widget.Selectable;

import java.util.ArrayList;

/**
 * Implements PermissionCallbacks so the RuntimePermissionsHelper built in onCreate reports back
 * through onPermissionsGranted, onPermissionsDenied and onRationaleShown. The inherited viewModel
 * is cast to ForYouViewModel throughout, which matches the class that getViewModelClass returns.
 */
public class IHeartRadioActivity extends PlayFiAppCompatActivityWithMasterVolume implements PermissionCallbacks {

    // -- Classes

    /** Singleton, reference to the iHeartRadio service. */
    IHeartRadioManager2 iHeartRadioManager;

    /** Reference to the support Fragment manager. */
    FragmentManager fragmentManager;

    // -- Broadcast receivers

    /** Broadcast receiver to handle the broadcasts sent to this activity. */
    private BroadcastReceiver nowPlayingReceiver;

    /**
     * Whether the activity is currently resumed.
     */
    boolean isResumed;

    /** Broadcast manager to receive/send broadcast messages to this class and its fragments within the application process. */
    androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    /** Singleton, reference to the application. */
    ApplicationSingleton playFiSession;

    /** ProgressDialog for displaying activity level messages. */
    private ProgressDialog progressDialog;

    /** Helper for managing permissions. */
    RuntimePermissionsHelper permissionHelper;

    // -- Fields

    /**
     * Identifier for this device, used when registering with iHeartRadio.
     */
    private String deviceIdentifier;

    /**
     * Data Set returned by Preset Code Request.
     */
    private CodeDataSet codeDataSet;

    /**
     * Data Set returned by Preset Device Status Request.
     */
    private DeviceProfile deviceProfile;

    /**
     * UDN of Caprica Service Role device.
     */
    private String comboDeviceId;

    /**
     * Caprica user's login name requesting login.
     */
    private String userName;

    /**
     * Caprica's zone enumeration.
     */
    private Zone zoneEnum;

    /**
     * Caprica's zone source.
     */
    private PlaybackSource sourceEnum;

    /**
     * String used for logging.
     */
    protected final String logTag = IHeartRadioActivity.class.getSimpleName();

    /**
     * False while the preset activation in the browser is pending.
     */
    private boolean loginProcessInitiated = true;

    /** Broadcast receiver to handle location notification */
    private BroadcastReceiver locationReceiver = new LocationReceiver(this);

    /**
     * Shows the now playing fragment matching the source of the current zone, unless it is already on top.
     */
    private void checkNowPlayingFragment() {
        // The tag comparison keeps a second copy of the same now playing screen off the back
        // stack. With an empty back stack, currentFragmentTag gives "", which matches none of the
        // names, so the screen is pushed. The talk screen is compared against its back stack name
        // NowPlayingCustomTalkFragment, not against its class name.
        String currentTag = currentFragmentTag();
        PlaybackSource source = ZoneStateHelper.getPlaybackSource(playFiSession.getCurrentZone());
        switch (source) {
            case IHEARTRADIO_CUSTOM_RADIO:
                if (!currentTag.equals("NowPlayingCustomRadioFragment")) {
                    showNowPlayingCustomRadio();
                }
                break;
            case IHEARTRADIO_LIVE_RADIO:
                if (!currentTag.equals("NowPlayingLiveRadioFragment")) {
                    showNowPlayingLiveRadio(false);
                }
                break;
            case IHEARTRADIO_CUSTOM_TALK:
                if (!currentTag.equals("NowPlayingCustomTalkFragment")) {
                    showNowPlayingCustomTalk();
                }
                break;
            case IHEARTRADIO_PLAYLIST:
                if (!currentTag.equals("NowPlayingTracksFragment")) {
                    showNowPlayingTracks();
                }
                break;
            // Any other playback source leaves the back stack as it is, so a launch for a zone
            // that is not playing iHeartRadio content changes nothing here.
            default:
                break;
        }
    }

    /**
     * Dismiss the progress dialog, if it was being displayed.
     */
    final void dismissProgressDialog() {
        // Setting the field to null after dismissing makes a second call a no-op. onDestroy calls
        // this whether or not a dialog is showing, and showProgressDialog expects the field to
        // refer only to a live dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //--- Helper methods.

    /**
     * Called to determine if the activity is in a state that the states must be saved.
     */
    private boolean hasSavedState() {
        // True only when all five preset sign-in fields are set. The request extras are stored by
        // handleLaunchIntent, but codeDataSet arrives only when the GET_CODE task returns, so a
        // request still waiting for its code is not written to the saved state. resetPresetGlobals
        // clears the fields, which makes this false again.
        boolean hasSavedState = false;
        if (codeDataSet != null && comboDeviceId != null && zoneEnum != null
                && sourceEnum != null && userName != null) {
            hasSavedState = true;
        }
        return hasSavedState;
    }

    final void launchActivationBrowser() {
        if (codeDataSet != null && codeDataSet.getCode() != null) {
            loginProcessInitiated = false;
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https");
            builder.authority(iHeartRadioManager.getActivationHost())
                    .appendPath("activate").appendPath("playfi").appendQueryParameter("code", codeDataSet.getCode());
            AppLog.log(logTag, " Preset getCode Returned... navigating to browser for activation..." + codeDataSet.getCode());
            ApplicationSingleton.getInstance().openBrowser(this, Uri.parse(builder.toString()));
        }
    }

    final void showBrowseByLocation() {
        replaceFragment(new BrowseByLocationFragment(), "BrowseByLocationFragment");
    }

    final void showCreateStation() {
        replaceFragment(new CreateStationFragment(), "CreateStationFragment");
    }

    final void showNowPlayingCustomRadio() {
        replaceFragment(new NowPlayingCustomRadioFragment(), "NowPlayingCustomRadioFragment");
        // Each now playing screen hides the now playing button while it is on top. onBackPressed
        // shows the button again when such a screen is popped, and handleNowPlayingFailure shows
        // it when playback goes on under another screen.
        hideNowPlayingButton();
    }

    final void showNowPlayingCustomTalk() {
        // The back stack name NowPlayingCustomTalkFragment differs from the class name.
        // onBackPressed, checkNowPlayingFragment, handleNowPlayingBack and handleNowPlayingFailure
        // all match on this name, so a change here has to be made in each of them as well.
        replaceFragment(new NowPlayingTalkFragment(), "NowPlayingCustomTalkFragment");
        hideNowPlayingButton();
    }

    final void showForYou() {
        // The coordinates are read from the preference store as strings, with "" when none has
        // been stored. They travel to the new screen as fragment arguments, so the screen gets the
        // values that were current when it was opened.
        PreferenceStore prefStore = PreferenceStore.getInstance(getApplicationContext());
        Fragment fragment = new ForYouFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.iheartradio.extra.latitude", prefStore.getString("iheartradio_latitude", ""));
        bundle.putString("com.solrovia.playfi.iheartradio.extra.logitude", prefStore.getString("iheartradio_longitude", ""));
        fragment.setArguments(bundle);
        replaceFragment(fragment, "ForYouFragment");
    }

    final void showLiveRadio() {
        addLiveRadioFragment();
    }

    final void showMusicAndEntertainment() {
        replaceFragment(new MusicAndEntertainmentFragment(), "MusicAndEntertainmentFragment");
    }

    final void showMyPlaylists() {
        replaceFragment(new MyPlaylistsFragment(), "MyPlaylistsFragment");
    }

    final void showMyStations() {
        replaceFragment(new MyStationsFragment(), "MyStationsFragment");
    }

    final void showPodcasts() {
        replaceFragment(new PodcastsFragment(), "PodcastsFragment");
    }

    final void showSearch() {
        // The SearchFragment2 instance is pushed under the name SearchFragment, and any lookup of
        // this screen by tag or back stack name has to use that name.
        replaceFragment(new SearchFragment2(), "SearchFragment");
    }

    final void showSettings() {
        replaceFragment(new SettingsFragment(), "SettingsFragment");
    }

    final void showStationsNearYou() {
        replaceFragment(new StationsNearYouFragment(), "StationsNearYouFragment");
    }

    final void showTalkRadio() {
        replaceFragment(new TalkRadioFragment(), "TalkRadioFragment");
    }

    final void showNowPlayingTracks() {
        replaceFragment(new NowPlayingTracksFragment(), "NowPlayingTracksFragment");
        hideNowPlayingButton();
    }

    /**
     * Dismisses the location setting dialog, then starts the login task or notifies the login fragment.
     */
    final void handleLocationEnabled() {
        // The tag follows the AlertDialogFragment: plus id scheme that showAlertDialog uses, so
        // this closes the location setting dialog if it is showing and does nothing if it is not.
        dismissAlertDialog("AlertDialogFragment:" + DialogType.DialogTypeId.LOCATION_SETTING_DIALOG.getId());
        // An empty back stack means no screen has been pushed yet, so the login flow starts from
        // the beginning. Otherwise only a LoginFragment found under its tag is told through
        // onLocationEnabled, and any other screen is left alone.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            startLoginTask(false, false, null);
        } else {
            Fragment fragment = fragmentManager.findFragmentByTag("LoginFragment");
            if (fragment != null) {
                ((LoginFragment) fragment).onLocationEnabled();
            }
        }
    }

    final void showLoading() {
        addLoadingFragment();
    }

    final void startLogout() {
        // LogoutTask shows the progress dialog, removes the stored device and logs out. On success
        // it clears the saved account keys and broadcasts login_fragment, which the receiver turns
        // into an empty login screen on a cleared stack.
        new LogoutTask().execute();
    }

    final void showNowPlayingLoading() {
        // The loading screen is pushed like any other screen. The receiver's now playing cases pop
        // it with popFragmentIfTop before pushing the real now playing screen, and onBackPressed
        // pops it together with any now playing entries above the previous screen.
        replaceFragment(new NowPlayingLoadingFragment(), "NowPlayingLoadingFragment");
        hideNowPlayingButton();
    }

    final void onPlaylistEditSuccess() {
        // popFragmentIfTop does nothing unless the activity is resumed and the edit screen is on
        // top. The top fragment is then looked up and notified here again, so it gets
        // onPageVisible whether or not a pop took place.
        popFragmentIfTop("MyPlaylistDetailsEditFragment");
        Fragment fragment = fragmentManager.findFragmentByTag(currentFragmentTag());
        if (fragment instanceof IHeartRadioPageListener) {
            ((IHeartRadioPageListener) fragment).onPageVisible();
        }
        Toast.makeText(getApplicationContext(), getString(R.string.Playlist_Modified), Toast.LENGTH_SHORT).show();
    }

    final void popPlaylistDetails() {
        popFragmentIfTop("MyPlaylistDetailsFragment");
    }

    final void popPlaylistDetailsEdit() {
        popFragmentIfTop("MyPlaylistDetailsEditFragment");
    }

    final void loadSavedLogin() {
        Fragment fragment = (LoginFragment) fragmentManager.findFragmentByTag("LoginFragment");
        if (fragment != null && fragment.isAdded()) {
            PreferenceStore prefStore = PreferenceStore.getInstance(getApplicationContext());
            prefStore.getString("iheartradio_username", null);
            prefStore.getString("iheartradio_password", null);
        }
    }

    final void resetPresetGlobals() {
        // Returns the preset sign-in to its idle state. With loginProcessInitiated true, onResume
        // no longer starts status checks. Clearing the request fields makes hasSavedState false,
        // so nothing preset-related is written at the next save.
        loginProcessInitiated = true;
        codeDataSet = null;
        comboDeviceId = null;
        zoneEnum = null;
        sourceEnum = null;
        userName = null;
    }

    /** Ends a pending preset sign-in: the preset screen that launched this one gets a failed result. */
    private void cancelPresetFlow() {
        // Only a launch intent carrying a preset username gets a reply. Example: for the playback
        // prefix the reply has the action ending preset_sign_in_result_intent_action, the same
        // username under the key ending _extra_username, and false under the key ending
        // _extra_result. handleSignInResult sends the same shape with true.
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        // Each prefix is the common stem of the action and both extra keys, so one loop builds
        // both the playback and the hardware reply. A launch carrying both usernames produces two
        // broadcasts.
        for (String prefix : new String[]{"com.solrovia.playfi.preset.playback.preset_sign_in_result_intent",
                "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent"}) {
            if (extras != null && extras.containsKey(prefix + "_extra_username") && localBroadcastManager != null) {
                Intent result = new Intent(prefix + "_action");
                result.putExtra(prefix + "_extra_username", extras.getString(prefix + "_extra_username"));
                result.putExtra(prefix + "_extra_result", false);
                localBroadcastManager.sendBroadcast(result);
            }
        }
        // The preset fields are cleared even when no reply was sent, so a later resume cannot
        // start a status check for an abandoned sign-in.
        resetPresetGlobals();
    }

    private void addLiveRadioFragment() {
        replaceFragment(new LiveRadioFragment(), "LiveRadioFragment");
    }

    private void addLoadingFragment() {
        replaceFragment(new LoadingProgressFragment(), "LoadingProgressFragment");
    }

    final void showMainMenu() {
        replaceFragment(new MainMenuFragment(), "MainMenuFragment");
    }

    // --- Indeterminate progress dialog methods

    /**
     * Display the progress dialog with default message.
     */
    private void showProgressDialog() {
        // Any dialog still showing is dismissed first, so the field refers to at most one dialog
        // and dismissProgressDialog can always close the current one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // No dialog is created while the activity is finishing. In that case the field stays null,
        // and dismissProgressDialog treats it as nothing to close.
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back presses and outside touches cannot cancel the dialog. Key events go to
            // ProgressKeyListener, and dismissProgressDialog closes the dialog from code.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new ProgressKeyListener(this));
            progressDialog.show();
        }
    }

    /**
     * Pops the whole back stack.
     */
    final void popToRoot() {
        // popBackStack with a null name and flag 1, FragmentManager.POP_BACK_STACK_INCLUSIVE,
        // removes every entry. The count check skips the request when the stack is already empty.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, 1);
        }
    }

    /**
     * Returns the name of the top back stack entry, or an empty string if the back stack is empty.
     */
    private String currentFragmentTag() {
        // Relies on replaceFragment giving each back stack entry the same name as its fragment
        // tag, so callers can pass the result to findFragmentByTag to reach the top screen.
        // Dialogs shown with show() are not back stack entries and never appear here. The ""
        // returned for an empty stack lets callers use equals without a null check.
        int count = fragmentManager.getBackStackEntryCount();
        String name;
        if (count > 0) {
            name = fragmentManager.getBackStackEntryAt(count - 1).getName();
        } else {
            name = "";
        }
        return name;
    }

    // -- Parent class overrides

    @Override
    protected void popNowPlayingFragment() {
        // The tag is read after the superclass handling, and the broadcast carries whatever entry
        // name is on top at that point under the now_playing_fragment_tag key.
        super.popNowPlayingFragment();
        if (localBroadcastManager != null) {
            String nowPlayingTag = currentFragmentTag();
            Intent popNowPlayingFragmentIntent = new Intent();
            popNowPlayingFragmentIntent.putExtra("com.solrovia.playfi.iheartradio.now_playing_fragment_tag", nowPlayingTag);
            popNowPlayingFragmentIntent.setAction("com.solrovia.playfi.iheartradio.pop_now_playing_fragment");
            localBroadcastManager.sendBroadcast(popNowPlayingFragmentIntent);
        }
    }

    @Override
    protected ApplicationSingleton.ServiceType getServiceType() {
        return ApplicationSingleton.ServiceType.IHEARTRADIO;
    }

    @Override
    protected String getActivityName() {
        return ApplicationSingleton.getInstance().getActivityName(ApplicationSingleton.ServiceType.IHEARTRADIO);
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // The casts of viewModel to ForYouViewModel in onCreate, onResume and NowPlayingReceiver
        // need this to stay ForYouViewModel, since that class holds pendingIntents.
        return ForYouViewModel.class;
    }

    @Override
    public void onUpdateHook() {
        // Only a talk now playing screen on top receives the update. Any other top screen, or an
        // empty back stack, ignores it.
        Fragment curFragment = fragmentManager.findFragmentByTag(currentFragmentTag());

        if (curFragment != null && curFragment instanceof NowPlayingTalkFragment) {
            NowPlayingTalkFragment nowPlayingTalkFragment = (NowPlayingTalkFragment) curFragment;
            nowPlayingTalkFragment.onUpdateHook(this);
        }
    }

    // -- Android overrides

    @Override
    public void onBackPressed() {
        //  If we have more than 1 entry... we must pop the back stack.. otherwise (send home even if just a single entry)
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount > 1) {
            // Before popping the stack, test the fragment for expand
            String currentFragmentTag = currentFragmentTag();
            // When no fragment is found under the top entry's name, the whole block is skipped and
            // the press goes to super.onBackPressed below.
            Fragment curFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
            if (curFragment != null) {
                if (curFragment instanceof Expandable) {
                    // Should not test search list.
                    boolean restoreFragment = false;
                    if (!(curFragment instanceof SearchListFragment)) {
                        // Search lists keep restoreFragment false. For any other Expandable,
                        // isExpanded() returning false consumes the press here without popping
                        // anything.
                        restoreFragment = !((Expandable) curFragment).isExpanded();
                    }
                    if (restoreFragment) {
                        return;
                    }
                }
                // Clear ActionBar search query upon back press.
                if (curFragment instanceof Selectable) {
                    // This is the same collapse that replaceFragment performs: focus leaves the
                    // search field and the custom action bar view is hidden before the screen
                    // changes.
                    Selectable selectableFragment = (Selectable) curFragment;
                    if (selectableFragment.isSelected()) {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            View customView = actionBar.getCustomView();
                            if (customView instanceof SearchView) {
                                SearchView searchView = (SearchView) customView;
                                searchView.clearFocus();
                            }
                            actionBar.setDisplayShowCustomEnabled(false);
                        }
                    }
                }

                switch (currentFragmentTag) {
                    // Back from the loading, login or menu screen leaves iHeartRadio altogether. A
                    // preset screen that is waiting is first told the sign-in failed, and then the
                    // activity finishes.
                    case "LoadingProgressFragment":
                    case "LoginFragment":
                    case "MainMenuFragment":
                        cancelPresetFlow();
                        finish();
                        return;
                    case "NowPlayingCustomRadioFragment":
                    case "NowPlayingCustomTalkFragment":
                    case "NowPlayingLiveRadioFragment":
                    case "NowPlayingTracksFragment":
                        // We want to show the nowplaying button here
                        showNowPlayingButton();
                        fragmentManager.popBackStack();
                        break;
                    // The loading entry is not popped in this case. The loop below removes it
                    // along with any now playing entries left on top.
                    case "NowPlayingLoadingFragment":
                        showNowPlayingButton();
                        break;
                    default:
                        fragmentManager.popBackStack();
                        break;
                }

                // Pop every now playing or loading fragment left on top.
                do {
                    // Each pass reads the top name again and requests another pop only while that
                    // name is one of the five now playing or loading names. The first other name
                    // ends the loop, and so does a count of zero after a pop.
                    currentFragmentTag = currentFragmentTag();

                    boolean isNowPlaying;
                    switch (currentFragmentTag) {
                        case "NowPlayingCustomRadioFragment":
                        case "NowPlayingCustomTalkFragment":
                        case "NowPlayingLiveRadioFragment":
                        case "NowPlayingTracksFragment":
                        case "NowPlayingLoadingFragment":
                            isNowPlaying = true;
                            break;
                        default:
                            isNowPlaying = false;
                            break;
                    }
                    if (!isNowPlaying) {
                        break;
                    }
                    fragmentManager.popBackStack();

                    backStackCount = fragmentManager.getBackStackEntryCount();

                } while (backStackCount > 0);

                //... then activate the top fragment.
                currentFragmentTag = currentFragmentTag();
                // Whatever screen is on top after the pops is notified through onPageVisible if it
                // implements IHeartRadioPageListener. The method then returns, so the superclass
                // never sees this press.
                curFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
                if (curFragment instanceof IHeartRadioPageListener) {
                    ((IHeartRadioPageListener) curFragment).onPageVisible();
                }
                return;
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        setupViews();
        iHeartRadioManager = IHeartRadioManager2.getInstance();

        playFiSession = ApplicationSingleton.getInstance();

        // fragmentManager must be set before anything calls replaceFragment or currentFragmentTag.
        // pendingIntents must exist before the receiver is registered, because a broadcast that
        // arrives while the activity is not resumed is added to that list.
        fragmentManager = getSupportFragmentManager();
        ((ForYouViewModel) viewModel).pendingIntents = new ArrayList<>();

        // Every action that NowPlayingReceiver switches on has to be added to this filter. An
        // action missing here is never delivered, even if onReceive has a case for it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.iheartradio.extra.registration_success");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.extra.registration_failed");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.main_menu_fragment");

        // This block ensures that we have an intent filter for each fragment.
        intentFilter.addAction("com.solrovia.playfi.iheartradio.for_you_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.my_stations_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.my_playlists_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.live_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.create_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.podcasts_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.settings_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.podcasts_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.podcasts_details_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.setting.dismiss_reset_location_dialog");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.setting.dismiss_enable_location_dialog");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.location_enabled");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.stations_near_you_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.talk_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.browse_by_location_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.music_and_entertainment_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.genre_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.city_contents_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.search_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.login_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.login_progress");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.login_fail");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.login_success");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.log_out");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_loading_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.skip_limit_dialog_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_tracks_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.now_playing_failure");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.permissions_granted");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.my_playlist_details_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.my_playlist_details_edit_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.pop_now_playing");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.pop_now_playing_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.force_hide_master_volume_footer");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.force_show_master_volume_footer");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.location_popup_dismissed");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.launch_web_for_device_activation");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.reset_preset_globals");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.extra.navigate_to_main_menu");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.launch_playlist_task");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.add_tracks_to_playlist");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.pop_playlist_details_fragment");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.pop_playlist_details_edit_fragment");
        intentFilter.addAction("cpm.solrovia.playfi.iheartradio.my_playlist_details_edit_success");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.my_playlist_details_edit_failed");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.load_failure");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.show_saved_preset_dialog");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.rename_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.iheartradio.location_configuration_intent_action");

        // The local receiver is registered before the permission check below, so it exists even
        // when onCreate returns early. onDestroy unregisters it without a check.
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        nowPlayingReceiver = new NowPlayingReceiver(this);
        localBroadcastManager.registerReceiver(nowPlayingReceiver, intentFilter);

        // PROVIDERS_CHANGED is a system broadcast, so this receiver is registered with the context
        // rather than with the local broadcast manager.
        registerReceiver(locationReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));

        // Check and handle phone state permission
        String[] permissions = new String[]{"android.permission.READ_PHONE_STATE"};
        // The helper is built before the possible early return, so onSaveInstanceState and
        // onRequestPermissionsResult always find it. restoreState carries its request state across
        // recreation.
        permissionHelper = new RuntimePermissionsHelper(this, permissions, this, true,
                "com.solrovia.playfi.iheartradio.iHeartRadioActivity");
        if (savedInstanceState != null) {
            permissionHelper.restoreState(savedInstanceState);
        }
        // Without the phone state permission, onCreate stops here: there is no device id, no
        // registration, no remote takeover and no first screen. onPermissionsGranted later
        // registers the device and broadcasts permissions_granted, which the receiver turns into
        // restartLogin(false). A denial finishes the activity instead.
        if (!permissionHelper.checkPermissions(R.string.Runtime_Permission_Phone_State_Requirement)) {
            return;
        }

        // The identifier is needed by registerDevice below. onPermissionsGranted fetches it again
        // for the case where this point was never reached.
        deviceIdentifier = FragmentStackManager.getDeviceIdentifier();

        // We grab the playfi session info from the intent..
        Intent launchIntent = getIntent();
        // The launching screen passes the session's primary device and device list as serializable
        // extras. Either one is null when absent, and both go to handleRemoteTakeover, just as in
        // onNewIntent.
        PlayFiDevice2 primaryDevice = (PlayFiDevice2) launchIntent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<PlayFiDevice2> deviceList = (ArrayList<PlayFiDevice2>) launchIntent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");

        AppLog.log(logTag, "onCreate - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        FragmentStackManager.getInstance().handleRemoteTakeover(primaryDevice, deviceList);

        // If this application is freshly started, we activate Main Menu, otherwise, allow
        //  android to manage what previous page was up on this page.
        if (savedInstanceState == null) {
            // Register the device...
            iHeartRadioManager.registerDevice(getApplicationContext(),deviceIdentifier,
                    "Play-Fi", "YW5kcm9pZHwzfGpzb258NC4w");
            // If we are launched after preset, then we log in to iHeartRadio using the Caprica info passed in.
            // Otherwise we bring up the main menu or start the login task.
            Intent intent = getIntent();
            // The flag defaults to false, so an intent without it takes the else branch.
            boolean launchedExternally = intent.getBooleanExtra(
                            "com.solrovia.playfi.extra.login.launched_externally", false);

            // init_finished is tested only for being non-null; its value is never read. When it is
            // missing, or the device is not registered, the login task runs and pushes the loading
            // screen first.
            PreferenceStore prefStore = PreferenceStore.getInstance(getApplicationContext());
            // If we are launched to grab login info from the caprica SDK
            if (launchedExternally) {
                handleCapricaLogin(intent.getExtras());
            } else {
                // If the device is registered and the one time init is done...
                if (iHeartRadioManager.isRegistered() && prefStore.getString(
                        "init_finished", null) != null) {
                    showMainMenu();
                } else {
                    // Launch login task
                    startLoginTask(false, false, null);
                }
            }


        }
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered in onCreate before its only early return, so both are
        // registered when this runs and can be unregistered unconditionally.
        super.onDestroy();
        dismissProgressDialog();
        localBroadcastManager.unregisterReceiver(nowPlayingReceiver);
        unregisterReceiver(locationReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, such as those in handleLaunchIntent and
        // cancelPresetFlow, see the new intent instead of the first launch intent.
        super.onNewIntent(intent);

        setIntent(intent);
        // The manager's zone is refreshed from the session each time a new intent arrives, before
        // the remote takeover is handled.
        iHeartRadioManager.setCurrentZone(playFiSession.getCurrentZone());

        // We grab the playfi session info from the intent..
        PlayFiDevice2 primaryDevice = (PlayFiDevice2) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device");
        ArrayList<PlayFiDevice2> deviceList = (ArrayList<PlayFiDevice2>) intent.getSerializableExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list");

        AppLog.log(logTag, "onNewIntent - Remote Takeover - primaryDevice: " + primaryDevice + ", deviceList: " + deviceList);
        FragmentStackManager.getInstance().handleRemoteTakeover(primaryDevice, deviceList);

    }

    @Override
    protected void onPause() {
        // isResumed turns false before the superclass pause runs. From then on, broadcasts are
        // queued for onResume and popFragmentIfTop stops popping.
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore state members from saved instance
        boolean prefDataAvailable = savedInstanceState.getBoolean("com.solrovia.playfi.iheartradio.caprica_preset_data_available", false);
        // The flag written by onSaveInstanceState gates the read. A bundle without a pending
        // preset sign-in leaves the defaults: loginProcessInitiated true and null fields. This
        // runs after onCreate and before onResume, so an activity recreated while its user was in
        // the activation browser comes back with loginProcessInitiated false, and onResume starts
        // the GET_STATUS check.
        if (prefDataAvailable == true) {
            loginProcessInitiated = savedInstanceState.getBoolean("com.solrovia.playfi.iheartradio.caprica_login_process_initiated", true);
            comboDeviceId = savedInstanceState.getString("com.solrovia.playfi.iheartradio.caprica_combo_device_id", null);
            userName = savedInstanceState.getString("com.solrovia.playfi.iheartradio.caprica_user_name", null);
            codeDataSet = (CodeDataSet) savedInstanceState.getSerializable("com.solrovia.playfi.iheartradio.code_data_set");
            zoneEnum = (Zone) savedInstanceState.getSerializable("com.solrovia.playfi.iheartradio.caprica_zone_enum");
            sourceEnum = (PlaybackSource) savedInstanceState.getSerializable("com.solrovia.playfi.iheartradio.caprica_source_enum");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isResumed is set before the replay, so replayed broadcasts reach the switch instead of
        // being queued again.
        isResumed = true;

        // LocalBroadcastManager.sendBroadcast delivers later on the main thread, so the list is
        // cleared before any replayed intent is handled, and the loop does not modify the list it
        // is iterating.
        for (Intent intent : ((ForYouViewModel) viewModel).pendingIntents) {
            localBroadcastManager.sendBroadcast(intent);
        }
        ((ForYouViewModel) viewModel).pendingIntents.clear();

        // If the activation in the browser was started, check the device status.
        if (loginProcessInitiated == false) {
            // A status check starts only for a pending activation with a code. The task resets the
            // preset fields when the check itself succeeds. On an error it leaves them set, so the
            // next resume tries again.
            if (codeDataSet != null && codeDataSet.getCode() != null) {
                AppLog.log(logTag, "iHR 3rdParty Preset :  onResume  start AsynTask mComboDeviceId = "
                        + comboDeviceId + " mSourceEnum = " + sourceEnum + " mZoneEnum = " + zoneEnum);
                startCodeTask(PresetAction.GET_STATUS);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing preset-related is written unless hasSavedState holds. The extra true flag is
        // what onRestoreInstanceState checks before reading the rest.
        if (hasSavedState()) {
            // Save the information of the current iHR 3rdParty Preset Operation
            savedInstanceState.putSerializable("com.solrovia.playfi.iheartradio.code_data_set", codeDataSet);
            savedInstanceState.putSerializable("com.solrovia.playfi.iheartradio.caprica_zone_enum", zoneEnum);
            savedInstanceState.putSerializable("com.solrovia.playfi.iheartradio.caprica_source_enum", sourceEnum);
            savedInstanceState.putString("com.solrovia.playfi.iheartradio.caprica_combo_device_id", comboDeviceId);
            savedInstanceState.putString("com.solrovia.playfi.iheartradio.caprica_user_name", userName);
            savedInstanceState.putBoolean("com.solrovia.playfi.iheartradio.caprica_login_process_initiated", loginProcessInitiated);
            savedInstanceState.putBoolean("com.solrovia.playfi.iheartradio.caprica_preset_data_available", true);
        }

        // Save permission related parameters
        permissionHelper.saveState(savedInstanceState);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    // -- Login methods

    final void handleLoginResult(Bundle bundle) {
        // The bundle is the one LoginSubscriptionTask filled and sent through
        // location_configuration_intent_action. Only SUCCESS leads to the login screen, which
        // receives the whole bundle with its flags and any preset extras. Any other code,
        // including a null one, raises the unsupported location alert.
        IHeartRadioErrorCode errorCode = (IHeartRadioErrorCode) bundle.getSerializable("com.solrovia.playfi.iheartradio.extra.error_code_enum");
        boolean isLocationConfigurationSupported = bundle.getBoolean("com.solrovia.playfi.iheartradio.is_location_configuration_supported");

        if (errorCode == IHeartRadioErrorCode.SUCCESS) {
            showLoginFragment(bundle);
        } else {
            showUnsupportedLocationAlert(errorCode);
        }
    }

    /**
     * When a username key is absent from the bundle, getString gives null and that reply carries a
     * null username. cancelPresetFlow sends the same two actions with false instead of true.
     */
    final void handleSignInResult(Bundle bundle) {
        // If null, maybe later was pressed..
        if (bundle == null) {
            // Clear the 1 time popup preference
            PreferenceStore prefStore = PreferenceStore.getInstance(getApplicationContext());
            prefStore.putString("iheartradio_is_maybe_later", null);

            popToRoot();
            showMainMenu();
        } else {
            // Signin succeeded.. return to caprica.
            Intent capricaIntent = new Intent();
            capricaIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username",
                    bundle.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"));
            capricaIntent.putExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", true);
            capricaIntent.setAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
            localBroadcastManager.sendBroadcast(capricaIntent);

            Intent iHeartRadioIntent = new Intent();
            iHeartRadioIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username",
                    bundle.getString("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username"));
            iHeartRadioIntent.putExtra("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_result", true);
            iHeartRadioIntent.setAction("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action");
            localBroadcastManager.sendBroadcast(iHeartRadioIntent);

            // Since we are returning to caprica, we finish this activity.
            finish();
        }
    }


    // -- Login Helpers

    private void showLoginFragment(Bundle bundle) {
        // If fragment should be created in logged out state, only the logout flag is passed on
        if (bundle.getBoolean("com.solrovia.playfi.iheartradio.is_logout")) {
            LoginFragment loginFragment = new LoginFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("com.solrovia.playfi.iheartradio.is_logout", true);
            loginFragment.n(arguments);
            replaceFragment(loginFragment, "LoginFragment");
        } else {
            if (bundle == null) {
                bundle = new Bundle();
            }

            // Outside the logout case, the new login screen receives the caller's bundle as it is,
            // including the error code, the location support flag and any preset extras.
            LoginFragment loginFragment = new LoginFragment();
            loginFragment.n(bundle);
            replaceFragment(loginFragment, "LoginFragment");
        }
    }

    @Override
    protected void handleLaunchIntent() {
        // Each launch flag is set back to false in the intent once handled, so a later call that
        // sees the same intent does not repeat the work.
        super.handleLaunchIntent();
        Intent intent = getIntent();

        // A general error launched from outside is shown only when a session exists, and that
        // session is cleared first. Without a session, only the flag is cleared.
        if (intent.getBooleanExtra("IHeartRadioLaunchedGeneralErrorDialogExternally", false)) {
            IHeartRadioErrorCode error = (IHeartRadioErrorCode) intent
                    .getSerializableExtra("com.solrovia.playfi.sdk.pandora.error_enum");
            intent.putExtra("IHeartRadioLaunchedGeneralErrorDialogExternally", false);
            if (IHeartRadioManager.getInstance().getSession() != null) {
                IHeartRadioManager.getInstance().clearSession();
                showPlaybackErrorAlert(error);
            }
        }

        // If we are launched to show now playing from an external source...
        boolean launchedExternally = intent.getBooleanExtra("com.solrovia.playfi.extra.launched_externally", false);

        // If we are launched to grab login info from the caprica SDK
        if (intent.getBooleanExtra("com.solrovia.playfi.extra.login.launched_externally", false)) {
            handleCapricaLogin(intent.getExtras());
            intent.putExtra("com.solrovia.playfi.extra.login.launched_externally", false);
        }

        // For a now playing launch, every alert dialog stored under an AlertDialogFragment: plus
        // id tag is dismissed. Then the now playing screen for the zone's source is pushed, unless
        // it is already on top.
        if (launchedExternally) {
            intent.putExtra("com.solrovia.playfi.extra.launched_externally", false);

            // Clear all dialogs.
            for (DialogType.DialogTypeId dialogTypeId : DialogType.DialogTypeId.values()) {
                if (fragmentManager.findFragmentByTag("AlertDialogFragment:" + dialogTypeId.getId()) != null) {
                    dismissAlertDialog("AlertDialogFragment:" + dialogTypeId.getId());
                }
            }
            checkNowPlayingFragment();
        }

        //Preset Service Request.. to be used in OnResume()
        if (intent.getBooleanExtra(
                "iHeartRadioCapricaServiceLoginRequest", false)) {
            // The four request extras are kept in fields because the GET_CODE task, and after the
            // browser the GET_STATUS check on resume, both need them. They stay until
            // resetPresetGlobals clears them.
            zoneEnum = (Zone) intent
                    .getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra");
            userName = intent.getStringExtra(
                    "com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra");
            sourceEnum = (PlaybackSource) intent
                    .getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
            comboDeviceId = intent.getStringExtra(
                    "com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra");

            AppLog.log(logTag, "iHR 3rdParty Preset :  onResumeFragment  start AsynTask mComboDeviceId = "
                    + comboDeviceId + " mUserNameFromCaprica = " + userName + " mSourceEnum = " + sourceEnum + " mZoneEnum = " + zoneEnum);

            startCodeTask(PresetAction.GET_CODE);
            intent.putExtra("iHeartRadioCapricaServiceLoginRequest", false);

        }
    }

    /**
     * Dismiss an alert dialog.
     * @param fragmentTag Tag of the dialog fragment
     */
    private void dismissAlertDialog(String fragmentTag) {
        // A tag with no fragment is ignored, so callers may dismiss dialogs that were never shown.
        DialogFragment fragment = (DialogType) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    // -- Now playing helper methods

    /**
     * Pops the top fragment if it has the given name, then notifies the new top fragment.
     */
    private void popFragmentIfTop(String fragmentName) {
        // Does nothing unless the activity is resumed and the top entry's name equals fragmentName
        // exactly. Calling it for a screen that is not on top, or on an empty stack, has no
        // effect.
        if (isResumed) {
            int countNowPlaying = fragmentManager.getBackStackEntryCount();
            if (countNowPlaying >= 1) {
                String liveEntryName = fragmentManager.getBackStackEntryAt(countNowPlaying - 1).getName();
                if (liveEntryName.equals(fragmentName)) {
                    fragmentManager.popBackStack();
                    // After the pop request, it reads the top entry again and calls onPageVisible
                    // on that fragment if it is a page listener.
                    if (fragmentManager.getBackStackEntryCount() >= 1) {
                        int count = fragmentManager.getBackStackEntryCount();
                        String topFragmentTag = fragmentManager.getBackStackEntryAt(count - 1).getName();
                        Fragment topFragment = fragmentManager.findFragmentByTag(topFragmentTag);
                        if (topFragment instanceof IHeartRadioPageListener) {
                            ((IHeartRadioPageListener) topFragment).onPageVisible();
                        }
                    }
                }
            }
        }
    }

    /**
     * Pops the given now playing fragment and the loading fragment, then notifies the top fragment.
     */
    private void handleNowPlayingBack(String startActionName) {
        // If this is a startActionName that fits in the scheme of current now playing.
        if (startActionName != null) {
            // Only the four now playing names qualify. Anything else, including the loading name
            // itself, is ignored, as is a null tag.
            if ((startActionName.equals("NowPlayingCustomRadioFragment")) ||
                    (startActionName.equals("NowPlayingCustomTalkFragment")) ||
                    (startActionName.equals("NowPlayingLiveRadioFragment")) ||
                    (startActionName.equals("NowPlayingTracksFragment"))) {
                // Check if we are top now playing.. if we are, then pop.
                popFragmentIfTop(startActionName);
                // Now, check if we are top Loading.. if we are, then pop.
                popFragmentIfTop("NowPlayingLoadingFragment");

                // The top screen is notified here again after both pop attempts, so it gets
                // onPageVisible even when neither popFragmentIfTop call popped anything.
                String fragtag = currentFragmentTag();
                Fragment curFragment = fragmentManager.findFragmentByTag(fragtag);
                if (curFragment instanceof IHeartRadioPageListener) {
                    ((IHeartRadioPageListener) curFragment).onPageVisible();
                }
            }
        }
    }

    private void showMyPlaylistDetailsEditFragment(Bundle startArgs) {
        Fragment fragment = new MyPlaylistDetailsEditFragment();
        fragment.setArguments(startArgs);
        replaceFragment(fragment, "MyPlaylistDetailsEditFragment");
    }

    final void showPlaylistTaskDialog(Bundle bundle) {
        PlaylistTaskDialogFragment fragment = new PlaylistTaskDialogFragment();
        fragment.n(bundle);
        // Dialogs shown with show() are not back stack entries, so currentFragmentTag still
        // reports the screen beneath them.
        fragment.show(fragmentManager, "PlaylistTaskDialogFragment");
    }

    final void showPodcastsDetails(Bundle bundle) {
        Fragment fragment = new PodcastDetailsFragment();
        fragment.setArguments(bundle);
        replaceFragment(fragment, "PodcastsDetailsFragment");
    }

    /**
     * Show dialog fragment for adding items to an existing or new playlist.
     * @param bundle Arguments of the dialog
     */
    private void showAddToPlaylistDialog(Bundle bundle) {
        AddToPlaylistDialogFragment fragment = new AddToPlaylistDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "AddToPlaylistDialogFragment");
    }

    private void handleLoginFailure(IHeartRadioErrorCode errorCode) {
        Fragment fragment = (LoginFragment) fragmentManager.findFragmentByTag("LoginFragment");
        if (fragment != null) {
            fragment.isAdded();
        }
    }

    @Override
    public void onPermissionsGranted() {
        // Repeats the device id lookup and registration that onCreate skipped when it returned
        // early for the permission.
        AppLog.log(logTag, "Permission - onRuntimePermissionsGranted: ");

        deviceIdentifier = FragmentStackManager.getDeviceIdentifier();
        IHeartRadioManager2.getInstance().registerDevice(getApplicationContext(),deviceIdentifier, "Play-Fi", "YW5kcm9pZHwzfGpzb258NC4w");

        // We broadcast on this channel rather than call the method directly
        // to enforce ordering of user action before the application begins to use the feature.
        Intent permissionsGrantedIntent = new Intent("com.solrovia.playfi.iheartradio.permissions_granted");
        localBroadcastManager.sendBroadcast(permissionsGrantedIntent);
    }

    @Override
    public void onRationaleShown() {
        // Handled like a denial: a toast, a failed reply to any waiting preset screen, and then
        // finish.
        AppLog.log(logTag, "Permission - onRuntimePermissionsRationaleCanceled");
        Toast.makeText(this, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        cancelPresetFlow();
        finish();
    }

    private void showSkipLimitDialog(IHeartRadioErrorCode errorCode) {
        SkipLimitDialogFragment fragment = new SkipLimitDialogFragment();
        Bundle bundle = new Bundle();
        // The error code is put back under the same key the skip_limit_dialog_fragment case read
        // it from.
        bundle.putSerializable("com.solrovia.playfi.iheartradio.extra.error_code_enum", errorCode);
        fragment.n(bundle);
        fragment.show(fragmentManager, "SkipLimitDialogFragment");
    }

    private void showNowPlayingLiveRadio(boolean isNewPlaybackRequest) {
        // isNewPlaybackRequest is false when checkNowPlayingFragment restores the screen for a
        // zone that is already playing. When the receiver opens the screen, it comes from the
        // broadcast extra and defaults to false if absent.
        Fragment fragment = new NowPlayingLiveRadioFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.solrovia.playfi.iheartradio.extra.is_new_playback_request", isNewPlaybackRequest);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "NowPlayingLiveRadioFragment");
        hideNowPlayingButton();
    }

    public void restartLogin(boolean ignoreSavedLogin) {
        // Clears the whole back stack first, so the loading and login screens that the task pushes
        // start from an empty stack.
        popToRoot();
        startLoginTask(false, ignoreSavedLogin, null);
    }

    private void showUnsupportedLocationAlert(IHeartRadioErrorCode errorCode) {
        // Goes through the alert_dialog_fragment broadcast rather than calling showAlertDialog
        // directly, so the dialog waits in pendingIntents if the activity is not resumed.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
        intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.DialogTypeId.UNSUPPORTED_LOCATION.getId());
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.error_code_enum", errorCode);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void showPodcastsContents(int categoryId, String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.iheartradio.extra.category_name", categoryName);
        bundle.putInt("com.solrovia.playfi.iheartradio.extra.category_id", categoryId);
        Fragment fragment = new PodcastContentsFragment();
        fragment.setArguments(bundle);
        replaceFragment(fragment, "PodcastsContentsFragment");
    }

    private void showAlertDialog(Bundle bundle) {
        // The tag is AlertDialogFragment: followed by the dialog type id, or -1 when the bundle
        // has none. dismissAlertDialog, handleLocationEnabled and the loop in handleLaunchIntent
        // find dialogs by this same scheme, so each type shows under one predictable tag.
        DialogType dialog = new DialogType();
        dialog.n(bundle);
        int dialogType = bundle.getInt("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", -1);
        dialog.show(fragmentManager, "AlertDialogFragment:" + dialogType);
    }

    private void showMyPlaylistDetails(Bundle bundle) {
        Fragment fragment = new MyPlaylistDetailsFragment();
        fragment.setArguments(bundle);
        replaceFragment(fragment, "MyPlaylistDetailsFragment");
    }

    /**
     * Retrieves the built-in error message for the file format error.
     * @param error File Format Error
     */
    public static int getFileFormatErrorString(PlayerError error) {
        // Returns a string resource id and needs no activity instance. FILE_SIZE_TOO_SMALL and
        // AUDIO_DURATION_TOO_SHORT share the too-short text, and any error not listed falls back
        // to the server unavailable text.
        int msgId;
        switch (error) {
            case UNKNOWN_FILE_FORMAT:
                msgId = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                msgId = R.string.File_Format_Error_Unsupported;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                msgId = R.string.File_Format_Error_Channels;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                msgId = R.string.File_Format_Error_Bit_Depth;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                msgId = R.string.File_Format_Error_Sample_Rate;
                break;
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                msgId = R.string.File_Format_Error_Too_Short;
                break;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
                msgId = R.string.File_Format_Error_Server_Issue;
                break;
            default:
                msgId = R.string.Server_Temporarily_Unavailable;
                break;
        }
        return msgId;
    }

    /**
     * Show error dialog or toast message from an iHeartRadio error intent.
     * @param intent iHeartRadio error intent
     */
    private void showErrorFromIntent(Intent intent) {
        // Error objects take precedence over an error code. An error object extra holding an empty
        // array skips the error code branch and ends in the general Load_Failure toast.
        String message = null;
        if (intent != null) {
            if (intent.hasExtra("com.solrovia.playfi.iheartradio.error_object")
                    && intent.getSerializableExtra("com.solrovia.playfi.iheartradio.error_object") != null) {
                Error[] errors = (Error[]) intent
                        .getSerializableExtra("com.solrovia.playfi.iheartradio.error_object");
                if (errors != null && errors.length > 0) {
                    // Retrieve description message from Error object.
                    message = errors[0].getDescription();
                    // Example: if error A has an empty description and message array ["x"], and
                    // error B has ["y"], the toast reads xy. Only the first error's description is
                    // consulted.
                    if (org.apache.commons.lang3.StringUtils.isEmpty(message)) {
                        // Try to retrieve the error message from the error messages array.
                        StringBuilder sb = new StringBuilder();
                        for (Error e : errors) {
                            sb.append(e.getMessageArray()[0]);
                        }
                        message = sb.toString();
                    }
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (intent.hasExtra("com.solrovia.playfi.iheartradio.error_code")
                    && intent.getSerializableExtra("com.solrovia.playfi.iheartradio.error_code") != null) {
                IHeartRadioErrorCode errorCode = (IHeartRadioErrorCode) intent.getSerializableExtra("com.solrovia.playfi.iheartradio.error_code");
                // For these three host and request failures the top screen is popped, but only
                // when more than one entry exists, so the last screen stays in place. The error
                // dialog is shown in every error code case.
                if ((errorCode == IHeartRadioErrorCode.COULDNT_RESOLVE_HOST
                        || errorCode == IHeartRadioErrorCode.IHEARTRADIO_GATEWAY_TIMEOUT
                        || errorCode == IHeartRadioErrorCode.IHEARTRADIO_INVALID_REQUEST)
                        && fragmentManager.getBackStackEntryCount() > 1) {
                    // Immediately pop the back stack since we could not connect to host.
                    fragmentManager.popBackStack();
                }
                FragmentStackManager.showErrorDialog(getApplicationContext(), errorCode);
                return;
            }
        }
        // Provide general message if none exists.
        message = getString(R.string.Load_Failure);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    final void showSavePresetDialog(PlaybackSource source, String albumArtUrl, int serviceIconRes, String title, String subText) {
        // The keys match the ones read by the show_saved_preset_dialog case, so a broadcast
        // request and a direct call produce the same dialog arguments.
        SavePresetDialogFragment fragment = new SavePresetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("audio_content_source_enum", source);
        bundle.putString("album_art_url_string", albumArtUrl);
        bundle.putInt("service_icon_drawable_res", serviceIconRes);
        bundle.putString("title_text_string", title);
        bundle.putString("sub_text_string", subText);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "iheartradio.SavePresetDialogFragment");
    }

    private void showMoreSearchResults(Bundle bundle) {
        Fragment fragment = new MoreSearchResultsFragment();
        fragment.setArguments(bundle);
        replaceFragment(fragment, "MoreSearchResultsFragment");
    }

    @Override
    public void onPermissionsDenied() {
        AppLog.log(logTag, "Permission - onRuntimePermissionsDenied");
        Toast.makeText(this, R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        cancelPresetFlow();
        finish();
    }

    private void handlePlaylistEditFailure(Intent intent) {
        // The error is shown first. The edit screen is then popped only if it is on top and the
        // activity is resumed.
        showErrorFromIntent(intent);
        popFragmentIfTop("MyPlaylistDetailsEditFragment");
    }

    /**
     * Handles login request from Caprica SDK.
     */
    private void handleCapricaLogin(Bundle extras) {
        // When the login screen is already on top, it is updated in place instead of stacking a
        // new login flow: a non-blank preset username is set on it and the extras go to it too.
        // Any other top screen, or none, starts the login task with the extras, which reach the
        // new login screen through the location configuration bundle.
        boolean startLoginTaskFlag = true;
        Fragment currentFragment = fragmentManager.findFragmentByTag(currentFragmentTag());
        if (currentFragment instanceof LoginFragment) {
            startLoginTaskFlag = false;
            LoginFragment loginFragment = (LoginFragment) currentFragment;
            String existingLoginName = extras.getString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username");
            if (org.apache.commons.lang3.StringUtils.isNotBlank(existingLoginName)) {
                loginFragment.setUserName(existingLoginName);
            }
            loginFragment.n(extras);
        }

        if (startLoginTaskFlag == true) {
            startLoginTask(false, false, extras);
        }
    }

    private void updateHeader(String title, String subtitle) {
        // Only a header list on top is updated. The rename_playlist_success case passes the new
        // playlist name with a null subtitle.
        Fragment fragment = fragmentManager.findFragmentByTag(currentFragmentTag());
        if (fragment instanceof HeaderListFragment) {
            HeaderListFragment headerFragment = (HeaderListFragment) fragment;
            headerFragment.setHeader(title, subtitle);
            headerFragment.refreshHeader();
        }
    }

    /**
     * Pops the now playing loading fragment and shows the failure message.
     */
    public void handleNowPlayingFailure(int messageResId, IHeartRadioErrorCode errorCode) {
        // Example: with errorCode null and messageResId -1, no toast is shown. Any non-null
        // errorCode shows the could-not-create-station text whatever the code, taking precedence
        // over messageResId.
        popFragmentIfTop("NowPlayingLoadingFragment");
        String currentTag = currentFragmentTag();
        String message;
        if (errorCode != null) {
            message = "" + getResources().getString(R.string.IHeartRadio_Could_not_Create_Station_Error);
        } else if (messageResId != -1) {
            message = getString(messageResId);
        } else {
            message = null;
        }
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        // The now playing button comes back only when the zone is playing or paused and the top
        // screen is not a now playing screen, since those screens hide the button themselves.
        if ((ZoneStateHelper.isPlaying(playFiSession.getCurrentZone()) || ZoneStateHelper.isPaused(playFiSession.getCurrentZone()))
                && currentTag != null && !currentTag.equals("NowPlayingTracksFragment")
                && !currentTag.equals("NowPlayingCustomRadioFragment") && !currentTag.equals("NowPlayingLiveRadioFragment")
                && !currentTag.equals("NowPlayingCustomTalkFragment")) {
            showNowPlayingButton();
        }
    }

    /**
     * Broadcasts a request to show the playback error alert.
     */
    private void showPlaybackErrorAlert(IHeartRadioErrorCode errorEnum) {
        Intent intent = new Intent();
        // Sent as a broadcast like the other alerts, so the dialog is queued while the activity is
        // not resumed and shown by showAlertDialog under its type tag.
        intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
        intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", DialogType.DialogTypeId.PLAYBACK_ERROR.getId());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Displays genre contents fragment.
     *
     * @param genreId The genre id.
     * @param genreName The genre name.
     */
    private void showGenreContents(int genreId, String genreName) {
        Fragment fragment = new GenreContentsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("com.solrovia.playfi.iheartradio.extra.genre_id", genreId);
        bundle.putString("com.solrovia.playfi.iheartradio.extra.genre_name", genreName);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "GenreContentsFragment");
    }

    private void showCityContents(String cityId, String cityName, String stateName) {
        Fragment fragment = new CityContentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.solrovia.playfi.iheartradio.extra.city_id", cityId);
        bundle.putString("com.solrovia.playfi.iheartradio.extra.city_name", cityName);
        bundle.putString("com.solrovia.playfi.iheartradio.extra.state_name", stateName);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "CityContentsFragment");
    }

    /**
     * Puts the given fragment into the "fragment_container" and adds it to the back stack.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        // Collapse SearchView before removing this fragment.
        String currentFragmentTag = currentFragmentTag();
        // The tag and the back stack name are the same string. currentFragmentTag and every lookup
        // of the top screen rely on that, so a screen pushed any other way cannot be found by
        // those helpers.
        Fragment curFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
        if (curFragment instanceof Selectable) {
            Selectable selectableFragment = (Selectable) curFragment;
            if (selectableFragment.isSelected()) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    View customView = actionBar.getCustomView();
                    if (customView instanceof SearchView) {
                        SearchView searchView = (SearchView) customView;
                        searchView.clearFocus();
                    }
                    actionBar.setDisplayShowCustomEnabled(false);
                }
            }
        }

        // Create new fragment transaction.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Put the new fragment into the container.
        transaction.replace(R.id.fragment_container, fragment, tag);

        // Add this transaction to the stack.
        transaction.addToBackStack(tag);

        // Transition 0 is FragmentTransaction.TRANSIT_NONE, so screens change without an
        // animation. A commit after the state is saved throws IllegalStateException, and because
        // receiver broadcasts are queued while not resumed, broadcast-driven screens are never
        // committed in that window.
        transaction.setTransition(0);

        // Commit the transaction.
        transaction.commit();
    }

    /**
     * Login to IHeartRadio, and retrieve the location configuration data.
     */
    private void startLoginTask(boolean isLogout, boolean ignoreSavedLogin, Bundle bundle) {
        // A null bundle is replaced so the two flags can always be added. A caller's bundle is
        // written into directly, and the task later carries it through the broadcast to
        // handleLoginResult.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("com.solrovia.playfi.iheartradio.is_logout", isLogout);
        bundle.putBoolean("com.solrovia.playfi.iheartradio.ignore_saved_login", ignoreSavedLogin);

        LoginSubscriptionTask loginSubscriptionTask = new LoginSubscriptionTask(bundle);
        loginSubscriptionTask.execute();
    }

    /**
     * Starts the preset code task.
     * @param actionEnum Enumeration specifying the type action needs to be performed.
     */
    private void startCodeTask(PresetAction actionEnum) {
        // Each call runs a new LoginTask, and its action decides whether it requests a code or a
        // device status.
        LoginTask loginTask = new LoginTask(actionEnum);
        loginTask.execute();
    }

    @Override
    protected boolean isMasterVolumeShown() {
        return true;
    }

    // -- Helper classes

    /**
     * Used for requesting a code and device profile for Preset from Caprica SDK
     */
    private class LoginTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {
        /**
         * Fixed at construction. doInBackground and onPostExecute both switch on it, so each task
         * carries out one step of the preset sign-in.
         */
        private PresetAction action;

        LoginTask(PresetAction action) {
            this.action = action;
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... params) {
            // Starts as SUCCESS and is replaced by the exception's error code, so a thrown
            // IHeartRadioException becomes the result instead of escaping.
            IHeartRadioErrorCode errorCode = IHeartRadioErrorCode.SUCCESS;

            switch (action) {
                case GET_CODE:
                    try {
                        AppLog.log(logTag, "iHR 3rdParty Preset :  doInBack calling getCode() mComboDeviceId = " + comboDeviceId);
                        // The returned data set replaces codeDataSet. onPostExecute,
                        // launchActivationBrowser, onResume and onSaveInstanceState all read it
                        // from there.
                        codeDataSet = iHeartRadioManager.requestCode(comboDeviceId);
                    } catch (IHeartRadioException e) {
                        e.printStackTrace();
                        errorCode = e.getIHeartRadioErrorEnum();
                    }
                    break;

                case GET_STATUS:
                    try {
                        AppLog.log(logTag, "iHR 3rdParty Preset :  doInBack calling getStatus()  ");
                        // Needs the code from the earlier GET_CODE step. onResume starts this step
                        // only when that code is present.
                        deviceProfile = iHeartRadioManager.getStatus(comboDeviceId, codeDataSet.getCode());
                    } catch (IHeartRadioException e) {
                        e.printStackTrace();
                        errorCode = e.getIHeartRadioErrorEnum();
                    }
                    break;

                default:
                    break;
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode errorCode) {

            if (errorCode == IHeartRadioErrorCode.SUCCESS) {
                switch (action) {
                    case GET_CODE:
                        // The CAPRICA_SERVICE_PRESET_LOGIN alert is requested through the
                        // receiver, and the preset fields stay set for the browser step that
                        // follows.
                        if (codeDataSet != null && codeDataSet.getCode() != null) {
                            // An activation code was returned, so the device is not registered yet.
                            AppLog.log(logTag, "iHR 3rdParty Preset :  onPost getCode() = " +  codeDataSet.getCode());
                            Intent intent = new Intent();
                            intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                            intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type",
                                    DialogType.DialogTypeId.CAPRICA_SERVICE_PRESET_LOGIN.getId());
                            localBroadcastManager.sendBroadcast(intent);
                        } else if (codeDataSet != null && codeDataSet.getErrors().length > 0
                                && codeDataSet.getErrors()[0].getCode() == 125) {
                            // Error 125: the device is already registered, so the login request can be sent directly.
                            AppLog.log(logTag, " Preset getCode Returned... Error code 125, " +
                                    "indicates that the 'Device is already registered'...We can " +
                                    "directly make 3rdPartyLogin profileId = " + userName);

                            PlayerManager.getInstance().sendServiceLoginRequest(zoneEnum, "", "", sourceEnum , userName);

                            //Reset the list of data
                            resetPresetGlobals();
                        }
                        // With neither a code nor that error, nothing is sent and the preset
                        // fields stay as they were.
                        break;

                    case GET_STATUS:
                        // A false or missing profile is only logged. In either case
                        // resetPresetGlobals below ends the flow, so a negative status is not
                        // retried on the next resume.
                        if (deviceProfile != null && deviceProfile.isSuccess()) {
                            // The device is registered, so the login is reported to Caprica.
                            AppLog.log(logTag, "iHR 3rdParty Preset :  onPost getStatus() returned TRUE, calling sendServiceLoginRequest profile Id = " +  userName);
                            PlayerManager.getInstance().sendServiceLoginRequest(zoneEnum, "", "", sourceEnum , userName);

                        } else {
                            AppLog.log(logTag, "iHR 3rdParty Preset : onPost getStatus() returned FALSE.. ");
                        }
                        //Reset the list of data
                        resetPresetGlobals();
                        break;

                    default:
                        break;
                }
            } else {
                // On an error the fields are left set. A failed GET_CODE keeps the request data,
                // and a failed GET_STATUS keeps loginProcessInitiated false, so onResume tries the
                // status check again.
                AppLog.log(logTag, "iHR 3rdParty Preset :  onPost ERROR = " + errorCode);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * A simple task to perform a logout and update ux when it finishes.
     */
    private class LogoutTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show indeterminate progress dialog
            showProgressDialog();
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... params) {
            IHeartRadioErrorCode errorCode = IHeartRadioErrorCode.SUCCESS;

            try {
                PreferenceStore prefStore = PreferenceStore.getInstance(getApplicationContext());
                // If removeDevice throws, the stored id stays and logout() is never reached. The
                // exception's error code is returned, and onPostExecute then clears nothing.
                String deviceExternalId = prefStore.getString("iheartradio_device_external_id", null);

                // If we find a deviceExternalId, we call removeDevice then clear the
                // deviceExternalId from the preference store.
                if (deviceExternalId != null) {
                    iHeartRadioManager.removeDevice(deviceExternalId);
                    prefStore.putString("iheartradio_device_external_id", null);
                }

                // Log out of IHeartRadio
                iHeartRadioManager.logout();
            } catch (IHeartRadioException e) {
                e.printStackTrace();
                errorCode = e.getIHeartRadioErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode errorCode) {
            // Only on success are the six saved account keys removed and the login_fragment
            // broadcast sent. On an error the preferences stay as they were.
            if (errorCode == IHeartRadioErrorCode.SUCCESS) {
                // Clear the saved account data.
                PreferenceStore prefStore = PreferenceStore.getInstance(getApplicationContext());
                prefStore.remove("iheartradio_username");
                prefStore.remove("iheartradio_password");
                prefStore.remove("iheartradio_oauthuuid");
                prefStore.remove("iheartradio_device_external_id");
                prefStore.remove("iheartradio_is_maybe_later");
                prefStore.remove("com.solrovia.playfi.iheartradio.extra.marketId");

                // Send intent to login fragment noting logout
                Intent intent = new Intent("com.solrovia.playfi.iheartradio.login_fragment");
                localBroadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Retrieves the subscription info and broadcasts the location configuration result.
     */
    private class LoginSubscriptionTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {
        /**
         * Written by doInBackground and read by onPostExecute. It stays null when the request
         * throws.
         */
        UserSubscriptionInfo subscriptionInfo;
        /**
         * The caller's bundle, already holding the logout and saved-login flags. onPostExecute
         * adds the result to it and sends it on.
         */
        Bundle bundle;

        LoginSubscriptionTask(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Send login progress intent
            Intent intent = new Intent();
            // The receiver pushes the loading screen in response, or queues the broadcast if the
            // activity is not resumed.
            intent.setAction("com.solrovia.playfi.iheartradio.login_progress");
            localBroadcastManager.sendBroadcast(intent);
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... params) {
            IHeartRadioErrorCode errorCode = IHeartRadioErrorCode.SUCCESS;

            try {
                // Retrieve subscription info
                subscriptionInfo = iHeartRadioManager.getSubscriptionInfo();
            } catch (IHeartRadioException e) {
                e.printStackTrace();
                errorCode = e.getIHeartRadioErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode errorCode) {
            super.onPostExecute(errorCode);

            // Example: SUCCESS with info whose isSupported() is true gives true, while any error
            // or a null info gives false. The && binds tighter than ?:, so the whole condition
            // decides which branch is taken.
            boolean isLocationConfigurationSupported = errorCode == IHeartRadioErrorCode.SUCCESS && subscriptionInfo != null
                    ? subscriptionInfo.isSupported() : false;

            bundle.putBoolean("com.solrovia.playfi.iheartradio.is_location_configuration_supported", isLocationConfigurationSupported);
            // The error code travels in the same bundle, so handleLoginResult can choose between
            // the login screen and the unsupported location alert.
            bundle.putSerializable("com.solrovia.playfi.iheartradio.extra.error_code_enum", errorCode);

            Intent intent = new Intent("com.solrovia.playfi.iheartradio.location_configuration_intent_action");
            intent.putExtras(bundle);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * The activity's navigation: every iHeartRadio screen and task asks for the next screen, dialog
     * or toast with a local broadcast, and this receiver carries it out. Actions that arrive while
     * the activity is not resumed are kept and sent again by onResume.
     */
    static final class NowPlayingReceiver extends BroadcastReceiver {

        /**
         * Static nested class holding an explicit reference, which it uses to call the activity's
         * package-level and private methods directly.
         */
        private final IHeartRadioActivity activity;

        NowPlayingReceiver(IHeartRadioActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action cannot be routed and is dropped.
            if (action == null) {
                return;
            }
            // The whole intent is kept, extras included, so the replay in onResume reaches the
            // same case with the same data.
            if (!activity.isResumed) {
                ((ForYouViewModel) activity.viewModel).pendingIntents.add(intent);
                return;
            }
            // A missing extras bundle becomes an empty one, so the getInt, getString and
            // getSerializable calls below return their defaults instead of failing.
            Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            // The switch key is the part of the action after the first .iheartradio. occurrence.
            // For example, com.solrovia.playfi.iheartradio.setting.dismiss_reset_location_dialog
            // becomes setting.dismiss_reset_location_dialog. The text before that marker is not
            // compared.
            switch (action.substring(action.indexOf(".iheartradio.") + ".iheartradio.".length())) {
                case "extra.registration_failed":
                case "load_failure":
                    activity.showErrorFromIntent(intent);
                    break;
                case "main_menu_fragment":
                    activity.showMainMenu();
                    break;
                case "extra.navigate_to_main_menu":
                    // Unlike main_menu_fragment, which pushes the menu on top of whatever is
                    // there, this clears the stack first.
                    activity.popToRoot();
                    activity.showMainMenu();
                    break;
                case "for_you_fragment":
                    activity.showForYou();
                    break;
                case "my_stations_fragment":
                    activity.showMyStations();
                    break;
                case "my_playlists_fragment":
                    activity.showMyPlaylists();
                    break;
                case "live_radio_fragment":
                    activity.showLiveRadio();
                    break;
                case "create_radio_fragment":
                    activity.showCreateStation();
                    break;
                case "podcasts_fragment":
                    activity.showPodcasts();
                    break;
                case "settings_fragment":
                    activity.showSettings();
                    break;
                case "podcasts_contents_fragment":
                    // A missing category id reads as 0 and a missing name as null.
                    activity.showPodcastsContents(extras.getInt("com.solrovia.playfi.iheartradio.extra.category_id"),
                            extras.getString("com.solrovia.playfi.iheartradio.extra.category_name"));
                    break;
                case "podcasts_details_fragment":
                    activity.showPodcastsDetails(extras);
                    break;
                case "alert_dialog_fragment":
                    // All alert dialogs requested by broadcast land here, including those sent by
                    // showUnsupportedLocationAlert, showPlaybackErrorAlert and the GET_CODE step.
                    activity.showAlertDialog(extras);
                    break;
                case "setting.dismiss_reset_location_dialog":
                    activity.dismissAlertDialog("AlertDialogFragment:" + DialogType.DialogTypeId.RESET_LOCATION_DIALOG.getId());
                    break;
                case "setting.dismiss_enable_location_dialog":
                    activity.dismissAlertDialog("AlertDialogFragment:" + DialogType.DialogTypeId.LOCATION_SETTING_DIALOG.getId());
                    break;
                case "location_enabled":
                    activity.handleLocationEnabled();
                    break;
                case "stations_near_you_fragment":
                    activity.showStationsNearYou();
                    break;
                case "talk_radio_fragment":
                    activity.showTalkRadio();
                    break;
                case "browse_by_location_fragment":
                    activity.showBrowseByLocation();
                    break;
                case "music_and_entertainment_fragment":
                    activity.showMusicAndEntertainment();
                    break;
                case "genre_contents_fragment":
                    activity.showGenreContents(extras.getInt("com.solrovia.playfi.iheartradio.extra.genre_id"),
                            extras.getString("com.solrovia.playfi.iheartradio.extra.genre_name"));
                    break;
                case "city_contents_fragment":
                    activity.showCityContents(extras.getString("com.solrovia.playfi.iheartradio.extra.city_id"),
                            extras.getString("com.solrovia.playfi.iheartradio.extra.city_name"),
                            extras.getString("com.solrovia.playfi.iheartradio.extra.state_name"));
                    break;
                case "search_fragment":
                    activity.showSearch();
                    break;
                case "more_results_fragment":
                    activity.showMoreSearchResults(extras);
                    break;
                case "login_fragment":
                    // Sent after a sign-out: the form comes back empty.
                    activity.popToRoot();
                    extras.putBoolean("com.solrovia.playfi.iheartradio.is_logout", true);
                    activity.showLoginFragment(extras);
                    break;
                case "location_configuration_intent_action":
                    // LoginSubscriptionTask sends this when it finishes, and its bundle carries
                    // the error code and the flags.
                    activity.handleLoginResult(extras);
                    break;
                case "login_progress":
                    // LoginSubscriptionTask.onPreExecute sends this, so the loading screen appears
                    // before the subscription request runs.
                    activity.showLoading();
                    break;
                case "login_fail":
                    activity.handleLoginFailure((IHeartRadioErrorCode) extras.getSerializable("com.solrovia.playfi.iheartradio.extra.error_code_enum"));
                    break;
                case "login_success":
                    // A sign-in asked for by a preset goes back to it; any other one opens the menu.
                    if (extras.containsKey("com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username")) {
                        activity.handleSignInResult(extras);
                    } else {
                        activity.popToRoot();
                        activity.showMainMenu();
                    }
                    break;
                case "log_out":
                    activity.startLogout();
                    break;
                case "permissions_granted":
                    // Sent by onPermissionsGranted. Restarting clears the stack and runs the login
                    // task with the saved login allowed.
                    activity.restartLogin(false);
                    break;
                case "now_playing_loading_fragment":
                    activity.showNowPlayingLoading();
                    break;
                case "skip_limit_dialog_fragment":
                    activity.showSkipLimitDialog((IHeartRadioErrorCode) extras.getSerializable("com.solrovia.playfi.iheartradio.extra.error_code_enum"));
                    break;
                case "now_playing_custom_radio_fragment":
                    // Each now playing case first drops the loading screen if it is on top, so the
                    // loading entry is not left underneath the now playing screen.
                    activity.popFragmentIfTop("NowPlayingLoadingFragment");
                    activity.showNowPlayingCustomRadio();
                    break;
                case "now_playing_custom_talk_fragment":
                    activity.popFragmentIfTop("NowPlayingLoadingFragment");
                    activity.showNowPlayingCustomTalk();
                    break;
                case "now_playing_live_radio_fragment":
                    activity.popFragmentIfTop("NowPlayingLoadingFragment");
                    // A missing extra reads as false.
                    activity.showNowPlayingLiveRadio(extras.getBoolean("com.solrovia.playfi.iheartradio.extra.is_new_playback_request"));
                    break;
                case "now_playing_tracks_fragment":
                    activity.popFragmentIfTop("NowPlayingLoadingFragment");
                    activity.showNowPlayingTracks();
                    break;
                case "now_playing_failure":
                    // The message resource id defaults to -1, which handleNowPlayingFailure treats
                    // as no message.
                    activity.handleNowPlayingFailure(extras.getInt("com.solrovia.playfi.iheartradio.error_code", -1),
                            (IHeartRadioErrorCode) extras.getSerializable("com.solrovia.playfi.iheartradio.extra.error_code_enum"));
                    break;
                case "pop_now_playing":
                    // The tag extra is null when absent, and handleNowPlayingBack then does
                    // nothing.
                    activity.handleNowPlayingBack(extras.getString("com.solrovia.playfi.iheartradio.now_playing_fragment_tag"));
                    break;
                case "my_playlist_details_fragment":
                    activity.showMyPlaylistDetails(extras);
                    break;
                case "my_playlist_details_edit_fragment":
                    activity.showMyPlaylistDetailsEditFragment(extras);
                    break;
                case "my_playlist_details_edit_success":
                    activity.onPlaylistEditSuccess();
                    break;
                case "my_playlist_details_edit_failed":
                    // The whole intent is passed rather than just its extras, because
                    // showErrorFromIntent reads its serializable extras from the intent.
                    activity.handlePlaylistEditFailure(intent);
                    break;
                case "rename_playlist_success":
                    activity.updateHeader(extras.getString("com.solrovia.playfi.iheartradio.extra.playlist_name"), null);
                    break;
                case "pop_playlist_details_fragment":
                    activity.popPlaylistDetails();
                    break;
                case "pop_playlist_details_edit_fragment":
                    activity.popPlaylistDetailsEdit();
                    break;
                case "launch_playlist_task":
                    activity.showPlaylistTaskDialog(extras);
                    break;
                case "add_tracks_to_playlist":
                    activity.showAddToPlaylistDialog(extras);
                    break;
                case "force_hide_master_volume_footer":
                    activity.hideMasterVolumeFooter();
                    break;
                case "force_show_master_volume_footer":
                    activity.showMasterVolumeFooter();
                    break;
                case "launch_web_for_device_activation":
                    // This is the browser step of the preset sign-in. launchActivationBrowser does
                    // nothing without a code from GET_CODE.
                    activity.launchActivationBrowser();
                    break;
                case "reset_preset_globals":
                    activity.resetPresetGlobals();
                    break;
                case "show_saved_preset_dialog":
                    // The service icon defaults to 0 when the extra is missing, and the other
                    // values default to null.
                    activity.showSavePresetDialog((PlaybackSource) extras.getSerializable("audio_content_source_enum"),
                            extras.getString("album_art_url_string"), extras.getInt("service_icon_drawable_res", 0),
                            extras.getString("title_text_string"), extras.getString("sub_text_string"));
                    break;
                default:
                    // registration_success, location_popup_dismissed and pop_now_playing_fragment
                    // are for the screens; the activity has nothing to do.
                    break;
            }
        }
    }
}
