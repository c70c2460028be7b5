/*
 * Routes broadcast actions to KKBoxActivity. Each action string selects one or two activity calls,
 * and any extras the target needs are pulled from the intent first. While the activity is not in
 * the foreground, nothing is dispatched; the intent is kept in the retained state's pendingIntents
 * list instead. Actions sent from other screens arrive here and become fragment changes, dialogs,
 * login handling or playback screens on the activity. These include the main menu's item clicks
 * and its search action.
 */
package com.solrovia.playfi.kkbox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.kkbox.viewmodel.KKBoxTrackState;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.models.Error;
import com.solrovia.playfi.sdk.player.PlaybackSource;

/**
 * Holds no state beyond the activity it serves, so one receiver instance maps to exactly one
 * KKBoxActivity.
 */
class KKBoxActivityReceiver extends BroadcastReceiver {
    /**
     * Every action is forwarded to this activity, and its isForeground flag and retainedState
     * decide whether dispatch happens at all.
     */
    final KKBoxActivity activity;

    KKBoxActivityReceiver(KKBoxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents that arrive while the activity cannot handle them are queued for later
        if (!activity.isForeground) {
            ((KKBoxTrackState) activity.retainedState).pendingIntents.add(intent);
            return;
        }
        Bundle extras;
        // A switch on a String throws NullPointerException for a null action, so every intent
        // delivered here must carry one.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.kkbox.auto_login_success":
                activity.onAutoLoginSuccess();
                break;
            case "com.solrovia.playfi.kkbox.auto_login_fail":
                activity.onAutoLoginFail();
                break;
            case "com.solrovia.playfi.kkbox.login_fail":
                extras = intent.getExtras();
                activity.onLoginFail(extras);
                break;
            case "com.solrovia.playfi.kkbox.launch_fragment":
                activity.prepareFragmentLaunch();
                activity.launchStartFragment();
                break;
            // Both activity calls run for a login success, first onLoginSuccess and then
            // showLoginSuccess with the intent's extras.
            case "com.solrovia.playfi.kkbox.login_success":
                activity.onLoginSuccess();
                extras = intent.getExtras();
                activity.showLoginSuccess(extras);
                break;
            case "com.solrovia.playfi.kkbox.authorize_success":
                extras = intent.getExtras();
                activity.onAuthorizeSuccess(extras);
                break;
            case "com.solrovia.playfi.kkbox.login_fragment":
                activity.showLoginFragment();
                break;
            case "com.solrovia.playfi.kkbox.search_fragment":
                activity.showSearchFragment();
                break;
            case "com.solrovia.playfi.kkbox.my_library_fragment":
                activity.showMyLibraryFragment();
                break;
            case "com.solrovia.playfi.kkbox.radio_fragment":
                activity.showRadioFragment();
                break;
            case "com.solrovia.playfi.kkbox.favorite_stations_fragment":
                activity.showFavoriteStationsFragment();
                break;
            case "com.solrovia.playfi.kkbox.settings_fragment":
                activity.showSettingsFragment();
                break;
            case "com.solrovia.playfi.kkbox.playlist_contents_fragment":
                extras = intent.getExtras();
                activity.showPlaylistContentsFragment(extras);
                break;
            case "com.solrovia.playfi.kkbox.album_contents_fragment":
                extras = intent.getExtras();
                activity.showAlbumContentsFragment(extras);
                break;
            case "com.solrovia.playfi.kkbox.collected_songs_fragment":
                activity.showCollectedSongsFragment();
                break;
            case "com.solrovia.playfi.kkbox.collected_albums_fragment":
                activity.showCollectedAlbumsFragment();
                break;
            case "com.solrovia.playfi.kkbox.collected_playlists_fragment":
                activity.showCollectedPlaylistsFragment();
                break;
            case "com.solrovia.playfi.kkbox.my_playlists_fragment":
                activity.showMyPlaylistsFragment();
                break;
            case "com.solrovia.playfi.kkbox.featured":
                activity.showFeaturedFragment();
                break;
            case "com.solrovia.playfi.kkbox.featured_playlist":
                extras = intent.getExtras();
                activity.showFeaturedPlaylistFragment(extras);
                break;
            case "com.solrovia.playfi.kkbox.charts":
                activity.showChartsFragment();
                break;
            case "com.solrovia.playfi.kkbox.launch_hits_fragment":
                activity.showHitsFragment();
                break;
            case "com.solrovia.playfi.kkbox.category_albums_fragment":
                extras = intent.getExtras();
                activity.showCategoryAlbumsFragment(extras);
                break;
            // The braces give this errorCode its own scope; without them it would clash with the
            // KKBoxErrorCode errorCode declared in the show_error_dialog case, since all cases
            // share one switch block.
            case "com.solrovia.playfi.kkbox.now_playing_failure": {
                // A missing extra yields -1. The same key holds a KKBoxErrorCode object in the
                // show_error_dialog case, so the value's type depends on the action.
                int errorCode = intent.getIntExtra("com.solrovia.playfi.kkbox.extra.error_code", -1);
                KKBoxErrorCode errorEnum = (KKBoxErrorCode) intent.getSerializableExtra("com.solrovia.playfi.kkbox.error_enum");
                activity.onNowPlayingFailure(errorCode, errorEnum);
                break;
            }
            case "com.solrovia.playfi.kkbox.now_playing_tracks_fragment":
                // cancelable is declared here and reused by the next case, which only assigns it;
                // removing or moving this case would leave that assignment without a declaration.
                // A missing extra means false.
                boolean cancelable = intent.getBooleanExtra("com.solrovia.playfi.kkbox.extra.cancellable", false);
                // The second argument is false for the tracks screen and true in the station case
                // below; otherwise both cases are identical.
                activity.showNowPlayingFragment(cancelable, false);
                break;
            case "com.solrovia.playfi.kkbox.launch_now_playing_station_fragment":
                cancelable = intent.getBooleanExtra("com.solrovia.playfi.kkbox.extra.cancellable", false);
                activity.showNowPlayingFragment(cancelable, true);
                break;
            case "com.solrovia.playfi.kkbox.kkbox_app":
                activity.launchKKBoxApp();
                break;
            case "com.solrovia.playfi.kkbox.load_failed":
                // Unlike the other cases, the whole intent is passed on rather than its extras.
                activity.onLoadFailed(intent);
                break;
            case "com.solrovia.playfi.kkbox.gener_station_fragment":
                extras = intent.getExtras();
                activity.showGenreStationFragment(extras);
                break;
            case "com.solrovia.playfi.kkbox.show_error_dialog":
                // This case reads the error code as a serialized KKBoxErrorCode under the same key
                // the now-playing failure case reads as an int.
                KKBoxErrorCode errorCode = (KKBoxErrorCode) intent.getSerializableExtra("com.solrovia.playfi.kkbox.extra.error_code");
                Error error = (Error) intent.getSerializableExtra("com.solrovia.playfi.kkbox.error");
                activity.showErrorDialog(errorCode, error);
                break;
            case "com.solrovia.playfi.kkbox.navigate_back_to_main_menu":
                // onNavigateBackToMainMenu runs before finish, while the activity is still live.
                activity.onNavigateBackToMainMenu();
                activity.finish();
                break;
            case "com.solrovia.playfi.kkbox.pop_now_playing":
                activity.popNowPlaying();
                break;
            case "com.solrovia.playfi.kkbox.launch_now_playing_loading":
                activity.showNowPlayingLoading();
                break;
            case "com.solrovia.playfi.kkbox.launch_artist_contents_fragment":
                extras = intent.getExtras();
                activity.showArtistContentsFragment(extras);
                break;
            case "com.solrovia.playfi.kkbox.launch_search_albums_fragment":
                extras = intent.getExtras();
                activity.showSearchAlbumsFragment(extras);
                break;
            case "com.solrovia.playfi.kkbox.launch_search_artist_fragment":
                extras = intent.getExtras();
                activity.showSearchArtistFragment(extras);
                break;
            case "com.solrovia.playfi.kkbox.launch_search_playlist_fragment":
                extras = intent.getExtras();
                activity.showSearchPlaylistFragment(extras);
                break;
            case "com.solrovia.playfi.kkbox.launch_search_tracks_fragment":
                extras = intent.getExtras();
                activity.showSearchTracksFragment(extras);
                break;
            case "com.solrovia.playfi.kkbox.launch_alert_dialog":
                extras = intent.getExtras();
                activity.showAlertDialog(extras);
                break;
            case "com.solrovia.playfi.kkbox.launch_new_hits_fragment":
                activity.showNewHitsFragment();
                break;
            case "com.solrovia.playfi.kkbox.sign_out":
                activity.signOut();
                break;
            case "com.solrovia.playfi.kkbox.show_saved_preset_dialog":
                // The five values are read one by one. A missing icon gives 0, and missing strings
                // or source give null, all of which are passed through unchecked.
                PlaybackSource audioContentSource = (PlaybackSource) intent.getSerializableExtra("audio_content_source_enum");
                String albumArtUrl = intent.getStringExtra("album_art_url_string");
                int serviceIconDrawableRes = intent.getIntExtra("service_icon_drawable_res", 0);
                String titleText = intent.getStringExtra("title_text_string");
                String subText = intent.getStringExtra("sub_text_string");
                activity.showSavedPresetDialog(audioContentSource, albumArtUrl, serviceIconDrawableRes, titleText, subText);
                break;
            case "com.solrovia.playfi.kkbox.account_expired_warning":
                extras = intent.getExtras();
                activity.showAccountExpiredWarning(extras);
                break;
            // Unknown actions fall through here and are ignored.
            default:
        }
    }
}
