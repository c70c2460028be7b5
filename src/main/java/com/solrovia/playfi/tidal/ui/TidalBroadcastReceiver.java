/*
 * Routes TIDAL UI broadcasts to the owning activity: each intent action string selects one
 * TidalActivity call, and the extras that call needs are unpacked from the intent first. Until the
 * activity sets isReady, incoming intents are appended to the view model's pendingIntents list
 * instead of being handled, so replaying them is left to whatever reads that list later. Some
 * actions call instance methods on the activity, others call static TidalActivity helpers that
 * take the activity as their first argument. Actions not listed in the switch are ignored without
 * any error.
 */
package com.solrovia.playfi.tidal.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.tidal.results.ArtistViewModel;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.tidal.ArtistFilterUrl;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.TidalException;

/**
 * The purpose of this Broadcast Receiver is to handle all broadcasts received by the TidalActivity
 */
class TidalBroadcastReceiver extends BroadcastReceiver {

    /**
     * The activity whose screens, dialogs and login flow every handled action drives; it is held
     * strongly for as long as the receiver object lives.
     */
    private final TidalActivity activity;

    TidalBroadcastReceiver(TidalActivity activity) {
        this.activity = activity;
    }

    /**
     * Either defers the intent or dispatches it by action; nothing is returned or broadcast back
     * to the sender, so any outcome is visible only through the activity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Queue the intent until the activity is ready
        if (!activity.isReady) {
            ((ArtistViewModel) activity.viewModel).pendingIntents.add(intent);
            // Returning here means nothing is shown for this intent now; the queued intent is
            // acted on only if the activity later reads pendingIntents. The cast above requires
            // the activity's viewModel to be an ArtistViewModel, or a ClassCastException is
            // thrown.
            return;
        }

        // Every broadcast must carry an action, since a switch on a null String throws
        // NullPointerException. There is no default branch, so an unknown action is dropped
        // silently.
        switch (intent.getAction()){

            case "com.solrovia.playfi.tidal.login_fail":
                activity.handleLoginFailure();
                break;
            case "com.solrovia.playfi.tidal.auth_code_received":
                // The whole extras bundle is forwarded untouched; Intent.getExtras returns null
                // when the intent has no extras, so the helper can receive null.
                TidalActivity.handleAuthCodeReceived(activity, intent.getExtras());
                break;
            case "com.solrovia.playfi.tidal.login_success":
                // Each flag defaults to false when its extra is missing, so a bare login-success
                // broadcast is handled as a login that is not expired, not suspended, able to
                // stream and not a preset login.
                boolean isExpired = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.is_expired", false);
                boolean isSuspended = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.is_suspended", false);
                boolean cannotStream = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.cannot_stream", false);
                boolean presetLogin = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.preset_login", false);
                TidalActivity.handleLoginSuccess(activity, isExpired, isSuspended, cannotStream, presetLogin);
                break;
            case "com.solrovia.playfi.tidal.change_login":
                activity.onChangeLogin();
                break;
            case "com.solrovia.playfi.tidal.launch_webview_login":
                TidalActivity.launchWebviewLogin(activity, intent.getExtras());
                break;
            case "com.solrovia.playfi.tidal.log_out_success":
                activity.onLogOutSuccess();
                break;
            case "com.solrovia.playfi.tidal.search_fragment":
                activity.showSearchFragment();
                break;
            case "com.solrovia.playfi.tidal.search_tracks_fragment":
                // getStringExtra yields null when the query extra is absent; the query is passed
                // on as is, with no trimming or empty check. The three search cases below read the
                // same key.
                String searchTracksQuery = intent.getStringExtra("com.solrovia.playfi.tidal.extra.search_query");
                TidalActivity.searchTracks(activity, searchTracksQuery);
                break;
            case "com.solrovia.playfi.tidal.search_artists_fragment":
                String searchArtistsQuery = intent.getStringExtra("com.solrovia.playfi.tidal.extra.search_query");
                TidalActivity.searchArtists(activity, searchArtistsQuery);
                break;
            case "com.solrovia.playfi.tidal.search_albums_fragment":
                String searchAlbumsQuery = intent.getStringExtra("com.solrovia.playfi.tidal.extra.search_query");
                TidalActivity.searchAlbums(activity, searchAlbumsQuery);
                break;
            case "com.solrovia.playfi.tidal.search_playlists_fragment":
                String searchPlaylistsQuery = intent.getStringExtra("com.solrovia.playfi.tidal.extra.search_query");
                TidalActivity.searchPlaylists(activity, searchPlaylistsQuery);
                break;
            case "com.solrovia.playfi.tidal.my_music_fragment":
                activity.showMyMusicFragment();
                break;
            case "com.solrovia.playfi.tidal.rising_fragment":
                activity.showRisingFragment();
                break;
            case "com.solrovia.playfi.tidal.discovery_fragment":
                activity.showDiscoveryFragment();
                break;
            case "com.solrovia.playfi.tidal.whats_new_fragment":
                activity.showWhatsNewFragment();
                break;
            case "com.solrovia.playfi.tidal.whats_new_playlists_fragment":
                activity.showWhatsNewPlaylistsFragment();
                break;
            case "com.solrovia.playfi.tidal.whats_new_albums_fragment":
                activity.showWhatsNewAlbumsFragment();
                break;
            case "com.solrovia.playfi.tidal.whats_new_tracks_fragment":
                activity.showWhatsNewTracksFragment();
                break;
            case "com.solrovia.playfi.tidal.playlists_main_fragment":
                activity.showPlaylistsMainFragment();
                break;
            case "com.solrovia.playfi.tidal.playlists_fragment":
                // The extra is cast to Genre; a value of another Serializable type throws
                // ClassCastException here. A missing extra is null, and only this case guards
                // against it before navigating.
                Genre playlistTypeObject = (Genre) intent.getSerializableExtra("com.solrovia.playfi.tidal.extra.genre_object");
                if (playlistTypeObject != null) {
                    TidalActivity.showPlaylistsFragment(activity, playlistTypeObject);
                }
                break;
            case "com.solrovia.playfi.tidal.genres_main_fragment":
                activity.showGenresMainFragment();
                break;
            case "com.solrovia.playfi.tidal.genres_fragment":
                Genre genresObject = (Genre) intent.getSerializableExtra("com.solrovia.playfi.tidal.extra.genre_object");
                // Unlike the playlists case there is no null check, so a missing genre extra
                // reaches showGenresFragment as null; the same holds for the three genre cases
                // that follow.
                TidalActivity.showGenresFragment(activity, genresObject);
                break;
            case "com.solrovia.playfi.tidal.genres_playlists_fragment":
                Genre genresPlaylistObject = (Genre) intent.getSerializableExtra("com.solrovia.playfi.tidal.extra.genre_object");
                TidalActivity.showGenresPlaylistsFragment(activity, genresPlaylistObject);
                break;
            case "com.solrovia.playfi.tidal.genres_albums_fragment":
                Genre genresAlbumObject = (Genre) intent.getSerializableExtra("com.solrovia.playfi.tidal.extra.genre_object");
                TidalActivity.showGenresAlbumsFragment(activity, genresAlbumObject);
                break;
            case "com.solrovia.playfi.tidal.genres_tracks_fragment":
                Genre genresTrackObject = (Genre) intent.getSerializableExtra("com.solrovia.playfi.tidal.extra.genre_object");
                TidalActivity.showGenresTracksFragment(activity, genresTrackObject);
                break;
            case "com.solrovia.playfi.tidal.my_music_add_to_playlist_dialog_fragment":
                String dialogTrackId = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_id");
                String dialogTrackName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_name");
                // The album flag travels as an int rather than a boolean and defaults to 0 when
                // absent; it is passed through unchanged for the dialog to interpret.
                int isAlbum = intent.getIntExtra("com.solrovia.playfi.tidal.extra.is_album", 0);
                TidalActivity.showAddToPlaylistDialog(activity, dialogTrackId, dialogTrackName, isAlbum);
                break;
            case "com.solrovia.playfi.tidal.add_to_playlist_success":
                String newAddTrackName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_name");
                String playlistName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_name");
                // Track name and playlist name may each be null if the sender omitted them; both
                // are forwarded as is.
                TidalActivity.onAddToPlaylistSuccess(activity, newAddTrackName, playlistName);
                break;
            case "com.solrovia.playfi.tidal.show_track_info_dialog_fragment":
                String intentTrackId = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_id");
                String myMusicTrackName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_name");
                activity.showTrackInfoDialog(intentTrackId, myMusicTrackName);
                break;
            case "com.solrovia.playfi.tidal.show_wifi_streaming_fragment":
                activity.showWifiStreamingFragment();
                break;
            case "com.solrovia.playfi.tidal.playlist_contents_fragment":
                String playlistUUID = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_uuid");
                String playlistContentsName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_name");
                String playlistImageUrl = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_image_url");
                // This key ends in upper-case IS_USER_PLAYLIST, unlike the other lower-case keys;
                // extra keys are case-sensitive, so senders must match it exactly or the value
                // falls back to false.
                boolean isUserPlaylist = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.IS_USER_PLAYLIST", false);
                TidalActivity.showPlaylistContentsFragment(activity, playlistUUID, playlistContentsName, playlistImageUrl, isUserPlaylist);
                break;
            case "com.solrovia.playfi.tidal.playlist_contents_edit_fragment":
                String playlistEditUUID = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_uuid");
                String playlistEditContentsName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_name");
                String playlistEditImageUrl = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_image_url");
                // Same three extras as the read-only contents screen, but without the
                // user-playlist flag, which this edit screen is not given.
                TidalActivity.showPlaylistContentsEditFragment(activity, playlistEditUUID, playlistEditContentsName, playlistEditImageUrl);
                break;
            case "com.solrovia.playfi.tidal.album_contents_fragment":
                // A missing album id becomes 0; the image, names and footer flag are read with
                // their own defaults, null and false.
                long albumId = intent.getLongExtra("com.solrovia.playfi.tidal.extra.album_id", 0);
                String albumImageUrl = intent.getStringExtra("com.solrovia.playfi.tidal.extra.album_image_url");
                String albumContentName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.album_name");
                String artistName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_name");
                boolean forceShowNowPlayingFooter = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.force_show_now_playing_footer", false);
                TidalActivity.showAlbumContentsFragment(activity, albumId, albumImageUrl, albumContentName, artistName,
                        forceShowNowPlayingFooter);
                break;
            case "com.solrovia.playfi.tidal.my_music_playlist_task_dialog_fragment":
                String taskDialogPlaylistUuid = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_uuid");
                String taskDialogPlaylistName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_name");
                String task_dialogPlaylistEtag = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_e_tag");
                String taskDialogTitle = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_task_title");
                // Task type and track position default to 0 when absent. Note the call below takes
                // its arguments in a different order from the reads: type and title first, then
                // uuid, name, track id, track name, position, and the ETag last.
                int playlistTaskType = intent.getIntExtra("com.solrovia.playfi.tidal.extra.playlist_task_type", 0);
                String myMusicPlaylistTrackName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_name");
                String myMusicPlaylistTrackId = intent.getStringExtra("com.solrovia.playfi.tidal.extra.track_id");
                int myMusicPlaylistTrackPosition = intent.getIntExtra("com.solrovia.playfi.tidal.extra.playlist_track_position", 0);
                activity.showPlaylistTaskDialog(playlistTaskType, taskDialogTitle, taskDialogPlaylistUuid,
                        taskDialogPlaylistName, myMusicPlaylistTrackId,
                        myMusicPlaylistTrackName, myMusicPlaylistTrackPosition, task_dialogPlaylistEtag);
                break;
            case "com.solrovia.playfi.tidal.delete_playlist_track_success":
                String deletePlaylistTrackEtag = intent.getStringExtra("com.solrovia.playfi.tidal.extra.playlist_e_tag");
                // The position comes from track_position, a different key from the
                // playlist_track_position read by the task-dialog case, so the two senders are not
                // interchangeable.
                int deletePlaylistTrackPosition = intent.getIntExtra("com.solrovia.playfi.tidal.extra.track_position", 0);
                TidalActivity.onDeletePlaylistTrackSuccess(activity, deletePlaylistTrackPosition, deletePlaylistTrackEtag);
                break;
            case "com.solrovia.playfi.tidal.delete_playlist_concurrent_fail":
                activity.onDeletePlaylistConcurrentFail();
                break;
            case "com.solrovia.playfi.tidal.playlist_not_found":
                activity.onPlaylistNotFound();
                break;
            case "com.solrovia.playfi.tidal.reorder_playlist_success":
                // getStringArrayExtra returns null when the order extra is missing, and that null
                // reaches onReorderPlaylistSuccess unchanged.
                String[] newTrackIds = intent.getStringArrayExtra("com.solrovia.playfi.tidal.extra.playlist_track_order");
                TidalActivity.onReorderPlaylistSuccess(activity, newTrackIds);
                break;
            case "com.solrovia.playfi.tidal.pop_playlist_edit_fragment":
                activity.popPlaylistEditFragment();
                break;
            case "com.solrovia.playfi.tidal.artist_contents_fragment":
                // A missing artist id becomes 0. The two artist cases after this one read the same
                // id, image and name keys.
                long artistId = intent.getLongExtra("com.solrovia.playfi.tidal.extra.artist_id", 0);
                String artistImageUrl = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_image_url");
                String artistContentsName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_name");
                boolean forceNowPlayingFooter = intent.getBooleanExtra("com.solrovia.playfi.tidal.extra.force_show_now_playing_footer", false);
                TidalActivity.showArtistContentsFragment(activity, artistId, artistImageUrl, artistContentsName, forceNowPlayingFooter);
                break;
            // The action string contains a double underscore; it is matched literally, so a sender
            // using a single underscore is ignored.
            case "com.solrovia.playfi.tidal.artist__tracks_contents_fragment":
                long artistTracksContentsId = intent.getLongExtra("com.solrovia.playfi.tidal.extra.artist_id", 0);
                String artistTracksContentsImageUrl = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_image_url");
                String artistTracksContentsContentsName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_name");
                TidalActivity.showArtistTracksContentsFragment(activity, artistTracksContentsId, artistTracksContentsImageUrl, artistTracksContentsContentsName);
                break;
            case "com.solrovia.playfi.tidal.artist_albums_contents_fragment":
                long artistAlbumsContentsId = intent.getLongExtra("com.solrovia.playfi.tidal.extra.artist_id", 0);
                String artistAlbumsContentsImageUrl = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_image_url");
                String artistAlbumsContentsContentsName = intent.getStringExtra("com.solrovia.playfi.tidal.extra.artist_name");
                // The filter extra is cast to ArtistFilterUrl and is null when absent; it is the
                // only extra that distinguishes this case from the tracks case above.
                ArtistFilterUrl artistFilterUrl = (ArtistFilterUrl) intent.getSerializableExtra("com.solrovia.playfi.tidal.extra.artist_filter_url");
                TidalActivity.showArtistAlbumsContentsFragment(activity, artistAlbumsContentsId, artistAlbumsContentsImageUrl, artistAlbumsContentsContentsName, artistFilterUrl);
                break;
            case "com.solrovia.playfi.tidal.settings_fragment":
                activity.showSettingsFragment();
                break;
            case "com.solrovia.playfi.tidal.log_out":
                activity.logOut();
                break;
            case "com.solrovia.playfi.tidal.now_playing_progress_fragment":
                activity.showNowPlayingProgressFragment();
                break;
            case "com.solrovia.playfi.tidal.now_playing_fragment":
                activity.showNowPlayingFragment();
                break;
            case "com.solrovia.playfi.tidal.now_playing_queue_fragment":
                activity.showNowPlayingQueueFragment();
                break;
            case "com.solrovia.playfi.tidal.pop_now_playing_fragment":
                int popNowPlayingFragmentErrorCode = intent.getIntExtra("com.solrovia.playfi.tidal.error_code", 0);
                // The error code is passed to the Toast.makeText overload that takes a string
                // resource id, so it must be a valid resource id. A code of 0, the default when
                // the extra is missing, or a finishing activity skips the toast. The application
                // context is used for the toast, and the fragment is popped in every case.
                if (!activity.isFinishing() && popNowPlayingFragmentErrorCode > 0) {
                    Toast.makeText(activity.getApplicationContext(), popNowPlayingFragmentErrorCode, Toast.LENGTH_SHORT).show();
                }
                activity.popNowPlayingFragment();
                break;
            case "com.solrovia.playfi.tidal.pop_now_playing_queue_fragment":
                int popNowPlayingQueueFragmentErrorCode = intent.getIntExtra("com.solrovia.playfi.tidal.error_code", 0);
                // Same rule as the now-playing pop: a positive code is shown as a string resource
                // toast, and the queue fragment is popped whether or not a toast appears.
                if (!activity.isFinishing() && popNowPlayingQueueFragmentErrorCode > 0) {
                    Toast.makeText(activity.getApplicationContext(), popNowPlayingQueueFragmentErrorCode, Toast.LENGTH_SHORT).show();
                }
                activity.popNowPlayingQueueFragment();
                break;
            case "com.solrovia.playfi.tidal.pop_now_playing_and_queue_fragment":
                // The queue fragment is popped first, then the now-playing stack beneath it, so
                // both screens close in top-down order.
                activity.popNowPlayingQueueFragment();
                activity.popNowPlayingFragmentStack();
                break;
            case "com.solrovia.playfi.tidal.now_playing_failure":
                int nowPlayingFailureCode = intent.getIntExtra("com.solrovia.playfi.tidal.error_code", 0);
                // Both the numeric code, 0 when absent, and the TidalException extra are
                // forwarded; the latter is null when the sender sent only the code.
                TidalException nowPlayingFailureCodeEnum = (TidalException)intent.getSerializableExtra("com.solrovia.playfi.tidal.error_code_enum");
                TidalActivity.handleNowPlayingFailure(activity, nowPlayingFailureCode, nowPlayingFailureCodeEnum);
                break;
            case "com.solrovia.playfi.tidal.show_progress_dialog":
                activity.showProgressDialog();
                break;
            case "com.solrovia.playfi.tidal.hide_progress_dialog":
                activity.hideProgressDialog();
                break;
            case "com.solrovia.playfi.tidal.launch_alert_dialog_intent_action":
                // The extras bundle is forwarded whole and may be null when the intent carries
                // none; the load-failure case below does the same.
                TidalActivity.launchAlertDialog(activity, intent.getExtras());
                break;
            case "com.solrovia.playfi.tidal.launch_load_failure_intent_action":
                TidalActivity.launchLoadFailure(activity, intent.getExtras());
                break;

            case "com.solrovia.playfi.tidal.navigate_back_to_subscription_screen":
                activity.navigateBackToSubscriptionScreen();
                break;
            case "com.solrovia.playfi.tidal.navigate_back_to_login_screen":
                activity.navigateBackToLoginScreen();
                break;
            case "com.solrovia.playfi.tidal.navigate_back_to_main_menu":
                activity.navigateBackToMainMenu();
                // The activity finishes right after the navigation call, so nothing else in it
                // runs after this broadcast.
                activity.finish();
                break;
            case "com.solrovia.playfi.tidal.show_saved_preset_dialog":
                // These five keys carry no package prefix, unlike every other key in this
                // receiver, so senders must use the bare names. The icon resource defaults to 0
                // and the strings to null when absent.
                PlaybackSource sourceEnum = (PlaybackSource) intent.getSerializableExtra("audio_content_source_enum");
                String albumArtUrl = intent.getStringExtra("album_art_url_string");
                int serviceIconDrawableRes = intent.getIntExtra("service_icon_drawable_res", 0);
                String titleText = intent.getStringExtra("title_text_string");
                String subText = intent.getStringExtra("sub_text_string");
                TidalActivity.showSavedPresetDialog(activity, sourceEnum, albumArtUrl, serviceIconDrawableRes,
                        titleText, subText);
                break;
        }
    }
}
