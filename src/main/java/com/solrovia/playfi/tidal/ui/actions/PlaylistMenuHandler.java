/*
 * Runs playlist menu actions on background tasks and sends dialog requests as local broadcast
 * intents. Favorite lookups, favorite toggles and queue loads are each a TidalAsyncTask stored in
 * pendingTasks under a key built from an operation prefix and the playlist UUID. Each task removes
 * its own key in onPostExecute, and cancelAll and cancelFavoriteLookup cancel tasks through the
 * same map. Favorite state travels through the menu item's title: lookupFavorite sets it to one of
 * two labels loaded in the constructor, and toggleFavorite reads it back to choose between adding
 * and removing. Results appear as toasts through a weakly held Context and are skipped once that
 * context is gone.
 */
package com.solrovia.playfi.tidal.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.sdk.tidal.TidalSortField;
import com.solrovia.playfi.sdk.tidal.TidalSortOrder;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.tidal.ui.MyMusicTab;
import com.solrovia.playfi.tidal.ui.QueuePosition;
import com.solrovia.playfi.tidal.ui.TidalListType;
import com.solrovia.playfi.tidal.ui.listeners.ItemActionListener;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the menu actions for playlists: favorites, queueing, naming, deletion and selection.
 */
public class PlaylistMenuHandler {
    //A map of pending tasks related to updating playlists
    private final Map<String, TidalAsyncTask> pendingTasks = new LinkedHashMap<>();

    //Manager for interacting with the APIs
    private final TidalManager tidalManager;

    //A weak reference to the context
    private final WeakReference<Context> contextRef;
    //Strings for favorite menus and various messages
    private final String addToFavoriteLabel;
    /**
     * The two favorite labels act as state as well as text: FavoriteLookupTask writes one of them
     * as the menu title, and toggleFavorite decides between add and remove by comparing the title
     * against them.
     */
    private final String removeFromFavoriteLabel;
    private final String addedToFavoriteMessage;
    private final String removedFromFavoriteMessage;
    /**
     * Used as a format string with the playlist name as its argument when the queue task succeeds.
     */
    private final String addedToQueueMessage;
    private final String playlistNotFoundMessage;

    /**
     * Constructs a handler linked to a context
     *
     * @param context The context to use
     */
    public PlaylistMenuHandler(Context context) {
        // Every label and message is resolved once here, so the titles written later by lookup
        // tasks are exactly the strings toggleFavorite compares against. After construction only a
        // weak reference to the context is kept, so toasts are dropped if the context has been
        // collected.
        tidalManager = TidalManager.getInstance();
        contextRef = new WeakReference<>(context);
        Resources resources = context.getResources();
        addToFavoriteLabel = resources.getString(R.string.Tidal_Add_To_Favorite);
        removeFromFavoriteLabel = resources.getString(R.string.Tidal_Remove_From_Favorite);
        addedToFavoriteMessage = resources.getString(R.string.Tidal_String_Added_To_Favorite);
        removedFromFavoriteMessage = resources.getString(R.string.Tidal_String_Removed_From_Favorite);
        addedToQueueMessage = resources.getString(R.string.Tidal_String_Added_To_Queue);
        playlistNotFoundMessage = resources.getString(R.string.Tidal_Cannot_Find_Playlist);
    }

    /**
     * This handler keeps track of several pending tasks related to favoriting playlists.
     * The keys to these tasks are a combination of two pieces of data:
     * <li> A prefix identifying the operation - tidalFavoriteUpdate or tidalFavoriteLookup
     * <li> The UUID of the item the task is operating on
     * <p>
     * Since it's possible to have parallel tasks running independently for the same playlist,
     * the prefix ensures their tasks are unique within the same map.
     *
     * @param playlistUuid The UUID of the playlist involved in the pending update task
     * @return a unique key for this method to use
     */
    private String favoriteUpdateKey(String playlistUuid) {
        // For example, playlist UUID "abc" gives the key "tidalFavoriteUpdate-abc".
        return "tidalFavoriteUpdate-" + playlistUuid;
    }

    /**
     * The prefix differs from the update key, so a lookup and a toggle for the same playlist
     * occupy separate entries, and cancelFavoriteLookup cancels only the lookup.
     */
    private String favoriteLookupKey(String playlistUuid) {
        return "tidalFavoriteLookup-" + playlistUuid;
    }

