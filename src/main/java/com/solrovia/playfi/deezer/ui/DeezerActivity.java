/*
 * The Deezer screen host. It asks the user to sign in when no one is, shows the main menu, and
 * every screen and dialog that the Deezer fragments ask for through local broadcasts: the launch
 * actions carry the new screen's arguments as their extras. Broadcasts that arrive while the
 * activity is paused are sent again in onResume.
 */
package com.solrovia.playfi.deezer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.deezer.ui.artist.ArtistAlbumsFragment;
import com.solrovia.playfi.deezer.ui.artist.ArtistTracksFragment;
import com.solrovia.playfi.deezer.ui.artist.SimilarArtistsFragment;
import com.solrovia.playfi.deezer.ui.charts.ChartsPagerFragment;
import com.solrovia.playfi.deezer.ui.favorites.FavoritesTabsFragment;
import com.solrovia.playfi.deezer.ui.favorites.RadioCategoriesFragment;
import com.solrovia.playfi.deezer.ui.favorites.RadioCategoryContentsFragment;
import com.solrovia.playfi.deezer.ui.myalbums.FavoriteAlbumsFragment;
import com.solrovia.playfi.deezer.ui.mymp3.MyMp3Fragment;
import com.solrovia.playfi.deezer.ui.nowplaying.DeezerRadioFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.deezer.ui.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.deezer.ui.playlists.MyPlaylistsFragment;
import com.solrovia.playfi.deezer.ui.playlists.PlaylistContentsFragment;
import com.solrovia.playfi.deezer.ui.search.DeezerSearchFragment;
import com.solrovia.playfi.deezer.ui.settings.DeezerSettingsFragment;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.util.ArrayList;

/**
 * Activity of the Deezer music service.
 */
public class DeezerActivity extends PlayFiAppCompatActivityWithMasterVolume {

    /**
     * Each action this activity receives is this prefix followed by one entry of ACTIONS. handle
     * strips the prefix again to choose its case.
     */
    private static final String PREFIX = "com.solrovia.playfi.deezer.";
    private static final String TAG_MAIN_MENU = "DeezerMainMenuFragment";
    /**
     * The track and radio now-playing screens share this tag.
     */
    private static final String TAG_NOW_PLAYING = "DeezerNowPlayingFragment";
    private static final String TAG_NOW_PLAYING_LOADING = "DeezerNowPlayingLoadingFragment";
    private static final String TAG_QUEUE = "DeezerNowPlayingQueueFragment";

    /**
     * Suffixes registered with PREFIX through actionFilter. A suffix missing from this list is
     * never received, and a received suffix with no case in handle falls to the default and is
     * ignored.
     */
    private static final String[] ACTIONS = {"launch_explore_fragment", "launch_charts_fragment", "launch_radio_category",
            "launch_radio_channels", "launch_favorite_channels", "launch_my_playlists", "launch_my_albums",
            "launch_my_mp3", "launch_settings_fragment", "launch_artist_tracks", "launch_artist_albums",
            "launch_similar_artists", "search_fragment", "playlist_contents_fragment", "album_contents_fragment",
            "now_playing_progress_fragment", "now_playing_tracks_fragment", "now_playing_radio_fragment",
            "now_playing_queue_fragment", "pop_now_playing_queue_fragment", "now_playing_failure",
            "launch_alert_dialog", "on_load_failure", "log_out", "show_saved_preset_dialog", "skip_limit_reached",
            "add_to_playlist_success", "add_to_playlist_failure"};

    private FragmentManager fragmentManager;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Broadcasts received while not resumed, kept in arrival order. LocalBroadcastManager delivers
     * on the main thread, the same thread as onResume and onPause, so this list and the flag below
     * are only used from that thread.
     */
    private final ArrayList<Intent> pendingIntents = new ArrayList<>();
    /**
     * True from onResume to onPause; it decides whether a broadcast is handled at once or queued.
     */
    private boolean resumed;

