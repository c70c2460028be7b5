/*
 * The Tidal screen host. It shows the sign-in screen or the main menu, and every screen, dialog and
 * sign-in step that the Tidal fragments ask for through local broadcasts, which
 * TidalBroadcastReceiver hands to the methods here. Broadcasts that arrive before the activity is
 * resumed wait in the view model's pendingIntents list and are sent again in onResume.
 */
package com.solrovia.playfi.tidal.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.tidal.ArtistFilterUrl;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.tidal.results.ArtistViewModel;
import com.solrovia.playfi.tidal.ui.artist.ArtistAlbumsFragment;
import com.solrovia.playfi.tidal.ui.artist.ArtistContentsFragment;
import com.solrovia.playfi.tidal.ui.artist.ArtistTracksFragment;
import com.solrovia.playfi.tidal.ui.discovery.DiscoveryFragment;
import com.solrovia.playfi.tidal.ui.genres.GenreAlbumsFragment;
import com.solrovia.playfi.tidal.ui.genres.GenreDetailFragment;
import com.solrovia.playfi.tidal.ui.genres.GenrePlaylistsFragment;
import com.solrovia.playfi.tidal.ui.genres.GenreTracksFragment;
import com.solrovia.playfi.tidal.ui.genres.GenresMainFragment;
import com.solrovia.playfi.tidal.ui.login.LaunchFragment;
import com.solrovia.playfi.tidal.ui.mymusic.MyMusicFragment;
import com.solrovia.playfi.tidal.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.tidal.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.tidal.ui.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.tidal.ui.rising.RisingFragment;
import com.solrovia.playfi.tidal.ui.search.SearchAlbumsFragment;
import com.solrovia.playfi.tidal.ui.search.SearchArtistsFragment;
import com.solrovia.playfi.tidal.ui.search.SearchFragment;
import com.solrovia.playfi.tidal.ui.search.SearchPlaylistsResultFragment;
import com.solrovia.playfi.tidal.ui.search.SearchTracksResultFragment;
import com.solrovia.playfi.tidal.ui.settings.SettingsFragment;
import com.solrovia.playfi.tidal.ui.settings.StreamQualityDialogFragment;
import com.solrovia.playfi.tidal.ui.whatsnew.TidalWhatsNewTracksSlidingTabFragment;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewAlbumsTabFragment;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewFragment;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewPlaylistsTabFragment;

import java.util.ArrayList;

/**
 * Activity of the Tidal music service.
 */
public class TidalActivity extends PlayFiAppCompatActivityWithMasterVolume {

    private static final String EXTRA = "com.solrovia.playfi.tidal.extra.";
    private static final String TAG_MAIN_MENU = "TidalMainMenuFragment";
    private static final String TAG_LAUNCH = "TidalLaunchFragment";
    private static final String TAG_NOW_PLAYING = "TidalNowPlayingFragment";
    private static final String TAG_NOW_PLAYING_LOADING = "TidalNowPlayingLoadingFragment";
    private static final String TAG_NOW_PLAYING_QUEUE = "TidalNowPlayingQueueFragment";
    private static final String TAG_ALERT = "TidalAlertDialog";

    /** The actions that TidalBroadcastReceiver handles. */
    private static final String[] ACTIONS = {"login_fail", "auth_code_received", "login_success", "change_login",
            "launch_webview_login", "log_out_success", "search_fragment", "search_tracks_fragment",
            "search_artists_fragment", "search_albums_fragment", "search_playlists_fragment", "my_music_fragment",
            "rising_fragment", "discovery_fragment", "whats_new_fragment", "whats_new_playlists_fragment",
            "whats_new_albums_fragment", "whats_new_tracks_fragment", "playlists_main_fragment", "playlists_fragment",
            "genres_main_fragment", "genres_fragment", "genres_playlists_fragment", "genres_albums_fragment",
            "genres_tracks_fragment", "my_music_add_to_playlist_dialog_fragment", "add_to_playlist_success",
            "show_track_info_dialog_fragment", "show_wifi_streaming_fragment", "playlist_contents_fragment",
            "playlist_contents_edit_fragment", "album_contents_fragment", "my_music_playlist_task_dialog_fragment",
            "delete_playlist_track_success", "delete_playlist_concurrent_fail", "playlist_not_found",
            "reorder_playlist_success", "pop_playlist_edit_fragment", "artist_contents_fragment",
            "artist__tracks_contents_fragment", "artist_albums_contents_fragment", "settings_fragment", "log_out",
            "now_playing_progress_fragment", "now_playing_fragment", "now_playing_queue_fragment",
            "pop_now_playing_fragment", "pop_now_playing_queue_fragment", "pop_now_playing_and_queue_fragment",
            "now_playing_failure", "show_progress_dialog", "hide_progress_dialog", "launch_alert_dialog_intent_action",
            "launch_load_failure_intent_action", "navigate_back_to_subscription_screen",
            "navigate_back_to_login_screen", "navigate_back_to_main_menu", "show_saved_preset_dialog"};

