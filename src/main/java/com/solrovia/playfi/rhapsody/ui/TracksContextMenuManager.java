/*
 * Turns track context menu choices into actions. Some methods only send navigation intents through
 * the given LocalBroadcastManager broadcaster, while queue, library and favorite changes run as background tasks
 * against the RhapsodyApi singleton. Each task is stored in pendingTasks under a key built from a
 * prefix and an id. It removes itself in onPostExecute, then shows a toast through the weakly held
 * context and, for removals, sends a follow-up intent. Menu items are classified by comparing
 * their title with labels loaded in the constructor, and radio playback goes through
 * RhapsodySingleton, which also supplies the navigator, target zone and speaker selection.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyEnums;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *  This class handles context menu clicks and sends these events to the Rhapsody Service to perform the necessary operations.
 */

public class TracksContextMenuManager {

    private final RhapsodyApi rhapsodyService;
    /**
     * Held weakly so the manager does not keep the context alive; every toast is skipped when
     * get() returns null.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Keyed through the prefix helpers so different operations on the same id do not overwrite
     * each other; insertion order decides the order in which cancelAllTasks cancels.
     */
    private final Map<String, TrackTaskBase> pendingTasks = new LinkedHashMap<>();

    /**
     * Favorite and library labels are compared case-insensitively with menu titles to decide
     * whether a click adds or removes.
     */
    private final String addToFavoritesLabel;
    private final String removeFromFavoritesLabel;

    private final String addToLibraryLabel;
    private final String removeFromLibraryLabel;

    /**
     * Format strings filled with the track name; endOfPlaylistMessage is shown unformatted.
     */
    private final String addToQueueMessage;
    private final String removeFromQueueMessage;

    private final String addedToLibraryMessage;
    private final String removedFromLibraryMessage;
    private final String addedToFavoritesMessage;
    private final String removedFromFavoritesMessage;

    private final String endOfPlaylistMessage;

    private final FragmentNavigator navigator;

    /**
     * Each key helper prepends its own fixed prefix to the id, e.g. queueUpdateKey("t7") gives
     * "rhapsodyQueueUpdate-t7", which cannot collide with libraryUpdateKey("t7").
     */
    private String libraryLookupKey(String id) {
        return "rhapsodyLibraryLookup-" + id;
    }

    private String libraryUpdateKey(String id) {
        return "rhapsodyLibraryUpdate-" + id;
    }

    private String queueUpdateKey(String id) {
        return "rhapsodyQueueUpdate-" + id;
    }

    private String trackLookupKey(String id) {
        return "rhapsodyTrackLookup-" + id;
    }

    private String favoriteLookupKey(String id) {
        return "rhapsodyFavoriteLookup-" + id;
    }

    private String favoriteUpdateKey(String id) {
        return "rhapsodyFavoriteUpdate-" + id;
    }

    public TracksContextMenuManager(Context context) {
        // Constructor will cache the context grab a reference to his singleton.
        rhapsodyService = RhapsodyApi.getInstance();
        contextRef = new WeakReference<>(context);

        // Grab strings needed by this class.
        final Resources resources = context.getResources();
        addToFavoritesLabel = resources.getString(R.string.Rhapsody_Add_To_Favorite_Tracks);
        removeFromFavoritesLabel = resources.getString(R.string.Rhapsody_Remove_From_Favorite_Tracks);
        addToLibraryLabel = resources.getString(R.string.Rhapsody_Add_To_My_Library);
        removeFromLibraryLabel = resources.getString(R.string.Rhapsody_Remove_From_My_Library);
        addToQueueMessage = resources.getString(R.string.Rhapsody_String_Added_To_Queue);
        removeFromQueueMessage = resources.getString(R.string.Rhapsody_String_Removed_From_Queue);
        addedToLibraryMessage = resources.getString(R.string.Rhapsody_String_Added_To_Library);
        removedFromLibraryMessage = resources.getString(R.string.Rhapsody_String_Removed_From_Library);
        addedToFavoritesMessage = resources.getString(R.string.Rhapsody_String_Added_To_Favorite_Tracks);
        removedFromFavoritesMessage = resources.getString(R.string.Rhapsody_String_Removed_From_Favorite_Tracks);
        endOfPlaylistMessage = resources.getString(R.string.Reached_the_end_of_the_playlist);
        navigator = RhapsodySingleton.getInstance().getFragmentNavigator();
    }

