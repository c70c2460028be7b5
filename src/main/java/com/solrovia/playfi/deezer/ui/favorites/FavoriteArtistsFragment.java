/*
 * Shows the user's favorite Deezer artists as a paged list with deletion enabled, reusing the
 * artist list behaviour of its parent and supplying only the data source, broadcast action names
 * and a fragment name. While its view exists it listens for the update-favorite-artists broadcast.
 * FavoriteArtistsReceiver answers that broadcast by clearing the cached artist set on the view
 * model and calling onDestroyView, so the next load fetches fresh favorites.
 */
package com.solrovia.playfi.deezer.ui.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.deezer.ui.browse.DeezerArtistListFragment;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;

public class FavoriteArtistsFragment extends DeezerArtistListFragment {

    private BroadcastReceiver favoritesReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver created in onCreateView; the two must stay paired, since each
        // onCreateView builds and registers a new receiver instance.
        getBroadcastManager().unregisterReceiver(favoritesReceiver);
    }

    @Override
    protected ArtistDataSet loadArtists(int pageOffset) throws DeezerException {
        // Each page comes from the favorites endpoint at the given offset, and a DeezerException
        // is passed on to the caller.
        return deezerManager.getFavoriteArtists(pageOffset);
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(context, container, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.deezer.update_favorite_artists");
        favoritesReceiver = new FavoriteArtistsReceiver(this);
        getBroadcastManager().registerReceiver(favoritesReceiver, intentFilter);

        return view;
    }

    @Override
    protected String getLoadFailedAction() {
        return "com.solrovia.playfi.deezer.favorite_artists_load_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.favorite_artists_load_success";
    }

    @Override
    protected String getFragmentName() {
        return "DeezerFavoriteArtistChannelsFragment";
    }

    @Override
    protected boolean canDeleteArtist() {
        return true;
    }
}
