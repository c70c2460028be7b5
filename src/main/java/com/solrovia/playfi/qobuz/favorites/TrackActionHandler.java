/*
 * Runs Qobuz track operations: removing a track from a playlist, adding or removing a favorite
 * track, and queueing a single track next or last. Each one runs as a FavoriteTask that is stored
 * in pendingTasks until its onPostExecute removes it, and cancelAll cancels whatever is still
 * pending. The navigation helpers only build intents carrying the item as an extra and pass them
 * to the caller's broadcastManager. Results come back as Toasts on the weakly held Context, as
 * FragmentNavigator invalidations, and as success intents that let open lists reload.
 */
package com.solrovia.playfi.qobuz.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.qobuz.ui.dialog.PlaylistSourceType;
import com.solrovia.playfi.qobuz.ui.QobuzNavigator;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.validation.ValidationResult;
import com.solrovia.playfi.widget.BackgroundTask2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackActionHandler {

    /**
     * Same rule as the task map in PlaylistActions: putting an existing key replaces the stored
     * task without cancelling it, and insertion order is kept.
     */
    private final Map<String, FavoriteTask> pendingTasks = new LinkedHashMap<>();
    private QobuzSession qobuzService = QobuzSession.getInstance();
    private final String addToFavoriteText;
    private final String addingFailedText;
    private final String favoriteAddedText;
    private final String deleteFavoriteText;
    private final String favoriteRemovedText;
    private final WeakReference<Context> contextRef;
    private final String addedToQueueText;
    private final String trackDeletedText;

    public TrackActionHandler(Context context) {
        Resources resources = context.getResources();
        addToFavoriteText = resources.getString(R.string.Qobuz_Add_To_Favorites);
        addingFailedText = resources.getString(R.string.Adding_Favorite_Failed);
        favoriteAddedText = resources.getString(R.string.Name_Added);
        deleteFavoriteText = resources.getString(R.string.Qobuz_Delete_From_Favorites);
        favoriteRemovedText = resources.getString(R.string.Name_Removed);
        addedToQueueText = resources.getString(R.string.String_Added_To_Play_Queue);
        trackDeletedText = resources.getString(R.string.Track_Deleted_From_Playlist);
        contextRef = new WeakReference<>(context);
    }

    /**
     * The key uses only the playlist id. A second removal from the same playlist therefore
     * replaces the first one's entry, and the earlier task can no longer be cancelled.
     */
    public void removeTrackFromPlaylist(String playlistId, String trackId, LocalBroadcastManager broadcastManager) {
        final FavoriteTask task = new RemoveTrackFromPlaylistTask(playlistId, trackId, broadcastManager);
        pendingTasks.put(playlistUpdateKey(playlistId), task);
        task.execute();
    }

    public void cancelAll() {
        for (FavoriteTask task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    private String playlistUpdateKey(String playlistId) {
        return "qobuzUpdatePlaylist-" + playlistId;
    }

    /**
     * The action is the menu text, compared case-insensitively with the add and delete strings.
     * Any other text returns without starting a task.
     */
    public void toggleFavorite(String itemId, String itemName, String action) {
        final FavoriteAction favoriteAction;
        if (action.equalsIgnoreCase(addToFavoriteText)) {
            favoriteAction = FavoriteAction.ADD_TO_FAVORITE;
        } else if (action.equalsIgnoreCase(deleteFavoriteText)) {
            favoriteAction = FavoriteAction.DELETE_FROM_FAVORITE;
        } else {
            return;
        }

        final FavoriteTask task = new FavoriteToggleTask(itemId, itemName, favoriteAction);
        pendingTasks.put(favoriteUpdateKey(itemId), task);
        task.execute();
    }

    public void addToQueue(Track track, QueuePosition insertMode) {
        final FavoriteTask task = new QueueTrackTask(track, insertMode);
        // The key is built from the track title, not its id. Two tracks with the same title and
        // position therefore share one entry. track must not be null, because getTitle is called
        // on it.
        pendingTasks.put(queueKey(track.getTitle(), insertMode), task);
        task.execute();
    }

    private String queueKey(String trackName, QueuePosition queuePosition) {
        return "qobuzQueueUpdate-" + trackName + queuePosition;
    }

    public void showAlbum(Track track, LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.qobuz.extra.track", track);
        intent.setAction("com.solrovia.playfi.qobuz.album_contents_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    public void showArtist(Artist artist, LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.qobuz.extra.artist", artist);
        intent.setAction("com.solrovia.playfi.qobuz.artist_contents_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    private String favoriteUpdateKey(String itemId) {
        return "qobuzFavoriteUpdate-" + itemId;
    }

    public void addToPlaylist(String itemId, String name, LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.qobuz.extra.track_id", itemId);
        intent.putExtra("com.solrovia.playfi.qobuz.extra.name", name);
        // PlaylistSourceType.TRACK is stored under the is_album extra key.
        intent.putExtra("com.solrovia.playfi.qobuz.extra.is_album", PlaylistSourceType.TRACK);
        intent.setAction("com.solrovia.playfi.qobuz.add_to_playlist_dialogfragment");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Deletes one track from a playlist on the background thread. On success it refreshes the
     * playlist views and sends an intent carrying the playlist id, through the broadcastManager
     * given by the caller.
     */
    private class RemoveTrackFromPlaylistTask extends FavoriteTask {

        private final LocalBroadcastManager broadcastManager;
        private final String trackId;
        private final String playlistId;
        private boolean removed;

        public RemoveTrackFromPlaylistTask(String playlistId, String trackId, LocalBroadcastManager broadcastManager) {
            this.playlistId = playlistId;
            this.trackId = trackId;
            this.broadcastManager = broadcastManager;
        }

        @Override
        protected QobuzErrorCode doInBackground(final Void... params) {
            QobuzErrorCode res = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                removed = qobuzService.deletePlaylistTrack(playlistId, trackId);
            } catch (QobuzException e) {
                e.printStackTrace();
                res = e.getErrorEnum();
            }
            return res;
        }

        @Override
        protected void onPostExecute(final QobuzErrorCode errorCode) {
            pendingTasks.remove(playlistUpdateKey(playlistId));
            // Only a SUCCESS code with a true service result triggers the refresh, the Toast and
            // the intent. Errors and false results end silently.
            if (errorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS && removed) {
                final QobuzFactory factory = QobuzFactory.getInstance();
                final QobuzNavigator navigator = factory.getNavigator();
                navigator.markForRefresh("PlaylistsFragment");
                navigator.markForRefresh("PlaylistContentsFragment");

                final Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, trackDeletedText, Toast.LENGTH_SHORT).show();
                }

                final Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_id", playlistId);
                intent.setAction("com.solrovia.playfi.qobuz.update_playlist_tracks_success_intent_action");
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Queues one track. It uses the same speaker-join steps as AddPlaylistToQueueTask: a zone
     * created in onPreExecute, a join in the background, and a release if the join fails.
     */
    private class QueueTrackTask extends FavoriteTask implements SpeakerSessions.SpeakerSessionListener {

        private final Track track;
        private final QueuePosition insertMode;
        private Zone speaker;
        private boolean speakerActive;

        public QueueTrackTask(Track track, QueuePosition insertMode) {
            this.insertMode = insertMode;
            this.track = track;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            QobuzFactory qobuzFactory = QobuzFactory.getInstance();
            PlayFiDevice2 speakerProxy = qobuzFactory.getCurrentDevice();
            if (speakerProxy != null) {
                speakerActive = true;
                speaker = SpeakerSessions.createZone(speakerProxy);
            }
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... params) {
            if (speakerActive && speaker == null) {
                return QobuzErrorCode.PLAYFI_QOBUZ_INVALID_REQUEST;
            }

            if (speakerActive) {
                QobuzFactory qobuzFactory = QobuzFactory.getInstance();
                PlayFiDevice2 currentSpeaker = qobuzFactory.getCurrentDevice();
                List<PlayFiDevice2> groupedSpeakers = qobuzFactory.getDevices();
                if (!(currentSpeaker != null && SpeakerSessions.joinZone(speaker, currentSpeaker, groupedSpeakers, this))) {
                    return QobuzErrorCode.PLAYFI_QOBUZ_INVALID_REQUEST;
                }
                qobuzFactory.setCurrentDevices(null, null);
            }

            // NO_ERROR is the default, so a null track is reported as SUCCESS without queueing
            // anything.
            ValidationResult result = ValidationResult.NO_ERROR;
            if (track != null) {
                if (insertMode == QueuePosition.NEXT) {
                    result = qobuzService.queueTrackNext(track, AppSession.getInstance().getCurrentZone());
                } else {
                    result = qobuzService.queueTrackLast(track, AppSession.getInstance().getCurrentZone());
                }
            }

            // Any validation result other than NO_ERROR becomes PLAYBACK_RESTRICTION. No
            // QobuzException is caught in this method.
            if (result != ValidationResult.NO_ERROR) {
                return QobuzErrorCode.PLAYFI_QOBUZ_PLAYBACK_RESTRICTION;
            } else {
                return QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            }
        }

        @Override
        public boolean isTaskCancelled() {
            return isCancelled();
        }

        @Override
        protected void onPostExecute(QobuzErrorCode errorCode) {
            // The zone is released only for INVALID_REQUEST, which only the speaker checks above
            // return.
            if (speakerActive && errorCode == QobuzErrorCode.PLAYFI_QOBUZ_INVALID_REQUEST) {
                if (speaker != null) {
                    SpeakerSessions.releaseZone(speaker);
                }
            }
            pendingTasks.remove(queueKey(track.getTitle(), insertMode));
            // notify user by Toast
            if (errorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                final Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, String.format(addedToQueueText, track.getTitle()), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class FavoriteToggleTask extends FavoriteTask {

        private final String itemId;
        private final String itemName;
        private FavoriteAction action;
        private boolean succeeded;

        public FavoriteToggleTask(String itemId, String itemName, FavoriteAction action) {
            this.itemId = itemId;
            this.itemName = itemName;
            this.action = action;
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... params) {
            QobuzErrorCode res = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                switch (action) {
                    case ADD_TO_FAVORITE:
                        // Both actions use USER_FAVORITES_TRACKS, so itemId is always treated as a
                        // track id.
                        succeeded = qobuzService.addFavorite(itemId, FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS);
                        break;
                    case DELETE_FROM_FAVORITE:
                        succeeded = qobuzService.removeFavorite(itemId, FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS);
                        break;
                }
            } catch (QobuzException e) {
                e.printStackTrace();
                res = e.getErrorEnum();
            }
            return res;
        }

        @Override
        protected void onPostExecute(QobuzErrorCode errorCode) {
            pendingTasks.remove(favoriteUpdateKey(itemId));

            final Context context = contextRef.get();

            final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);

            // notify user by Toast
            if (errorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                // The favorites track list is invalidated on any SUCCESS code, even when succeeded
                // is false.
                final QobuzFactory qobuzFactory = QobuzFactory.getInstance();
                qobuzFactory.getNavigator().markForRefresh("FavoritesTracksFragment");
                switch (action) {
                    case ADD_TO_FAVORITE:
                        if (context != null) {
                            if (succeeded) {
                                Toast.makeText(context, String.format(favoriteAddedText, itemName), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, addingFailedText, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case DELETE_FROM_FAVORITE:
                        // A delete that returns false shows no Toast and sends no intent.
                        if (succeeded) {
                            if (context != null) {
                                Toast.makeText(context, String.format(favoriteRemovedText, itemName), Toast.LENGTH_SHORT).show();
                            }
                            Intent intent = new Intent();
                            intent.setAction("com.solrovia.playfi.qobuz.update_favorite_tracks");
                            broadcaster.sendBroadcast(intent);
                        }
                        break;
                }
            } else {
                // Errors are reported only for adds. A delete that throws is silent.
                switch (action) {
                    case ADD_TO_FAVORITE:
                        if (context != null) {
                            Toast.makeText(context, addingFailedText, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Chosen in toggleFavorite from the menu text, and it decides which service call
     * FavoriteToggleTask makes.
     */
    enum FavoriteAction {
        ADD_TO_FAVORITE,
        DELETE_FROM_FAVORITE
    }

    /**
     * Shared base that gives every track task priority 4 in BackgroundTask2's scheduling, the same
     * value PlaylistTask uses.
     */
    private abstract class FavoriteTask extends BackgroundTask2<Void, Void, QobuzErrorCode> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }
}
