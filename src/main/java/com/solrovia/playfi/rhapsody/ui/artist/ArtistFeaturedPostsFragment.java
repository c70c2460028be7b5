/*
 * Supplies the artist-specific parts of a paged posts list: BasePostsFragment calls loadPosts with
 * an offset and count, and this class passes them on to rhapsodyManager.getArtistPosts for the
 * artist whose id was read from the arguments in onCreate. The other overrides give the title (the
 * artist name), the broadcast actions for load success and failure, and the fragment name.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.os.Bundle;

import com.solrovia.playfi.rhapsody.ui.posts.BasePostsFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;

/**
 * Fragment class that handles displaying the featured posts for an artist.
 */
public class ArtistFeaturedPostsFragment extends BasePostsFragment {

    private String artistId;
    private String artistName;

    @Override
    protected RhapsodyPostsResultSet loadPosts( int offset, int count ) throws RhapsodyException {
        return rhapsodyManager.getArtistPosts( artistId, offset, count );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay null, so loadPosts asks for posts of a null artist id
        // and the title is null.
        Bundle args = getArguments();
        if( args != null ) {
            artistId = args.getString( "com.solrovia.playfi.rhapsody.extra.artist_id" );
            artistName = args.getString( "com.solrovia.playfi.rhapsody.extra.artist_name" );
        }
    }

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected boolean isArtistPosts() {
        return true;
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.rhapsody.artist_posts_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.rhapsody.artist_posts_success";
    }

    @Override
    protected String getFragmentName() {
        return "RhapsodyArtistFeaturedPostsFragment";
    }
}
