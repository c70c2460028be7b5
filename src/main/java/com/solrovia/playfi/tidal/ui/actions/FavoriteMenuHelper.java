package com.solrovia.playfi.tidal.ui.actions;

import android.content.Context;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.widget.ActionViewInflater;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helper class for adding and removing a TIDAL favorite from a media ID
 */
public class FavoriteMenuHelper extends ActionViewInflater {

    /**
     * Keyed by kind and id; LinkedHashMap keeps cancelAll in insertion order. A newer task for the
     * same key replaces the older entry.
     */
    private final Map<String, FavoriteTask> pendingTasks;

    private final TidalManager api;
    /**
     * Weak so pending tasks do not keep the context alive; toasts are skipped once it is gone.
     */
    private final WeakReference<Context> contextRef;

    private final String addFavoriteLabel;
    private final String removeFavoriteLabel;

    private final String addedToast;
    private final String removedToast;

    public FavoriteMenuHelper(Context context) {
        pendingTasks = new LinkedHashMap<>();
        api = TidalManager.getInstance();
        Resources res = context.getResources();
        contextRef = new WeakReference<>(context);
        addFavoriteLabel = res.getString(R.string.Add_To_Favorites);
        removeFavoriteLabel = res.getString(R.string.Remove_From_Favorites);
        addedToast = res.getString(R.string.Tidal_String_Added_To_Favorite);
        removedToast = res.getString(R.string.Tidal_String_Removed_From_Favorite);
    }

