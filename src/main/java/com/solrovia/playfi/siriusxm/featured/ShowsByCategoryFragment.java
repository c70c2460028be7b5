/*
 * Shows SiriusXM shows grouped by category. With both flags false, the base fragment fetches the
 * category root, gives each row a show-count subtitle and filters out nothing.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.siriusxm.browse.AbstractCategoryFragment;

public class ShowsByCategoryFragment extends AbstractCategoryFragment {

    @Override
    protected CharSequence getTitle() {
        return requireContext().getResources().getString(R.string.Shows_by_Category);
    }

    @Override
    protected boolean isChannelList() {
        return false;
    }

    @Override
    protected boolean isGenreList() {
        return false;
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
        // This screen has its own success and failure actions, which keep its results apart from
        // the genre screen's even though both use the same task.
        return "com.solrovia.playfi.siriusxm.shows_by_category_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.shows_by_category_failure";
    }
}
