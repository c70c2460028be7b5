/*
 * Runs the Tidal album menu actions: it looks up and toggles favorites, queues every track of an
 * album, and opens the artist or add-to-playlist screens through Intents. Each network action is
 * an inner task stored in pendingTasks under a string key built from the album id. Each task
 * removes its own key when it finishes, so cancelAll and cancelFavoriteLookup only reach tasks
 * that are still pending. The favorite lookup sets the menu item's title to the add or remove
 * text, and toggleFavoriteAlbum later compares that title to decide the direction, so the title
 * must hold one of those two strings before a toggle does anything.
 */
package com.solrovia.playfi.tidal.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.tidal.ui.QueuePosition;
import com.solrovia.playfi.tidal.ui.TidalListType;
import com.solrovia.playfi.tidal.ui.TidalManager;
import com.solrovia.playfi.tidal.ui.listeners.Refreshable;
import com.solrovia.playfi.widget.AsyncTaskHandle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DetailedMenuHandler {
    /**
     * Pending tasks by key, in insertion order. Putting a second task under a key already present
     * replaces the entry without cancelling the first task.
     */
    private final Map<String, BaseMenuTask> pendingTasks = new LinkedHashMap<>();
    private final com.solrovia.playfi.sdk.tidal.TidalManager tidalService;
    /**
     * Held weakly so a pending task does not keep the Context alive; tasks check it for null
     * before showing a Toast.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Resource strings are read once in the constructor. The add/remove pair serves both as the
     * menu title and as the state that toggleFavoriteAlbum compares against. The
     * added/removed/queue strings are format patterns that take the item name.
     */
    private final String addFavoriteText;
    private final String removeFavoriteText;
    private final String addedFavoriteText;
    private final String removedFavoriteText;
    private final String addedQueueText;

    public DetailedMenuHandler(Context context) {
        this.tidalService = com.solrovia.playfi.sdk.tidal.TidalManager.getInstance();
        this.contextRef = new WeakReference<>(context);
        Resources resources = context.getResources();
        this.addFavoriteText = resources.getString(R.string.Tidal_Add_To_Favorite);
        this.removeFavoriteText = resources.getString(R.string.Tidal_Remove_From_Favorite);
        this.addedFavoriteText = resources.getString(R.string.Tidal_String_Added_To_Favorite);
        this.removedFavoriteText = resources.getString(R.string.Tidal_String_Removed_From_Favorite);
        this.addedQueueText = resources.getString(R.string.Tidal_String_Added_To_Queue);
    }

    /**
     * The update and lookup keys differ by prefix, so a lookup and an update for the same album
     * can be pending together.
     */
    private String favoriteUpdateKey(String albumId) {
        return "tidalFavoriteUpdate-" + albumId;
    }

    private String favoriteLookupKey(String albumId) {
        return "tidalFavoriteLookup-" + albumId;
    }

    /**
     * The task is put in pendingTasks before execute, so the remove in its onPostExecute finds the
     * entry.
     */
    public void startFavoriteLookup(String itemId, MenuItem menuItem) {
        FavoriteLookupTask task = new FavoriteLookupTask(menuItem, itemId);
        pendingTasks.put(favoriteLookupKey(itemId), task);
        task.execute();
    }

    /**
     * Asks every pending task to cancel, then empties the map; nothing in this class restarts
     * them.
     */
    public void cancelAll() {
        for (BaseMenuTask task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Does nothing when no lookup for this id is pending, for example after it has already
     * finished and removed itself.
     */
    public void cancelFavoriteLookup(String itemId) {
        if (pendingTasks.containsKey(favoriteLookupKey(itemId))) {
            BaseMenuTask task = pendingTasks.get(favoriteLookupKey(itemId));
            if (task != null) {
                task.cancel(true);
            }
            pendingTasks.remove(favoriteLookupKey(itemId));
        }
    }

    /**
     * Matching ignores case. A title equal to neither string returns without starting a task. The
     * MyMusicAlbumsFragment refresh runs only when refreshMyMusic is false, and it is requested
     * right after execute, not when the update finishes.
     */
    public void toggleFavoriteAlbum(String itemId, String itemName, MenuItem menuItem, Refreshable refreshable, boolean refreshMyMusic) {
        boolean addFavorite;
        String string = menuItem.getTitle().toString();
        if (string.equalsIgnoreCase(this.addFavoriteText)) {
            addFavorite = true;
        } else if (string.equalsIgnoreCase(this.removeFavoriteText)) {
            addFavorite = false;
        } else {
            return;
        }
        FavoriteUpdateTask task = new FavoriteUpdateTask(itemId, addFavorite, itemName, refreshable);
        pendingTasks.put(favoriteUpdateKey(itemId), task);
        task.execute();
        if (!refreshMyMusic) {
            TidalManager.getInstance().getLibraryManager().refreshFragment("MyMusicAlbumsFragment", null);
        }
    }

    /**
     * The key includes queueAction, so queueing the same album as NEXT and at another position
     * gives two separate entries.
     */
    public void queueAlbum(String itemId, String itemName, String imageUrl, QueuePosition queueAction) {
        AlbumTracksTask task = new AlbumTracksTask(itemId, itemName, imageUrl, queueAction);
        pendingTasks.put(queueKey(itemId, queueAction), task);
        task.execute();
    }

    private String queueKey(String albumId, QueuePosition queueAction) {
        return "tidalQueueUpdate-" + albumId + queueAction;
    }

    /**
     * itemId is parsed with Long.valueOf, so a non-numeric id throws NumberFormatException before
     * any Intent is built. The Intent carries the artist extras and the action, and it is passed
     * to broadcaster.a.
     */
    public void openArtist(String itemId, String itemName, String imageUrl, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", Long.valueOf(itemId));
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", itemName);
        intent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", imageUrl);
        intent.setAction("com.solrovia.playfi.tidal.artist_contents_fragment");
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The track_id extra carries the id as an unparsed String, and is_album carries the int
     * ordinal of TidalListType.ALBUM rather than a boolean.
     */
    public void openAddToPlaylist(String itemId, String itemName, androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_id", itemId);
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_name", itemName);
        intent.putExtra("com.solrovia.playfi.tidal.extra.is_album", TidalListType.ALBUM.ordinal());
        intent.setAction("com.solrovia.playfi.tidal.my_music_add_to_playlist_dialog_fragment");
        broadcaster.sendBroadcast(intent);

    }

    /**
     * Reads the album's favorite state and relabels the menu item. On any error code the item is
     * left unchanged, including its enabled state.
     */
    private class FavoriteLookupTask extends BaseMenuTask {

        private final WeakReference<MenuItem> itemRef;
        private final String itemId;
        /**
         * Written by doInBackground and read in onPostExecute; it is only used when the result is
         * SUCCESS.
         */
        private boolean isFavorite;

        public FavoriteLookupTask(MenuItem menuItem, String itemId) {
            this.itemRef = new WeakReference<>(menuItem);
            this.itemId = itemId;
        }

        @Override
        protected TidalResultCode doInBackground(Void... voids) {
            TidalResultCode resultCode = TidalResultCode.SUCCESS;
            try {
                isFavorite = tidalService.isFavoriteAlbum(Long.valueOf(itemId));
            } catch (TidalException e) {
                resultCode = e.getErrorEnum();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(TidalResultCode resultCode) {
            // The key is removed before the result is checked, so a failed lookup leaves no stale
            // entry.
            pendingTasks.remove(favoriteLookupKey(itemId));
            if (resultCode == TidalResultCode.SUCCESS) {
                MenuItem menuItem = itemRef.get();
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                    menuItem.setTitle(isFavorite ? removeFavoriteText : addFavoriteText);
                }
            }
        }
    }

    /**
     * Adds the album to favorites or removes it, then shows a Toast and, for removals, refreshes
     * the given Refreshable.
     */
    private class FavoriteUpdateTask extends BaseMenuTask {

        private final String itemId;
        private final String itemName;
        private final boolean addFavorite;
        private final WeakReference<Refreshable> menuItemRef;
        /**
         * Holds the service's boolean answer; a SUCCESS code with false here shows no Toast.
         */
        private boolean updateSucceeded;

        public FavoriteUpdateTask(String itemId, boolean addFavorite, String itemName, Refreshable refreshable) {
            this.menuItemRef = new WeakReference<>(refreshable);
            this.itemId = itemId;
            this.addFavorite = addFavorite;
            this.itemName = itemName;
        }

        @Override
        protected TidalResultCode doInBackground(Void... voids) {
            TidalResultCode resultCode = TidalResultCode.SUCCESS;
            try {
                updateSucceeded = addFavorite
                        ? tidalService.addFavoriteAlbum(Long.valueOf(itemId))
                        : tidalService.removeFavoriteAlbum(Long.valueOf(itemId));
            } catch (TidalException e) {
                resultCode = e.getErrorEnum();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(TidalResultCode resultCode) {
            pendingTasks.remove(favoriteUpdateKey(itemId));
            if (resultCode == TidalResultCode.SUCCESS) {
                Context context = contextRef.get();
                Refreshable menuItem = menuItemRef.get();
                // Additions only show a Toast. On removal, the Refreshable is refreshed whenever
                // the code is SUCCESS, whether or not updateSucceeded is true.
                if (addFavorite) {
                    if (context != null && updateSucceeded) {
                        Toast.makeText(context, String.format(addedFavoriteText, itemName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && updateSucceeded) {
                        Toast.makeText(context, String.format(removedFavoriteText, itemName), Toast.LENGTH_SHORT).show();
                    }
                    if (menuItem != null) {
                        menuItem.onRefresh();
                    }
                }
            }
        }
    }

    /**
     * Loads every track of an album, after connecting a speaker zone when a current device exists,
     * then tags the tracks with the album details and queues them.
     */
    private class AlbumTracksTask extends BaseMenuTask implements SpeakerSessions.SpeakerSessionListener {
        private final String containerId;
        private final String containerName;
        private final QueuePosition queueAction;
        private final String containerImageUrl;

        /**
         * Set only when a current device existed in onPreExecute; speakerController then holds the
         * zone created for it, which may be null.
         */
        private boolean usingSpeaker;
        private Zone speakerController;
        private TrackResultSet loadedTracks;

        public AlbumTracksTask(String containerId, String containerName, String containerImageUrl, QueuePosition queueAction) {
            this.containerId = containerId;
            this.containerName = containerName;
            this.queueAction = queueAction;
            this.containerImageUrl = containerImageUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            PlayFiDevice2 currentDevice = TidalManager.getInstance().getCurrentDevice();
            if (currentDevice != null) {
                usingSpeaker = true;
                speakerController = SpeakerSessions.createZone(currentDevice);
            }
        }

        @Override
        protected TidalResultCode doInBackground(Void... params) {
            // A current device existed but no zone was created, so the task fails before any
            // network call.
            if (usingSpeaker && speakerController == null) {
                return TidalResultCode.PLAYFI_TIDAL_OPERATION_FAILED;
            }
            if (usingSpeaker) {
                TidalManager uiManager = TidalManager.getInstance();
                PlayFiDevice2 currentDevice = uiManager.getCurrentDevice();
                List<PlayFiDevice2> currentSpeakers = uiManager.getDeviceList();
                // The current device is read again here; if it has been cleared since
                // onPreExecute, the connect step counts as a failure. This task is passed as the
                // listener, which is how isTaskCancelled is reached.
                boolean success = currentDevice != null && SpeakerSessions.connectSpeakers(speakerController, currentDevice, currentSpeakers, this);
                if (!success) {
                    return TidalResultCode.PLAYFI_TIDAL_OPERATION_FAILED;
                }
                // The manager's current device is cleared only after a successful connect; on
                // failure it stays set.
                uiManager.setCurrentDevice(null, null);
            }
            try {
                int offset = 0;
                TrackResultSet trackResultSet;
                // Page through the album, 50 tracks at a time, until every track is loaded
                do {
                    trackResultSet = tidalService.getAlbumTracks(Long.valueOf(containerId), offset, 50);
                    if (trackResultSet != null) {
                        if (loadedTracks != null) {
                            TrackResultSet newSet = new TrackResultSet();
                            // The combined set takes its total and its offset from the newest
                            // page.
                            newSet.setTotalNumberOfItems(trackResultSet.getTotalNumberOfItems());
                            newSet.setOffset(trackResultSet.getOffset());
                            newSet.setTracks(org.apache.commons.lang3.ArrayUtils.addAll(loadedTracks.getTracks(), trackResultSet.getTracks()));
                            loadedTracks = newSet;
                        } else {
                            loadedTracks = trackResultSet;
                        }
                    }
                    Track[] tracks = loadedTracks.getTracks();
                    // offset becomes the length of loadedTracks' track array and is used as the
                    // start of the next request. For example, after a first page of 50 tracks out
                    // of 120, the next request starts at 50. The loop exits only when this length
                    // equals the total that the latest page reported.
                    offset = tracks != null ? tracks.length : 0;
                } while (offset != loadedTracks.getTotalNumberOfItems());
                return TidalResultCode.SUCCESS;
            } catch (TidalException e) {
                return e.getErrorEnum();
            }
        }

        /**
         * Answers the SpeakerSessionListener with the task's cancelled state, so a cancel call
         * reaches SpeakerSessions through the listener passed to connectSpeakers.
         */
        @Override
        public boolean isTaskCancelled() {
            return isCancelled();
        }

        @Override
        protected void onPostExecute(TidalResultCode resultCode) {
            if (usingSpeaker) {
                // The zone is released only for the OPERATION_FAILED code; other outcomes leave it
                // as it is.
                if (resultCode == TidalResultCode.PLAYFI_TIDAL_OPERATION_FAILED && speakerController != null) {
                    SpeakerSessions.releaseZone(speakerController);
                }
            }
            pendingTasks.remove(queueKey(containerId, queueAction));
            TrackResultSet trackResultSet = loadedTracks;
            // Nothing is queued or shown unless the result is SUCCESS and tracks were loaded.
            if (resultCode == TidalResultCode.SUCCESS && trackResultSet != null) {
                Track[] trackArray = trackResultSet.getTracks();
                if (trackArray != null) {
                    String imageUrl = containerImageUrl;
                    // When org.apache.commons.lang3.StringUtils.a returns true for the passed URL and at least one track
                    // exists, a large album image URL is built from the first track's cover and
                    // used for every track.
                    if (org.apache.commons.lang3.StringUtils.isBlank(imageUrl) && trackArray.length > 0) {
                        imageUrl = TidalImageUrls.getImageUrl(
                                String.valueOf(trackArray[0].getCover()),
                                TidalImageUrls.ImageType.TYPE_ALBUM,
                                TidalImageUrls.ImageSize.SIZE_LARGE);
                    }
                    // Every track gets the same container id, name and image, plus the ALBUM
                    // content type string, before queueing.
                    for (Track track : trackArray) {
                        track.setContainerId(containerId);
                        track.setContainerName(containerName);
                        track.setContainerImageUrl(imageUrl);
                        track.setContentTypeString(ContentType.ALBUM.getValue());
                    }
                    // NEXT passes the app's current zone to queueTracks; every other position uses
                    // the overload without a zone.
                    if (queueAction == QueuePosition.NEXT) {
                        tidalService.queueTracks(new ArrayList<>(Arrays.asList(trackArray)), AppSession.getInstance().getCurrentZone());
                    } else {
                        tidalService.queueTracks(new ArrayList<>(Arrays.asList(trackArray)));
                    }
                    Context context = contextRef.get();
                    if (context != null) {
                        Toast.makeText(context, String.format(addedQueueText, containerName), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Shared base so that pendingTasks can hold every task type; all of them report priority 4 to
     * AsyncTaskHandle.
     */
    private abstract class BaseMenuTask extends AsyncTaskHandle<Void, Void, TidalResultCode> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }
}
