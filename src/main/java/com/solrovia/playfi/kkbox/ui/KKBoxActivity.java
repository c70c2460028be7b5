/*
 * Hosts the KKBOX screens in one fragment container. onCreate sets up the SDK if needed, gets the
 * retained state and registers one local-broadcast receiver for the prefixed actions. Each request
 * from that receiver becomes one method here. Most screens are pushed onto the back stack under
 * their own tag. The now-playing screens are popped by tag before another one is added. Sign-in
 * fetches a code on a worker thread. The result then comes back on the UI thread, either as the
 * login-loading screen or as a login_fail broadcast.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.kkbox.ui.browse.AlbumCategoriesFragment;
import com.solrovia.playfi.kkbox.ui.browse.ChartsFragment;
import com.solrovia.playfi.kkbox.ui.browse.FeaturedFragment;
import com.solrovia.playfi.kkbox.ui.browse.FeaturedPlaylistsFragment;
import com.solrovia.playfi.kkbox.ui.browse.HitsFragment;
import com.solrovia.playfi.kkbox.ui.browse.NewHitsFragment;
import com.solrovia.playfi.kkbox.ui.library.CollectedAlbumFragment;
import com.solrovia.playfi.kkbox.ui.library.CollectedPlaylistFragment;
import com.solrovia.playfi.kkbox.ui.library.CollectedSongsFragment;
import com.solrovia.playfi.kkbox.ui.library.FavoriteStationsFragment;
import com.solrovia.playfi.kkbox.ui.library.MyPlaylistsFragment;
import com.solrovia.playfi.kkbox.ui.login.AutoLoginFragment;
import com.solrovia.playfi.kkbox.ui.login.LoginLoadingFragment;
import com.solrovia.playfi.kkbox.ui.login.RenewSubscriptionFragment;
import com.solrovia.playfi.kkbox.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.kkbox.ui.nowplaying.RadioNowPlayingFragment;
import com.solrovia.playfi.kkbox.ui.nowplaying.TrackNowPlayingFragment;
import com.solrovia.playfi.kkbox.ui.search.SearchAlbumsFragment;
import com.solrovia.playfi.kkbox.ui.search.SearchArtistsFragment;
import com.solrovia.playfi.kkbox.ui.search.SearchFragment;
import com.solrovia.playfi.kkbox.ui.search.SearchPlaylistsFragment;
import com.solrovia.playfi.kkbox.ui.search.SearchTracksFragment;
import com.solrovia.playfi.kkbox.ui.station.GenreStationsFragment;
import com.solrovia.playfi.kkbox.ui.station.RadioFragment;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxTrackState;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.models.Error;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.util.ArrayList;

/**
 * The KKBox screens. The screens ask for each other through local broadcasts, which
 * {@link KKBoxActivityReceiver} turns into the calls below; a broadcast that comes while this
 * activity is not in the foreground waits in the retained state until it is.
 */
public class KKBoxActivity extends PlayFiAppCompatActivityWithMasterVolume {

    /**
     * Every action passed to actionFilter and every extra key read here is this prefix plus a
     * short name, such as PREFIX + "error".
     */
    private static final String PREFIX = "com.solrovia.playfi.kkbox.";
    private static final String TAG_MAIN_MENU = "KKBoxMainMenu";
    private static final String TAG_LOGIN = "KKBoxLoginLoadingFragment";
    private static final String TAG_AUTO_LOGIN = "KKBoxAutoLoginFragment";
    /**
     * showNowPlayingFragment, popNowPlaying and onNowPlayingFailure pop by these two tags, so the
     * screens they remove must be added under the same tags.
     */
    private static final String TAG_NOW_PLAYING = "KKBoxNowPlayingFragment";
    private static final String TAG_NOW_PLAYING_LOADING = "KKBoxNowPlayingLoadingFragment";

