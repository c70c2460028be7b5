/*
 * Specializes the What's New multi-section screen for one genre. onCreate reads the Genre passed
 * in the arguments into the inherited newGenre field. The other overrides give the base class the
 * genre content type, sort, view mode, search menu, title and action strings. Each see-all intent
 * carries that same Genre under the genre_object key, with an action naming the genre albums,
 * playlists or tracks list. newGenre is only replaced when arguments exist, so the title and
 * intents depend on onCreate having found it.
 */
package com.solrovia.playfi.tidal.ui.genres;

import android.content.Intent;
import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewFragment;
import com.solrovia.playfi.tidal.ui.widgets.AbsMultiSectionFragment;

/**
 * Fragment for a selected genre, with albums, playlists and tracks sections.
 */
public class GenreDetailFragment extends WhatsNewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key makes getSerializable return null; getTitleText then falls back to an
            // empty string, and the see-all intents carry a null extra.
            newGenre = (Genre) bundle.getSerializable("com.solrovia.playfi.tidal.extra.genre_object");
        }
    }

    @Override
    protected Intent createAlbumSeeAllIntent() {
        // The intent has no target component set, only an action string and the genre extra.
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.genre_object", newGenre);
        intent.setAction("com.solrovia.playfi.tidal.genres_albums_fragment");
        return intent;
    }

    @Override
    protected Intent createPlaylistSeeAllIntent() {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.genre_object", newGenre);
        intent.setAction("com.solrovia.playfi.tidal.genres_playlists_fragment");
        return intent;
    }

    @Override
    protected CharSequence getTitleText() {
        return newGenre != null ? newGenre.getName() : "";
    }

    @Override
    protected Intent createTrackSeeAllIntent() {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.genre_object", newGenre);
        intent.setAction("com.solrovia.playfi.tidal.genres_tracks_fragment");
        return intent;
    }

    @Override
    protected AbsMultiSectionFragment.ViewMode getViewMode() {
        return AbsMultiSectionFragment.ViewMode.TYPE_GENRE;
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.GENRE;
    }

    @Override
    protected ContentSort getSortType() {
        return ContentSort.GENRE;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.genres_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.genres_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalGenresFragment";
    }
}
