/*
 * The host of the media browser ("music on this device"): the category tabs
 * (LocalMusicTabsFragment) first, and the screens that the lists ask for through local broadcasts
 * (com.solrovia.playfi.mediabrowser.*), which MediaBrowserReceiver hands to the show methods here.
 * Requests that arrive while the activity is paused wait in the retained state and run in
 * onResume.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.localmedia.state.RetainedState;
import com.solrovia.playfi.media.library.Playlist2;
import com.solrovia.playfi.mediabrowser.ui.tabs.LocalMusicTabsFragment;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ErrorListener;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.util.ArrayList;

/**
 * Activity of the music on this device.
 */
public class MediaBrowserActivity extends PlayFiAppCompatActivityWithMasterVolume implements ErrorListener {

    static final String LOG_TAG = "MediaBrowserActivity";

    /**
     * Every broadcast action registered in onCreate and every screen class name in the show
     * methods is built on this prefix, so changing it moves both at once.
     */
    private static final String PREFIX = "com.solrovia.playfi.mediabrowser.";
    private static final String TAG_TABS = "LocalMusicTabsFragment";
    private static final String TAG_NOW_PLAYING = "MediaNowPlayingFragment";
    private static final String TAG_NOW_PLAYING_LOADING = "MediaNowPlayingLoadingFragment";
    private static final String EXTRA_NAME = PREFIX + "extra.name";
    private static final String EXTRA_ID = PREFIX + "extra.id";
    private static final String EXTRA_CATEGORY = PREFIX + "extra.category";
    private static final String EXTRA_PLAYLIST = PREFIX + "extra.playlist";

    /**
     * onCreate registers each of these as PREFIX + name, so a broadcast whose action is not listed
     * here never reaches the receiver and its screen is never shown.
     */
    private static final String[] ACTIONS = {"songs_of_an_album_fragment", "songs_of_an_artist_fragment",
            "albums_of_an_artist_fragment", "now_playing_queue_fragment", "now_playing_fragment", "pop_now_playing",
            "nowplaying_loading_fragment", "pop_to_specified_tag", "pop_current_fragment", "show_saved_preset_dialog",
            "nowplaying_failure", "register_play_error_callback", "playlist_edit_fragment",
            "songs_of_a_playlist_fragment", "songs_of_a_folder_fragment", "songs_of_a_genre_fragment"};

    /** The player, which tells this screen of the local playback's errors. */
    PlayerManager sdkController;
    /** Whether the activity is resumed: screens change only then. */
    boolean isActivityResumed;
    /** The retained state ({@link RetainedState}): the requests that wait for onResume. */
    ViewModel retainedState;
    /**
     * The receiver uses this to close the top screen; with no screen above the tabs, that closes
     * the activity.
     */
    final FragmentStack fragmentStack = new FragmentStack();

    private FragmentManager fragmentManager;
    private LocalBroadcastManager broadcastManager;
    private final MediaBrowserReceiver receiver = new MediaBrowserReceiver(this);

    /** The screens above the tabs, as a back stack. */
    final class FragmentStack {
        /**
         * An empty back stack means only the tabs are showing, so finishing the activity is what
         * "close the current screen" means there.
         */
        void popCurrentFragment() {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        fragmentManager = getSupportFragmentManager();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        sdkController = PlayerManager.getInstance();
        // A ViewModel survives configuration changes, so requests queued before a rotation still
        // run in the next onResume.
        retainedState = new ViewModelProvider(this).get(RetainedState.class);
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(PREFIX + action);
        }
        // The receiver stays registered from onCreate to onDestroy, so broadcasts also arrive
        // while the activity is paused; they are not lost between onPause and onResume.
        broadcastManager.registerReceiver(receiver, filter);
        // The tabs are added only on first creation; after a re-creation the fragment manager
        // restores the tabs and the back stack itself, and a second replace would show a fresh
        // tabs screen over the restored one.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.fragment_container, new LocalMusicTabsFragment(), TAG_TABS).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is set before the replay, so the requests replayed below see the activity as
        // resumed and change screens at once instead of waiting again.
        isActivityResumed = true;
        ArrayList<Intent> pending = ((RetainedState) retainedState).pendingIntents;
        // The replay walks a copy, and the shared list is emptied before it. Each waiting intent
        // then runs once, and the list may gain new entries during the replay without a
        // ConcurrentModificationException.
        ArrayList<Intent> waiting = new ArrayList<>(pending);
        pending.clear();
        for (Intent intent : waiting) {
            receiver.onReceive(this, intent);
        }
    }

