package com.solrovia.playfi.tidal.ui;

import android.content.Context;
import android.text.format.DateUtils;

import com.solrovia.playfi.search.history.SearchHistoryStore;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.tidal.TidalListener;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.tidal.ui.actions.ArtistMenuHandler;
import com.solrovia.playfi.tidal.ui.actions.DetailedMenuHandler;
import com.solrovia.playfi.tidal.ui.actions.FavoriteMenuHelper;
import com.solrovia.playfi.tidal.ui.actions.PlaylistMenuHandler;
import com.solrovia.playfi.tidal.ui.actions.TidalActions;

import java.util.List;

/**
 * The {@link TidalManager} class holds resources shared
 * across the Tidal UI. None of the contained resources
 * are instantiated until they are first requested.
 * {@link SearchHistoryStore},
 * {@link LibraryManager} have all been wrapped by this class.
 */
public class TidalManager implements TidalListener {
    SearchHistoryStore imageLoader;
    private LibraryManager libraryManager;
    private TidalActions browseAdapter;
    private DetailedMenuHandler searchAdapter;
    private ArtistMenuHandler playlistAdapter;
    private PlaylistMenuHandler trackAdapter;
    private FavoriteMenuHelper albumAdapter;
    private PlayFiDevice2 currentDevice;
    private List<PlayFiDevice2> deviceList;

    /**
     * Default private constructor
     */
    private TidalManager() {
        // Registering in the constructor ties the one shared instance to TidalApi for as long as
        // the process runs. cleanup below is one of the TidalListener methods this registration
        // covers.
        com.solrovia.playfi.sdk.tidal.TidalManager.getInstance().addListener(this);
    }

    /**
     * Nested Class for Thread-Safe initialization
     */
    private static class TidalManagerHolder {
        /**
         * The JVM initializes the holder class only on first access, and only once under its
         * class-init lock. That makes getInstance lazy and thread-safe without synchronized.
         */
        private static final TidalManager INSTANCE = new TidalManager();
    }

    /**
     * Returns the single instance of the class
     *
     * @return single instance of the class
     */
    public static TidalManager getInstance() {
        return TidalManagerHolder.INSTANCE;
    }

    /**
     * Returns the current LibraryManager object,
     * fetching it first if it has not been yet.
     *
     * @return {@link LibraryManager}, the library manager
     */
    public LibraryManager getLibraryManager() {
        // Fetched on the first call and cached. Later calls return the same object, even after
        // cleanup has run on it.
        if (libraryManager == null)
            libraryManager = LibraryManager.getInstance();

        return libraryManager;
    }

    /**
     * A possibly null list of available devices.
     *
     * @return the device list.
     */
    public List<PlayFiDevice2> getDeviceList() {
        return deviceList;
    }

    /**
     * The current playfi device that we're browsing at.
     *
     * @return The playfi device that is currently being browsed at.
     */
    public PlayFiDevice2 getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Retrieves a reference to {@link TidalActions},
     * creating it on first use.
     *
     * @param context the calling context for this action
     * @return the {@link TidalActions}
     */
    public TidalActions getBrowseAdapter(Context context) {
        // The application context is stored instead of the caller's, so this long-lived cached
        // object does not keep an Activity alive. The other adapter getters follow the same rule.
        if (browseAdapter == null)
            browseAdapter = new TidalActions(context.getApplicationContext());
        return browseAdapter;
    }

    /**
     * Sets the current device and an optional device list.
     * Clearing both while the previous device is still in an
     * active session marks playback as active.
     *
     * @param currentDevice the current device
     * @param deviceList    an optional device list
     */
    public void setCurrentDevice(PlayFiDevice2 currentDevice, List<PlayFiDevice2> deviceList) {
        // Only a full clear, with both arguments null, triggers the session check. Passing a
        // single null just overwrites that field.
        if (currentDevice == null && deviceList == null) {
            if (this.currentDevice != null) {
                // This reads the outgoing device, so it has to run before the fields are
                // overwritten below.
                if (SpeakerSessions.contains(PlayFiController.getInstance().getActiveSessions(), this.currentDevice)) {
                    com.solrovia.playfi.sdk.tidal.TidalManager.getInstance().setPlaybackActive(true);
                }
            }
        }
        // Assigned after the session check. Moving these lines up would make the check see the
        // new, null device.
        this.currentDevice = currentDevice;
        this.deviceList = deviceList;
    }

    /**
     * Retrieves the {@link ArtistMenuHandler}, creating it on first use.
     *
     * @param context the calling context for this action
     * @return the {@link ArtistMenuHandler}
     */
    public ArtistMenuHandler getPlaylistAdapter(Context context) {
        if (playlistAdapter == null)
            playlistAdapter = new ArtistMenuHandler(context.getApplicationContext());
        return playlistAdapter;
    }

