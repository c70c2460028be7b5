/*
 * Base for service-bound media browser lists that keep their Song list in a ResultViewModel and
 * reload it when a content-changed broadcast arrives. ContentChangeReceiver calls back into
 * isReceiverEnabled, hasAdapter and reloadData, and PermissionCallbacks uses the same fragment to
 * handle the storage permission outcome. onAttach creates the permission helper before onCreate
 * restores its state, and onResume and onPause hand the receiver to the broadcast manager.
 * Subclasses supply the adapter, the cache key and the rule for when broadcasts may reload;
 * shouldRefreshData combines the cache time with the list contents.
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
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.library.MediaLibrary;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.viewmodel.ResultViewModel;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.RuntimePermissionsListener;
import com.solrovia.playfi.widget.ServiceBoundListFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.WidgetCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public abstract class MediaBrowserListFragment extends ServiceBoundListFragment {
    protected PlayFiController controller;
    protected PlayerManager playerManager;
    protected MediaLibrary libraryManager;
    protected ApplicationSingleton appSettings;
    private RuntimePermissionsHelper permissionRequester;

    private final IntentFilter contentChangeFilter = new IntentFilter();
    /**
     * The receiver holds this fragment, so its callbacks reach isReceiverEnabled and reloadData on
     * this instance.
     */
    private final BroadcastReceiver contentChangeReceiver = new ContentChangeReceiver(this);

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the filter call in onResume, so the two calls bracket the time the fragment
        // is in the foreground.
        getBroadcastManager().unregisterReceiver(this.contentChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter already holds the content-changed action, because onCreate runs before the
        // first onResume.
        getBroadcastManager().registerReceiver(this.contentChangeReceiver, contentChangeFilter);
    }

    @Override
    protected Object getAdapterData() {
        return ((ResultViewModel) this.viewModel).data;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ResultViewModel.class;
    }

    protected ArrayList<Song> getItems() {
        return ((ResultViewModel) this.viewModel).data;
    }

    protected RuntimePermissionsHelper getPermissionRequester() {
        return permissionRequester;
    }

    protected boolean hasItems() {
        // An empty list also counts as having items; only a null list counts as none, whereas
        // shouldRefreshData treats an empty list as needing a refresh.
        return ((ResultViewModel) this.viewModel).data != null;
    }

    protected abstract MediaCategory getCategory();

    /** Open to this package's receiver and permission callbacks, which log under this screen's tag. */
    @Override
    protected String getLogTag() {
        return super.getLogTag();
    }


    /**
     * Determines if a content-changed broadcast may reload this fragment
     * @return true if fragment can update, or false if not.
     */
    protected boolean isReceiverEnabled() {
        return isTabVisible();
    }

    /**
     * Whether data needs to be fetched, e.g. if cache timed out or if no data available.
     * @return true if data should be refreshed or false if data shouldn't be refreshed.
     */
    protected boolean shouldRefreshData() {
        // Example: with 3 items, current time 900 and cache time 1000 it returns false, and at
        // current time 1001 it returns true; a null or empty list returns true whatever the times.
        MediaController ctrl = MediaController.getInstance();
        long currentTime = ctrl.getCurrentTime();
        long cachedTime = ctrl.getCacheTime(getCacheKey());

        return ((ResultViewModel) this.viewModel).data == null || ((ResultViewModel) this.viewModel).data.size() == 0 || ((currentTime > cachedTime));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards after the superclass call; permissionRequester must already have been set by
        // onAttach.
        this.permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveViewState(Bundle outState, String tagPrefix) {
        if (getPermissionRequester() != null) {
            // Saves only the permission helper's state, because the list stays in the view model.
            getPermissionRequester().saveState(outState);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String tagPrefix) {

    }

    protected void onHandleIntent(Intent intent) {

    }

    //region Lifecycle

    @Override
    public void onAttach(Context context) {
        AppLog.log(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        this.controller = PlayFiController.getInstance();
        this.playerManager = PlayerManager.getInstance();
        this.libraryManager = MediaLibrary.getInstance();
        this.appSettings = ApplicationSingleton.getInstance();
        // The callbacks are built here so that a denial can close the host activity and a grant
        // can reload the list.
        RuntimePermissionsListener permissionCallbacks = new PermissionCallbacks(this);
        // Created in onAttach so that it exists when onCreate restores the saved permission state.
        this.permissionRequester = new RuntimePermissionsHelper(this, "android.permission.WRITE_EXTERNAL_STORAGE", permissionCallbacks, true, "com.solrovia.playfi.mediabrowser.AbsMediaBrowserAdapterFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore runs only on recreation, that is, when savedInstanceState is non-null.
        if (this.permissionRequester != null && savedInstanceState != null) {
            this.permissionRequester.restoreState(savedInstanceState);
        }

        // Needed broadcasts for data changes
        this.contentChangeFilter.addAction("com.solrovia.playfi.mediabrowser.action.media_browser_content_changed");
    }

    /**
     * Returns the cache key to look up this fragment's cache time in {@link com.solrovia.playfi.media.MediaController}
     * @return the cache key
     */
    protected String getCacheKey() {
        return getFragmentName();
    }

    //endregion Lifecycle

    //region Data Loading

    protected void addItems(ArrayList<Song> items) {
        ((ResultViewModel) this.viewModel).data.addAll(items);
    }

    /**
     * Replaces the list reference, so later addItems calls append to this list; addItems needs a
     * non-null list, which hasItems checks.
     */
    protected void setItems(ArrayList<Song> items) {
        ((ResultViewModel) this.viewModel).data = items;
    }

    //endregion Data Loading

    //region Loading by the executor's task

    /** Reads the list from the library (in the background). @return null when it can't be read */
    protected abstract ArrayList<Song> loadItems();

    /** Whether this tab is the one shown. */
    /** Whether the list shows a fast-scroll section index, under the name that the indexed screens give it. */
    @Override
    protected boolean isSectionIndexerEnabled() {
        return isSectionIndexEnabled();
    }

    protected boolean isSectionIndexEnabled() {
        return false;
    }

    protected boolean isTabVisible() {
        return true;
    }

    protected RuntimePermissionsHelper getRuntimePermissionHelper() {
        return permissionRequester;
    }

    /** @return whether the list was loaded once */
    protected boolean isLoadComplete() {
        return hasItems();
    }

    protected void setLoading(boolean loading) {
        setProgressVisible(loading);
    }

    @Override
    protected Class<? extends WidgetCallback> getTaskClass() {
        return ItemsLoaderTask.class;
    }

    @Override
    protected String getTaskName() {
        return getCacheKey();
    }

    @Override
    protected Object getTaskArgument() {
        return getBroadcastManager();
    }

    @Override
    protected AsyncTaskExecutorService.IncrementalLoadListener getTaskListener() {
        return null;
    }

    @Override
    protected Object getTaskParam() {
        return (Callable<ArrayList<Song>>) this::loadItems;
    }

    @Override
    protected int loadResultsFromIntent(Intent intent) {
        ArrayList<Song> loaded = new ArrayList<>();
        Serializable result = intent.getSerializableExtra("ResultSet");
        if (result instanceof ArrayList) {
            for (Object item : (ArrayList<?>) result) {
                if (item instanceof Song) {
                    loaded.add((Song) item);
                }
            }
        }
        setItems(loaded);
        MediaController.getInstance().notifyLoaded(getCacheKey());
        return loaded.size();
    }

    /**
     * Reads a group tab's list: the list's loadItems (the task's data source) runs in the
     * background and the list is broadcast, as a single page, with the screen's success action.
     */
    public static class ItemsLoaderTask extends BackgroundTask<Void, Void, ArrayList<Song>> implements WidgetCallback {
        private Callable<ArrayList<Song>> source;
        private LocalBroadcastManager broadcaster;
        private String successAction;

        @Override
        public void onTitleChanged(String title) {
        }

        @Override
        public void onMessageChanged(String action) {
            successAction = action;
        }

        @Override
        public void onDataChanged(Object dataSet) {
            if (dataSet instanceof LocalBroadcastManager) {
                broadcaster = (LocalBroadcastManager) dataSet;
            }
        }

        @Override
        public void onEventReceived(LocalBroadcastManager broadcastManager) {
            broadcaster = broadcastManager;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onItemSelected(Object item) {
            source = (Callable<ArrayList<Song>>) item;
        }

        @Override
        public void onCountChanged(int newCount) {
        }

        @Override
        public void onItemIdChanged(int id) {
        }

        @Override
        protected ArrayList<Song> doInBackground(Void... params) {
            try {
                return source.call();
            } catch (Exception e) {
                AppLog.warn("ItemsLoaderTask", "list not read: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Song> result) {
            Intent intent = new Intent(successAction);
            intent.putExtra("ResultSet", result != null ? result : new ArrayList<Song>());
            intent.putExtra("NoMoreData", true);
            broadcaster.sendBroadcast(intent);
        }
    }

    //endregion

    @Override
    protected int getEmptyResId() {
        return R.string.No_More_Data;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }
}
