/*
 * The first screen of the brand flow. Its two answer methods send local actions that SetupActivity
 * registers for: no leads to the power-on step, and yes leads to product selection.
 */
package com.solrovia.playfi.setup.ui;

import android.content.Intent;

import com.dish.playfi.R;

public class SetupBrandFragment extends BaseSetupFragment {

    /**
     * SetupBrandFragment_ViewBinding attaches to button1 and button2 in this layout.
     */
    @Override
    int getLayoutResId() {
        return R.layout.setup_fragment_brand;
    }

    @Override
    protected CharSequence getSubtitle() {
        return requireActivity().getResources().getString(R.string.Setup);
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    void no() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.setup.ui.setup_power_on_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    void yes() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.setup.ui.setup_brand_select_product_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected String getLogTag() {
        return "SetupBrandFragment";
    }

}
