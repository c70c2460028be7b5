/*
 * Shows the user's favorite artists as the first page of the My Music pager, with the artist list
 * base class fetching them through jukeManager.getArtists. onCreateView registers an
 * ArtistsChangeReceiver for favorite album and track broadcasts. onDestroyView unregisters it
 * before the base teardown, so the receiver lives only while the view does. Pager refreshes and
 * receiver broadcasts both reload by clearing artistData and calling reloadData.
 */
package com.solrovia.playfi.juke.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.browse.ArtistListFragment;
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.sdk.juke.ArtistDataSet;
import com.solrovia.playfi.sdk.juke.JukeException;

/**
 * This class displays a list of Favorite Artists.
 */
public class ArtistsTabFragment extends ArtistListFragment implements Refreshable {

    /**
     * Holds the registered receiver so onDestroyView can unregister the same instance.
     */
    private BroadcastReceiver artistsReceiver;

    @Override
    public void onDestroyView() {
        getBroadcastManager().unregisterReceiver(artistsReceiver);
        super.onDestroyView();
    }

    @Override
    protected ArtistDataSet fetchArtists(int offset, int limit) throws JukeException {
        // Offset and limit go unchanged to jukeManager.getArtists.
        return jukeManager.getArtists(offset, limit);
    }

    @Override
    public void refresh() {
        if (JukeSingleton.getInstance().getPlayerHelper().isCurrentFragment("MyMusicArtistFragment")) {
            // Only a list that already holds data is reloaded; with artistData null the call does
            // nothing. Unlike the albums tab, no other open fragments are refreshed.
            if (artistData != null) {
                artistData = null;
                reloadData();
            }
        }
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(context, container, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.update_favorite_albums");
        intentFilter.addAction("com.solrovia.playfi.update_favorite_tracks");
        artistsReceiver = new ArtistsChangeReceiver(this);
        getBroadcastManager().registerReceiver(artistsReceiver, intentFilter);
        return view;
    }

    @Override
    protected boolean canShuffle() {
        return true;
    }

    @Override
    protected boolean isFavorite() {
        return true;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.juke.ui.mymusic.artist_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.ui.mymusic.artist_success";
    }

    @Override
    protected String getFragmentName() {
        return "JukeMyMusicArtistTabFragment";
    }
}
