/*
 * Hosts SkinSetupPromptFragment in the generic no-footer layout. The fragment gets the launching
 * intent's extras unchanged as its arguments, so those extras decide which prompt variant it
 * shows.
 */
package com.solrovia.playfi.setup;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.setup.ui.SkinSetupPromptFragment;

/**
 * Shows the setup prompt (music app or TV variant, chosen by the extras it is started with).
 */
public class SetupPromptActivity extends PlayFiAppCompatActivityWithOptions {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        initToolbar();
        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // already in fragment_container, and adding it again would put a second copy there.
        if (savedInstanceState == null) {
            SkinSetupPromptFragment fragment = new SkinSetupPromptFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, "SkinSetupPromptFragment")
                    .commit();
        }
    }
}