    /** Set in onResume and cleared in onPause; until then the receiver queues what it gets. */
    boolean isReady;

    private FragmentManager fragmentManager;
    private LocalBroadcastManager localBroadcastManager;
    private TidalBroadcastReceiver receiver;
    private ProgressDialog progressDialog;

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ArtistViewModel.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        fragmentManager = getSupportFragmentManager();
        ArtistViewModel vm = (ArtistViewModel) viewModel;
        if (vm.pendingIntents == null) {
            vm.pendingIntents = new ArrayList<>();
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new TidalBroadcastReceiver(this);
        localBroadcastManager.registerReceiver(receiver, actionFilter("com.solrovia.playfi.tidal.", ACTIONS));

        if (savedInstanceState == null) {
            if (com.solrovia.playfi.sdk.tidal.TidalManager.getInstance().isLoggedIn()) {
                showRootFragment(new TidalMainMenuFragment(), TAG_MAIN_MENU);
            } else {
                showRootFragment(new LaunchFragment(), TAG_LAUNCH);
            }
            showLaunchError(getIntent().getExtras());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showLaunchError(intent.getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isReady = true;
        ArtistViewModel vm = (ArtistViewModel) viewModel;
        ArrayList<Intent> pending = new ArrayList<>(vm.pendingIntents);
        vm.pendingIntents.clear();
        for (Intent intent : pending) {
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    protected void onPause() {
        isReady = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        localBroadcastManager.unregisterReceiver(receiver);
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!popBackStackEntry()) {
            super.onBackPressed();
        }
    }

    /**
     * A playback error that the application hands over when it opens this screen.
     */
    private void showLaunchError(Bundle extras) {
        if (extras != null && extras.getBoolean("TidalLaunchedErrorDialogExternally", false)) {
            TidalResultCode code = (TidalResultCode) extras.getSerializable("com.solrovia.playfi.sdk.tidal.error_enum");
            String message = extras.getString("com.solrovia.playfi.sdk.tidal.error_message");
            showAlert(getString(R.string.Tidal), message != null ? message : String.valueOf(code), TidalDialogs.TidalErrorType.GENERAL_ERROR);
            com.solrovia.playfi.sdk.tidal.TidalSessionState.getInstance().clearError();
        }
    }

    /**
     * Whether Tidal is playing on the current zone.
     */
    public boolean isPlaybackActive() {
        return com.solrovia.playfi.sdk.tidal.TidalManager.getInstance().isStreaming();
    }

    /**
     * The message that a failed play request shows.
     */
    public static int getErrorCode(PlayerError error) {
        if (error == null) {
            return R.string.Playback_Failed;
        }
        switch (error) {
            case UNSUPPORTED:
                return R.string.Unsupported_Service;
            case PLAYER_IS_BUSY:
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
            default:
                return R.string.Playback_Failed;
        }
    }

    // ---- screens

    private void showFragment(Fragment fragment, String tag) {
        if (isFinishing()) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    private void showFragment(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        showFragment(fragment, fragment.getClass().getSimpleName());
    }

    private static Bundle genreArgs(Genre genre) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA + "genre_object", genre);
        return args;
    }

    private static Bundle queryArgs(String query) {
        Bundle args = new Bundle();
        args.putString(EXTRA + "search_query", query);
        return args;
    }

    private static Bundle artistArgs(long artistId, String imageUrl, String name) {
        Bundle args = new Bundle();
        args.putLong(EXTRA + "artist_id", artistId);
        args.putString(EXTRA + "artist_image_url", imageUrl);
        args.putString(EXTRA + "artist_name", name);
        return args;
    }

    void showSearchFragment() {
        showFragment(new SearchFragment(), "TidalSearchFragment");
    }

    static void searchTracks(TidalActivity activity, String query) {
        activity.showFragment(new SearchTracksResultFragment(), queryArgs(query));
    }

    static void searchArtists(TidalActivity activity, String query) {
        activity.showFragment(new SearchArtistsFragment(), queryArgs(query));
    }

    static void searchAlbums(TidalActivity activity, String query) {
        activity.showFragment(new SearchAlbumsFragment(), queryArgs(query));
    }

    static void searchPlaylists(TidalActivity activity, String query) {
        activity.showFragment(new SearchPlaylistsResultFragment(), queryArgs(query));
    }

    void showMyMusicFragment() {
        showFragment(new MyMusicFragment(), "TidalMyMusicFragment");
    }

    void showRisingFragment() {
        showFragment(new RisingFragment(), "TidalRisingFragment");
    }

    void showDiscoveryFragment() {
        showFragment(new DiscoveryFragment(), "TidalDiscoveryFragment");
    }

    void showWhatsNewFragment() {
        showFragment(new WhatsNewFragment(), "TidalWhatsNewFragment");
    }

    void showWhatsNewPlaylistsFragment() {
        showFragment(new WhatsNewPlaylistsTabFragment(), "TidalWhatsNewPlaylistsFragment");
    }

    void showWhatsNewAlbumsFragment() {
        showFragment(new WhatsNewAlbumsTabFragment(), "TidalWhatsNewAlbumsFragment");
    }

    void showWhatsNewTracksFragment() {
        showFragment(new TidalWhatsNewTracksSlidingTabFragment(), "TidalWhatsNewTracksFragment");
    }

    /**
     * The moods: the genre list, whose genres lead to their playlists.
     */
    void showPlaylistsMainFragment() {
        showFragment(new GenresMainFragment(), "TidalPlaylistsMainFragment");
    }

    static void showPlaylistsFragment(TidalActivity activity, Genre genre) {
        activity.showFragment(new GenrePlaylistsFragment(), genreArgs(genre));
    }

    void showGenresMainFragment() {
        showFragment(new GenresMainFragment(), "TidalGenresMainFragment");
    }

    static void showGenresFragment(TidalActivity activity, Genre genre) {
        activity.showFragment(new GenreDetailFragment(), genreArgs(genre));
    }

    static void showGenresPlaylistsFragment(TidalActivity activity, Genre genre) {
        activity.showFragment(new GenrePlaylistsFragment(), genreArgs(genre));
    }

    static void showGenresAlbumsFragment(TidalActivity activity, Genre genre) {
        activity.showFragment(new GenreAlbumsFragment(), genreArgs(genre));
    }

    static void showGenresTracksFragment(TidalActivity activity, Genre genre) {
        activity.showFragment(new GenreTracksFragment(), genreArgs(genre));
    }

    static void showAlbumContentsFragment(TidalActivity activity, long albumId, String imageUrl, String albumName,
                                          String artistName, boolean forceShowNowPlayingFooter) {
        Bundle args = new Bundle();
        args.putLong(EXTRA + "album_id", albumId);
        args.putString(EXTRA + "album_image_url", imageUrl);
        args.putString(EXTRA + "album_name", albumName);
        args.putString(EXTRA + "artist_name", artistName);
        args.putBoolean(EXTRA + "force_show_now_playing_footer", forceShowNowPlayingFooter);
        activity.showFragment(new TidalAlbumContentsFragment(), args);
    }

    static void showArtistContentsFragment(TidalActivity activity, long artistId, String imageUrl, String name,
                                           boolean forceShowNowPlayingFooter) {
        Bundle args = artistArgs(artistId, imageUrl, name);
        args.putBoolean(EXTRA + "force_show_now_playing_footer", forceShowNowPlayingFooter);
        activity.showFragment(new ArtistContentsFragment(), args);
    }

    static void showArtistTracksContentsFragment(TidalActivity activity, long artistId, String imageUrl, String name) {
        activity.showFragment(new ArtistTracksFragment(), artistArgs(artistId, imageUrl, name));
    }

    static void showArtistAlbumsContentsFragment(TidalActivity activity, long artistId, String imageUrl, String name,
                                                 ArtistFilterUrl filterUrl) {
        Bundle args = artistArgs(artistId, imageUrl, name);
        args.putSerializable(EXTRA + "artist_filter_url", filterUrl);
        activity.showFragment(new ArtistAlbumsFragment(), args);
    }

    /**
     * A playlist's tracks are played from its row's menu; there is no screen of them, so the
     * playlist's name is shown.
     */
    static void showPlaylistContentsFragment(TidalActivity activity, String uuid, String name, String imageUrl,
                                             boolean isUserPlaylist) {
        if (uuid == null) {
            activity.onPlaylistNotFound();
            return;
        }
        Bundle args = new Bundle();
        args.putString(EXTRA + "playlist_uuid", uuid);
        args.putString(EXTRA + "playlist_name", name);
        args.putString(EXTRA + "playlist_image_url", imageUrl);
        activity.showFragment(new TidalPlaylistContentsFragment(), args);
    }

    static void showPlaylistContentsEditFragment(TidalActivity activity, String uuid, String name, String imageUrl) {
        showPlaylistContentsFragment(activity, uuid, name, imageUrl, true);
    }

    void popPlaylistEditFragment() {
        fragmentManager.popBackStack();
    }

    void showSettingsFragment() {
        showFragment(new SettingsFragment(), "TidalSettingsFragment");
    }

    void showWifiStreamingFragment() {
        new StreamQualityDialogFragment().show(fragmentManager, "TidalStreamQualityDialog");
    }

    void showTrackInfoDialog(String trackId, String trackName) {
        Bundle args = new Bundle();
        args.putString(EXTRA + "track_id", trackId);
        args.putString(EXTRA + "track_name", trackName);
        TrackInfoDialogFragment fragment = new TrackInfoDialogFragment();
        fragment.setArguments(args);
        showFragment(fragment, "TidalTrackInfoFragment");
    }

    static void showAddToPlaylistDialog(TidalActivity activity, String trackId, String trackName, int isAlbum) {
        Toast.makeText(activity, trackName, Toast.LENGTH_SHORT).show();
    }

    static void onAddToPlaylistSuccess(TidalActivity activity, String trackName, String playlistName) {
        Toast.makeText(activity, trackName + " \u2192 " + playlistName, Toast.LENGTH_SHORT).show();
    }

    void showPlaylistTaskDialog(int taskType, String title, String playlistUuid, String playlistName, String trackId,
                                String trackName, int trackPosition, String eTag) {
        showAlert(title, playlistName, null);
    }

    static void onDeletePlaylistTrackSuccess(TidalActivity activity, int position, String eTag) {
        com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getLibraryManager()
                .invalidate("MyMusicPlaylistsFragment", MyMusicTab.OWN.toString());
    }

    void onDeletePlaylistConcurrentFail() {
        Toast.makeText(this, R.string.Load_Failure, Toast.LENGTH_SHORT).show();
    }

    void onPlaylistNotFound() {
        Toast.makeText(this, R.string.Tidal_Cannot_Find_Playlist, Toast.LENGTH_SHORT).show();
    }

    static void onReorderPlaylistSuccess(TidalActivity activity, String[] trackIds) {
        com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getLibraryManager()
                .invalidate("MyMusicPlaylistsFragment", MyMusicTab.OWN.toString());
    }

    // ---- now playing

    void showNowPlayingProgressFragment() {
        showFragment(new NowPlayingLoadingFragment(), TAG_NOW_PLAYING_LOADING);
    }

    void showNowPlayingFragment() {
        popTag(TAG_NOW_PLAYING_LOADING);
        if (fragmentManager.findFragmentByTag(TAG_NOW_PLAYING) == null) {
            showFragment(new NowPlayingFragment(), TAG_NOW_PLAYING);
        }
    }

    void showNowPlayingQueueFragment() {
        showFragment(new NowPlayingQueueFragment(), TAG_NOW_PLAYING_QUEUE);
    }

    protected void popNowPlayingFragment() {
        popTag(TAG_NOW_PLAYING_LOADING);
        popTag(TAG_NOW_PLAYING);
    }

    void popNowPlayingQueueFragment() {
        popTag(TAG_NOW_PLAYING_QUEUE);
    }

    void popNowPlayingFragmentStack() {
        popNowPlayingFragment();
    }

    static void handleNowPlayingFailure(TidalActivity activity, int errorCode, TidalException exception) {
        activity.popTag(TAG_NOW_PLAYING_LOADING);
        String message;
        if (exception != null) {
            message = exception.getError() != null ? exception.getError() : String.valueOf(exception.getErrorEnum());
        } else {
            message = activity.getString(errorCode > 0 ? errorCode : R.string.Playback_Failed);
        }
        activity.showAlert(activity.getString(R.string.Tidal), message, null);
    }

    // ---- dialogs

    void showProgressDialog() {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.Tidal_Loading_Contents));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showAlert(String title, String message, TidalDialogs.TidalErrorType type) {
        Bundle args = new Bundle();
        args.putString("alert_dialog_title", title);
        args.putString("alert_dialog_message", message);
        args.putString("alert_dialog_positive_button_text", getString(R.string.OK));
        if (type == null) {
            args.putString("alert_dialog_negative_button_text", getString(R.string.OK));
            args.remove("alert_dialog_positive_button_text");
        }
        args.putSerializable("alert_dialog_taskenum", type);
        launchAlertDialog(this, args);
    }

    static void launchAlertDialog(TidalActivity activity, Bundle extras) {
        if (activity.isFinishing()) {
            return;
        }
        DialogFragment old = (DialogFragment) activity.fragmentManager.findFragmentByTag(TAG_ALERT);
        if (old != null) {
            old.dismissAllowingStateLoss();
        }
        TidalDialogs dialog = new TidalDialogs();
        dialog.setArguments(extras);
        dialog.show(activity.fragmentManager, TAG_ALERT);
    }

    static void launchLoadFailure(TidalActivity activity, Bundle extras) {
        activity.hideProgressDialog();
        Toast.makeText(activity, R.string.Load_Failure, Toast.LENGTH_SHORT).show();
    }

    static void showSavedPresetDialog(TidalActivity activity, PlaybackSource source, String albumArtUrl,
                                      int serviceIconDrawableRes, String titleText, String subText) {
        SavePresetDialogFragment.newInstance(source, albumArtUrl, serviceIconDrawableRes, titleText, subText)
                .show(activity.fragmentManager, "Tidal.SavedPresetsAlertDialogFragmentTag");
    }

    // ---- sign in and out

    /**
     * The sign-in page of the service is not part of the app: a dialog asks for the user name and
     * password and signs in with them in the background.
     */
    static void launchWebviewLogin(final TidalActivity activity, Bundle extras) {
        activity.showSignInForm(false, activity::login);
    }

    private void login(final String userName, final String password) {
        showProgressDialog();
        final LocalBroadcastManager broadcaster = localBroadcastManager;
        new Thread(() -> {
            Intent result = new Intent();
            try {
                com.solrovia.playfi.sdk.tidal.TidalManager.getInstance().login(userName, password);
                result.setAction("com.solrovia.playfi.tidal.login_success");
            } catch (TidalException e) {
                result.setAction("com.solrovia.playfi.tidal.login_fail");
            }
            broadcaster.sendBroadcast(result);
        }, "TidalLogin").start();
    }

    static void handleAuthCodeReceived(TidalActivity activity, Bundle extras) {
        launchWebviewLogin(activity, extras);
    }

    static void handleLoginSuccess(TidalActivity activity, boolean isExpired, boolean isSuspended,
                                   boolean cannotStream, boolean presetLogin) {
        activity.hideProgressDialog();
        activity.showRootFragment(new TidalMainMenuFragment(), TAG_MAIN_MENU);
        if (isExpired || isSuspended || cannotStream) {
            activity.showAlert(activity.getString(R.string.Tidal), activity.getString(R.string.Unsupported_Service),
                    TidalDialogs.TidalErrorType.INVALID_SUBSCRIPTION);
        }
    }

    void handleLoginFailure() {
        hideProgressDialog();
        showAlert(getString(R.string.Sign_In), getString(R.string.Login_Failure), null);
    }

    void onChangeLogin() {
        logOut();
    }

    void logOut() {
        showProgressDialog();
        final LocalBroadcastManager broadcaster = localBroadcastManager;
        new Thread(() -> {
            com.solrovia.playfi.sdk.tidal.TidalManager.getInstance().logout();
            broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.tidal.log_out_success"));
        }, "TidalLogout").start();
    }

    void onLogOutSuccess() {
        hideProgressDialog();
        com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getLibraryManager().cleanup();
        showRootFragment(new LaunchFragment(), TAG_LAUNCH);
    }

    void navigateBackToSubscriptionScreen() {
        navigateBackToLoginScreen();
    }

    void navigateBackToLoginScreen() {
        showRootFragment(new LaunchFragment(), TAG_LAUNCH);
    }

    void navigateBackToMainMenu() {
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
