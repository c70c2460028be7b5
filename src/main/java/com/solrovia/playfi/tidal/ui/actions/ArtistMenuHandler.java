/*
 * Handles the favorite actions of the Tidal artist menu. A lookup task sets a menu item's title to
 * the add or remove text, and toggleFavoriteArtist compares that title to decide whether to add or
 * remove the artist. Both task kinds are stored in pendingTasks under artist-id keys with a
 * prefix, and they remove themselves when done, so cancelAll and cancelFavoriteLookup only reach
 * tasks still pending. After a successful removal, the Dismissable passed to the toggle is
 * dismissed.
 */
package com.solrovia.playfi.tidal.ui.actions;

import android.content.Context;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.tidal.ui.TidalManager;
import com.solrovia.playfi.tidal.ui.listeners.Dismissable;
import com.solrovia.playfi.widget.AsyncTaskHandle;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class ArtistMenuHandler {
    /**
     * Kept in insertion order. A new task under an existing key replaces the entry without
     * cancelling the older task.
     */
    private final Map<String, BaseArtistMenuTask> pendingTasks = new LinkedHashMap<>();
    private final com.solrovia.playfi.sdk.tidal.TidalManager tidalService;
    /**
     * Held weakly, so a finishing task shows no Toast once the Context is gone.
     */
    private final WeakReference<Context> contextRef;
    private final String addFavoriteText;
    private final String removeFavoriteText;
    private final String addedFavoriteText;
    private final String removedFavoriteText;

    public ArtistMenuHandler(Context context) {
        this.tidalService = com.solrovia.playfi.sdk.tidal.TidalManager.getInstance();
        this.contextRef = new WeakReference<>(context);
        Resources resources = context.getResources();
        this.addFavoriteText = resources.getString(R.string.Tidal_Add_To_Favorite);
        this.removeFavoriteText = resources.getString(R.string.Tidal_Remove_From_Favorite);
        this.addedFavoriteText = resources.getString(R.string.Tidal_String_Added_To_Favorite);
        this.removedFavoriteText = resources.getString(R.string.Tidal_String_Removed_From_Favorite);
    }

    /**
     * The update and lookup keys differ by prefix, so both can be pending for one artist.
     */
    private String favoriteUpdateKey(String artistId) {
        return "tidalFavoriteUpdate-" + artistId;
    }

    private String favoriteLookupKey(String artistId) {
        return "tidalFavoriteLookup-" + artistId;
    }

    /**
     * Asks each pending task to cancel and then empties the map.
     */
    public void cancelAll() {
        for (BaseArtistMenuTask task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Registered before execute, so the task's own removal on completion matches this entry.
     */
    public void startFavoriteLookup(String itemId, MenuItem menuItem) {
        ArtistFavoriteLookupTask task = new ArtistFavoriteLookupTask(menuItem, itemId);
        pendingTasks.put(favoriteLookupKey(itemId), task);
        task.execute();
    }

    /**
     * Has no effect when the lookup has already finished and removed itself.
     */
    public void cancelFavoriteLookup(String itemId) {
        if (pendingTasks.containsKey(favoriteLookupKey(itemId))) {
            BaseArtistMenuTask task = pendingTasks.get(favoriteLookupKey(itemId));
            if (task != null) {
                task.cancel(true);
            }
            pendingTasks.remove(favoriteLookupKey(itemId));
        }
    }

    /**
     * The title is compared ignoring case, and a title matching neither string returns without a
     * task. The MyMusicArtistsFragment refresh is requested only when refreshMyMusic is false, and
     * it is requested immediately rather than when the update completes.
     */
    public void toggleFavoriteArtist(String itemId, String itemName, MenuItem menuItem, Dismissable dismissable, boolean refreshMyMusic) {
        boolean addFavorite;
        String string = menuItem.getTitle().toString();
        if (string.equalsIgnoreCase(this.addFavoriteText)) {
            addFavorite = true;
        } else if (string.equalsIgnoreCase(this.removeFavoriteText)) {
            addFavorite = false;
        } else {
            return;
        }
        ArtistFavoriteUpdateTask task = new ArtistFavoriteUpdateTask(itemId, addFavorite, itemName, dismissable);
        pendingTasks.put(favoriteUpdateKey(itemId), task);
        task.execute();
        if (!refreshMyMusic) {
            TidalManager.getInstance().getLibraryManager().refreshFragment("MyMusicArtistsFragment", null);
        }
    }

    /**
     * Common base that lets pendingTasks hold both task kinds; each reports priority 4 to
     * AsyncTaskHandle.
     */
    private abstract class BaseArtistMenuTask extends AsyncTaskHandle<Void, Void, TidalResultCode> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * Reads the artist's favorite state and sets the menu item's title and enabled state from it.
     */
    private class ArtistFavoriteLookupTask extends BaseArtistMenuTask {

        private final WeakReference<MenuItem> itemRef;
        private final String artistId;
        private boolean isFavorite;

        public ArtistFavoriteLookupTask(MenuItem menuItem, String artistId) {
            this.itemRef = new WeakReference<>(menuItem);
            this.artistId = artistId;
        }

        @Override
        protected TidalResultCode doInBackground(Void... voids) {
            TidalResultCode resultCode = TidalResultCode.SUCCESS;
            try {
                // A null or whitespace-only id never reaches the service. It yields
                // INVALID_PARAMS, so onPostExecute leaves the menu item unchanged; for example, a
                // single space trims to length 0.
                if (artistId != null && artistId.trim().length() > 0) {
                    isFavorite = tidalService.isFavoriteArtist(Long.valueOf(artistId));
                } else {
                    resultCode = TidalResultCode.PLAYFI_TIDAL_INVALID_PARAMS;
                }
            } catch (TidalException e) {
                resultCode = e.getErrorEnum();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(TidalResultCode resultCode) {
            // Removed first, so the key is freed whatever the result.
            pendingTasks.remove(favoriteLookupKey(artistId));
            if (resultCode == TidalResultCode.SUCCESS) {
                MenuItem menuItem = itemRef.get();
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                    menuItem.setTitle(isFavorite ? removeFavoriteText : addFavoriteText);
                }
            }
        }

    }

    /**
     * Adds the artist to favorites or removes it; a removal with a SUCCESS code dismisses the
     * Dismissable.
     */
    private class ArtistFavoriteUpdateTask extends BaseArtistMenuTask {

        private final String itemId;
        private final String itemName;
        private final boolean addFavorite;
        private final WeakReference<Dismissable> listenerRef;
        /**
         * Holds the service's boolean answer. With a SUCCESS code, false skips the Toast but on
         * removal still dismisses.
         */
        private boolean updateSucceeded;

        public ArtistFavoriteUpdateTask(String itemId, boolean addFavorite, String itemName, Dismissable dismissable) {
            this.listenerRef = new WeakReference<>(dismissable);
            this.itemId = itemId;
            this.addFavorite = addFavorite;
            this.itemName = itemName;
        }

        @Override
        protected TidalResultCode doInBackground(Void... voids) {
            TidalResultCode resultCode = TidalResultCode.SUCCESS;
            try {
                updateSucceeded = addFavorite
                        ? tidalService.addFavoriteArtist(Long.valueOf(itemId))
                        : tidalService.removeFavoriteArtist(Long.valueOf(itemId));
            } catch (TidalException e) {
                resultCode = e.getErrorEnum();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(TidalResultCode resultCode) {
            pendingTasks.remove(favoriteUpdateKey(itemId));
            if (resultCode == TidalResultCode.SUCCESS) {
                Context context = contextRef.get();
                Dismissable dismissable = listenerRef.get();
                // Additions only show a Toast; the Dismissable is used for removals alone.
                if (addFavorite) {
                    if (context != null && updateSucceeded) {
                        Toast.makeText(context, String.format(addedFavoriteText, itemName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && updateSucceeded) {
                        Toast.makeText(context, String.format(removedFavoriteText, itemName), Toast.LENGTH_SHORT).show();
                    }
                    if (dismissable != null) {
                        dismissable.onDismiss();
                    }
                }
            }
        }
    }
}
