/*
 * Runs background tasks that change a playlist's bookmark state or remove a playlist, and reports
 * each outcome to the user. setPlaylistBookmark turns a menu label into a direction, while
 * deletePlaylist takes only an id; both build a task, record it in pendingTasks under the
 * playlist's key and execute it. When a task finishes, its onPostExecute drops its map entry; on
 * success it adds "CreatedByMeAndBookmarkedFragment" to the player helper, shows a toast and may
 * send a local broadcast, and on failure it toasts the error code. cancelAll cancels every
 * recorded task and empties the map.
 */
package com.solrovia.playfi.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Exposes APIs for updating the bookmark state of a playlist.
 */
public class PlaylistFavoriteUpdater {

    /**
     * Keyed by favoriteUpdateKey, so a put for a playlist that already has an entry replaces it
     * and the map holds at most one task per playlist; the LinkedHashMap makes cancelAll visit the
     * tasks in insertion order.
     */
    private final Map<String, PlaylistFavoriteBaseTask> pendingTasks = new LinkedHashMap<String, PlaylistFavoriteBaseTask>();
    private final JukeManager jukeManager = JukeManager.getInstance();
    /**
     * Held weakly so the updater does not keep the context reachable; each onPostExecute reads it
     * again and skips its toasts once it has been cleared.
     */
    private final WeakReference<Context> contextRef;
    private final String bookmarkLabel;
    private final String removeBookmarkLabel;
    private final String bookmarkedLabel;
    private final String bookmarkRemovedLabel;
    private final String playlistRemovedLabel;

    /**
     * Create a new PlaylistFavoriteUpdater object.
     *
     * Organizes resources needed to perform bookmark and delete operations for playlists.
     *
     * @param context Context with which to record required resources.
     */
    public PlaylistFavoriteUpdater(Context context)
    {
        contextRef = new WeakReference<>(context);
        Resources resources = context.getResources();
        // The first two labels are compared, ignoring case, with the label passed to
        // setPlaylistBookmark; the other three are toast texts.
        bookmarkLabel = resources.getString(R.string.Bookmark_Playlist);
        removeBookmarkLabel = resources.getString(R.string.Remove_Bookmark);
        bookmarkedLabel = resources.getString(R.string.Playlist_Bookmarked);
        bookmarkRemovedLabel = resources.getString(R.string.Bookmarked_Playlist_Removed);
        playlistRemovedLabel = resources.getString(R.string.Playlist_Removed);
    }

    /**
     * Build a key to use when operating with the pendingTasks set for playlist favorite tasks.
     *
     * @param playlistId    The id of the playlist for which the key is being created.
     *
     * @return  The generated key.
     */
    private String favoriteUpdateKey(String playlistId)
    {
        // For id "42" this gives "jukeFavoriteUpdate-42"; bookmark and delete tasks share this one
        // key, so either replaces the other's entry.
        return("jukeFavoriteUpdate-" + playlistId);
    }

