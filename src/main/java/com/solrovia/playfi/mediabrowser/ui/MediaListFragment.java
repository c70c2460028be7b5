/*
 * Base of the media browser's group tabs (artists, albums): the whole list is read from this
 * device's library by the subclass's loadItems in the background and shown at once. The list is
 * read again when it has gone stale (see MediaController's cache times) and the tab is shown.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.media.library.MediaLibrary;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaListFragment extends AbstractListFragment {

    protected MediaLibrary mediaProvider;
    protected PlayerManager playbackManager;
    protected ApplicationSingleton zoneProvider;

    private ArrayList<Song> items;
    private RuntimePermissionsHelper permissionsHelper;

    /** The key under which the list's freshness is kept, and the play source of a queue from it. */
    protected abstract String getSourceKey();

    /** Reads the list from the library (in the background). @return null when it can't be read */
    protected abstract ArrayList<Song> loadItems();

    protected abstract MediaCategory getCategory();

    /** Whether this tab is the one shown. */
    protected boolean isTabVisible() {
        return true;
    }

    /** Whether the rows play their songs when the play icon is tapped. */
    protected boolean isPlayable() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mediaProvider = MediaLibrary.getInstance();
        playbackManager = PlayerManager.getInstance();
        zoneProvider = ApplicationSingleton.getInstance();
        permissionsHelper = new RuntimePermissionsHelper(this, "android.permission.WRITE_EXTERNAL_STORAGE",
                new GroupPermissionCallbacks(), true, getSourceKey());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public RuntimePermissionsHelper getPermissionsHelper() {
        return permissionsHelper;
    }

    public ArrayList<Song> getItems() {
        return items != null ? items : new ArrayList<>();
    }

    /** @return whether the list must be read (again): never read, or stale */
    protected boolean isShuffleMode() {
        MediaController controller = MediaController.getInstance();
        return items == null || controller.getCurrentTime() > controller.getCacheTime(getSourceKey());
    }

    /** @return whether the screen can start a load now */
    protected boolean isLoadAllowed() {
        return isAdded() && getListView() != null && !isTaskRunning();
    }

    /** Reads the list from the library again. */
    protected void loadData() {
        reloadPage();
    }

    protected void setLoading(boolean loading) {
        setProgressVisible(loading);
    }

    @Override
    protected Object getAdapterData() {
        return items;
    }

    @Override
    protected List<com.solrovia.playfi.widget.ListItem> createListItems(Object object) {
        return new ArrayList<>();
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        return offset > 0 ? null : new LoadTask();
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
        items = loaded;
        MediaController.getInstance().notifyLoaded(getSourceKey());
        return loaded.size();
    }

    /** Reads the whole list and broadcasts it as the single page of the list. */
    private final class LoadTask extends BackgroundTask<Void, Void, ArrayList<Song>> {
        @Override
        protected ArrayList<Song> doInBackground(Void... params) {
            return loadItems();
        }

        @Override
        protected void onPostExecute(ArrayList<Song> result) {
            Intent intent = new Intent(getSuccessAction());
            intent.putExtra("ResultSet", result != null ? result : new ArrayList<Song>());
            intent.putExtra("NoMoreData", true);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /** A grant reads the list; a refusal closes the screen's activity. */
    private final class GroupPermissionCallbacks implements com.solrovia.playfi.widget.RuntimePermissionsListener {
        @Override
        public void onPermissionsGranted() {
            if (isLoadAllowed()) {
                loadData();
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
            android.app.Activity activity = getActivity();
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
