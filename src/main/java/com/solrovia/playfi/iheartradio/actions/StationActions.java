/*
 * Runs station actions for the iHeartRadio UI: favorite lookup and toggling, For You add and
 * remove, and station deletion. Most of them are background tasks against the IHeartRadioManager2
 * singleton. Each task is kept in pendingTasks under a key made of an action prefix plus the
 * station ID and removes that key in onPostExecute; cancelAllTasks and cancelLookup act through
 * the same map. A favorite lookup is registered but held back while a toggle for that station is
 * pending, and the toggle starts it when it finishes, so the lookup reads the updated state. The
 * favorite menu item's title carries the state: toggling reads it to pick the action, and lookups
 * rewrite it.
 */
package com.solrovia.playfi.iheartradio.actions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.list.PagedListListener;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioDataSet;
import com.solrovia.playfi.sdk.iheartradio.Error;
import com.solrovia.playfi.sdk.iheartradio.FavoriteAction;
import com.solrovia.playfi.sdk.iheartradio.FavoriteType;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.LiveRadioDataSet;
import com.solrovia.playfi.sdk.iheartradio.TalkStationDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Actions specific to iHeartRadio Stations, including addition, removal, toggling of Favorites, and station display/
 * navigation.
 */
public class StationActions {

    /**
     * Keys come from the four helpers below, so one station can have a lookup, a toggle, a For You
     * add and a delete pending at once. put() replaces an existing task for the same key.
     */
    private Map<String, StationTask> pendingTasks = new LinkedHashMap<String, StationTask>();
    private final WeakReference<Context> contextRef;
    private final IHeartRadioManager2 favoriteManager = IHeartRadioManager2.getInstance();
    /**
     * May be null; favorite toggles then skip their update broadcast.
     */
    private final LocalBroadcastManager broadcastManager;
    /**
     * These two labels also act as state: toggleFavorite compares the menu item's title with them
     * to choose the action.
     */
    private final String addFavoriteLabel, removeFavoriteLabel, favoriteSizeExceededMsg;
    private final String favoriteAddedMsg, favoriteRemovedMsg, forYouRemovedMsg, stationDeletedMsg;

    public StationActions(final Context context, final LocalBroadcastManager manager) {
        broadcastManager = manager;
        contextRef = new WeakReference<Context>(context);
        // All strings are resolved once here, so the context must be non-null at construction even
        // though only a weak reference is kept afterwards.
        Resources res = context.getResources();
        addFavoriteLabel = res.getString(R.string.IHeartRadio_Add_To_Favorite);
        removeFavoriteLabel = res.getString(R.string.IHeartRadio_Unfavorite);
        favoriteSizeExceededMsg = res.getString(R.string.IHeartRadio_Favorite_Size_Exceeded);
        favoriteAddedMsg = res.getString(R.string.IHeartRadio_Added_To_Favorite_Stations);
        favoriteRemovedMsg = res.getString(R.string.IHeartRadio_Removed_From_Favorite_Stations);
        forYouRemovedMsg = res.getString(R.string.IHeartRadio_Removed_From_ForYou_Stations);
        stationDeletedMsg = res.getString(R.string.IHeartRadio_Station_Deleted);
    }

    /**
     * Example: station "123" gives "iheartradioFavoriteUpdate-123". A toggle task is pending
     * exactly while this key is present.
     */
    private String favoriteUpdateKey(final String stationId) {
        return "iheartradioFavoriteUpdate-" + stationId;
    }

    private String forYouUpdateKey(final String stationId) {
        return "iheartradioForYouUpdate-" + stationId;
    }

    private String stationDeleteKey(final String stationId) {
        return "iheartradioStationDeleteUpdate-" + stationId;
    }

    /**
     * A lookup is stored under this key even when it has not started yet, which is how a deferred
     * lookup is found later.
     */
    private String favoriteLookupKey(final String stationId) {
        return "iheartradioFavoriteLookup-" + stationId;
    }

