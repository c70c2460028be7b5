/*
 * Shows a playlist's tracks page by page. onCreate reads the Playlist from the arguments, and
 * every later method uses it, so the fragment must be given that argument. The playlist's name
 * titles the screen, and its id and name name the list as its container, with list type
 * TYPE_PLAYLIST.
 */
package com.solrovia.playfi.qobuz.ui;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

/**
 * The tracks of a playlist (the playlist_contents_fragment request, its playlist under extra.playlist), to
 * play on the current zone; popped by pop_playlist_contents.
 */
public class PlaylistContentsFragment extends AbsTracksFragment {

    private Playlist playlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = (Playlist) getArguments().getSerializable("com.solrovia.playfi.qobuz.extra.playlist");
    }

    @Override
    public TrackDataSet fetchTracks(QobuzSession session, int offset, int limit, Object extra) throws QobuzException {
        // Asks for the playlist with its tracks (EXTRA_TRACKS) from offset, at most limit, and
        // keeps only the track data set; extra is not used.
        return session.getPlaylist(playlist.getID(), FeaturedCategory.ExtraType.EXTRA_TRACKS, offset, limit).getTrackDataSet();
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return playlist.getName();
    }

    @Override
    protected ListType getListType() {
        return ListType.TYPE_PLAYLIST;
    }

    @Override
    protected String getContainerId() {
        return playlist.getID();
    }

    @Override
    protected String getContainerName() {
        return playlist.getName();
    }

    @Override
    protected int getDefaultImageResId() {
        return R.menu.qobuz_track_menu;
    }
}