    @Override
    protected void onPause() {
        // This is cleared before super.onPause, so from here on screen changes are no longer made
        // while the activity is pausing.
        isActivityResumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(receiver);
        // This is the counterpart of registering this activity as the player's error listener for
        // the current zone. It is removed here so the player keeps no reference to a destroyed
        // activity.
        sdkController.removeListener(this, com.solrovia.playfi.ApplicationSingleton.getInstance().getCurrentZone());
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first pops the screens pushed by showFragment, one at a time; the default handling,
        // which leaves the activity, runs only once only the tabs remain.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /** The storage permission was refused: the lists can't be read, so nothing of them is kept. */
    public void handlePermissionDenied() {
        AppLog.info(LOG_TAG, "handlePermissionDenied");
        ((RetainedState) retainedState).pendingIntents.clear();
    }

    @Override
    public void onProgress(Zone zone, PlaybackSource type, long timeInMillis, long timeoutInMillis) {
        AppLog.verbose(LOG_TAG, "onProgress " + zone + " " + type + " " + timeInMillis + "/" + timeoutInMillis);
    }

    // ---- screens (made by name, so that this host does not wait for every screen to compile)

    private void showFragment(String className, Bundle args, String tag) {
        // A commit on a finishing activity would only build a screen that is never seen, so the
        // request is dropped.
        if (isFinishing()) {
            return;
        }
        // The screen is built by class name through the fragment factory, the same way the
        // fragment manager rebuilds it after a restart.
        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), className);
        // Screens always get a Bundle, even an empty one, so their getArguments() is not null.
        fragment.setArguments(args != null ? args : new Bundle());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        // The back stack entry carries the same name as the fragment tag, which is what popToTag,
        // popNowPlaying and the inclusive pops look up.
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Album, artist, folder and genre screens all take the same three extras: the display name,
     * the id as a string and the category.
     */
    private static Bundle listArgs(String name, String id, MediaCategory category) {
        Bundle args = new Bundle();
        args.putString(EXTRA_NAME, name);
        args.putString(EXTRA_ID, id);
        args.putSerializable(EXTRA_CATEGORY, category);
        return args;
    }

    private static Bundle playlistArgs(Playlist2 playlist, MediaCategory category) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_PLAYLIST, playlist);
        args.putSerializable(EXTRA_CATEGORY, category);
        return args;
    }

    void showSongsOfAnAlbum(String name, String id, MediaCategory category) {
        showFragment(PREFIX + "ui.fragments.SongsOfAnAlbumFragment", listArgs(name, id, category), "SongsOfAnAlbumFragment");
    }

    void showSongsOfAnArtist(String name, String id, MediaCategory category) {
        showFragment(PREFIX + "ui.fragments.SongsOfAnArtistFragment", listArgs(name, id, category), "SongsOfAnArtistFragment");
    }

    void showAlbumsOfAnArtist(String name, String id, MediaCategory category) {
        showFragment(PREFIX + "ui.fragments.AlbumsOfAnArtistFragment", listArgs(name, id, category), "AlbumsOfAnArtistFragment");
    }

    void showSongsOfAFolder(String name, String id, MediaCategory category) {
        showFragment(PREFIX + "ui.fragments.FolderSongsFragment", listArgs(name, id, category), "FolderSongsFragment");
    }

    void showSongsOfAGenre(String name, String id, MediaCategory category) {
        showFragment(PREFIX + "ui.fragments.GenreSongsFragment", listArgs(name, id, category), "GenreSongsFragment");
    }

    void showSongsOfAPlaylist(Playlist2 playlist, MediaCategory category) {
        showFragment(PREFIX + "ui.fragments.PlaylistSongsFragment", playlistArgs(playlist, category), "PlaylistSongsFragment");
    }

    void showPlaylistEdit(Playlist2 playlist, MediaCategory category) {
        showFragment(PREFIX + "ui.fragments.PlaylistEditFragment", playlistArgs(playlist, category), "PlaylistEditFragment");
    }

    void showNowPlayingQueue() {
        showFragment(PREFIX + "ui.nowplaying.NowPlayingQueueFragment", null, "NowPlayingQueueFragment");
    }

    /**
     * Example: with the back stack [album, loading], popToTag finds nothing above "loading", the
     * inclusive pop removes it, and the now playing screen is pushed onto [album]. Back then skips
     * the loading screen.
     */
    void showNowPlaying() {
        popToTag(TAG_NOW_PLAYING_LOADING);
        fragmentManager.popBackStack(TAG_NOW_PLAYING_LOADING, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(PREFIX + "ui.nowplaying.NowPlayingFragment", null, TAG_NOW_PLAYING);
    }

    void showNowPlayingLoading() {
        showFragment(PREFIX + "ui.nowplaying.NowPlayingLoadingFragment", null, TAG_NOW_PLAYING_LOADING);
    }

    /**
     * Inclusive, so the now playing screen and anything pushed above it are removed together.
     */
    void popNowPlaying() {
        fragmentManager.popBackStack(TAG_NOW_PLAYING, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * With one entry or none there is nothing above a tagged entry to pop. Flag 0 keeps the entry
     * with that name and pops only what lies above it.
     */
    void popToTag(String tag) {
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack(tag, 0);
        }
    }

    /**
     * On failure the loading screen is dropped and the user returns to the list that started
     * playback; the file format toast is shown only when an error object came with the request.
     */
    void showNowPlayingFailure(PlayerError error) {
        fragmentManager.popBackStack(TAG_NOW_PLAYING_LOADING, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (error != null) {
            FileFormatErrorToast.showFileFormatError(this, error);
        }
    }

    /**
     * The dialog is shown directly and is not added to the back stack, so Back dismisses it
     * without popping a screen.
     */
    void showSavedPresetDialog(PlaybackSource source, String albumArtUrl, int serviceIcon, String titleText, String subText) {
        Bundle args = new Bundle();
        args.putSerializable("audio_content_source_enum", source);
        args.putString("album_art_url_string", albumArtUrl);
        args.putInt("service_icon_drawable_res", serviceIcon);
        args.putString("title_text_string", titleText);
        args.putString("sub_text_string", subText);
        SavePresetDialogFragment fragment = new SavePresetDialogFragment();
        fragment.setArguments(args);
        fragment.show(fragmentManager, "MediaBrowser.SavedPresetsAlertDialogFragmentTag");
    }
}
