/*
 * The Qobuz screen host. It shows the sign-in screen or the main menu, and every screen and dialog
 * that the Qobuz fragments ask for through local broadcasts, which QobuzActivityReceiver hands to
 * the methods here. Broadcasts that arrive before the activity is resumed wait in the BrowseData
 * view model's intents list and are sent again in onResume.
 */
package com.solrovia.playfi.qobuz.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.qobuz.ui.dialog.PlaylistDialogFragment;
import com.solrovia.playfi.qobuz.ui.dialog.UserPlaylistsFragment;
import com.solrovia.playfi.qobuz.ui.favorites.FavoritesFragment;
import com.solrovia.playfi.qobuz.ui.login.LoadingFragment;
import com.solrovia.playfi.qobuz.ui.login.LoginFragment;
import com.solrovia.playfi.qobuz.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.qobuz.ui.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.qobuz.ui.nowplaying.QobuzNowPlayingFragment;
import com.solrovia.playfi.qobuz.ui.purchases.PurchasesFragment;
import com.solrovia.playfi.qobuz.ui.search.SearchAlbumsFragment;
import com.solrovia.playfi.qobuz.ui.search.SearchArtistsFragment;
import com.solrovia.playfi.qobuz.ui.search.SearchFragment2;
import com.solrovia.playfi.qobuz.ui.search.SearchPlaylistsFragment;
import com.solrovia.playfi.qobuz.ui.search.SearchTracksFragment;
import com.solrovia.playfi.qobuz.ui.settings.SettingsFragment;
import com.solrovia.playfi.qobuz.ui.settings.StreamingQualityFragment;
import com.solrovia.playfi.qobuz.viewmodel.BrowseData;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

import java.util.ArrayList;

/**
 * Activity of the Qobuz music service.
 */
public class QobuzActivity extends PlayFiAppCompatActivityWithMasterVolume {

    private static final String TAG = "QobuzActivity";
    /**
     * Every action in ACTIONS and every extra key read here starts with this, so "logout_success"
     * is broadcast as com.solrovia.playfi.qobuz.logout_success.
     */
    private static final String PREFIX = "com.solrovia.playfi.qobuz.";
    /**
     * These tags also name the back-stack entries, which popBackQobuzFragment pops by the same
     * string.
     */
    private static final String TAG_LOGIN = "QobuzLoginFragment";
    private static final String TAG_LOGIN_PROGRESS = "QobuzLoadingFragment";
    private static final String TAG_MAIN_MENU = "QobuzMainMenuFragment";
    private static final String TAG_NOW_PLAYING = "QobuzNowPlayingFragment";
    private static final String TAG_NOW_PLAYING_LOADING = "QobuzNowPlayingLoadingFragment";
    private static final String TAG_NOW_PLAYING_QUEUE = "QobuzNowPlayingQueueFragment";

    /** The actions that QobuzActivityReceiver handles. */
    private static final String[] ACTIONS = {"login_progress", "login_success", "log_out", "logout_success",
            "logout_failed", "login_fail", "discover_fragment", "favorites_fragment", "playlists_fragment",
            "purchases_fragment", "settings_fragment", "streaming_quality_fragment", "artist_contents_fragment",
            "album_contents_fragment", "recommended_albums_fragment", "search_fragment", "search_albums_fragment",
            "search_track_fragment", "search_artist_fragment", "search_playlist_fragment",
            "playlist_contents_fragment", "launch_alert_dialog", "pop_artist_contents", "pop_album_contents",
            "now_playing_loading_fragment", "now_playing_queue_fragment", "now_playing_fragment",
            "now_playing_failure", "pop_now_playing_and_queue", "navigate_back_to_main_menu", "renew_subscription",
            "renew_subscription_cancel", "add_to_playlist_dialogfragment", "add_to_playlist_success",
            "launch_playlist_task", "pop_playlist_contents", "playlist_contents_edit_fragment",
            "playlist_contents_edit_success", "playlist_contents_edit_failed", "pop_playlist_contents_edit",
            "featured_playlist_fragment", "load_failure_intent_action", "show_saved_preset_dialog"};

