/*
 * Shows the Tidal play queue through the shared track-list fragment; fetchTracks returns the
 * manager's whole current track result set and ignores offset, limit and data. As its own
 * PagerListener, the fragment broadcasts a track-removed action in onPageSelected. The receiver
 * registered in createView listens for that action and a tracks-downloaded action from the SDK.
 * createView must run before onPause, which unregisters that receiver. onResume broadcasts a pop
 * request when no Tidal track is playing in the zone.
 */
package com.solrovia.playfi.tidal.ui.nowplaying;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.listeners.PagerListener;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;

/**
 * UI component for rendering the Tidal Now Playing queue.
 */
public class NowPlayingQueueFragment extends AbsTracksFragment implements PagerListener {

    /**
     * Created and registered anew in each createView call.
     */
    private BroadcastReceiver queueTrackReceiver;

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected AbsTracksFragment.ListType getListType() {
        return AbsTracksFragment.ListType.TYPE_ALBUM;
    }

    @Override
    public TrackResultSet fetchTracks(TidalManager manager, int offset, int limit, Object data) throws TidalException {
        // The whole queue comes back in one call, whatever page is requested.
        return manager.getTrackResultSet();
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Tidal_Play_Queue);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected String getLogTag() {
        return "TidalNowPlayingQueueFragment";
    }

    @Override
    protected String getFailAction() {
        // The base class is given these action names for broadcasts about failed and successful
        // track fetches.
        return "com.solrovia.playfi.tidal.now_playing_queue_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.now_playing_queue_tracks_success";
    }

    @Override
    protected boolean isNowPlayingQueue() {
        return true;
    }

    @Override
    public PagerListener createTrackFavoritesCallback() {
        // Returning this fragment makes the favorites callbacks reach onPageSelected and
        // onPageScrolled below.
        return this;
    }

    @Override
    protected int getItemMenuResId() {
        return R.menu.tidal_queue_track_list_item_menu;
    }

    @Override
    protected int getSearchMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    public void onPageSelected() {
        // Announce that a track was removed from the queue
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tidal.now_playing_queue_queue_track_removed");
        // Sent on the same broadcast manager the queue receiver listens on, so this fragment's own
        // receiver gets it too.
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onPageScrolled() {
        // no-op
    }

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View result = super.createView(context, parent, savedInstanceState);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.tidal.now_playing_queue_queue_track_removed");
        // This second action is sent from the SDK package rather than the UI.
        filter.addAction("com.solrovia.playfi.sdk.tidal.now_playing_queue_queue_tracks_downloaded");

        queueTrackReceiver = new QueueTrackReceiver(this);
        // Registration pairs with the unregister in onPause.
        getBroadcastManager().registerReceiver(queueTrackReceiver, filter);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        //
        // If there is no current track OR Tidal is not the playback source, then we need to pop
        // the Now Playing Queue off the back stack.
        //
        if (tidalManager.getCurrentTrack() == null || PlayerManager.getInstance().getPlaybackSource(appState.getZone())
                != PlaybackSource.TIDAL_MEDIA) {
            Intent intent = new Intent();
            // The fragment cannot pop itself here; it asks by broadcast for whoever hosts it to
            // remove it from the back stack.
            intent.setAction("com.solrovia.playfi.tidal.pop_now_playing_queue_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, so no queue broadcast reaches the receiver while the
        // fragment is paused.
        getBroadcastManager().unregisterReceiver(queueTrackReceiver);
        super.onPause();
    }
}
