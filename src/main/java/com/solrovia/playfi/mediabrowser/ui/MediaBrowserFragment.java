/*
 * Base for media browser list screens that load a whole list of Song items through the abstract
 * fetchItems and keep it in a ResultViewModel. createLoadTask makes a LoadContentTask, which calls
 * fetchItems and sends the list out as a broadcast intent; loadResultsFromIntent then unpacks that
 * intent into the view model. onAttach sets up the shared singletons and a storage permission
 * helper. The helper's state is restored in onCreate and saved in onSaveViewState, and the content
 * receiver is handed to the broadcast manager on resume and again on pause.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.media.library.MediaLibrary;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.viewmodel.ResultViewModel;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.RuntimePermissionsListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaBrowserFragment extends AbstractListFragment{
    protected PlayFiController controller;
    public PlayerManager playerManager;
    public MediaLibrary libraryManager;
    public ApplicationSingleton appSettings;
    private RuntimePermissionsHelper permissionRequester;

    /**
     * Holds only the content-changed action, which onCreate adds; onResume runs after onCreate, so
     * the filter is complete the first time it is used.
     */
    private final IntentFilter contentChangeFilter = new IntentFilter();
    private final BroadcastReceiver contentChangeReceiver = new LegacyContentChangeReceiver(this);

    /**
     * Loads the whole list in one step, because the limit and offset given to createLoadTask never
     * reach this task.
     */
    private class LoadContentTask extends BackgroundTask<Void, Void, Boolean> {
        private ArrayList<Song> items;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Kept in a field so that onPostExecute can put the same list into the broadcast.
            this.items = fetchItems();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == Boolean.TRUE) {
                Intent intent = new Intent();
                intent.setAction(getLoadSuccessAction());
                // "ResultSet" is the key that loadResultsFromIntent reads back, and NoMoreData set
                // to true marks this single result as the last page.
                intent.putExtra("ResultSet", this.items);
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailAction());
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected Object getAdapterData() {
        return ((ResultViewModel) this.viewModel).data;
    }

    public ArrayList<Song> getItems() {
        return ((ResultViewModel) this.viewModel).data;
    }

    public RuntimePermissionsHelper getPermissionRequester() {
        return permissionRequester;
    }

    // Whether data needs to be fetched, e.g. if cache timed out or if no data available.
    protected boolean shouldRefreshData() {
        // Example: with 12 items, current time 5000 and cache time 4000 it returns true; with
        // cache time 6000 it returns false; a null or empty list returns true whatever the times.
        MediaController ctrl = MediaController.getInstance();
        long currentTime = ctrl.getCurrentTime();
        long cachedTime = ctrl.getCacheTime(getCacheKey());

        return ((ResultViewModel) this.viewModel).data == null || ((ResultViewModel) this.viewModel).data.size() == 0 || ((currentTime > cachedTime));
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ResultViewModel.class;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionRequester is only created in onAttach, so this forwarding needs the fragment
        // to have been attached first.
        this.permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int limit, int offset) {
        // limit and offset are ignored, so every load is a fresh LoadContentTask that fetches the
        // full list.
        return new LoadContentTask();
    }

    @Override
    public void onAttach(Context context) {
        AppLog.log(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        // These fields are filled on every attach, so subclasses can use them from onCreate
        // onward.
        this.controller = PlayFiController.getInstance();
        this.playerManager = PlayerManager.getInstance();
        this.libraryManager = MediaLibrary.getInstance();
        this.appSettings = ApplicationSingleton.getInstance();

        RuntimePermissionsListener legacyPermissionCallbacks = new LegacyPermissionCallbacks(this);
        // The helper asks for external storage write access and reports the outcome to
        // LegacyPermissionCallbacks; it must exist before onCreate so that saved permission state
        // can be restored there.
        this.permissionRequester = new RuntimePermissionsHelper(this, "android.permission.WRITE_EXTERNAL_STORAGE", legacyPermissionCallbacks, true, "com.solrovia.playfi.mediabrowser.AbsMediaBrowserAdapterFragment");
    }

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is restored only when the fragment is being recreated; the null check covers a
        // fragment that never went through onAttach.
        if (this.permissionRequester != null && savedInstanceState != null) {
            this.permissionRequester.restoreState(savedInstanceState);
        }

        // Needed broadcasts for data changes
        this.contentChangeFilter.addAction("com.solrovia.playfi.mediabrowser.action.media_browser_content_changed");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the two-argument call in onResume, so the two calls bracket the time the
        // fragment is in the foreground.
        getBroadcastManager().unregisterReceiver(this.contentChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getBroadcastManager().registerReceiver(this.contentChangeReceiver, contentChangeFilter);
        reloadIfReady();
    }

    @Override
    protected void onSaveViewState(Bundle outState, String tagPrefix) {
        // Only the permission helper's state is saved, because the list itself lives in the view
        // model.
        if (getPermissionRequester() != null) {
            getPermissionRequester().saveState(outState);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String tagPrefix) {

    }
    //endregion Lifecycle

    //region Data Loading

    //region Load Data from Lower Layer

    protected ArrayList<Song> fetchItems() {
        return fetchQueueSongs();
    }

    /** The name that the queue screen gives {@link #fetchItems()}. */
    protected ArrayList<Song> fetchQueueSongs() {
        return loadItems();
    }

    /** The name that some screens give {@link #fetchItems()}: reads the list (in the background), null when it can't be read. */
    protected ArrayList<Song> loadItems() {
        return null;
    }

    protected void setItems(ArrayList<Song> items) {
        ((ResultViewModel) this.viewModel).data = items;
    }

    @Override
    protected int loadResultsFromIntent(Intent intent) {
        ArrayList<Song> items = new ArrayList<>();
        // Only Song elements are copied: a missing extra or a value that is not an ArrayList gives
        // an empty list, and [Song, String, Song] gives two items.
        Serializable obj = intent.getSerializableExtra("ResultSet");
        if (obj instanceof ArrayList) {
            for (int i = 0; i < ((List) obj).size(); i++) {
                Object addItem = ((List) obj).get(i);
                if (addItem instanceof Song) {
                    items.add((Song) addItem);
                }
            }
        }

        ((ResultViewModel) this.viewModel).data = items;
        AppLog.log(logTag, "onLoadSuccess Size [" + ((ResultViewModel) this.viewModel).data.size() + "]");
        // Returns the number of Songs kept, for example 2 for the mixed list above; the view model
        // list was replaced, not appended to.
        return items.size();
    }

    /**
     * Every subclass gets true unless it overrides this method.
     */
    protected boolean requiresPermission() {
        return true;
    }

    //endregion Load Data from Lower Layer
    //endregion Data Loading

    protected String getCacheKey() {
        return getQueueLoaderName();
    }

    /** The key of the list that the queue screen loads (the cache key). */
    protected String getQueueLoaderName() {
        return getFragmentName();
    }

    /** The queue screen's header (what plays now) under the names that the queue screen gives its hooks. */
    @Override
    protected int getAlbumArtResource() {
        return getIconRes();
    }

    protected int getIconRes() {
        return super.getAlbumArtResource();
    }

    @Override
    protected boolean hasNowPlaying() {
        return hasContent();
    }

    protected boolean hasContent() {
        return super.hasNowPlaying();
    }

    @Override
    protected String getThumbUrl() {
        return getThumbnailUrl();
    }

    protected String getThumbnailUrl() {
        return super.getThumbUrl();
    }

    @Override
    protected String getTrackTitle() {
        return getSongName();
    }

    protected String getSongName() {
        return super.getTrackTitle();
    }

    @Override
    protected String getArtistName() {
        return getArtist();
    }

    protected String getArtist() {
        return super.getArtistName();
    }

    @Override
    protected String getAlbumName() {
        return getAlbum();
    }

    protected String getAlbum() {
        return super.getAlbumName();
    }

    @Override
    protected void onBackAction() {
        handleBack();
    }

    protected void handleBack() {
        super.onBackAction();
    }

    /** The player's event, under the name that the queue screen gives the hook. */
    @Override
    public void onPlayerEvent(com.solrovia.playfi.sdk.controller.Zone zone, com.solrovia.playfi.sdk.player.PlaybackSource source,
            com.solrovia.playfi.sdk.player.PlayerEvent event) {
        onPlaybackStateChanged(zone, source, event);
    }

    public void onPlaybackStateChanged(com.solrovia.playfi.sdk.controller.Zone zone, com.solrovia.playfi.sdk.player.PlaybackSource source,
            com.solrovia.playfi.sdk.player.PlayerEvent event) {
    }

    /** The action of a successful load under the name that the folder and genre screens give it. */
    @Override
    protected String getLoadSuccessAction() {
        return getLoadSuccessEvent();
    }

    protected String getLoadSuccessEvent() {
        return super.getLoadSuccessAction();
    }

    @Override
    protected String getLoadFailAction() {
        return getLoadFailEvent();
    }

    protected String getLoadFailEvent() {
        return super.getLoadFailAction();
    }

    /** Creates the list content; the folder screen adds its shuffle row here. */
    @Override
    protected android.view.View createContentView(Context context, android.view.ViewGroup container, Bundle savedInstanceState) {
        return createSongListView(context, container, savedInstanceState);
    }

    protected android.view.View createSongListView(Context context, android.view.ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(context, container, savedInstanceState);
    }

    protected android.view.View onCreateContentView(Context context, android.view.ViewGroup container, Bundle savedInstanceState) {
        return super.createContentView(context, container, savedInstanceState);
    }

    /** A choice of a row's popup menu, under the name that the artist screen gives the hook. */
    @Override
    protected boolean onContextMenuItemSelected(androidx.appcompat.widget.PopupMenu menu, android.view.MenuItem item, com.solrovia.playfi.widget.ListItem listItem, int position) {
        return onContextMenuItemClicked(menu, item, listItem, position);
    }

    protected boolean onContextMenuItemClicked(androidx.appcompat.widget.PopupMenu menu, android.view.MenuItem item, com.solrovia.playfi.widget.ListItem listItem, int position) {
        return false;
    }

    /** Whether the row's song is the one that plays, under the name that the artist screen gives the hook. */
    @Override
    protected boolean isEpisodePlaying(com.solrovia.playfi.widget.ListItem listItem, int position) {
        return isCurrentSongItem(listItem, position) || super.isEpisodePlaying(listItem, position);
    }

    protected boolean isCurrentSongItem(com.solrovia.playfi.widget.ListItem listItem, int position) {
        return false;
    }

    /** Whether the row's song can't be played on the current zone: the row shows disabled. */
    @Override
    protected boolean hasPlaybackError(com.solrovia.playfi.widget.ListItem listItem, int position) {
        return isItemDisabled(listItem, position);
    }

    protected boolean isItemDisabled(com.solrovia.playfi.widget.ListItem listItem, int position) {
        return isItemUnavailable(listItem, position);
    }

    protected boolean isItemUnavailable(com.solrovia.playfi.widget.ListItem listItem, int position) {
        return isItemUnplayable(listItem, position);
    }

    protected boolean isItemUnplayable(com.solrovia.playfi.widget.ListItem listItem, int position) {
        return isRemovable(listItem, position);
    }

    /** Whether the queue's row can't be played (and so may be swiped away), under the queue screen's name. */
    protected boolean isRemovable(com.solrovia.playfi.widget.ListItem listItem, int position) {
        return false;
    }

    /** Hands a request for another screen (now playing, a playlist's edit screen) to the host activity. */
    protected com.solrovia.playfi.widget.Navigator getNavigationHandler() {
        return new com.solrovia.playfi.widget.Navigator(getBroadcastManager());
    }

    /** Whether the list shows a fast-scroll section index, under the name that the indexed screens give it. */
    @Override
    protected boolean isSectionIndexerEnabled() {
        return isSectionIndexEnabled();
    }

    protected boolean isSectionIndexEnabled() {
        return false;
    }

    /** Whether the rows can be dragged to another place, under the name that the playlist editor gives the hook. */
    @Override
    protected boolean isDragEnabled() {
        return isReorderable();
    }

    protected boolean isReorderable() {
        return super.isDragEnabled();
    }

    @Override
    protected boolean isRemoveEnabled() {
        return isDeletable();
    }

    protected boolean isDeletable() {
        return super.isRemoveEnabled();
    }

    /** Whether the list starts with a shuffle row. */
    protected boolean isShuffleEnabled() {
        return false;
    }

    /** Called when the screen shows again: a screen reads its list again here when it went stale. */
    public void reloadIfReady() {
    }

    protected boolean isFragmentReady() {
        return isAdded() && getListView() != null;
    }

    protected boolean isDataStale() {
        return shouldRefreshData();
    }

    /** Reads the list from the library again. */
    protected void refreshItems() {
        reloadData();
    }

    public RuntimePermissionsHelper getPermissionChecker() {
        return getPermissionRequester();
    }

    protected void onHandleIntent(Intent intent) {

    }

    protected int getDefaultResId() {
        return 0;
    }

    @Override
    protected int getEmptyResId() {
        return R.string.No_More_Data;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }
}
