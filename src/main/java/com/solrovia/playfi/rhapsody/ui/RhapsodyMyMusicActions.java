/*
 * Runs the album actions of the My Music screen: queuing an album, adding it to or removing it
 * from the user's library, and asking for the add-to-playlist dialog. Each network action is a
 * background task. The task is stored in pendingTasks under a key built from its id before it
 * starts, and it removes that key when it finishes, so cancelAll and cancelLookup can stop work
 * still in flight. Results are shown as toasts through a weakly held context. A removal also sends
 * an intent to the caller's LocalBroadcastManager.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.speaker.session.SpeakerSessions.SpeakerSessionListener;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines common options/algorithms for actions exposed in the My Music screen.
 */
public class RhapsodyMyMusicActions {

    /**
     * The message templates are passed to String.format with the album name. The two labels are
     * compared with menu titles in toggleAlbumInLibrary.
     */
    private final String addedToQueueMessage;
    private final String removedFromLibraryMessage;
    private final String addToLibraryLabel;
    private final String addedToLibraryMessage;
    private final String removeFromLibraryLabel;
    private final RhapsodyApi rhapsodyService = RhapsodyApi.getInstance();
    /**
     * Tasks still running, keyed by libraryUpdateKey, queueUpdateKey or libraryLookupKey and
     * iterated in insertion order. A second task for the same key replaces the entry without
     * cancelling the first, and whichever task finishes first removes the key.
     */
    private final Map<String, AsyncLookupTask> pendingTasks = new LinkedHashMap<>();
    /**
     * Held weakly so a running task does not keep the screen's context alive; toasts are skipped
     * once the context has been collected.
     */
    private final WeakReference<Context> contextRef;
    private final FragmentNavigator myMusicController;
    /** The answers of the library lookups, by album id. */
    private final Map<String, Boolean> libraryStatus = new HashMap<>();

    public RhapsodyMyMusicActions(Context context) {
        contextRef = new WeakReference<>(context);
        Resources res = context.getResources();
        addToLibraryLabel = res.getString(R.string.Rhapsody_Add_To_My_Library);
        removeFromLibraryLabel = res.getString(R.string.Rhapsody_Remove_From_My_Library);
        addedToQueueMessage = res.getString(R.string.Rhapsody_String_Added_To_Queue);
        addedToLibraryMessage = res.getString(R.string.Rhapsody_String_Added_To_Library);
        removedFromLibraryMessage = res.getString(R.string.Rhapsody_String_Removed_From_Library);
        myMusicController = RhapsodySingleton.getInstance().getFragmentNavigator();
    }

    /**
     * The three prefixes keep different actions on one album apart in pendingTasks. For album
     * "42", a library update is stored as "rhapsodyLibraryUpdate-42" and a queue add as
     * "rhapsodyQueueUpdate-42", so neither overwrites the other.
     */
    private String libraryUpdateKey(String trackId) {
        return "rhapsodyLibraryUpdate-" + trackId;
    }

    private String queueUpdateKey(String albumId) {
        return "rhapsodyQueueUpdate-" + albumId;
    }

    private String libraryLookupKey(String albumId) {
        return "rhapsodyLibraryLookup-" + albumId;
    }

    /**
     * Cancel a checkIfInLibrary operation
     *
     * @param idCode id the lookup was started for
     */
    public void cancelLookup(String idCode) {
        // Only entries stored under the lookup prefix are found. The key is removed even when its
        // value is null, and an id that was never started does nothing.
        if (pendingTasks.containsKey(libraryLookupKey(idCode))) {
            AsyncLookupTask task = pendingTasks.get(libraryLookupKey(idCode));
            if (task != null) {
                task.cancel(true);
            }
            pendingTasks.remove(libraryLookupKey(idCode));
        }
    }