    /**
     * Cancels every tracked task, then empties the map.
     */
    public void cancelAll() {
        for (FavoriteTask task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Looks up a favorite for a specified media type and media ID in a background task. The associated menu item's
     * label and icon will be updated appropriately depending on if the item is favorited.
     *
     * @param id the media ID to look up
     * @param menuItem the menu item being updated
     * @param type the media type
     * @param context a {@link Context} used for inflating action views
     */
    public void lookupFavorite(String id, MenuItem menuItem, FavoriteMediaType type, Context context) {
        // The progress view and disabled state stay until a task succeeds; only SUCCESS restores
        // the item.
        inflateActionView(menuItem, context, R.layout.actionbar_progress);
        menuItem.setEnabled(false);

        FavoriteTask task = new FavoriteLookupTask(menuItem, id, type);
        // Lookup and update keys use different prefixes, so both can be pending for one id.
        pendingTasks.put(favoriteLookupKey(id), task);
        task.execute();
    }

    /**
     * Adds or removes a favorite for a specified media type and media ID in a background task, depending on the
     * current title of the menu item. The associated menu item's label and icon will be updated appropriately
     * depending on if the update was successful.
     *
     * @param id the media ID to update
     * @param menuItem the menu item being updated
     * @param type the media type
     * @param displayName a user-readable label representing the item to be favorited
     * @param context a {@link Context} used for inflating action views
     */
    public void setFavorite(String id, MenuItem menuItem, FavoriteMediaType type, String displayName, Context context) {
        // Direction comes from the current label, compared ignoring case. "Add" means adding,
        // "Remove" means removing, and any other title does nothing.
        String title = menuItem.getTitle().toString();
        boolean adding = false;
        if (title.equalsIgnoreCase(addFavoriteLabel)) {
            adding = true;
        } else if (!title.equalsIgnoreCase(removeFavoriteLabel)) {
            return; // That's unexpected... ignore action
        }
        inflateActionView(menuItem, context, R.layout.actionbar_progress);
        menuItem.setEnabled(false);

        FavoriteTask task = new FavoriteUpdateTask(menuItem, id, adding, displayName, type);
        pendingTasks.put(favoriteUpdateKey(id), task);
        task.execute();

        // Invalidate the matching My Music list
        switch (type) {
            case TRACK:
                com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getLibraryManager().invalidate("MyMusicTracksFragment", null);
                break;
            case ALBUM:
                com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getLibraryManager().invalidate("MyMusicAlbumsFragment", null);
                break;
            case ARTIST:
                com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getLibraryManager().invalidate("MyMusicArtistsFragment", null);
                break;
        }
    }

    // Base task for TIDAL favorite requests in background
    private abstract class FavoriteTask extends BackgroundTask2<Void, Void, TidalResultCode> {

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    // Task for looking up favorite status in background
    private class FavoriteLookupTask extends FavoriteTask {

        private final String id;
        /**
         * Weak so a finished screen's menu item can be collected; the UI update is then skipped.
         */
        private final WeakReference<MenuItem> menuItemRef;
        private final FavoriteMediaType mediaType;
        /**
         * Written in the background and read in onPostExecute; it is meaningful only when the
         * result is SUCCESS.
         */
        private boolean favorite;

        public FavoriteLookupTask(MenuItem menuItem, String id, FavoriteMediaType mediaType) {
            menuItemRef = new WeakReference<>(menuItem);
            this.id = id;
            this.mediaType = mediaType;
        }

        @Override
        protected TidalResultCode doInBackground(Void... voids) {
            TidalResultCode result = TidalResultCode.SUCCESS;
            try {
                // A null or blank id returns INVALID_PARAMS without calling the API, so the item
                // stays disabled.
                if (id == null || id.trim().length() <= 0) {
                    // Cancel! Invalid ID.
                    return TidalResultCode.PLAYFI_TIDAL_INVALID_PARAMS;
                }

                switch (mediaType) {
                    case TRACK:
                        // Track ids are parsed as int, while album and artist ids are parsed as
                        // long.
                        favorite = api.isFavoriteTrack(Integer.valueOf(id));
                        break;
                    case ALBUM:
                        favorite = api.isFavoriteAlbum(Long.valueOf(id));
                        break;
                    case ARTIST:
                        favorite = api.isFavoriteArtist(Long.valueOf(id));
                        break;
                }
            } catch (TidalException ex) {
                // TIDAL errors become the result code, and onPostExecute then leaves the menu item
                // untouched.
                result = ex.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(TidalResultCode result) {
            // Removed by key, so this drops whatever entry now holds that key.
            pendingTasks.remove(favoriteLookupKey(id));
            if (result == TidalResultCode.SUCCESS) {
                MenuItem menuItem = menuItemRef.get();
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                    MenuItemCompat.setActionView(menuItem, (View) null);
                    if (favorite) {
                        menuItem.setIcon(R.drawable.tidal_ic_action_favorite_on);
                    } else {
                        menuItem.setIcon(R.drawable.tidal_ic_action_favorite_off);
                    }
                    // The title is set to the opposite action, which setFavorite later reads to
                    // choose add or remove.
                    menuItem.setTitle(favorite ? removeFavoriteLabel : addFavoriteLabel);
                }
            }
        }
    }

    // Task for add or removing favorite status in background
    private class FavoriteUpdateTask extends FavoriteTask {

        private final String id;
        private final String label;
        private final WeakReference<MenuItem> menuItemRef;
        private final boolean adding;
        private final FavoriteMediaType mediaType;
        /**
         * The API's boolean outcome, kept apart from the returned result code. Both must succeed
         * before the icon and title change.
         */
        private boolean result;

        public FavoriteUpdateTask(MenuItem menuItem, String id, boolean adding, String label, FavoriteMediaType mediaType) {
            menuItemRef = new WeakReference<>(menuItem);
            this.id = id;
            this.label = label;
            this.adding = adding;
            this.mediaType = mediaType;
        }

        @Override
        protected TidalResultCode doInBackground(Void... voids) {
            TidalResultCode result = TidalResultCode.SUCCESS;
            try {
                if (adding) {
                    switch (mediaType) {
                        case TRACK:
                            this.result = api.addFavoriteTrack(Integer.valueOf(id));
                            break;
                        case ALBUM:
                            this.result = api.addFavoriteAlbum(Long.valueOf(id));
                            break;
                        case ARTIST:
                            this.result = api.addFavoriteArtist(Long.valueOf(id));
                            break;
                    }
                } else {
                    switch (mediaType) {
                        case TRACK:
                            this.result = api.removeFavoriteTrack(Integer.valueOf(id));
                            break;
                        case ALBUM:
                            this.result = api.removeFavoriteAlbum(Long.valueOf(id));
                            break;
                        case ARTIST:
                            this.result = api.removeFavoriteArtist(Long.valueOf(id));
                            break;
                    }
                }
            } catch (TidalException ex) {
                result = ex.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(TidalResultCode result) {
            // The entry is dropped first, even when the UI is not updated.
            pendingTasks.remove(favoriteUpdateKey(id));
            final Context context = contextRef.get();
            if (result == TidalResultCode.SUCCESS) {
                MenuItem menuItem = menuItemRef.get();
                // Needs both the menu item and the context, since the toast needs the context.
                if (menuItem != null && context != null) {
                    menuItem.setEnabled(true);
                    MenuItemCompat.setActionView(menuItem, (View) null);
                    // A SUCCESS code with a false API result re-enables the item but leaves the
                    // icon, title and toast unchanged.
                    if (this.result) {
                        if (adding) {
                            menuItem.setIcon(R.drawable.tidal_ic_action_favorite_on);
                            // label is the format argument of the toast string, e.g. the item's
                            // display name.
                            Toast.makeText(context, String.format(addedToast, label),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            menuItem.setIcon(R.drawable.tidal_ic_action_favorite_off);
                            Toast.makeText(context, String.format(removedToast, label),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The title flips to the reverse action so the next tap undoes this one.
                        menuItem.setTitle(adding ? removeFavoriteLabel : addFavoriteLabel);
                    }
                }
            }
        }
    }

    private String favoriteLookupKey(String id) {
        // Example: id "123" becomes "tidalFavoriteLookup-123".
        return "tidalFavoriteLookup-" + id;
    }

    private String favoriteUpdateKey(String id) {
        return "tidalFavoriteUpdate-" + id;
    }

    /**
     * Enum representing the media types supported by TIDAL to add or remove favorites
     */
    public enum FavoriteMediaType {
        TRACK,
        ALBUM,
        ARTIST
    }

}
