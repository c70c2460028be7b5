/*
 * The Rhapsody screen: the sign-in screen until the user is signed in, then the Rhapsody main
 * menu. The screens talk to it through local broadcasts: a sign-in shows the main menu, and load
 * and playback failures are told to the user. A playback error that the application hands over
 * when it opens this screen is shown once.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistFeaturedPostsFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistMenuFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistSimilarArtistsFragment;
import com.solrovia.playfi.rhapsody.ui.artist.ArtistTopTracksFragment;
import com.solrovia.playfi.rhapsody.ui.artist.RhapsodyArtistAlbumsFragment;
import com.solrovia.playfi.rhapsody.ui.featured.FeaturedFragment;
import com.solrovia.playfi.rhapsody.ui.genre.GenreBrowseFragment;
import com.solrovia.playfi.rhapsody.ui.genre.GenrePostsFragment;
import com.solrovia.playfi.rhapsody.ui.popular.PopularFragment;
import com.solrovia.playfi.rhapsody.ui.settings.RhapsodySettingsFragment;
import com.solrovia.playfi.rhapsody.ui.genre.GenreListFragment;
import com.solrovia.playfi.rhapsody.ui.genre.GenreNewReleasesFragment;
import com.solrovia.playfi.rhapsody.ui.genre.GenreStationsFragment;
import com.solrovia.playfi.rhapsody.ui.genre.GenreTopAlbumsFragment;
import com.solrovia.playfi.rhapsody.ui.genre.GenreTopArtistsFragment;
import com.solrovia.playfi.rhapsody.ui.genre.GenreTracksFragment;
import com.solrovia.playfi.rhapsody.ui.login.LoginFragment;
import com.solrovia.playfi.rhapsody.ui.newreleases.NewReleasesFragment;
import com.solrovia.playfi.rhapsody.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.rhapsody.ui.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.rhapsody.ui.nowplaying.RadioNowPlayingFragment;
import com.solrovia.playfi.rhapsody.ui.nowplaying.TrackNowPlayingFragment;
import com.solrovia.playfi.rhapsody.ui.radio.RadioFragment;
import com.solrovia.playfi.rhapsody.ui.search.SearchFragment2;
import com.solrovia.playfi.rhapsody.ui.userlibrary.AlbumLibraryFragment;
import com.solrovia.playfi.rhapsody.ui.userlibrary.ArtistAlbumsFragment;
import com.solrovia.playfi.rhapsody.ui.userlibrary.ArtistLibraryFragment;
import com.solrovia.playfi.rhapsody.ui.userlibrary.FavoriteTracksFragment;
import com.solrovia.playfi.rhapsody.ui.userlibrary.StationsFragment;
import com.solrovia.playfi.rhapsody.ui.userlibrary.MyMusicFragment;
import com.solrovia.playfi.rhapsody.ui.userlibrary.TracksFragment;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyManager;

/**
 * On the root screen the back stack is empty, so a back press closes the activity.
 */
