/*
 * Turns local broadcast actions into navigation calls on SetupActivity, so setup screens can
 * change fragments without holding a reference to the activity. onReceive first maps the action
 * string to one of five internal codes, then a second switch calls the matching activity method.
 * Unknown actions leave the code at -1 and nothing happens. The pop action also reads a tag extra
 * and passes it to popToTag.
 */
package com.solrovia.playfi.setup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Allows calls to setup actions. See the available actions below.
 */
/*package*/ class SetupActionReceiver extends BroadcastReceiver {

    // reference to the activity need to change fragments
    final com.solrovia.playfi.setup.ui.SetupActivity activity;

    // possible fragments we can change to
    private static final int fragment_setup_brand = 0;
    /**
     * Codes are private and only link the two switches in onReceive, so their values only need to
     * be distinct.
     */
    private static final int fragment_brand_check_manual = 1;
    private static final int fragment_active_brand_select_product = 2;
    private static final int fragment_active_power_on = 3;
    private static final int fragment_pop_back_stack = 4;

    /*package*/ SetupActionReceiver(com.solrovia.playfi.setup.ui.SetupActivity setupActivity){
        activity = setupActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 matches none of the codes 0 to 4, so an unrecognised action falls through both
        // switches without any effect.
        int fragment = -1;

        // see what the intent is calling for and set the value accordingly
        String action = intent.getAction();
        // The intent must carry an action, because a switch on a null String throws
        // NullPointerException.
        switch(action) {
            case "com.solrovia.playfi.setup.ui.setup_brand_fragment":
                fragment = fragment_setup_brand;
                break;
            case "com.solrovia.playfi.setup.ui.setup_brand_check_manual_fragment":
                fragment = fragment_brand_check_manual;
                break;
            case "com.solrovia.playfi.setup.ui.setup_brand_select_product_fragment":
                fragment = fragment_active_brand_select_product;
                break;
            // This action is what SetupBrandSelectProductFragment sends for listed products.
            case "com.solrovia.playfi.setup.ui.setup_power_on_fragment":
                fragment = fragment_active_power_on;
                break;
            case "com.solrovia.playfi.setup.ui.pop_to_specified_tag":
                fragment = fragment_pop_back_stack;
                break;
            default:
                break;
        }

        // actually change the fragments
        switch (fragment) {
            case fragment_setup_brand:
                activity.showBrandFragment();
                break;
            case fragment_brand_check_manual:
                activity.showBrandCheckManual();
                break;
            case fragment_active_brand_select_product:
                activity.showBrandSelectProduct();
                break;
            case fragment_active_power_on:
                // The power-on action opens the setup instructions screen instead of a separate
                // power-on fragment.
                activity.openSetupInstructions();
                break;
            case fragment_pop_back_stack:
                // The tag extra is passed unchanged, even when the sender did not include it.
                String tag = intent.getStringExtra("com.solrovia.playfi.setup.ui.pop_tag_arg");
                activity.popToTag(tag);
                break;
            default:
                // do nothing
                break;
        }
    }
}
