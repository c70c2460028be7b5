/*
 * Routes broadcast actions to the navigation and status methods of the owning JukeActivity. Each
 * intent is either deferred into the activity's pendingIntents list when the activity is not
 * resumed, or matched by its action string and turned into one or more activity calls. Extras are
 * read from the intent, with defaults when absent, and passed along. Several cases chain calls in
 * a set order, such as clearing the back stack before showing a root screen, or popping a child
 * fragment before its parent. The receiver keeps no state of its own beyond the activity
 * reference.
 */
package com.solrovia.playfi.juke.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.Playlist;

/**
 * {@link BroadcastReceiver} that handles the Juke navigation and status actions for {@link JukeActivity}.
 * Intents received while the activity is not resumed are queued on the activity.
 */
class JukeActionReceiver extends BroadcastReceiver {

    /**
     * Every case works through this activity: its resumed flag, pending queue, fragment manager
     * and open/pop methods.
     */
    final JukeActivity activity;

    /**
     * Constructor
     * @param activity The {@link JukeActivity}.
     */
    JukeActionReceiver(JukeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning right after queuing means a deferred intent runs no case now; its handling is
        // left to whatever reads pendingIntents.
        if (!activity.resumed) {
            activity.pendingIntents.add(intent);
            return;
        }

        String action = intent.getAction();

        // Only the exact action strings below are handled. Some use the "com.solrovia.playfi.juke."
        // prefix and some only "com.solrovia.playfi.", so senders must match each string exactly.
        // Any other action falls to default and is ignored.
        switch (action) {
            case "com.solrovia.playfi.juke.launch_main_menu":
                // The back stack is cleared first so the main menu becomes the root instead of
                // being stacked on top of the current screen.
                activity.clearBackStack();
                activity.showMainMenuFragment();

                break;
            case "com.solrovia.playfi.juke.load_failure_intent_action":
                activity.showErrorFromIntent(intent);
                break;
            case "com.solrovia.playfi.juke.loading_fragment":
                activity.openLoadingFragment();

                break;
            case "com.solrovia.playfi.juke.now_playing_tracks_fragment":
                Bundle nowPlayingTracksFragmentExtras = intent.getExtras();

                // A missing extras bundle and a missing key both give false, so the screen is
                // non-cancellable unless the sender sets the flag.
                boolean cancellable = nowPlayingTracksFragmentExtras != null ? nowPlayingTracksFragmentExtras.getBoolean("com.solrovia.playfi.juke.extra.cancellable", false) : false;
                activity.openNowPlayingTracksIfNeeded(cancellable);
                break;
            case "com.solrovia.playfi.juke.now_playing_radio_fragment":

                Bundle nowPlayingRadioFragmentExtras = intent.getExtras();

                // Same defaulting as the tracks case: no bundle or no key means not cancellable.
                boolean radioCancellable = nowPlayingRadioFragmentExtras != null ? nowPlayingRadioFragmentExtras.getBoolean("com.solrovia.playfi.juke.extra.cancellable", false) : false;
                activity.openNowPlayingRadioIfNeeded(radioCancellable);
                break;
            case "com.solrovia.playfi.juke.nowplaying_loading_fragment":
                activity.openNowPlayingLoadingFragment();
                break;
            case "com.solrovia.playfi.juke.radio_fragment":
                activity.openRadioFragment();
                break;
            case "com.solrovia.playfi.juke.discover_fragment":
                activity.openDiscoverFragment();
                break;
            case "com.solrovia.playfi.juke.my_playlists_fragment":
                activity.openMyPlaylistsFragment();
                break;
            case "com.solrovia.playfi.juke.launch_sound_quality_fragment":
                activity.openSoundQualityFragment();
                break;
            case "com.solrovia.playfi.juke.suggested_and_albums_fragment":
                activity.openSuggestedAndAlbums(intent.getExtras());
                break;
            case "com.solrovia.playfi.juke.search_fragment":
                activity.openSearchFragment();
                break;
            case "com.solrovia.playfi.juke.album_contents_fragment":
                activity.openAlbumContents(intent.getExtras());
                break;
            case "com.solrovia.playfi.juke.my_music_fragment":
                activity.openMyMusicFragment();
                break;
            case "com.solrovia.playfi.juke.log_out":
                activity.handleLogOut(intent.getExtras());
                break;
            case "com.solrovia.playfi.juke.launch_login_fragment_on_logout":
                // The progress dialog is dismissed before the stack is reset so it does not stay
                // over the login fragment.
                activity.dismissProgressDialog();
                activity.clearBackStack();
                activity.showLoginFragment();
                break;
            case "com.solrovia.playfi.juke.navigate_back_to_main_menu":
                // onNavigateBackToMainMenu runs while the activity is still alive; finish then
                // closes the Juke activity itself.
                activity.onNavigateBackToMainMenu();
                activity.finish();
                break;
            case "com.solrovia.playfi.juke.artist_fragment":
                activity.openArtistFragment(intent.getExtras());
                break;
            case "com.solrovia.playfi.juke.playlist_contents_fragment":
                activity.openPlaylistContents(intent.getExtras());
                break;
            case "com.solrovia.playfi.juke.login_progress":
                activity.openLoadingProgressFragment();
                break;
            case "com.solrovia.playfi.juke.login_success":
                // The extra defaults to false, so the main menu is shown unless the sender
                // explicitly asks for renewal.
                boolean renewSubscriptionRequired = intent.getBooleanExtra("com.solrovia.playfi.juke.extra.renew_subscription_required", false);
                activity.showRenewSubscriptionOrMainMenu(renewSubscriptionRequired);
                break;
            case "com.solrovia.playfi.juke.renew_subscription":
                activity.openSubscriptionPage();
                break;
            case "com.solrovia.playfi.juke.pop_login_fragment":
                // Pop only when the top of the Fragment BackStack is the LoginFragment.
                int backStackCount = activity.fragmentManager.getBackStackEntryCount();
                // The count check keeps getBackStackEntryAt from running on an empty stack; index
                // count - 1 is the top entry, e.g. index 2 with three entries. Only a top entry
                // named exactly "LoginFragment" is popped.
                if (backStackCount >= 1 && (activity.fragmentManager.getBackStackEntryAt(backStackCount - 1).getName().equals("LoginFragment"))) {
                    activity.fragmentManager.popBackStack();
                }
                break;
            case "com.solrovia.playfi.juke.genres_fragment":
                activity.openGenresFragment();
                break;
            case "com.solrovia.playfi.juke.playlists_fragment":
                activity.openPlaylistsFragment();
                break;
            case "com.solrovia.playfi.juke.charts_fragment":
                activity.openChartsFragment(intent.getExtras());
                break;
            case "com.solrovia.playfi.juke.now_playing_failure":
                // The resource id defaults to 0 when absent; the error enum comes from a
                // serialized JukeException and is null when that extra is missing.
                int errorResId = intent.getIntExtra("com.solrovia.playfi.juke.extra.error_code", 0);

                JukeException nowPlayingException = (JukeException) intent.getSerializableExtra("com.solrovia.playfi.juke.extra.error_code_enum");
                JukeErrorCode nowPlayingError = nowPlayingException != null ? nowPlayingException.getErrorEnum() : null;

                activity.showLoadError(errorResId, nowPlayingError);
                break;
            case "com.solrovia.playfi.juke.login_fail":
                activity.handleLoginFailure(intent.getExtras());
                break;
            case "com.solrovia.playfi.juke.pop_now_playing":
                int popToastErrorResId = intent.getIntExtra("com.solrovia.playfi.juke.extra.error_code", 0);

                // The toast needs a positive resource id and an activity that is not finishing;
                // with the default 0 no toast is shown, but the now-playing fragments are still
                // popped.
                if (!activity.isFinishing() && popToastErrorResId > 0) {
                    Toast.makeText(activity.getApplicationContext(), popToastErrorResId, Toast.LENGTH_SHORT).show();
                }
                activity.popNowPlayingFragments();
                break;
            case "com.solrovia.playfi.pop_playlist_content":
                // These actions use the shorter "com.solrovia.playfi." prefix and pass the
                // fragment tag to check against the top of the stack.
                activity.popFragmentIfTop("PlaylistTracksFragment");
                break;
            case "com.solrovia.playfi.pop_album_content":
                activity.popFragmentIfTop("AlbumContentsFragment");
                break;
            case "com.solrovia.playfi.juke.launch_alert_dialog_intent_action":
                activity.showAlertDialog(intent.getExtras());
                break;
            case "com.solrovia.playfi.juke.launch_settings_fragment":
                activity.openSettingsFragment();
                break;
            case "com.solrovia.playfi.juke.now_playing_queue":
                activity.openNowPlayingQueueFragment();
                break;
            case "com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action":
                activity.showContextMenuDialog(intent.getExtras());
                break;
            case "com.solrovia.playfi.pop_now_playing_queue":
                activity.popFragmentIfTop("NowPlayingQueueFragment");
                break;
            case "com.solrovia.playfi.juke.pop_loading":
                // The fixed toast text appears only when the error_code_enum extra is present; the
                // loading fragment is popped either way.
                if ((JukeErrorCode) intent.getSerializableExtra("com.solrovia.playfi.juke.extra.error_code_enum") != null) {
                    Toast.makeText(activity.getApplicationContext(), "Load failure...", Toast.LENGTH_SHORT).show();
                }
                activity.popLoadingFragment();
                break;
            case "com.solrovia.playfi.juke.pop_artist_fragment_intent_action":
                activity.popFragmentIfTop("ArtistFragment");
                break;
            case "com.solrovia.playfi.pop_artist_album":
                // Called in this order so that, once ArtistAlbumsFragment is removed, the
                // ArtistFragment beneath it can be the top checked by the second call.
                activity.popFragmentIfTop("ArtistAlbumsFragment");
                activity.popFragmentIfTop("ArtistFragment");
                break;
            case "com.solrovia.playfi.pop_artist_tracks":
                // Same two-step order as the albums case, child first, then ArtistFragment.
                activity.popFragmentIfTop("ArtistTracksFragment");
                activity.popFragmentIfTop("ArtistFragment");
                break;
            case "com.solrovia.playfi.juke.add_to_playlist_dialog_fragment":
                activity.showAddToPlaylistDialog(intent.getExtras());

                break;
            case "com.solrovia.playfi.juke.add_to_playlist_success":
                boolean isNewEmptyPlaylistCreated = intent.getBooleanExtra("com.solrovia.playfi.juke.extra.is_new_empty_playlist_created", false);
                // The playlist is null when the extra is missing and is passed to the toast method
                // as is.
                Playlist playlist = (Playlist)  intent.getSerializableExtra("com.solrovia.playfi.juke.extra.playlist_object");

                activity.showPlaylistUpdateToast(isNewEmptyPlaylistCreated, playlist);
                break;
            case "com.solrovia.playfi.juke.show_progress":
                activity.showLogoutProgressDialog();
                break;
            default:
                break;
        }
    }
}
