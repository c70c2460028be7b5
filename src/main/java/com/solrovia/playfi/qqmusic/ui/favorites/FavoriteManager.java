/*
 * Queues background add or remove requests for a song's favorite status and reports the outcome to
 * the user. updateFavorite turns the action text into a boolean, creates a FavoriteUpdateTask,
 * stores it in pendingTasks under a key built from the song id, and starts it. The task calls
 * QQMusicManager in doInBackground. Then onPostExecute removes its own map entry, shows a toast
 * and, on SUCCESS, sends a local broadcast. pendingTasks is a plain LinkedHashMap used by
 * updateFavorite, clearPendingTasks and every task's onPostExecute, with no locking.
 */
package com.solrovia.playfi.qqmusic.ui.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.qqmusic.ui.QQMusicFragmentManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicResult;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Manager for adding/removing tracks to the favorites list.
 * <p>
 * Any requests to add/remove a favorites track will queue a task to perform these actions.
 * This manager offers the capability to clear any pending tasks.
 */
public class FavoriteManager {

    /**
     * Held weakly so a queued task does not keep the context alive; every use in onPostExecute
     * checks it for null first.
     */
    private final WeakReference<Context> contextRef;
    /**
     * These four strings are read once in the constructor, so action matching and toast text still
     * work after the context has been released.
     */
    private final String addFavoriteText;
    private final String removeFavoriteText;
    private final String addedToastText;
    private final String removedToastText;
    /**
     * Keyed by taskKey(songId), so there is at most one entry per song; insertion order is kept,
     * and that order is the order clearPendingTasks cancels in.
     */
    private Map<String, FavoriteTask> pendingTasks = new LinkedHashMap<>();
    /**
     * Taken from the singleton when the manager is built and shared by all of its tasks.
     */
    private QQMusicManager musicService = QQMusicManager.getInstance();

    /**
     * A live context is needed here to resolve the strings; after construction it is reached only
     * through contextRef.
     */
    public FavoriteManager(Context context) {
        this.contextRef = new WeakReference<>(context);

        Resources res = context.getResources();
        this.addFavoriteText = res.getString(R.string.QQMusic_Add_To_Favorite);
        this.removeFavoriteText = res.getString(R.string.QQMusic_Remove_From_Favorite);
        this.addedToastText = res.getString(R.string.Tidal_String_Added_To_Favorite);
        this.removedToastText = res.getString(R.string.Tidal_String_Removed_From_Favorite);
    }

    /**
     * Clear all pending tasks via this manager.
     */
    public void clearPendingTasks() {
        Collection<FavoriteTask> tasks = pendingTasks.values();
        if (tasks != null) {
            for (FavoriteTask task : tasks) {
                // Passing true allows a running task to be interrupted; the entries are then
                // dropped by the clear below whether or not each task had finished.
                task.cancel(true);
            }
        }

        pendingTasks.clear();
    }

    /**
     * Execute a favorites update
     *
     * @param songId The id of the track
     * @param songTitle The title of the track to pass to the toast
     * @param setFavoriteString A string naming the action to be executed, it has to match R.string.QQMusic_Add_To_Favorite or R.string.QQMusic_Remove_From_Favorite, any other string is ignored.
     */
    public void updateFavorite(String songId, String songTitle, String setFavoriteString) {
        boolean addFavorite;
        // Matching ignores case and compares against the localized texts loaded in the
        // constructor, so a caller must pass the same text it shows for the action; any other
        // value returns without queuing anything.
        if (setFavoriteString.equalsIgnoreCase(addFavoriteText)) {
            addFavorite = true;
        } else if (setFavoriteString.equalsIgnoreCase(removeFavoriteText)) {
            addFavorite = false;
        } else {
            return;
        }

        FavoriteTask task = new FavoriteUpdateTask(songId, addFavorite, songTitle);
        // A second request for the same song replaces the stored entry, so only the newest task
        // for that id stays reachable by clearPendingTasks.
        pendingTasks.put(taskKey(songId), task);
        task.execute();
    }

    /**
     * Builds the map key; for id "123" the key is "qqMusicFavoriteUpdate-123".
     */
    private String taskKey(String id) {
        return "qqMusicFavoriteUpdate-" + id;
    }

    private abstract class FavoriteTask extends BackgroundTask2<Void, Void, QQMusicResult> {

        @Override
        protected int getPriority() {
            // Fixed priority value reported to BackgroundTask2 for every favorites task.
            return 4;
        }
    }

    private class FavoriteUpdateTask extends FavoriteTask {

        private final String songId;
        private final boolean addAction;
        private final String songName;
        /**
         * Set only by a completed add or remove call; stays false when the add is skipped because
         * the song is already a favorite, which suppresses the success toast.
         */
        private boolean succeeded;

        public FavoriteUpdateTask(String songId, boolean addAction, String songName) {
            this.songId = songId;
            this.addAction = addAction;
            this.songName = songName;
        }

        @Override
        protected QQMusicResult doInBackground(Void... params) {
            // Starts as SUCCESS and is replaced only when a QQMusicException is thrown, so a call
            // that returns false still counts as SUCCESS with succeeded left false.
            QQMusicResult result = QQMusicResult.SUCCESS;
            try {
                if (addAction) {
                    // check if a favorite exists before adding one
                    if (!musicService.isFavorite(songId)) {
                        succeeded = musicService.addFavorite(songId);
                    }
                } else {
                    succeeded = musicService.removeFavorite(songId);
                }
            } catch (QQMusicException e) {
                result = e.getResult();
            }
            return result;
        }

        @Override
        protected void onPostExecute(QQMusicResult result) {
            // Drops this song's entry before anything else, so the map no longer lists it whatever
            // the outcome.
            pendingTasks.remove(taskKey(songId));
            Context context = contextRef.get();
            if (result == QQMusicResult.SUCCESS) {
                // On any SUCCESS, including a skipped add, null is set as the data for these two
                // fragment keys.
                QQMusicFragmentManager.getInstance().setFragmentData("MyMusicFragment", null);
                QQMusicFragmentManager.getInstance().setFragmentData("MyMusicTracksFragment", null);
                if (addAction) {
                    if (context != null && succeeded) {
                        Toast.makeText(context, String.format(addedToastText, songName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && succeeded) {
                        Toast.makeText(context, String.format(removedToastText, songName), Toast.LENGTH_SHORT).show();
                    }
                }
                // The broadcast goes out for every SUCCESS result, even when succeeded is false,
                // as long as the context is still reachable.
                if (context != null) {
                    // notify any that need to know song was added/removed.
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.qqmusic.add_remove_from_favorites");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } else {
                // Failure toasts load their format string through the context, so they are shown
                // only while it is still reachable.
                if(context != null) {
                    if (addAction) {
                        Toast.makeText(context, String.format(context.getString(R.string.QQMusic_Add_To_Favorites_Failed_Message),
                        songName), Toast.LENGTH_SHORT).show();
                    } else { // remove
                        Toast.makeText(context, String.format(context.getString(R.string.QQMusic_Remove_From_Favorites_Failed_Message),
                        songName), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
