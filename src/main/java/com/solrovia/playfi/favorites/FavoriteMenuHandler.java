package com.solrovia.playfi.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.widget.ActionViewInflater;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An {@link ActionViewInflater} for inflating and populating Add/Remove favorite options.
 */
public class FavoriteMenuHandler extends ActionViewInflater {

    /**
     * Picks which JukeManager calls the tasks make and which icon set they apply: bookmark icons
     * for PLAYLIST, favorite icons for ALBUM.
     */
    public enum FavoriteType
    {
        ALBUM,
        PLAYLIST
    }

    /**
     * Running tasks are keyed by favoriteLookupKey or favoriteUpdateKey, so a lookup and a toggle
     * for the same id can be pending at once. A second request of the same kind for the same id
     * replaces the entry. The earlier task keeps running, and cancelAll no longer reaches it.
     */
    private final Map<String, MenuFavoriteBaseTask> pendingTasks = new LinkedHashMap<String, MenuFavoriteBaseTask>();
    private final JukeManager jukeManager = JukeManager.getInstance();
    /**
     * Held weakly so a pending task does not keep the context alive. It can be null by the time a
     * task finishes, which is why the toasts check it first.
     */
    private final WeakReference<Context> contextRef;
    /**
     * The menu item title doubles as its state. toggleFavorite compares the title against these
     * two labels to choose between adding and removing, and the tasks set the title back to one of
     * them.
     */
    private final String addFavoriteLabel;
    private final String removeFavoriteLabel;
    private final String albumAddedLabel;
    private final String albumRemovedLabel;
    private final String playlistBookmarkedLabel;
    private final String playlistUnbookmarkedLabel;

    /**
     * Create a new instance of the menu handler with access to the specified context.
     *
     * @param context    The context that will be used to access various resources.
     */
    public FavoriteMenuHandler(Context context)
    {
        Resources resources = context.getResources();
        contextRef = new WeakReference<>(context);
        addFavoriteLabel = resources.getString(R.string.Add_To_Favorites);
        removeFavoriteLabel = resources.getString(R.string.Remove_From_Favorites);
        albumAddedLabel = resources.getString(R.string.Added_To_My_Music);
        albumRemovedLabel = resources.getString(R.string.Removed_From_My_Music);
        playlistBookmarkedLabel = resources.getString(R.string.Playlist_Bookmarked);
        playlistUnbookmarkedLabel = resources.getString(R.string.Bookmarked_Playlist_Removed);
    }

    /**
     * Build a key to use when operating with the pendingTasks set for favorite toggle tasks.
     *
     * @param itemId    The ID of the item for which the key is being created.
     *
     * @return  The generated key.
     */
    private String favoriteUpdateKey(String itemId)
    {
        // For example, id "42" gives "jukeFavoriteUpdate-42". The prefix keeps it apart from the
        // lookup key for the same id.
        return("jukeFavoriteUpdate-" + itemId);
    }

