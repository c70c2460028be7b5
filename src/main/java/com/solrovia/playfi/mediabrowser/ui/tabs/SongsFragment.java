/*
 * Configures the songs tab of the local media browser on top of AbstractTrackListFragment, with
 * shuffle and index both turned on. It supplies the tab's broadcast action names, the empty-view
 * text, the tab visibility and AsyncLoaderTask as the loader type. Before it runs, the task
 * receives its inputs through WidgetCallback methods. It then fetches one page of songs off the
 * main thread through loadSongs. Finally it broadcasts the page, together with an end-of-data
 * flag, on the success action.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dish.playfi.R;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.mediabrowser.ui.AbstractTrackListFragment;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.library.MediaLibrary;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.WidgetCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SongsFragment extends AbstractTrackListFragment {

    @NonNull
    @Override
    protected String getScreenName() {
        return "MediaSongsFragment";
    }

    @NonNull
    @Override
    protected String getSourceTag() {
        return "com.solrovia.playfi.mediabrowser.SongsFragment";
    }

    @NonNull
    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.songs_load_fail";
    }

    @NonNull
    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.songs_load_success";
    }

    @NonNull
    @Override
    protected MediaCategory getMediaCategory() {
        return MediaCategory.SONGS;
    }

    @Override
    protected boolean isShuffleSupported() {
        return true;
    }

    @Override
    protected boolean isIndexSupported() {
        return true;
    }

    @Override
    protected boolean isTabVisible() {
        // Visibility comes from the menuVisible flag rather than from a field declared in this
        // class.
        return menuVisible;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        final View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_songs_are_loaded_on_this_device);
        return emptyView;
    }

    @NonNull
    @Override
    protected Class<? extends WidgetCallback> getLoaderTaskClass() {
        return AsyncLoaderTask.class;
    }

    /**
     * The callbacks set fields whose names do not match. onCountChanged sets the offset,
     * onItemIdChanged the page size, onTitleChanged the fail action and onMessageChanged the
     * success action. All of them, plus onItemSelected and onEventReceived, must be called before
     * the task executes.
     */
    public static class AsyncLoaderTask extends BackgroundTask<Void, Void, Boolean> implements WidgetCallback {

        private MediaLibrary source;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager listener;
        private String successAction;
        private String failAction;
        private int offset;
        private int limit;
        /**
         * getSongs fills this with the total song count in the background. onPostExecute reads it
         * afterwards on the main thread.
         */
        private final AtomicInteger totalCount = new AtomicInteger(0);
        private ArrayList<Song> resultSet;
        private RuntimePermissionsHelper permissions;
        private boolean clearCache;
        private boolean requiresPermission;
        private String tag;

        @Override
        public void onDataChanged(@Nullable Object data) {
            // The config is cast without a check, so data must be a ListConfig. Its shuffleEnabled
            // flag ends up deciding whether the play source is set.
            ListConfig list = (ListConfig) data;
            permissions = list.adapter;
            clearCache = list.shuffleEnabled;
            requiresPermission = list.visible;
            tag = list.title;
        }

        @Override
        public void onItemSelected(@Nullable Object callbackItem) {
            source = (MediaLibrary) callbackItem;
        }

        @Override
        public void onEventReceived(@NonNull androidx.localbroadcastmanager.content.LocalBroadcastManager callbackItem) {
            listener = callbackItem;
        }

        @Override
        public void onCountChanged(int callbackItem) {
            offset = callbackItem;
        }

        @Override
        public void onItemIdChanged(int callbackItem) {
            limit = callbackItem;
        }

        @Override
        public void onTitleChanged(@NonNull String callbackItem) {
            failAction = callbackItem;
        }

        @Override
        public void onMessageChanged(@NonNull String callbackItem) {
            successAction = callbackItem;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // A missing permission gives an empty list, so the success path still runs and reports
            // end of data.
            resultSet = loadSongs(source, offset, limit, totalCount, permissions, clearCache, requiresPermission, tag);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == Boolean.TRUE) {
                Intent updateUIIntent = new Intent();
                updateUIIntent.setAction(successAction);
                updateUIIntent.putExtra("ResultSet", resultSet);

                final int resultSize = resultSet != null ? resultSet.size() : 0;
                // Example: offset 100, 50 results and a total of 150 gives NoMoreData true. A
                // total of 0 gives true no matter what was returned.
                updateUIIntent.putExtra("NoMoreData",resultSize + offset == totalCount.get() || totalCount.get() == 0);
                listener.sendBroadcast(updateUIIntent);
            }
            else {

                Intent updateUIIntent = new Intent();
                updateUIIntent.setAction(failAction);
                listener.sendBroadcast(updateUIIntent);
            }
        }
    }

    private static ArrayList<Song> loadSongs(MediaLibrary source, final int offset, final int numberOfItems, AtomicInteger totalCount, RuntimePermissionsHelper permissions, boolean shuffle, boolean visible, String action){

        // The short-circuit means checkPermissions is only called while the tab is visible.
        // Without permission the result is an empty list, not null.
        if (permissions.hasPermissions() || (visible && permissions.checkPermissions(R.string.Runtime_Permission_Local_Media_Requirement))) {
            if(shuffle){
                // In shuffle mode the play source is set to the given key before the page is
                // fetched.
                MediaController.getInstance().setPlaySource(action);
            }

            return source.getSongs(offset, numberOfItems, totalCount);
        } else {
            return new ArrayList<Song>();
        }
    }
}