    /**
     * Decides between starting a new station for the id and just showing the radio now playing
     * screen.
     */
    private void startTrackPlayback(String artistId, String artistName, LocalBroadcastManager broadcaster){
        final PlayerManager playerManager = PlayerManager.getInstance();
        // Check if and which track it is
        boolean isSelectingAlreadyPlayingTrack = false;
        // All of these must hold: the current zone is playing or paused, its source is
        // RHAPSODY_RADIO, a current station exists with a non-null artist list, and its id equals
        // artistId ignoring case. If any one fails, a new station is started; the null check comes
        // before getId, so a missing station never reaches that call.
        if(((playerManager.isPlaying(ApplicationSingleton.getInstance().getCurrentZone()))
                || playerManager.isPaused(ApplicationSingleton.getInstance().getCurrentZone()))
                && playerManager.getPlaybackSource(ApplicationSingleton.getInstance().getCurrentZone())
                == PlaybackSource.RHAPSODY_RADIO
                && rhapsodyService.getCurrentStation() != null
                && rhapsodyService.getCurrentStation().getArtists() != null
                && rhapsodyService.getCurrentStation().getId().equalsIgnoreCase(artistId)){
            isSelectingAlreadyPlayingTrack = true;
        }

        // Logs the chosen branch along with the artist name.
        AppLog.log("TracksContextMenuManager", "startTrack - artistName = " + artistName + " + selectingAlreadyPlayingTrack: " + isSelectingAlreadyPlayingTrack);
        if (!isSelectingAlreadyPlayingTrack) {
            startTrackRadio(artistId,artistName,broadcaster);
        } else {
            //take the user back to the now playing screen if this is already the track that is playing.
            showRadioNowPlaying(broadcaster);
        }
    }

    /**
     * Public entry point that hands its arguments unchanged to startTrackPlayback.
     */
    public void startArtistRadio(String artistId, String artistName, LocalBroadcastManager broadcaster) {
        startTrackPlayback(artistId, artistName, broadcaster);
    }