    /**
     * Cancels all pending tasks and clears them.
     */
    public void cancelAll() {
        // Each task is cancelled with interruption allowed. The map is then cleared here, rather
        // than waiting for each task's onPostExecute to remove its own entry.
        for (TidalAsyncTask task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Shows a the dialog for entering a new playlist name
     *
     * @param context      The context to use for showing the dialog
     * @param playlistUuid The ID of the playlist
     * @param playlistName The name of the playlist
     */
    public void showPlaylistNameDialog(Context context, String playlistUuid, String playlistName, String eTag) {
        // The rename and delete dialogs share one broadcast action. The receiver tells them apart
        // only by the task type extra, which is 0 here and 1 in showDeletePlaylistDialog. The eTag
        // is forwarded unchanged.
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);

        Intent intent = new Intent();
        intent.setAction(playlistTaskDialogAction());
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_task_type", 0);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_task_title", context.getResources().getString(R.string.Tidal_PlaylistNameTitle));
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_uuid", playlistUuid);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_name", playlistName);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_e_tag", eTag);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Cancel any pending favorite lookups so that when an item is recycled the pending lookup will
     * no longer apply to an incorrect menu item.
     *
     * @param playlistUuid The UUID of the playlist of the pending lookup
     */
    public void cancelFavoriteLookup(String playlistUuid) {
        // The key is recomputed for each map call. If no lookup is pending, nothing happens. An
        // entry whose value is null is still removed.
        if (pendingTasks.containsKey(favoriteLookupKey(playlistUuid))) {
            TidalAsyncTask task = pendingTasks.get(favoriteLookupKey(playlistUuid));
            if (task != null) {
                task.cancel(true);
            }
            pendingTasks.remove(favoriteLookupKey(playlistUuid));
        }
    }

