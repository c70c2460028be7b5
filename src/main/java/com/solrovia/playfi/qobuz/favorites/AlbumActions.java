/*
 * Runs album-level Qobuz actions: adding or removing an album favorite, queuing all of an album's
 * tracks next or last, and sending intents that open an artist or the add-to-playlist dialog. The
 * favorite and queue actions run as background tasks tracked in pendingUpdates by a string key;
 * each removes itself in onPostExecute and cancelAll stops whatever remains. Queuing first
 * connects a selected speaker if one is pending, then fetches the album's tracks in pages of 50,
 * tags each with the album's id, name, image and content type, and adds them to the current zone's
 * queue.
 */
package com.solrovia.playfi.qobuz.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.qobuz.ui.dialog.PlaylistSourceType;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumActions {
    private final String addFailedMessage;
    private final String addFavoriteLabel;
    private final String addToQueueMessage;
    private final String addedMessage;
    /**
     * Weak so running tasks do not keep the Context alive; toasts are skipped once it has been
     * cleared.
     */
    private final WeakReference<Context> contextRef;
    private final String deleteFavoriteLabel;
    /**
     * Built once from the constructor's context and used for queue failure intents; the favorite
     * task instead calls LocalBroadcastManager.a on the weakly held context each time.
     */
    private final LocalBroadcastManager broadcaster;
    private final String removedMessage;
    /**
     * Favorite and queue tasks use different key prefixes, so both kinds can be tracked for the
     * same album at once.
     */
    private final Map<String, CollectionUpdateTask> pendingUpdates = new LinkedHashMap();
    private QobuzSession qobuzFavorites = QobuzSession.getInstance();

    enum CollectionFavoriteAction {
        ADD_TO_FAVORITE,
        DELETE_FROM_FAVORITE
    }

    /**
     * One key per album id, so a second toggle on the same album replaces the first task's map
     * entry while both keep running.
     */
    private String favoriteUpdateKey(String id) {
        return "qobuzFavoriteUpdate-" + id;
    }

    /**
     * The position's toString is appended, so queuing the same album at two positions gives two
     * separate entries.
     */
    private String queueUpdateKey(String id, QueuePosition position) {
        return "qobuzQueueUpdate-" + id + position;
    }

    public AlbumActions(Context context) {
        Resources resources = context.getResources();
        this.addFavoriteLabel = resources.getString(R.string.Qobuz_Add_To_Favorites);
        this.addFailedMessage = resources.getString(R.string.Adding_Favorite_Failed);
        this.addedMessage = resources.getString(R.string.Name_Added);
        this.deleteFavoriteLabel = resources.getString(R.string.Qobuz_Delete_From_Favorites);
        this.addToQueueMessage = resources.getString(R.string.String_Added_To_Play_Queue);
        this.removedMessage = resources.getString(R.string.Name_Removed);
        this.contextRef = new WeakReference<>(context);
        this.broadcaster = LocalBroadcastManager.getInstance(context);
    }

    public void cancelAll() {
        for (CollectionUpdateTask updateTask : this.pendingUpdates.values()) {
            updateTask.cancel(true);
        }
        this.pendingUpdates.clear();
    }

    /**
     * Uses only the broadcaster passed in, not the one held by this object.
     */
    public void showArtist(Artist artist, LocalBroadcastManager broadcaster) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.qobuz.extra.artist", artist);
        intent.setAction("com.solrovia.playfi.qobuz.artist_contents_fragment");
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The action is chosen from the title text ignoring case; a title matching neither label
     * starts nothing.
     */
    public void toggleFavorite(String id, String name, String title) {
        CollectionFavoriteAction action = null;
        if (title.equalsIgnoreCase(this.addFavoriteLabel)) {
            action = CollectionFavoriteAction.ADD_TO_FAVORITE;
        } else if (title.equalsIgnoreCase(this.deleteFavoriteLabel)) {
            action = CollectionFavoriteAction.DELETE_FROM_FAVORITE;
        }
        if (action != null) {
            AlbumFavoriteTask task = new AlbumFavoriteTask(id, name, action);
            this.pendingUpdates.put(favoriteUpdateKey(id), task);
            task.execute(new Void[0]);
        }
    }

    /**
     * albumId and position together form the tracking key; name and imageUrl are later copied onto
     * every queued track.
     */
    public void addToQueue(String albumId, String name, String imageUrl, QueuePosition position) {
        AddAlbumToQueueTask task = new AddAlbumToQueueTask(albumId, name, imageUrl, position);
        this.pendingUpdates.put(queueUpdateKey(albumId, position), task);
        task.execute(new Void[0]);
    }

    public void addToPlaylist(String id, String name, LocalBroadcastManager broadcaster) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.qobuz.extra.album_id", id);
        intent.putExtra("com.solrovia.playfi.qobuz.extra.name", name);
        // The is_album extra carries the PlaylistSourceType ALBUM value rather than a boolean.
        intent.putExtra("com.solrovia.playfi.qobuz.extra.is_album", PlaylistSourceType.ALBUM);
        intent.setAction("com.solrovia.playfi.qobuz.add_to_playlist_dialogfragment");
        broadcaster.sendBroadcast(intent);
    }

    private class AddAlbumToQueueTask extends CollectionUpdateTask implements SpeakerSessions.SpeakerSessionListener {
        private TrackDataSet dataSet;
        private QobuzException lastException;
        private final String id;
        private final String imageUrl;
        private final String name;
        private final QueuePosition position;
        /**
         * Set in onPreExecute when a current device exists; doInBackground then needs
         * speakerSession connected before fetching tracks.
         */
        private boolean speakerRequired;
        private Zone speakerSession;

        AddAlbumToQueueTask(String id, String name, String imageUrl, QueuePosition position) {
            super();
            this.id = id;
            this.name = name;
            this.imageUrl = imageUrl;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PlayFiDevice2 currentDevice = QobuzFactory.getInstance().getCurrentDevice();
            if (currentDevice != null) {
                this.speakerRequired = true;
                // createSession may give null; with speakerRequired set, doInBackground then
                // returns INVALID_REQUEST and the post step reports failure.
                this.speakerSession = SpeakerSessions.createSession(currentDevice);
            }
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... params) {
            // Continues when no speaker is needed, or when a needed session was created.
            if (!this.speakerRequired || this.speakerSession != null) {
                if (this.speakerRequired) {
                    QobuzFactory qobuzFactory = QobuzFactory.getInstance();
                    PlayFiDevice2 currentDevice = qobuzFactory.getCurrentDevice();
                    List<PlayFiDevice2> devices = qobuzFactory.getDevices();
                    // A device cleared since onPreExecute or a failed connect both return
                    // INVALID_REQUEST, the code onPostExecute uses to release the session.
                    if (currentDevice == null || !SpeakerSessions.connect(this.speakerSession, currentDevice, devices, this)) {
                        return QobuzErrorCode.PLAYFI_QOBUZ_INVALID_REQUEST;
                    }
                    // After a successful connect, the factory's device selection is cleared by
                    // passing nulls.
                    qobuzFactory.setCurrentDevices(null, null);
                }
                QobuzErrorCode errorCode = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
                // offset counts the tracks gathered so far and is also the next page's start;
                // total comes from the most recent page.
                int offset = 0;
                int total = 0;
                try {
                    // Load the album's tracks page by page until all of them are fetched
                    do {
                        // Each request asks for up to 50 tracks from offset. For an album of 120
                        // tracks returned in full pages, offset goes 50, 100, then 120, which
                        // equals total and ends the loop.
                        TrackDataSet qTrackDataSet = AlbumActions.this.qobuzFavorites.getAlbumTracks(this.id, offset, 50).getTrackDataSet();
                        if (qTrackDataSet != null) {
                            // From the second page on, a new set takes the latest page's total and
                            // offset, with items produced by a_2.a from the stored and new items
                            // and cast to Track[].
                            if (this.dataSet != null) {
                                TrackDataSet trackSet = new TrackDataSet();
                                trackSet.setTotal(qTrackDataSet.getTotal());
                                trackSet.setOffset(qTrackDataSet.getOffset());
                                trackSet.setItems((Track[]) org.apache.commons.lang3.ArrayUtils.addAll(this.dataSet.getItems(), qTrackDataSet.getItems()));
                                this.dataSet = trackSet;
                            } else {
                                this.dataSet = qTrackDataSet;
                            }
                            total = this.dataSet.getTotal();
                            Track[] tracks = this.dataSet.getItems();
                            // A set without items puts offset at 0; the loop only ends once the
                            // gathered count equals the reported total.
                            offset = tracks != null ? tracks.length : 0;
                        }
                    } while (offset != total);
                    // With no data set nothing is queued and SUCCESS is still returned, but
                    // onPostExecute sees the null dataSet and reports failure; a set with null
                    // items instead reaches the success toast.
                    if (this.dataSet != null && this.dataSet.getItems() != null) {
                        Track[] tracks2 = this.dataSet.getItems();
                        for (Track track : tracks2) {
                            // Tags each track with this album's id, name, image URL and the ALBUM
                            // content type before it is queued.
                            track.setContainerId(this.id);
                            track.setContainerName(this.name);
                            track.setContainerImageUrl(this.imageUrl);
                            track.setContentTypeString(ContentType.ALBUM.getValue());
                        }
                        // NEXT uses addNext and every other position uses addLast, both on the
                        // current zone.
                        if (this.position == QueuePosition.NEXT) {
                            AlbumActions.this.qobuzFavorites.addNext(Arrays.asList(tracks2), ApplicationSingleton.getInstance().getCurrentZone());
                        } else {
                            AlbumActions.this.qobuzFavorites.addLast(Arrays.asList(tracks2), ApplicationSingleton.getInstance().getCurrentZone());
                        }
                    }
                } catch (QobuzException e) {
                    // The exception's enum becomes the result, and the exception is kept for the
                    // failure intent.
                    errorCode = e.getErrorEnum();
                    this.lastException = e;
                }
                return errorCode;
            }
            return QobuzErrorCode.PLAYFI_QOBUZ_INVALID_REQUEST;
        }

        @Override
        public boolean isTaskCancelled() {
            // Callback for the listener handed to SpeakerSessions.connect; it reports the task's
            // own cancelled flag.
            return isCancelled();
        }

        @Override
        protected void onPostExecute(QobuzErrorCode errorCode) {
            // Releases only when a speaker was required and the result is INVALID_REQUEST, which
            // covers the speaker steps and any Qobuz error carrying that same code.
            if (this.speakerRequired && errorCode == QobuzErrorCode.PLAYFI_QOBUZ_INVALID_REQUEST && this.speakerSession != null) {
                SpeakerSessions.release(this.speakerSession);
            }
            AlbumActions.this.pendingUpdates.remove(AlbumActions.this.queueUpdateKey(this.id, this.position));
            // A null dataSet counts as failure even with SUCCESS; the failure intent carries the
            // exception only when one was caught, and no toast is shown.
            if (errorCode != QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS || this.dataSet == null) {
                Intent nowPlayingFailure = new Intent();
                nowPlayingFailure.setAction("com.solrovia.playfi.qobuz.now_playing_failure");
                QobuzException qobuzException = this.lastException;
                if (qobuzException != null) {
                    nowPlayingFailure.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", qobuzException);
                }
                AlbumActions.this.broadcaster.sendBroadcast(nowPlayingFailure);
                return;
            }
            Context context = (Context) AlbumActions.this.contextRef.get();
            if (context != null) {
                // addToQueueMessage is a format string filled in with the album name.
                Toast.makeText(context, String.format(AlbumActions.this.addToQueueMessage, this.name), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class AlbumFavoriteTask extends CollectionUpdateTask {
        private CollectionFavoriteAction action;
        private final String id;
        private final String name;
        /**
         * Result of the add or remove call; stays false when the call throws.
         */
        private boolean success;

        public AlbumFavoriteTask(String id, String name, CollectionFavoriteAction action) {
            super();
            this.id = id;
            this.name = name;
            this.action = action;
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... args) {
            QobuzErrorCode errorCode = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                switch (this.action) {
                    case ADD_TO_FAVORITE:
                        // The favorite type is fixed to albums for both actions.
                        this.success = AlbumActions.this.qobuzFavorites.addFavorite(this.id, FeaturedCategory.FavoriteType.USER_FAVORITES_ALBUMS);
                        break;
                    case DELETE_FROM_FAVORITE:
                        this.success = AlbumActions.this.qobuzFavorites.removeFavorite(this.id, FeaturedCategory.FavoriteType.USER_FAVORITES_ALBUMS);
                        break;
                    default:
                        break;
                }
            } catch (QobuzException e) {
                e.printStackTrace();
                // The exception's error enum replaces SUCCESS and routes onPostExecute to its
                // failure branch.
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(QobuzErrorCode errorCode) {
            // Removes the entry under this album's key; if a later toggle already replaced it,
            // that newer task's entry is removed instead.
            AlbumActions.this.pendingUpdates.remove(AlbumActions.this.favoriteUpdateKey(this.id));
            Context context = (Context) AlbumActions.this.contextRef.get();
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
            if (errorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                // Every successful call pops back to the favorite albums screen before the
                // per-action handling, even when success is false.
                QobuzFactory.getInstance().getNavigator().popBackStack("FavoritesAlbumsFragment");
                switch (this.action) {
                    case ADD_TO_FAVORITE:
                        if (context != null) {
                            // A successful call that returned false still ends on the add-failed
                            // toast.
                            if (this.success) {
                                Toast.makeText(context, String.format(AlbumActions.this.addedMessage, this.name), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, AlbumActions.this.addFailedMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case DELETE_FROM_FAVORITE:
                        // A delete that returned false shows nothing and sends no update; a true
                        // one sends the update intent even when the context is gone.
                        if (this.success) {
                            if (context != null) {
                                Toast.makeText(context, String.format(AlbumActions.this.removedMessage, this.name), Toast.LENGTH_SHORT).show();
                            }
                            Intent pop = new Intent();
                            pop.setAction("com.solrovia.playfi.qobuz.update_favorite_albums");
                            broadcaster.sendBroadcast(pop);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Failed deletes show nothing; only failed adds show a toast.
                switch (this.action) {
                    case ADD_TO_FAVORITE:
                        if (context != null) {
                            Toast.makeText(context, AlbumActions.this.addFailedMessage, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shared base giving the favorite and queue tasks priority 4, the same value FavoriteActions
     * uses; the private constructor keeps subclasses inside AlbumActions.
     */
    private abstract class CollectionUpdateTask extends BackgroundTask2<Void, Void, QobuzErrorCode> {
        private CollectionUpdateTask() {
        }

        @Override
        protected int getPriority() {
            return 4;
        }
    }
}
