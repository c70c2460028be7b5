/*
 * Shows an album's tracks page by page. onCreate reads the Album from the arguments before
 * anything else, and every later method uses it, so the fragment must be given that argument. The
 * album's id and title name the list as its container, with list type TYPE_ALBUM.
 */
package com.solrovia.playfi.qobuz.ui;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

/**
 * The tracks of an album (the album_contents_fragment request, its album under extra.album), to
 * play on the current zone; popped by pop_album_contents.
 */
public class AlbumContentsFragment extends AbsTracksFragment {

    private Album album;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        album = (Album) getArguments().getSerializable("com.solrovia.playfi.qobuz.extra.album");
    }

    @Override
    public TrackDataSet fetchTracks(QobuzSession session, int offset, int limit, Object extra) throws QobuzException {
        // Pages through the album's tracks from offset, at most limit at a time; extra is not
        // used.
        return session.getAlbumTracks(album.getID(), offset, limit).getTrackDataSet();
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return album.getTitle();
    }

    @Override
    protected ListType getListType() {
        return ListType.TYPE_ALBUM;
    }

    @Override
    protected String getContainerId() {
        return album.getID();
    }

    @Override
    protected String getContainerName() {
        return album.getTitle();
    }

    @Override
    protected int getDefaultImageResId() {
        return R.menu.qobuz_track_menu;
    }
}
