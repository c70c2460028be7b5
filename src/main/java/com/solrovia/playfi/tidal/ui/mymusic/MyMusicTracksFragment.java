/*
 * Shows the user's favorite Tidal tracks, fetched in ascending name order through the TidalClient
 * the base class passes in. The list reloads when the library manager flags it. The fragment is
 * its own PagerListener: onPageScrolled broadcasts a private removal action. onCreateView
 * registers a TracksReceiver for that action on the broadcast manager. onAttach loads the
 * container name before any view exists, and unregisterReceiver removes the receiver stored in
 * onCreateView before the base class's own unregistering.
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
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.tidal.TidalFilter;
import com.solrovia.playfi.sdk.tidal.TidalSortField;
import com.solrovia.playfi.sdk.tidal.TidalSortOrder;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.TidalManager;
import com.solrovia.playfi.tidal.ui.TidalReloadable;
import com.solrovia.playfi.tidal.ui.listeners.PagerListener;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;

/**
 * This class extends the {@link AbsTracksFragment}
 * <p>
 * The class fetches and displays a list of Tidal Tracks in "My Music".
 */
public class MyMusicTracksFragment extends AbsTracksFragment implements TidalReloadable, PagerListener {
    /**
     * The localized Favorite_Tracks text, set in onAttach and returned by getContainerName; it is
     * null before the fragment is attached.
     */
    private String emptyMessage;
    /**
     * Shared by onPageScrolled, which sends it, and the filter in onCreateView, which listens for
     * it.
     */
    private final String removedAction = "com.solrovia.playfi.tidal.my_music_track_removed";
    private BroadcastReceiver receiver;

    @Override
    public void unregisterReceiver() {
        getBroadcastManager ().unregisterReceiver (receiver);
        super.unregisterReceiver ();
    }

    @Override
    public PagerListener createTrackFavoritesCallback() {
        return this;
    }

    @Override
    protected ContentType getContentType () {
        return ContentType.FAVORITE;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.Tidal_No_Favorite_Tracks_Found;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.my_music_tracks_fail";
    }

    @Override
    protected String getTagName () {
        return "TidalMyMusicTracksFragment";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.my_music_tracks_success";
    }

    @Override
    public TrackResultSet fetchTracks(com.solrovia.playfi.sdk.tidal.TidalManager tidalClient, int offset, int limit, Object object) throws TidalException {
        // The trailing object argument is not used; only offset and limit vary between calls.
        return tidalClient.getFavoriteTracks(TidalSortOrder.ASC, TidalSortField.NAME, TidalFilter.ALL, offset, limit);
    }

    @Override
    protected String getContainerName() {
        return emptyMessage;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        emptyMessage = getString(R.string.Favorite_Tracks);
    }

    @Override
    public void reload() {
        // The null qualifier means one key covers this whole list, unlike the playlists tab.
        if (TidalManager.getInstance().getLibraryManager().hasPendingUpdate("MyMusicTracksFragment", null)) {
            // Clears the held tracks so loadFirstPage rebuilds the list from a new fetch.
            setTrackResultSet(null);
            loadFirstPage();
        }
    }

    @Override
    public void onPageScrolled() {
        // Sends the removal broadcast that the TracksReceiver registered in onCreateView listens
        // for; onPageSelected below does nothing.
        Intent intent = new Intent();
        intent.setAction(removedAction);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onPageSelected() {  }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(context, container, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(removedAction);

        receiver = new TracksReceiver (this);

        getBroadcastManager().registerReceiver(receiver, filter);

        return view;
    }
}
