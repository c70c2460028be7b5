/*
 * Runs Deezer track actions for track lists: adding a track to favorites and removing a track from
 * a playlist call the service on a background task, while the launch methods only send local
 * broadcasts for other screens to act on. Each task is put in pendingTasks under
 * "deezerFavoriteUpdate-<trackId>" before it executes, and its onResult removes that entry before
 * giving any feedback. On success a task drops cached navigator fragments so those lists reload,
 * then shows a toast or sends a broadcast. The Context is held weakly, so a result that arrives
 * after the Context is collected gets no toast. Localized strings are read once in the constructor
 * and serve as format templates and as the labels that toggleFavoriteTrack matches.
 */
package com.solrovia.playfi.deezer.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerDialogTask;
import com.solrovia.playfi.deezer.ui.DeezerNavigator;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerItemType;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.widget.BackgroundTask2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides reusable, action-oriented helpers for track lists.
 */
public class TrackActions {

    /**
     * Prefix for pendingTasks keys; favoriteTaskKey appends "-" and the track id.
     */
    private static final String DEEZER_FAVORITE_PARENT_TASK_KEY = "deezerFavoriteUpdate";

    /**
     * Tasks in flight, keyed by favoriteTaskKey in insertion order; putting a second task for the
     * same track replaces the earlier entry.
     */
    private final Map<String, ActionTask> pendingTasks = new LinkedHashMap<>();
    /**
     * Held weakly so a queued task does not keep the Context alive; the toast steps in onResult
     * check it for null first.
     */
    private final WeakReference<Context> contextRef;
    private final DeezerManager deezerService;

    /**
     * Labels that toggleFavoriteTrack compares case-insensitively with the button text to pick the
     * action.
     */
    private final String addToFavoritesText;
    private final String removeFromFavoritesText;
    /**
     * Format templates: trackAddedText and alreadySavedText take the track name, and
     * removedFromPlaylistText takes the playlist name and then the track name.
     */
    private final String trackAddedText;
    private final String alreadySavedText;
    private final String removedFromPlaylistText;

    /**
     * Shared base for both action tasks. Both report priority 4, and BackgroundTask2 decides how
     * that value orders them.
     */
    private abstract class ActionTask extends BackgroundTask2<Void, Void, DeezerErrorCode> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    private class FavoriteTrackTask extends ActionTask {

        private final long trackId;
        private final String trackName;
        /**
         * Takes the return value of addFavorite; the success toast appears only when it is true.
         */
        private boolean added;
        /**
         * Deezer error detail kept on failure so onResult can check it for code 801.
         */
        private com.solrovia.playfi.sdk.deezer.models.Error error;

        public FavoriteTrackTask(boolean add, long trackId, String trackName) {
            this.trackId = trackId;
            this.trackName = trackName;
        }

        /**
         * Runs on the worker thread and returns success unless addFavorite throws; on a throw, the
         * exception's enum becomes the result and its error detail is kept for onResult.
         */
        @Override
        protected DeezerErrorCode runInBackground(Void... params) {
            DeezerErrorCode result = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;
            try {
                added = deezerService.addFavorite(trackId, DeezerItemType.TRACK);
            } catch (DeezerException de) {
                result = de.getErrorEnum();
                error = de.getError();
            }
            return result;
        }

