/*
 * Pages the What's New albums, sorted as featured, for the genre passed in the fragment arguments,
 * fetching them through the inherited tidalManager. The genre is read once in onCreate. Without
 * it, fetches use an empty genre path and the success and fail actions fall back to fixed names.
 */
package com.solrovia.playfi.tidal.ui.whatsnew;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.tidal.ui.widgets.AbsAlbumsFragment;

/**
 * Displays the What's New albums of one genre.
 */
public class WhatsNewAlbumsFragment extends AbsAlbumsFragment {

    private Genre genre;

    protected ContentSort getSortType() {
        // This sort is used for every album page that fetchAlbums requests.
        return ContentSort.FEATURED;
    }

    @Override
    protected String getFailAction() {
        if (genre != null) {
            // The genre path makes the action distinct per genre tab. For example, path "pop"
            // gives "com.solrovia.playfi.tidal.whats_pop_albums_fail".
            return "com.solrovia.playfi.tidal.whats_" + genre.getPath() + "_albums_fail";
        }
        return "com.solrovia.playfi.tidal.whats_new_album_fail";
    }

    @Override
    protected AlbumResultSet fetchAlbums(int offset, int items) throws TidalException {
        if(genre != null) {
            return tidalManager.getAlbums(genre.getPath(), getSortType(), offset, items);
        }

        // With no genre, an empty path is passed as the container.
        return tidalManager.getAlbums("", getSortType(), offset, items);
    }

    @Override
    protected String getSuccessAction() {
        if (genre != null) {
            // Uses the same genre-path pattern as the fail action, so a tab's success and failure
            // actions share the same genre segment.
            return "com.solrovia.playfi.tidal.whats_" + genre.getPath() + "_albums_success";
        }
        return "com.solrovia.playfi.tidal.whats_new_album_success";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // This key must match the one the tab fragment writes into the arguments.
        if((bundle != null) && (bundle.containsKey("com.solrovia.playfi.tidal.extra.genre_object"))) {
            genre = (Genre)bundle.getSerializable("com.solrovia.playfi.tidal.extra.genre_object");
        }
    }

    @Override
    protected CharSequence getTitle() {
        if (genre != null) {
            return genre.getName();
        }
        // Without a genre, the title is left blank.
        return "";
    }


    @Override
    protected String getFragmentTag() {
        return "TidalWhatsNewAlbumsFragment";
    }

}
