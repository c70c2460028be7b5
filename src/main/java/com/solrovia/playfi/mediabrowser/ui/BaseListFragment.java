/*
 * Base of the media browser's paged song lists (the Songs and Podcasts tabs): a page of this
 * device's songs is loaded at a time by the subclass's loader task class, which gets the library,
 * the page, the list's settings and the actions to broadcast through its WidgetCallback setters.
 * Each loaded page goes to processLoadResult and then to the incremental load listener, so that a
 * queue played from the list grows with the pages that arrive later.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.library.MediaLibrary;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.WidgetCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends AbstractListFragment {

    /** The library: the songs' source and the category that the local queue plays from. */
    protected MediaLibrary trackController;
    protected PlayerManager playbackController;
    protected ApplicationSingleton zoneProvider;
    protected PlayFiController networkMonitor;
    /** Whether the first page was asked for since the list was last reset. */
    protected boolean loaderStarted;
    protected int loaderId;

    private final ArrayList<Song> tracks = new ArrayList<>();
    private boolean dataLoaded;
    private RuntimePermissionsHelper permissionsHelper;

    protected abstract Class<? extends WidgetCallback> getLoaderTaskClass();

    protected abstract MediaCategory getMediaCategory();

    /** The name of this list as the play source of a queue started from it. */
    protected abstract String getSourceTag();

    /** @return the object that the loader task reads the songs from */
    protected abstract Object getTrackController();

    /** @return the settings that the loader task gets through onDataChanged */
    protected abstract Object getListConfig();

    /** A page of the list arrived. @return the number of songs that it brought */
    protected abstract int processLoadResult(Intent resultIntent);

    protected abstract AsyncTaskExecutorService.IncrementalLoadListener getIncrementalLoadListener();

    protected boolean isShuffleSupported() {
        return false;
    }

    protected boolean isIndexSupported() {
        return false;
    }

    protected boolean isTabVisible() {
        return isMenuVisibleForLoad();
    }

    protected boolean isMenuVisibleForLoad() {
        return true;
    }

    /** The search that the list is filtered by, null for the whole list. */
    protected String getDefaultQuery() {
        return null;
    }

    /** Pull to refresh: the list is loaded again. */
    public void onRefresh() {
        reloadTracks();
    }

    /** @return whether the row can't be played */
    protected boolean isItemDisabled(ListItem listItem, int position) {
        return false;
    }

    protected boolean onMenuItemClicked(PopupMenu popupMenu, MenuItem item, ListItem listItem, int position) {
        return false;
    }

    @Override
    protected boolean onPopupItemSelected(PopupMenu popup, MenuItem item, ListItem listItem, int position) {
        return onMenuItemClicked(popup, item, listItem, position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        trackController = MediaLibrary.getInstance();
        playbackController = PlayerManager.getInstance();
        zoneProvider = ApplicationSingleton.getInstance();
        networkMonitor = PlayFiController.getInstance();
        permissionsHelper = new RuntimePermissionsHelper(this, "android.permission.WRITE_EXTERNAL_STORAGE",
                new ListPermissionCallbacks(this), true, getSourceTag());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public RuntimePermissionsHelper getPermissionsHelper() {
        return permissionsHelper;
    }

    public MediaCategory getCategory() {
        return getMediaCategory();
    }

    protected Context getDialogContext() {
        return getThemedContext();
    }

    @Override
    protected String getTitle() {
        CharSequence title = super.getTitle();
        return title != null ? title.toString() : getSourceTag();
    }

    public ArrayList<Song> getTracks() {
        return tracks;
    }

    protected void addTracks(ArrayList<Song> list) {
        if (list != null) {
            tracks.addAll(list);
        }
        dataLoaded = true;
    }

    protected void replaceTracks(ArrayList<Song> list) {
        tracks.clear();
        addTracks(list);
    }

    /** @return whether a page of the list was loaded */
    protected boolean isDataLoaded() {
        return dataLoaded;
    }

    /** @return whether the page that is loading adds to the loaded ones (a page after the first) */
    protected boolean isIncrementalLoad() {
        return offset > 0;
    }

    /** Loads the list; with reset the loaded pages are dropped first. */
    protected void loadTracks(boolean reset) {
        if (reset) {
            loaderStarted = false;
        }
        startLoading();
    }

    protected void reloadTracks() {
        loaderStarted = false;
        tracks.clear();
        dataLoaded = false;
        startLoading();
    }

    /** Starts loading the list from its first page. */
    public void startLoading() {
        startLoader(loaderId, getPageSize());
    }

    /** Loads the pages of the list, pageSize songs at a time, from the first. */
    protected void startLoader(int id, int pageSize) {
        loaderId = id;
        loaderStarted = true;
        reloadPage();
    }

    /** Shows the loaded songs again, e.g. to mark the one that plays. */
    protected void refreshList() {
        notifyItemsChanged(true);
    }

    @Override
    protected Object getAdapterData() {
        return dataLoaded ? tracks : null;
    }

    @Override
    protected List<ListItem> buildListItems(Object object) {
        List<ListItem> items = createListItems(object);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setDisabled(isItemDisabled(items.get(i), i));
        }
        return items;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        WidgetCallback loader;
        try {
            loader = getLoaderTaskClass().newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("can't create the loader of " + getSourceTag(), e);
        }
        loader.onItemIdChanged(limit);
        loader.onCountChanged(offset);
        loader.onItemSelected(getTrackController());
        loader.onEventReceived(getBroadcastManager());
        loader.onMessageChanged(getSuccessAction());
        loader.onTitleChanged(getFailAction());
        loader.onDataChanged(getListConfig());
        return (BackgroundTask2<Void, Void, ?>) loader;
    }

    @Override
    protected int loadResultsFromIntent(Intent intent) {
        int count = processLoadResult(intent);
        AsyncTaskExecutorService.IncrementalLoadListener listener = getIncrementalLoadListener();
        if (listener != null) {
            listener.onIncrementalLoadSuccess(getSourceTag(), intent.getSerializableExtra("ResultSet"), intent,
                    intent.getBooleanExtra("NoMoreData", true));
        }
        return count;
    }

    /** The outcome of the storage permission: a grant loads the list, a refusal closes the screen's activity. */
    private static final class ListPermissionCallbacks implements com.solrovia.playfi.widget.RuntimePermissionsListener {
        private final BaseListFragment fragment;

        ListPermissionCallbacks(BaseListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPermissionsGranted() {
            if (fragment.isReadyToLoad()) {
                fragment.reloadTracks();
            }
        }

        @Override
        public void onPermissionsDenied() {
            close();
        }

        @Override
        public void onRationaleCanceled() {
            close();
        }

        private void close() {
            android.app.Activity activity = fragment.getActivity();
            if (activity != null) {
                android.widget.Toast.makeText(activity.getApplicationContext(),
                        com.dish.playfi.R.string.Runtime_Permission_Denied, android.widget.Toast.LENGTH_SHORT).show();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