        @Override
        protected void onResult(DeezerErrorCode result) {
            // Clears the pending entry before anything else, so it is removed on every outcome,
            // even when the Context is gone.
            pendingTasks.remove(favoriteTaskKey(trackId));

            Context context = contextRef.get();
            // Three outcomes: success; a JSON error, which gets a response only for code 801 and
            // passes silently otherwise; and any other code, which is shown as a toast.
            if (result == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) {
                // Drops the cached favorite albums, album contents and favorite playlists
                // fragments so they load fresh data the next time they are shown.
                DeezerNavigator navigator = DeezerSingleton.getInstance().getNavigator();
                navigator.removeFragment("FavoriteAlbumsFragment");
                navigator.removeFragment("AlbumContentsFragment");
                navigator.removeFragment("FavoritePlaylistsFragment");
                if (context != null && added) {
                    Toast.makeText(context, String.format(trackAddedText, trackName), Toast.LENGTH_SHORT).show();
                }
            } else if (result == DeezerErrorCode.PLAYFI_DEEZER_JSON_ERROR) {
                // Deezer error 801: the track is already among the favorites
                if (error != null && error.getCode() == 801L) {
                    // Instead of a toast, this asks the alert-dialog host over a local broadcast.
                    // The dialog is titled with the track name and tagged TRACK_ALREADY_FAVORITED
                    // so the host knows which case triggered it.
                    if (context != null) {
                        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(context);
                        Intent intent = new Intent();
                        intent.putExtra("alert_dialog_title", trackName);
                        intent.putExtra("alert_dialog_message",
                                String.format(alreadySavedText, trackName));
                        intent.putExtra("alert_dialog_positive_button_text",
                                context.getString(R.string.OK));
                        intent.putExtra("alert_dialog_task_enum", DeezerDialogTask.AlertTaskType.TRACK_ALREADY_FAVORITED);
                        intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
                        localBroadcaster.sendBroadcast(intent);
                    }
                }
            } else {
                if (context != null) {
                    // The toast shows the error code's string form.
                    Toast.makeText(context, "" + result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Removes one track from one playlist on a worker thread, then invalidates that playlist's
     * cached views and tells listeners that its tracks changed.
     */
    private class RemoveFromPlaylistTask extends ActionTask {

        private final long trackId;
        private final String playlistName;
        private final long playlistId;
        private String trackName;
        /**
         * Takes the return value of removeTrackFromPlaylist; the toast and the refresh broadcast
         * happen only when it is true.
         */
        private boolean removed;

        RemoveFromPlaylistTask(long trackId, long playlistId, String playlistName, String trackName) {
            this.trackId = trackId;
            this.playlistName = playlistName;
            this.playlistId = playlistId;
            this.trackName = trackName;
        }

        /**
         * Returns success unless the service throws; on a throw, it returns the exception's enum.
         */
        @Override
        protected DeezerErrorCode runInBackground(Void... params) {
            DeezerErrorCode result = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;
            try {
                removed = deezerService.removeTrackFromPlaylist(trackId, playlistId);
            } catch (DeezerException e) {
                result = e.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onResult(DeezerErrorCode result) {
            // Uses the same key format as the favorite task, so the map entry for this track id is
            // cleared here.
            pendingTasks.remove(favoriteTaskKey(trackId));

            Context context = contextRef.get();
            LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(context);
            if (result == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) {
                DeezerNavigator navigator = DeezerSingleton.getInstance().getNavigator();
                // Drops the cached contents fragment for this playlist id and the favorite
                // playlists list.
                navigator.removeFragment("PlaylistContentsFragment", String.valueOf(playlistId));
                navigator.removeFragment("FavoritePlaylistsFragment");
                if (context != null && removed) {
                    Toast.makeText(context, String.format(removedFromPlaylistText, playlistName, trackName),
                            Toast.LENGTH_SHORT).show();

                    // FavoritePlaylistsReceiver listens for this action and reloads
                    // MyPlaylistsFragment when the favorite playlists screen is shown.
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.deezer.update_playlist_tracks");
                    localBroadcaster.sendBroadcast(intent);
                }
            } else {
                if (context != null) {
                    Toast.makeText(context, "" + result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Resolves every label at once, so the passed Context must be usable at construction; after
     * that only the weak reference is kept.
     */
    public TrackActions(Context context) {
        contextRef = new WeakReference<>(context);
        deezerService = DeezerManager.getInstance();

        Resources resources = context.getResources();
        addToFavoritesText = resources.getString(R.string.Add_To_Favorites);
        removeFromFavoritesText = resources.getString(R.string.Remove_From_Favorites);
        trackAddedText = resources.getString(R.string.Track_Name_Was_Successfully_Added_To_Your_Favorite_Tracks);
        alreadySavedText = resources.getString(R.string.Track_Name_Is_Already_Saved_In_Your_Favorite_Track_List);
        removedFromPlaylistText = resources.getString(R.string.Tidal_String_Removed_From_Playlist);
    }

    /**
     * Chooses the action from the visible button label. A label that matches neither the add text
     * nor the remove text makes the call do nothing, and no task is created.
     */
    public void toggleFavoriteTrack(long trackId, String trackName, String buttonText) {
        boolean favorite;
        if (buttonText.equalsIgnoreCase(addToFavoritesText)) {
            favorite = true;
        } else if (buttonText.equalsIgnoreCase(removeFromFavoritesText)) {
            favorite = false;
        } else {
            return;
        }

        ActionTask task = new FavoriteTrackTask(favorite, trackId, trackName);
        // The task is registered before execute, so the entry already exists when onResult removes
        // it.
        pendingTasks.put(favoriteTaskKey(trackId), task);
        task.execute();
    }

    /**
     * Makes no Deezer call; it only asks the add-to-playlist dialog host to open for this track.
     */
    public void launchAddToPlaylistDialog(long trackId, String trackName, LocalBroadcastManager localBroadcaster) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.deezer.extra.track_id", trackId);
        intent.putExtra("com.solrovia.playfi.deezer.extra.track_name", trackName);
        intent.setAction("com.solrovia.playfi.deezer.add_to_playlist_dialog_fragment");
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Unlike toggleFavoriteTrack there is no guard, so every call starts a task.
     */
    public void removeTrackFromPlaylist(long trackId, long playlistId, String playlistName, String trackName) {
        ActionTask task = new RemoveFromPlaylistTask(trackId, playlistId, playlistName, trackName);
        pendingTasks.put(favoriteTaskKey(trackId), task);
        task.execute();
    }

    /**
     * Asks the artist screen to open, passing the id, name, album count and image URL as extras.
     */
    public void launchArtistTracks(long artistId, String artistName, int noOfAlbums, String imageUrl,
            LocalBroadcastManager localBroadcaster) {
        Intent intent = new Intent("com.solrovia.playfi.deezer.launch_artist_tracks");
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artistId);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artistName);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_number_of_albums", noOfAlbums);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_image_url", imageUrl);
        localBroadcaster.sendBroadcast(intent);
    }

    public void launchAlbumContents(long albumId, String albumName, String imageUrl, String backgroundUrl, String artistName,
            LocalBroadcastManager localBroadcaster) {
        // These extras go through a Bundle, which putExtras merges into the intent, so receivers
        // read them by the same keys as plain extras.
        Intent intent = new Intent("com.solrovia.playfi.deezer.album_contents_fragment");
        Bundle bundle = new Bundle();
        bundle.putLong("com.solrovia.playfi.deezer.extra.album_id", albumId);
        bundle.putString("com.solrovia.playfi.deezer.extra.album_name", albumName);
        bundle.putString("com.solrovia.playfi.deezer.extra.album_image_url", imageUrl);
        bundle.putString("com.solrovia.playfi.deezer.extra.album_background_image_url", backgroundUrl);
        bundle.putString("com.solrovia.playfi.deezer.extra.artist_name", artistName);
        intent.putExtras(bundle);

        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * For example, track 42 gives "deezerFavoriteUpdate-42".
     */
    private String favoriteTaskKey(long trackId) {
        return DEEZER_FAVORITE_PARENT_TASK_KEY + "-" + trackId;
    }
}
