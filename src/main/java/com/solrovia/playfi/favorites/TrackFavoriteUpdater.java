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
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Exposes APIs for updating the favorite state of a track.
 */
public class TrackFavoriteUpdater {

    /**
     * Tasks are keyed by favoriteUpdateKey(trackId). A second request for the same track replaces
     * the entry without cancelling the earlier task, which cancelAll can then no longer reach.
     */
    private final Map<String, TrackFavoriteBaseTask> pendingTasks = new LinkedHashMap<String, TrackFavoriteBaseTask>();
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
     * Create a new Track Favorite Updater object.
     *
     * @param context   Context required to access resources.
     */
    public TrackFavoriteUpdater(Context context)
    {
        contextRef = new WeakReference<>(context);
        Resources resources = context.getResources();
        addLabel = resources.getString(R.string.Add_To_My_Music);
        removeLabel = resources.getString(R.string.Remove_From_My_Music);
        addedLabel = resources.getString(R.string.Added_To_My_Music);
        removedLabel = resources.getString(R.string.Removed_From_My_Music);
    }

    /**
     * Executes a background task to perform a track favorite update operation.
     *
     * @param trackId The ID of the track to be added/removed from favorites
     * @param trackName The name of the track to be added/removed to favorites
     * @param label The label used to determine if the track should be favorited or unfavorited.
     */
    public void setTrackFavorite(String trackId, String trackName, String label)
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

        TrackFavoriteBaseTask task = new TrackFavoriteTask(trackId, trackName, adding);
        pendingTasks.put(favoriteUpdateKey(trackId), task);
        task.execute();
    }

    /**
     * Build a key to use when operating with the pendingTasks set for a track favorite tasks.
     *
     * @param trackId    The id of the track for which the key is being created.
     *
     * @return  The generated key.
     */
    private String favoriteUpdateKey(String trackId)
    {
        // For example, track id "t9" gives "jukeFavoriteUpdate-t9".
        return("jukeFavoriteUpdate-" + trackId);
    }

    /**
     * Cancel all recorded pending tasks.
     */
    public void cancelAll()
    {
        for(TrackFavoriteBaseTask task : pendingTasks.values())
        {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Base background task for track favorite operations.
     */
    private abstract class TrackFavoriteBaseTask extends BackgroundTask2<Void, Void, JukeErrorCode>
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
    private class TrackFavoriteTask extends TrackFavoriteBaseTask
    {

        private final String trackId;
        private final String trackName;
        /**
         * Set only when adding. It stays null for removals and whenever getTrackById returns null.
         */
        private Track track;
        private final boolean adding;

        public TrackFavoriteTask(String id, String trackName, boolean adding)
        {
            super();
            trackId = id;
            this.adding = adding;
            this.trackName = trackName;
        }

        @Override
        protected JukeErrorCode doInBackground(Void... voids)
        {
            // A JukeException becomes its error code and is returned as the result. Any other
            // exception is not caught here.
            JukeErrorCode result = JukeErrorCode.SUCCESS;
            try {
                if (adding) {
                    track = jukeManager.getTrackById(trackId);
                } else {
                    jukeManager.deleteMusicItem(trackId);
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
            // same track.
            pendingTasks.remove(favoriteUpdateKey(trackId));

            Context context = contextRef.get();
            if (result == JukeErrorCode.SUCCESS)
            {
                // These names are added only on success, for adds and removals alike.
                PlaylistSelection dbSelection = JukeSingleton.getInstance().getPlayerHelper();
                dbSelection.addItem("MyMusicTracksFragment");
                dbSelection.addItem("MyMusicAlbumsFragment");
                dbSelection.addItem("MyMusicArtistFragment");
                dbSelection.addItem("ArtistAlbumsFragment");
                dbSelection.addItem("ArtistTracksFragment");
                dbSelection.addItem("CreatedByMeAndBookmarkedFragment");

                if (adding) {
                    // The add toast needs both a live context and a non-null track. addedLabel is
                    // formatted with the track name.
                    if (context != null && track != null) {
                        Toast.makeText(context, String.format(addedLabel, trackName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null) {
                        Toast.makeText(context, String.format(removedLabel, trackName), Toast.LENGTH_SHORT).show();
                    }
                    // Only removals are broadcast. The track id travels as an extra so receivers
                    // can tell which track changed.
                    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
                    Intent i = new Intent();
                    i.putExtra("com.solrovia.playfi.juke.extra.track_id", trackId);
                    i.setAction("com.solrovia.playfi.update_favorite_tracks");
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
