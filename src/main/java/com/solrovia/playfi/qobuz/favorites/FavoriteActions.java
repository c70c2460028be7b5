/*
 * Adds, removes and checks Qobuz favorites of a given favorite type from a menu item, and reports
 * results with toasts and intents. loadFavoriteState runs a background query that enables the
 * menu item and sets its title to the add or delete label; toggleFavorite later reads that title
 * back to decide which action to run. Each started task is kept in pendingUpdates under a string
 * key until its onPostExecute removes it, so cancelAll and cancelFavoriteStateRequest can stop tasks still
 * running. Labels and messages are read from resources once, and the Context is held weakly.
 */
package com.solrovia.playfi.qobuz.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class FavoriteActions {
    private final String addFailedMessage;
    private final String addFavoriteLabel;
    private final String addedMessage;
    /**
     * Held weakly so running tasks do not keep the Context alive; tasks check it for null before
     * showing any toast.
     */
    private final WeakReference<Context> contextRef;
    private final String deleteFavoriteLabel;
    private final String removedMessage;
    /**
     * Keyed by the strings from favoriteUpdateKey and collectionUpdateKey; starting a second task
     * under the same key replaces the first in the map, and the replaced task keeps running
     * untracked.
     */
    private final Map<String, FavoriteUpdateTask> pendingUpdates = new LinkedHashMap();
    private QobuzSession qobuzFavorites = QobuzSession.getInstance();

    enum FavoriteAction {
        ADD_TO_FAVORITE,
        DELETE_FROM_FAVORITE
    }

    public FavoriteActions(Context context) {
        Resources resources = context.getResources();
        this.addFavoriteLabel = resources.getString(R.string.Qobuz_Add_To_Favorites);
        this.addFailedMessage = resources.getString(R.string.Adding_Favorite_Failed);
        this.addedMessage = resources.getString(R.string.Name_Added);
        this.deleteFavoriteLabel = resources.getString(R.string.Qobuz_Delete_From_Favorites);
        this.removedMessage = resources.getString(R.string.Name_Removed);
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Key for status checks: id "42" with type string "T" gives "qobuzFavoriteTFavoriteUpdate-42".
     */
    private String favoriteUpdateKey(String id, String type) {
        return "qobuzFavorite" + type + "FavoriteUpdate-" + id;
    }

    /**
     * Key for add or remove tasks: id "42" with type string "T" gives "qobuzTFavoriteUpdate-42",
     * which for the same pair is always shorter than the status key and so never equals it.
     */
    private String collectionUpdateKey(String id, String type) {
        return "qobuz" + type + "FavoriteUpdate-" + id;
    }

    public void cancelAll() {
        // Every tracked task is cancelled with interruption allowed, then the map is emptied in
        // one step instead of waiting for each task to remove itself.
        for (FavoriteUpdateTask updateTask : this.pendingUpdates.values()) {
            updateTask.cancel(true);
        }
        this.pendingUpdates.clear();
    }

    public void cancelFavoriteStateRequest(String id, String type) {
        // Builds only the status-check key, so a toggle task stored under collectionUpdateKey is
        // not found by this lookup.
        String updateKey = favoriteUpdateKey(id, type);
        // containsKey covers a key mapped to null; the entry is removed whether or not a task was
        // found.
        if (this.pendingUpdates.containsKey(updateKey)) {
            FavoriteUpdateTask updateTask = this.pendingUpdates.get(updateKey);
            if (updateTask != null) {
                updateTask.cancel(true);
            }
            this.pendingUpdates.remove(updateKey);
        }
    }

    public void loadFavoriteState(String id, MenuItem menuItem, FeaturedCategory.FavoriteType type) {
        // The menu item changes only when the query succeeds; on failure it keeps its current
        // title and enabled state.
        FavoriteStatusTask statusTask = new FavoriteStatusTask(menuItem, id, type);
        this.pendingUpdates.put(favoriteUpdateKey(id, type.toString()), statusTask);
        statusTask.execute(new Void[0]);
    }

    /** The menu item's current title decides whether the favorite is added or removed. */
    public void toggleFavorite(MenuItem menuItem, String id, String name, FeaturedCategory.FavoriteType type) {
        // The comparison ignores case; a title matching neither label returns before the item is
        // disabled or any task starts.
        String title = menuItem.getTitle().toString();
        FavoriteAction action;
        if (title.equalsIgnoreCase(this.addFavoriteLabel)) {
            action = FavoriteAction.ADD_TO_FAVORITE;
        } else {
            if (!title.equalsIgnoreCase(this.deleteFavoriteLabel)) {
                return;
            }
            action = FavoriteAction.DELETE_FROM_FAVORITE;
        }
        // Disabled before the task starts so it cannot start a second toggle; ToggleFavoriteTask
        // never re-enables it, only a later successful FavoriteStatusTask does.
        menuItem.setEnabled(false);
        ToggleFavoriteTask task = new ToggleFavoriteTask(id, name, type, action);
        this.pendingUpdates.put(collectionUpdateKey(id, type.toString()), task);
        task.execute(new Void[0]);
        // The back-stack pop runs right after the task is started, not when it finishes; only
        // album and artist favorites pop a screen.
        switch (type) {
            case USER_FAVORITES_ALBUMS:
                QobuzFactory.getInstance().getNavigator().popBackStack("FavoritesAlbumsFragment");
                break;
            case USER_FAVORITES_ARTISTS:
                QobuzFactory.getInstance().getNavigator().popBackStack("FavoritesArtistsFragment");
                break;
            default:
                break;
        }
    }

    private class ToggleFavoriteTask extends FavoriteUpdateTask {
        private final FavoriteAction action;
        private final String id;
        private final String name;
        /**
         * Result of the add or remove call; stays false when the call throws.
         */
        private boolean success;
        private final FeaturedCategory.FavoriteType type;

        public ToggleFavoriteTask(String id, String name, FeaturedCategory.FavoriteType type, FavoriteAction action) {
            super();
            this.id = id;
            this.name = name;
            this.type = type;
            this.action = action;
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... args) {
            // SUCCESS is returned even when the session call returned false; that outcome travels
            // in success and is shown as a failed-add toast.
            QobuzErrorCode errorCode = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                switch (this.action) {
                    case ADD_TO_FAVORITE:
                        this.success = FavoriteActions.this.qobuzFavorites.addFavorite(this.id, this.type);
                        break;
                    case DELETE_FROM_FAVORITE:
                        this.success = FavoriteActions.this.qobuzFavorites.removeFavorite(this.id, this.type);
                        break;
                    default:
                        break;
                }
            } catch (QobuzException e) {
                e.printStackTrace();
                // The exception's own error enum replaces SUCCESS, which sends onPostExecute to
                // its error branch.
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(QobuzErrorCode errorCode) {
            // Removes its own entry using the same key toggleFavorite stored it under.
            FavoriteActions.this.pendingUpdates.remove(FavoriteActions.this.collectionUpdateKey(this.id, this.type.toString()));
            Context context = (Context) FavoriteActions.this.contextRef.get();
            // LocalBroadcastManager.a is called with the weakly held context even when that reference has been
            // cleared.
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
            if (errorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                switch (this.action) {
                    case ADD_TO_FAVORITE:
                        if (context != null) {
                            // A successful call that returned false still ends on the add-failed
                            // message.
                            if (this.success) {
                                Toast.makeText(context, String.format(FavoriteActions.this.addedMessage, this.name), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            Toast.makeText(context, FavoriteActions.this.addFailedMessage, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case DELETE_FROM_FAVORITE: {
                        if (context != null && this.success) {
                            Toast.makeText(context, String.format(FavoriteActions.this.removedMessage, this.name), Toast.LENGTH_SHORT).show();
                        }
                        // The update intent is sent for every successful delete, whether or not
                        // success is true or the context is still held; albums use the
                        // pop_album_contents action.
                        Intent updateIntent = new Intent();
                        if (this.type == FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS) {
                            updateIntent.setAction("com.solrovia.playfi.qobuz.update_favorite_artists");
                        } else if (this.type == FeaturedCategory.FavoriteType.USER_FAVORITES_ALBUMS) {
                            updateIntent.setAction("com.solrovia.playfi.qobuz.pop_album_contents");
                        }
                        broadcaster.sendBroadcast(updateIntent);
                        break;
                    }
                    default:
                        break;
                }
            } else {
                // Only failed adds are reported to the user; failed deletes show nothing.
                switch (this.action) {
                    case ADD_TO_FAVORITE:
                        if (context != null) {
                            Toast.makeText(context, FavoriteActions.this.addFailedMessage, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private class FavoriteStatusTask extends FavoriteUpdateTask {
        /**
         * Held weakly so the menu is not kept alive; a cleared reference skips the title update.
         */
        private final WeakReference<MenuItem> menuItem;
        private final String id;
        private final FeaturedCategory.FavoriteType type;
        private boolean isFavorite;

        public FavoriteStatusTask(MenuItem menuItem, String id, FeaturedCategory.FavoriteType type) {
            super();
            this.menuItem = new WeakReference<>(menuItem);
            this.type = type;
            this.id = id;
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... args) {
            QobuzErrorCode errorCode = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            try {
                // The favorite lookup runs only when f_2.b(id) is false; otherwise the task
                // reports INVALID_PARAMS and the menu item is left unchanged.
                if (!org.apache.commons.lang3.StringUtils.isEmpty(this.id)) {
                    this.isFavorite = FavoriteActions.this.qobuzFavorites.isFavorite(this.id, this.type);
                } else {
                    errorCode = QobuzErrorCode.PLAYFI_QOBUZ_INVALID_PARAMS;
                }
            } catch (QobuzException e) {
                // Unlike the toggle task, the exception is not printed; only its enum is returned.
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(QobuzErrorCode errorCode) {
            FavoriteActions.this.pendingUpdates.remove(FavoriteActions.this.favoriteUpdateKey(this.id, this.type.toString()));
            MenuItem menuItem = this.menuItem.get();
            if (errorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS && menuItem != null) {
                menuItem.setEnabled(true);
                // A favorite gets the delete label and a non-favorite the add label, which is
                // exactly the title toggleFavorite compares against to pick its action.
                menuItem.setTitle(this.isFavorite ? FavoriteActions.this.deleteFavoriteLabel : FavoriteActions.this.addFavoriteLabel);
            }
        }
    }

    /**
     * Common base that gives both favorite tasks priority 4; the private constructor keeps
     * subclasses inside FavoriteActions.
     */
    private abstract class FavoriteUpdateTask extends BackgroundTask2<Void, Void, QobuzErrorCode> {
        private FavoriteUpdateTask() {
        }

        @Override
        protected int getPriority() {
            return 4;
        }
    }
}
