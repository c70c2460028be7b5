/*
 * Lists one artist's albums, sorted by popularity, as the first tab of ArtistTabsFragment.
 * onCreate reads the artist id and favorite flag, and fetchAlbums pages through them with offset
 * and limit. When loading ends with no albums, the parent tabs fragment is told, so it can pop the
 * screen once tracks are empty too. An AlbumsFavoriteReceiver is registered with the view and
 * removed in onDestroyView; it and refresh both clear albumData and reload.
 */
package com.solrovia.playfi.juke.ui.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.browse.AbstractAlbumListFragment;
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.sdk.juke.AlbumDataSet;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.TrackSortOrder;

public class ArtistAlbumsFragment extends AbstractAlbumListFragment implements Refreshable {

    private String artistId;
    /**
     * Package-private so AlbumsFavoriteReceiver can read it; it is false when the argument is
     * absent.
     */
    boolean isFavorite;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, following the view's lifetime.
     */
    private BroadcastReceiver favoriteReceiver;

    @Override
    protected AlbumDataSet fetchAlbums(int offset, int limit) throws JukeException {
        return jukeManager.getArtistAlbums(artistId, offset, limit, TrackSortOrder.POPULARITY);
    }

    private boolean isAlbumsEmpty() {
        // A load still in progress never counts as empty; otherwise a missing data set, a null
        // array or a zero-length array all count.
        return !isLoading() && (albumData == null || albumData.getAlbums() == null || albumData.getAlbums().length == 0);
    }

    @Override
    protected void onDataLoaded(Object data) {
        // If artist has no albums data, notify the parent tabs fragment
        if (isAlbumsEmpty()) {
            Fragment topLevelFragment = getParentFragment();
            if (topLevelFragment instanceof ArtistTabsFragment)
                ((ArtistTabsFragment) topLevelFragment).onAlbumsEmpty();
        }
        super.onDataLoaded(data);
    }


    @Override
    protected boolean canShuffle() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            artistId = getArguments().getString("com.solrovia.playfi.juke.extra.artist_id");
            isFavorite = getArguments().getBoolean("com.solrovia.playfi.juke.extra.is_artist_favorite", false);
        }
    }

    @Override
    public void onDestroyView() {
        getBroadcastManager().unregisterReceiver(favoriteReceiver);

        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // Nothing is done unless the helper returns true and data has already been loaded;
        // clearing albumData before reload makes the list fetch again from scratch.
        if (JukeSingleton.getInstance().getPlayerHelper().onIncrementalLoadCanceled("ArtistAlbumsFragment")) {
            if (albumData != null) {
                albumData = null;
                reload();
                // Unlike ArtistTracksFragment.refresh, this also refreshes the fragments opened
                // from this list.
                refreshOpenFragments();
            }
        }
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(context, container, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.update_favorite_albums");
        filter.addAction("com.solrovia.playfi.update_favorite_tracks");
        filter.addAction("com.solrovia.playfi.update_favorite_playlist");
        favoriteReceiver = new AlbumsFavoriteReceiver(this);
        getBroadcastManager().registerReceiver(favoriteReceiver, filter);

        return v;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.juke.artist_albums_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.artist_albums_success";
    }


    @Override
    protected String getLogTag() {
        return "JukeArtistAlbumsFragment";
    }
}
