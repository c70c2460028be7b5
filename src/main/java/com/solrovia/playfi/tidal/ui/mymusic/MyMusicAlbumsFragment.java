/*
 * Shows the user's saved Tidal albums, fetched a page at a time in ascending name order. The list
 * reloads when the shared library manager flags it. onCreateView registers an AlbumsReceiver on
 * the fragment's broadcast manager for a private removal action, and onRefresh sends that action.
 * The base class reaches onRefresh through getListener. unregisterReceiver undoes that
 * registration, so it depends on onCreateView having stored the receiver.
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

import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.TidalAlbumSortField;
import com.solrovia.playfi.sdk.tidal.TidalFilter;
import com.solrovia.playfi.sdk.tidal.TidalSortOrder;
import com.solrovia.playfi.tidal.ui.TidalManager;
import com.solrovia.playfi.tidal.ui.TidalReloadable;
import com.solrovia.playfi.tidal.ui.listeners.Refreshable;
import com.solrovia.playfi.tidal.ui.widgets.AbsAlbumsFragment;

/**
 * This class extends the {@link AbsAlbumsFragment}
 * <p>
 * The class fetches and displays a list of Tidal albums in "My Music".
 */
public class MyMusicAlbumsFragment extends AbsAlbumsFragment implements TidalReloadable, Refreshable {
    /**
     * The same private action string is sent by onRefresh and is the only action in the filter
     * built in onCreateView, which ties sender and receiver together.
     */
    private final String removedAction = "com.solrovia.playfi.tidal.my_music_album_removed";
    private BroadcastReceiver receiver;

    @Override
    public void unregisterReceiver() {
        getBroadcastManager ().unregisterReceiver (receiver);
        super.unregisterReceiver ();
    }

    @Override
    protected AlbumResultSet fetchAlbums(int offset, int limit) throws TidalException {
        // Passes the base class's offset and limit through unchanged; only the sort order, sort
        // field and filter are fixed here.
        return tidalManager.searchAlbums(TidalSortOrder.ASC, TidalAlbumSortField.NAME, TidalFilter.ALL, offset, limit);
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.favorite_albums_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.favorite_albums_success";
    }

    @Override
    protected String getTagName() {
        return "TidalMyMusicAlbumsFragment";
    }

    @Override
    public void reload() {
        // Acts only when the library manager holds a pending update under this key with a null
        // qualifier; otherwise the shown albums stay as they are.
        if (TidalManager.getInstance().getLibraryManager().hasPendingUpdate("MyMusicAlbumsFragment", null)) {
            // Drops the held result set before loading the first page again, so the reload starts
            // from a new fetch rather than the old albums.
            setAlbumResultSet(null);
            loadFirstPage();
        }
    }

    @Override
    public void onRefresh() {
        Intent intent = new Intent();
        intent.setAction(removedAction);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(context, container, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(removedAction);

        receiver = new AlbumsReceiver (this);

        getBroadcastManager().registerReceiver(receiver, filter);

        return view;
    }

    @Override
    protected Refreshable createDetailedFavoritesCallback() {
        // Handing back this fragment as the Refreshable is what lets the base class trigger
        // onRefresh.
        return this;
    }
}