    /**
     * A utility method for showing the dialog for adding a track to a playlist
     *
     * @param trackId     The ID of the track to be added to the playlist
     * @param trackName   The name of the track
     * @param broadcaster The broadcaster to send the intent through
     */
    public void showAddToPlaylistDialog(String trackId, String trackName, LocalBroadcastManager broadcaster) {
        // The "is_album" extra carries the int ordinal of TidalListType.PLAYLIST, not a boolean.
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_id", trackId);
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_name", trackName);
        intent.putExtra("com.solrovia.playfi.tidal.extra.is_album", TidalListType.PLAYLIST.ordinal());
        intent.setAction("com.solrovia.playfi.tidal.my_music_add_to_playlist_dialog_fragment");
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Looks up the playlist's favorite status and updates the {@link MenuItem} so it has the
     * correct label. The title of the menu item will update accordingly to show "Add to Favorite"
     * or "Remove from Favorite".
     *
     * @param playlistId The ID of the playlist to look up
     * @param menuItem   the menu item that will display
     */
    public void lookupFavorite(String playlistId, MenuItem menuItem) {
        // A second lookup for the same playlist replaces the stored entry but does not cancel the
        // earlier task.
        TidalAsyncTask favoriteLookupTask = new FavoriteLookupTask(menuItem, playlistId);
        pendingTasks.put(favoriteLookupKey(playlistId), favoriteLookupTask);
        favoriteLookupTask.execute();
    }

    /**
     * Toggle a playlist's favorite status and updates the {@link MenuItem}. The status is determined
     * by the menu item's title. If it is "Add to Favorite", add the playlist to favorites.
     * If it is "Remove from Favorite", remove the playlist from favorites.
     *
     * @param playlistId       The ID of the playlist to look up
     * @param listName         The name of the playlist. Used for toast messages.
     * @param menuItem         The menu item tapped by the user.
     * @param actionListener   The callback for handling necessary adapter updates from the action
     * @param showOfflineToast If false, the cached favorites tab of My Music is invalidated
     */
    public void toggleFavorite(String playlistId, String listName, MenuItem menuItem, ItemActionListener actionListener, boolean showOfflineToast) {
        boolean isAdd;

        //Determine the action using the menu item's title
        String title = menuItem.getTitle().toString();
        if (title.equalsIgnoreCase(addToFavoriteLabel)) {
            isAdd = true;
        } else if (title.equalsIgnoreCase(removeFromFavoriteLabel)) {
            isAdd = false;
        } else {
            return;
        }

        // The task is stored under the update key, so it can run alongside a pending lookup for
        // the same playlist.
        TidalAsyncTask favoriteToggleTask = new FavoriteToggleTask(playlistId, isAdd, listName, actionListener);
        pendingTasks.put(favoriteUpdateKey(playlistId), favoriteToggleTask);
        favoriteToggleTask.execute();

        // The favorites tab cache is invalidated as soon as the task starts, for both add and
        // remove, and not only after the task succeeds.
        if (!showOfflineToast) {
            com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getLibraryManager().invalidate("MyMusicPlaylistsFragment", MyMusicTab.FAVORITES.toString());
        }
    }

    /**
     * Loads every track stored in a playlist. This is done by making repeated requests to the
     * paginated tracks API and building up a {@link TrackResultSet} that contains all tracks. The tracks
     * are then set to the container ID, name, and image URL. The tracks are sent to the queue manager
     * and stored with the rest of the queue tracks.
     *
     * @param playlistUuid     The ID of the playlist to enqueue
     * @param playlistName     The name of the playlist to enqueue
     * @param playlistImageUrl The image URL of the playlist to enqueue
     * @param action           The {@link QueuePosition} to enqueue the tracks to.
     * @param localBroadcast   A broadcaster used to send the {@link Intent}
     */
    public void enqueuePlaylist(String playlistUuid, String playlistName, String playlistImageUrl, QueuePosition action, LocalBroadcastManager localBroadcast) {
        // The key includes the queue position, so two different positions for the same playlist
        // are tracked as separate entries.
        TidalAsyncTask asyncTask = new PlaylistQueueTask(playlistUuid, playlistName, playlistImageUrl, action, localBroadcast);
        pendingTasks.put(queueUpdateKey(playlistUuid, action), asyncTask);
        asyncTask.execute();
    }

    /**
     * The queue tasks use a similar strategy for managing the tracks. Since different queue actions
     * may be pending for the same playlist, the {@link QueuePosition} is appended.
     *
     * @param playlistUuid The ID of the playlist involved in the pending update task
     * @param queueAction  The type of action to perform on the queue
     * @return a unique key for this method to use
     */
    private String queueUpdateKey(String playlistUuid, QueuePosition queueAction) {
        // The position's string form is appended with no separator. For example, UUID "abc" with
        // NEXT produces "tidalQueueUpdate-abc" followed by that string.
        return "tidalQueueUpdate-" + playlistUuid + queueAction;
    }

    /**
     * Selects a playlist and open its detail page by notifying the callback
     *
     * @param playlistId     The ID of the playlist
     * @param listName       The name of the playlist
     * @param playlistETag   The eTag of the playlist
     * @param actionListener The callback for the action
     */
    public void notifyPlaylistSelected(String playlistId, String listName, String playlistETag, ItemActionListener actionListener) {
        // This call is passed straight to the listener. No task is created and nothing is added to
        // pendingTasks.
        actionListener.onItemAction(playlistId, listName, playlistETag);
    }

    /**
     * Shows the dialog for deleting a playlist
     *
     * @param context      The context to use for showing the dialog
     * @param playlistUuid The ID of the playlist to delete
     * @param playlistName The name of the playlist to delete
     */
    public void showDeletePlaylistDialog(Context context, String playlistUuid, String playlistName, String eTag) {
        // Task type 1 marks the request as a deletion. It uses the same action and extras as the
        // rename dialog.
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);

        Intent intent = new Intent();
        intent.setAction(playlistTaskDialogAction());
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_task_type", 1);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_task_title", context.getResources().getString(R.string.Tidal_DeleteAlertTitle));
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_uuid", playlistUuid);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_name", playlistName);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_e_tag", eTag);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The one action shared by the rename and delete dialog broadcasts.
     */
    private String playlistTaskDialogAction() {
        return "com.solrovia.playfi.tidal.my_music_playlist_task_dialog_fragment";
    }

    /**
     * Common base for the three tasks. Each returns a TidalResultCode from doInBackground to
     * onPostExecute, and all of them report the same fixed priority value of 4.
     */
    private abstract class TidalAsyncTask extends BackgroundTask2<Void, Void, TidalResultCode> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * A background task designed for loading all tracks in a playlist. Repeats the API call multiple
     * times to collapse the tracks into a single {@link TrackResultSet}. Once all the tracks are found,
     * these tracks are sent to the queue manager and the playlist is stored in the queue.
     */
    private class PlaylistQueueTask extends TidalAsyncTask implements SpeakerSessions.SpeakerSessionListener {
        /* constants */
        private final String playlistUuid;
        private final String playlistName;
        private final String playlistImageUrl;
        private final QueuePosition queueAction;
        private final LocalBroadcastManager broadcaster;

        /* variables */
        private TrackResultSet loadedTracks;
        private Zone speakerGroup;
        private boolean hasSpeaker;

        /**
         * Stores the request. Speaker state is captured later, in onPreExecute.
         */
        public PlaylistQueueTask(String playlistUuid, String playlistName, String playlistImageUrl, QueuePosition queueAction, LocalBroadcastManager broadcaster) {
            super();
            this.playlistUuid = playlistUuid;
            this.playlistName = playlistName;
            this.playlistImageUrl = playlistImageUrl;
            this.queueAction = queueAction;
            this.broadcaster = broadcaster;
        }

        /**
         * Records whether a speaker was active when the task started, along with that speaker's
         * zone. doInBackground uses hasSpeaker to decide whether a session must be set up before
         * any tracks load.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PlayFiDevice2 activeSpeaker = com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getCurrentDevice();
            if (activeSpeaker != null) {
                hasSpeaker = true;
                speakerGroup = SpeakerSessions.getZone(activeSpeaker);
            }
        }

        @Override
        protected TidalResultCode doInBackground(Void... params) {

            // If a speaker was active but no zone was found for it, the task fails before loading
            // anything. onPostExecute then skips restoreZone because speakerGroup is null.
            if (hasSpeaker) {
                if (speakerGroup == null) {
                    return TidalResultCode.PLAYFI_TIDAL_OPERATION_FAILED;
                }

                com.solrovia.playfi.tidal.ui.TidalManager cacheManager = com.solrovia.playfi.tidal.ui.TidalManager.getInstance();
                //If an active speaker exists, session on the speaker
                PlayFiDevice2 activeSpeaker = cacheManager.getCurrentDevice();
                List<PlayFiDevice2> multiZoneSpeakers = cacheManager.getDeviceList();

                if (activeSpeaker != null) {
                    // The active speaker is read again because it may have changed since
                    // onPreExecute. This task is passed as the session listener, and its
                    // isTaskCancelled returns isCancelled, so cancelling the task can end the session
                    // attempt.
                    boolean sessionOnSpeakerResult = SpeakerSessions.sessionOnSpeaker(speakerGroup, activeSpeaker, multiZoneSpeakers, this);
                    if (!sessionOnSpeakerResult) {
                        return TidalResultCode.PLAYFI_TIDAL_OPERATION_FAILED;
                    }
                } else {
                    return TidalResultCode.PLAYFI_TIDAL_OPERATION_FAILED;
                }
                // The cached speakers are cleared only after the session succeeds. Every failure
                // path above returns before this line and leaves them set.
                cacheManager.setCurrentDevice(null, null);
            }

            TidalResultCode resultCode = TidalResultCode.SUCCESS;

            // numberOfTracks is both the count loaded so far and the offset of the next page
            // request.
            int numberOfTracks = 0;
            try {
                do {
                    //Build the result sets in blocks of 50
                    TrackResultSet intermediateSet = tidalManager.getPlaylistTracks(playlistUuid, TidalSortOrder.ASC, TidalSortField.INDEX, numberOfTracks, 50);
                    if (intermediateSet != null) {
                        //Merge with the tracks loaded so far, or use this page if none were loaded yet
                        if (loadedTracks != null) {
                            //Create the final track result set
                            TrackResultSet mergedTrackResultSet = new TrackResultSet();
                            // The merged set takes its total and offset from the newest page, so
                            // the loop condition always compares against the latest reported
                            // total.
                            mergedTrackResultSet.setTotalNumberOfItems(intermediateSet.getTotalNumberOfItems());
                            mergedTrackResultSet.setOffset(intermediateSet.getOffset());

                            //Append the new page of tracks to those already loaded
                            Track[] tracks = org.apache.commons.lang3.ArrayUtils.addAll(loadedTracks.getTracks(), intermediateSet.getTracks());
                            mergedTrackResultSet.setTracks(tracks);
                            loadedTracks = mergedTrackResultSet;
                        } else {
                            loadedTracks = intermediateSet;
                        }
                    }

                    // The count comes from the accumulated array. A null track array counts as
                    // zero, which restarts the next request at offset 0.
                    Track[] tracks = loadedTracks.getTracks();
                    if (tracks != null) {
                        numberOfTracks = tracks.length;
                    } else {
                        numberOfTracks = 0;
                    }
                } while (numberOfTracks != loadedTracks.getTotalNumberOfItems());
            } catch (com.solrovia.playfi.sdk.tidal.TidalException e) {
                resultCode = e.getErrorEnum();
            }
            return resultCode;
        }

        @Override
        public boolean isTaskCancelled() {
            return isCancelled();
        }

        @Override
        protected void onPostExecute(TidalResultCode resultCode) {
            // The zone is restored only for OPERATION_FAILED with a captured zone. Other error
            // codes, such as ENTITY_NOT_FOUND, leave the zone as the session call set it.
            if (hasSpeaker && resultCode == TidalResultCode.PLAYFI_TIDAL_OPERATION_FAILED && speakerGroup != null) {
                SpeakerSessions.restoreZone(speakerGroup);
            }

            // The task removes its own key first, so cancelAll no longer reaches a finished task
            // whatever the outcome.
            pendingTasks.remove(queueUpdateKey(playlistUuid, queueAction));
            //If the result set was returned, gets its tracks and fill the correct values
            if (resultCode == TidalResultCode.SUCCESS && loadedTracks != null) {
                Track[] tracks = loadedTracks.getTracks();
                if (tracks != null) {
                    String containerImageUrl = playlistImageUrl;
                    // The first track's cover is used only when the playlist image check passes
                    // and at least one track exists. The length check guards the tracks[0] access.
                    if (org.apache.commons.lang3.StringUtils.isBlank(containerImageUrl) && tracks.length > 0) {
                        //Fallback to track images if no playlist image exists
                        containerImageUrl = TidalImageUrls.getImageUrl(String.valueOf(tracks[0].getCover()), TidalImageUrls.ImageType.TYPE_ALBUM, TidalImageUrls.ImageSize.SIZE_LARGE);
                    }
                    // Every track receives the playlist as its container and PLAYLIST as its
                    // content type, so the queued tracks are attributed to this playlist.
                    for (Track track : tracks) {
                        track.setContainerId(playlistUuid);
                        track.setContainerName(playlistName);
                        track.setContainerImageUrl(containerImageUrl);
                        track.setContentTypeString(ContentType.PLAYLIST.getTypeString());
                    }

                    //Adds the playlists tracks to the store
                    if (queueAction == QueuePosition.NEXT) {
                        int currentlyPlayingTrackIndex = com.solrovia.playfi.sdk.tidal.TidalManager.getInstance().getCurrentTrackIndex();
                        tidalManager.enqueueTracks(new ArrayList<>(Arrays.asList(tracks)), currentlyPlayingTrackIndex);
                    } else {
                        tidalManager.enqueueTracks(new ArrayList<>(Arrays.asList(tracks)));
                    }

                    Context context = contextRef.get();
                    if (context != null) {
                        // The toast appears only while the context is alive. The tracks have
                        // already been enqueued either way.
                        Toast.makeText(context, String.format(addedToQueueMessage, playlistName), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (resultCode == TidalResultCode.PLAYFI_TIDAL_ENTITY_NOT_FOUND) {
                //Invalidate the cached own playlists since this one no longer exists
                com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getLibraryManager().invalidate("MyMusicPlaylistsFragment", MyMusicTab.OWN.toString());

                Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, playlistNotFoundMessage, Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.playlist_not_found");
                broadcaster.sendBroadcast(intent);
            }
        }
    }

    /**
     * A background task that adds a playlist to or removes it from favorites
     */
    private class FavoriteToggleTask extends TidalAsyncTask {
        /* constants */
        private final WeakReference<ItemActionListener> callbackRef;
        /**
         * This UUID is also used to rebuild the update key that onPostExecute removes.
         */
        private final String playlistUuid;
        private final String playlistName;
        private final boolean isAdd;

        /* variables */
        private boolean favoriteSuccess;

        /**
         * The listener is held weakly, so a listener that has been collected receives no
         * onFavoriteRemoved call.
         */
        public FavoriteToggleTask(String playlistUuid, boolean isAdd, String playlistName, ItemActionListener actionListener) {
            super();
            this.callbackRef = new WeakReference<>(actionListener);
            this.playlistUuid = playlistUuid;
            this.isAdd = isAdd;
            this.playlistName = playlistName;
        }

        @Override
        protected TidalResultCode doInBackground(Void... params) {
            TidalResultCode resultCode = TidalResultCode.SUCCESS;
            try {
                // favoriteSuccess records the API's boolean answer, separately from the result
                // code. A SUCCESS code can therefore come with favoriteSuccess set to false.
                if (isAdd) {
                    favoriteSuccess = tidalManager.addPlaylistToFavorites(playlistUuid);
                } else {
                    favoriteSuccess = tidalManager.removePlaylistFromFavorites(playlistUuid);
                }
            } catch (TidalException e) {
                resultCode = e.getErrorEnum();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(TidalResultCode resultCode) {
            // The key is removed for every outcome, including errors.
            pendingTasks.remove(favoriteUpdateKey(playlistUuid));
            if (resultCode == TidalResultCode.SUCCESS) {
                Context context = contextRef.get();
                ItemActionListener actionCallback = callbackRef.get();

                // Adding produces only a toast. Removing also notifies the listener, which happens
                // whenever the result is SUCCESS, even if favoriteSuccess is false and no toast is
                // shown.
                if (isAdd) {
                    if (context != null && favoriteSuccess) {
                        Toast.makeText(context, String.format(addedToFavoriteMessage, playlistName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && favoriteSuccess) {
                        Toast.makeText(context, String.format(removedFromFavoriteMessage, playlistName), Toast.LENGTH_SHORT).show();
                    }

                    if (actionCallback != null) {
                        actionCallback.onActionComplete();
                    }
                }
            }
        }
    }

    /**
     * A background task to perform on a separate thread to check if the playlist has
     * been added to favorites. A menu item is supplied so that the background
     * task does not modify the incorrect item in the view as a result of recycling.
     */
    private class FavoriteLookupTask extends TidalAsyncTask {
        /**
         * The menu item is held weakly. If it has been collected, the result is dropped without
         * touching any view.
         */
        private final WeakReference<MenuItem> menuItemRef;
        private final String playlistUuid;
        private boolean isFavorite;

        /**
         * Constructs an async task that will modify a menu item with the proper favorite title.
         *
         * @param menuItem     The menu item to be modified
         * @param playlistUuid The ID of the pending playlist
         */
        public FavoriteLookupTask(MenuItem menuItem, String playlistUuid) {
            super();
            menuItemRef = new WeakReference<>(menuItem);
            this.playlistUuid = playlistUuid;
        }

        @Override
        protected TidalResultCode doInBackground(Void... params) {
            TidalResultCode resultCode = TidalResultCode.SUCCESS;
            try {
                // A null or whitespace-only UUID, such as "  ", returns INVALID_PARAMS without
                // calling the API, and onPostExecute then leaves the menu item unchanged.
                if (playlistUuid != null && playlistUuid.trim().length() > 0) {
                    isFavorite = tidalManager.isPlaylistFavorite(playlistUuid);
                } else {
                    resultCode = TidalResultCode.PLAYFI_TIDAL_INVALID_PARAMS;
                }
            } catch (TidalException e) {
                resultCode = e.getErrorEnum();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(TidalResultCode resultCode) {
            // On success, the item is enabled and titled with the remove label if the playlist is
            // a favorite, or the add label otherwise. This is the title toggleFavorite later
            // reads.
            pendingTasks.remove(favoriteLookupKey(playlistUuid));
            if (resultCode == TidalResultCode.SUCCESS) {
                MenuItem menuItem = menuItemRef.get();
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                    menuItem.setTitle(isFavorite ? removeFromFavoriteLabel : addToFavoriteLabel);
                }
            }
        }
    }
}
