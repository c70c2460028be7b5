/*
 * Shows posts for one genre by supplying the base posts fragment with a loader and per-genre
 * actions. The genre id and name are read from the fragment arguments in onCreate; the id selects
 * the posts, and the name fills the toolbar title.
 */
package com.solrovia.playfi.rhapsody.ui.genre;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.posts.BasePostsFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;

public class GenrePostsFragment extends BasePostsFragment {

    private String genreId;
    private String genreName;

    @Override
    protected RhapsodyPostsResultSet loadPosts(int start, int pageSize) throws RhapsodyException {
        // Called with the start index and page size; a RhapsodyException is passed up to the
        // caller rather than handled here.
        return rhapsodyManager.getGenrePosts(genreId, start, pageSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, so loadPosts would request posts for a null
        // genre id.
        Bundle args = getArguments();
        if (args != null) {
            genreId = args.getString("com.solrovia.playfi.rhapsody.extra.genre_id");
            genreName = args.getString("com.solrovia.playfi.rhapsody.extra.genre_name");
        }
    }

    @Override
    protected CharSequence getToolbarTitle() {
        return String.format(getContext().getString(R.string.Rhapsody_String_Posts), genreName);
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.browse_genre_posts_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.browse_genre_posts_success";
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyBrowseGenrePostsFragment";
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }
}
