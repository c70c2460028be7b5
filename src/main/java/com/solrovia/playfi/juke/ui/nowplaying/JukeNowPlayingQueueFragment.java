/*
 * Shows the Juke play queue as a track list by configuring the shared track-list screen with the
 * queue list type, provider, broadcast actions, menu and theme. Each time its view is built, it
 * registers a TracksLoadedReceiver for the queue-loaded broadcast. That receiver takes a fresh
 * data set from the Juke manager and replaces the list items. The receiver is removed in onPause,
 * and the queue menu item broadcasts a request to pop this screen.
 */
package com.solrovia.playfi.juke.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.browse.TrackListFragment;
import com.solrovia.playfi.juke.ui.browse.TracksProviderType;

/**
 * This class is the Juke specific Now Playing Queue screen.
 */
public class JukeNowPlayingQueueFragment extends TrackListFragment {

    /**
     * Replaced by a new instance on each onCreateView; onPause unregisters whichever instance was
     * registered last.
     */
    private BroadcastReceiver tracksLoadedReceiver;

    @Override
    public void onPause() {
        getBroadcastManager().unregisterReceiver(tracksLoadedReceiver);
        super.onPause();
    }

    @Override
    protected TrackListType getListType() {
        return TrackListType.TYPE_QUEUE;
    }

    @Override
    protected String getLogTag() {
        return "JukeNowPlayingQueueFragment";
    }

    @Override
    protected TracksProviderType getTracksProvider() {
        return TracksProviderType.QUEUE;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.juke.now_playing_queue_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.now_playing_queue_tracks_success";
    }

    @Override
    protected boolean isQueueEnabled() {
        return true;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.juke_queue_menu;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Tidal_Play_Queue);
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Juke;
    }

    @Override
    protected boolean isAutoRefresh() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the queue item counts as handled; every other item takes the base
        // class result.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_queue:

                Intent intent = new Intent();
                // Pairs with the now_playing_queue broadcast that the now-playing screen sends for
                // the same menu id: it is the same button making the opposite request.
                intent.setAction("com.solrovia.playfi.pop_now_playing_queue");
                getBroadcastManager().sendBroadcast(intent);
                break;
            default: {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first, and only then is the receiver registered, so queue-loaded
        // broadcasts update a screen that already exists.
        View parentView = super.onCreateView(context, container, savedInstanceState);

        // Register a broadcast receiver for the queue tracks loaded action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.sdk.juke.now_playing_queue_queue_tracks_loaded");
        tracksLoadedReceiver = new TracksLoadedReceiver(this);
        getBroadcastManager().registerReceiver(tracksLoadedReceiver, intentFilter);

        return parentView;
    }
}
