/*
 * Adds or removes a station from the user's library in a background task, choosing the direction
 * from the clicked menu item's title, then reports the outcome with a toast. toggleLibraryStation
 * builds a StationLibraryTask, stores it in pendingTasks under an update key, starts it and
 * invalidates the stations screen at once. The task removes its own entry when it finishes.
 * cancelTask and cancelAllTasks cancel whatever is still in the map, and the weakly held context
 * lets toasts be skipped once it is gone.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 *  This class handles personal music library for stations in Rhapsody.
 */

public class LibraryManager {

    /**
     * Taken from RhapsodySingleton at construction and used to invalidate the stations screen
     * after each toggle.
     */
    private final FragmentNavigator navigator;
    private final RhapsodyApi rhapsodyService;
    /**
     * Held weakly so this manager does not keep the context alive; the task skips its toasts when
     * get() returns null.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Running tasks keyed by libraryLookupKey or libraryUpdateKey; LinkedHashMap keeps insertion
     * order, so cancelAllTasks walks the oldest task first.
     */
    private final Map<String, LibraryTaskBase> pendingTasks = new LinkedHashMap<>();

    /** The answers of the library lookups, by station id. */
    private final Map<String, Boolean> libraryStatus = new HashMap<>();

    /**
     * The two labels are compared against menu titles to pick a direction; the two messages are
     * format strings filled with the station name.
     */
    private final String addToLibraryLabel;

    private final String removeFromLibraryLabel;

    private final String addedToLibraryMessage;

    private final String removedFromLibraryMessage;

    /**
     * Prefixes the id so lookup and update entries for one station use different keys, e.g. id
     * "s1" gives "rhapsodyLibraryLookup-s1".
     */
    private String libraryLookupKey(String id) {
        return "rhapsodyLibraryLookup-" + id;
    }

    private String libraryUpdateKey(String id) {
        return "rhapsodyLibraryUpdate-" + id;
    }

    public LibraryManager(Context context) {
        // Constructor will cache the context grab a reference to his singleton.
        rhapsodyService = RhapsodyApi.getInstance();
        contextRef = new WeakReference<>(context);

        // Grab strings needed by this class.
        final Resources resources = context.getResources();
        addToLibraryLabel = resources.getString(R.string.Rhapsody_Add_To_My_Library);
        removeFromLibraryLabel = resources.getString(R.string.Rhapsody_Remove_From_My_Library);
        addedToLibraryMessage = resources.getString(R.string.Rhapsody_String_Added_To_Library);
        removedFromLibraryMessage = resources.getString(R.string.Rhapsody_String_Removed_From_Library);
        navigator = RhapsodySingleton.getInstance().getFragmentNavigator();
    }