    /**
     * Cancel all recorded pending tasks.
     */
    public void cancelAll()
    {
        for(PlaylistFavoriteBaseTask task : pendingTasks.values())
        {
            // Passing true allows a running doInBackground to be interrupted; clearing afterwards
            // means a task that still completes removes a key that is already gone, which changes
            // nothing.
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Remove a playlist.
     *
     * @param playlistId    The id of the playlist that will be deleted.
     */
    public void deletePlaylist(String playlistId)
    {
        PlaylistFavoriteBaseTask task = new PlaylistDeleteTask(playlistId);
        // Any earlier bookmark or delete task for this playlist is replaced in the map but not
        // cancelled.
        pendingTasks.put(favoriteUpdateKey(playlistId), task);
        task.execute();
    }


    /**
     * Executes a background task to perform an bookmark playlist update operation.
     *
     * @param playlistId The ID of the playlist to be bookmarked/unbookmarked
     * @param label The label used to determine if the playlist should be bookmarked or unbookmarked.
     */
    public void setPlaylistBookmark(String playlistId, String label)
    {
        boolean adding;
        // A label matching neither known label returns at once, so no task is created or recorded.
        if (label.equalsIgnoreCase(bookmarkLabel))
        {
            adding = true;
        }
        else if (label.equalsIgnoreCase(removeBookmarkLabel))
        {
            adding = false;
        }
        else
        {
            return;
        }

        PlaylistFavoriteBaseTask task = new PlaylistBookmarkTask(playlistId, adding);
        pendingTasks.put(favoriteUpdateKey(playlistId), task);
        task.execute();
    }

    /**
     * Base background task for playlist operations.
     */
    private abstract class PlaylistFavoriteBaseTask extends BackgroundTask2<Void, Void, JukeErrorCode>
    {
        @Override
        protected int getPriority()
        {
            return 4;
        }

    }

    /**
     * Task that calls jukeManager.enqueue when bookmarking is true and jukeManager.addFavorite
     * when it is false, then toasts the outcome.
     */
    private class PlaylistBookmarkTask extends PlaylistFavoriteBaseTask
    {

        private final String playlistId;
        private final boolean bookmarking;

        public PlaylistBookmarkTask(String id, boolean bookmarking)
        {
            super();
            playlistId = id;
            this.bookmarking = bookmarking;
        }

        @Override
        protected JukeErrorCode doInBackground(Void... voids)
        {
            JukeErrorCode result = JukeErrorCode.SUCCESS;
            try {
                if (bookmarking) {
                    jukeManager.enqueue(playlistId);
                } else {
                    jukeManager.addFavorite(playlistId);
                }
            } catch (JukeException e) {
                // The exception's error enum becomes the result, so onPostExecute takes the
                // failure branch instead of the exception escaping the background thread.
                result = e.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JukeErrorCode result)
        {
            // Removes whatever task is currently stored under this key, even if a newer task has
            // replaced this one.
            pendingTasks.remove(favoriteUpdateKey(playlistId));

            Context context = contextRef.get();
            if (result == JukeErrorCode.SUCCESS)
            {
                // Added on success in both directions, before the direction-specific toast.
                JukeSingleton.getInstance().getPlayerHelper().addItem("CreatedByMeAndBookmarkedFragment");
                if (bookmarking) {
                    if (context != null) {
                        Toast.makeText(context, bookmarkedLabel, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null) {
                        Toast.makeText(context, bookmarkRemovedLabel, Toast.LENGTH_SHORT).show();
                    }
                    // Only the removal path sends update_favorite_playlist, and it is sent whether
                    // or not the toast was shown.
                    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
                    Intent i = new Intent();
                    i.setAction("com.solrovia.playfi.update_favorite_playlist");
                    broadcaster.sendBroadcast(i);
                }
            }
            else
            {
                if (context != null) {
                    Toast.makeText(context, "" + result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Task that passes the playlist id to jukeManager.logout and reports the outcome in the same
     * way as the bookmark task.
     */
    private class PlaylistDeleteTask extends  PlaylistFavoriteBaseTask
    {
        private String playlistId = null;

        PlaylistDeleteTask(String id)
        {
            super();
            playlistId = id;
        }

        @Override
        protected JukeErrorCode doInBackground(Void...voids)
        {
            JukeErrorCode result = JukeErrorCode.SUCCESS;
            try {
                // Any JukeException is turned into its error enum below, and SUCCESS is returned
                // otherwise.
                jukeManager.logout(playlistId);
            }
            catch (JukeException e) {
                result = e.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JukeErrorCode result)
        {
            pendingTasks.remove(favoriteUpdateKey(playlistId));

            Context context = contextRef.get();
            if (result == JukeErrorCode.SUCCESS)
            {
                JukeSingleton.getInstance().getPlayerHelper().addItem("CreatedByMeAndBookmarkedFragment");
                // Unlike the bookmark task, the broadcast here sits inside the context check, so
                // it is not sent once the context has been cleared.
                if (context != null) {
                    Toast.makeText(context, playlistRemovedLabel, Toast.LENGTH_SHORT).show();
                    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
                    Intent i = new Intent();
                    i.setAction("com.solrovia.playfi.juke.update_playlist_track_intent_action");
                    broadcaster.sendBroadcast(i);
                }
            }
            else
            {
                if (context != null) {
                    // Concatenating with "" gives the error code's toString text, which is shown
                    // as the toast message.
                    Toast.makeText(context, "" + result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
