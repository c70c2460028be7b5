/*
 * Shows the user's favorite tracks as the third My Music page. Instead of overriding a fetch
 * method, it names MY_MUSIC as its tracks provider for the track list base class. onCreateView
 * registers a TracksChangeReceiver for favorite track and album broadcasts, and onDestroyView
 * unregisters it before the base teardown. Pager refreshes and receiver broadcasts both reload by
 * clearing trackDataSet and calling reloadData.
 */
package com.solrovia.playfi.juke.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.browse.TrackListFragment;
import com.solrovia.playfi.juke.ui.browse.TracksProviderType;
import com.solrovia.playfi.juke.ui.common.Refreshable;

/**
 * This class displays a list of Favorite Tracks.
 */
public class TracksTabFragment extends TrackListFragment implements Refreshable {

    /**
     * Kept so onDestroyView unregisters the same receiver that onCreateView registered.
     */
    private BroadcastReceiver tracksReceiver;

    @Override
    public void onDestroyView() {
        getBroadcastManager().unregisterReceiver(tracksReceiver);
        super.onDestroyView();
    }

    @Override
    protected TracksProviderType getTracksProvider() {
        return TracksProviderType.MY_MUSIC;
    }

    @Override
    public void refresh() {
        if (JukeSingleton.getInstance().getPlayerHelper().isCurrentFragment("MyMusicTracksFragment")) {
            // Only a list that holds data is cleared and reloaded. With trackDataSet null the call
            // does nothing, and no other fragments are refreshed.
            if (trackDataSet != null) {
                trackDataSet = null;
                reloadData();
            }
        }
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered only after the base view is built, and each new view
        // registers a fresh receiver.
        View view = super.onCreateView(context, container, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.update_favorite_tracks");
        intentFilter.addAction("com.solrovia.playfi.update_favorite_albums");
        tracksReceiver = new TracksChangeReceiver(this);
        getBroadcastManager().registerReceiver(tracksReceiver, intentFilter);
        return view;
    }

    @Override
    protected boolean shouldShowShuffle() {
        return true;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.juke.my_music_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.my_music_tracks_success";
    }

    @Override
    protected String getFragmentName() {
        return "JukeMyMusicTracksFragment";
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }
}