    /**
     * Returns the image loader that's current being
     * used.  If it hasn't already been instantiated,
     * then it will be.
     *
     * @param context the calling context for this action
     * @return the current {@link SearchHistoryStore}
     */
    public SearchHistoryStore getImageLoader(Context context) {
        // init runs once, right after construction. A loader requested after cleanup is a new
        // object and is initialized again.
        if (imageLoader == null) {
            imageLoader = new SearchHistoryStore(context.getApplicationContext());
            imageLoader.openDatabase();
        }

        return imageLoader;
    }

    /**
     * Retrieves the {@link PlaylistMenuHandler}, creating it on first use.
     *
     * @param context the calling context for this action
     * @return the {@link PlaylistMenuHandler}
     */
    public PlaylistMenuHandler getTrackAdapter(Context context) {
        if (trackAdapter == null)
            trackAdapter = new PlaylistMenuHandler(context.getApplicationContext());
        return trackAdapter;
    }

    /**
     * Retrieves the {@link DetailedMenuHandler}, creating it on first use.
     *
     * @param context the calling context for this action
     * @return the {@link DetailedMenuHandler}
     */
    public DetailedMenuHandler getSearchAdapter(Context context) {
        if (searchAdapter == null)
            searchAdapter = new DetailedMenuHandler(context.getApplicationContext());
        return searchAdapter;
    }

    /**
     * Checks whether the result code is a recoverable network error.
     * For such errors the current controller session is disconnected.
     *
     * @param resultCode Result code that will be checked to see if it should be worried about.
     * @return true for a recoverable network error, false otherwise.
     */
    public static boolean isRecoverableError(TidalResultCode resultCode) {
        // Only these two codes count as recoverable. Any other code, including null, returns false
        // and leaves the connection alone.
        if (resultCode != TidalResultCode.COULDNT_RESOLVE_HOST && resultCode != TidalResultCode.NETWORK_TIMEOUT) {
            return false;
        }
        // The check has a side effect: every call with a recoverable code disconnects the
        // controller again before returning true.
        PlayFiController.getInstance().disconnect();
        return true;
    }

    /**
     * Formats the duration to be legible
     *
     * @param elapsedSeconds the amount of time to format, in seconds
     * @return the string representation of the time
     */
    public static String formatDuration(long elapsedSeconds) {
        // The builder only serves as a reusable output buffer. The layout depends on the value: 65
        // gives "01:05" and 3725 gives "1:02:05".
        return DateUtils.formatElapsedTime(new StringBuilder("hh:mm:ss"), elapsedSeconds);
    }

    /**
     * Runs a {@link BackgroundRequest} on a new thread,
     * provided the image loader has been created.
     *
     * @param art_uri the uri for the art
     * @param size    the requested size
     */
    public void startBackgroundRequest(String art_uri, String size) {
        // Nothing starts until getImageLoader has created the loader, or once cleanup has released
        // it. Each accepted call starts its own new, unpooled thread.
        if (getInstance() != null && imageLoader != null) {
            Thread st = new Thread(new BackgroundRequest(this, art_uri, size));
            st.start();
        }
    }

    /**
     * Retrieves the {@link FavoriteMenuHelper}, creating it on first use.
     *
     * @param context the calling context for this action
     * @return the {@link FavoriteMenuHelper}
     */
    public FavoriteMenuHelper getAlbumAdapter(Context context) {
        if (albumAdapter == null)
            albumAdapter = new FavoriteMenuHelper(context.getApplicationContext());
        return albumAdapter;
    }

    /**
     * Releases all of the resources being kept open in the {@link TidalManager},
     * including the {@link SearchHistoryStore}.
     */
    @Override
    public void cleanup() {
        // The loader is nulled after destroy, so getImageLoader builds a new one and
        // startBackgroundRequest stops starting work. The other references are kept, so their
        // getters return the same cleaned-up objects afterwards.
        if (imageLoader != null) {
            imageLoader.closeDatabase();
            imageLoader = null;
        }

        if (libraryManager != null)
            libraryManager.cleanup();

        if (browseAdapter != null)
            browseAdapter.cancelAllTasks();

        if (searchAdapter != null)
            searchAdapter.cancelAll();

        if (playlistAdapter != null)
            playlistAdapter.cancelAll();

        if (trackAdapter != null)
            trackAdapter.cancelAll();

        if (albumAdapter != null)
            albumAdapter.cancelAll();
    }
}
