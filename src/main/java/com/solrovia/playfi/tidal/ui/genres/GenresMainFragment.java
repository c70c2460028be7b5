/*
 * Configures the inherited genre list for the main Genres screen. It picks the genre image type
 * and genre content sort, and takes the screen title from the Genres string resource. Paging and
 * refreshing are on, with a page size of 25. It also supplies a selection action string, fail and
 * success actions and a log tag.
 */
package com.solrovia.playfi.tidal.ui.genres;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.tidal.ui.widgets.GenreListFragment;

/**
 * Main fragment for Genres view. Contains a list of Genre items linking to {@link GenreDetailFragment}
 */
public class GenresMainFragment extends GenreListFragment {

    @Override
    protected TidalImageUrls.ImageType getImageType() {
        return TidalImageUrls.ImageType.TYPE_GENRE;
    }

    @Override
    protected ContentSort getGenreContentType() {
        return ContentSort.GENRE;
    }

    @Override
    protected CharSequence getTitleText() {
        return getResources().getString(R.string.Genres);
    }

    @Override
    protected int getPageSize() {
        // Page size reported to the base list; paging is enabled by isPagingEnabled below.
        return 25;
    }

    @Override
    protected String getSelectionAction() {
        return "com.solrovia.playfi.tidal.genres_fragment";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.genres_main_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.genres_main_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalGenresMainFragment";
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }
}
