/*
 * Lists featured categories as a refreshable CategoryListFragment, tagged with the featured
 * category type that getCategoryType returns. The base class calls fetchCategories with an offset
 * and limit, which go straight to kkboxManager, so paging is done by that call. The remaining
 * hooks give the title, the empty-list message and the action strings broadcast on success or
 * failure.
 */
package com.solrovia.playfi.kkbox.ui.browse;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.CategoryListFragment;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

public class FeaturedFragment extends CategoryListFragment {
    @Override
    protected KKBoxPlayRequest.CategoryType getCategoryType() {
        return KKBoxPlayRequest.CategoryType.TYPE_FEATURED_CATEGORY;
    }
    @Override
    protected CategoryDataSet fetchCategories(int offset, int limit) throws KKBoxException {
        return kkboxManager.getFeaturedCategories(offset, limit);
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Rhapsody_Featured);
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.ui.discover.featured_playlist_categories_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.ui.discover.featured_playlist_categories_pass";
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected String getFragmentTag() {
        return "FeaturedFragment";
    }
}
