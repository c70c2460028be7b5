/*
 * Acts as the single dispatcher for Qobuz broadcasts, turning each action string into a call on
 * the owning QobuzActivity, mostly to show a screen, pop a tagged fragment or report a login,
 * logout, playback or playlist result. Until the activity reports isUiReady, every Intent is
 * instead stored in its BrowseData view model. Extras are usually passed through as the raw
 * Bundle, while a few cases unpack typed values with defaults first. Actions without a case are
 * ignored, since the switch has no default.
 */
package com.solrovia.playfi.qobuz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.viewmodel.BrowseData;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * A {@link BroadcastReceiver} implementation for receiving events from various fragment implementations.
 */
class QobuzActivityReceiver extends BroadcastReceiver {
    final QobuzActivity activity;

    QobuzActivityReceiver(QobuzActivity act) {
        activity = act;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The viewModel is cast to BrowseData and the Intent appended to its intents list; this
        // receiver only adds to that list and never replays it.
        if (!activity.isUiReady) {
            // The Activity can't handle events yet, save the received Intents to a list to be handled later.
            ((BrowseData) activity.viewModel).intents.add(intent);
        } else {
            String action = intent.getAction();
            // Declared outside the switch because the case bodies share one scope; only the now
            // playing case sets it.
            boolean cancelable;
            switch (action) {
                case "com.solrovia.playfi.qobuz.login_progress":
                    activity.showLoginProgress();
                    break;

                case "com.solrovia.playfi.qobuz.login_success":
                    // A missing extra counts as no renewal needed.
                    boolean showSubscription = intent.getBooleanExtra("com.solrovia.playfi.qobuz.extra.renew_subscription_required", false);
                    activity.onLoginSuccess(showSubscription, intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.log_out":
                    activity.logOut();
                    break;

                case "com.solrovia.playfi.qobuz.logout_success":
                    // Reuses the variable declared in the login_success case, since all cases
                    // share the switch scope; it is assigned here before use.
                    showSubscription = intent.getBooleanExtra("com.solrovia.playfi.qobuz.extra.renew_subscription_required", false);
                    activity.onLogoutSuccess(showSubscription);
                    break;

                case "com.solrovia.playfi.qobuz.logout_failed":
                    activity.onLogoutFailed();
                    // The toast is shown after onLogoutFailed, with the activity as its context.
                    Toast.makeText(activity, activity.getResources().getString(R.string.Tidal_Logout_Failed), Toast.LENGTH_SHORT).show();
                    break;

                case "com.solrovia.playfi.qobuz.login_fail":
                    activity.onLoginFailed(intent.getExtras());
                    break;

                // This and the next four actions are the ones MainMenuFragment sends for its five
                // rows.
                case "com.solrovia.playfi.qobuz.discover_fragment":
                    activity.showDiscover();
                    break;

                case "com.solrovia.playfi.qobuz.favorites_fragment":
                    activity.showFavorites();
                    break;

                case "com.solrovia.playfi.qobuz.playlists_fragment":
                    activity.showPlaylists();
                    break;

                case "com.solrovia.playfi.qobuz.purchases_fragment":
                    activity.showPurchases();
                    break;

                case "com.solrovia.playfi.qobuz.settings_fragment":
                    activity.showSettings();
                    break;

                case "com.solrovia.playfi.qobuz.streaming_quality_fragment":
                    activity.showStreamingQuality();
                    break;

                case "com.solrovia.playfi.qobuz.artist_contents_fragment":
                    // getExtras may be null when the Intent carries no extras, and that null is
                    // passed on as is.
                    activity.showArtistContents(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.album_contents_fragment":
                    activity.showAlbumContents(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.recommended_albums_fragment":
                    activity.showRecommendedAlbums(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.search_fragment":
                    // Sent by MainMenuFragment as its search action.
                    activity.showSearch();
                    break;

                case "com.solrovia.playfi.qobuz.search_albums_fragment":
                    activity.showSearchAlbums(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.search_track_fragment":
                    activity.showSearchTracks(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.search_artist_fragment":
                    activity.showSearchArtists(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.search_playlist_fragment":
                    activity.showSearchPlaylists(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.playlist_contents_fragment":
                    activity.showPlaylistContents(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.launch_alert_dialog":
                    activity.showAlertDialog(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.pop_artist_contents":
                    // The tag must equal the fragment's getFragmentTag value;
                    // FavoriteArtistReceiver sends this action when a favorite artist changes.
                    activity.popBackQobuzFragment("ArtistContentsFragment");
                    break;

                case "com.solrovia.playfi.qobuz.pop_album_contents":
                    activity.popBackQobuzFragment("AlbumContentsFragment");
                    break;

                case "com.solrovia.playfi.qobuz.now_playing_loading_fragment":
                    activity.showNowPlayingLoading();
                    break;

                case "com.solrovia.playfi.qobuz.now_playing_queue_fragment":
                    activity.showNowPlayingQueue();
                    break;

                case "com.solrovia.playfi.qobuz.now_playing_fragment":
                    Bundle bundle = intent.getExtras();
                    // Stays false when there are no extras or the cancellable key is absent.
                    cancelable = false;
                    if (bundle != null) {
                        cancelable = bundle.getBoolean("com.solrovia.playfi.qobuz.extra.cancellable", false);
                    }
                    activity.showNowPlaying(cancelable);
                    break;

                case "com.solrovia.playfi.qobuz.now_playing_failure":
                    // Defaults to 0 when the extra is missing.
                    int failureCode = intent.getIntExtra("com.solrovia.playfi.qobuz.extra.error_code", 0);

                    // The serializable under this key is a QobuzException; only its error enum is
                    // passed on, and that is null when the extra is absent.
                    QobuzException qobuzException = (QobuzException) intent.getSerializableExtra("com.solrovia.playfi.qobuz.extra.error_code_enum");

                    QobuzErrorCode qobuzErrorCodeEnum = null;
                    if (qobuzException != null) {
                        qobuzErrorCodeEnum = qobuzException.getErrorEnum();
                    }
                    activity.onNowPlayingFailure(failureCode, qobuzErrorCodeEnum);
                    break;

                case "com.solrovia.playfi.qobuz.pop_now_playing_and_queue":
                    activity.popNowPlayingAndQueue();
                    break;

                case "com.solrovia.playfi.qobuz.navigate_back_to_main_menu":
                    activity.getParentFragment();
                    activity.finish();

                    break;

                case "com.solrovia.playfi.qobuz.renew_subscription":
                    activity.showRenewSubscription();
                    break;

                case "com.solrovia.playfi.qobuz.renew_subscription_cancel":
                    activity.onRenewSubscriptionCancelled();
                    break;

                case "com.solrovia.playfi.qobuz.add_to_playlist_dialogfragment":
                    activity.showAddToPlaylistDialog(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.add_to_playlist_success":
                    activity.onAddToPlaylistSuccess(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.launch_playlist_task":
                    activity.launchPlaylistTask(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.pop_playlist_contents":
                    activity.popBackQobuzFragment("PlaylistContentsFragment");
                    break;

                case "com.solrovia.playfi.qobuz.playlist_contents_edit_fragment":
                    activity.showPlaylistContentsEdit(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.playlist_contents_edit_success":
                    activity.onPlaylistEditSuccess(intent.getExtras());
                    break;

                case "com.solrovia.playfi.qobuz.playlist_contents_edit_failed":
                    activity.onPlaylistEditFailed();
                    break;

                case "com.solrovia.playfi.qobuz.pop_playlist_contents_edit":
                    activity.popBackQobuzFragment("PlaylistContentsEditFragment");
                    break;

                case "com.solrovia.playfi.qobuz.featured_playlist_fragment":
                    activity.showFeaturedPlaylists();
                    break;

                case "com.solrovia.playfi.qobuz.load_failure_intent_action":
                    // The whole Intent is passed here rather than only its extras.
                    activity.onLoadFailure(intent);
                    break;

                case "com.solrovia.playfi.qobuz.show_saved_preset_dialog":
                    // Each extra is read with its own default when missing: null for the source,
                    // art URL and texts, 0 for the icon resource.
                    PlaybackSource source = (PlaybackSource) intent.getSerializableExtra("audio_content_source_enum");
                    String albumArtUrl = intent.getStringExtra("album_art_url_string");
                    int serviceIconResId = intent.getIntExtra("service_icon_drawable_res", 0);
                    String titleText = intent.getStringExtra("title_text_string");
                    String subText = intent.getStringExtra("sub_text_string");
                    activity.showSavedPresetDialog(source, albumArtUrl, serviceIconResId, titleText, subText);
                    break;
            }
        }
    }
}
