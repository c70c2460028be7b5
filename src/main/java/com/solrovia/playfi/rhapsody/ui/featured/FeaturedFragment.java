/*
 * Supplies the featured-post details that BasePostsFragment needs. Each page comes from the
 * session's featured posts for the requested offset and limit, and the title, success and fail
 * broadcast actions and fragment tag are all fixed values.
 */
package com.solrovia.playfi.rhapsody.ui.featured;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.posts.BasePostsFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;

/**
 * Fragment to display the Featured posts.
 *
 * */

public class FeaturedFragment extends BasePostsFragment {

    @Override
    protected RhapsodyPostsResultSet fetchPosts( int offset, int limit ) throws RhapsodyException {

        // Offset and limit pass through unchanged, so paging is driven entirely by the base
        // fragment.
        return rhapsodyManager.getFeaturedPosts( offset, limit );
    }

    @Override
    protected CharSequence getTitle(){

        return getResources().getString( R.string.Rhapsody_Featured );
    }

    @Override
    protected String getFailAction() {

        return "com.solrovia.playfi.rhapsody.featured_fail";
    }

    @Override
    protected String getSuccessAction() {

        return  "com.solrovia.playfi.rhapsody.featured_success";
    }

    @Override
    protected String getFragmentTag() {

        return  "RhapsodyFeaturedFragment";
    }
}