public class RhapsodyActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * Fragment tags of the two root screens.
     */
    static final String TAG_LOGIN = "RhapsodyLoginFragment";
    static final String TAG_MAIN_MENU = "RhapsodyMainMenuFragment";

    /**
     * Every broadcast action this activity registers starts with this prefix. The back stack names
     * of opened screens are these full actions.
     */
    private static final String ACTION_PREFIX = "com.solrovia.playfi.rhapsody.";

    /** The screens that the Rhapsody screens open by a broadcast of their action (prefix left out). */
    private static final String[] SCREEN_ACTIONS = {"my_music_fragment", "my_music_albums_fragment",
            "new_releases_fragment", "browse_fragment", "browse_contents_fragment", "browse_albums_fragment",
            "browse_new_releases_fragment", "browse_artists_fragment", "browse_tracks_fragment", "search_fragment",
            "my_music_favorites_tracks_fragment", "my_music_artists_fragment", "user_library_artist_contents_fragment",
            "my_music_stations_fragment", "browse_stations_fragment", "radio_fragment", "featured_fragment",
            "popular_fragment", "settings_fragment", "browse_featured_posts_fragment", "artist_contents_fragment",
            "artists_all_albums_fragment", "artists_top_tracks_fragment", "artists_similar_artist_fragment",
            "artists_featured_post_fragment", "my_music_tracks_fragment", "now_playing_loading_fragment",
            "now_playing_fragment", "radio_now_playing_fragment", "nowplaying_queue_fragment", "pop_now_playing_queue_fragment"};

    /**
     * Set in onCreate and used by every transaction and dialog here.
     */
    private FragmentManager fragmentManager;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * One instance is kept so that onDestroy unregisters the same receiver that onCreate
     * registered.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleAction(intent);
        }
    };

    /**
     * The message that a failed play request shows.
     */
    public static int getErrorCode(PlayerError error) {
        // A null error gets the generic message. Only UNSUPPORTED has a message of its own.
        if (error == null) {
            return R.string.Playback_Failed;
        }
        switch (error) {
            case UNSUPPORTED:
                return R.string.Unsupported_Service;
            default:
                return R.string.Playback_Failed;
        }
    }

    @Override
    protected ApplicationSingleton.ServiceType getServiceType() {
        return ApplicationSingleton.ServiceType.RHAPSODY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any fragment goes into fragment_container.
        setContentView(R.layout.generic_activity_no_footer);
        initToolbar();
        fragmentManager = getSupportFragmentManager();

        // The fixed actions are registered by hand and the screen actions from SCREEN_ACTIONS. A
        // screen must be both in that array and in createScreen. Without the array entry it is
        // never received. Without the createScreen case its broadcast toasts a load failure.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PREFIX + "login_success");
        filter.addAction(ACTION_PREFIX + "on_load_failure");
        filter.addAction(ACTION_PREFIX + "network_failure");
        filter.addAction(ACTION_PREFIX + "now_playing_failure");
        filter.addAction(ACTION_PREFIX + "log_out");
        filter.addAction(ACTION_PREFIX + "skip_limit_dialog_fragment");
        filter.addAction(ACTION_PREFIX + "show_saved_preset_dialog");
        for (String screen : SCREEN_ACTIONS) {
            filter.addAction(ACTION_PREFIX + screen);
        }
        // The receiver stays registered from here until onDestroy, not just while the screen is in
        // the foreground.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(receiver, filter);

        // On re-creation, the fragment manager brings back the screens it had, so no root is added
        // twice. The launch error is also not shown a second time.
        if (savedInstanceState == null) {
            if (RhapsodyApi.getInstance().isSignedIn()) {
                // A user who is already signed in goes straight to the main menu.
                showRootFragment(new RhapsodyMainMenuFragment(), TAG_MAIN_MENU);
            } else {
                showRootFragment(new LoginFragment(), TAG_LOGIN);
            }
            // This reads the error from the intent that started the activity.
            showLaunchError(getIntent().getExtras());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so later getIntent calls see the latest. Its launch
        // error is shown each time.
        setIntent(intent);
        showLaunchError(intent.getExtras());
    }

    @Override
    public void onDestroy() {
        localBroadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only the screens added through handleAction are on the back stack. The root never is.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    void handleAction(Intent intent) {
        String action = intent.getAction();
        // The part after the last dot is the screen key. For example,
        // "com.solrovia.playfi.rhapsody.radio_fragment" becomes "radio_fragment". A null action
        // opens nothing.
        Fragment screen = action == null ? null : createScreen(action.substring(action.lastIndexOf('.') + 1));
        // The loading screen is popped only when it is on top. Stack [genre list, loading] plus
        // now_playing_fragment becomes [genre list, now playing], so back skips the loading
        // screen.
        if (screen != null || (ACTION_PREFIX + "now_playing_failure").equals(action)) {
            // A now-playing screen or a failure takes the loading screen away.
            popNowPlaying("now_playing_loading_fragment");
        }
        if (screen != null) {
            // The extras of the broadcast (genre, artist, album) are the screen's arguments.
            screen.setArguments(intent.getExtras());
            // The full action is both the tag and the back stack name, which popNowPlaying
            // compares against.
            fragmentManager.beginTransaction().replace(R.id.fragment_container, screen, action)
                    .addToBackStack(action).commit();
        } else if ((ACTION_PREFIX + "login_success").equals(action)) {
            // The whole back stack is popped before the main menu replaces the root, so back from
            // the menu closes the activity.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            showRootFragment(new RhapsodyMainMenuFragment(), TAG_MAIN_MENU);
        } else if ((ACTION_PREFIX + "pop_now_playing_queue_fragment").equals(action)) {
            // createScreen returns null for this action, so it reaches this branch and pops the
            // queue screen only if it is on top.
            popNowPlaying("nowplaying_queue_fragment");
        } else if ((ACTION_PREFIX + "show_saved_preset_dialog").equals(action)) {
            // The now-playing screen saved a preset: its extras are the dialog's arguments.
            SavePresetDialogFragment dialog = new SavePresetDialogFragment();
            // The extras given to the dialog are those of the broadcast that asked for it.
            dialog.setArguments(intent.getExtras());
            dialog.show(fragmentManager, "Rhapsody.SavedPresetsAlertDialogFragmentTag");
        } else if ((ACTION_PREFIX + "skip_limit_dialog_fragment").equals(action)) {
            new RhapsodyLimitDialogFragment().show(fragmentManager, "RhapsodyLimitDialogFragment");
        } else if ((ACTION_PREFIX + "log_out").equals(action)) {
            // Logging out clears the stack and puts the sign-in screen back as root, as a sign-in
            // does the other way round.
            RhapsodyApi.getInstance().logout();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            showRootFragment(new LoginFragment(), TAG_LOGIN);
        } else if ((ACTION_PREFIX + "now_playing_failure").equals(action)) {
            // The message resource comes from the broadcast's extra, with the generic playback
            // failure as the default.
            Toast.makeText(this, intent.getIntExtra(ACTION_PREFIX + "extra.error_code", R.string.Playback_Failed), Toast.LENGTH_SHORT).show();
        } else if (action != null) {
            // Of the registered actions, only on_load_failure and network_failure reach here, and
            // both show the load failure message.
            Toast.makeText(this, R.string.Load_Failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return the screen that the action (without its prefix) opens, or null for an action that
     * opens no screen
     */
    private static Fragment createScreen(String screen) {
        // Each case must match an entry of SCREEN_ACTIONS.
        switch (screen) {
            case "my_music_fragment":
                return new MyMusicFragment();
            case "my_music_albums_fragment":
                return new AlbumLibraryFragment();
            case "new_releases_fragment":
                return new NewReleasesFragment();
            case "browse_fragment":
                return new GenreListFragment();
            case "browse_contents_fragment":
                return new GenreBrowseFragment();
            case "browse_albums_fragment":
                return new GenreTopAlbumsFragment();
            case "browse_new_releases_fragment":
                return new GenreNewReleasesFragment();
            case "browse_artists_fragment":
                return new GenreTopArtistsFragment();
            case "browse_tracks_fragment":
                return new GenreTracksFragment();
            case "search_fragment":
                return new SearchFragment2();
            case "my_music_favorites_tracks_fragment":
                return new FavoriteTracksFragment();
            case "my_music_artists_fragment":
                return new ArtistLibraryFragment();
            case "user_library_artist_contents_fragment":
                return new ArtistAlbumsFragment();
            case "my_music_stations_fragment":
                return new StationsFragment();
            case "browse_stations_fragment":
                return new GenreStationsFragment();
            case "radio_fragment":
                return new RadioFragment();
            case "featured_fragment":
                return new FeaturedFragment();
            case "popular_fragment":
                return new PopularFragment();
            case "settings_fragment":
                return new RhapsodySettingsFragment();
            case "browse_featured_posts_fragment":
                return new GenrePostsFragment();
            case "artist_contents_fragment":
                return new ArtistMenuFragment();
            case "artists_all_albums_fragment":
                return new RhapsodyArtistAlbumsFragment();
            case "artists_top_tracks_fragment":
                return new ArtistTopTracksFragment();
            case "artists_similar_artist_fragment":
                return new ArtistSimilarArtistsFragment();
            case "artists_featured_post_fragment":
                return new ArtistFeaturedPostsFragment();
            case "my_music_tracks_fragment":
                return new TracksFragment();
            case "now_playing_loading_fragment":
                return new NowPlayingLoadingFragment();
            case "now_playing_fragment":
                return new TrackNowPlayingFragment();
            case "radio_now_playing_fragment":
                return new RadioNowPlayingFragment();
            case "nowplaying_queue_fragment":
                return new NowPlayingQueueFragment();
            default:
                // Unknown keys, including "pop_now_playing_queue_fragment" and the fixed actions,
                // open no screen.
                return null;
        }
    }

    /**
     * A playback error that the application hands over when it opens this screen.
     */
    private void showLaunchError(Bundle extras) {
        // Only an intent that sets this flag shows an error. A missing flag counts as false.
        if (extras != null && extras.getBoolean("RhapsodyLaunchedErrorDialogExternally", false)) {
            // A missing code extra gives null, which gets the generic toast with no code appended.
            RhapsodyErrorCode code = (RhapsodyErrorCode) extras.getSerializable("com.solrovia.playfi.sdk.rhapsody.error_enum");
            // For these two codes the manager's error is not cleared here, so the account-in-use
            // OK task can still read the error's zone before it clears it.
            if (code == RhapsodyErrorCode.NETWORK_ERROR || code == RhapsodyErrorCode.MULTI_LOGIN_ERROR) {
                // These two get a dialog of their own: retry, or play here although the account
                // is in use elsewhere (its OK restarts playback on the error's zone).
                Bundle arguments = new Bundle();
                // The dialog reads the code from this argument key.
                arguments.putSerializable(ACTION_PREFIX + "extra.error_code_enum", code);
                RhapsodyErrorDialogFragment dialog = new RhapsodyErrorDialogFragment();
                dialog.setArguments(arguments);
                dialog.show(fragmentManager, "RhapsodyErrorDialogFragment");
                return;
            }
            // For example, a code prints as "generic message (CODE)", using the code's string
            // form.
            Toast.makeText(this, getString(R.string.Rhapsody_Generic_Error_String) + (code == null ? "" : " (" + code + ")"),
                    Toast.LENGTH_LONG).show();
            // The error has been shown, so it is cleared and not kept for later.
            RhapsodyManager.getInstance().clearError();
        }
    }

    /** Takes the screen of the action (prefix left out) away when it is on top. */
    private void popNowPlaying(String screen) {
        // The count check keeps getBackStackEntryAt from reading index -1 on an empty stack.
        int count = fragmentManager.getBackStackEntryCount();
        // Only the top entry is compared. A matching screen deeper in the stack stays.
        if (count > 0 && (ACTION_PREFIX + screen).equals(fragmentManager.getBackStackEntryAt(count - 1).getName())) {
            fragmentManager.popBackStack();
        }
    }

    private void showRootFragment(Fragment fragment, String tag) {
        // This is not added to the back stack, so the root replaces whatever was in the container
        // without becoming a back step.
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
    }
}