    /**
     * Cancel all outstanding tasks.
     */
    public void cancelAll()
    {
        // Only tasks still in the map are cancelled. A task whose entry was replaced by a later
        // request for the same key is not.
        for(MenuFavoriteBaseTask task : pendingTasks.values())
        {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Execute a favorite lookup request. This will update the menu item once the operation has completed with the
     *     appropriate element in the sub menu.
     *
     * @param itemId      The ID of the media content for which the favorite lookup is happening.
     * @param item          The menu item whose state should be updated once the operation has completed.
     * @param itemType      The favoriteType of the item being updated
     * @param context       The context used to inflate the progress action view.
     */
    public void loadFavoriteState(String itemId, MenuItem item, FavoriteType itemType, Context context)
    {
        // The progress view and disabled state are reset only in a successful onPostExecute, so a
        // failed lookup leaves the item disabled with the progress view.
        inflateActionView(item, context, R.layout.actionbar_progress);
        item.setEnabled(false);
        MenuFavoriteBaseTask task;

        task = new MenuFavoriteLookupTask(item, itemId, itemType);

        // The task is registered before execute so that cancelAll can reach it from the moment it
        // starts.
        pendingTasks.put(favoriteLookupKey(itemId), task);
        task.execute();
    }

    /**
     * Build a key to use when operating with the pendingTasks set for a favorite lookup tasks.
     *
     * @param itemId    The ID of the item for which the key is being created.
     *
     * @return  The generated key.
     */
    private String favoriteLookupKey(String itemId)
    {
        return("jukeFavoriteLookup-" + itemId);
    }

    /**
     * Executes a background task to perform an add to favorites / remove from favorites operation.
     * This should be passed the MenuItem that originated the click.
     *
     * @param itemId The ID of the media content to be added/removed from favorites
     * @param item The menu item that originated the click.
     * @param itemType The favoriteType of the item being updated
     * @param broadcastUpdate True if a removal should be broadcast to the content views.
     * @param context The context used to inflate the progress action view.
     */
    public void toggleFavorite(String itemId, MenuItem item, FavoriteType itemType,
            boolean broadcastUpdate, Context context) {
        boolean adding;
        // The current title is matched ignoring case. A title that is neither label makes this
        // call return without starting a task.
        String title = item.getTitle().toString();

        if (title.equalsIgnoreCase(addFavoriteLabel)) {
            adding = true;
        }
        else if (title.equalsIgnoreCase(removeFavoriteLabel)) {
            adding = false;
        }
        else {
            return;
        }

        // Disabling the item blocks a second click on it until the task has finished.
        inflateActionView(item, context, R.layout.actionbar_progress);
        item.setEnabled(false);
        MenuFavoriteBaseTask task;

        task = new MenuFavoriteToggleTask(item, itemId, adding, broadcastUpdate,
                itemType);
        pendingTasks.put(favoriteUpdateKey(itemId), task);

        task.execute();

        // This runs right after the task is started, not when it completes, so these names are
        // added even if the operation later fails.
        switch (itemType) {
            case PLAYLIST:
                JukeSingleton.getInstance().getPlayerHelper().addItem("CreatedByMeAndBookmarkedFragment");
                break;
            case ALBUM:
                JukeSingleton.getInstance().getPlayerHelper().addItem("MyMusicAlbumsFragment");
                JukeSingleton.getInstance().getPlayerHelper().addItem("MyMusicTracksFragment");
                JukeSingleton.getInstance().getPlayerHelper().addItem("MyMusicArtistFragment");
                JukeSingleton.getInstance().getPlayerHelper().addItem("ArtistTracksFragment");
                JukeSingleton.getInstance().getPlayerHelper().addItem("ArtistAlbumsFragment");
                break;
        }
    }

    /**
     * Base background task for favorite menu operations.
     */
    private abstract class MenuFavoriteBaseTask extends BackgroundTask2<Void, Void, JukeErrorCode>
    {
        /**
         * Lookup and toggle tasks both inherit this value. It is the same one the other favorite
         * updaters return.
         */
        @Override
        protected int getPriority()
        {
            return 4;
        }

    }

    /**
     * Background task for performing a favorite lookup operation.
     */
    private class MenuFavoriteLookupTask extends MenuFavoriteBaseTask
    {
        /**
         * Held weakly so a task that outlives its menu does not hold the item. If the reference
         * has been cleared, onPostExecute changes nothing on screen.
         */
        private final WeakReference<MenuItem> itemRef;
        private final FavoriteType itemType;
        private final String itemId;
        /**
         * Written by doInBackground and read only in onPostExecute.
         */
        private boolean favorited;


        public MenuFavoriteLookupTask(MenuItem item, String itemId, FavoriteType itemType)
        {
            super();
            itemRef = new WeakReference<>(item);
            this.itemType = itemType;
            this.itemId = itemId;
        }

        @Override
        protected JukeErrorCode doInBackground(Void... voids)
        {
            // A JukeException becomes its error code and is returned as the result. Any other
            // exception is not caught here.
            JukeErrorCode result = JukeErrorCode.SUCCESS;
            try {
                switch (itemType)
                {
                    case PLAYLIST:
                        favorited = jukeManager.isFollowing(itemId);
                        break;
                    case ALBUM:
                        favorited = jukeManager.isFavorite(itemId);
                        break;
                }
            } catch (JukeException e) {
                result = e.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JukeErrorCode result)
        {
            // This removes whatever entry holds the key, which may belong to a later lookup for
            // the same id.
            pendingTasks.remove(favoriteLookupKey(itemId));
            // On failure nothing is shown, and the item stays disabled.
            if (result == JukeErrorCode.SUCCESS) {
                MenuItem item = itemRef.get();
                if (item != null) {
                    item.setEnabled(true);
                    androidx.core.view.MenuItemCompat.setActionView(item, (View) null);
                    switch (itemType)
                    {
                        case PLAYLIST:
                            if (favorited) {
                                item.setIcon(R.drawable.juke_ic_action_bookmark_on);
                            }
                            else {
                                item.setIcon(R.drawable.juke_ic_action_bookmark_off);
                            }
                            // After the lookup, the title names the next action: remove when the
                            // item is already favorited, add otherwise.
                            item.setTitle(favorited ? removeFavoriteLabel : addFavoriteLabel);
                            break;
                        case ALBUM:
                            if (favorited) {
                                item.setIcon(R.drawable.juke_ic_action_favorite_on);
                            }
                            else {
                                item.setIcon(R.drawable.juke_ic_action_favorite_off);
                            }
                            item.setTitle(favorited ? removeFavoriteLabel : addFavoriteLabel);
                            break;
                    }
                }
            }
        }

    }

    /**
     * Background task for performing an favorite toggle operation.
     */
    private class MenuFavoriteToggleTask extends MenuFavoriteBaseTask
    {

        private final WeakReference<MenuItem> itemRef;
        private final String itemId;
        private final boolean adding;
        private final boolean broadcastUpdate;
        private final FavoriteType itemType;

        public MenuFavoriteToggleTask(MenuItem item, String id, boolean adding, boolean broadcastUpdate,
                FavoriteType itemType)
        {
            super();
            itemRef = new WeakReference<>(item);
            itemId = id;
            this.adding = adding;
            this.broadcastUpdate = broadcastUpdate;
            this.itemType = itemType;
        }

        @Override
        protected JukeErrorCode doInBackground(Void... voids)
        {
            // A JukeException becomes its error code and is returned as the result.
            JukeErrorCode result = JukeErrorCode.SUCCESS;
            try {
                if (adding) {
                    switch (itemType)
                    {
                        case PLAYLIST:
                            jukeManager.enqueue(itemId);
                            break;
                        case ALBUM:
                            jukeManager.getTracksByIds(itemId);
                            break;
                    }
                }
                else {
                    switch (itemType)
                    {
                        case PLAYLIST:
                            jukeManager.addFavorite(itemId);
                            break;
                        case ALBUM:
                            jukeManager.removeFavorite(itemId);
                            break;
                    }
                }
            } catch (JukeException e) {
                result = e.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JukeErrorCode result)
        {
            // This removes whatever entry holds the key, which may belong to a later toggle for
            // the same id.
            pendingTasks.remove(favoriteUpdateKey(itemId));

            // The context may already be null here. The playlist branch checks it before each
            // toast.
            Context context = contextRef.get();
            if (result == JukeErrorCode.SUCCESS)
            {
                androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
                MenuItem item = itemRef.get();
                if (item != null) {
                    item.setEnabled(true);
                    androidx.core.view.MenuItemCompat.setActionView(item, (View) null);

                    switch (itemType)
                    {
                        case PLAYLIST:
                            if (adding) {
                                item.setIcon(R.drawable.juke_ic_action_bookmark_on);
                                if (context != null) {
                                    Toast.makeText(context, playlistBookmarkedLabel, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A broadcast is sent only for removals, and only when the caller
                                // passed broadcastUpdate as true.
                                if (broadcastUpdate) {
                                    Intent i = new Intent();
                                    i.setAction("com.solrovia.playfi.pop_playlist_content");
                                    broadcaster.sendBroadcast(i);
                                }
                                item.setIcon(R.drawable.juke_ic_action_bookmark_off);
                                if (context != null) {
                                    Toast.makeText(context, playlistUnbookmarkedLabel, Toast.LENGTH_SHORT).show();
                                }
                            }

                            // The title flips to the opposite action, so the next toggleFavorite
                            // call undoes this one.
                            item.setTitle(adding ? removeFavoriteLabel : addFavoriteLabel);
                            break;
                        case ALBUM:
                            if (adding) {
                                item.setIcon(R.drawable.juke_ic_action_favorite_on);
                                Toast.makeText(context, albumAddedLabel, Toast.LENGTH_SHORT).show();
                            } else {
                                if (broadcastUpdate) {
                                    Intent i = new Intent();
                                    i.setAction("com.solrovia.playfi.pop_album_content");
                                    broadcaster.sendBroadcast(i);
                                }
                                item.setIcon(R.drawable.juke_ic_action_favorite_off);
                                Toast.makeText(context, albumRemovedLabel, Toast.LENGTH_SHORT).show();
                            }

                            item.setTitle(adding ? removeFavoriteLabel : addFavoriteLabel);
                            break;
                    }
                }
            }
            else
            {
                if (context != null) {
                    // Shows the string form of the error code as is, not a localized message. The
                    // item stays disabled with the progress view.
                    Toast.makeText(context, "" + result, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

}