    /**
     * Loads the Favorite state for the provided favorite station and modifies the provided menu item to reflect
     * its ability to add or remove stations from the Favorite list.
     *
     * @param stationId The station ID to lookup
     * @param item The menu item representing the Favorite option
     */
    public void loadFavoriteState(final String stationId, final MenuItem item) {
        // The task is registered even when it is not executed here. A later lookup for the same
        // station replaces it, so only the newest deferred lookup survives.
        StationTask task = new FavoriteLookupTask(item, stationId);
        pendingTasks.put(favoriteLookupKey(stationId), task);
        // While a toggle for this station is pending, the lookup waits.
        // FavoriteToggleTask.onPostExecute executes it once the update is done.
        if (!pendingTasks.containsKey(favoriteUpdateKey(stationId))) {
            task.execute();
        }
    }

    /**
     * For You request for a station. Passes to for you task
     * @param stationId station to add
     * @param stationType station type to add
     * @param stationName station name to add
     * @param listener listener if any
     */
    public void addForYouStation(final String stationId, final String stationType, final String stationName, final PagedListListener listener) {
        // A For You add already pending for this station makes a repeat call do nothing, which
        // prevents duplicate requests.
        if (!pendingTasks.containsKey(forYouUpdateKey(stationId))) {
            StationTask task = new ForYouAddTask(stationId, stationType, stationName, listener);
            pendingTasks.put(forYouUpdateKey(stationId), task);
            task.execute();
        }
    }

    /**
     * Removes from For You list
     *
     * @param stationId The station ID to remove from For You
     */
    public void removeForYouStation(final String stationId) {
        // Runs synchronously on the caller's thread, not through a task, and nothing is tracked in
        // pendingTasks.
        if (IHeartRadioManager2.getInstance() != null) {
            IHeartRadioManager2.getInstance().removeStation(stationId);
        }
    }

    /**
     * Loads the Favorite state for the provided favorite station ID and modifies the provided menu item to reflect
     * its ability to add or remove stations from the Favorite list.
     *
     * @param stationId The station ID to lookup
     * @param item The menu item representing the Favorite option
     */
    public void loadFavoriteStateById(final int stationId, final MenuItem item) {
        // The int ID is turned into a string for the key, so station 42 here shares keys with "42"
        // in loadFavoriteState and toggleFavorite.
        StationTask task = new TitleLookupTask(item, stationId);
        pendingTasks.put(favoriteLookupKey(String.valueOf(stationId)), task);
        if (!pendingTasks.containsKey(favoriteUpdateKey(String.valueOf(stationId)))) {
            task.execute();
        }
    }

    /**
     * Returns if the given station ID is a For You station or not
     *
     * @param stationId station ID to check
     *
     * @return true if station is For You, false otherwise
     */
    public boolean isForYouStation(final String stationId) throws IHeartRadioException {
        // A synchronous manager call; any IHeartRadioException goes back to the caller.
        if (IHeartRadioManager2.getInstance() != null) {
            return IHeartRadioManager2.getInstance().isForYou(stationId);
        }
        return false;
    }

    /**
     * Toggle's a station's Favorite state.
     *
     * @param stationId The ID of the station to toggle Favorite state
     * @param stationName The name of the station to toggle Favorite state
     * @param stationType The type of the station
     * @param item The {@link MenuItem} representing the Favorite action
     * @param listener A {@link PagedListListener} to notify about favorite status changes
     * @param shortLived if false, the My Stations fragment is popped from the fragment stack
     */
    public void toggleFavorite(final String stationId, final String stationName, final String stationType,
                               final MenuItem item, final PagedListListener listener, boolean shortLived) {
        // The current title decides the direction. A title equal to addFavoriteLabel (ignoring
        // case) means favorite, removeFavoriteLabel means unfavorite, and any other title returns
        // without starting a task.
        final String title = item.getTitle().toString();
        final FavoriteAction favoriteAction;
        if (title.equalsIgnoreCase(addFavoriteLabel)) {
            favoriteAction = FavoriteAction.FAVORITE;
        } else if (title.equalsIgnoreCase(removeFavoriteLabel)) {
            favoriteAction = FavoriteAction.UNFAVORITE;
        } else {
            return;
        }
        StationTask task = new FavoriteToggleTask(item, stationId, stationName, stationType, listener, favoriteAction);
        // While this key is present, loadFavoriteState calls for the station are deferred until
        // the toggle finishes.
        pendingTasks.put(favoriteUpdateKey(stationId), task);
        task.execute();
        // The fragment is popped at once, not after the task succeeds, so the screen changes even
        // if the update later fails.
        if (!shortLived) {
            FragmentStackManager.getInstance().beginTransaction().popBackStack("MyStationsFragment", null);
        }
    }

