/*
 * Shows the Deezer play queue as a track list in playlist mode with a header. It is loaded through
 * the QUEUE data loader with an empty container id, type and name. While its view exists, it
 * listens on the local broadcast manager for the queue-tracks-loaded action through a
 * QueueTracksReceiver built with this fragment. The receiver is registered in onCreateView and
 * removed in onDestroyView, so those two must stay paired. Load results are announced under this
 * fragment's own success and fail action strings.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.deezer.ui.DeezerContainerType;
import com.solrovia.playfi.deezer.ui.browse.AbstractTrackListFragment;
import com.solrovia.playfi.sdk.player.ContentType;

/**
 * Play Queue fragment for Deezer to display the queue.
 */
public class NowPlayingQueueFragment extends AbstractTrackListFragment {

    /**
     * A new receiver is created for each view and kept so that onDestroyView unregisters that same
     * instance.
     */
    private BroadcastReceiver queueReceiver;

    @Override
    protected CharSequence getTitle() {
        return getString(com.dish.playfi.R.string.Tidal_Play_Queue);
    }

    @Override
    protected ListType getListType() {
        return ListType.TYPE_NORMAL;
    }

    @Override
    protected String getFragmentTag() {
        return "DeezerNowPlayingQueueFragment";
    }

    @Override
    protected View onCreateView(Context context, ViewGroup view, Bundle savedInstanceState) {
        View v = super.onCreateView(context, view, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.sdk.deezer.now_playing_queue_tracks_loaded");

        queueReceiver = new QueueTracksReceiver(this);
        // Each onCreateView registers a fresh receiver, matching the single unregister in
        // onDestroyView.
        getBroadcastManager().registerReceiver(queueReceiver, filter);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the base view teardown; there is no null check, so this relies on
        // onCreateView having run.
        getBroadcastManager().unregisterReceiver(queueReceiver);

        super.onDestroyView();
    }

    @Override
    protected ContentType getPlaybackInfo() {
        // Reports NO_CONTENT here, while the playlist contents screen reports PLAYLIST.
        return ContentType.NO_CONTENT;
    }

    @Override
    protected DeezerContainerType getDataLoader() {
        return DeezerContainerType.QUEUE;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.deezer.now_playing_queue_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.now_playing_queue_tracks_success";
    }

    @Override
    protected String getContainerId() {
        // The queue has no container, so its id, type and name are all empty strings.
        return "";
    }

    @Override
    protected String getContainerType() {
        return "";
    }

    @Override
    protected String getContainerName() {
        return "";
    }

    @Override
    protected int getMenuResId() {
        return com.dish.playfi.R.menu.deezer_track_menu;
    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }

    @Override
    protected boolean isPlaylistMode() {
        return true;
    }


    @Override
    protected int getThemeResId() {
        return com.dish.playfi.R.style.Theme_Deezer;
    }
}
