/*
 * Shows SiriusXM shows grouped by genre. With isGenreList true, the base fragment fetches the
 * genre categories, uses title-only rows and drops any category whose name is in its preset list.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.siriusxm.browse.AbstractCategoryFragment;

public class ShowsByGenreFragment extends AbstractCategoryFragment {

    @Override
    protected CharSequence getTitle() {
        return requireContext().getResources().getString(R.string.Shows_by_Genre);
    }

    @Override
    protected boolean isChannelList() {
        return false;
    }

    @Override
    protected boolean isGenreList() {
        // This is the only behavioural difference from ShowsByCategoryFragment; the value also
        // travels as is_genre in the click extras.
        return true;
    }

    @Override
    protected void saveArguments(Bundle bundle, String key) {
        // No implementation needed
    }

    @Override
    protected void onRestoreArguments(Bundle bundle, String key) {
        // No implementation needed
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.shows_by_genre_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.shows_by_genre_failure";
    }
}
