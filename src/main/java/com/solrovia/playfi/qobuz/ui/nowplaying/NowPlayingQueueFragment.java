/*
 * Shows the current play queue as a track list built on AbsTracksFragment. The overrides supply
 * broadcast action names, a log tag, the list type, the title and the track source, and
 * fetchTracks returns the session's queue. The fragment also listens for the SDK's
 * queue-tracks-downloaded action through a QueueTracksReceiver. That receiver is registered each
 * time the view is created and unregistered when the fragment pauses.
 */
package com.solrovia.playfi.qobuz.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

public class NowPlayingQueueFragment extends AbsTracksFragment {

    private BroadcastReceiver queueReceiver;

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qobuz.now_playing_queue_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.now_playing_queue_success";
    }

    @Override
    protected String getLogTag() {
        return "NowPlayingQueueFragment";
    }

    @Override
    public TrackDataSet fetchTracks(QobuzSession session, int loadOffset, int limitSize, Object extra) {
        // Offset, limit and extra are ignored, so every page request gets the session's whole
        // queue.
        return session.getQueueTracks();
    }

    @Override
    protected ListType getListType() {
        return ListType.TYPE_NOW_PLAYING_QUEUE;
    }

    @Override
    protected int getDefaultImageResId() {
        return R.menu.qobuz_now_playing_queue_track_menu;
    }

    @Override
    protected boolean isTrackMenuEnabled() {
        return true;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Play_Queue);
    }

    @Override
    protected TrackSource getTrackSource() {
        return TrackSource.QUEUE;
    }

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View v = super.createView(context, parent, savedInstanceState);
        IntentFilter queueSuccess = new IntentFilter();
        queueSuccess.addAction("com.solrovia.playfi.sdk.qobuz.now_playing_queue_tracks_downloaded");
        // The field keeps this instance so that onPause unregisters the same object that is
        // registered here.
        queueReceiver = new QueueTracksReceiver(this);
        getBroadcastManager().registerReceiver(queueReceiver, queueSuccess);
        return v;
    }
    @Override
    public void onPause() {
        // Unregistering happens on pause, but registering happens only in createView, so the
        // receiver is only active again after the view is recreated.
        getBroadcastManager().unregisterReceiver(queueReceiver);
        super.onPause();
    }
}