    /**
     * Cancels every pending task with interruption allowed, then empties the map, so later
     * removals from onPostExecute find nothing.
     */
    public void cancelAllTasks() {
        for ( LibraryTaskBase task : pendingTasks.values() ) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Only the entry under the lookup key is touched; a station with no such entry is left alone.
     */
    public void cancelTask(String stationId) {
        if ( pendingTasks.containsKey(libraryLookupKey(stationId)) ) {
            LibraryTaskBase task = pendingTasks.get(libraryLookupKey(stationId));
            if (task != null) task.cancel(true);
            pendingTasks.remove(libraryLookupKey(stationId));
        }
    }

    /**
     * The item must have a title, because its toString is taken directly.
     */
    public void toggleLibraryStation(LocalBroadcastManager broadcaster, String stationId, String stationName, MenuItem item) {

        final String menuTitle = item.getTitle().toString();

        boolean addToLibrary;

        // Titles are matched case-insensitively against the two labels; any other title returns
        // before a task is created or a screen invalidated.
        if ( menuTitle.equalsIgnoreCase(addToLibraryLabel) ) {
            addToLibrary = true;
        } else if ( menuTitle.equalsIgnoreCase(removeFromLibraryLabel) ) {
            addToLibrary = false;
        } else {
            //such menu doesn't exist
            return;
        }

        StationLibraryTask faveTask = new StationLibraryTask(broadcaster, stationId, addToLibrary, stationName);
        // A second toggle for the same station overwrites the earlier map entry, since both use
        // the same update key.
        pendingTasks.put(libraryUpdateKey(stationId), faveTask);
        faveTask.execute();
        // Invalidation happens as soon as the task starts, not when it completes.
        navigator.invalidate("MyMusicStationsFragment", null);
    }


    private abstract class LibraryTaskBase extends BackgroundTask<Void, Void, RhapsodyErrorCode> {}

    /**
     * Looks up whether the station is in the user's library; the answer is kept for
     * {@link #isInLibrary(String)}. A lookup still running can be cancelled with cancelTask.
     */
    public void checkStationInLibrary(String stationId) {
        StationLookupTask task = new StationLookupTask(stationId);
        pendingTasks.put(libraryLookupKey(stationId), task);
        task.execute();
    }

    /** @return whether the last lookup found the station in the library, null before a lookup ended */
    public Boolean isInLibrary(String stationId) {
        return libraryStatus.get(stationId);
    }

    /**
     * Asks the service whether a station is in the user's library.
     */
    private class StationLookupTask extends LibraryTaskBase {
        private final String stationId;
        private boolean inLibrary;

        StationLookupTask(String stationId) {
            this.stationId = stationId;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            try {
                inLibrary = rhapsodyService.isStationInLibrary(stationId);
            } catch (RhapsodyException e) {
                return e.getErrorEnum();
            }
            return RhapsodyErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            pendingTasks.remove(libraryLookupKey(stationId));
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                libraryStatus.put(stationId, inLibrary);
            }
        }
    }


    /**
     * One add or remove request for a single station, with the direction fixed at construction.
     */
    private class StationLibraryTask extends LibraryTaskBase {

        private final String stationId;
        private final String stationName;
        private boolean succeeded;
        private final boolean addToLibrary;
        private LocalBroadcastManager listener;

        public StationLibraryTask(LocalBroadcastManager listener, String stationId, boolean addToLibrary, String stationName) {
            this.listener = listener;
            this.stationId = stationId;
            this.addToLibrary = addToLibrary;
            this.stationName = stationName;
        }

        @Override
        protected RhapsodyErrorCode performInBackground(Void... params) {
            // The result stays SUCCESS unless the API throws; the API's boolean answer is kept in
            // succeeded, so a SUCCESS result can still carry succeeded false.
            RhapsodyErrorCode error = RhapsodyErrorCode.SUCCESS;
            try {
                if ( addToLibrary ) {
                    succeeded = rhapsodyService.addStationToLibrary(stationId);
                } else {
                    succeeded = rhapsodyService.removeStationFromLibrary(stationId);
                } } catch ( RhapsodyException e ) {
                error = e.getErrorEnum();
            }
            return error;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {

            // The entry is removed before any check, so it leaves the map on failure too.
            pendingTasks.remove(libraryUpdateKey(stationId));

            if ( result == RhapsodyErrorCode.SUCCESS ) {

                final Context context = contextRef.get();

                //Display any toasts.
                if ( addToLibrary ) {
                    if ( context != null && succeeded )
                        Toast.makeText(context, String.format(addedToLibraryMessage, stationName), Toast.LENGTH_SHORT).show();

                } else {
                    if ( context != null && succeeded )
                        Toast.makeText(context, String.format(removedFromLibraryMessage, stationName), Toast.LENGTH_SHORT).show();

                    // The removal intent goes out on every SUCCESS removal, even when succeeded is
                    // false or the context is gone; only a null listener skips it.
                    if (listener != null) {
                        Intent local = new Intent();
                        local.setAction("com.solrovia.playfi.rhapsody.library_station_removed");
                        listener.sendBroadcast(local);
                    }
                }
            }
        }
    }

}
