package com.solrovia.playfi.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.PlaylistSelection;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Exposes APIs for updating the favorite state of an album.
 */
public class AlbumFavoriteUpdater {

    /**
     * Tasks are keyed by favoriteUpdateKey(albumId). A second request for the same album replaces
     * the entry without cancelling the earlier task, which cancelAll can then no longer reach.
     */
    private final Map<String, AlbumFavoriteBaseTask> pendingTasks = new LinkedHashMap<String, AlbumFavoriteBaseTask>();
    private final JukeManager jukeManager = JukeManager.getInstance();
    /**
     * Held weakly so pending tasks do not keep the context alive. Toasts are skipped once it has
     * been cleared.
     */
    private final WeakReference<Context> contextRef;
    private final String addLabel;
    private final String removeLabel;
    private final String addedLabel;
    private final String removedLabel;

    /**
     * Create a new Album Favorite Updater object.
     *
     * @param context   Context required to access resources.
     */
    public AlbumFavoriteUpdater(Context context)
    {
        contextRef = new WeakReference<>(context);
        Resources resources = context.getResources();
        addLabel = resources.getString(R.string.Add_To_My_Music);
        removeLabel = resources.getString(R.string.Remove_From_My_Music);
        addedLabel = resources.getString(R.string.Added_To_My_Music);
        removedLabel = resources.getString(R.string.Removed_From_My_Music);
    }

    /**
     * Build a key to use when operating with the pendingTasks set for an album favorite tasks.
     *
     * @param albumId    The id of the album for which the key is being created.
     *
     * @return  The generated key.
     */
    private String favoriteUpdateKey(String albumId)
    {
        // For example, album id "7" gives "jukeFavoriteUpdate-7".
        return("jukeFavoriteUpdate-" + albumId);
    }

    /**
     * Cancel all recorded pending tasks.
     */
    public void cancelAll()
    {
        for(AlbumFavoriteBaseTask task : pendingTasks.values())
        {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Executes a background task to perform an album favorite update operation.
     *
     * @param albumId The ID of the album to be added/removed from favorites
     * @param albumName The name of the album to be added/removed to favorites
     * @param label The label used to determine if the album should be favorited or unfavorited.
     */
    public void setAlbumFavorite(String albumId, String albumName, String label)
    {
        boolean adding;
        // The label must equal addLabel or removeLabel, ignoring case. Any other label returns
        // without starting a task.
        if (label.equalsIgnoreCase(addLabel))
        {
            adding = true;
        }
        else if (label.equalsIgnoreCase(removeLabel))
        {
            adding = false;
        }
        else
        {
            return;
        }

        AlbumFavoriteBaseTask task = new AlbumFavoriteTask(albumId, adding, albumName);
        pendingTasks.put(favoriteUpdateKey(albumId), task);
        task.execute();
    }

    /**
     * Base background task for album favorite operations.
     */
    private abstract class AlbumFavoriteBaseTask extends BackgroundTask2<Void, Void, JukeErrorCode>
    {
        @Override
        protected int getPriority()
        {
            // This is the same priority the other favorite updaters use.
            return 4;
        }

    }

    /**
     * Background task for performing a favorite toggle operation.
     */
    private class AlbumFavoriteTask extends AlbumFavoriteBaseTask
    {

        private final String albumId;
        private final String albumName;
        private final boolean adding;

        public AlbumFavoriteTask(String id, boolean adding, String albumName)
        {
            super();
            albumId = id;
            this.adding = adding;
            this.albumName = albumName;
        }

        @Override
        protected JukeErrorCode doInBackground(Void... voids)
        {
            // A JukeException becomes its error code and is returned as the result. Any other
            // exception is not caught here.
            JukeErrorCode result = JukeErrorCode.SUCCESS;
            try {
                if (adding) {
                    jukeManager.getTracksByIds(albumId);
                } else {
                    jukeManager.removeFavorite(albumId);
                }
            } catch (JukeException e) {
                result = e.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JukeErrorCode result)
        {
            // This removes whatever entry holds the key, even one put by a later request for the
            // same album.
            pendingTasks.remove(favoriteUpdateKey(albumId));

            Context context = contextRef.get();
            if (result == JukeErrorCode.SUCCESS)
            {
                // These names are added only on success, for adds and removals alike.
                PlaylistSelection dbSelection = JukeSingleton.getInstance().getPlayerHelper();
                dbSelection.addItem("MyMusicTracksFragment");
                dbSelection.addItem("MyMusicAlbumsFragment");
                dbSelection.addItem("MyMusicArtistFragment");
                dbSelection.addItem("ArtistTracksFragment");
                dbSelection.addItem("ArtistAlbumsFragment");
                dbSelection.addItem("CreatedByMeAndBookmarkedFragment");

                if (adding) {
                    if (context != null) {
                        // addedLabel is used as a format string, with the album name as its only
                        // argument.
                        Toast.makeText(context, String.format(addedLabel, albumName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null) {
                        Toast.makeText(context, String.format(removedLabel, albumName), Toast.LENGTH_SHORT).show();
                    }
                    // Only removals are broadcast. Adds show just the toast.
                    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
                    Intent i = new Intent();
                    i.setAction("com.solrovia.playfi.update_favorite_albums");
                    broadcaster.sendBroadcast(i);
                }
            }
            else
            {
                if (context != null) {
                    // Shows the string form of the error code, not a localized message.
                    Toast.makeText(context, "" + result, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

}