    /**
     * Deletes a station. Passes to delete task
     *
     * @param stationType station type to delete
     * @param stationId   station ID to delete
     * @param stationName station name to delete
     * @param listener listener if any
     */
    public void deleteStation(final String stationId, final String stationName, final String stationType, final PagedListListener listener) {
        // No duplicate guard here: a second call overwrites the map entry, and both tasks run.
        StationTask task = new StationDeleteTask(stationId, stationName, stationType, listener);
        pendingTasks.put(stationDeleteKey(stationId), task);
        task.execute();
    }

    /**
     * Toggle's a station's Favorite state using an integer ID rather than a string.
     *
     * @param stationId The ID of the station to toggle Favorite state
     * @param stationName The name of the station to toggle Favorite state
     * @param stationType The type of the station
     * @param item The {@link MenuItem} representing the Favorite action
     * @param listener A {@link PagedListListener} to notify about favorite status changes
     * @param shortLived if false, the My Stations fragment is popped from the fragment stack
     */
    public void toggleFavoriteById(final int stationId, final String stationName, final String stationType,
                                   final MenuItem item, final PagedListListener listener,
                                   boolean shortLived) {
        final String title = item.getTitle().toString();
        final FavoriteAction favoriteAction;
        if (title.equalsIgnoreCase(addFavoriteLabel)) {
            favoriteAction = FavoriteAction.FAVORITE;
        } else if (title.equalsIgnoreCase(removeFavoriteLabel)) {
            favoriteAction = FavoriteAction.UNFAVORITE;
        } else {
            return;
        }
        // Uses the ID-based task, which first looks the station up by its int ID before updating
        // the favorite.
        StationTask task = new FavoriteToggleByIdTask(item, stationId, stationName, stationType, listener, favoriteAction);
        pendingTasks.put(favoriteUpdateKey(String.valueOf(stationId)), task);
        task.execute();
        if (!shortLived) {
            FragmentStackManager.getInstance().beginTransaction().popBackStack("MyStationsFragment", null);
        }
    }

