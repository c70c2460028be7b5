package com.solrovia.playfi.qqmusic.ui;

import android.content.Context;

import com.solrovia.playfi.qqmusic.search.SearchHistoryStore;
import com.solrovia.playfi.qqmusic.ui.favorites.FavoriteManager;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

import java.util.List;

/**
 * What the QQ Music screens share: the speakers that a remote takeover hands over for the next
 * play, the open New Music tab, the search history and the favourites of the context menu.
 */
public class QQMusicUiHelper {

    private static final QQMusicUiHelper INSTANCE = new QQMusicUiHelper();

    private SearchHistoryStore searchHistoryStore;
    private PlayFiDevice2 selectedDevice;
    private List<PlayFiDevice2> availableDevices;
    private String newMusicTab;

    public static QQMusicUiHelper getInstance() {
        return INSTANCE;
    }

    public QQMusicUiHelper bind(Context context) {
        getSearchHistoryDatabase(context);
        return this;
    }

    /**
     * A speaker's session started the screens: the next song plays on its primary speaker and the
     * speakers of its group.
     */
    public void handleRemoteTakeover(PlayFiDevice2 primaryDevice, List<PlayFiDevice2> devices) {
        setDevices(primaryDevice, devices);
    }

    public synchronized void setDevices(PlayFiDevice2 primaryDevice, List<PlayFiDevice2> devices) {
        selectedDevice = primaryDevice;
        availableDevices = devices;
    }

    public synchronized PlayFiDevice2 getSelectedDevice() {
        return selectedDevice;
    }

    public synchronized List<PlayFiDevice2> getAvailableDevices() {
        return availableDevices;
    }

    public synchronized String getNewMusicTab() {
        return newMusicTab;
    }

    public synchronized void setNewMusicTab(String newMusicTab) {
        this.newMusicTab = newMusicTab;
    }

    /** The search history, opened on first use. */
    public synchronized SearchHistoryStore getSearchHistoryDatabase(Context context) {
        if (searchHistoryStore == null) {
            searchHistoryStore = new SearchHistoryStore(context.getApplicationContext());
            searchHistoryStore.openDatabase();
        }
        return searchHistoryStore;
    }

    /** Adds the query to the search history once a screen has bound the helper. */
    public synchronized void saveSearchQuery(String query) {
        if (searchHistoryStore != null) {
            searchHistoryStore.addSearchTerm(query);
        }
    }

    /** The favourites of the track context menu: add or remove by the menu item's text. */
    public FavoriteManager getContextMenu(Context context) {
        return new FavoriteManager(context);
    }
}
