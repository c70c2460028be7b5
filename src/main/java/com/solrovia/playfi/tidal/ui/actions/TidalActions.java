/*
 * Turns Tidal browse and track actions into either local broadcasts that other screens act on, or
 * background tasks that call the SDK Tidal manager. Navigation and dialog methods fill an Intent
 * with extras and an action string and send it through the LocalBroadcastManager they are given.
 * Favorite, queue and play-at-index methods build an inner task, store it in pendingTasks under a
 * key made from the track id, and execute it. Each task removes its own key in onPostExecute, and
 * cancelTasksFor or cancelAllTasks can cancel entries sooner. Results reach the user as toasts
 * built from strings read in the constructor, and as calls on a weakly held PagerListener.
 */
package com.solrovia.playfi.tidal.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.tidal.tasks.PlayAllTracksTask;
import com.solrovia.playfi.tidal.tasks.PlayTrackTask;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.tidal.ui.MediaType;
import com.solrovia.playfi.tidal.ui.QueuePosition;
import com.solrovia.playfi.tidal.ui.TidalManager;
import com.solrovia.playfi.tidal.ui.listeners.FragmentRefreshCallback;
import com.solrovia.playfi.tidal.ui.listeners.PagerListener;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Passed to PlayAllTracksTask as its FragmentRefreshCallback; a refresh call clears libraryTask so
 * that a later startLibraryLookup can start a new lookup.
 */
public class TidalActions implements FragmentRefreshCallback {

    /**
     * The SDK-level manager, which does the favorite, track fetch and queue calls. The UI-level
     * TidalManager, reached by its full getInstance call, supplies the current device and the
     * library invalidation.
     */
    private final com.solrovia.playfi.sdk.tidal.TidalManager tidalManager = com.solrovia.playfi.sdk.tidal.TidalManager.getInstance();

    /**
     * Held weakly so this object does not keep the Context alive; every toast is skipped once the
     * Context is gone.
     */
    private final WeakReference<Context> contextRef;

    /**
     * toggleFavorite compares these labels with the menu item's title, so the title text is the
     * only record of whether a track is currently a favorite.
     */
    private final String addToFavoriteLabel;
    private final String removeFromFavoriteLabel;
    private final String addedToQueueMessage;
    private final String removedFromQueueMessage;
    private final String addedToFavoriteMessage;
    private final String removedFromFavoriteMessage;
    private final String endOfPlaylistMessage;

    private PlayTrackTask mainTask;
    private PlayAllTracksTask libraryTask;

    /**
     * One entry per action and track, keyed by the *Key helpers. Putting a second task under the
     * same key replaces the map entry but does not cancel the earlier task.
     */
    private final Map<String, TidalAsyncTask> pendingTasks = new LinkedHashMap<>();

    public TidalActions(Context context) {
        super();
        contextRef = new WeakReference<>(context);

        // All labels and messages are read once here and stay fixed for the life of this object.
        Resources resources = context.getResources();

        addToFavoriteLabel = resources.getString(R.string.Tidal_Add_To_Favorite);
        removeFromFavoriteLabel = resources.getString(R.string.Tidal_Remove_From_Favorite);
        addedToQueueMessage = resources.getString(R.string.Tidal_String_Added_To_Queue);
        removedFromQueueMessage = resources.getString(R.string.Tidal_String_Removed_From_Queue);
        addedToFavoriteMessage = resources.getString(R.string.Tidal_String_Added_To_Favorite);
        removedFromFavoriteMessage = resources.getString(R.string.Tidal_String_Removed_From_Favorite);
        endOfPlaylistMessage = resources.getString(R.string.Reached_the_end_of_the_playlist);
    }

    /**
     * Public methods
     */

