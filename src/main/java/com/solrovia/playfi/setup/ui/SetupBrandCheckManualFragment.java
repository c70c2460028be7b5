/*
 * Setup screen for brands that need a manual check before setup. It supplies its layout to
 * BaseSetupFragment, which does the inflating and binding, and turns the action bar on with a
 * fixed subtitle.
 */
package com.solrovia.playfi.setup.ui;

import com.dish.playfi.R;

public class SetupBrandCheckManualFragment extends BaseSetupFragment {

    @Override
    int getLayoutResId() {
        return R.layout.setup_fragment_brand_check_manual;
    }

    //-----------------------------------------------------------------
    //----------------- BaseFragment Overrides ------------------------
    //-----------------------------------------------------------------

    @Override
    protected CharSequence getSubtitle() {
        // The subtitle is read through the themed context, so it resolves against the brandable
        // setup theme that BaseSetupFragment applies.
        return getThemedContext().getResources().getString(R.string.Other_Setup_Required);
    }


    @Override
    protected String getLogTag() {
        return "SetupBrandCheckManualFragment";
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }
}
