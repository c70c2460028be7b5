/*
 * Adds and removes Deezer favourites (artists, albums, radio channels) in the background, sets the
 * favourite menu item's label from the current state, and broadcasts the update action of the
 * changed list so that its screen loads again.
 */
package com.solrovia.playfi.deezer.ui.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.deezer.DeezerItemType;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;

public class ContentActionHandler {

    /** The kinds of favourite that the handler changes. */
    public enum ContentType {
        ARTIST(DeezerItemType.ARTIST, "com.solrovia.playfi.deezer.update_favorite_artists"),
        ALBUM(DeezerItemType.ALBUM, "com.solrovia.playfi.deezer.update_favorite_albums"),
        RADIO(DeezerItemType.RADIO, "com.solrovia.playfi.deezer.update_favorite_radios");

        final DeezerItemType itemType;
        final String updateAction;

        ContentType(DeezerItemType itemType, String updateAction) {
            this.itemType = itemType;
            this.updateAction = updateAction;
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ContentActionHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Sets the item's label to add or remove, from whether the item is a favourite now.
     */
    public void updateFavoriteMenuItem(final long id, final MenuItem menuItem, final ContentType type, Activity activity,
                                       Object item, LocalBroadcastManager broadcaster) {
        new Thread(() -> {
            final boolean favorite = DeezerManager.getInstance().isFavorite(id, type.itemType);
            mainHandler.post(() -> {
                menuItem.setTitle(favorite ? R.string.Remove_From_Favorites : R.string.Add_To_Favorites);
                menuItem.setVisible(true);
            });
        }, "DeezerFavoriteLookup").start();
    }

    /**
     * Adds the item to the favourites, or removes it when isFavorite is true.
     */
    public void toggleFavorite(final long id, final String name, final boolean isFavorite, final MenuItem menuItem,
                               final ContentType type, Activity activity) {
        new Thread(() -> {
            boolean done;
            try {
                DeezerManager manager = DeezerManager.getInstance();
                done = isFavorite ? manager.removeFavorite(id, type.itemType) : manager.addFavorite(id, type.itemType);
            } catch (DeezerException e) {
                done = false;
            }
            final boolean success = done;
            mainHandler.post(() -> {
                if (!success) {
                    Toast.makeText(context, R.string.Load_Failure, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (menuItem != null) {
                    menuItem.setTitle(isFavorite ? R.string.Add_To_Favorites : R.string.Remove_From_Favorites);
                }
                Toast.makeText(context, String.format(context.getString(isFavorite
                        ? R.string.Tidal_String_Removed_From_Favorite : R.string.Tidal_String_Added_To_Favorite), name),
                        Toast.LENGTH_SHORT).show();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(type.updateAction));
            });
        }, "DeezerFavoriteUpdate").start();
    }

    /**
     * Toggles by the menu item's label: the remove label removes, any other label adds.
     */
    void toggleByLabel(long id, String name, String buttonText, ContentType type) {
        boolean isFavorite = context.getString(R.string.Remove_From_Favorites).equalsIgnoreCase(buttonText);
        toggleFavorite(id, name, isFavorite, null, type, null);
    }
}
