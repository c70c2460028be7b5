/*
 * Shows the user's favorite albums as the albums page of the My Music pager, fetching them from
 * jukeManager through the album list base class. An AlbumsChangeReceiver lives only as long as the
 * view: onCreateView registers it on the broadcast manager for favorite album and track changes,
 * and onDestroyView unregisters it before the base teardown. Refresh requests from the pager and
 * broadcasts from the receiver both end by clearing albumData and calling reloadData.
 */
package com.solrovia.playfi.juke.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.browse.AbstractAlbumListFragment;
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.sdk.juke.AlbumDataSet;
import com.solrovia.playfi.sdk.juke.JukeException;

/**
 * This class displays a list of Favorite Albums.
 */
public class AlbumsTabFragment extends AbstractAlbumListFragment implements Refreshable {

    /**
     * Set in onCreateView and unregistered in onDestroyView, so the same instance is added and
     * removed.
     */
    private BroadcastReceiver albumsReceiver;

    @Override
    public void onDestroyView() {
        getBroadcastManager().unregisterReceiver(albumsReceiver);
        super.onDestroyView();
    }

    @Override
    protected AlbumDataSet fetchAlbums(int offset, int limit) throws JukeException {
        // Offset and limit go unchanged to jukeManager.getAlbums.
        return jukeManager.getAlbums(offset, limit);
    }

    @Override
    public void refresh() {
        if (JukeSingleton.getInstance().getPlayerHelper().isCurrentFragment("MyMusicAlbumsFragment")) {
            // Only a list that holds data is cleared and reloaded. When albumData is already null
            // the call does nothing, and refreshOpenFragments is skipped as well.
            if (albumData != null) {
                albumData = null;
                reloadData();
                refreshOpenFragments();
            }
        }
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first, and each new view registers a fresh receiver.
        View view = super.onCreateView(context, container, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.update_favorite_albums");
        intentFilter.addAction("com.solrovia.playfi.update_favorite_tracks");
        albumsReceiver = new AlbumsChangeReceiver(this);
        getBroadcastManager().registerReceiver(albumsReceiver, intentFilter);
        return view;
    }

    @Override
    protected boolean canShuffle() {
        return true;
    }

    @Override
    protected boolean isMyMusic() {
        return true;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.juke.ui.mymusic.albums_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.ui.mymusic.albums_success";
    }

    @Override
    protected String getFragmentName() {
        return "JukeMyMusicAlbumTabFragment";
    }
}