    /**
     * Queuing while paused keeps the fragment commits in handle from running after the state may
     * have been saved, since commit throws at that point.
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
        // Registered here and removed only in onDestroy, so broadcasts that arrive while the
        // activity is paused or stopped still reach the receiver and wait in the queue.
        localBroadcastManager.registerReceiver(receiver, actionFilter(PREFIX, ACTIONS));
        DeezerSingleton.getInstance().init(this);
        // Reports each fragment to the shared navigator by its tag as it resumes or pauses.
        // Passing false leaves out child fragments, so only this manager's own fragments are
        // reported.
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                DeezerSingleton.getInstance().getNavigator().setFragmentShown(f.getTag(), true);
            }

            @Override
            public void onFragmentPaused(FragmentManager fm, Fragment f) {
                DeezerSingleton.getInstance().getNavigator().setFragmentShown(f.getTag(), false);
            }
        }, false);

        // Runs only on first creation, because after recreation the fragment manager restores the
        // back stack itself and a second main menu would be stacked. For the same reason the
        // sign-in prompt and the launch error show once, not after every rotation.
        if (savedInstanceState == null) {
            showRootFragment(new DeezerMainMenuFragment(), TAG_MAIN_MENU);
            if (!DeezerManager.getInstance().isLoggedIn()) {
                showSignIn();
            }
            showLaunchError(getIntent().getExtras());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent. An activity brought back to the
        // front shows its launch error here, since onCreate does not run again.
        setIntent(intent);
        showLaunchError(intent.getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The queue is copied and cleared before handling, so the loop works over a fixed snapshot
        // and handles each queued broadcast once, in arrival order.
        ArrayList<Intent> pending = new ArrayList<>(pendingIntents);
        pendingIntents.clear();
        for (Intent intent : pending) {
            handle(intent);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so that any broadcast from this point is queued.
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
        // popBackStackEntry is tried first, and super.onBackPressed runs only when it returns
        // false.
        if (!popBackStackEntry()) {
            super.onBackPressed();
        }
    }

    /**
     * The message that a failed play request shows.
     */
    public static int getErrorCode(PlayerError error) {
        // Returns a string resource id. Only UNSUPPORTED gets its own message; any other error,
        // including null, gets the playback failure text.
        if (error == PlayerError.UNSUPPORTED) {
            return R.string.Unsupported_Service;
        }
        return R.string.Playback_Failed;
    }

    private void showLaunchError(Bundle extras) {
        // Only extras whose flag is true raise the dialog; a missing flag reads as false and null
        // extras are skipped.
        if (extras != null && extras.getBoolean("DeezerLaunchedErrorDialogExternally", false)) {
            DeezerErrorCode code = (DeezerErrorCode) extras.getSerializable("com.solrovia.playfi.sdk.deezer.error_enum");
            // The message is String.valueOf of the error code, which also copes with a missing
            // code. The data manager's error is cleared once the dialog has been raised.
            showMessage(getString(R.string.Deezer_core), String.valueOf(code));
            com.solrovia.playfi.sdk.deezer.DeezerDataManager.getInstance().clearError();
        }
    }

