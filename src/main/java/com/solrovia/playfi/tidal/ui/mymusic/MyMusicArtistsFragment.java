/*
 * Shows the user's saved Tidal artists, fetched through tidalSession in ascending name order. The
 * list reloads when the library manager flags it. onCreateView registers an ArtistsReceiver for a
 * private removal action. onDismiss broadcasts that action and is given to the base class through
 * getListener as the Dismissable. unregisterReceiver removes the receiver stored by onCreateView,
 * then runs the base class's own unregistering.
 */
package com.solrovia.playfi.tidal.ui.mymusic;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalArtistSortField;
import com.solrovia.playfi.sdk.tidal.TidalFilter;
import com.solrovia.playfi.sdk.tidal.TidalSortOrder;
import com.solrovia.playfi.tidal.ui.TidalManager;
import com.solrovia.playfi.tidal.ui.TidalReloadable;
import com.solrovia.playfi.tidal.ui.listeners.Dismissable;
import com.solrovia.playfi.tidal.ui.widgets.TidalArtistListFragment;

/**
 * This class extends the {@link TidalArtistListFragment}
 * <p>
 * The class fetches and displays a list of Tidal Artists in "My Music".
 */
public class MyMusicArtistsFragment extends TidalArtistListFragment implements TidalReloadable, Dismissable {
    /**
     * Used both as the broadcast sent by onDismiss and as the only action in the filter built in
     * onCreateView, so the two must stay identical.
     */
    private final String removedAction = "com.solrovia.playfi.tidal.my_music_artist_removed";
    private BroadcastReceiver receiver;

    @Override
    public void unregisterReceiver() {
        // The receiver field is set only in onCreateView; it is detached here before the base
        // class does its own unregistering.
        getBroadcastManager ().unregisterReceiver (receiver);
        super.unregisterReceiver ();
    }

    @Override
    public void onDismiss() {
        Intent intent = new Intent();
        intent.setAction(removedAction);
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Get action string which will be broadcasted upon a failed attempt at fetching data.
     *
     * @return String.
     */
    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.my_music_artist_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.my_music_artist_success";
    }

    @Override
    protected String getTagName() {
        return "TidalMyMusicArtistsFragment";
    }

    @Override
    protected int getEmptyTextResId() {
        // String resource the base class uses for its empty-list text when no favorite artists
        // come back.
        return R.string.Tidal_No_Favorite_Artists_Found;
    }

    @Override
    protected ArtistResultSet fetchArtists(int offset, int limit) throws TidalException {
        // Offset and limit come from the base class's paging; only the sort and filter are fixed
        // here.
        return tidalSession.searchArtists(TidalSortOrder.ASC, TidalArtistSortField.NAME, TidalFilter.ALL, offset, limit);
    }

    @Override
    public void reload() {
        // The null second argument matches a key with no sub-selection, unlike the playlists tab,
        // which keys OWN and FAVORITES separately.
        if (TidalManager.getInstance().getLibraryManager().hasPendingUpdate("MyMusicArtistsFragment", null)) {
            // Clears the held artists before loading the first page, so the list is rebuilt from a
            // new fetch.
            setResultSet(null);
            loadFirstPage();
        }
    }

    @Override
    protected Dismissable createArtistFavoritesCallback() {
        return this;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(context, container, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(removedAction);

        receiver = new ArtistsReceiver (this);

        getBroadcastManager().registerReceiver(receiver, filter);

        return view;
    }
}
