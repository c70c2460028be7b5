/*
 * Shows the user's favorite Qobuz artists by supplying the favorites call, broadcast actions and
 * empty message to ArtistListFragment, which handles listing and paging. Each created content view
 * registers a FavoriteArtistsReceiver for the favorite-artists update broadcast, and onDestroyView
 * unregisters it again. The list is rebuilt by passing null to setArtistDataSet and then calling
 * reloadData, either through refresh or on that broadcast, but only while this fragment's tag is
 * in the fragment registry.
 */
package com.solrovia.playfi.qobuz.ui.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.qobuz.ui.common.Refreshable;
import com.solrovia.playfi.qobuz.ui.widgets.ArtistListFragment;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * A list of the user's favorite Qobuz artists.
 *
 */
public class FavoriteArtistsFragment extends ArtistListFragment implements Refreshable  {
    /**
     * This tag is looked up in the fragment registry by refresh and by FavoriteArtistsReceiver; it
     * is protected so the receiver in this package can use it.
     */
    protected static final String FRAGMENT_TAG = "FavoritesArtistsFragment";

    /**
     * Keeps the instance registered in createContentView so that onDestroyView can unregister
     * exactly that receiver.
     */
    private BroadcastReceiver favoritesReceiver;

    @Override
    protected String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.ui.favorites.artists_success";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.qobuz.ui.favorites.artists_fail";
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Favorite_Data_Available;
    }

    @Override
    protected boolean isFavoriteList() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering after the base teardown ends the registration made in createContentView
        // for this view.
        getBroadcastManager().unregisterReceiver(favoritesReceiver);
    }

    @Override
    protected ArtistDataSet fetchArtists(int offset, int limit) throws QobuzException {
        // Forwards the paging window requested by the base list to the favorites call of qobuzApi,
        // and any QobuzException propagates to the caller.
        return qobuzApi.getFavoriteArtists(offset, limit);
    }

    @Override
    public void refresh() {
        // Nothing happens until the tag is registered and artists have been loaded once; the first
        // load is then left to the base list, and otherwise the null data set discards the old
        // artists before reloadData.
        if(QobuzFactory.getInstance().getFragmentRegistry().isRegistered(FRAGMENT_TAG) && getArtistDataSet() != null) {
            setArtistDataSet((ArtistDataSet)null);
            reloadData();
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        // The receiver is registered only after the base view exists, so an artist update never
        // arrives before there is a list to reload.
        View view = super.createContentView(context, parent, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.qobuz.update_favorite_artists");
        // Each content view gets its own receiver bound to this fragment.
        favoritesReceiver = new FavoriteArtistsReceiver(this);
        // Listen for updates of the favorite artists.
        getBroadcastManager().registerReceiver(favoritesReceiver, filter);

        return view;
    }
}