    public void showAlbumContents(String id, String imageUrl, String name, String artist, LocalBroadcastManager broadcaster) {
        // The id, name and artist must all be non-empty or nothing is sent; imageUrl may be null
        // or empty. A non-numeric id such as "12a" makes Long.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(artist)) {
            Intent intent = new Intent();
            // The id travels as a long in this extra, while the tasks below parse ids with
            // Integer.valueOf.
            long longId = Long.valueOf(id);
            intent.putExtra("com.solrovia.playfi.tidal.extra.album_id", longId);
            intent.putExtra("com.solrovia.playfi.tidal.extra.album_name", name);
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artist);
            intent.putExtra("com.solrovia.playfi.tidal.extra.album_image_url", imageUrl);
            // Asks the receiving screen to show the now-playing footer.
            intent.putExtra("com.solrovia.playfi.tidal.extra.force_show_now_playing_footer", true);
            intent.setAction("com.solrovia.playfi.tidal.album_contents_fragment");
            broadcaster.sendBroadcast(intent);
        }
    }

    public void showArtistContents(String id, String imageUrl, String name, LocalBroadcastManager broadcaster) {
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
            Intent intent = new Intent();
            long longId = Long.valueOf(id);
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", longId);
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", name);
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", imageUrl);
            intent.putExtra("com.solrovia.playfi.tidal.extra.force_show_now_playing_footer", true);
            intent.setAction("com.solrovia.playfi.tidal.artist_contents_fragment");
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * Only one library lookup runs at a time. libraryTask is not kept in pendingTasks, and it is
     * cleared only by refresh.
     */
    public void startLibraryLookup(String id, LocalBroadcastManager broadcaster) {
        // Any call made while libraryTask is still set is ignored, even if it carries a different
        // id.
        if (libraryTask == null) {
            libraryTask = new PlayAllTracksTask(id, broadcaster, this);
            libraryTask.execute(new Void[0]);
        }
    }

    public void showAddToPlaylistDialog(String id, String name, LocalBroadcastManager broadcaster) {
        Intent intent = new Intent();
        // Unlike the album and artist extras, the track id is passed on as a String.
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_id", id);
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_name", name);
        // The extra named is_album carries the ordinal of MediaType.TRACK, so the receiver must
        // compare ordinals rather than booleans.
        intent.putExtra("com.solrovia.playfi.tidal.extra.is_album", MediaType.TRACK.ordinal());
        intent.setAction("com.solrovia.playfi.tidal.my_music_add_to_playlist_dialog_fragment");
        broadcaster.sendBroadcast(intent);
    }

    public void showTrackInfoDialog(String id, String name, LocalBroadcastManager broadcaster) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_id", id);
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_name", name);
        intent.setAction("com.solrovia.playfi.tidal.show_track_info_dialog_fragment");
        broadcaster.sendBroadcast(intent);
    }

    public void updateFavoriteMenuItem(String id, MenuItem item) {
        // The lookup sets the item's title and enables it only when it succeeds, which primes
        // toggleFavorite.
        BackgroundTask2<Void, Void, TidalResultCode> t = new FavoriteLookupTask(item, id);
        ((Map) pendingTasks).put(favoriteLookupKey(id), t);
        t.execute(new Void[0]);
    }

    public void cancelTasksFor(String id) {
        // Checks three key kinds: favorite lookup, track lookup and library lookup. Favorite
        // update and queue keys are not touched here. Each entry is removed after cancel(true), so
        // it is gone whether or not the task later finishes.
        if(pendingTasks.containsKey(favoriteLookupKey(id))) {
            BackgroundTask2<Void, Void, TidalResultCode> t = pendingTasks.get(favoriteLookupKey(id));
            if (t != null) t.cancel(true);
            pendingTasks.remove(favoriteLookupKey(id));
        }

        if(pendingTasks.containsKey(trackLookupKey(id))) {
            BackgroundTask2<Void, Void, TidalResultCode> t = pendingTasks.get(trackLookupKey(id));
            if (t != null) t.cancel(true);
            pendingTasks.remove(trackLookupKey(id));
        }

        if(pendingTasks.containsKey(libraryLookupKey(id))) {
            BackgroundTask2<Void, Void, TidalResultCode> t = pendingTasks.get(libraryLookupKey(id));
            if (t != null) t.cancel(true);
            pendingTasks.remove(libraryLookupKey(id));
        }
    }

    public void cancelAllTasks() {
        // Cancels every stored task of every kind, then empties the map. libraryTask is not in the
        // map, so it is not cancelled here.
        for(TidalAsyncTask t : pendingTasks.values()) {
            t.cancel(true);
        }
        pendingTasks.clear();
    }

    public void toggleFavorite(String id, String name, MenuItem item, PagerListener pagerListener, boolean isHiRes) {
        // The action direction comes only from the current title. The match ignores case, and any
        // other title returns without doing anything.
        String option = item.getTitle().toString();
        boolean addToFav;

        if(option.equalsIgnoreCase(addToFavoriteLabel)) {
            addToFav = true;
        } else if(option.equalsIgnoreCase(removeFromFavoriteLabel)) {
            addToFav = false;
        } else {
            return;
        }

        BackgroundTask2<Void, Void, TidalResultCode> t = new FavoriteUpdateTask(id, addToFav, name, pagerListener);
        ((Map) pendingTasks).put(favoriteUpdateKey(id), t);
        t.execute(new Void[0]);

        // The library cache for MyMusicTracksFragment is invalidated at once, without waiting for
        // the update task's result, and only when isHiRes is false.
        if (!isHiRes) {
            TidalManager.getInstance().getLibraryManager().invalidate("MyMusicTracksFragment", null);
        }
    }

    public void enqueueTrack(String id, Track song, QueuePosition position) {
        BackgroundTask2<Void, Void, TidalResultCode> t = new AddTrackToQueueTask(id, song, position);
        ((Map) pendingTasks).put(queueUpdateKey(id, position), t);
        t.execute(new Void[0]);
    }

    public void playQueueIndex(String id, String name, int index, PagerListener pagerListener, LocalBroadcastManager broadcaster) {
        BackgroundTask2<Void, Void, TidalResultCode> t = new PlayQueueIndexTask(id, index, name, pagerListener, broadcaster);
        ((Map) pendingTasks).put(queueUpdateKey(id, null), t);
        t.execute(new Void[0]);
    }

    /**
     * FragmentRefreshCallback methods
     */

    @Override
    public void refresh() {
        // Only drops the references; a task that is still running is not cancelled.
        if (libraryTask != null) {
            libraryTask = null;
        }

        if (mainTask != null) {
            mainTask = null;
        }
    }

    /**
     * Private methods
     */

    private String favoriteLookupKey(String trackId) {
        return "tidalFavoriteLookup-" + trackId;
    }

    private String favoriteUpdateKey(String trackId) {
        return "tidalFavoriteUpdate-" + trackId;
    }

    private String queueUpdateKey(String trackId, QueuePosition position) {
        // Java string concatenation turns a null position into "null" and otherwise appends the
        // position's string form.
        return "tidalQueueUpdate-" + trackId + position;
    }

    private String trackLookupKey(String trackId) {return "tidalTrackLookup-" + trackId;}

    private String libraryLookupKey(String trackId) {
        return "tidalLibraryLookup-" + trackId;
    }

    /**
     * TidalActionTasks
     */

    private abstract class TidalAsyncTask extends BackgroundTask2<Void, Void, TidalResultCode> {
        /**
         * Every action task reports the same priority value, 4, to BackgroundTask2.
         */
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    private class FavoriteLookupTask extends TidalAsyncTask {

        private final WeakReference<MenuItem> itemRef;

        private final String id;

        /**
         * Written in doInBackground and read in onPostExecute.
         */
        private boolean isFavorite;

        public FavoriteLookupTask(MenuItem item, String id) {
            super();
            itemRef = new WeakReference<>(item);
            this.id = id;
        }

        @Override
        protected TidalResultCode doInBackground(Void... params) {
            TidalResultCode errorCode = TidalResultCode.SUCCESS;

            try {
                // A null or whitespace-only id gives PLAYFI_TIDAL_INVALID_PARAMS and leaves the
                // menu item unchanged. Only TidalException is caught, so a non-numeric id makes
                // Integer.valueOf throw out of this method.
                if (id != null && id.trim().length() > 0) {
                    isFavorite = tidalManager.isFavoriteTrack(Integer.valueOf(id));
                } else {
                    errorCode = TidalResultCode.PLAYFI_TIDAL_INVALID_PARAMS;
                }
            } catch (TidalException e) {
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(TidalResultCode errorCode) {
            // The key is removed first, whatever the result.
            pendingTasks.remove(favoriteLookupKey(id));
            if (errorCode == TidalResultCode.SUCCESS) {
                MenuItem item = itemRef.get();
                if (item != null) {
                    // On any non-success code the item keeps its previous enabled state and title.
                    item.setEnabled(true);
                    item.setTitle((isFavorite) ? removeFromFavoriteLabel : addToFavoriteLabel);
                }
            }
        }
    }

    private class FavoriteUpdateTask extends TidalAsyncTask {

        private final WeakReference<PagerListener> pagerListenerRef;
        private final String id;
        private final boolean addFavorite;
        private final String name;
        private boolean favoriteResult;

        public FavoriteUpdateTask(String id, boolean addFavorite, String name, PagerListener pagerListener) {
            super();
            pagerListenerRef = new WeakReference<>(pagerListener);
            this.id = id;
            this.addFavorite = addFavorite;
            this.name = name;
        }

        @Override
        protected TidalResultCode doInBackground(Void... params) {
            TidalResultCode errorCode = TidalResultCode.SUCCESS;

            try {
                if (addFavorite) {
                    // favoriteResult is the SDK call's boolean result; a false value suppresses
                    // the toast but still counts as SUCCESS.
                    favoriteResult = tidalManager.addFavoriteTrack(Integer.valueOf(id));
                } else {
                    favoriteResult = tidalManager.removeFavoriteTrack(Integer.valueOf(id));
                }
            } catch (TidalException e) {
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(TidalResultCode errorCode) {
            // Removes the update key whatever the result.
            pendingTasks.remove(favoriteUpdateKey(id));

            if (errorCode == TidalResultCode.SUCCESS) {

                Context context = contextRef.get();
                PagerListener pagerListener = pagerListenerRef.get();

                if (addFavorite) {
                    if (context != null && favoriteResult) {
                        Toast.makeText(context, String.format(addedToFavoriteMessage , name), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && favoriteResult) {
                        Toast.makeText(context, String.format(removedFromFavoriteMessage , name), Toast.LENGTH_SHORT).show();
                    }
                    // Only the remove path notifies the pager, and it does so even when
                    // favoriteResult is false.
                    if (pagerListener != null) {
                        pagerListener.onPageScrolled();
                    }
                }
            }
        }
    }

    /**
     * Implements SpeakerSessionListener so that moveToZone can poll isTaskCancelled while it moves
     * the device.
     */
    private class AddTrackToQueueTask extends TidalAsyncTask implements SpeakerSessions.SpeakerSessionListener {

        private final String id;
        private final String title;
        private final QueuePosition position;
        private String containerId, containerName, containerImageUrl, contentType;
        private Track track;
        private boolean hasSpeaker;
        private Zone speakerGroup;

        public AddTrackToQueueTask(String id, Track track, QueuePosition position) {
            super();
            this.id = id;
            // The title and container fields are copied now because doInBackground replaces the
            // track with a fresh getTrack result; onPostExecute writes the container fields back
            // onto that result.
            this.title = track.getTitle();
            this.containerId = track.getContainerId();
            this.containerName = track.getContainerName();
            this.containerImageUrl = track.getContainerImageUrl();
            this.contentType = track.getContentType();
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // When a current device exists, a zone is created for it before the background step,
            // and hasSpeaker records that the device must be moved into that zone.
            PlayFiDevice2 device = TidalManager.getInstance().getCurrentDevice();
            if (device != null) {
                hasSpeaker = true;
                speakerGroup = SpeakerSessions.createZone(device);
            }
        }

        @Override
        protected TidalResultCode doInBackground(Void... params) {

            // hasSpeaker with no zone means createZone returned null, so the task fails before any
            // move or fetch.
            if (hasSpeaker && speakerGroup == null) {
                return TidalResultCode.PLAYFI_TIDAL_OPERATION_FAILED;
            } else if (hasSpeaker) {
                TidalManager manager = TidalManager.getInstance();
                PlayFiDevice2 oldDevice = manager.getCurrentDevice();
                List<PlayFiDevice2> oldDeviceList = manager.getDeviceList();
                // Passing this as the listener lets moveToZone check isTaskCancelled. The current device
                // is cleared only after a successful move.
                if (oldDevice != null && SpeakerSessions.moveToZone(speakerGroup, oldDevice, oldDeviceList, this)) {
                    manager.setCurrentDevice(null, null);
                } else {
                    return TidalResultCode.PLAYFI_TIDAL_OPERATION_FAILED;
                }
            }

            TidalResultCode errorCode = TidalResultCode.SUCCESS;
            try {
                // Fetches the full track by numeric id; this runs after any move, or straight away
                // when there is no current device.
                track = tidalManager.getTrack(Integer.valueOf(id));
            } catch (TidalException e) {
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        public boolean isTaskCancelled() {
            return isCancelled();
        }

        @Override
        protected void onPostExecute(TidalResultCode errorCode) {
            // The zone is released only for OPERATION_FAILED with a zone present. A TidalException
            // code from getTrack after a successful move leaves the zone in place.
            if (hasSpeaker && errorCode == TidalResultCode.PLAYFI_TIDAL_OPERATION_FAILED && speakerGroup != null) {
                SpeakerSessions.releaseZone(speakerGroup);
            }
            // The key is rebuilt from the same id and position the enqueueTrack call used.
            pendingTasks.remove(queueUpdateKey(id, position));
            if (errorCode == TidalResultCode.SUCCESS) {
                if (track != null) {
                    track.setContainerId(containerId);
                    track.setContainerName(containerName);
                    track.setContainerImageUrl(containerImageUrl);
                    track.setContentTypeString(contentType);
                    // NEXT calls playNext; any other position, including null, appends with
                    // addToQueue. Both target the current zone from ApplicationSingleton.
                    if (position == QueuePosition.NEXT) {
                        tidalManager.playNext(track, ApplicationSingleton.getInstance().getCurrentZone());
                    } else {
                        tidalManager.addToQueue(track, ApplicationSingleton.getInstance().getCurrentZone());
                    }
                    Context context = contextRef.get();
                    if (context != null) {
                        // The toast uses the title copied in the constructor, not the fetched
                        // track's title.
                        Toast.makeText(context, String.format(addedToQueueMessage , title), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private class PlayQueueIndexTask extends TidalAsyncTask {

        private final WeakReference<PagerListener> pagerListenerRef;
        private final WeakReference<LocalBroadcastManager> broadcasterRef;
        private final String id;
        private final int index;
        private final String name;
        /**
         * Holds the boolean returned by removeFromQueue and decides which toast onPostExecute
         * shows.
         */
        private boolean playedEndOfQueue;

        public PlayQueueIndexTask(String id, int index, String name, PagerListener pagerListener, LocalBroadcastManager broadcaster) {
            super();
            pagerListenerRef = new WeakReference<>(pagerListener);
            broadcasterRef = new WeakReference<>(broadcaster);
            this.id = id;
            this.index = index;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the progress dialog before the work starts; onPostExecute sends the matching
            // hide broadcast.
            LocalBroadcastManager broadcaster = broadcasterRef.get();
            if (broadcaster != null) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.show_progress_dialog");
                broadcaster.sendBroadcast(intent);
            }
        }

        @Override
        protected TidalResultCode doInBackground(Void... params) {
            TidalResultCode errorCode = TidalResultCode.SUCCESS;

            // errorCode is never changed from SUCCESS, so the outcome is carried only by
            // playedEndOfQueue.
            playedEndOfQueue = tidalManager.removeFromQueue(index);

            return errorCode;
        }

        @Override
        protected void onPostExecute(TidalResultCode errorCode) {
            pendingTasks.remove(queueUpdateKey(id, null));

            LocalBroadcastManager broadcaster = broadcasterRef.get();

            if (errorCode == TidalResultCode.SUCCESS) {

                Context context = contextRef.get();
                PagerListener pagerListener = pagerListenerRef.get();

                // True shows the removed message formatted with the name. False shows the
                // end-of-playlist message and broadcasts the request to pop the now-playing and
                // queue screen.
                if (playedEndOfQueue) {
                    if(context != null) {
                        Toast.makeText(context, String.format(removedFromQueueMessage, name), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if(context != null) {
                        Toast.makeText(context, endOfPlaylistMessage, Toast.LENGTH_SHORT).show();
                    }
                    broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.tidal.pop_now_playing_and_queue_fragment"));
                }

                // The pager is told onPageSelected in both branches.
                if (pagerListener != null) {
                    pagerListener.onPageSelected();
                }
            }

            // Hides the progress dialog whatever the result, as long as the broadcaster is still
            // reachable.
            if (broadcaster != null) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.hide_progress_dialog");
                broadcaster.sendBroadcast(intent);
            }
        }
    }
}
