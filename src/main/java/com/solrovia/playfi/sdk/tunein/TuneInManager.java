/*
 * Gives apps one public entry point for TuneIn. It is a lazily created singleton that forwards
 * almost every call unchanged to the TuneInPlayback controller, which holds the playback, browse,
 * search and login state. Its constructor also builds the list of audio sources, the station
 * source and the podcast source, that callers obtain from getListeners. The manager keeps no state
 * of its own beyond these two fields, so the controller's rules on call order and threading apply
 * directly to callers.
 */
package com.solrovia.playfi.sdk.tunein;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.AudioSource;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller class to handle all TuneIn playback.
 */
public class TuneInManager {

    /**
     * Set to two entries by the constructor: TuneInSource first, then TuneInPodcastSource.
     */
    private final List<AudioSource> listeners;

    private final TuneInPlayback controller;

    public static TuneInManager getInstance() { return ManagerHolder.INSTANCE; }

    private TuneInManager() {
        listeners = new ArrayList<>();
        // Taken once here, so every manager method talks to the same controller singleton.
        controller = TuneInPlayback.getInstance();

        listeners.add(TuneInSource.getInstance());
        listeners.add(TuneInPodcastSource.getInstance());
    }

    /**
     * Returns the internal list itself rather than a copy, so any change a caller makes to it is
     * seen by the manager.
     */
    public List<AudioSource> getListeners() { return listeners; }

    /*Controller Methods*/
    /**
     * Registers a callback with the {@link TuneInPlayback} controller class.
     * @param callback The zone.
     */
    public void registerCallback(Zone callback) {controller.registerCallback(callback);}

    /**
     * Returns the current Child object.
     * @return The current Child object.
     */
    public Child getCurrentStation() {
        return controller.getCurrentStation();
    }

    /**
     * Returns a NowPlayingDataSet from the controller.
     * @return The NowPlayingDataSet object.
     */
    public NowPlayingDataSet getNowPlayingStation() {
        return controller.getNowPlayingStation();
    }

    /**
     * Returns a NowPlayingDataSet from the controller.
     * @return The NowPlayingDataSet object.
     */
    public NowPlayingDataSet getNowPlayingPodcast() {
        return controller.getNowPlayingPodcast();
    }

    /**
     * Returns the load result from the controller.
     * @return The LoadResult object.
     */
    public LoadResult getLoadResult() {
        return controller.getLoadResult();
    }

    public List<PlayFiDevice2> getMenuItems() {
        return controller.getMenuItems();
    }

    public PlayFiDevice2 getCurrentItem() {
        return controller.getCurrentItem();
    }

    public String getSessionId() {
        return controller.getSessionId();
    }

    public boolean isLoading() {
        return controller.isLoading();
    }

    /**
     * Passes the controller's start result through unchanged; the manager adds no checks on the
     * context or the item.
     */
    public boolean startPlayback(Context context, PlayFiDevice2 item) {
        return controller.startPlayback(context, item);
    }

    public BrowseDataSet getBrowseData() {
        return controller.getBrowseData();
    }

    public void login(String username, String password, String thumbTitle) {
        controller.login(username, password, thumbTitle);
    }

    public void setPlaylist(PlayFiDevice2 menuItem, List<PlayFiDevice2> playList) {
        controller.setPlaylist(menuItem, playList);
    }

    public PlaybackSource getPlayerType() {
        return controller.getPlayerType();
    }

    /**
     * A TuneInException from the controller reaches the caller unchanged, as it does for
     * loadCategory.
     */
    public SearchDataSet search(String queryTerm, boolean all) throws TuneInException {
        return controller.search(queryTerm, all);
    }

    public CommonDataSet loadCategory(String trackId, CategoryLoader.Callback callback) throws TuneInException {
        return controller.loadCategory(trackId, callback);
    }

    /**
     * Synchronized on the manager, so two playChild calls made through it never run at the same
     * time; the other forwarding methods are not synchronized.
     */
    public synchronized PlayerError playChild(Child child, Zone callback) {
        return controller.playChild(child, callback);
    }

    public long getChildId(Child child) {
        return controller.getChildId(child);
    }

    public boolean checkUrl(String url) {
        return controller.checkUrl(url);
    }

    public void setEventListener(ServiceFilter eventListener) {
        controller.setEventListener(eventListener);
    }

    public void cancelRequest(String requestToken) {
        controller.cancelRequest(requestToken);
    }

    /**
     * Loads a guide page: a MORE page as a flat paged list, any other content as sections.
     */
    public CommonDataSet browse(String url, TuneInContent.ContentType contentType) throws TuneInException {
        CommonDataSet dataSet = new CommonDataSet();
        if (contentType == TuneInContent.ContentType.MORE) {
            dataSet.setMoreDataSet(controller.getMore(url));
        } else {
            dataSet.setBrowseDataSet(controller.browse(url));
        }
        return dataSet;
    }

    public BrowseDataSet getFavorites() throws TuneInException {
        return controller.browse("favorites");
    }

    public Child getCurrentChild() {
        return controller.getCurrentStation();
    }

    /**
     * Holder for the lazily created singleton.
     */
    private static class ManagerHolder {

        /**
         * Created when ManagerHolder is first loaded, which happens on the first getInstance call.
         */
        private static final TuneInManager INSTANCE = new TuneInManager();

    }
}