    /**
     * Only sends an intent carrying the track id and name; no request is made here.
     */
    public void showAddToPlaylistDialog(String id, String name, LocalBroadcastManager broadcaster) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.track_id", id);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.track_name", name);
        intent.setAction("com.solrovia.playfi.rhapsody.my_music_add_to_playlist_dialogfragment");
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Builds a station holding just an id and name, and plays it as radio on the target zone from
     * RhapsodySingleton; the name passed in from startTrackPlayback is the artist name.
     */
    private void startTrackRadio(String artistId, String trackName, LocalBroadcastManager broadcaster){
        RhapsodyStation station = new RhapsodyStation();
        station.setId(artistId);
        station.setName(trackName);
        RhapsodySingleton.getInstance().playStation(broadcaster, station, RhapsodySingleton.getInstance().getTargetZone(), RhapsodyEnums.PlaybackType.RADIO);
    }

    /**
     * Packs playlist, track and position into one intent; the task type 2 is passed through
     * unchanged.
     */
    public void showPlaylistTaskDialog(String playlistId, String playlistName, String trackId, String trackName, int playlistTrackPosition, LocalBroadcastManager broadcaster, boolean isPlaylistSizeOne){
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.rhapsody.my_music_playlist_task_dialogfragment");
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_task_type", 2);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", playlistId);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.track_name", trackName);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.track_id", trackId);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_track_position", playlistTrackPosition);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", playlistName);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.is_playlist_contents", true);
        // The size-one extra is put only when true, so otherwise the intent does not carry that
        // key at all.
        if(isPlaylistSizeOne) {
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.is_playlist_size_one", true);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Checks the favorite, library and track lookup keys for the id in turn; each entry found is
     * cancelled and removed, and missing ones are skipped.
     */
    public void cancelTasks(String albumId) {
        if ( pendingTasks.containsKey(favoriteLookupKey(albumId)) ) {
            TrackTaskBase task = pendingTasks.get(favoriteLookupKey(albumId));
            if (task != null) task.cancel(true);
            pendingTasks.remove(favoriteLookupKey(albumId));
        }
        if ( pendingTasks.containsKey(libraryLookupKey(albumId)) ) {
            TrackTaskBase task = pendingTasks.get(libraryLookupKey(albumId));
            if (task != null) task.cancel(true);
            pendingTasks.remove(libraryLookupKey(albumId));
        }
        if ( pendingTasks.containsKey(trackLookupKey(albumId)) ) {
            TrackTaskBase task = pendingTasks.get(trackLookupKey(albumId));
            if (task != null) task.cancel(true);
            pendingTasks.remove(trackLookupKey(albumId));
        }
    }

    /**
     * Cancels every pending task with interruption allowed, then clears the map so later
     * onPostExecute removals find nothing.
     */
    public void cancelAllTasks() {
        for ( TrackTaskBase task : pendingTasks.values() ) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * The track must be non-null because its id forms the key; a second add for the same track
     * replaces the earlier map entry.
     */
    public void addTrackToQueue(RhapsodyTrack track, String trackName) {

        TrackQueueAddTask queueTask = new TrackQueueAddTask(track, trackName);
        pendingTasks.put(queueUpdateKey(track.getId()), queueTask);
        queueTask.execute();
    }

    public void showAlbumContents (String albumName, String albumId, String artistName, LocalBroadcastManager broadcaster, boolean forceShowNowPlayingBar) {

        // Nothing is sent unless all three strings are non-empty.
        if (!TextUtils.isEmpty(albumName) && !TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(artistName)) {

            RhapsodyAlbum album = new RhapsodyAlbum();
            album.setId(albumName);
            album.setName(albumId);
            album.setArtistName(artistName);

            Intent intent = new Intent();
            // The intent carries the album object plus a search-disabled flag and the caller's
            // footer flag.
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.rhapsody_album", album);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", true);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.force_show_now_playing_footer", forceShowNowPlayingBar);
            intent.setAction("com.solrovia.playfi.rhapsody.album_contents_fragment");
            broadcaster.sendBroadcast(intent);
        }
    }

    public void showArtistContents (String artistId, String artistName, LocalBroadcastManager broadcaster, boolean forceShowNowPlayingBar) {
        // Nothing is sent unless both id and name are non-empty.
        if (!TextUtils.isEmpty(artistId) && !TextUtils.isEmpty(artistName)) {
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", artistId);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artistName);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", true);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.force_show_now_playing_footer", forceShowNowPlayingBar);
            intent.setAction("com.solrovia.playfi.rhapsody.artist_contents_fragment");
            broadcaster.sendBroadcast(intent);
        }
    }

    public void handleLibraryMenuItem (String trackId, String trackName, MenuItem item, String albumId, String albumName, LocalBroadcastManager broadcaster) {

        // The item must have a title, because its toString is taken directly.
        final String menuTitle = item.getTitle().toString();

        boolean addToLibrary;

        // A title matching neither label returns before any task is created.
        if ( menuTitle.equalsIgnoreCase(addToLibraryLabel) ) {
            addToLibrary = true;
        } else if ( menuTitle.equalsIgnoreCase(removeFromLibraryLabel) ) {
            addToLibrary = false;
        }
        else {
            //such menus don't exist
            return;
        }

        //Start the task and cache it in our local pendingTasks list so we can cancel it later.
        LibraryTrackTask libraryTask = new LibraryTrackTask(trackId, addToLibrary, trackName, albumId, albumName, broadcaster);
        // A later request for the same track overwrites this entry, since both use the same update
        // key.
        pendingTasks.put(libraryUpdateKey(trackId), libraryTask);
        libraryTask.execute();
    }

    /**
     * The API call uses only the position; trackId only keys the map and trackName only fills the
     * toast.
     */
    public void removeFromQueue (String trackId, String trackName, int position, LocalBroadcastManager broadcaster) {

        //Start the task and cache it in our local pendingTasks list so we can cancel it later.
        QueueRemoveTask queueTask = new QueueRemoveTask(trackId, position, trackName, broadcaster);
        pendingTasks.put(queueUpdateKey(trackId), queueTask);
        queueTask.execute();
    }

    public void handleFavoriteMenuItem (String trackId, String trackName, MenuItem item, LocalBroadcastManager broadcaster) {

        final String menuTitle = item.getTitle().toString();

        boolean addToFavorites;

        // Titles are matched case-insensitively; any other title returns with no task and no
        // invalidation.
        if ( menuTitle.equalsIgnoreCase(addToFavoritesLabel) ) {
            addToFavorites = true;
        } else if ( menuTitle.equalsIgnoreCase(removeFromFavoritesLabel) ) {
            addToFavorites = false;
        }
        else {
            //such menus don't exist
            return;
        }

        //Start the task and cache it in our local pendingTasks list so we can cancel it later.
        FavoriteTrackTask favoriteTask = new FavoriteTrackTask(trackId, addToFavorites, trackName, broadcaster);
        pendingTasks.put(favoriteUpdateKey(trackId), favoriteTask);
        favoriteTask.execute();
        // Only adding invalidates the favorite tracks screen, and it does so before the task
        // completes.
        if(addToFavorites) {
            navigator.invalidate("MyMusicFavoriteTrackSFragment", null);
        }
    }

    /*
     *  Sends an Intent that shows the radio Now Playing fragment.
     */
    private void showRadioNowPlaying (LocalBroadcastManager broadcaster) {
        Intent local = new Intent();
        local.setAction("com.solrovia.playfi.rhapsody.radio_now_playing_fragment");
        broadcaster.sendBroadcast(local);
    }


    /**
     * Common base so the map can hold any of the four task kinds.
     */
    private abstract class TrackTaskBase extends BackgroundTask<Void, Void, RhapsodyErrorCode> {}

    /**
     * Adds a track to the queue, first building and updating a speaker zone when RhapsodySingleton
     * has a setup device.
     */
    private class TrackQueueAddTask extends TrackTaskBase implements SpeakerSessions.SpeakerSessionListener {

        private final RhapsodyTrack track;
        private boolean trackAdded;
        private final String trackName;
        private Zone speakerGroup;
        private boolean speakerFound;

        TrackQueueAddTask(RhapsodyTrack track, String trackName) {
            this.track = track;
            this.trackName = trackName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The setup device is read once here; speakerFound records that a device existed even
            // when createZone returns null.
            RhapsodySingleton singleton = RhapsodySingleton.getInstance();
            PlayFiDevice2 playFiDevice2 = singleton.getOutputDevice();

            if (playFiDevice2 != null) {
                speakerFound = true;
                speakerGroup = SpeakerSessions.createZone(playFiDevice2);
            }
        }

        @Override
        protected RhapsodyErrorCode performInBackground(Void... params) {
            //A device is selected but no speaker group could be made for it
            if(speakerFound && speakerGroup == null) {
                return RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST;
            }

            if(speakerFound) {
                final RhapsodySingleton singleton = RhapsodySingleton.getInstance();

                // The setup device is read again in the background step; if it is null by now, the
                // request fails with the invalid request code.
                PlayFiDevice2 setup = singleton.getOutputDevice();

                // Get the selected devices
                List<PlayFiDevice2> updnpDevices = singleton.getOutputGroupDevices();

                // This task is passed as the SpeakerSessionListener, through which isTaskCancelled
                // reports whether the task was cancelled.
                if (setup == null || !SpeakerSessions.updateZone(speakerGroup, setup, updnpDevices, this)) {
                    return RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST;
                }
                // Clear the selection once the speaker Zone has been set up
                singleton.setOutputDevices((PlayFiDevice2) null, null);
            }
            // Once past zone setup, the result is always SUCCESS; whether the track actually went
            // in is kept only in trackAdded.
            RhapsodyErrorCode error = RhapsodyErrorCode.SUCCESS;
            trackAdded = rhapsodyService.addToQueue(track);
            return error;
        }

        @Override
        public boolean isTaskCancelled() {
            // Reports this task's own cancelled state to SpeakerSessions.
            return isCancelled();
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            //Release the speaker group when the request failed
            if(speakerFound && result == RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST && speakerGroup != null) {
                SpeakerSessions.releaseZone(speakerGroup);
            }
            // The entry is removed in every case; the toast depends only on trackAdded, which
            // stays false whenever zone setup failed before addToQueue ran.
            pendingTasks.remove(queueUpdateKey(track.getId()));
            if ( trackAdded ) {
                final Context context = contextRef.get();
                if (context != null)
                    Toast.makeText(context, String.format(addToQueueMessage, trackName), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes one queue entry by position and tells the listener how to update the queue screen.
     */
    private class QueueRemoveTask extends TrackTaskBase {

        private final int position;
        private final String trackId;
        private boolean succeeded;
        private final String trackName;
        private LocalBroadcastManager listener;

        public QueueRemoveTask(String trackId, int position, String trackName, LocalBroadcastManager listener) {
            this.trackId = trackId;
            this.position = position;
            this.trackName = trackName;
            this.listener = listener;
        }

        @Override
        protected RhapsodyErrorCode performInBackground(Void... params) {
            // No exception is caught, so the result is always SUCCESS and the outcome is carried
            // by succeeded.
            RhapsodyErrorCode error = RhapsodyErrorCode.SUCCESS;
            succeeded = rhapsodyService.removeFromQueue(position);
            return error;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            pendingTasks.remove(queueUpdateKey(trackId));
            if ( result == RhapsodyErrorCode.SUCCESS ) {
                final Context context = contextRef.get();
                // On success the track-removed intent is sent; on failure an end-of-playlist toast
                // and an intent to pop the queue screen go out instead. The listener is used
                // without a null check, so callers must pass one.
                if ( succeeded ) {
                    if (context != null)
                        Toast.makeText(context, String.format(removeFromQueueMessage, trackName), Toast.LENGTH_SHORT).show();

                    Intent local = new Intent();
                    local.setAction("com.solrovia.playfi.rhapsody.now_playing_queue_track_removed");
                    listener.sendBroadcast(local);
                } else {
                    if (context != null)
                        Toast.makeText(context, endOfPlaylistMessage, Toast.LENGTH_SHORT).show();

                    Intent local = new Intent();
                    local.setAction("com.solrovia.playfi.rhapsody.pop_now_playing_queue_fragment");
                    listener.sendBroadcast(local);
                }
            }
        }
    }

    /**
     * Adds or removes one track from the library; the album id and name are kept only to
     * invalidate the screens that may list the track.
     */
    private class LibraryTrackTask extends TrackTaskBase {

        private final String trackId;
        private final String trackName;
        private final String albumId;
        private final String albumName;
        private boolean succeeded;
        private final boolean addToLibrary;
        private LocalBroadcastManager listener;

        public LibraryTrackTask(String trackId, boolean addToLibrary, String trackName, String albumId, String albumName, LocalBroadcastManager listener) {
            this.trackId = trackId;
            this.addToLibrary = addToLibrary;
            this.trackName = trackName;
            this.albumId = albumId;
            this.albumName = albumName;
            this.listener = listener;
        }

        @Override
        protected RhapsodyErrorCode performInBackground(Void... params) {
            // The result stays SUCCESS unless the API throws; the API's boolean answer is kept
            // separately in succeeded.
            RhapsodyErrorCode error = RhapsodyErrorCode.SUCCESS;
            try {
                if ( addToLibrary ) {
                    succeeded = rhapsodyService.addTrackToLibrary(trackId);
                } else {
                    succeeded = rhapsodyService.removeTrackFromLibrary(trackId);
                } } catch ( RhapsodyException e ) {
                error = e.getErrorEnum();
            }
            return error;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {

            // The entry is removed before any check, so it leaves the map on failure too.
            pendingTasks.remove(libraryUpdateKey(trackId));

            if ( result == RhapsodyErrorCode.SUCCESS ) {

                final Context context = contextRef.get();
                // On SUCCESS all five screens are invalidated whether or not succeeded is true;
                // the albums screen is invalidated both by album name and with null.
                FragmentNavigator navigator = RhapsodySingleton.getInstance().getFragmentNavigator();

                //clear all music fragments that may show this track
                navigator.invalidate("MyMusicTracksFragment", null);
                navigator.invalidate("AlbumContentsFragment", albumId);
                navigator.invalidate("MyMusicAlbumsFragment", albumName);
                navigator.invalidate("MyMusicAlbumsFragment", null);
                navigator.invalidate("MyMusicArtistsFragment", null);

                //Display any toasts.
                if ( addToLibrary ) {
                    if ( context != null && succeeded )
                        Toast.makeText(context, String.format(addedToLibraryMessage, trackName), Toast.LENGTH_SHORT).show();

                } else {
                    if ( context != null && succeeded )
                        Toast.makeText(context, String.format(removedFromLibraryMessage, trackName), Toast.LENGTH_SHORT).show();

                    // The removal intent goes out on every SUCCESS removal, and the listener is
                    // not null-checked here, so callers must pass one.
                    Intent local = new Intent();
                    local.setAction("com.solrovia.playfi.rhapsody.library_track_removed");
                    listener.sendBroadcast(local);
                }
            }
        }
    }

    /**
     * Adds or removes one track from the favorites, mirroring LibraryTrackTask without any screen
     * invalidation.
     */
    private class FavoriteTrackTask extends TrackTaskBase {

        private final String trackId;
        private final String trackName;
        private boolean succeeded;
        private final boolean addToFavorites;
        private LocalBroadcastManager listener;

        public FavoriteTrackTask(String trackId, boolean addToFavorites, String trackName, LocalBroadcastManager listener) {
            this.trackId = trackId;
            this.addToFavorites = addToFavorites;
            this.trackName = trackName;
            this.listener = listener;
        }

        @Override
        protected RhapsodyErrorCode performInBackground(Void... params) {
            // The result stays SUCCESS unless the API throws; succeeded holds the API's own
            // boolean answer.
            RhapsodyErrorCode error = RhapsodyErrorCode.SUCCESS;
            try {
                if ( addToFavorites ) {
                    succeeded = rhapsodyService.addFavoriteTrack(trackId);
                } else {
                    succeeded = rhapsodyService.removeFavoriteTrack(trackId);
                } } catch ( RhapsodyException e ) {
                error = e.getErrorEnum();
            }
            return error;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {

            // The entry is removed before any check, so it leaves the map on failure too.
            pendingTasks.remove(favoriteUpdateKey(trackId));

            if ( result == RhapsodyErrorCode.SUCCESS ) {

                final Context context = contextRef.get();

                //Display any toasts.
                if ( addToFavorites ) {
                    if (context != null && succeeded)
                        Toast.makeText(context, String.format(addedToFavoritesMessage, trackName), Toast.LENGTH_SHORT).show();

                } else {
                    if (context != null && succeeded)
                        Toast.makeText(context, String.format(removedFromFavoritesMessage, trackName), Toast.LENGTH_SHORT).show();

                    // Sent on every SUCCESS removal, even when succeeded is false; the listener
                    // must be non-null because it is not checked.
                    Intent local = new Intent();
                    local.setAction("com.solrovia.playfi.rhapsody.favorite_track_removed");
                    listener.sendBroadcast(local);
                }
            }
        }
    }

}