    /**
     * Cancels all pending tasks associated with this class.
     */
    public void cancelAllTasks() {
        // Deferred lookups that never started are cancelled and dropped too. After clear(), the
        // later removals in onPostExecute find nothing to remove.
        for (StationTask task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Only the lookup for this station is cancelled; a pending toggle keeps running.
     */
    public void cancelLookup(String stationId) {
        if (pendingTasks.containsKey(favoriteLookupKey(stationId))) {
            BackgroundTask2 task = pendingTasks.get(favoriteLookupKey(stationId));
            if (task != null) {
                task.cancel(true);
            }
            pendingTasks.remove(favoriteLookupKey(stationId));
        }
    }

    /**
     * Common base for every station task: priority 4 and an IHeartRadioErrorCode result.
     */
    private abstract class StationTask extends BackgroundTask2<Void, Void, IHeartRadioErrorCode> {

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    private class FavoriteLookupTask extends StationTask {

        private final WeakReference<MenuItem> itemRef;
        private final String stationId;
        /**
         * Written in doInBackground and read in onPostExecute only when the result is SUCCESS.
         */
        private boolean isFavorite;

        public FavoriteLookupTask(final MenuItem item, final String stationId) {
            itemRef = new WeakReference<MenuItem>(item);
            this.stationId = stationId;
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... v) {
            IHeartRadioErrorCode result = IHeartRadioErrorCode.SUCCESS;
            try {
                isFavorite = favoriteManager.isFavorite(stationId);
            } catch (IHeartRadioException e) {
                result = e.getIHeartRadioErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode result) {
            // The key is removed before the result is checked, so a failed lookup does not stay
            // registered.
            pendingTasks.remove(favoriteLookupKey(stationId));
            if (result == IHeartRadioErrorCode.SUCCESS) {
                final MenuItem item = itemRef.get();
                if (item != null) {
                    item.setEnabled(true);
                    // The title shows the opposite of the current state: a favorite station offers
                    // the remove label, and any other station offers the add label.
                    item.setTitle(isFavorite ? removeFavoriteLabel : addFavoriteLabel);

                    // if item is not a favorite, check for for you
                    if (!isFavorite) {
                        // These calls run synchronously in onPostExecute. An exception is only
                        // printed and leaves the title already set.
                        try {
                            if (isForYouStation(stationId)) {
                                removeForYouStation(stationId);
                            }
                        } catch (IHeartRadioException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private class FavoriteToggleTask extends StationTask {

        /**
         * Protected so FavoriteToggleByIdTask can reuse these fields and overwrite stationType and
         * succeeded during its lookup.
         */
        protected final WeakReference<MenuItem> itemRef;
        protected final WeakReference<PagedListListener> listenerRef;
        /**
         * playlistId holds the station ID passed by toggleFavorite; the favorite keys are built
         * from it.
         */
        protected final String stationName, playlistId;
        protected final FavoriteAction favoriteAction;
        protected FavoriteType stationType;
        protected boolean succeeded;
        protected Error[] errors;

        public FavoriteToggleTask(final MenuItem item, final String playlistId, final String stationName,
                                  final String stationType, final PagedListListener listener,
                                  final FavoriteAction favoriteAction) {
            itemRef = new WeakReference<MenuItem>(item);
            this.playlistId = playlistId;
            this.stationName = stationName;
            this.favoriteAction = favoriteAction;
            // valueOf throws IllegalArgumentException for a string that names no FavoriteType.
            // That happens while the task is built, before toggleFavorite registers it.
            this.stationType = FavoriteType.valueOf(stationType);
            listenerRef = new WeakReference<PagedListListener>(listener);
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... v) {
            IHeartRadioErrorCode result = IHeartRadioErrorCode.SUCCESS;
            try {
                // favoriteAction is not passed; the same manager call serves both directions, and
                // favoriteAction only chooses which toast is shown.
                succeeded = favoriteManager.updateFavorite(playlistId, stationName, stationType);
            } catch (IHeartRadioException e) {
                errors = e.getErrors();
                result = e.getIHeartRadioErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode result) {
            pendingTasks.remove(favoriteUpdateKey(playlistId));

            // Starts the lookup deferred by loadFavoriteState now that the update is done, so the
            // menu title shows the new state. That lookup removes its own key when it finishes.
            if (pendingTasks.containsKey(favoriteLookupKey(playlistId))) {
                BackgroundTask2 task = pendingTasks.get(favoriteLookupKey(playlistId));
                if (task != null) {
                    task.execute();
                }
            }

            // SUCCESS with succeeded false shows no toast, but the listener is still notified and
            // the broadcast is still sent.
            if (result == IHeartRadioErrorCode.SUCCESS) {
                final PagedListListener listener = listenerRef.get();
                final Context context = contextRef.get();

                if (favoriteAction == FavoriteAction.UNFAVORITE) {
                    if (context != null && succeeded) {
                        Toast.makeText(context, favoriteRemovedMsg, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (context != null && succeeded) {
                        Toast.makeText(context, favoriteAddedMsg, Toast.LENGTH_SHORT).show();
                    }
                }

                if (listener != null) {
                    listener.onFavoriteToggled();
                }

                // The broadcast has no extras; receivers only learn that some favorite changed.
                if (broadcastManager != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.iheart.station_favorite_update");
                    broadcastManager.sendBroadcast(intent);
                }

            } else if (result == IHeartRadioErrorCode.IHEARTRADIO_FAVORITE_SIZE_EXCEEDED) {
                final Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, favoriteSizeExceededMsg, Toast.LENGTH_SHORT).show();
                }

            } else {
                final Context context = contextRef.get();
                if (context != null) {
                    // Falls back to the code's string form when the exception carried no error
                    // details; otherwise the first error's description is used.
                    String msg = result + "";
                    if (errors != null) {
                        msg = errors[0].getDescription();
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class FavoriteToggleByIdTask extends FavoriteToggleTask {

        /**
         * The int ID is kept because the search calls below take numeric IDs. The superclass keeps
         * the string form for the keys.
         */
        private int stationId;

        public FavoriteToggleByIdTask(MenuItem item, int stationId, String stationName, String stationType,
                                      PagedListListener listener, FavoriteAction favoriteAction) {
            super(item, String.valueOf(stationId), stationName, stationType, listener, favoriteAction);
            this.stationId = stationId;
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... v) {
            IHeartRadioErrorCode result = IHeartRadioErrorCode.SUCCESS;
            try {
                // Each branch first resolves the station from its original type, then rewrites
                // stationType to the type actually stored (LR, CR or CT) before updating. A null
                // or error-carrying search result leaves succeeded false, and the result stays
                // SUCCESS.
                switch (stationType) {
                    case LR:
                    case LRRM:
                    case DL:
                        LiveRadioDataSet dataSet = favoriteManager.searchLiveRadio(stationId, stationName);
                        if (dataSet != null && dataSet.getErrors() == null) {
                            stationType = FavoriteType.LR;
                            // LR, LRRM and DL are all stored as LR, using the same numeric ID.
                            succeeded = favoriteManager.updateFavorite(String.valueOf(stationId), stationName, stationType);
                        }
                        break;

                    case ARTIST:
                        // The argument position selects the search: artist ID in the first slot.
                        // Example: ARTIST 42 calls searchCustomRadio(42, 0, 0, name) and favorites
                        // the first result's radio station ID as CR.
                        CustomRadioDataSet customRadioDataSet = favoriteManager.searchCustomRadio(stationId, 0, 0, stationName);
                        if (customRadioDataSet != null && customRadioDataSet.getErrors() == null
                                && customRadioDataSet.getCustomRadio() != null && customRadioDataSet.getCustomRadio().length > 0) {
                            stationType = FavoriteType.CR;
                            succeeded = favoriteManager.updateFavorite(customRadioDataSet.getCustomRadio()[0].getRadioStationID(),
                                    stationName, stationType);
                        }
                        break;

                    case TRACK:
                        // A track ID goes in the second slot.
                        customRadioDataSet = favoriteManager.searchCustomRadio(0, stationId, 0, stationName);
                        if (customRadioDataSet != null && customRadioDataSet.getErrors() == null
                                && customRadioDataSet.getCustomRadio() != null && customRadioDataSet.getCustomRadio().length > 0) {
                            stationType = FavoriteType.CR;
                            succeeded = favoriteManager.updateFavorite(customRadioDataSet.getCustomRadio()[0].getRadioStationID(),
                                    stationName, stationType);
                        }
                        break;

                    case FEATURED_STATION:
                        // A featured station ID goes in the third slot.
                        customRadioDataSet = favoriteManager.searchCustomRadio(0, 0, stationId, stationName);
                        if (customRadioDataSet != null && customRadioDataSet.getErrors() == null
                                && customRadioDataSet.getCustomRadio() != null && customRadioDataSet.getCustomRadio().length > 0) {
                            stationType = FavoriteType.CR;
                            succeeded = favoriteManager.updateFavorite(customRadioDataSet.getCustomRadio()[0].getRadioStationID(),
                                    stationName, stationType);
                        }
                        break;

                    case PODCAST:
                        TalkStationDataSet talkStationDataSet = null;
                        boolean error = false;
                        // Podcast search failures are caught here, not by the outer catch. errors
                        // stays null and the result stays SUCCESS, so onPostExecute still notifies
                        // the listener and broadcasts.
                        try {
                            talkStationDataSet = favoriteManager.searchTalkStations(stationId, false);
                        } catch (IHeartRadioException e) {
                            error = true;
                            e.printStackTrace();
                        }
                        if (!error) {
                            if (talkStationDataSet != null && talkStationDataSet.getErrors() == null
                                    && talkStationDataSet.getTalkStations() != null
                                    && talkStationDataSet.getTalkStations().length > 0) {
                                stationType = FavoriteType.CT;
                                // The talk station's own ID and name are stored, not the
                                // stationName given by the caller.
                                succeeded = favoriteManager.updateFavorite(talkStationDataSet.getTalkStations()[0].getTalkStationId(),
                                        talkStationDataSet.getTalkStations()[0].getName(), stationType);
                            }

                        } else {
                            final Context context = contextRef.get();
                            if (context != null) {
                                Toast.makeText(context, R.string.IHeartRadio_Add_To_Favorite_Failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;

                    // Other types start no update, so succeeded stays false and the result is
                    // SUCCESS.
                    default:
                        break;
                }
            } catch (IHeartRadioException e) {
                errors = e.getErrors();
                result = e.getIHeartRadioErrorEnum();
            }
            return result;
        }
    }

    /**
     * Works out favorite state from the title that the manager returns for an int station ID, not
     * from isFavorite.
     */
    private class TitleLookupTask extends StationTask {

        private final WeakReference<MenuItem> itemRef;
        private final int stationId;
        private String title;

        public TitleLookupTask(final MenuItem item, final int stationId) {
            itemRef = new WeakReference<MenuItem>(item);
            this.stationId = stationId;
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... v) {
            IHeartRadioErrorCode result = IHeartRadioErrorCode.SUCCESS;
            try {
                title = favoriteManager.getTitle(stationId);
            } catch (IHeartRadioException e) {
                result = e.getIHeartRadioErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode result) {
            pendingTasks.remove(favoriteLookupKey(String.valueOf(stationId)));
            if (result == IHeartRadioErrorCode.SUCCESS) {
                MenuItem item = itemRef.get();
                if (item != null) {
                    item.setEnabled(true);
                    if (title != null) {
                        // A non-blank title counts as favorite and shows the remove label; a blank
                        // one shows the add label. A null title leaves the item's title unchanged
                        // but still enables it.
                        item.setTitle(title.trim().length() > 0 ? removeFavoriteLabel : addFavoriteLabel);
                    }
                }
            }
        }
    }

    /**
     * Class to perform For You add request.
     */
    private class ForYouAddTask extends StationTask {

        protected final WeakReference<PagedListListener> listenerRef;
        protected final String stationName;
        protected FavoriteType stationType;
        protected final String stationId;
        protected boolean added = false;

        public ForYouAddTask(final String stationId, final String stationType, final String stationName, final PagedListListener listener) {
            this.stationId = stationId;
            this.stationType = FavoriteType.valueOf(stationType);
            this.stationName = stationName;
            listenerRef = new WeakReference<PagedListListener>(listener);
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... v) {
            IHeartRadioErrorCode result = IHeartRadioErrorCode.SUCCESS;
            try {
                // The type is sent in its getValue() form rather than as the enum name.
                added = favoriteManager.addForYou(stationId, stationType.getValue());
            } catch (IHeartRadioException e) {
                result = e.getIHeartRadioErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode result) {
            // The key is removed before the result check, so a failed add does not block later
            // addForYouStation calls.
            pendingTasks.remove(forYouUpdateKey(stationId));
            if (result == IHeartRadioErrorCode.SUCCESS) {
                // A successful call that reports nothing added gives no toast and no listener
                // callback.
                if (added) {
                    final PagedListListener listener = listenerRef.get();
                    final Context context = contextRef.get();
                    if (context != null) {
                        Toast.makeText(context, forYouRemovedMsg, Toast.LENGTH_SHORT).show();
                    }

                    if(listener != null) {
                        listener.onForYouAdded();
                    }
                }
            }
        }
    }

    /**
     * Class to perform station delete request
     */
    private class StationDeleteTask extends StationTask {

        protected final WeakReference<PagedListListener> listenerRef;
        protected final String stationName;
        protected FavoriteType stationType;
        protected final String stationId;

        public StationDeleteTask(final String stationId, final String stationName, final String stationType, final PagedListListener listener) {
            this.stationId = stationId;
            this.stationName = stationName;
            // Throws IllegalArgumentException for an unknown type string, before deleteStation
            // registers the task.
            this.stationType = FavoriteType.valueOf(stationType);
            listenerRef = new WeakReference<PagedListListener>(listener);
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... v) {
            IHeartRadioErrorCode result = IHeartRadioErrorCode.SUCCESS;
            try {
                // Fetch the station by ID; the removal happens once this succeeds
                switch (stationType) {
                    // FEATURED_STATION and CR both go through getCustomRadio. A data set with
                    // errors becomes an exception that carries the first error's code, so the
                    // catch below turns it into the result. A null data set counts as success.
                    case FEATURED_STATION:
                    case CR:
                        CustomRadioDataSet customRadioDataSet = favoriteManager.getCustomRadio(stationId);
                        if (customRadioDataSet != null) {
                            Error[] errors = customRadioDataSet.getErrors();
                            if (errors != null && errors.length > 0) {
                                // Example: errors [e1, e2] gives a result equal to e1's code;
                                // later errors are ignored.
                                IHeartRadioException exception = new IHeartRadioException();
                                exception.setErrorEnum(errors[0].getCode());
                                throw exception;
                            }
                        }
                        break;

                    case LR:
                        LiveRadioDataSet liveRadioDataSet = favoriteManager.getLiveRadio(stationId);
                        if (liveRadioDataSet != null) {
                            Error[] errors = liveRadioDataSet.getErrors();
                            if (errors != null && errors.length > 0) {
                                IHeartRadioException exception = new IHeartRadioException();
                                exception.setErrorEnum(errors[0].getCode());
                                throw exception;
                            }
                        }
                        break;

                    case CT:
                        // Custom talk lookups return a CustomRadioDataSet as well, so the error
                        // check matches the CR branch.
                        customRadioDataSet = favoriteManager.getCustomTalk(stationId);
                        if (customRadioDataSet != null) {
                            Error[] errors = customRadioDataSet.getErrors();
                            if (errors != null && errors.length > 0) {
                                IHeartRadioException exception = new IHeartRadioException();
                                exception.setErrorEnum(errors[0].getCode());
                                throw exception;
                            }
                        }
                        break;

                    // Types without a case skip the check and go straight to removal with SUCCESS.
                    default:
                        break;
                }
            } catch (IHeartRadioException e) {
                result = e.getIHeartRadioErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode result) {
            // The key is removed before the result check, so a failed delete can be retried.
            pendingTasks.remove(stationDeleteKey(stationId));
            if (result == IHeartRadioErrorCode.SUCCESS) {
                PagedListListener listener = listenerRef.get();
                final Context context = contextRef.get();

                if (context != null) {
                    // The station name is formatted into stationDeletedMsg, so it appears only if
                    // that string has a format specifier.
                    Toast.makeText(context, String.format(stationDeletedMsg, stationName), Toast.LENGTH_SHORT).show();
                }
                if(listener != null) {
                    listener.onStationDeleted();
                }

                // The station is removed only after the check in doInBackground succeeded, and
                // only if the task was not cancelled first.
                favoriteManager.removeStation(stationId);

                // Clear the current custom station if it is the one just deleted.
                PlayerManager playerManager = PlayerManager.getInstance();
                Zone currentZone = ApplicationSingleton.getInstance().getCurrentZone();
                // Nothing is cleared unless the current zone is playing or loading and its source
                // is custom radio or custom talk. Example: the zone is loading custom talk "7" and
                // "7" was just deleted, so clearCustomStation runs.
                if((playerManager.isPlayingOn(currentZone)
                        || playerManager.isLoadingOn(currentZone))
                        && (playerManager.getSource(currentZone) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO
                        || playerManager.getSource(currentZone) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK)) {
                    if(playerManager.getSource(currentZone) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO) {
                        // The current station's ID is compared with the deleted stationId by
                        // content, not by reference.
                        if(favoriteManager.getCurrentCustomRadio().getId().contentEquals(stationId)) {
                            favoriteManager.clearCustomStation();
                        }
                    } else if(playerManager.getSource(currentZone) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK
                            && favoriteManager.getCurrentCustomTalk().getTalkStationId().contentEquals(stationId)) {
                        favoriteManager.clearCustomStation();
                    }
                }
            }
        }
    }
}
