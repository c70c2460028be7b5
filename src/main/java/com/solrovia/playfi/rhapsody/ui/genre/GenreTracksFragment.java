/*
 * Shows a genre's top tracks by giving the shared tracks fragment the genre's id, name, image and
 * content type. The id and name are read from the fragment arguments in onCreate, and the id
 * serves as the content id, the search id and the source of the artwork URL. Search is turned on,
 * using the generic search menu.
 */
package com.solrovia.playfi.rhapsody.ui.genre;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.ContentType;
import com.solrovia.playfi.rhapsody.ui.ImageUrlHelper;
import com.solrovia.playfi.rhapsody.ui.userlibrary.BaseTracksFragment;

public class GenreTracksFragment extends BaseTracksFragment {

    private String genreId;
    private String genreName;

    @Override
    protected String getContentId() {
        // Also returned by getSearchContentId, so loading and searching both use the same genre.
        return genreId;
    }

    @Override
    protected String getImageUrl() {
        // Built from the genre id at medium size, like the rows in GenreListFragment, so the same
        // genre art appears on both screens; the id is null when no arguments were given.
        return ImageUrlHelper.getImageUrl(genreId, ImageUrlHelper.ImageType.TYPE_GENRE, ImageUrlHelper.ImageSize.SIZE_MEDIUM);
    }

    @Override
    protected String getContentName() {
        return genreName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same key strings that GenreListFragment puts on its click broadcast.
        Bundle args = getArguments();
        if (args != null) {
            genreId = args.getString("com.solrovia.playfi.rhapsody.extra.genre_id");
            genreName = args.getString("com.solrovia.playfi.rhapsody.extra.genre_name");
        }
    }

    @Override
    protected String getSearchContentId() {
        return genreId;
    }

    @Override
    protected ContentType getContentType() {
        // Marks this content as a genre; the id from getContentId is paired with this type.
        return ContentType.GENRE;
    }

    @Override
    protected CharSequence getToolbarTitle() {
        return String.format(getContext().getString(R.string.Rhapsody_String_Top_Tracks), genreName);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.browse_genre_track_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.browse_genre_track_success";
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyBrowseGenreTracksFragment";
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected int getSearchMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }
}
