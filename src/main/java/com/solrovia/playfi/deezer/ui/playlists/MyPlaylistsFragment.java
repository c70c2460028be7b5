/*
 * Lists the user's favourite Deezer playlists through BasePlaylistsFragment, fetching them from
 * deezerService. It can refresh in two ways: a local broadcast for the update-favorite-playlist
 * action goes to a FavoritePlaylistsReceiver holding this fragment, and onDataChanged reloads when
 * the cache manager reports that the "FavoritePlaylistsFragment" key needs a refresh. The receiver
 * exists only between onCreateView and onDestroyView.
 */
package com.solrovia.playfi.deezer.ui.playlists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.deezer.ui.DeezerRefreshListener;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.PlaylistDataSet;

/**
 * Deezer fragment to show favorite playlists.
 */
public class MyPlaylistsFragment extends BasePlaylistsFragment implements DeezerRefreshListener {

    private BroadcastReceiver playlistReceiver;

    @Override
    protected CharSequence getTitle() {
        return getString(com.dish.playfi.R.string.Playlists);
    }

    @Override
    protected PlaylistDataSet fetchPage(int pageNumber) throws DeezerException {
        // Fetches through deezerService.getMyPlaylists, which may throw DeezerException back to
        // the base class.
        return deezerService.getMyPlaylists();
    }

    @Override
    protected View onCreateView(Context context, ViewGroup view, Bundle savedInstanceState) {
        View v = super.onCreateView(context, view, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.deezer.update_favorite_playlist");

        // The receiver is given this fragment so it can act on it when the update broadcast
        // arrives.
        playlistReceiver = new FavoritePlaylistsReceiver(this);
        getBroadcastManager().registerReceiver(playlistReceiver, filter);
        return v;
    }

    @Override
    public void onDestroyView() {
        // The null check lets onDestroyView run even if onCreateView never registered a receiver.
        if (playlistReceiver != null) {
            getBroadcastManager().unregisterReceiver(playlistReceiver);
        }
        super.onDestroyView();
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.deezer.my_playlists_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.my_playlists_success";
    }


    @Override
    protected String getFragmentTag() {
        return "DeezerMyPlaylistsFragment";
    }


    /**
     * Reloads the playlists when the cache manager reports that a refresh is needed.
     */
    @Override
    public void onDataChanged() {
        // The cache key is the string "FavoritePlaylistsFragment", not this class's name, and it
        // has to match the key used when the data is marked stale.
        if (DeezerSingleton.getInstance().getCacheManager().needsRefresh("FavoritePlaylistsFragment")) {
            // playlistData is cleared first, so the old set is dropped before reloadData runs.
            playlistData = null;
            reloadData();
        }
    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }
}