    /** The actions that {@link KKBoxActivityReceiver} handles. */
    private static final String[] ACTIONS = {"auto_login_success", "auto_login_fail", "login_fail", "launch_fragment",
            "login_success", "authorize_success", "login_fragment", "search_fragment", "my_library_fragment",
            "radio_fragment", "favorite_stations_fragment", "settings_fragment", "playlist_contents_fragment",
            "album_contents_fragment", "collected_songs_fragment", "collected_albums_fragment",
            "collected_playlists_fragment", "my_playlists_fragment", "featured", "featured_playlist", "charts",
            "launch_hits_fragment", "category_albums_fragment", "now_playing_failure", "now_playing_tracks_fragment",
            "launch_now_playing_station_fragment", "kkbox_app", "load_failed", "gener_station_fragment",
            "show_error_dialog", "navigate_back_to_main_menu", "pop_now_playing", "launch_now_playing_loading",
            "launch_artist_contents_fragment", "launch_search_albums_fragment", "launch_search_artist_fragment",
            "launch_search_playlist_fragment", "launch_search_tracks_fragment", "launch_alert_dialog",
            "launch_new_hits_fragment", "sign_out", "show_saved_preset_dialog", "account_expired_warning"};

    /** True between onResume and onPause; the receiver dispatches only then. */
    boolean isForeground;

    /** Kept across configuration changes; holds the broadcasts that wait for the foreground. */
    KKBoxTrackState retainedState;

    private FragmentManager fragmentManager;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private KKBoxActivityReceiver receiver;

