/*
 * Configures the podcasts tab of the local media browser on top of AbstractTrackListFragment, with
 * shuffle and index both turned off. It supplies the tab's broadcast action names, the empty-view
 * text and AsyncLoaderTask as the loader type. Before it runs, the task receives its inputs
 * through WidgetCallback methods. It then fetches one page of podcasts off the main thread through
 * loadPodcasts. Finally it broadcasts the page, together with an end-of-data flag, on the success
 * action.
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

public class PodcastsFragment extends AbstractTrackListFragment {

    @NonNull
    @Override
    protected String getScreenName() {
        return "MediaPodcastsFragment";
    }

    @NonNull
    @Override
    protected String getSourceTag() {
        return "com.solrovia.playfi.mediabrowser.PodcastsFragment";
    }

    @NonNull
    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.podcasts_load_fail";
    }

    @NonNull
    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.podcasts_load_success";
    }

    @NonNull
    @Override
    protected MediaCategory getMediaCategory() {
        return MediaCategory.PODCASTS;
    }

    @Override
    protected boolean isShuffleSupported() {
        return false;
    }

    @Override
    protected boolean isIndexSupported() {
        return false;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        final View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_podcasts_are_loaded_on_this_device);
        return emptyView;
    }

    @NonNull
    @Override
    protected Class<? extends WidgetCallback> getLoaderTaskClass() {
        // The loader type is returned as a Class, so its inputs can only arrive through the
        // WidgetCallback methods below.
        return AsyncLoaderTask.class;
    }

    /**
     * The callback names do not match what they set. onCountChanged sets the offset,
     * onItemIdChanged the page size, onTitleChanged the fail action and onMessageChanged the
     * success action. All of them, plus onItemSelected and onEventReceived, must run before
     * execution, or the load and the broadcast hit null fields.
     */
    public static class AsyncLoaderTask extends BackgroundTask<Void, Void, Boolean> implements WidgetCallback {

        private MediaLibrary source;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager listener;
        private String successAction;
        private String failAction;
        private int offset;
        private int limit;
        /**
         * getPodcasts fills this with the total number of podcasts. onPostExecute reads it on the
         * main thread after the background work has written it.
         */
        private final AtomicInteger totalCount = new AtomicInteger(0);
        private ArrayList<Song> resultSet;
        private RuntimePermissionsHelper permissions;
        private boolean clearCache;
        private boolean requiresPermission;
        private String tag;

        @Override
        public void onDataChanged(@Nullable Object data) {
            // ListConfig fields are renamed on the way in. adapter becomes the permission helper,
            // shuffleEnabled becomes the flag that sets the play source, visible gates the
            // permission request, and title becomes the play-source key.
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

            // A missing permission yields an empty list rather than null, so the success path
            // still broadcasts.
            resultSet = loadPodcasts(source, offset, limit, totalCount, permissions, clearCache, requiresPermission, tag);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == Boolean.TRUE) {
                Intent updateUIIntent = new Intent();
                updateUIIntent.setAction(successAction);
                updateUIIntent.putExtra("ResultSet", resultSet);

                final int resultSize = resultSet != null ? resultSet.size() : 0;
                // The end-of-data flag is set when this page reaches the total, or when the total
                // is zero. Example: offset 40, 20 results and a total of 60 gives true; offset 0,
                // 20 results and a total of 60 gives false.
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

    protected static ArrayList<Song> loadPodcasts(MediaLibrary source, final int offset,
                                               final int numberOfItems, AtomicInteger totalCount, RuntimePermissionsHelper permissions,
                                               boolean shuffle, boolean visible, String action){
        // checkPermissions is only attempted while the tab is visible. Without permission the
        // result is an empty list, and the library and play source are not touched.
        if(permissions.hasPermissions() || (visible && permissions.checkPermissions(R.string.Runtime_Permission_Local_Media_Requirement))){
            if(shuffle){
                // The play source is set before fetching, so the shuffle flag takes effect before
                // any items load.
                MediaController.getInstance().setPlaySource(action);
            }

            return source.getPodcasts(offset, numberOfItems, totalCount);
        }
        else {
            return new ArrayList<Song>();
        }
    }
}
