/*
 * Shows the current Rhapsody play queue as a selectable, paginated track list built on the shared
 * tracks base. Each time it resumes, it requests its own removal if no track is playing or the
 * zone's source is not Rhapsody tracks. A receiver created with the view listens for queue
 * track-removed broadcasts and passes them to QueueTrackRemovedReceiver, which holds this
 * fragment.
 */
package com.solrovia.playfi.rhapsody.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.ContentType;
import com.solrovia.playfi.rhapsody.ui.userlibrary.BaseTracksFragment;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;

public class NowPlayingQueueFragment extends BaseTracksFragment {
    /**
     * Created and registered in onCreateView and unregistered in onPause.
     */
    private BroadcastReceiver queueReceiver;

    @Override
    public void onPause() {
        // Unregister for broadcasts
        getLocalBroadcastManager().unregisterReceiver(queueReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Leave the queue when no track is playing or the source is not Rhapsody tracks
        if (rhapsodyController.getCurrentTrack() == null || PlayerManager.getInstance().getPlaybackSource(playerSession.getCurrentZone()) !=
                PlaybackSource.RHAPSODY_TRACK) {
            // The fragment does not remove itself. It broadcasts the pop action and leaves the
            // removal to whatever listens for it, and it sends this only after the base resume has
            // run.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.rhapsody.pop_now_playing_queue_fragment");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected ListType getListType() {
        return ListType.TYPE_QUEUE;
    }

    @Override
    protected ContentType getSource() {
        return ContentType.QUEUE;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Queue);
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(context, container, savedInstanceState);

        IntentFilter queueFilter = new IntentFilter();

        // Track-removed events are the only action this filter accepts.
        queueFilter.addAction("com.solrovia.playfi.rhapsody.now_playing_queue_track_removed");

        // Create a new BroadcastReceiver to handle the broadcasted values
        queueReceiver = new QueueTrackRemovedReceiver(this);

        // Register broadcast intent
        getLocalBroadcastManager().registerReceiver(queueReceiver, queueFilter);

        return result;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.rhapsody_queue_track_list_item_menu;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.rhapsody.now_playing_queue_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.now_playing_queue_tracks_success";
    }

    @Override
    protected String getLogTag() {
        return "RhapsodyNowPlayingQueueFragment";
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

    @Override
    protected int getInitialPosition() {
        return -1;
    }

    @Override
    protected boolean isPaginated() {
        return true;
    }
}