    /**
     * Cancel all async operations
     */
    public void cancelAll() {
        // Every task gets cancel(true), then the map is emptied, so it is empty afterwards even if
        // a task's own removal never runs.
        for (AsyncLookupTask task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Looks up whether the album is in the user's library; the answer is kept for
     * {@link #isInLibrary(String)}. A lookup still running can be cancelled with cancelLookup.
     *
     * @param albumId id of the album
     */
    public void checkLibraryStatus(String albumId) {
        LibraryLookupTask task = new LibraryLookupTask(albumId);
        pendingTasks.put(libraryLookupKey(albumId), task);
        task.execute();
    }

    /**
     * @return whether the last lookup found the album in the library, null before a lookup ended
     */
    public Boolean isInLibrary(String albumId) {
        return libraryStatus.get(albumId);
    }

    /**
     * Add album to queue
     *
     * @param albumId   albumId of album
     * @param albumName album name for providing context specific toast message
     * @param imageUrl  corresponding album image url
     */
    public void addAlbumToQueue(String albumId, String albumName, String imageUrl) {
        // Registered under the queue key before execute, so cancelAll can reach it from the moment
        // it starts.
        AddAlbumToQueueTask task = new AddAlbumToQueueTask(albumId, albumName, imageUrl);
        pendingTasks.put(queueUpdateKey(albumId), task);
        task.execute();
    }

    /**
     * Open Add To Playlist Dialog
     *
     * @param albumId          album id of album to add to playlist
     * @param albumName        album name of album to add to playlist
     * @param localBroadcaster local broadcaster for sending intent
     */
    public void showAddToPlaylistDialog(String albumId, String albumName, LocalBroadcastManager localBroadcaster) {
        Intent i = new Intent();
        // The album id and name go in the track extras, and is_album set to true marks them as an
        // album. The intent is handed to the given LocalBroadcastManager rather than started here.
        i.putExtra("com.solrovia.playfi.rhapsody.extra.track_id", albumId);
        i.putExtra("com.solrovia.playfi.rhapsody.extra.track_name", albumName);
        i.putExtra("com.solrovia.playfi.rhapsody.extra.is_album", true);
        i.setAction("com.solrovia.playfi.rhapsody.my_music_add_to_playlist_dialogfragment");
        localBroadcaster.sendBroadcast(i);
    }

    /**
     * Adds or removes the album depending on which label the menu item currently shows, then asks
     * the navigator to refresh the My Music lists. myMusicAlbumsFragmentId names one albums
     * fragment that is refreshed in addition to the general one.
     */
    public void toggleAlbumInLibrary(String albumId, String albumName, MenuItem libraryItem, String myMusicAlbumsFragmentId, LocalBroadcastManager localBroadcaster) {
        // Determine whether the album should be added or removed to the library.
        final boolean isAdd;
        String actionTitle = libraryItem.getTitle().toString();
        // Matching ignores case. A title equal to neither label starts no task and requests no
        // refresh.
        if (actionTitle.equalsIgnoreCase(addToLibraryLabel)) {
            isAdd = true;
        } else if (actionTitle.equalsIgnoreCase(removeFromLibraryLabel)) {
            isAdd = false;
        } else {
            // Unknown title: ignore the request.
            return;
        }

        // Run the background task
        LibraryAlbumTask task = new LibraryAlbumTask(localBroadcaster, albumId, isAdd, albumName);
        pendingTasks.put(libraryUpdateKey(albumId), task);
        task.execute();

        //request a refresh of required fragments
        if (isAdd) {
            //refresh the album fragment
            myMusicController.requestRefresh("MyMusicAlbumsFragment", myMusicAlbumsFragmentId);
            //refresh the album fragment
            myMusicController.requestRefresh("MyMusicAlbumsFragment", null);
            //refresh the artist fragment
            myMusicController.requestRefresh("MyMusicArtistsFragment", null);
            //refresh tracks fragment
            myMusicController.requestRefresh("MyMusicTracksFragment", null);
        } else {
            //refresh the artist fragment
            myMusicController.requestRefresh("MyMusicArtistsFragment", null);
        }
    }

    /**
     * Base type of the tasks kept in pendingTasks.
     */
    private abstract class AsyncLookupTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {
    }

    /**
     * Background Task to Add Entire Album to Queue
     */
    private class AddAlbumToQueueTask extends AsyncLookupTask implements SpeakerSessionListener {

        private final String albumId;
        private final String albumName;
        private final String imageUrl;
        /**
         * Only one page of this size is fetched, starting at offset 0, so a 25-track album queues
         * its first 20 tracks.
         */
        private final int pageLimit = 20;
        /**
         * Set in onPreExecute when a device was selected at that moment; speakerController then
         * holds the zone built for that device, which createZone may return as null.
         */
        private boolean speakerSelected;
        private Zone speakerController;

        public AddAlbumToQueueTask(String albumId, String albumName, String imageUrl) {
            this.albumId = albumId;
            this.albumName = albumName;
            this.imageUrl = imageUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reads the selected device on the calling thread before the background work starts.
            // With no device selected, the queue add goes ahead without connecting a speaker.
            final RhapsodySingleton rhapsodySingleton = RhapsodySingleton.getInstance();
            PlayFiDevice2 newSelectedDevice = rhapsodySingleton.getOutputDevice();
            if (newSelectedDevice != null) {
                speakerSelected = true;
                speakerController = SpeakerSessions.createZone(newSelectedDevice);
            }
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... unused) {
            // A device was chosen but no zone could be built for it, so the add is refused.
            if (speakerSelected && speakerController == null) {
                return RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST;
            }
            if (speakerSelected) {
                final RhapsodySingleton rhapsodySingleton = RhapsodySingleton.getInstance();
                // The selection is read again here. If it was cleared since onPreExecute, or if
                // the connect fails, the task returns INVALID_REQUEST and onPostExecute cancels
                // the zone connection.
                PlayFiDevice2 connectedDevice = rhapsodySingleton.getOutputDevice();
                List<PlayFiDevice2> wifi5devices = rhapsodySingleton.getOutputGroupDevices();

                if (connectedDevice != null) {
                    // This task is passed as the SpeakerSessionListener, which gives the connect
                    // call access to isTaskCancelled.
                    boolean connectToExplicitNewSpeaker = SpeakerSessions.connectToZone(speakerController, connectedDevice, wifi5devices, this);
                    if (!connectToExplicitNewSpeaker) {
                        return RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST;
                    }
                } else {
                    return RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST;
                }
                rhapsodySingleton.setOutputDevices((PlayFiDevice2) null, (List<PlayFiDevice2>) null); //Reset device selection
            }

            // SUCCESS only means no RhapsodyException was thrown. A null result set or track array
            // queues nothing but still reports SUCCESS, which shows the toast.
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                // Get the album's first page of tracks
                RhapsodyTrackResultSet resultSet = rhapsodyService.getAlbumTracks(albumId, 0, pageLimit);
                if (resultSet != null && resultSet.getTracks() != null) {
                    for (RhapsodyTrack track : resultSet.getTracks()) {
                        if (track != null) {
                            // Each non-null track is tagged with the album as its container, along
                            // with the provider value, the player content type and the album image
                            // url.
                            track.setSource(ContentType.ALBUM.getValue());
                            track.setContainerId(albumId);
                            track.setContainerName(albumName);
                            track.setContentTypeString(com.solrovia.playfi.sdk.player.ContentType.ALBUM.getValue());
                            track.setContainerImageUrl(imageUrl);
                        }
                    }
                    // Add the page to the Queue
                    rhapsodyService.addTracksToQueue(new ArrayList<>(Arrays.asList(resultSet.getTracks())));
                }
            } catch (RhapsodyException rhapsodyException) {
                // Failures from both the fetch and the queue add arrive here as the exception's
                // error enum; other exceptions are not caught.
                errorCode = rhapsodyException.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        public boolean isTaskCancelled() {
            return isCancelled();
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            // Any INVALID_REQUEST, including one carried by a RhapsodyException, cancels the zone
            // connection, but only when a speaker was selected and a zone exists.
            if (speakerSelected && errorCode == RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST) {
                if (speakerController != null)
                    SpeakerSessions.cancelZoneConnection(speakerController);
            }
            // The key is removed before the result is checked, whatever the error code.
            pendingTasks.remove(queueUpdateKey(albumId));
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                Context context = contextRef.get();
                if (context != null) {
                    String message = String.format(addedToQueueMessage, albumName);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Background task that asks the service whether an album is in the user's library.
     */
    private class LibraryLookupTask extends AsyncLookupTask {
        private final String albumId;
        private boolean inLibrary;

        LibraryLookupTask(String albumId) {
            this.albumId = albumId;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... unused) {
            try {
                inLibrary = rhapsodyService.isAlbumInLibrary(albumId);
            } catch (RhapsodyException rhapsodyException) {
                return rhapsodyException.getErrorEnum();
            }
            return RhapsodyErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            pendingTasks.remove(libraryLookupKey(albumId));
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                libraryStatus.put(albumId, inLibrary);
            }
        }
    }

    /**
     * Background task that adds an album to or removes it from the user's library.
     */
    private class LibraryAlbumTask extends AsyncLookupTask {
        private final LocalBroadcastManager listener;
        /**
         * Holds the album id passed by toggleAlbumInLibrary and is used to build the library key.
         */
        private final String trackId;
        private final boolean isAdd;
        private final String albumName;
        /**
         * Holds the return value of the add or remove call; stays false when an exception is
         * thrown.
         */
        private boolean success;

        public LibraryAlbumTask(LocalBroadcastManager listener, String trackId, boolean isAdd, String albumName) {
            this.listener = listener;
            this.trackId = trackId;
            this.isAdd = isAdd;
            this.albumName = albumName;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... unused) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                if (isAdd) {
                    this.success = rhapsodyService.addAlbumToLibrary(trackId);
                } else {
                    this.success = rhapsodyService.removeAlbumFromLibrary(trackId);
                }
            } catch (RhapsodyException rhapsodyException) {
                errorCode = rhapsodyException.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            // Remove the pointer to this object from the 'pendingTasks' list.
            pendingTasks.remove(libraryUpdateKey(trackId));
            // Pop up a toast indicating the operation succeeded.
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                // A toast needs a SUCCESS code, a true result from the service and a live context.
                Context context = contextRef.get();
                if (isAdd) {
                    if (context != null && success) {
                        String message = String.format(addedToLibraryMessage, albumName);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && success) {
                        String message = String.format(removedFromLibraryMessage, albumName);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                    // notify listener
                    if (listener != null) {
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.rhapsody.library_albums_removed");
                        listener.sendBroadcast(intent);
                    }
                }
            }
        }
    }
}