    private void showMessage(String title, String message) {
        // No dialog is built while the activity is finishing, since its window is going away.
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.OK, null).show();
        }
    }

    // ---- screens

    private void showFragment(Fragment fragment, Bundle args, String tag) {
        // Requests that arrive while finishing are dropped instead of being committed to a
        // fragment manager that is being torn down.
        if (isFinishing()) {
            return;
        }
        // Uses an empty bundle when no extras came, so every screen can read its arguments without
        // a null check.
        fragment.setArguments(args != null ? args : new Bundle());
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, tag);
        // Each screen replaces the one in fragment_container and becomes a back-stack entry named
        // by its tag. Back then returns to the previous screen, and the pops by tag below can find
        // the entry.
        ft.addToBackStack(tag);
        ft.commit();
    }

    private void handle(Intent intent) {
        String action = intent.getAction();
        // Actions without the prefix are ignored. For the rest, substring leaves the suffix; for
        // example, the prefix followed by launch_my_mp3 becomes launch_my_mp3 and opens
        // MyMp3Fragment.
        if (action == null || !action.startsWith(PREFIX)) {
            return;
        }
        Bundle extras = intent.getExtras();
        switch (action.substring(PREFIX.length())) {
            // Both of these actions open the radio categories screen.
            case "launch_explore_fragment":
            case "launch_radio_category":
                showFragment(new RadioCategoriesFragment(), extras, "RadioCategoriesFragment");
                break;
            case "launch_charts_fragment":
                showFragment(new ChartsPagerFragment(), extras, "ChartsPagerFragment");
                break;
            case "launch_radio_channels":
                showFragment(new RadioCategoryContentsFragment(), extras, "RadioCategoryContentsFragment");
                break;
            case "launch_favorite_channels":
                showFragment(new FavoritesTabsFragment(), extras, "FavoritesTabsFragment");
                break;
            case "launch_my_playlists":
                showFragment(new MyPlaylistsFragment(), extras, "FavoritePlaylistsFragment");
                break;
            case "launch_my_albums":
                showFragment(new FavoriteAlbumsFragment(), extras, "FavoriteAlbumsFragment");
                break;
            case "launch_my_mp3":
                showFragment(new MyMp3Fragment(), extras, "MyMp3Fragment");
                break;
            case "launch_settings_fragment":
                showFragment(new DeezerSettingsFragment(), extras, "DeezerSettingsFragment");
                break;
            case "launch_artist_tracks":
                showFragment(new ArtistTracksFragment(), extras, "ArtistTracksFragment");
                break;
            case "launch_artist_albums":
                showFragment(new ArtistAlbumsFragment(), extras, "ArtistAlbumsFragment");
                break;
            case "launch_similar_artists":
                showFragment(new SimilarArtistsFragment(), extras, "SimilarArtistsFragment");
                break;
            case "search_fragment":
                showFragment(new DeezerSearchFragment(), extras, "DeezerSearchFragment");
                break;
            case "playlist_contents_fragment":
                showFragment(new PlaylistContentsFragment(), extras, "PlaylistContentsFragment");
                break;
            case "album_contents_fragment":
                showFragment(new ArtistAlbumsFragment(), extras, "AlbumContentsFragment");
                break;
            case "now_playing_progress_fragment":
                showFragment(new NowPlayingLoadingFragment(), extras, TAG_NOW_PLAYING_LOADING);
                break;
            case "now_playing_tracks_fragment":
                // The loading screen is popped by its tag before the now-playing screen is added.
                // The radio case below does the same, and both cases use TAG_NOW_PLAYING.
                popTag(TAG_NOW_PLAYING_LOADING);
                showFragment(new NowPlayingFragment(), extras, TAG_NOW_PLAYING);
                break;
            case "now_playing_radio_fragment":
                popTag(TAG_NOW_PLAYING_LOADING);
                showFragment(new DeezerRadioFragment(), extras, TAG_NOW_PLAYING);
                break;
            case "now_playing_queue_fragment":
                showFragment(new NowPlayingQueueFragment(), extras, TAG_QUEUE);
                break;
            case "pop_now_playing_queue_fragment":
                // Only pops the queue screen; nothing new is shown.
                popTag(TAG_QUEUE);
                break;
            case "now_playing_failure":
                popTag(TAG_NOW_PLAYING_LOADING);
                // A positive error_code extra is used as a string resource id for the message. A
                // missing extra reads as 0 and shows the playback failure text.
                int errorCode = intent.getIntExtra(PREFIX + "extra.error_code", 0);
                showMessage(getString(R.string.Deezer_core), getString(errorCode > 0 ? errorCode : R.string.Playback_Failed));
                break;
            case "launch_alert_dialog":
                // The broadcast's extras become the dialog's arguments unchanged.
                DeezerDialogTask dialog = new DeezerDialogTask();
                dialog.setArguments(extras);
                dialog.show(fragmentManager, "DeezerAlertDialog");
                break;
            case "on_load_failure":
                Toast.makeText(this, R.string.Load_Failure, Toast.LENGTH_SHORT).show();
                break;
            case "log_out":
                // After sign-out the main menu is made the root again and the sign-in form
                // follows, as on a first launch with no one signed in.
                showRootFragment(new DeezerMainMenuFragment(), TAG_MAIN_MENU);
                showSignIn();
                break;
            case "show_saved_preset_dialog":
                SavePresetDialogFragment preset = new SavePresetDialogFragment();
                preset.setArguments(extras);
                preset.show(fragmentManager, "Deezer.SavedPresetsAlertDialogFragmentTag");
                break;
            // Both cases show the same short playback failure toast.
            case "skip_limit_reached":
            case "add_to_playlist_failure":
                Toast.makeText(this, R.string.Playback_Failed, Toast.LENGTH_SHORT).show();
                break;
            case "add_to_playlist_success":
                // The toast text is the playlist_name extra under the prefix.
                Toast.makeText(this, intent.getStringExtra(PREFIX + "extra.playlist_name"), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    // ---- sign in

    /**
     * The service's own sign-in page is not part of the app: a dialog asks for the user name and
     * password and signs in with them in the background.
     */
    private void showSignIn() {
        // showSignInForm receives true and signIn as the callback that takes the entered name and
        // password.
        showSignInForm(true, this::signIn);
    }

    private void signIn(final String userName, final String password) {
        // login runs on its own thread named DeezerLogin, away from the main thread, and the
        // result is posted back with runOnUiThread.
        new Thread(() -> {
            DeezerErrorCode error = null;
            try {
                DeezerManager.getInstance().login(userName, password);
            } catch (DeezerException e) {
                // A DeezerException leaves its error enum in error; null means login returned
                // normally.
                error = e.getErrorEnum();
            }
            // Copied into a final local because the lambda below can only capture effectively
            // final variables, and error may be assigned twice.
            final DeezerErrorCode result = error;
            runOnUiThread(() -> {
                // The activity may have finished while login ran; in that case nothing is shown.
                if (isFinishing()) {
                    return;
                }
                // On success the main menu is made the root. On failure a toast appears and the
                // form opens again, so the user is asked until a login succeeds or the activity
                // ends.
                if (result == null) {
                    showRootFragment(new DeezerMainMenuFragment(), TAG_MAIN_MENU);
                } else {
                    Toast.makeText(this, R.string.Login_Failure, Toast.LENGTH_SHORT).show();
                    showSignIn();
                }
            });
        }, "DeezerLogin").start();
    }
}
