/*
 * Supplies the artist-specific values for a track list built by BaseTracksFragment. The content
 * id, name and medium artist image come from the artist id and name that onCreate reads from the
 * arguments, and the content type is ARTIST. The other overrides pick the theme, the options and
 * item menus, the broadcast actions and the fragment name, and mark the list as top tracks with
 * paging on.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.ContentType;
import com.solrovia.playfi.rhapsody.ui.ImageUrlHelper;
import com.solrovia.playfi.rhapsody.ui.userlibrary.BaseTracksFragment;

/**
 * Fragment class that handles displaying the top tracks for an artist.
 */
public class ArtistTopTracksFragment extends BaseTracksFragment {

    private String artistId;
    private String artistName;

    @Override
    protected String getContentId() {
        return artistId;
    }

    @Override
    protected String getContentImageUrl() {
        return ImageUrlHelper.getImageUrl(artistId, ImageUrlHelper.ImageType.TYPE_ARTIST, ImageUrlHelper.ImageSize.SIZE_MEDIUM);
    }

    @Override
    protected String getContentName() {
        return artistName;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // With no arguments, both id and name stay null, so getContentId, getContentName and
        // getTitle all return null.
        Bundle args = getArguments();
        if( args != null ) {
            artistId = args.getString( "com.solrovia.playfi.rhapsody.extra.artist_id" );
            artistName = args.getString( "com.solrovia.playfi.rhapsody.extra.artist_name" );
        }
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.ARTIST;
    }

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    protected boolean isTopTracksList() {
        return true;
    }

    @Override
    protected int getOptionsMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected int getItemMenuResId() {
        return R.menu.rhapsody_artist_track_list_item_menu;
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.rhapsody.artist_top_track_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.rhapsody.artist_top_track_success";
    }

    @Override
    protected String getFragmentName() {
        return "RhapsodyArtistTracksFragment";
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
