/*
 * Shows Deezer albums that match a search query, reusing the album list behaviour of
 * DeezerAlbumListFragment. The query arrives in the arguments bundle under the search_query key
 * and is read in onCreate. It is then passed, with the count the base class asks for, to
 * DeezerManager.searchAlbums on each load. The other overrides supply the broadcast action names,
 * the album menu, the no-match text and the fragment name that the base class uses.
 */
package com.solrovia.playfi.deezer.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.deezer.ui.browse.DeezerAlbumListFragment;

/**
 * <p>
 * AlbumSearchResultsFragment is a fragment that provides a list of AlbumSearchResults from Deezer that match the
 * specified search query.
 * </p>
 */
public class AlbumSearchResultsFragment extends DeezerAlbumListFragment {
    /**
     * Stays null when there is no arguments bundle or no query string in it; loadAlbums passes it
     * on as it is.
     */
    private String searchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve the user's search query from the arguments bundle.
        if (getArguments() != null) {
            searchQuery = getArguments().getString("com.solrovia.playfi.deezer.extra.search_query");
        }
    }

    @Override
    protected AlbumDataSet loadAlbums(int albumCount) {
        // The count comes from the base class, and the returned data set goes back to it
        // unchanged.
        return DeezerManager.getInstance().searchAlbums(searchQuery, albumCount);
    }

    @Override
    protected String getFailAction() {
        // These action names differ from those of the artist and track search results fragments.
        return "com.solrovia.playfi.deezer.search_albums_load_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.search_albums_load_success";
    }

    @Override
    protected int getMenuResId() {
        return R.menu.deezer_album_menu;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Matching_Albums;
    }

    @Override
    protected String getFragmentName() {
        return "DeezerSearchAlbumResultsFragment";
    }
}
