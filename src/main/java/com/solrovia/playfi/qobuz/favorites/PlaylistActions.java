/*
 * Runs Qobuz playlist operations as background tasks: adding a whole playlist to the play queue,
 * subscribing or unsubscribing, and looking up the subscription state so a menu item can be
 * retitled. Each public starter builds a PlaylistTask, stores it in pendingTasks under a string
 * key made from the playlist id plus the mode or action, and executes it. Each task's
 * onPostExecute removes its own entry, so the map holds only tasks still running, and cancelAll
 * and cancelSubscriptionStateRequest cancel from that map. Results reach the user as Toasts on the weakly
 * held Context, or as intents passed to broadcastManager.
 */
package com.solrovia.playfi.qobuz.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.qobuz.ui.QobuzNavigator;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.qobuz.ui.SubscriptionAction;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.lang3.ArrayUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlaylistActions {

    /**
     * Held weakly so a running task does not keep the Context alive; every use calls get() and
     * skips the Toast when it returns null.
     */
    private final WeakReference<Context> contextRef;
    private final QobuzSession qobuzService = QobuzSession.getInstance();
    private final LocalBroadcastManager broadcastManager;
    private final String subscribeText;
    private final String unsubscribeText;
    private final String subscribedText;
    private final String unsubscribedText;
    private final String operationFailedText;
    private final String renameText;
    private final String deleteText;
    /**
     * Keys come from queueKey, subscriptionTaskKey and subscriptionKey. A put on a key that is
     * already present replaces the entry without cancelling the earlier task, so only the newest
     * task for that key can be cancelled. LinkedHashMap keeps insertion order, so cancelAll
     * cancels tasks in the order they were started.
     */
    private final Map<String, PlaylistActions.PlaylistTask> pendingTasks = new LinkedHashMap<>();
    private final String addedToQueueText;

    /**
     * All UI strings are read once here. This lets toggleSubscription compare against the
     * same subscribeText that MenuSubscribeTask writes into the menu title.
     */
    public PlaylistActions(Context context) {
        final Resources resources = context.getResources();
        this.contextRef = new WeakReference<>(context);
        this.addedToQueueText = resources.getString(R.string.String_Added_To_Play_Queue);
        this.subscribeText = resources.getString(R.string.Qobuz_Subscribe);
        this.unsubscribeText = resources.getString(R.string.Qobuz_Unsubscribe);
        this.subscribedText = resources.getString(R.string.Subscribed_To_Playlist);
        this.unsubscribedText = resources.getString(R.string.Unsubscribed_From_Playlist);
        this.operationFailedText = resources.getString(R.string.Operation_Failed);
        this.renameText = resources.getString(R.string.Rename);
        this.deleteText = resources.getString(R.string.Delete);
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * The key combines the id with the position, so queueing one playlist both NEXT and LAST gives
     * two separate entries, and both tasks stay cancellable.
     */
    public void addToQueue(String playlistId, String playlistName, String imageUrl, QueuePosition insertMode) {
        final PlaylistActions.PlaylistTask task = new AddPlaylistToQueueTask(playlistId, playlistName, imageUrl, insertMode);
        pendingTasks.put(queueKey(playlistId, insertMode), task);
        task.execute();
    }

    public void toggleSubscription(String playlistId, String playlistName, String action) {
        // The action is the menu title text. Only an exact, case-sensitive match with
        // subscribeText means subscribe; any other string, including unsubscribeText, means
        // unsubscribe. action must not be null.
        final SubscriptionAction subscriptionAction = action.equals(subscribeText) ? SubscriptionAction.SUBSCRIBE : SubscriptionAction.UNSUBSCRIBE;
        final PlaylistActions.PlaylistTask task = new PlaylistSubscriptionTask(playlistId, playlistName, subscriptionAction);
        pendingTasks.put(subscriptionTaskKey(playlistId, subscriptionAction), task);
        task.execute();
    }

    /**
     * Only entries stored under subscriptionKey are looked up here, which are the lookups started
     * by loadSubscriptionState. Tasks from toggleSubscription are stored under
     * subscriptionTaskKey instead.
     */
    public void cancelSubscriptionStateRequest(String playlistId) {
        if (pendingTasks.containsKey(subscriptionKey(playlistId))) {
            PlaylistActions.PlaylistTask task = pendingTasks.get(subscriptionKey(playlistId));
            if (task != null) {
                task.cancel(true);
            }
            pendingTasks.remove(subscriptionKey(playlistId));
        }
    }

    /**
     * The map is cleared after the loop, not inside it, so the map is never modified while its
     * values are being iterated.
     */
    public void cancelAll() {
        for (PlaylistActions.PlaylistTask task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    private String subscriptionKey(String playlistId) {
        return "qobuzSubscriptionLookup-" + playlistId;
    }

    private String queueKey(String playlistId, QueuePosition queuePosition) {
        // The position is appended in its string form straight after the id, with no separator.
        return "qobuzQueueUpdate-" + playlistId + queuePosition;
    }

    private String subscriptionTaskKey(String playlistId, SubscriptionAction subscriptionAction) {
        return "qobuzPlaylistSubscription-" + playlistId + subscriptionAction;
    }

    /**
     * onPreExecute records whether a target speaker is set. doInBackground joins that speaker,
     * loads every page of the playlist's tracks, tags each track with this playlist and queues it.
     * onPostExecute releases a zone that could not be used and reports the outcome.
     */
    private class AddPlaylistToQueueTask extends PlaylistActions.PlaylistTask implements SpeakerSessions.SpeakerSessionListener {

        private final String playlistId;
        private final String playlistName;
        private final QueuePosition insertMode;
        private final String imageUrl;
        private Zone speaker;
        private boolean usingSpeaker;
        private TrackDataSet trackSet;
        /**
         * Set only when a Qobuz call throws, so the failure broadcast can carry the exception as
         * an extra.
         */
        private QobuzException lastError;

        public AddPlaylistToQueueTask(String playlistId, String playlistName, String imageUrl, QueuePosition insertMode) {
            this.playlistId = playlistId;
            this.playlistName = playlistName;
            this.imageUrl = imageUrl;
            this.insertMode = insertMode;
        }

        @Override
        protected void onPreExecute() {
            // This runs on the calling thread before doInBackground. If usingSpeaker is true but
            // speaker is null, createZone returned nothing, and doInBackground turns that case
            // into INVALID_REQUEST.
            super.onPreExecute();
            QobuzFactory qobuzFactory = QobuzFactory.getInstance();
            PlayFiDevice2 speakerProxy = qobuzFactory.getCurrentDevice();
            if (speakerProxy != null) {
                usingSpeaker = true;
                speaker = SpeakerSessions.createZone(speakerProxy);
            }
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... params) {
            if (usingSpeaker && speaker == null) {
                return QobuzErrorCode.PLAYFI_QOBUZ_INVALID_REQUEST;
            }

            if (usingSpeaker) {
                QobuzFactory qobuzFactory = QobuzFactory.getInstance();
                
                // The target device is read again here instead of reusing the one from
                // onPreExecute, and it must still be non-null before joinZone is called.
                PlayFiDevice2 currentSpeaker = qobuzFactory.getCurrentDevice();
                List<PlayFiDevice2> groupedSpeakers = qobuzFactory.getDevices();
                // The task passes itself as the listener, so its isAborted reports this task's
                // cancellation during the join.
                if (!(currentSpeaker != null && SpeakerSessions.joinZone(speaker, currentSpeaker, groupedSpeakers, this))) {
                    return QobuzErrorCode.PLAYFI_QOBUZ_INVALID_REQUEST;
                }
                // Clears the chosen target devices only after a successful join.
                qobuzFactory.setCurrentDevices(null, null);
            }

            QobuzErrorCode res = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            int offset = 0;
            // Tracks are fetched 50 at a time. offset is set to the number of tracks gathered so
            // far, not increased by one page. Example with a total of 120: the first call uses
            // offset 0 and gets 50; the second uses offset 50 and brings the count to 100; the
            // third uses offset 100 and brings it to 120, which equals the total, so the loop
            // ends.
            int limit = 50;
            int fetched = 0;
            int totalItems = 0;
            try {
                // fetch the playlist's tracks page by page until all of them are loaded
                do {
                    TrackDataSet set = qobuzService.getPlaylist(playlistId, FeaturedCategory.ExtraType.EXTRA_TRACKS, offset, limit).getTrackDataSet();
                    if (set != null) {
                        // For every page after the first, a new TrackDataSet is built. It takes
                        // total and offset from the latest page, and its items come from a_2.a
                        // applied to the gathered items and the new page's items.
                        if (trackSet != null) {
                            final TrackDataSet aggSet = new TrackDataSet();
                            aggSet.setTotal(set.getTotal());
                            aggSet.setOffset(set.getOffset());
                            aggSet.setItems((Track[]) ArrayUtils.addAll(trackSet.getItems(), set.getItems()));
                            trackSet = aggSet;
                        } else {
                            trackSet = set;
                        }
                        totalItems = trackSet.getTotal();
                        final Track[] tracks = trackSet.getItems();
                        // fetched counts the items in trackSet after the merge, so it is a running
                        // total. The loop stops when it equals the total reported by the latest
                        // page. An empty playlist (total 0, no items) stops after a single call.
                        fetched = tracks != null ? tracks.length : 0;
                        offset = fetched;
                    }
                } while (fetched != totalItems);

                if (trackSet != null && trackSet.getItems() != null) {
                    // loop through tracks and set source to PLAYLIST
                    Track[] tracksToEnqueue = trackSet.getItems();
                    // Every track gets this playlist's name, id and image as its container, and
                    // the PLAYLIST content type, before it is queued.
                    for (Track track : tracksToEnqueue) {
                        track.setContainerName(playlistName);
                        track.setContainerId(playlistId);
                        track.setContentTypeString(ContentType.PLAYLIST.getTypeString());
                        track.setContainerImageUrl(imageUrl);
                    }
                    
                    // Any insertMode other than NEXT adds the tracks at the end of the queue.
                    if (insertMode == QueuePosition.NEXT) {
                        qobuzService.queueTracksNext(Arrays.asList(tracksToEnqueue), AppSession.getInstance().getCurrentZone());
                    } else {
                        qobuzService.queueTracksLast(Arrays.asList(tracksToEnqueue), AppSession.getInstance().getCurrentZone());
                    }
                }
            } catch (QobuzException e) {
                res = e.getErrorEnum();
                lastError = e;
            }
            return res;
        }

        @Override
        public boolean isTaskCancelled() {
            return isCancelled();
        }

        @Override
        protected void onPostExecute(QobuzErrorCode errorCode) {
            // The zone is released only for INVALID_REQUEST, which is the code returned when the
            // speaker checks or the join fail.
            if (usingSpeaker && errorCode == QobuzErrorCode.PLAYFI_QOBUZ_INVALID_REQUEST) {
                if (speaker != null) {
                    SpeakerSessions.releaseZone(speaker);
                }
            }
            pendingTasks.remove(queueKey(playlistId, insertMode));

            // notify user by Toast
            if (errorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS && trackSet != null) {
                final Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, String.format(addedToQueueText, playlistName), Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.qobuz.now_playing_failure");
                // lastError is set only by Qobuz exceptions, so failures from the speaker checks
                // are broadcast without the error extra.
                if (lastError != null) {
                    intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", lastError);
                }
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Subscribes to or unsubscribes from one playlist. The service's boolean return is kept in
     * succeeded, and that decides whether a success Toast is shown.
     */
    private class PlaylistSubscriptionTask extends PlaylistActions.PlaylistTask {
        private final String playlistId;
        private final String playlistName;
        private final SubscriptionAction subscriptionAction;
        private boolean succeeded;

        public PlaylistSubscriptionTask(String playlistId, String playlistName, SubscriptionAction subscriptionAction) {
            this.playlistId = playlistId;
            this.playlistName = playlistName;
            this.subscriptionAction = subscriptionAction;
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... params) {
            QobuzErrorCode res = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                // succeeded stays false when the service returns false. The result is still
                // SUCCESS as long as no exception is thrown.
                switch (subscriptionAction) {
                    case SUBSCRIBE:
                        succeeded = qobuzService.subscribeToPlaylist(playlistId);
                        break;
                    case UNSUBSCRIBE:
                        succeeded = qobuzService.unsubscribeFromPlaylist(playlistId);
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
            pendingTasks.remove(subscriptionTaskKey(playlistId, subscriptionAction));

            // The playlists fragment is invalidated whatever the outcome, so its list is rebuilt.
            QobuzNavigator.getInstance().markForRefresh("PlaylistsFragment");

            final Context context = contextRef.get();

            final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);

            // notify user by Toast
            if (errorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                // A SUCCESS code with a false service result shows nothing. An unsubscribe also
                // sends an intent, before its Toast, so listeners can react.
                if (context != null && succeeded) {
                    switch (subscriptionAction) {
                        case SUBSCRIBE:
                            Toast.makeText(context, String.format(subscribedText, playlistName), Toast.LENGTH_SHORT).show();
                            break;
                        case UNSUBSCRIBE:
                            Intent intent = new Intent();
                            intent.setAction("com.solrovia.playfi.qobuz.unsubscribe_playlist_success");
                            broadcaster.sendBroadcast(intent);
                            Toast.makeText(context, String.format(unsubscribedText, playlistName), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            } else {
                if (context != null) {
                    // The failure text is formatted with the playlist name.
                    Toast.makeText(context, String.format(operationFailedText, playlistName), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Asks the service whether the playlist is subscribed, then enables the menu item and titles
     * it with the opposite action. The item is held weakly so the task does not keep it alive.
     */
    private class MenuSubscribeTask extends PlaylistActions.PlaylistTask {

        private final WeakReference<MenuItem> menuItemRef;
        private final String playlistId;
        private boolean subscribed;

        public MenuSubscribeTask(String playlistId, MenuItem menuItem) {
            this.menuItemRef = new WeakReference<>(menuItem);
            this.playlistId = playlistId;
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... params) {
            QobuzErrorCode res = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                subscribed = qobuzService.isSubscribedToPlaylist(playlistId);
            } catch (QobuzException e) {
                e.printStackTrace();
                res = e.getErrorEnum();
            }
            return res;
        }

        @Override
        protected void onPostExecute(QobuzErrorCode errorCode) {
            pendingTasks.remove(subscriptionKey(playlistId));

            final MenuItem item = menuItemRef.get();
            // On an error, this task neither enables nor retitles the item.
            if (errorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS && item != null) {
                item.setEnabled(true);
                // This title is what later comes back as the action argument of
                // toggleSubscription.
                item.setTitle(subscribed ? unsubscribeText : subscribeText);
            }
        }
    }

    /**
     * Shared base that gives every playlist task the same priority, 4, in BackgroundTask2's
     * scheduling.
     */
    private abstract class PlaylistTask extends BackgroundTask2<Void, Void, QobuzErrorCode> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * The task type extra is 0 for rename and 1 for delete, sent with the matching localized title
     * under the same action. This method uses the caller's broadcastManager, not the field.
     */
    public void renamePlaylist(Playlist playlist, LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent("com.solrovia.playfi.qobuz.launch_playlist_task");
        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist", playlist);
        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_task_type", 0);
        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_task_title", renameText);
        broadcastManager.sendBroadcast(intent);
    }

    public void deletePlaylist(String playlistId, LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent("com.solrovia.playfi.qobuz.launch_playlist_task");
        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_id", playlistId);
        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_task_type", 1);
        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_task_title", deleteText);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses the same key that cancelSubscriptionStateRequest looks for, so this lookup can be cancelled by
     * playlist id.
     */
    public void loadSubscriptionState(String playlistId, MenuItem menuItem) {
        final PlaylistActions.PlaylistTask task = new MenuSubscribeTask(playlistId, menuItem);
        pendingTasks.put(subscriptionKey(playlistId), task);
        task.execute();
    }

    /**
     * Unlike the rename and delete launchers, this uses the broadcastManager built from the
     * constructor's Context.
     */
    public void editPlaylist(String playlistId, String playlistName) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_id", playlistId);
        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_name", playlistName);
        intent.setAction("com.solrovia.playfi.qobuz.playlist_contents_edit_fragment");
        broadcastManager.sendBroadcast(intent);
    }
}
