/*
 * Shows one artist's albums page by page. onCreate reads the artist id from the fragment
 * arguments, and the inherited list calls loadAlbums with a page index, which passes that id and
 * index to the manager. The remaining overrides supply the broadcast actions, menu, tag and cache
 * and refresh flags that the base list reads.
 */
package com.solrovia.playfi.deezer.ui.artist;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.deezer.ui.browse.DeezerAlbumListFragment;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;

/**
 * Displays a paged list of albums for a single artist.
 */
public class ArtistAlbumsFragment extends DeezerAlbumListFragment {
    /**
     * Stays 0 when there are no arguments or the key is absent, so loadAlbums would then request
     * artist id 0.
     */
    private long artistId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null) {
            artistId = args.getLong("com.solrovia.playfi.deezer.extra.artist_id", 0);
        }
    }

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }


    @Override
    protected AlbumDataSet loadAlbums(int index) {
        return deezerManager.getArtistAlbums(artistId, index);
    }

    //Constant Overrides
    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.deezer.artist_albums_load_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.artist_albums_load_success";
    }

    @Override
    protected int getMenuResId() {
        return R.menu.deezer_album_menu;
    }

    @Override
    protected String getFragmentTag() {
        return "DeezerArtistAlbumsFragment";
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }
}