    /**
     * @return the message that a failed play request shows
     */
    public static int toErrorCode(PlayerError error) {
        // Only UNSUPPORTED has its own message. Any other error, null included, maps to
        // Playback_Failed.
        if (error == PlayerError.UNSUPPORTED) {
            return R.string.Unsupported_Service;
        }
        return R.string.Playback_Failed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        fragmentManager = getSupportFragmentManager();
        // The SDK is set up as the preset playback sets it up, when nothing has done so yet.
        if (!KKBoxManager.getInstance().isInitialized()) {
            // The application context is passed rather than this activity, because it lives longer
            // than the activity.
            KKBoxManager.getInstance().initialize(getApplicationContext(), "com.dish.playfi");
        }
        // ViewModelProviders returns the same KKBoxTrackState to a recreated activity, so waiting
        // broadcasts survive a rotation. It is assigned before the receiver is registered, so the
        // first broadcast already finds it.
        retainedState = ViewModelProviders.of(this).get(KKBoxTrackState.class);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new KKBoxActivityReceiver(this);
        // Registration lasts from onCreate to onDestroy, so broadcasts still arrive while the
        // activity is paused.
        localBroadcastManager.registerReceiver(receiver, actionFilter(PREFIX, ACTIONS));

        // Only a fresh start picks the first screen and shows a launch error. After recreation,
        // the fragment manager restores the screens and any open dialog.
        if (savedInstanceState == null) {
            launchStartFragment();
            Bundle extras = getIntent().getExtras();
            // An error handed in with the launching intent is shown once, and then cleared in
            // KKBoxErrorManager.
            if (extras != null && extras.getSerializable("com.solrovia.playfi.sdk.kkbox.error_enum") != null) {
                showErrorDialog((KKBoxErrorCode) extras.getSerializable("com.solrovia.playfi.sdk.kkbox.error_enum"),
                        (Error) extras.getSerializable("com.solrovia.playfi.sdk.kkbox.error"));
                com.solrovia.playfi.sdk.kkbox.KKBoxErrorManager.getInstance().clearError();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the replay, so the receiver carries out the queued intents instead of
        // queueing them again.
        isForeground = true;
        // The list is copied and cleared before dispatch, because a handler run below might add to
        // it while the loop is walking it.
        ArrayList<Intent> pending = new ArrayList<>(retainedState.pendingIntents);
        retainedState.pendingIntents.clear();
        for (Intent intent : pending) {
            receiver.onReceive(this, intent);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so any broadcast from here on waits in retainedState.
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate. Without it, the broadcast manager would keep
        // this activity reachable.
        localBroadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!popBackStackEntry()) {
            super.onBackPressed();
        }
    }

    // ---- screens

    @Override
    protected void showRootFragment(Fragment fragment, String tag) {
        // A screen request that arrives while the activity is finishing is dropped, for example
        // one that follows finish() in onAuthorizeSuccess.
        if (!isFinishing()) {
            super.showRootFragment(fragment, tag);
        }
    }

    private void showFragment(Fragment fragment, Bundle args, String tag) {
        if (isFinishing()) {
            return;
        }
        // Null args become an empty Bundle, so getArguments() on each pushed screen is never null.
        fragment.setArguments(args != null ? args : new Bundle());
        // The back-stack entry's name is the same as the fragment tag. One back press therefore
        // undoes exactly this replace, and the entry can be found again by that name.
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    private void showMainMenu() {
        showRootFragment(new KKBoxMainMenu(), TAG_MAIN_MENU);
    }

    /** Clears the screens of an earlier start. */
    void prepareFragmentLaunch() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry at once. Only what
        // was shown without a back-stack entry is left.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** The main menu for a signed-in user; else a sign-in from the saved login is tried first. */
    void launchStartFragment() {
        if (KKBoxManager.getInstance().isLoggedIn()) {
            showMainMenu();
        } else {
            showRootFragment(new AutoLoginFragment(), TAG_AUTO_LOGIN);
        }
    }

    void onAutoLoginSuccess() {
        showMainMenu();
    }

    void onAutoLoginFail() {
        showLoginFragment();
    }

    void onLoginFail(Bundle extras) {
        showLoginFragment();
        if (extras != null) {
            showErrorDialog((KKBoxErrorCode) extras.getSerializable(PREFIX + "error_code_enum"), (Error) extras.getSerializable(PREFIX + "error"));
        }
    }

    void onLoginSuccess() {
        // Pops the LoginLoadingFragment that authorize pushed under TAG_LOGIN, which uncovers the
        // screen beneath it.
        popTag(TAG_LOGIN);
    }

    void showLoginSuccess(Bundle extras) {
        showMainMenu();
    }

    /**
     * The sign-in went through. A sign-in that a preset asked for goes back to the preset, which
     * plays now; otherwise the main menu shows.
     */
    void onAuthorizeSuccess(Bundle extras) {
        // The flag defaults to false, so missing extras or a missing key lead to the main menu.
        if (extras != null && extras.getBoolean(PREFIX + "preset_login", false)) {
            finish();
        } else {
            showMainMenu();
        }
    }

    /**
     * The service's own sign-in page is not part of the app: a dialog asks for the user name and
     * password, the service gives the code for them, and {@link LoginLoadingFragment} signs in
     * with it.
     */
    void showLoginFragment() {
        if (!isFinishing()) {
            showSignInForm(true, this::authorize);
        }
    }

    private void authorize(final String userName, final String password) {
        // The code is fetched on its own thread, named KKBoxLogin. The outcome reaches fragments
        // only through runOnUiThread, because fragment changes must run on the main thread.
        new Thread(() -> {
            String code = null;
            KKBoxErrorCode errorCode = null;
            Error error = null;
            try {
                code = KKBoxManager.getInstance().fetchAuthToken(userName, password);
            } catch (KKBoxException e) {
                errorCode = e.getErrorEnum();
                error = e.getError();
            }
            // These copies exist because the lambda can capture only effectively final values, and
            // the three locals above are assigned more than once.
            final String authCode = code;
            final KKBoxErrorCode failure = errorCode;
            final Error failureDetail = error;
            runOnUiThread(() -> {
                // The activity may have finished during the fetch, and then the result is dropped.
                if (isFinishing()) {
                    return;
                }
                // code stays null when fetchAuthToken throws, so a non-null code is the only sign
                // of success.
                if (authCode != null) {
                    Bundle args = new Bundle();
                    args.putString(PREFIX + "auth_code", authCode);
                    showFragment(new LoginLoadingFragment(), args, TAG_LOGIN);
                } else {
                    Intent intent = new Intent(PREFIX + "login_fail");
                    // A failure with no error code becomes UNKNOWN_ERROR. That covers an exception
                    // without a code and a null return with no exception. showErrorDialog, which
                    // skips a null code, therefore still shows a dialog.
                    intent.putExtra(PREFIX + "error_code_enum", failure == null ? KKBoxErrorCode.UNKNOWN_ERROR : failure);
                    intent.putExtra(PREFIX + "error", failureDetail);
                    // The failure is sent as a broadcast rather than a direct call, so it reaches
                    // onLoginFail through the receiver.
                    localBroadcastManager.sendBroadcast(intent);
                }
            });
        }, "KKBoxLogin").start();
    }

    /**
     * Each of these screens is pushed under its own tag. When extras are given, that Bundle
     * becomes the fragment's arguments as it is.
     */
    void showSearchFragment() {
        showFragment(new SearchFragment(), null, "KKBoxSearchFragment");
    }

    void showMyLibraryFragment() {
        showFragment(new MyLibraryFragment(), null, "KKBoxMyLibraryFragment");
    }

    void showRadioFragment() {
        showFragment(new RadioFragment(), null, "KKBoxRadioFragment");
    }

    void showFavoriteStationsFragment() {
        showFragment(new FavoriteStationsFragment(), null, "KKBoxFavoriteStationsFragment");
    }

    void showSettingsFragment() {
        showFragment(new SettingsFragment(), null, "KKBoxSettingsFragment");
    }

    void showPlaylistContentsFragment(Bundle extras) {
        showFragment(new PlaylistTracksFragment(), extras, "KKBoxPlaylistTracksFragment");
    }

    void showAlbumContentsFragment(Bundle extras) {
        showFragment(new AlbumTracksFragment(), extras, "KKBoxAlbumTracksFragment");
    }

    void showCollectedSongsFragment() {
        showFragment(new CollectedSongsFragment(), null, "KKBoxCollectedSongsFragment");
    }

    void showCollectedAlbumsFragment() {
        showFragment(new CollectedAlbumFragment(), null, "KKBoxCollectedAlbumFragment");
    }

    void showCollectedPlaylistsFragment() {
        showFragment(new CollectedPlaylistFragment(), null, "KKBoxCollectedPlaylistFragment");
    }

    void showMyPlaylistsFragment() {
        showFragment(new MyPlaylistsFragment(), null, "KKBoxMyPlaylistsFragment");
    }

    void showFeaturedFragment() {
        showFragment(new FeaturedFragment(), null, "KKBoxFeaturedFragment");
    }

    void showFeaturedPlaylistFragment(Bundle extras) {
        showFragment(new FeaturedPlaylistsFragment(), extras, "KKBoxFeaturedPlaylistsFragment");
    }

    void showChartsFragment() {
        showFragment(new ChartsFragment(), null, "KKBoxChartsFragment");
    }

    void showHitsFragment() {
        showFragment(new HitsFragment(), null, "KKBoxHitsFragment");
    }

    void showNewHitsFragment() {
        showFragment(new NewHitsFragment(), null, "KKBoxNewHitsFragment");
    }

    void showCategoryAlbumsFragment(Bundle extras) {
        showFragment(new AlbumCategoriesFragment(), extras, "KKBoxAlbumCategoriesFragment");
    }

    void showGenreStationFragment(Bundle extras) {
        showFragment(new GenreStationsFragment(), extras, "KKBoxGenreStationsFragment");
    }

    void showArtistContentsFragment(Bundle extras) {
        showFragment(new ArtistAlbumsFragment(), extras, "KKBoxArtistAlbumsFragment");
    }

    void showSearchAlbumsFragment(Bundle extras) {
        showFragment(new SearchAlbumsFragment(), extras, "KKBoxSearchAlbumsFragment");
    }

    void showSearchArtistFragment(Bundle extras) {
        showFragment(new SearchArtistsFragment(), extras, "KKBoxSearchArtistsFragment");
    }

    void showSearchPlaylistFragment(Bundle extras) {
        showFragment(new SearchPlaylistsFragment(), extras, "KKBoxSearchPlaylistsFragment");
    }

    void showSearchTracksFragment(Bundle extras) {
        showFragment(new SearchTracksFragment(), extras, "KKBoxSearchTracksFragment");
    }

    // ---- now playing

    void showNowPlayingLoading() {
        showFragment(new NowPlayingLoadingFragment(), null, TAG_NOW_PLAYING_LOADING);
    }

    void showNowPlayingFragment(boolean cancelable, boolean station) {
        // Both now-playing tags are popped first, so a repeated request replaces the loading or
        // now-playing screen rather than stacking a second one.
        popTag(TAG_NOW_PLAYING_LOADING);
        popTag(TAG_NOW_PLAYING);
        Bundle args = new Bundle();
        args.putBoolean(PREFIX + "extra.cancellable", cancelable);
        // When station is true, the radio screen is shown; otherwise the track screen is.
        showFragment(station ? new RadioNowPlayingFragment() : new TrackNowPlayingFragment(), args, TAG_NOW_PLAYING);
    }

    void popNowPlaying() {
        popTag(TAG_NOW_PLAYING_LOADING);
        popTag(TAG_NOW_PLAYING);
    }

    /**
     * @param errorCode the message of a failed play request, or -1
     * @param errorEnum the service's error, or null
     */
    void onNowPlayingFailure(int errorCode, KKBoxErrorCode errorEnum) {
        popTag(TAG_NOW_PLAYING_LOADING);
        // A service error other than SUCCESS gets the error dialog. Otherwise a toast shows
        // errorCode when it is positive. For example, toErrorCode(UNSUPPORTED) gives
        // Unsupported_Service, while -1 or 0 falls back to Playback_Failed.
        if (errorEnum != null && errorEnum != KKBoxErrorCode.SUCCESS) {
            showErrorDialog(errorEnum, null);
        } else {
            Toast.makeText(this, errorCode > 0 ? errorCode : R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- dialogs and other calls

    void showErrorDialog(KKBoxErrorCode errorCode, Error error) {
        // A null code shows nothing, which is why authorize always sends a code.
        if (isFinishing() || errorCode == null) {
            return;
        }
        Bundle args = new Bundle();
        // The code and its detail travel as serializable arguments, so the fragment framework can
        // rebuild the dialog after recreation.
        args.putSerializable(PREFIX + "extra.error_code", errorCode);
        args.putSerializable(PREFIX + "error", error);
        ErrorDialogFragment dialog = new ErrorDialogFragment();
        dialog.setArguments(args);
        dialog.show(fragmentManager, "KKBoxErrorDialog");
    }

    void showAlertDialog(Bundle extras) {
        if (isFinishing()) {
            return;
        }
        KKBoxDialogs dialog = new KKBoxDialogs();
        // The broadcast's extras become the dialog's arguments unchanged, so the sender decides
        // what the alert contains.
        dialog.setArguments(extras);
        dialog.show(fragmentManager, "KKBoxAlertDialog");
    }

    void showSavedPresetDialog(PlaybackSource source, String albumArtUrl, int serviceIconRes, String title, String subText) {
        if (isFinishing()) {
            return;
        }
        SavePresetDialogFragment.newInstance(source, albumArtUrl, serviceIconRes, title, subText)
                .show(fragmentManager, "KKBox.SavedPresetsAlertDialogFragmentTag");
    }

    /** An expired account gets the renew screen; a trial account is told and goes on to the menu. */
    void showAccountExpiredWarning(Bundle extras) {
        // The flag defaults to false, so a broadcast without extras takes the toast-and-menu path.
        if (extras != null && extras.getBoolean(PREFIX + "is_account_expired", false)) {
            showRootFragment(new RenewSubscriptionFragment(), "KKBoxRenewSubscriptionFragment");
        } else {
            Toast.makeText(this, R.string.Subscription_Expired_Description, Toast.LENGTH_LONG).show();
            showMainMenu();
        }
    }

    void onLoadFailed(Intent intent) {
        // This action carries its code under "extra.error_code", while login_fail uses
        // "error_code_enum". A sender must use the key its action is read with. A missing or
        // SUCCESS code gives only the Load_Failure toast.
        KKBoxErrorCode errorCode = (KKBoxErrorCode) intent.getSerializableExtra(PREFIX + "extra.error_code");
        if (errorCode != null && errorCode != KKBoxErrorCode.SUCCESS) {
            showErrorDialog(errorCode, (Error) intent.getSerializableExtra(PREFIX + "error"));
        } else {
            Toast.makeText(this, R.string.Load_Failure, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens the service's own app when it is installed. */
    void launchKKBoxApp() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and then nothing opens.
        Intent launch = getPackageManager().getLaunchIntentForPackage(KKBoxManager.getInstance().getKKBoxPackageName());
        if (launch != null) {
            startActivity(launch);
        }
    }

    void signOut() {
        // The session is cleared first, then every back-stack entry, so the sign-in form opens
        // over an emptied stack.
        KKBoxManager.getInstance().clearSession();
        prepareFragmentLaunch();
        showLoginFragment();
    }

    /** Called on the way back to the app's main screen, before this activity finishes. */
    void onNavigateBackToMainMenu() {
        // Only the back stack is emptied here. This method does not finish the activity.
        prepareFragmentLaunch();
    }
}