    /** Set in onResume and cleared in onPause; until then the receiver queues what it gets. */
    boolean isUiReady;

    final QobuzSession qobuzSession = QobuzSession.getInstance();

    /**
     * Set in onCreate; every show and pop method goes through it.
     */
    private FragmentManager fragmentManager;
    private LocalBroadcastManager localBroadcastManager;
    private QobuzActivityReceiver receiver;
    private RuntimePermissionsHelper permissionsHelper;

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // onCreate and onResume cast the superclass's viewModel to BrowseData, so this must stay
        // BrowseData.
        return BrowseData.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        fragmentManager = getSupportFragmentManager();
        // The navigator works on this activity's fragments until onDestroy attaches null.
        QobuzNavigator.getInstance().attach(fragmentManager);
        BrowseData data = (BrowseData) viewModel;
        // The list lives in the view model, so queued intents outlive a recreate. It is made only
        // once, and it must exist before onResume reads it.
        if (data.intents == null) {
            data.intents = new ArrayList<>();
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new QobuzActivityReceiver(this);
        // Registered from onCreate to onDestroy, so the receiver also hears broadcasts while the
        // activity is paused.
        localBroadcastManager.registerReceiver(receiver, actionFilter(PREFIX, ACTIONS));

        permissionsHelper = new RuntimePermissionsHelper(this, Manifest.permission.READ_PHONE_STATE,
                new QobuzPermissionListener(this), true, "com.solrovia.playfi.qobuz.QobuzActivity");
        if (savedInstanceState != null) {
            permissionsHelper.restoreState(savedInstanceState);
            // On a recreate the restored fragments stay as they are. Returning here keeps the
            // launch error and a new root screen from being shown a second time.
            return;
        }
        // The launch error goes up before the root screen is chosen.
        showLaunchError(getIntent().getExtras());
        // Without the permission the screen waits for QobuzPermissionListener.
        if (permissionsHelper.checkPermission(R.string.Runtime_Permission_Phone_State_Requirement)) {
            // When signed in, the main menu is shown at once. Otherwise the login screen gets the
            // launch intent's extras as its arguments.
            if (qobuzSession.isSignedIn()) {
                launchMainMenu();
            } else {
                launchLogin(getIntent().getExtras());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent. Only its launch error is
        // handled; the shown screen stays.
        setIntent(intent);
        showLaunchError(intent.getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isUiReady = true;
        BrowseData data = (BrowseData) viewModel;
        // The list is copied and cleared first, so it is empty again before anything is resent.
        // LocalBroadcastManager.sendBroadcast delivers later on the main thread, by which time
        // isUiReady is already true, so these intents are handled rather than queued again.
        ArrayList<Intent> pending = new ArrayList<>(data.intents);
        data.intents.clear();
        for (Intent intent : pending) {
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so broadcasts from here on are queued.
        isUiReady = false;
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that restoreState in onCreate gets it back on a recreate.
        permissionsHelper.saveState(outState);
    }

    @Override
    public void onDestroy() {
        // Unregistering and detaching the navigator leave nothing pointing at the destroyed
        // activity.
        localBroadcastManager.unregisterReceiver(receiver);
        QobuzNavigator.getInstance().attach(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The default back action runs only when popBackStackEntry returns false.
        if (!popBackStackEntry()) {
            super.onBackPressed();
        }
    }

    public RuntimePermissionsHelper getPermissionsHelper() {
        return permissionsHelper;
    }

    /**
     * The screen shown now.
     */
    public Fragment getParentFragment() {
        // The fragment in fragment_container, or null when none is there.
        return fragmentManager.findFragmentById(R.id.fragment_container);
    }

    /**
     * The code that a failed play request carries in its broadcast.
     */
    public static int toErrorCode(PlayerError error) {
        // null gives -1; any other error gives its ordinal, so the third PlayerError gives 2.
        // onNowPlayingFailure turns the number back into the error.
        return error == null ? -1 : error.ordinal();
    }

    /**
     * A playback error that the application hands over when it opens this screen.
     */
    private void showLaunchError(Bundle extras) {
        // Acts only when the extras set the flag. The error is cleared on QobuzManager after the
        // dialog is requested.
        if (extras != null && extras.getBoolean("QobuzLaunchedErrorDialogExternally", false)) {
            QobuzErrorCode code = (QobuzErrorCode) extras.getSerializable("com.solrovia.playfi.sdk.qobuz.error_enum");
            showError(String.valueOf(code));
            QobuzManager.getInstance().clearError();
        }
    }

    private void showError(String message) {
        Bundle args = new Bundle();
        args.putString("alert_dialog_title", getString(R.string.Qobuz_core));
        args.putString("alert_dialog_message", message);
        args.putString("alert_dialog_negative_button_text", getString(R.string.OK));
        // With GENERAL_ERROR neither button listener sends a broadcast, so the only button, the
        // negative OK, just closes the dialog.
        args.putSerializable("alert_dialog_taskenum", AlertDialogFragment.AlertDialogTask.GENERAL_ERROR);
        showAlertDialog(args);
    }

    // ---- fragments

    @Override
    protected void showRootFragment(Fragment fragment, String tag) {
        // Committing once state is saved would throw IllegalStateException, so the request is
        // dropped, not queued; showFragment and showDialog do the same.
        if (!isFinishing() && !fragmentManager.isStateSaved()) {
            super.showRootFragment(fragment, tag);
        }
    }

    private void showFragment(Fragment fragment, Bundle args, String tag) {
        if (isFinishing() || fragmentManager.isStateSaved()) {
            return;
        }
        fragment.setArguments(args);
        // replace swaps out the current screen, and addToBackStack names the entry with tag, so
        // back restores the screen before and popBackQobuzFragment(tag) can find it.
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, tag).addToBackStack(tag).commit();
    }

    private void showFragment(Fragment fragment, Bundle args) {
        // The tag is the class's simple name, such as "DiscoverFragment".
        showFragment(fragment, args, fragment.getClass().getSimpleName());
    }

    private void showDialog(DialogFragment dialog, Bundle args, String tag) {
        if (isFinishing() || fragmentManager.isStateSaved()) {
            return;
        }
        dialog.setArguments(args);
        // DialogFragment.show does not put the dialog on the back stack, so popBackQobuzFragment
        // does not remove it.
        dialog.show(fragmentManager, tag);
    }

    /**
     * Pops the screen with the given tag and all above it.
     */
    void popBackQobuzFragment(String tag) {
        if (!fragmentManager.isStateSaved()) {
            // POP_BACK_STACK_INCLUSIVE removes the named entry as well as every entry above it;
            // when state is saved, the pop is skipped.
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    // ---- sign in and out

    void launchMainMenu() {
        showRootFragment(new MainMenuFragment(), TAG_MAIN_MENU);
    }

    void launchLogin(Bundle extras) {
        LoginFragment login = new LoginFragment();
        login.setArguments(extras);
        showRootFragment(login, TAG_LOGIN);
    }

    void showLoginProgress() {
        // Put on the back stack under TAG_LOGIN_PROGRESS, so the success and failure paths can pop
        // it.
        showFragment(new LoadingFragment(), null, TAG_LOGIN_PROGRESS);
    }

    void onLoginSuccess(boolean renewSubscription, Bundle extras) {
        // The progress screen is popped first either way; then comes the renewal path or the main
        // menu.
        popBackQobuzFragment(TAG_LOGIN_PROGRESS);
        if (renewSubscription) {
            showRenewSubscription();
        } else {
            launchMainMenu();
        }
    }

    void onLoginFailed(Bundle extras) {
        popBackQobuzFragment(TAG_LOGIN_PROGRESS);
        // With no extras the code is null, and QobuzFactory.showLoginError gets it as it is.
        QobuzErrorCode code = extras == null ? null : (QobuzErrorCode) extras.getSerializable(PREFIX + "extra.login_fail_error_code");
        QobuzFactory.showLoginError(this, code);
    }

    void logOut() {
        qobuzSession.logout();
        // The action is one of ACTIONS, so this activity's own receiver hears it.
        Intent intent = new Intent(PREFIX + "logout_success");
        localBroadcastManager.sendBroadcast(intent);
    }

    void onLogoutSuccess(boolean renewSubscription) {
        // The login screen gets no arguments here.
        launchLogin(null);
    }

    void onLogoutFailed() {
        AppLog.warning(TAG, "sign out failed");
    }

    /**
     * The account has no active subscription: it is told, and signing in again is offered.
     */
    void showRenewSubscription() {
        // The steps run in this order: the session signs out, the error dialog is requested, then
        // the login screen becomes the root.
        qobuzSession.logout();
        showError(getString(R.string.Qobuz_Service_Unavailable));
        launchLogin(null);
    }

    void onRenewSubscriptionCancelled() {
        // Declining the renewal ends the whole Qobuz screen.
        finish();
    }

    // ---- browse

    void showDiscover() {
        showFragment(new DiscoverFragment(), null);
    }

    void showFavorites() {
        showFragment(new FavoritesFragment(), null);
    }

    void showPlaylists() {
        // Tagged "PlaylistsFragment", the name that onPlaylistEditSuccess and
        // onAddToPlaylistSuccess mark for refresh.
        showFragment(new UserPlaylistsFragment(), null, "PlaylistsFragment");
    }

    void showPurchases() {
        showFragment(new PurchasesFragment(), null);
    }

    void showSettings() {
        showFragment(new SettingsFragment(), null);
    }

    void showStreamingQuality() {
        showFragment(new StreamingQualityFragment(), null);
    }

    void showArtistContents(Bundle extras) {
        // The explicit tags here and below equal the simple class names, the same as the default
        // tag.
        showFragment(new ArtistContentsFragment(), extras, "ArtistContentsFragment");
    }

    void showAlbumContents(Bundle extras) {
        showFragment(new AlbumContentsFragment(), extras, "AlbumContentsFragment");
    }

    void showRecommendedAlbums(Bundle extras) {
        showFragment(new RecommendedAlbumsFragment(), extras);
    }

    void showFeaturedPlaylists() {
        showFragment(new FeaturedPlaylistsFragment(), null);
    }

    void showPlaylistContents(Bundle extras) {
        showFragment(new PlaylistContentsFragment(), extras, "PlaylistContentsFragment");
    }

    void showPlaylistContentsEdit(Bundle extras) {
        // The same dialog class as launchPlaylistTask; the tag and the extras tell the two apart.
        showDialog(new PlaylistDialogFragment(), extras, "PlaylistContentsEditFragment");
    }

    void onPlaylistEditSuccess(Bundle extras) {
        // Both screen tags are marked for refresh; nothing is popped or shown here.
        QobuzNavigator.getInstance().markForRefresh("PlaylistsFragment");
        QobuzNavigator.getInstance().markForRefresh("PlaylistContentsFragment");
    }

    void onPlaylistEditFailed() {
        showError(getString(R.string.Qobuz_Service_Unavailable));
    }

    // ---- search

    void showSearch() {
        showFragment(new SearchFragment2(), null);
    }

    void showSearchAlbums(Bundle extras) {
        showFragment(new SearchAlbumsFragment(), extras);
    }

    void showSearchTracks(Bundle extras) {
        showFragment(new SearchTracksFragment(), extras);
    }

    void showSearchArtists(Bundle extras) {
        showFragment(new SearchArtistsFragment(), extras);
    }

    void showSearchPlaylists(Bundle extras) {
        showFragment(new SearchPlaylistsFragment(), extras);
    }

    // ---- playlists

    void showAddToPlaylistDialog(Bundle extras) {
        // Shown as a back-stack screen, not a dialog, with its own tag so onAddToPlaylistSuccess
        // can pop it. It is the same class as showPlaylists uses, here given extras.
        showFragment(new UserPlaylistsFragment(), extras, "AddToPlaylistFragment");
    }

    void onAddToPlaylistSuccess(Bundle extras) {
        // The picker is popped first, then the screen tagged PlaylistsFragment is marked for
        // refresh.
        popBackQobuzFragment("AddToPlaylistFragment");
        QobuzNavigator.getInstance().markForRefresh("PlaylistsFragment");
    }

    void launchPlaylistTask(Bundle extras) {
        showDialog(new PlaylistDialogFragment(), extras, "PlaylistDialogFragment");
    }

    // ---- now playing

    void showNowPlayingLoading() {
        showFragment(new NowPlayingLoadingFragment(), null, TAG_NOW_PLAYING_LOADING);
    }

    void showNowPlaying(boolean cancelable) {
        // The loading screen is popped first, so back from now playing skips it.
        popBackQobuzFragment(TAG_NOW_PLAYING_LOADING);
        Bundle args = new Bundle();
        // The key is spelled "cancellable"; the now playing screen must read the same key.
        args.putBoolean(PREFIX + "extra.cancellable", cancelable);
        showFragment(new QobuzNowPlayingFragment(), args, TAG_NOW_PLAYING);
    }

    void showNowPlayingQueue() {
        showFragment(new NowPlayingQueueFragment(), null, TAG_NOW_PLAYING_QUEUE);
    }

    void popNowPlayingAndQueue() {
        // The inclusive pop also removes a queue screen opened above now playing.
        popBackQobuzFragment(TAG_NOW_PLAYING);
    }

    void onNowPlayingFailure(int failureCode, QobuzErrorCode errorCode) {
        popBackQobuzFragment(TAG_NOW_PLAYING_LOADING);
        PlayerError[] errors = PlayerError.values();
        // A QobuzErrorCode wins. Otherwise failureCode is read as a PlayerError ordinal, the form
        // toErrorCode gives it, so 2 shows the third PlayerError. A number out of range, such as
        // -1, is shown as the number itself.
        String message = errorCode != null ? errorCode.toString()
                : failureCode >= 0 && failureCode < errors.length ? errors[failureCode].toString() : String.valueOf(failureCode);
        showError(message);
    }

    void showSavedPresetDialog(PlaybackSource source, String albumArtUrl, int serviceIconResId, String titleText, String subText) {
        // newInstance builds the dialog's arguments; showDialog sets them again unchanged.
        SavePresetDialogFragment dialog = SavePresetDialogFragment.newInstance(source, albumArtUrl, serviceIconResId, titleText, subText);
        showDialog(dialog, dialog.getArguments(), "Qobuz.SavedPresetsAlertDialogFragmentTag");
    }

    // ---- dialogs and failures

    void showAlertDialog(Bundle extras) {
        // Every alert dialog uses this one tag.
        showDialog(new AlertDialogFragment(), extras, "QobuzAlertDialog");
    }

    void onLoadFailure(Intent intent) {
        // A missing code falls back to the service-unavailable text, and the failure is shown as a
        // short toast, not a dialog.
        QobuzErrorCode code = (QobuzErrorCode) intent.getSerializableExtra(PREFIX + "extra.error_code_enum");
        Toast.makeText(this, code != null ? code.toString() : getString(R.string.Qobuz_Service_Unavailable), Toast.LENGTH_SHORT).show();
    }
}
