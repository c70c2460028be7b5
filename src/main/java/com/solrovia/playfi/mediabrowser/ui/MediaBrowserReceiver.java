/*
 * Routes navigation broadcasts to the media browser activity. While the activity is not resumed,
 * each intent is added unchanged to its retained state's pending list. Once resumed, the action
 * string selects one activity call. Browse actions read name, id and category extras, or a
 * playlist and category, and open the matching screen. Others show or pop now-playing screens, pop
 * the fragment stack, show the saved-preset dialog or a playback failure, or register the SDK
 * error listener. Actions not listed are ignored.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.localmedia.state.RetainedState;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.library.Playlist2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;

class MediaBrowserReceiver extends BroadcastReceiver {

    MediaBrowserReceiver(MediaBrowserActivity activity) {
        this.activity = activity;
    }

    /**
     * Activity whose resumed flag, retained state, fragment stack and SDK controller this receiver
     * uses; set once in the constructor.
     */
    final MediaBrowserActivity activity;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Queuing defers fragment changes until the activity is resumed rather than applying them
        // to a paused one.
        if (!activity.isActivityResumed) {
            // Queue the intent until the activity can handle it
            ((RetainedState) activity.retainedState).pendingIntents.add(intent);
        } else {
            switch (intent.getAction()) {
                // The album, artist and albums-of-artist cases read the same three extras: display
                // name, id and MediaCategory.
                case "com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment": {
                    String songsName = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                    String id = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                    MediaCategory category = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showSongsOfAnAlbum(songsName, id, category);
                    break;
                }

                case "com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment": {
                    String songsName = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                    String id = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                    MediaCategory category = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showSongsOfAnArtist(songsName, id, category);
                    break;
                }

                case "com.solrovia.playfi.mediabrowser.albums_of_an_artist_fragment": {
                    String songsName = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                    String id = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                    MediaCategory category = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showAlbumsOfAnArtist(songsName, id, category);
                    break;
                }

                case "com.solrovia.playfi.mediabrowser.now_playing_queue_fragment": {
                    activity.showNowPlayingQueue();
                    break;
                }

                case "com.solrovia.playfi.mediabrowser.now_playing_fragment": {
                    // Now playing opens only when the intent names no zone or names the current
                    // one; a broadcast for another zone is logged and dropped.
                    Zone playbackZone = (Zone) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.now_playing_fragment.extra_zone_enum");
                    Zone currentZone = ApplicationSingleton.getInstance().getCurrentZone();
                    AppLog.debug(MediaBrowserActivity.LOG_TAG, "LAUNCH_NOW_PLAYING_INTENT_ACTION - playbackZone: " + playbackZone + ", currentZone: " + currentZone);
                    if (playbackZone == null || playbackZone == currentZone) {
                        activity.showNowPlaying();
                    }
                    break;
                }

                case "com.solrovia.playfi.mediabrowser.pop_now_playing": {
                    activity.popNowPlaying();
                    break;
                }

                case "com.solrovia.playfi.mediabrowser.nowplaying_loading_fragment": {
                    activity.showNowPlayingLoading();
                    break;
                }

                case "com.solrovia.playfi.mediabrowser.pop_to_specified_tag": {
                    // The tag to pop back to comes from its own extra and is handed to the
                    // activity as is.
                    String popToTag = intent.getStringExtra("com.solrovia.playfi.mediabrowser.pop_tag_arg");
                    AppLog.debug(MediaBrowserActivity.LOG_TAG, "POP_TO_SPECIFIED_TAG_INTENT_ACTION - popToTag: " + popToTag);
                    activity.popToTag(popToTag);
                    break;
                }

                case "com.solrovia.playfi.mediabrowser.pop_current_fragment": {
                    activity.fragmentStack.popCurrentFragment();
                    break;
                }

                case "com.solrovia.playfi.mediabrowser.show_saved_preset_dialog":
                    // The preset dialog's source, art URL, titles and icon resource come from
                    // plain extras; a missing icon reads as 0.
                    PlaybackSource audiocontentSource = (PlaybackSource) intent.getSerializableExtra("audio_content_source_enum");
                    String albumArtURLString = intent.getStringExtra("album_art_url_string");
                    int serviceIcon = intent.getIntExtra("service_icon_drawable_res", 0);
                    String titleText = intent.getStringExtra("title_text_string");
                    String subText = intent.getStringExtra("sub_text_string");
                    activity.showSavedPresetDialog(audiocontentSource, albumArtURLString, serviceIcon, titleText, subText);

                    break;

                case "com.solrovia.playfi.mediabrowser.nowplaying_failure": {
                    PlayerError playerError;
                    // A missing error extra yields null, which is still passed to
                    // showNowPlayingFailure.
                    playerError = (PlayerError) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.file_format_error");
                    AppLog.debug(MediaBrowserActivity.LOG_TAG, "NOW_PLAYING_FAILURE_INTENT_ACTION = " + playerError);
                    activity.showNowPlayingFailure(playerError);
                    break;
                }

                case "com.solrovia.playfi.mediabrowser.register_play_error_callback": {
                    // The activity is registered for errors on whichever zone is current when the
                    // broadcast arrives.
                    activity.sdkController.registerErrorListener(activity, ApplicationSingleton.getInstance().getCurrentZone());
                    break;
                }

                case "com.solrovia.playfi.mediabrowser.playlist_edit_fragment":
                    // The playlist is read back as a serialized Playlist2 together with its
                    // category.
                    Playlist2 playlist = (Playlist2) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.playlist");
                    MediaCategory category = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showPlaylistEdit(playlist, category);
                    break;

                case "com.solrovia.playfi.mediabrowser.songs_of_a_playlist_fragment":
                    Playlist2 playlistPlaylist = (Playlist2) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.playlist");
                    MediaCategory playlistCategory = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showSongsOfAPlaylist(playlistPlaylist, playlistCategory);
                    break;

                case "com.solrovia.playfi.mediabrowser.songs_of_a_folder_fragment":
                    // Folder and genre cases use the same name, id and category extras as the
                    // album case.
                    String folderName = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                    String folderID = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                    MediaCategory folderCategory = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showSongsOfAFolder(folderName, folderID, folderCategory);
                    break;

                case "com.solrovia.playfi.mediabrowser.songs_of_a_genre_fragment":
                    String genreName = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.name");
                    String genreID = intent.getStringExtra("com.solrovia.playfi.mediabrowser.extra.id");
                    MediaCategory genreCategory = (MediaCategory) intent.getSerializableExtra("com.solrovia.playfi.mediabrowser.extra.category");
                    activity.showSongsOfAGenre(genreName, genreID, genreCategory);
                    break;
            }
        }
    }
}
