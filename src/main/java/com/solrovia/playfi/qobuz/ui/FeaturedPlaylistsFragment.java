/*
 * Pages through Qobuz's featured playlists of the editor's picks type, passing offset and limit
 * straight to qobuzSdk. The screen is titled with the Qobuz_Playlists string, and each playlist
 * gets the playlist context menu.
 */
package com.solrovia.playfi.qobuz.ui;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.QobuzPlaylistListFragment;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * All of Discover's featured playlists (featured_playlist_fragment).
 */
public class FeaturedPlaylistsFragment extends QobuzPlaylistListFragment {

    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws QobuzException {
        return qobuzSdk.getFeaturedPlaylists(FeaturedCategory.FeaturedPlaylistType.FEATURED_PLAYLIST_EDITOR_PICKS, offset, limit);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Qobuz_Playlists);
    }

    @Override
    protected int getContextMenuId() {
        return R.menu.qobuz_playlist_menu;
    }
}
