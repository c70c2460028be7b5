/*
 * Configures the shared podcast category list screen: all loading and display live in the base
 * class, and this subclass supplies only a resource title, a pair of action strings, and flags
 * enabling the loading indicator and caching.
 */
package com.solrovia.playfi.radiodotcom.ui.podcasts;

import com.dish.playfi.R;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsCategoryFragment;

/**
 * The fragment showing RadioDotCom categories.
 */
public class CategoriesFragment extends AbsCategoryFragment {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.RadioDotCom_Categories);
    }

    @Override
    protected String getFailureAction() {
        // Both action strings carry this class's full name, which keeps them apart from the other
        // screens' strings.
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.CategoriesFragment.categories_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.CategoriesFragment.categories_success";
    }

    @Override
    protected boolean isLoadingIndicatorEnabled() {
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "CategoriesFragment";
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }
}
