/*
 * Shows the user's favorite Qobuz tracks by supplying AbsTracksFragment with a fetch from the
 * session, a container id and a localized container name, a list type and a content type marking
 * it as favorites, and broadcast actions. Creating a content view registers a
 * FavoriteTracksReceiver for the favorite-tracks update broadcast, and onDestroyView unregisters
 * it. Both refresh and that receiver reload the list by passing null to setTrackDataSet and
 * calling reloadData, and only while this fragment's tag is registered.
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
import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

/**
 * A list of the user's favorite Qobuz tracks.
 *
 */
public class FavoriteTracksFragment extends AbsTracksFragment implements Refreshable {
    /**
     * Keeps the receiver registered by createContentView so onDestroyView unregisters the same
     * object.
     */
    private BroadcastReceiver favoritesReceiver;

    /**
     * This tag is read by refresh and by FavoriteTracksReceiver when checking the fragment
     * registry.
     */
    protected static final String FRAGMENT_TAG = "FavoritesTracksFragment";

    @Override
    protected String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    protected String getContainerId() {
        // A fixed container id used for favorite tracks, returned together with the container name
        // below.
        return "Qobuz_UserFavorites";
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Favorite_Data_Available;
    }

    @Override
    protected String getContainerName() {
        // The name is read from resources on every call, so it follows the current locale;
        // getString needs the fragment to be attached.
        return getString(R.string.Favourites);
    }

    @Override
    protected ListType getListType() {
        // TYPE_FAVORITE and ContentType.FAVORITE below both tell the base class that this list
        // holds favorites, alongside isFavoriteList.
        return ListType.TYPE_FAVORITE;
    }

    /**
     * Unlike the album and artist tabs, this override is public.
     */
    @Override
    public boolean isFavoriteList() {
        return true;
    }

    @Override
    protected ContentType getServiceContentType() {
        return ContentType.FAVORITE;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.ui.favorites.tracks_success";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.qobuz.ui.favorites.tracks_fail";
    }

    @Override
    protected int getDefaultImageResId() {
        return R.menu.qobuz_track_menu;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering after the base teardown ends the registration made in createContentView.
        getBroadcastManager().unregisterReceiver(favoritesReceiver);
    }

    @Override
    public void refresh() {
        // A reload happens only if the tag is registered and tracks were already loaded; otherwise
        // the first load is left to the base class, and when it does run the old tracks are
        // dropped before reloadData.
        if(QobuzFactory.getInstance().getFragmentRegistry().isRegistered(FRAGMENT_TAG) && getTrackDataSet() != null) {
            setTrackDataSet((TrackDataSet)null);
            reloadData();
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        // The base view is created first, so the receiver cannot trigger a reload before the list
        // view exists.
        View view = super.createContentView(context, parent, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.qobuz.update_favorite_tracks");
        // Every content view gets a new receiver bound to this fragment.
        favoritesReceiver = new FavoriteTracksReceiver(this);
        // Listen for updates of the favorite tracks.
        getBroadcastManager().registerReceiver(favoritesReceiver, filter);

        return view;
    }

    @Override
    public TrackDataSet fetchTracks(QobuzSession qobuzSession, int offset, int limit, Object extra) throws QobuzException {
        return qobuzSession.getFavoriteTracks(offset, limit);
    }
}
